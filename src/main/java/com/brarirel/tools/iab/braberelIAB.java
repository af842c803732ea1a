/*
 * Wraps an in-app billing helper as a lazily created singleton and turns purchase results into a
 * queue of strings that the caller polls. The constructor registers a Handler, the target activity
 * and the application context with GooglePlay. Billing results arrive on that handler as messages
 * whose what code is 0, 1 or 2. The first order's product id is queued together with that code.
 * purchaseItem chooses the billing service from the debug level before each purchase, and
 * getLatestItem takes the oldest queued result.
 */
package com.brarirel.tools.iab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.DebugBillingService;
import com.android.vending.billing.GooglePlay;
import com.android.vending.billing.GooglePlayBillingService;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class braberelIAB
{
	private static braberelIAB s_inst=null;
	/**
	 * Built without an explicit Looper, so it binds to the looper of the thread that creates the
	 * instance, and messages are handled on that thread.
	 */
	private Handler m_eventHandler = new Handler()
    {
         @Override
         public void handleMessage(Message m)
         {
             switch (m.what)
             {
                 case 0: // purchase successful
                 {
                 	BillingService.JsonResponse response=(BillingService.JsonResponse)m.obj;          	
                 	// Only the first order in the response is used.
                 	BillingService.JsonOrders purchaseOrder = (BillingService.JsonOrders) response.orders.get(0);
                 	String itemPurchased = purchaseOrder.productId;
                 	m_items.add(new itemStatus(
             				itemPurchased,
             				"0"));
                     break;
                 }
                 case 1: // purchase failed
                 {  
                 	BillingService.JsonResponse response=(BillingService.JsonResponse)m.obj;          	
                 	BillingService.JsonOrders purchaseOrder = (BillingService.JsonOrders) response.orders.get(0);
                 	String purchaseId = purchaseOrder.productId;
                 	m_items.add(new itemStatus(
                 			purchaseId,
             				"1"));
                     break;
                 }
                 case 2: // purchase canceled
                 {     	 
                 	
                 	BillingService.JsonResponse response=(BillingService.JsonResponse)m.obj;
                 	BillingService.JsonOrders purchaseOrder = (BillingService.JsonOrders) response.orders.get(0);
                 	String id = purchaseOrder.productId;
                 	m_items.add(new itemStatus(
             				id,
             				"2"));     
                     break;
                 }
                 
             }
         }
     };
     /**
      * Holds results in arrival order; the handler appends to it and getLatestItem removes from
      * it.
      */
     ArrayList<itemStatus> m_items = new ArrayList<itemStatus>(); 
     
     private int m_debugLevel=-1;
     /**
      * Only the first call builds the instance; later calls are ignored, even with another
      * activity.
      */
     public static void initialize(Activity activity)
     {
    	 if(s_inst==null)
    	 {
    		 s_inst=new braberelIAB(activity);
    	 }
     }
	/**
	 * Returns null until initialize has run.
	 */
	public static braberelIAB getInstance()
	{
		return s_inst;
	}
		 
	public braberelIAB(Activity activity)
	{
		GooglePlay.setEventHandler(m_eventHandler);
		GooglePlay.setTargetActivity(activity);
		GooglePlay.setContext(activity.getApplicationContext());
	}
	
    public void purchaseItem(String itemName)
    {
    	// Level 0 selects the live service, 1 selects the debug service with debug mode off, and
    	// above 1 selects the debug service with debug mode on. For -1 or any other negative value
    	// nothing is set, so GooglePlay keeps its previous settings.
    	if(m_debugLevel==0)
    	{
    		GooglePlay.setDebugMode(false);
        	GooglePlay.setBillingService(GooglePlayBillingService.class);
    	}
    	else if(m_debugLevel==1)
    	{
    		GooglePlay.setDebugMode(false);
        	GooglePlay.setBillingService(DebugBillingService.class);
    	}
    	else if(m_debugLevel>1)
    	{
    		GooglePlay.setDebugMode(true);
        	GooglePlay.setBillingService(DebugBillingService.class);
    	}
    	GooglePlay gp = GooglePlay.getInstance();
		gp.purchaseItem(itemName);
    }
    /**
     * Returns the oldest result as productId|code and removes it, so each result comes back once.
     * For example, a failed purchase of "gems" gives "gems|1". Returns an empty string when the
     * queue is empty.
     */
    public String getLatestItem()
    {
    	if(m_items.size()<1)return "";
		String res = m_items.remove(0).toString();
		return res;
    }
    public void setDebugLevel(int level) throws Exception
    {
    	// Any level other than -1 locks further changes; setting -1 leaves the level open to be
    	// set again.
    	if(m_debugLevel != -1)throw new Exception("setDebugLevel can only be called once.");
    	m_debugLevel = level;
    }
    
    class itemStatus
    {
    	public String itemName;
    	public String status;
    	public itemStatus(String name,String stat)
    	{
    		itemName=name;
    		status=stat;
    	}
    	@Override
    	public String toString()
    	{
    		return itemName+"|"+status;
    	}
    }	
}
