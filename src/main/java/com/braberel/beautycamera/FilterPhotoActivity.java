/*
 * Shows a photo with a filter gallery and saves the filtered result. Each onStart begins a load
 * thread and each onStop cancels it or frees the bitmaps and the native filter. Picking a gallery
 * item reads the chosen index and starts a processing thread, while the contrast button sends a
 * handler message on press and on release. Confirming, or the effect panel's save callback, saves
 * dstBitmap on a background thread through saveEditedPhoto. The bitmaps, effectIndex, contrastOn
 * and handler are package-visible, so the helper tasks built with this activity can reach them.
 */
package com.braberel.beautycamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import com.braberel.adlibs.admob.AdMob;
import com.braberel.sh2.beautycamera.media.ActionListener;
import com.braberel.sh2.beautycamera.media.ActivityActionListener;
import com.braberel.sh2.beautycamera.media.EffectPanel;
import com.braberel.sh2.beautycamera.media.ImageUtils;
import com.braberel.sh2.beautycamera.media.PhotoSaveConfig;
import com.braberel.beautycamera.view.CropImageView;
import com.braberel.beautycamera.view.FilterSpaceLayout;
import com.directtap.DirectTap;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import org.SoldaRix.SoldaRix;

public class FilterPhotoActivity extends Activity implements 
	View.OnClickListener, View.OnTouchListener, OnItemClickListener, ActionListener
	, ActivityActionListener
	{
	
	CropImageView cropImageView;
	Bitmap srcBitmap;
	
	private ViewGroup thumbList; 
	private FilterSpaceLayout filterGallery;
	
	private ViewGroup layout = null;
	private View cancelButton;
	private View ensureButton;
	EffectPanel effectPanel = null;
	
	/**
	 * The bitmap that saveEditedPhoto writes out; releaseResources recycles it and sets it to
	 * null.
	 */
	Bitmap dstBitmap = null;
	String photoPath = null;
	/**
	 * EXIF rotation of the loaded photo.
	 */
	float imageInitAngle = 0.0f;
	/**
	 * False only while the contrast button is held down, true otherwise; each change is followed
	 * by message 0 to the handler.
	 */
	boolean contrastOn = true;
	/**
	 * Taken from the filter gallery at setup and again on each item click, just before a
	 * processing thread starts.
	 */
	int effectIndex = 0;
	/**
	 * Non-null only between onStart and onStop; stopProcessingTask cancels it if busy and always
	 * clears it.
	 */
	private FilterPhotoLoadThread processingTask = null;
	Handler handler = new FilterPhotoHandler(this);
	private View contrastButton;
	
	private AdMob adMob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	 	WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_filter_photo_layout);
		// photoPath stays null when the intent lacks the key_photo_path extra.
		readPhotoPath(this);
		initViews(this);
	}
	
	public void readPhotoPath(Context context)
	{
		Intent intent = this.getIntent();
		if(intent != null)
		{
			if(intent.hasExtra("key_photo_path"))
			{
				photoPath = intent.getStringExtra("key_photo_path");
			}
		}
	}
	
	public void initViews(Context context)
	{
		layout = (ViewGroup)this.findViewById(R.id.layout);
		
		cancelButton = this.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		
		ensureButton = this.findViewById(R.id.ensure);
		ensureButton.setOnClickListener(this);
		
		contrastButton = this.findViewById(R.id.contrast);
		contrastButton.setOnTouchListener(this);
		
		cropImageView = (CropImageView)this.findViewById(R.id.cropimageview);
		
		thumbList = (ViewGroup)this.findViewById(R.id.thumb_list);
		filterGallery = (FilterSpaceLayout)findViewById(R.id.filtergallery);
		initFilterGallery();
		
		// The panel is laid over the root layout, and its callbacks come back to this activity
		// through onSave, onNotSave and onCancelled.
		effectPanel = new EffectPanel(layout);
		effectPanel.setCallback(this);
		
		adMob = new AdMob(this);
        adMob.set("YOUR_ADMOB_AD_UNIT_ID");
        adMob.buildAd();				
        adMob.start((LinearLayout)this.findViewById(R.id.openxad));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			finishActivity();
			r = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			int v = thumbList.getVisibility();
			// INVISIBLE rather than GONE, so the thumbnail strip keeps its space in the layout
			// while hidden.
			thumbList.setVisibility(v == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			r = true;
			break;
		default:
			r = super.onKeyDown(keyCode, event);
			break;
		}
		return r;
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		EasyTracker.getInstance(this).activityStart(this);
		// Loading here pairs with stopProcessingTask in onStop, so each return to the foreground
		// starts a fresh load thread.
		startProcessingTask();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DirectTap.Icon.load(this);
		adMob.resume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
        EasyTracker.getInstance(this).activityStop(this);
        stopProcessingTask();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		adMob.pause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adMob.destroy();
	}
	

	@Override
	public void onClick(View view) {
		if(view == cancelButton)
		{
			finishActivity();
		}
		else if(view == ensureButton)
		{
			saveInBackground();
		}
	}
	
	/**
	 * Writes dstBitmap to the next path from PhotoSaveConfig, or to beauty_temp.jpg when there is
	 * no config instance. Any exception makes it return null. Progress is shown for the length of
	 * the write, on whichever thread calls this.
	 */
	final String saveEditedPhoto()
	{
		String path = null;
		effectPanel.showProgress();
		Bitmap bmp = dstBitmap;
		try
		{
			path = ImageUtils.saveBitmap(this, bmp, 
					PhotoSaveConfig.instance != null 
					? PhotoSaveConfig.instance.getNextPath() 
					: "beauty_temp.jpg");
			// The config advances only after saveBitmap returns, so a failed write does not use up
			// the next path.
			if(PhotoSaveConfig.instance != null)
			{
				PhotoSaveConfig.instance.moveForward();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			path = null;
		}
		effectPanel.hideProgress();	
		return path;
	}

	
	private void startProcessingTask()
	{
		processingTask = new FilterPhotoLoadThread(this);
		processingTask.start();
	}
	
	/**
	 * A thread still at work is cancelled and releases the resources itself when it ends;
	 * otherwise they are released here.
	 */
	private void stopProcessingTask()
	{
		boolean stopped = false;
		if(processingTask != null)
		{
			boolean idle = processingTask.isIdle();
			if(!idle)
			{
				processingTask.cancel();
				stopped = true;
			}
			processingTask = null;
		}
		if(!stopped)
		{
			releaseResources();
		}
		// The view's image is dropped on both branches, whether the bitmaps are freed now or later
		// by the cancelled thread.
		if(cropImageView != null && cropImageView.getImage() != null)
		{
			cropImageView.setImage(null);
		}
		// Removes every pending message, including contrast toggles, so none is handled after the
		// screen stops.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Each bitmap is recycled only if it is present and not yet recycled, so a second call does
	 * nothing to them. The native filter is then ended every time, and any exception from that is
	 * only printed.
	 */
	final void releaseResources()
	{
		Log.w("FilterPhotoActivity", "releaseEffectRes begin");
		if(srcBitmap != null && !srcBitmap.isRecycled())
		{
			Log.w("FilterPhotoActivity", "release src photo");
			srcBitmap.recycle();
			srcBitmap = null;
		}
		if(dstBitmap != null && !dstBitmap.isRecycled())
		{
			Log.w("FilterPhotoActivity", "release dst photo");
			dstBitmap.recycle();
			dstBitmap = null;
		}
		try
		{
			Log.w("FilterPhotoActivity", "end image filter");
			SoldaRix.endImgFilter();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.w("FilterPhotoActivity", "releaseEffectRes end");
	}
	
	/**
	 * Acts as a press-and-hold comparison: DOWN turns contrast off and UP turns it back on. Other
	 * actions on the button go to its own touch handling, and touches on any other view return
	 * false.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		if(view  == contrastButton)
	    {
	    	switch(event.getAction())
	    	{
	    	case MotionEvent.ACTION_UP:
	    		contrastOn = true;
	    		handler.sendEmptyMessage(0);
	    		break;
	    	case MotionEvent.ACTION_DOWN:
	    		contrastOn = false;
	    		handler.sendEmptyMessage(0);
	    		break;
	    	default:
	    		return view.onTouchEvent(event);
	    	}
	    	return true;
	    }
	    return false;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid) {
		effectIndex = filterGallery.getEffectIndex();
		// Each click starts its own processing thread, which uses the index read on the line
		// above.
		new Thread(new FilterPhotoProcessTask(this)).start();
	}
	

	@Override
	public void onSave()
	{
		saveInBackground();
	}	
	
	@Override
	public void onNotSave()
	{
		finish();
	}

	@Override
	public void onCancelled()
	{
		finish();
	}
	
	private void finishActivity()
	{
		this.finish();
	}
	
	private void saveInBackground()
	{
		new Thread(new FilterPhotoFinishTask(this)).start();
	}
	
	
	private void initFilterGallery()
	{
		filterGallery.setEffectIndexKey("photo_filter");
		filterGallery.setFilterList(R.xml.filter_photo_gallery_thumb_list);
		filterGallery.setItemClickListener(this);
		// Setting the index here means the first processing run, before any click, uses the
		// gallery's current choice.
		effectIndex = filterGallery.getEffectIndex();
	}
}
