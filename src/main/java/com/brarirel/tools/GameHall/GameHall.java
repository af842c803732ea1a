package com.brarirel.tools.GameHall;

import android.app.Activity;
import android.content.Context;

import com.brarirel.tools.gameservermanager.NetworkConst;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Static configuration must be set before the first getInstance call, because the constructor
 * copies these values into the adaptor exactly once.
 */
public class GameHall
{

	// configuration
	static int m_debugLevel = 2;
	static Activity m_currentActivity = null;
	static int m_gameId = 0;
	/**
	 * Stays -1 until the promotion-level thread stores a value; getGameHallType spins on this
	 * being negative.
	 */
	static volatile int m_promotionLevel = -1;
	
	/**
	 * Cleared by the PH adaptor when its show thread finishes, so only one PH showHall call runs
	 * at a time.
	 */
	private boolean m_xProm = false;
	
	// define game center pages
	public static final int GAMEHALL_PAGE_PROFILE = 0;  // show game profile
	public static final int GAMEHALL_PAGE_XPROMOTE = 1;  // show cross-promotion
	public static final int GAMEHALL_PAGE_DEFAULT = GAMEHALL_PAGE_XPROMOTE;
	
	// define game center types
	private static final int GAMEHALL_TYPE_PH = 0;
	private static final int GAMEHALL_TYPE_CN = 1;
	
	// define game center adaptor instance
	private IGameHallAdaptor m_gamehall = null;
	
	// store game center instance
	private static GameHall m_instance = null;
	
	// construct function for singleton
	private GameHall()
	{
		// detect game center type
		switch (getGameHallType())
		{
			// construct designated game center
			case GAMEHALL_TYPE_PH:
				// A promotion level of 0 selects this adaptor; every other value, including the
				// fallback 1, selects the CN one.
				m_gamehall = new BrariRelGameHall();
				break;
				
			default:
				m_gamehall = new TacotyCNGameHall();
				break;
		}
		
		// inject dependency
		m_gamehall.setDebugLevel(m_debugLevel);	
		m_gamehall.setCurrentActivity(m_currentActivity);
	}
	
	// get singleton instance
	public static GameHall getInstance()
	{
		// instantiate game center singleton
		if (m_instance == null)
		{
			// Not synchronized, so two threads calling this at once could each build an instance
			// and each start a promotion-level request.
			m_instance = new GameHall();
		}
		
		// return game center instance
		return m_instance;
	}
	
	// configuration utility functions
	public static void setDebugLevel(int debugLevel)
	{
		m_debugLevel = debugLevel;
	}
	
	public static void setCurrentActivity(Activity activity)
	{
		m_currentActivity = activity;
	}
	
	public static void setGameId(int id)
	{
		m_gameId = id;
	}

	public boolean getXProm()
	{
		return m_xProm;
	}
	
	public void setXProm(boolean state)
	{
		m_xProm = state;
	}

	// fetch promotion level from server (cached on disk), blocking until known
	private int getGameHallType()
	{
		// Runs the request on a worker thread (Android forbids network on the main thread), but
		// the caller still blocks below until a level is known.
		new Thread(new Runnable()
		{
	        @Override
	        public void run()
			{
	            try
				{
	            	URL url;
	            	// Debug level 0 targets the production host; any other level targets the local
	            	// host.
	            	if (m_debugLevel == 0)
	            		url = new URL("http://203.0.113.10/promotionweb/getpromotionlevel.php?gid="+String.valueOf(m_gameId));
	            	else
	            		url = new URL("http://" + NetworkConst.localServer() + "/getpromotionlevel.php?gid="+String.valueOf(m_gameId));
					InputStream stream = url.openStream();
					DataInputStream readstream = new DataInputStream(new BufferedInputStream(stream));
					String result = "";
					String input = null;
					while ((input = readstream.readLine()) != null )
					result += input;
					readstream.close();
					m_promotionLevel = Integer.parseInt(result);
					
					// write(int) stores only the low byte, so the cached level is read back
					// correctly only when it is in 0..255.
					BufferedOutputStream writestream = new BufferedOutputStream(m_currentActivity.openFileOutput("promotionlevel.dat", Context.MODE_PRIVATE));
					writestream.write(m_promotionLevel);
					writestream.close();
	            
	            }
	            catch (Exception e)
	            {
	    			try
					{
	    				// On any request or parse failure, the level last written to disk is used
	    				// instead.
	    				BufferedInputStream bis = new BufferedInputStream(m_currentActivity.openFileInput("promotionlevel.dat"));
	    				// read() returns -1 on an empty file, which counts as no saved level: 1.
	    				int level = bis.read();
	    				bis.close();
	    				m_promotionLevel = level < 0 ? 1 : level;
	    			}
	    			catch (Exception e2)
	    			{
	    				// With neither network nor cache, level 1 is assumed, which selects the CN
	    				// adaptor and lets showHall bypass the xProm gate.
	    				m_promotionLevel = 1;
						e.printStackTrace();
						
	    			}
	    			
	            }
	            
	        }
	    }).start();
		// Busy-waits in 100 ms steps with no timeout, until the thread above stores a level.
		while (m_promotionLevel < 0)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		// return result
		return m_promotionLevel;
	}
	
	// impl of achievement method
	public boolean submitAchievement(String id, String[] parameters)
	{
		return m_gamehall.submitAchievement(id, parameters);
	}
	
	// impl of score-submitting method
	public boolean submitScore(String category, String[] parameters)
	{
		return m_gamehall.submitScore(category, parameters);
	}

	public boolean submitScore(int category, String[] parameters)
	{
		return m_gamehall.submitScore(category, parameters);
	}

	public boolean submitScore(float category, String[] parameters)
	{
		return m_gamehall.submitScore(category, parameters);
	}

	// impl of show-up method
	public void showHall()
	{
		// show page on default value
		if (m_promotionLevel != GAMEHALL_TYPE_PH)
		{
			m_gamehall.showHall();
		}
		else if (m_xProm == false)
		{
			m_xProm = true;
			m_gamehall.showHall();
		}
	}

	public void showHall(int pageId)
	{
		// show specified page
		if (m_promotionLevel != GAMEHALL_TYPE_PH)
		{
			m_gamehall.showHall(pageId);
		}
		else if (m_xProm == false)
		{
			m_xProm = true;
			m_gamehall.showHall(pageId);
		}		
	}
	
	// set user info into server
	public boolean setUser(String userId, String userName)
	{
		// The game id set through setGameId is passed along here, not the one held when the
		// instance was built.
		return m_gamehall.setUser(m_gameId, userId, userName);
	}
    
    // flush synchronous data
    public void flush()
    {
    	m_gamehall.flush();
    }
}
