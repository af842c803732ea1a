package com.brarirel.tools.GameHall;

import android.app.Activity;

/**
 * Bridge to a backend; GameHall chooses one implementation from the promotion level and forwards
 * every call to it.
 */
public interface IGameHallAdaptor
{
	// query if there is one configured game hall
	public boolean isGameHallAvailable();
	
	// impl of achievement method
	public boolean submitAchievement(String category, String[] parameters);
	
	// impl of score-submitting method
	public boolean submitScore(String category, String[] parameters);
	/**
	 * Implementations may reject some overloads by throwing instead of returning false.
	 */
	public boolean submitScore(int category, String[] parameters);
	public boolean submitScore(float category, String[] parameters);

	// impl of show-up method
	public void showHall();
	public void showHall(int pageId);

	// set user info into server
	boolean setUser(int id, String userId, String userName);
	
	// flush synchronous data
	public void flush();
	
	// set debug level
	public void setDebugLevel(int level);
	
	// set current active activity
	public void setCurrentActivity(Activity activity);
}
