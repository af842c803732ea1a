/*
 * Places one banner ad view over an activity's content and lets callers show, hide, move and tear
 * it down. The constructor stores the context and builds an unattached ad view. addAdLayoutBtn
 * then builds a fresh view, attaches it to the activity as a full-width strip placed by a gravity
 * value, and makes it the view every other method acts on. Before that call, show, hide, move and
 * destroy act on the unattached view.
 */
package com.brarirel.tools.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.adlayout.ad.AdLayout;
import net.adlayout.ad.AdLayoutListener;
import net.adlayout.ad.manager.AdManager;

public class braberelAdLayout {
	private Context m_context=null;
	private AdLayout m_adView=null;
	
	public braberelAdLayout(Context c)
	{
		initialize(c);
	}
	private void initialize(Context c)
	{
		m_context=c;
		m_adView = new AdLayout(m_context);
	}
	public AdLayout addAdLayoutBtn(int adLocationValue)
	{
		// Returns null without adding anything when there is no context or the gravity is 0. The
		// context must be an Activity, since the view is added through addContentView.
		if(m_context==null||adLocationValue==0)
		{
			return null;//adLocationValue is a Gravity value
		}
		AdLayout a = new AdLayout(m_context); 
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				 ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, adLocationValue);
		
		((Activity) m_context).addContentView(a, params); 
		// The callbacks are empty, so receive, failure and click events are ignored.
		a.setAdLayoutListener(new AdLayoutListener() {
            //Capture the Ad events here.
            @Override 
            public void onReceiveAd(int sdkType) {
            }
            @Override 
            public void onFailedToReceiveAd(int sdkType) {
            }
            @Override 
            public void onClickAd(int sdkType) {
            }
        });
		
		
		
		// Replaces the held view, so a second call leaves the earlier view on screen but out of
		// reach of the other methods.
		m_adView = a;
		m_adView.setVisibility(View.VISIBLE);				
		return m_adView;
	}
	public void destroyAdLayoutBtn()
	{
		if(m_adView!=null)
		{			
			m_adView.onDestroy();
			// Also shuts down the ad manager as a whole, not just this view.
			AdManager.onDestroy();
		}
	}
	public void showAdLayoutBtn()
	{
		if(m_adView!=null)
		{
			if(m_adView.getVisibility()!=View.VISIBLE)
			{
				m_adView.setVisibility(View.VISIBLE);
			}				
			m_adView.invalidate();
		}
	}
	public void hideAdLayoutBtn()
	{
		if(m_adView!=null)
		{
			if(m_adView.getVisibility()!=View.INVISIBLE)
			{
				m_adView.setVisibility(View.INVISIBLE);
			}
			m_adView.invalidate();
		}
	}
	public void changeAdLayoutBtnPos(int adLocationValue)
	{
		if(m_adView!=null)
		{
			if(m_adView.getVisibility()!=View.VISIBLE)
			{
				m_adView.setVisibility(View.VISIBLE);
			}			
			
			// Keeps the full-width, content-height size and changes only the gravity; for example,
			// Gravity.TOP moves the strip to the top.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(			 
					 ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, adLocationValue);
			m_adView.setLayoutParams(params);
			m_adView.invalidate();
		}
	}
}
