/*
 * Holds one promoted app's display data. The market link is built from the package name, and the
 * installed flag is checked once, through the owning activity, at construction.
 */
package com.beldelin.puzzle.cross;

class CrossApp {

	final CrossPromoteActivity activity;
	String appName;
	String description;
	String packageName;
	int iconRes;
	float rating;
	int reviewCount;
	boolean installed;
	String marketUrl;
	CrossApp(CrossPromoteActivity owner,String name, String desc, String pkgName, int icon, float r, int revCnt){
		activity = owner;
		appName = name;
		description = desc;
		packageName = pkgName;
		iconRes = icon;
		rating = r;
		reviewCount = revCnt;
		marketUrl = "market://details?id="+packageName;
	    installed = activity.isPackageInstalled(packageName);
	}
}
