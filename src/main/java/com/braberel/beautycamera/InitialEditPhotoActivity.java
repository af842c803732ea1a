/*
 * Crop-and-rotate screen for a photo path passed in the intent. Each onStart loads the image on a
 * background thread and each onStop recycles it, so the bitmap lives only while the screen is
 * visible. The ratio button cycles the crop ratio and updates its own icon, and the rotate button
 * turns the image. Confirming starts a finish task that can call saveCroppedPhoto to write the
 * crop to the next configured path.
 */
package com.braberel.beautycamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.braberel.adlibs.admob.AdMob;
import com.braberel.sh2.beautycamera.media.ActivityActionListener;
import com.braberel.sh2.beautycamera.media.EffectPanel;
import com.braberel.sh2.beautycamera.media.ImageUtils;
import com.braberel.sh2.beautycamera.media.PhotoSaveConfig;
import com.braberel.beautycamera.view.CropImageView;
import com.braberel.beautycamera.view.CropView;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

public class InitialEditPhotoActivity extends Activity 
	implements View.OnClickListener, ActivityActionListener{
	
	CropImageView cropImageView;
	Bitmap srcBitmap;
	
	private ViewGroup layout;
	private View cancelButton;
	private View ensureButton;
	private View proportionButton;
	private View rotateButton;
	EffectPanel effectPanel = null;
	
	String photoPath = null;
	
	/**
	 * EXIF rotation of the loaded photo.
	 */
	float imageInitAngle = 0.0f;
	
	/**
	 * Built with this activity; the background load and finish tasks, which also get this
	 * activity, can post to it.
	 */
	Handler handler = new InitialEditPhotoHandler(this);

	private AdMob adMob;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	 	WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_initial_edit_layout);
		readPhotoPath();
		initViews();
	}
	
	private void readPhotoPath()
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
	
	private void initViews()
	{
		layout = (ViewGroup)this.findViewById(R.id.layout);
		
		cancelButton = this.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		
		ensureButton = this.findViewById(R.id.ensure);
		ensureButton.setOnClickListener(this);
		
		proportionButton = this.findViewById(R.id.proportion);
		proportionButton.setOnClickListener(this);
		
		rotateButton = this.findViewById(R.id.rotate);
		rotateButton.setOnClickListener(this);
		
		cropImageView = (CropImageView)this.findViewById(R.id.cropimageview);
		// Turns on the crop frame over the image, which cycleCropRatio and getCropBitmap work
		// against.
		cropImageView.setIsShowCropView(true);
		
		effectPanel = new EffectPanel(layout);
		// Must run after cropImageView and proportionButton are assigned, so the icon matches the
		// starting ratio.
		updateProportionIcon();
		adMob = new AdMob(this);
        adMob.set("YOUR_ADMOB_AD_UNIT_ID");
        adMob.buildAd();				
        adMob.start((LinearLayout)this.findViewById(R.id.openxad));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with releaseBitmap in onStop: every start reloads the photo because every stop
		// recycles it.
		loadImageInBackground();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		releaseBitmap();
        FlurryAgent.onEndSession(this);
        EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adMob.resume();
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
		else if(view == proportionButton)
		{
			cropImageView.cycleCropRatio();
			// The icon is refreshed after each cycle so it shows the ratio now in effect.
			updateProportionIcon();
		}
		else if(view == rotateButton)
		{
			cropImageView.rotate();
		}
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
		default:
			r = super.onKeyDown(keyCode, event);
			break;
		}
		return r;
	}
	
	/**
	 * Gets the cropped bitmap from the view; if it is null, nothing is written and the method
	 * returns null. Otherwise the bitmap goes to PhotoSaveConfig's next path, or to
	 * beauty_temp.jpg without a config, and the path advances only on success. Any exception
	 * yields null.
	 */
	final String saveCroppedPhoto()
	{
		String path = null;
		effectPanel.showProgress();
		Bitmap bmp = cropImageView.getCropBitmap();
		if(bmp != null)
		{
			try
			{
				path = ImageUtils.saveBitmap(this, bmp, 
						PhotoSaveConfig.instance != null 
						? PhotoSaveConfig.instance.getNextPath() 
						: "beauty_temp.jpg");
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
			// The cropped bitmap is recycled whether the write succeeded or failed, so it must not
			// be used after this call.
			bmp.recycle();
		}
		effectPanel.hideProgress();	
		return path;
	}
	
	private void loadImageInBackground()
	{
		new Thread(new InitialEditPhotoLoadTask(this)).start();
	}
	
	/**
	 * The view's image is cleared only when a live srcBitmap was recycled here. A null or already
	 * recycled bitmap leaves the view as it is.
	 */
	final void releaseBitmap()
	{
		if(srcBitmap != null && !srcBitmap.isRecycled())
		{
			srcBitmap.recycle();
			srcBitmap = null;
			if(cropImageView != null)
			{
				cropImageView.setImage(null);
			}
		}
	}
	
	/**
	 * Maps the current ratio to one of three icons: 1:1, 3:4 or 4:3.
	 */
	private void updateProportionIcon()
	{
		if(cropImageView != null)
		{
			int type = cropImageView.getCropRatio();
			// Any other ratio value leaves the icon unchanged.
			if(type == CropView.CROP_RATIO_1_1)
			{
				proportionButton.setBackgroundResource(R.drawable.crop_1_1);
			}
			else if(type == CropView.CROP_RATIO_3_4)
			{
				proportionButton.setBackgroundResource(R.drawable.crop_3_4);
			}
			else if(type == CropView.CROP_RATIO_4_3)
			{
				proportionButton.setBackgroundResource(R.drawable.crop_4_3);
			}
		}
	}
	
	private void finishActivity()
	{
		this.finish();
	}
	
	@Override
	public void onSave()
	{
		saveInBackground();
	}

	@Override
	public void onNotSave()
	{
		// Closes the screen without saving anything.
		finish();
	}
	
	private void saveInBackground()
	{
		// The save work runs off the main thread, and the task is given this activity.
		new Thread(new InitialEditPhotoFinishTask(this)).start();
	}
	
}
