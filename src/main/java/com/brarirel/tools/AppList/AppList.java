/*
 * Eager singleton that records the package names of installed non-system apps, so CheckInstalled
 * can answer by exact string match. SetCurrentActivity must come before GetAppList.
 */
package com.brarirel.tools.AppList;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class AppList {
	private static final AppList instance = new AppList();
	
	private ArrayList<String> m_InstalledApps = new ArrayList<String>();
	private Activity m_Activity;
	
	public static AppList GetInstance()
	{
		return instance;
	}
	
	public void SetCurrentActivity(Activity a)
	{
		m_Activity = a;
	}
	
	/**
	 * Each call appends without clearing, so repeated calls add duplicates; CheckInstalled still
	 * answers correctly.
	 */
	public void GetAppList()
	{
		PackageManager pm = m_Activity.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for(ApplicationInfo packageInfo: packages)
		{
			// Keeps only apps whose flags lack FLAG_SYSTEM.
			if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)
			{
				m_InstalledApps.add(packageInfo.packageName);
			}
		}
	}
	
	public boolean CheckInstalled(String pkgName)
	{
		for(String element: m_InstalledApps)
		{
			if(element.compareTo(pkgName) == 0)
			{
				return true;
			}
		}
		return false;
	}

}
