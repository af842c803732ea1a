/*
 * Describes one promoted app: its name, package, description, featured flag, installed state and
 * icon. The constructor starts from a default drawable, then tries a cached PNG named after the
 * package in the app's private files. If there is none, it downloads the icon from the m_Icon URL
 * on a background thread and polls every 100 ms until that thread sets m_imageIsDownloaded.
 * AppList must already be filled, because the installed state is read once, during construction.
 */
package com.brarirel.tools.AppList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.brarirel.tools.launcher.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Application {
	private String m_Description;
	String m_PackageName;
	String m_Icon;
	Bitmap m_IconImage;
	/**
	 * volatile so that the constructor's polling loop sees the flag once the download thread has
	 * written it.
	 */
	volatile boolean m_imageIsDownloaded = false;
	private String m_AppName;
	private Activity m_Activity;
	private boolean m_AppFeatured;
	private boolean m_AppInstalled;
	
	class DownloadBitmapThread extends Thread
	{
		public DownloadBitmapThread()
		{
			
		}
		public void run()
		{
			try {
				URL url = new URL(m_Icon);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				
				InputStream input = connection.getInputStream();
				Bitmap icon = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
				// Data that is no image keeps the default icon and is not cached.
				if (icon != null) {
					m_IconImage = icon;
					SaveImage(m_PackageName, m_IconImage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set after the try/catch so that a failed download still ends the constructor's wait.
			m_imageIsDownloaded = true;
		}
	}
	
	public Application(Activity activity, String appName, String packageName, String featured, String icon, String description)
	{
		m_AppName = appName;
		m_PackageName = packageName;
		m_Icon = icon;
		m_Description = description;
		m_Activity = activity;
		
		m_IconImage = BitmapFactory.decodeResource(m_Activity.getApplicationContext().getResources(), R.drawable.tacotydefault);
		
		// Only the exact string "1" marks an app as featured.
		if(featured.compareTo("1") == 0)
		{
			m_AppFeatured = true;
		}
		else
		{
			m_AppFeatured = false;
		}
		
		// Taken as a snapshot; later installs or removals are not reflected.
		m_AppInstalled = AppList.GetInstance().CheckInstalled(m_PackageName);	
		
		if(LoadImage(m_PackageName) == false)
		{
			// No cached icon: download it and wait until the thread is done
			DownloadBitmapThread downloadThread = new DownloadBitmapThread();
			downloadThread.start();
			while(!(m_imageIsDownloaded==true))
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The method shares its name with the field it returns.
	 */
	public boolean m_AppInstalled()
	{
		return m_AppInstalled;
	}
	
	public Bitmap GetIcon()
	{
		return m_IconImage;
	}
	
	public String GetAppName()
	{
		return m_AppName;
	}
	
	public String GetPackageName()
	{
		return m_PackageName;
	}
	
	public String GetDescription()
	{
		return m_Description;
	}
	
	public boolean SaveImage(String path, Bitmap raw)
	{
		boolean result = false;
		try {
			// Package "com.example.game" is saved as "com.example.game.png", the same name
			// LoadImage reads.
			String p = path + ".png";
			// Replaces any existing file of that name, such as an unreadable earlier copy.
			FileOutputStream fos = m_Activity.openFileOutput(p, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality argument of 100 has no effect.
			raw.compress(CompressFormat.PNG, 100, fos);
			fos.close();
			result = true;
		}catch(Exception e)
		{
			result = false;
		}
		return result;
	}
	
	public boolean LoadImage(String path)
	{
		boolean result = false;
		path += ".png";
		try {
			File f = m_Activity.getFileStreamPath(path);
			FileInputStream fis = new FileInputStream(f);
			Bitmap icon = BitmapFactory.decodeStream(fis);
			fis.close();
			// An empty or unreadable copy counts as no cached icon.
			result = icon != null;
			if (result) {
				m_IconImage = icon;
			}
		} catch (Exception e1) {
			result = false;
		}	
		return result;
	}
}
