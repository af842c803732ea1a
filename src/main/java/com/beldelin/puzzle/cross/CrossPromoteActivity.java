/*
 * Shows a screen without a title bar that lists a fixed set of promoted apps, each of which can be
 * tapped to open or install it, with a back image that closes the screen. onCreate sets the
 * inflater before the adapter is attached, because the adapter's row building reads it.
 * buildAppList turns string resources and hard-coded package names into CrossApp entries, and each
 * entry calls isPackageInstalled on this activity while it is being built.
 */
package com.beldelin.puzzle.cross;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldelin.puzzle.cross.sdk.R;

import java.util.ArrayList;

public class CrossPromoteActivity extends Activity {
	private ImageView backButton;
	private ListView appList;
	private String eventId;
	LayoutInflater inflater;
	private AppListAdapter adapter;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tacoty_cross_app_list);
		Intent i = getIntent();
		eventId = i.getStringExtra("eventId");
		inflater = LayoutInflater.from(this);
		appList = (ListView)findViewById(R.id.cross_app_list);
		ArrayList<CrossApp> apps = buildAppList();
		adapter = new AppListAdapter(this, apps);
		appList.setAdapter(adapter);
		appList.setOnItemClickListener(adapter);
		backButton = (ImageView)findViewById(R.id.cross_title_back);
		backButton.setOnClickListener(new BackClickListener(this));
		
	}
	
	/**
	 * Entries appear in the list in the order they are added here, and all five share the same
	 * rating of 4.5 and review count of 235.
	 */
	private ArrayList<CrossApp> buildAppList(){
		ArrayList<CrossApp> apps = new ArrayList<CrossApp>();
		String description = getResources().getText(R.string.tacoty_cross_amazingsudoku).toString();
		apps.add(new CrossApp(this, "Sudoku",description,"cn.braberel.nj.amazingsudoku",R.drawable.tacoty_cross_amazingsudoku, 4.5f, 235));
		description = getResources().getText(R.string.tacoty_cross_applock).toString();
		apps.add(new CrossApp(this, "AppLock",description,"cn.braberel.applock.international",R.drawable.tacoty_cross_applock, 4.5f, 235));
		description = getResources().getText(R.string.tacoty_cross_cacheclear).toString();
		apps.add(new CrossApp(this, "CacheClear",description,"cn.braberel.cacheclear",R.drawable.tacoty_cross_cacheclear, 4.5f, 235));
		description = getResources().getText(R.string.tacoty_cross_batterysaver).toString();
		apps.add(new CrossApp(this, "BatterySaver",description,"cn.braberel.batterysave.international",R.drawable.tacoty_cross_batterysaver, 4.5f, 235));
		description = getResources().getText(R.string.tacoty_cross_systemoptimize).toString();
		apps.add(new CrossApp(this, "SystemOptimize",description,"cn.braberel.systemoptimize",R.drawable.tacoty_cross_systemoptimize, 4.5f, 235));
		
		return apps;
	}
	
	/**
	 * Returns false for a null or empty name and when the package manager throws
	 * NameNotFoundException. GET_UNINSTALLED_PACKAGES also counts an app as present if it was
	 * uninstalled but kept its data.
	 */
	final boolean isPackageInstalled(String packagename) {
	    boolean installed = false;
	    if (packagename != null && !"".equals(packagename)) {
	        try {
	            ApplicationInfo packageInfo = getPackageManager().getApplicationInfo(
	                    packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
	            if (packageInfo != null) {
	                installed = true;
	            }
	        } catch (PackageManager.NameNotFoundException e) {
	            installed = false;
	        }
	    }
	    return installed;
	}
}
