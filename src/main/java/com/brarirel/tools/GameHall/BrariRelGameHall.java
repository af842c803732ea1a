/*
 * Connects the game hall calls to an in-app cross-promotion view and a server leaderboard.
 * showHall posts a wait dialog to the UI thread. A worker thread then builds the promotion viewer
 * from the promoted app list the first time, posts removal of any earlier view and display of the
 * new one, clears GameHall's cross-promotion flag and dismisses the dialog. Each score submission
 * starts its own thread that posts through the network manager, which setCurrentActivity creates
 * and setUser configures, so setCurrentActivity must come before showHall, submitScore or setUser.
 */
package com.brarirel.tools.GameHall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewManager;

import com.brarirel.tools.AchievementBoard.AchievementBoardBase;
import com.brarirel.tools.AppList.Application;
import com.brarirel.tools.AppList.PromList;
import com.brarirel.tools.gameservermanager.NetworkManagerBase;
import com.brarirel.tools.xpromotionlib.XPromotionView;

import java.util.ArrayList;

public class BrariRelGameHall implements IGameHallAdaptor
{
	public static final String TAG = "BrariRelGameHall";
	/**
	 * Passed to PromList only when the viewer is first built, so a later setDebugLevel does not
	 * change that list.
	 */
	int m_debugLevel = 2;
	Activity m_currentActivity = null;
	XPromotionView m_promotionViewer = null;
	View m_promotionView = null;
	NetworkManagerBase m_networkManager = null;
	private boolean m_isGameHallAvailable = false;
	/**
	 * The worker thread reads this field, not the argument, so a second showHall before that
	 * thread runs can change which page it shows.
	 */
	int m_activeGameHallPage = -1;

	ProgressDialog m_dialog = null;
	/**
	 * Nothing in this class clears it, so only the first showHall on an instance creates and shows
	 * a dialog.
	 */
	boolean m_dialogHasShown = false;
	
	/**
	 * dummy. do nothing
	 */
	@Override
	public void flush()
	{
	}
	
	@Override
	public void showHall()
	{
		// use default page
		showHall(GameHall.GAMEHALL_PAGE_DEFAULT);
	}

	@Override
	public boolean isGameHallAvailable()
	{
		return m_isGameHallAvailable;
	}
	
