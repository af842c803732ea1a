/*
 * Sends leaderboard score submissions to the GameHall singleton rather than over the base class's
 * HTTP request; login, logout and leaderboard reads still use the base class.
 */
package com.brarirel.tools.gameservermanager;

import android.app.Activity;

import com.brarirel.tools.GameHall.GameHall;

public final class NetworkManager extends NetworkManagerBase
{
	
	public NetworkManager(Activity activity)
	{
		super(activity);
	}
	@Override
	public boolean addToLeaderboards(String userName,String score)
	{
		return GameHall.getInstance().submitScore(score, new String []{userName,score});
	}
	@Override
	public boolean addToLeaderboards(String userName,String tag,int score)
	{
		return GameHall.getInstance().submitScore(tag, new String []{userName,Integer.toString(score)});
	}
}
