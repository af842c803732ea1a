/*
 * Talks to a game server through HTTP GET requests for login, logout, leaderboard reads and score
 * submissions. Each public call builds a parameter array, getRequestUrl packs it into one
 * pipe-separated query, and executeRequest reads the whole reply as a string. The debug level and
 * game id are static, so all instances share them. logout sends the name stored by the last login,
 * so login should come first.
 */
package com.brarirel.tools.gameservermanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkManagerBase
{
	
	public static final int Login		 = 0;
	
	public static final int GetLeaderboards = 12;
	public static final int AddLeaderboardsEntry = 13;
	public static final int Logout		 = 17;
	public static final int GetTaggedLeaderboards		 = 19;
	
	/**
	 * Only 0 selects the remote host in getRequestUrl; the default -1 and every other value use
	 * the local server address.
	 */
	private static int mDebugLevel=-1;
	
	private static int mGameId=12345;
	private Activity mMainActivity = null;
	public void setDebugLevel(int level)
	{
		mDebugLevel = level;
	}
	public void setGameId(int gameId)
	{
		mGameId=gameId;
	}
	
	private String mDeviceId=null;
	private String mTo=null;
	@SuppressLint({ "NewApi", "NewApi" })
	public NetworkManagerBase(Activity activity)
	{
		mMainActivity = activity;
		//Obtains the TelephonyManager so that the DeviceID for
		//the associated device can be read
		TelephonyManager tm = (TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// Read once here and sent as the d field of every request.
		mDeviceId = tm.getDeviceId();
		 
		mTo="sys";
	}
	/**
	 * Joins the reply's lines with no separator between them, returns null on any I/O error, and
	 * closes the stream if it was opened.
	 */
	private String executeRequest(URL url)
	{
		
		String str = "";
		InputStream in=null;
		try
		{
			in = url.openStream();
			
			DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
			    
		    String line="";
		    while((line = dis.readLine()) != null)
		    {
		        str=str+line;
		    }
		} catch (IOException e)
		{
			e.printStackTrace();
			str = null;
		} finally
		{
			if (in != null) try { in.close(); } catch (IOException e) { }
		}
		return str;
	}
	/**
	 * Builds f|type|g|game|d|device, then one |p| field per param and a final |p| field for
	 * toUser; only the params and toUser are URI-encoded. For example, login("bob") with game
	 * 12345 ends in f|0|g|12345|d|, then the device id, then |p|bob|p|sys. Returns null if the URL
	 * cannot be parsed.
	 */
	private URL getRequestUrl(int ftype,int gameId,String toUser,String param[])
	{   
		String url=null;
		if(mDebugLevel==0)
		{
			url="http://203.0.113.10/cameraforsnapchatweb/cameraforsnapchatweb.php?p=";
		}
		else
		{
			url="http://" + NetworkConst.localServer() + "/cameraforsnapchatweb.php?p=";
		}
		url = url +"f|"+Integer.toString(ftype);
		url = url +"|g|"+gameId;
		url = url +"|d|"+mDeviceId;
		if(param!=null)
		{
			for(int i=0;i<param.length;i++)
			{
				url = url +"|p|"+Uri.encode(param[i]);
			}	
		}			
		url = url +"|p|"+Uri.encode(toUser);
		
		URL pURL = null;
		try
		{
			pURL = new URL(url);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		return pURL;
	}
	
	/**
	 * Order and row range sent with each leaderboard read; the defaults ask for rows 0 to 50 in
	 * descending order.
	 */
	private String mLeaderboardsOrder = NetworkConst.DESCENDING;
	private int mLeaderboardsStart = 0;
	private int mLeaderboardsEnd = 50;		
	
	public String requestLeaderboards()
	{
		String param[] = new String[3];
		param[0]=mLeaderboardsOrder;
		param[1]=Integer.toString(mLeaderboardsStart);
		param[2]=Integer.toString(mLeaderboardsEnd);
		String str = executeRequest(getRequestUrl(GetLeaderboards,mGameId,mTo,param));
		return str;
	}
	public String requestTaggedLeaderboards(String tag,int num)
	{
		String param[] = new String[4];
		param[0]=tag;
		param[1]=Integer.toString(mLeaderboardsStart);
		param[2]=Integer.toString(mLeaderboardsEnd);
		param[3]=Integer.toString(num);
		String str = executeRequest(getRequestUrl(GetTaggedLeaderboards,mGameId,mTo,param));
		return str;
	}
	
	private String mDefaultUser = null;
	public boolean login(String loginName)
	{
		mDefaultUser = loginName;
		
		String param[] = new String[1];
		param[0]=loginName;
		
		String str = executeRequest(getRequestUrl(Login,mGameId,mTo,param));
		
		// Success means the server echoes the game id as text, for example "12345"; a null reply
		// fails.
		if(Integer.toString(mGameId).equalsIgnoreCase(str))
		{
			return true;			
		}		
		return false;
	}
	
	public boolean logout()
	{
		String param[] = new String[1];
		param[0]=mDefaultUser;
		String str = executeRequest(getRequestUrl(Logout,mGameId,mTo,param));
		if(str=="")
		{
			// Because mGameId is static, this change carries into later requests from every
			// instance.
			mGameId=-1;
			mDefaultUser=null;
			return true;
		}		
		return false;
	}
	public boolean addToLeaderboards(String userName,String score)
	{
		String param[] = new String[2];
		param[0]=userName;
		param[1]=score;
		
		String str = executeRequest(getRequestUrl(AddLeaderboardsEntry,mGameId,mTo,param));
		if(str!="")
		{
			if(str=="1")
			{
				return false;
			}
			return false;
		}
		return true;
	}
	public boolean addToLeaderboards(String userName,String tag,int score)
	{
		String param[] = new String[3];
		param[0]=userName;
		param[1]=tag;
		param[2]=Integer.toString(score);
		
		String str = executeRequest(getRequestUrl(AddLeaderboardsEntry,mGameId,mTo,param));
		if(str!="")
		{
			if(str=="1")
			{
				return false;
			}
			return false;
		}
		return true;
	}
}