	@Override
	public void showHall(int pageId)
	{
		// show wait dialog
		m_currentActivity.runOnUiThread(new Runnable() {
		     public void run() {
		    	 if (!m_dialogHasShown)
		    	 {
		    		m_dialogHasShown = true;
			    	m_dialog = new ProgressDialog(m_currentActivity, 0);
			    	m_dialog .setIndeterminate(true);
			    	m_dialog.setTitle("Game Hall");
			    	m_dialog.setMessage("Loading app list");
			    	m_dialog.show();
		    	 }
		     }
		});
		
		// cache active page id
		m_activeGameHallPage = pageId;
		// construct thread to run asychronously
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// show specified page
				switch (m_activeGameHallPage)
				{
					case GameHall.GAMEHALL_PAGE_XPROMOTE:
						// launch cross promotion
						
						// remove previously shown promotion view
						if (m_promotionView != null)
						{
							// Posted before the show below from the same thread, so the UI thread
							// detaches the old view before the new one is added.
							m_currentActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									View parent = m_promotionView;
									((ViewManager)parent.getParent()).removeView(parent);
								}
							});
							
						}
						// The viewer and its app list are built once, and later calls reuse them
						// without reloading the list.
						if (m_promotionViewer == null)
						{
							// create if necessary
							m_promotionViewer = new XPromotionView(m_currentActivity);
							
							// add application info
							PromList.setDebugLevel(m_debugLevel);
							// Runs on the worker thread, off the UI thread, and must finish before
							// GetApplicationInfos reads the result.
							PromList.GetInstance().GetPromotedList(m_currentActivity);
							ArrayList<Application> appList = PromList.GetInstance().GetApplicationInfos();
							for (int i = 0; i< appList.size(); i++)
							{
								Application app = appList.get(i);
								// The installed state is passed as the string "true" or "false".
								m_promotionViewer.ConstructAppListDataArray(app.GetAppName(), app.GetDescription(), app.GetPackageName(), (app.m_AppInstalled()? "true":"false"), app.GetIcon());
							}
						}
						
						// show XPromotion view
						m_currentActivity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								m_promotionView = m_promotionViewer.showXPromotionView();
								
							}
							
						});
						break;
					default:
						// other pages, do nothing
						break;
				}
				
				// reset cross-promotion flag
				GameHall.getInstance().setXProm(false);

				// dismiss the dialog
				m_currentActivity.runOnUiThread(new Runnable() {  
				 	public void run() {
						// Reaches the same dialog the first call created, and skips dismiss when
						// it is no longer showing.
						if (m_dialog.isShowing())
							m_dialog .dismiss();
				 	}
				});
			}
		}).start();
	}

	/**
	 * configure activity
	 */
	@Override
	public void setCurrentActivity(Activity activity)
	{
		m_currentActivity = activity;
		// The network manager is created once, so an activity change keeps its game id and login.
		if (m_networkManager == null)
			m_networkManager = new NetworkManagerBase(m_currentActivity);
	}

	// impl of achievement method
	@Override
	public boolean submitAchievement(String id, String[] parameters)
	{
		// submit user-achievement to static achievement board
		AchievementBoardBase.getInstance().unlock(id);
		// Reports false whatever unlock does.
		return false;
	}

	// impl of score-submitting method
	@Override
	public boolean submitScore(final String category, final String[] parameters)
	{
		// post score to server side
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Missing or null entries stay "0", e.g. {"p"} gives {"p", "0"}, a score of 0.
				String [] params = new String[2];
				params[0] = "0";
				params[1] = "0";
				if (parameters.length >= 1 && parameters[0] != null)
				{
					params[0] = parameters[0];
				}
				if (parameters.length >= 2 && parameters[1] != null)
				{
					params[1] = parameters[1];
				}
				// A non-numeric second entry throws NumberFormatException in this thread, so
				// nothing is posted, while the caller has already received true.
				m_networkManager.addToLeaderboards(params[0], category, Integer.parseInt(params[1]));

			}
		}).start();

		// True only means the thread started, not that the server accepted the score.
		return true;
	}

	@Override
	public boolean submitScore(final int category, final String[] parameters)
	{
		// post score to server side
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String [] params = new String[2];
				params[0] = "0";
				params[1] = "0";
				if (parameters.length >= 1 && parameters[0] != null)
				{
					params[0] = parameters[0];
				}
				if (parameters.length >= 2 && parameters[1] != null)
				{
					params[1] = parameters[1];
				}
				// The int category goes over as text, e.g. 7 becomes "7".
				m_networkManager.addToLeaderboards(params[0], Integer.toString(category), Integer.parseInt(params[1]));

			}
		}).start();

		return true;
	}

	@Override
	public boolean submitScore(final float category, final String[] parameters)
	{
		// post score to server side
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String [] params = new String[2];
				params[0] = "0";
				params[1] = "0";
				if (parameters.length >= 1 && parameters[0] != null)
				{
					params[0] = parameters[0];
				}
				if (parameters.length >= 2 && parameters[1] != null)
				{
					params[1] = parameters[1];
				}
				// The float category goes over as text, e.g. 3f becomes "3.0".
				m_networkManager.addToLeaderboards(params[0], Float.toString(category), Integer.parseInt(params[1]));

			}
		}).start();
		return true;
	}

	@Override
	public boolean setUser(int id, String userId, String userNick)
	{

		// The game id is set before login, whose result is returned. Both calls fail on a null
		// network manager if setCurrentActivity was never called.
		m_networkManager.setGameId(id);
		return m_networkManager.login(userId);
	}

	@Override
	public void setDebugLevel(int level)
	{
		m_debugLevel = level;
	}
}
