package com.beldelin.puzzle.cross;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldelin.puzzle.cross.sdk.R;

import java.util.ArrayList;

class AppListAdapter extends BaseAdapter {
	final CrossPromoteActivity activity;
	private ArrayList<CrossApp> items = new ArrayList<CrossApp>();


	/**
	 * The raw ArrayList is stored without copying, so later changes to the caller's list change
	 * what the adapter reports.
	 */
	AppListAdapter(CrossPromoteActivity owner, ArrayList apps) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		return activity.inflater.inflate(R.layout.tacoty_cross_app_item, null);
	}
}
