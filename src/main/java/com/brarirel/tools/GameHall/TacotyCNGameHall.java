/*
 * Connects the game hall calls to the external TacotyBox app. Achievements gather in an in-memory
 * list, which is first filled from "achievements.dat" on the first submitAchievement. flush sends
 * that list when a network is up and the app is installed, and otherwise writes it back to the
 * file. Scores are sent right away under the same two conditions, and showHall launches either the
 * main TacotyBox page or its profile page. Float scores and setUser throw, and the debug level is
 * ignored.
 */
package com.brarirel.tools.GameHall;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.braberel.puzzlebox.sdk.api.TacotyBoxAPI;
import cn.braberel.puzzlebox.sdk.api.TacotyBoxListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TacotyCNGameHall implements IGameHallAdaptor
{
	
	private Activity m_currentActivity = null;
	
	// check whether the TacotyBox app is installed
	
	private boolean TacotyBoxAppExists() {
		// A match needs a package name that contains both substrings, and the loop stops at the
		// first one.
		List<PackageInfo> packages = m_currentActivity.getPackageManager().getInstalledPackages(0);
		boolean exists = false;
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo pi = packages.get(i);
			if(pi.packageName.contains("menue") && pi.packageName.contains("puzzlebox"))
			{
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Stays null until the first submitAchievement, so a flush before that neither sends nor
	 * saves.
	 */
	private ArrayList <String> m_awardIds = null;

	@Override
	public void flush()
	{
		// flush achievements
		if (m_awardIds != null)
		{
			// submit when online and TacotyBox is installed
			if (hasConnection() && TacotyBoxAppExists())
			{
				// Sent awards are cleared from the list and the file; after a failed submit they
				// stay in the list for the next flush.
				TacotyBoxAPI.submitAward(m_currentActivity, m_awardIds, new TacotyBoxListener(){

					// Runs only on success. Ids added before the callback arrives are cleared too.
					@Override
					public void listenerSucceed()
					{
						m_awardIds.clear();
						m_currentActivity.deleteFile("achievements.dat");
					}
					@Override
					public void launchFailed(int result)
					{
						
					}
				});
			}
			// if TacotyBox has not installed, or is maintained
			else
			{
				try
				{
					// format data
					// storage style:
					// 	- \n chained;
					//  - tail \n;
					String valueStr = new String();
					
					// Each id is written with a trailing newline, e.g. ["a", "b"] gives "a\nb\n".
					// MODE_PRIVATE replaces the file's earlier contents.
					for (int i=0; i<m_awardIds.size(); ++i)
					{
						String award = m_awardIds.get(i);
						valueStr += award + "\n";
					}
					
					BufferedOutputStream bos = new BufferedOutputStream(m_currentActivity.openFileOutput("achievements.dat", Context.MODE_PRIVATE));
					bos.write(valueStr.getBytes());
					bos.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
		}
	}
	
	public boolean hasConnection()
	{
	    ConnectivityManager cm = (ConnectivityManager) m_currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

	    // Wi-Fi, mobile and then the active network are checked, and any one connected is enough.
	    NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (wifiNetwork != null && wifiNetwork.isConnected()) {
	        return true;
	    }

	    NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if (mobileNetwork != null && mobileNetwork.isConnected()) {
	        return true;
	    }

	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    if (activeNetwork != null && activeNetwork.isConnected()) {
	        return true;
	    }
	    return false;
	}

	@Override
	public void setCurrentActivity(Activity activity)
	{
		m_currentActivity = activity;
	}
	
	@Override
	public boolean isGameHallAvailable()
	{
		// Always false for this adaptor.
		return false;
	}

	// impl of show-up method
	@Override
	public void showHall()
	{
		// use default page
		showHall(GameHall.GAMEHALL_PAGE_DEFAULT);
	}

	@Override
	public void showHall(int pageId)
	{
		// prepare listener
		TacotyBoxListener listener = new TacotyBoxListener() {

			@Override
			public void listenerSucceed() {
			}

			@Override
			public void launchFailed(int result) {
			}
		};
		
		// show specified page
		switch (pageId)
		{

			case GameHall.GAMEHALL_PAGE_XPROMOTE:
				TacotyBoxAPI.launchTacotyBox(m_currentActivity, listener);
				break;
			// Any page id other than cross-promotion, including the profile page, opens the
			// profile page.
			default:
				TacotyBoxAPI.launchTacotyBoxProfilePage(m_currentActivity, listener);
				break;
				
		}
	}

	// impl of achievement method
	@Override
	public boolean submitAchievement(String id, String[] parameters)
	{
		// construct award list if necessary
		if (m_awardIds == null)
		{
			m_awardIds = new ArrayList<String>();
			
			// load file into byte buffer
			String data = new String();
			try
			{
				// A missing file throws, the catch leaves data empty, and the list starts empty.
				BufferedInputStream bis = new BufferedInputStream(m_currentActivity.openFileInput("achievements.dat"));
				
				while(bis.available() > 0)
				{
					// Each byte becomes one char.
					data += (char)bis.read();
				}
				bis.close();
		
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		
			// parse storage to get things
			if (!data.trim().isEmpty())
			{
				// Trailing empty strings are dropped, so "a\nb\n" gives ["a", "b"].
				String [] awards = data.split("\n");
				for (int i = 0; i < awards.length; i++)
				{
					m_awardIds.add(awards[i]);
					Log.d("GameHallDebug", "loaded previous achievement: " + awards[i]);
				}
			}
			
		}
		
		// push new award
		m_awardIds.add(id);
		// Ids are not checked for duplicates, and the result is always false because sending waits
		// for flush.
		return false;
	}
	
	// impl of score-submitting method
	@Override
	public boolean submitScore(String category, String[] parameters)
	{
		boolean isSuccess = false;
		if (hasConnection() && TacotyBoxAppExists())
		{
			// A non-numeric category throws NumberFormatException to the caller.
			TacotyBoxAPI.submitScore(m_currentActivity, Integer.parseInt (category), new TacotyBoxListener() {

				@Override
				public void listenerSucceed() {
				}
				@Override
				public void launchFailed(int result) {
				}
			});
			// True once the submit call is made, before the listener reports. It is false when
			// offline or when the app is missing, with nothing queued.
			isSuccess = true;
		}
		return isSuccess;
	}

	@Override
	public boolean submitScore(int category, String[] parameters)
	{
		boolean isSuccess = false;
		if (hasConnection() && TacotyBoxAppExists())
		{
			TacotyBoxAPI.submitScore(m_currentActivity, category, new TacotyBoxListener() {

				@Override
				public void listenerSucceed() {
				}
				@Override
				public void launchFailed(int result) {
				}
			});
				isSuccess = true;
		}
		return isSuccess;
	}

	@Override
	public boolean submitScore(float category, String[] parameters)
	{
		// Every call throws, since a float category has no TacotyBox submit.
		throw new IllegalAccessError();
	}
	
	// not supported by TacotyBox

	@Override
	public boolean setUser(int id, String userId, String userNick)
	{
		// Every call throws, so GameHall.setUser cannot work with this adaptor.
		throw new IllegalAccessError();
	}

	@Override
	public void setDebugLevel(int level)
	{
		
	}



}
