/*
 * Singleton that builds the list of promoted apps. GetPromotedList first fills AppList; if the
 * device is online it runs DownloadPageThread and blocks until AppInfosReady, otherwise it reads
 * the saved copy. The data is '|'-separated, five fields per app: name, package, featured, icon
 * URL and description. Each Application may itself block while its icon downloads, so the wait
 * covers the icon downloads as well.
 */
package com.brarirel.tools.AppList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarirel.tools.gameservermanager.NetworkConst;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class PromList {
	private static final PromList instance = new PromList();
	static Activity m_Activity;
	
	static int m_debugLevel = 2; //0=live server, otherwise local server
	
	ArrayList<Application>aApplication = new ArrayList<Application>();
	public final static String CACHEDINFO = "CachedInfo.txt";
	public final static String CACHEDCOUNT = "CachedCount.txt"; 
	/**
	 * Becomes true only when the saved copy was read successfully.
	 */
	private boolean Cache;
	
	/**
	 * volatile so that the polling loop in GetPromotedList sees the download thread's write.
	 */
	volatile boolean AppInfosReady =false;
	public boolean GetCache()
	{
		return Cache;
	}
	
	public boolean GetAppInfosReady()
	{
		return AppInfosReady;
	}
	
	public static void setDebugLevel(int l)
	{
		m_debugLevel = l;
	}
	
	public static PromList GetInstance()
	{
		return instance;
	}
	
	public void SetCurrentActivity(Activity a)
	{
		m_Activity = a;
	}
	
	/**
	 * Splits on every separator and keeps the empty pieces: "a|b|" gives ["a","b",""], and ""
	 * gives [""].
	 */
	final ArrayList<String> splitString(final String tosplit, char ch)
	{
		ArrayList<String> strList = new ArrayList<String>();
		String current= new String();
		
		for (int a=0; a<tosplit.length(); a++)			 
		{
			if(tosplit.charAt(a) == ch )
			{
  				strList.add(current);
  				current=new String();
			}				 	
			else
			{
				current = current + tosplit.charAt(a) ; 
			}
		}
		strList.add(current);
		
		return strList;
	}
	
	/**
	 * MODE_PRIVATE replaces the previous saved copy rather than appending to it.
	 */
	final void SaveCachedInfo(final String raw)
	{
		FileOutputStream fos = null;
		
		try {
			fos = m_Activity.openFileOutput(CACHEDINFO, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			fos.write(raw.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Static, but it reads m_Activity, so SetCurrentActivity must have been called first.
	 */
	public static boolean IsConnectedToInternet()
	{
		ConnectivityManager cm = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		if(info != null && info.isConnected())
		{
			return true;
		}
		else
			return false;
	}
	
	@SuppressLint({ "NewApi", "NewApi", "NewApi" })
	public void GetPromotedList(Activity a)
	{
		// AppList is filled first so that each Application constructor can look up its installed
		// state.
		AppList.GetInstance().SetCurrentActivity(a);
		AppList.GetInstance().GetAppList();
		SetCurrentActivity(a);
		
		if(IsConnectedToInternet())
		{
			DownloadPageThread downloadPage = new DownloadPageThread();
			downloadPage.start();
			
			// Blocks the calling thread until the download thread has finished adding apps.
			while(!AppInfosReady)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			// Without a saved copy the list stays empty and AppInfosReady stays false.
			UseCache();
		}
	}
	
	private void UseCache()
	{
		try {
			FileInputStream fis = null;
			fis = m_Activity.openFileInput(CACHEDINFO);
			
			
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);
			// Only the first line is read; the download joins its lines without breaks, so the
			// saved copy is one line.
			String cached = bufferedReader.readLine();
			bufferedReader.close();
			
			Cache = true;
			
			// An empty file has no line: no apps.
			AddApplications(splitString(cached == null ? "" : cached, '|'));
			
			AppInfosReady=true;
		} catch (IOException e) {
			Cache = false;
		}
	}
	
	/**
	 * Steps five fields per app; fewer than five left, such as the empty piece after a trailing
	 * '|' or a cut record, are skipped.
	 */
	private void AddApplications(ArrayList<String> fields)
	{
		// With 11 fields the loop runs for i=0 and i=5, then stops at i=10 because 14 is not below
		// 11.
		for(int i = 0;i + 4<fields.size();i+=5)
		{
			Application a = new Application(m_Activity, fields.get(i), fields.get(i +1), fields.get(i +2), fields.get(i+3), fields.get(i+4));
			aApplication.add(a);
		}
	}
	
	public ArrayList<Application> GetApplicationInfos()
	{
		return aApplication;
	}
	
	class DownloadPageThread extends Thread
	{
		URL promListURL = null;
		InputStream is = null;
		DataInputStream dis = null;
		String line = "";
		String promList = "";
		
		
		public DownloadPageThread()
		{
			
		}
		public void run()
		{
			
			
			try {
				// Level 0 uses the fixed server; any other level uses NetworkConst.localServer().
				if (m_debugLevel == 0)
				{
					promListURL = new URL("http://203.0.113.10/promweb/getapplist.php");
				}
				else
				{
					promListURL = new URL("http://" + NetworkConst.localServer() + "/getapplist.php");
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			try {
				is = promListURL.openStream();
				dis = new DataInputStream(new BufferedInputStream(is));
				// readLine strips line terminators, so the pieces are joined directly.
				while((line = dis.readLine()) != null)
				{
					promList = promList + line;
				}
				dis.close();
				// The raw response is saved for the offline path once it has been read whole; a
				// failed download keeps the saved copy.
				SaveCachedInfo(promList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs even after a failure; a partial or empty response yields fewer or no apps, and
			// the flag still ends the wait. Each call appends to aApplication without clearing it.
			AddApplications(splitString(promList, '|'));
			AppInfosReady=true;
		}
	}
}
