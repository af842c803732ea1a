/*
 * Feeds a list of promoted apps into a ListView and reacts to taps on its rows. The owning
 * activity supplies the inflater used to build each row and is the context that starts the launch
 * or market intent on a tap. Each row and each tap reads the CrossApp at the same position in the
 * list shared with the activity.
 */
package com.beldelin.puzzle.cross;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldelin.puzzle.cross.sdk.R;

import java.util.ArrayList;

class AppListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	final CrossPromoteActivity activity;
	private ArrayList<CrossApp> items = new ArrayList<CrossApp>();


	/**
	 * The list is stored without copying, so later changes to the caller's list change what the
	 * adapter reports.
	 */
	AppListAdapter(CrossPromoteActivity owner, ArrayList<CrossApp> apps) {
		activity = owner;
		items = apps;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying an app.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// A fresh row is inflated on every call and convertView is ignored, so no row is recycled;
		// the activity's inflater must already be set, which onCreate does before attaching the
		// adapter.
		View row = activity.inflater.inflate(R.layout.tacoty_cross_app_item, null);
		// The review count is later wrapped in parentheses, so 235 shows as "(235)".
		CrossApp app = items.get(position);
		((ImageView)row.findViewById(R.id.cross_app_icon)).setImageResource(app.iconRes);
		((TextView)row.findViewById(R.id.cross_app_name)).setText(app.appName);
		((TextView)row.findViewById(R.id.cross_app_description)).setText(app.description);
		((RatingBar)row.findViewById(R.id.cross_app_rating)).setRating(app.rating);
		((TextView)row.findViewById(R.id.cross_app_review_count)).setText("(" + app.reviewCount + ")");
		return row;
	}

	/** Opens the app when it is installed, otherwise its market page. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CrossApp app = items.get(position);
		// The installed flag was fixed when the CrossApp was built, so an app installed or removed
		// while this screen is open still takes the old branch.
		activity.startActivity(app.installed
				? activity.getPackageManager().getLaunchIntentForPackage(app.packageName)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(app.marketUrl)));
	}
}
