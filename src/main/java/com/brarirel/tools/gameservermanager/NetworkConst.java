package com.brarirel.tools.gameservermanager;

public class NetworkConst
{
	/**
	 * Sort orders sent as the first parameter of a leaderboard request.
	 */
	public static final String ASCENDING="ASC";
	public static final String DESCENDING="DESC";
	
	public static final byte STATUS_NONE = 0;
	public static final byte STATUS_INPROGRESS = 1;
	public static final byte STATUS_OK = 2;
	
	public static final String URL_SERVER = "http://gameserver.example/";

	// Address of the local (non-live) server: a setting, so runs and tests can point it at this machine.
	public static String localServer()
	{
		// Read on every call, so a property set later still takes effect.
		return System.getProperty("brarirel.gameserver.address", "10.0.0.50");
	}
	

	/**
	 * Matched as plain strings, so a rename must change every listener too.
	 */
	public static final String EVENT_RECEIVED_GLOBAL="leaderboards_global_received";
	public static final String EVENT_RECEIVED_WEEKLY="leaderboards_weekly_received";
	public static final String EVENT_RECEIVED_TAGGED="leaderboards_tagged_received";
}
