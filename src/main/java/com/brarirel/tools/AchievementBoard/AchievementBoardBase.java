/*
 * Keeps a table from token strings to achievements, plus a static list of unlocked tokens that is
 * shared by every instance. getInstance builds the list before constructing the singleton, because
 * the constructor fills it from achievements.dat. That file is a run of records, each a 4-byte
 * length followed by the token bytes. unlock appends one record, shows a toast on the UI thread
 * and then marks the token in memory. setActivity must come first, since both reading and writing
 * the file go through the stored activity.
 */
package com.brarirel.tools.AchievementBoard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class AchievementBoardBase extends Hashtable<String, Achievement>
{
	private static final long serialVersionUID = -6262188372828684737L;
	private static Activity m_activity=null;
	private static AchievementBoardBase m_instance=null;
	private static ArrayList<String> m_unlockedAchievements=null;
	
	public static void setActivity(Activity activity)
	{
		m_activity = activity;
	}

	public static AchievementBoardBase getInstance()
	{
		if(m_instance == null)
		{
			m_unlockedAchievements=new ArrayList<String>();
			m_instance = new AchievementBoardBase();			
		}
		return m_instance;
	}
	
	public AchievementBoardBase()
	{
		BufferedInputStream inputStream = null;
		
		// Open File to read!
		try {
			// A missing file, or a null activity, throws here; the catch leaves the list holding
			// only what was read before the failure.
			inputStream = new BufferedInputStream(m_activity.openFileInput("achievements.dat"));
			
			byte[] buffer = new byte[4];
			byte[] stringBuffer = null;
			ByteBuffer bBuffer = null;
			int strLength=0;
			// Each pass reads one record; token "12" is stored as 00 00 00 02 followed by the
			// bytes of "1" and "2".
			while(inputStream.available() > 0)
			{
				inputStream.read(buffer);
				bBuffer = ByteBuffer.wrap(buffer);
				// ByteBuffer reads big-endian by default, matching putInt in unlock.
				strLength = bBuffer.getInt();
				stringBuffer = new byte[strLength];
				inputStream.read(stringBuffer);
				m_unlockedAchievements.add(new String(stringBuffer));
				bBuffer.clear();
				bBuffer = null;
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			try { if (inputStream != null) inputStream.close(); } catch (Exception e2) { }
		}
	}
	
	/**
	 * The first achievement stored for a token is kept; a duplicate put neither replaces it nor
	 * returns the old value, only null.
	 */
	public Achievement put(String token, Achievement achievement)
	{
		if(!this.containsKey(token))
		{
			return super.put(token, achievement);
		}
		else
		{
			return null;
		}
	}
	
	public void put(String token, byte[] imgData, String name)
	{
		Achievement achievement = new Achievement(imgData, name);
		this.put(token, achievement);
	}
	
	/**
	 * Int tokens are turned into decimal strings, so remove(7) removes key "7".
	 */
	public void remove(int token)
	{
		super.remove(String.valueOf(token));
	}
	
	/**
	 * The token must be registered; the unlock flag is refreshed from the unlocked list on every
	 * call.
	 */
	public Achievement get(int token)
	{
		Achievement achi = super.get(String.valueOf(token));
		achi.isUnlocked = m_unlockedAchievements.contains(String.valueOf(token));
		return achi;
	}
	
	public void unlock(String token)
	{
		OutputStream outputStream = null;
		
		// Only registered tokens that are not yet unlocked go on, so a repeated unlock writes
		// nothing and shows no toast.
		if(this.containsKey(token) && !m_unlockedAchievements.contains(token))
		{
			Achievement achievement = this.get(token);
			
			// CustomToast is a Thread but is passed as a plain Runnable, so run executes on the UI
			// thread and no thread is started.
			m_activity.runOnUiThread(new CustomToast(m_activity, achievement.title, achievement.iconData));

			// record: 4-byte length followed by the token bytes
			byte[] tokenBytes = token.getBytes();
			byte[] buffer = new byte[4 + tokenBytes.length];
			try 
			{
				ByteBuffer bbuffer = ByteBuffer.wrap(buffer);
				bbuffer.putInt(tokenBytes.length);
				bbuffer.put(tokenBytes);
				
				// MODE_APPEND adds the record after the earlier ones, giving the layout the
				// constructor's loop reads.
				outputStream = new BufferedOutputStream(
								m_activity.openFileOutput("achievements.dat", Context.MODE_APPEND));
				outputStream.write(bbuffer.array());
				outputStream.flush();
				outputStream.close();
				// The token is marked only after the write succeeds; after a failure the toast has
				// already shown, yet a later unlock will try again.
				m_unlockedAchievements.add(token);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				try { if (outputStream != null) outputStream.close(); } catch (Exception e2) { }
			}
		}
	}
	
	/**
	 * Builds "key|title|flag|" for each entry, for example "5|First Win|1|", in the Hashtable's
	 * key order; it does not override toString.
	 */
	public String ToString()
	{
		String output="";
		Set<String> set = this.keySet();
		for(String key:set)
		{
			output+=key;
			output+="|";
			// With a String key this calls Hashtable.get(Object), not get(int), so isUnlocked is
			// not touched here.
			output+=this.get(key).title;
			output+="|";
			output+=(m_unlockedAchievements.contains(key))?"1":"0";
			output+="|";
		}
		return output;
	}

	class CustomToast extends Thread
	{
		private final int WIDTH = 32;
		private final int HEIGHT = 32;
		
		private String m_msg=null;
		private Context m_context=null;
		private byte[] m_imgBuffer=null;
		
		public CustomToast(Context context, String msg, byte[] imgBuffer)
		{
			m_context = context;
			m_msg = msg;
			m_imgBuffer = imgBuffer;
		}
		
		@Override
		public void run()
		{
			Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
			ByteBuffer buff = ByteBuffer.wrap(m_imgBuffer);
			// copyPixelsFromBuffer needs 32*32*4 = 4096 bytes, which is the size of the default
			// icon from Achievement.
			bmp.copyPixelsFromBuffer(buff);
			
			// construct view
			LinearLayout lLayout = new LinearLayout(m_context.getApplicationContext()); 
			lLayout.setBackgroundColor(0xFF555555);
			lLayout.setPadding(5, 5, 5, 5);
			
			ImageView imgView = new ImageView(m_context.getApplicationContext());
			imgView.setImageBitmap(bmp);
			
			TextView view = new TextView(m_context.getApplicationContext());
			view.setPadding(5, 5, 5, 5);
			view.setText("Achievement Unlocked:\n" + m_msg);
			
			lLayout.addView(imgView);
			lLayout.addView(view);
			
			Toast toast = new Toast(m_context.getApplicationContext());	
			toast.setView(lLayout);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
