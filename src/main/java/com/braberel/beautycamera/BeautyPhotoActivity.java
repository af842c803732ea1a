/*
 * Beauty-adjustment screen for a single photo whose path comes from the "key_photo_path" intent
 * extra. Four adjust bars (brightness, contrast, hue, smooth) can be moved by dragging or by their
 * minus/plus buttons, and each drag event starts a new BeautyPhotoProcessThread chained to the one
 * before it. A BeautyPhotoLoadThread is started in every onStart, and stopTasks in onStop cancels
 * busy workers, recycles the bitmaps and drops queued handler messages. Saving runs on its own
 * thread through ResultRunnable, while saveEditedPhoto writes dstBitmap to the next
 * PhotoSaveConfig.instance path that this screen shares with the editor.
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
import android.widget.LinearLayout;

import com.braberel.adlibs.admob.AdMob;
import com.braberel.sh2.beautycamera.media.ActionListener;
import com.braberel.sh2.beautycamera.media.ActivityActionListener;
import com.braberel.sh2.beautycamera.media.EffectPanel;
import com.braberel.sh2.beautycamera.media.ImageUtils;
import com.braberel.sh2.beautycamera.media.PhotoSaveConfig;
import com.braberel.beautycamera.view.AdjustBarView;
import com.braberel.beautycamera.view.CropImageView;
import com.braberel.beautycamera.view.GestureListener;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import org.SoldaRix.SoldaRix;

/**
 * The activity is its own click, touch and gesture listener, so onClick and onTouch pick the
 * action by comparing the incoming view by identity with the stored fields.
 */
public class BeautyPhotoActivity extends Activity implements View.OnClickListener,
View.OnTouchListener, ActionListener, ActivityActionListener, GestureListener {

	private ViewGroup layout = null;
	private View cancelButton = null;
	private View ensureButton = null;

	private View contrastTouchView = null;

	private View brightnessDecButton = null;
	private View brightnessIncButton = null;
	private View contrastDecButton = null;
	private View contrastIncButton = null;
	private View hueDecButton = null;
	private View hueIncButton = null;
	private View smoothDecButton = null;
	private View smoothIncButton = null;

	private View adjustArea = null;

	/**
	 * The bars are package-visible, unlike the buttons, so other classes in this package can read
	 * them directly.
	 */
	AdjustBarView brightnessAdjust = null;
	AdjustBarView contrastAdjust = null;
	AdjustBarView hueAdjust = null;
	AdjustBarView smoothAdjust = null;

	CropImageView cropImageView = null;

	EffectPanel effect = null;

	/**
	 * srcBitmap and dstBitmap are both recycled and nulled by releaseEffectResources, and
	 * dstBitmap is the bitmap saveEditedPhoto writes out.
	 */
	Bitmap srcBitmap = null;

	Bitmap dstBitmap = null;

	String photoPath = null;

	private AdMob adMob;

	/**
	 * EXIF rotation of the loaded photo.
	 */
	float imageInitAngle = 0;
	/**
	 * Holding the contrast view sets this to false and releasing it sets it back to true, and each
	 * change is followed by message 0 on the handler.
	 */
	boolean showEffect = true;

	/**
	 * Each field holds only the latest worker, and stopTasks nulls both task fields whether or not
	 * they had to be cancelled.
	 */
	private BeautyPhotoLoadThread beautyTask = null;
	private BeautyPhotoProcessThread filterTask = null;
	private Thread saveThread = null;

	/**
	 * The handler is built around this activity, and stopTasks removes every queued message and
	 * callback from it.
	 */
	Handler handler = new ImageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_beauty_photo_layout);

		// readPhotoPath runs before initViews, and photoPath stays null when the extra is absent.
		readPhotoPath(this);

		initViews(this);
		
		adMob = new AdMob(this);
		
		adMob.set("YOUR_ADMOB_AD_UNIT_ID");
		
		adMob.buildAd();
		
		adMob.start((LinearLayout)findViewById(R.id.openxad));
	}

	public void initViews(Context mContext) {
		layout = (ViewGroup) findViewById(R.id.layout);
		cancelButton = findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		ensureButton = findViewById(R.id.ensure);
		ensureButton.setOnClickListener(this);

		contrastTouchView = findViewById(R.id.contrast);
		contrastTouchView.setOnTouchListener(this);

		brightnessDecButton = findViewById(R.id.brightness_dec);
		brightnessDecButton.setOnClickListener(this);
		brightnessIncButton = findViewById(R.id.brightness_inc);
		brightnessIncButton.setOnClickListener(this);

		contrastDecButton = findViewById(R.id.contrast_dec);
		contrastDecButton.setOnClickListener(this);
		contrastIncButton = findViewById(R.id.contrast_inc);
		contrastIncButton.setOnClickListener(this);

		hueDecButton = findViewById(R.id.hue_dec);
		hueDecButton.setOnClickListener(this);
		hueIncButton = findViewById(R.id.hue_inc);
		hueIncButton.setOnClickListener(this);

		smoothDecButton = findViewById(R.id.smooth_dec);
		smoothDecButton.setOnClickListener(this);
		smoothIncButton = findViewById(R.id.smooth_inc);
		smoothIncButton.setOnClickListener(this);

		adjustArea = findViewById(R.id.adjustarea);

		brightnessAdjust = (AdjustBarView) findViewById(R.id.brightness_adjust);
		brightnessAdjust.setValueChangeListener(this);

		// Only the hue bar is given false here, while the other three bars get true.
		brightnessAdjust.setIsDrawBarLeftRight(true);

		contrastAdjust = (AdjustBarView) findViewById(R.id.contrast_adjust);
		contrastAdjust.setValueChangeListener(this);

		contrastAdjust.setIsDrawBarLeftRight(true);
		hueAdjust = (AdjustBarView) findViewById(R.id.hue_adjust);
		hueAdjust.setValueChangeListener(this);

		hueAdjust.setIsDrawBarLeftRight(false);
		smoothAdjust = (AdjustBarView) findViewById(R.id.smooth_adjust);
		smoothAdjust.setValueChangeListener(this);

		smoothAdjust.setIsDrawBarLeftRight(true);
		cropImageView = (CropImageView) findViewById(R.id.cropimageview);
		// EffectPanel wraps the root layout and provides the progress display used while saving,
		// with this activity set as its callback.
		effect = new EffectPanel(layout);

		effect.setCallback(this);
	}

	public void readPhotoPath(Context mContext) {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("key_photo_path")) {
			photoPath = intent.getStringExtra("key_photo_path");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			finishActivity();
			break;
		case KeyEvent.KEYCODE_MENU:
			// The menu key toggles the adjust area between VISIBLE and INVISIBLE, which hides the
			// controls but keeps their layout space.
			final int visibility = adjustArea.getVisibility();
			adjustArea.setVisibility((visibility == View.VISIBLE) ? View.INVISIBLE
					: View.VISIBLE);
			break;
		default:
			// Back and menu always return true so the key is consumed, and every other key goes to
			// the default handling.
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		EasyTracker.getInstance(this).activityStart(this);
		
		// A new load task starts on each onStart, paired with stopTasks in onStop, so returning to
		// the screen loads the photo again.
		startBeautyTask();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		adMob.resume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
		
		EasyTracker.getInstance(this).activityStop(this);
		
		stopTasks();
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
		if (view == cancelButton) {
			finishActivity();
		} else if (view == ensureButton) {
			startSaveTask();
		} else if (view == brightnessDecButton) {
			brightnessAdjust.decreasePercent();
		} else if (view == brightnessIncButton) {
			brightnessAdjust.increasePercent();
		} else if (view == contrastDecButton) {
			contrastAdjust.decreasePercent();
		} else if (view == contrastIncButton) {
			contrastAdjust.increasePercent();
		} else if (view == hueDecButton) {
			hueAdjust.decreasePercent();
		} else if (view == hueIncButton) {
			hueAdjust.increasePercent();
		} else if (view == smoothDecButton) {
			smoothAdjust.decreasePercent();
		} else if (view == smoothIncButton) {
			smoothAdjust.increasePercent();
		}
	}

	/**
	 * Returns the saved path, or null if saveBitmap throws. With no PhotoSaveConfig.instance the
	 * bitmap is written under "beauty_temp.jpg" and no history step is recorded.
	 */
	final String saveEditedPhoto() {
		effect.showProgress();
		Bitmap bitmap = dstBitmap;
		String filePath = null;
		try {
			filePath = ImageUtils.saveBitmap(this, bitmap,
					PhotoSaveConfig.instance != null ? PhotoSaveConfig.instance
							.getNextPath() : "beauty_temp.jpg");
			// This line is reached only when saveBitmap did not throw, so the history advances
			// only after a save succeeds.
			if(PhotoSaveConfig.instance != null) {
				PhotoSaveConfig.instance.moveForward();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		effect.hideProgress();
		return filePath;
	}

	private void startBeautyTask() {
		beautyTask = new BeautyPhotoLoadThread(this);
		beautyTask.start();
	}

	private void stopTasks() {
		// Effect resources are released here only when no worker had to be cancelled
		boolean threadRelease = true;
		if (beautyTask != null) {
			// An idle task is dropped without calling cancel and does not block the release below.
			if (!beautyTask.isIdle()) {
				beautyTask.cancel();
				threadRelease = false;
			}
			beautyTask = null;
		}
		if (filterTask != null) {
			if (!filterTask.isIdle()) {
				filterTask.cancel();
				threadRelease = false;
			}
			filterTask = null;
		}

		if (threadRelease) {
			releaseEffectResources();
		}

		// The crop view's image is cleared so it stops drawing a bitmap that may already have been
		// recycled.
		if (cropImageView != null && cropImageView.getImage() != null) {
			cropImageView.setImage(null);
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Both bitmaps are recycled at most once, guarded by isRecycled. SoldaRix.endBeauty is called
	 * afterwards in all cases, and any exception from it is printed and swallowed.
	 */
	final void releaseEffectResources() {
		Log.w("BeautyPhotoActivity", "releaseEffectRes begin");
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			Log.w("BeautyPhotoActivity", "release src photo");
			srcBitmap.recycle();
			srcBitmap = null;
		}
		if (dstBitmap != null && !dstBitmap.isRecycled()) {
			Log.w("BeautyPhotoActivity", "release dst photo");
			dstBitmap.recycle();
			dstBitmap = null;
		}

		try {
			Log.w("BeautyPhotoActivity", "end image filter");
			SoldaRix.endBeauty();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.w("BeautyPhotoActivity", "releaseEffectRes end");
	}

	@Override
	public void onDrag(float oldValue, float newValue) {
		// Each drag event starts a new filter thread, which stops and awaits the one before it, so
		// stopTasks cancels the newest and it releases after the others have ended.
		startFilterTask();
	}

	@Override
	public void onTap() {
	}

	private void startFilterTask() {
		// The current task is handed to the new one as previous before filterTask is replaced,
		// which forms the chain that the onDrag comment relies on.
		BeautyPhotoProcessThread previous = filterTask;
		filterTask = new BeautyPhotoProcessThread(this);
		filterTask.previous = previous;
		filterTask.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = true;
		// Touches on any other view return false so they are not consumed. Events other than down
		// and up on the contrast view are passed to that view's own onTouchEvent.
		if (v == contrastTouchView) {
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				showEffect = false;
				handler.sendEmptyMessage(0);
				break;
			}
			case MotionEvent.ACTION_UP: {
				showEffect = true;
				handler.sendEmptyMessage(0);
				break;
			}
			default:
				handled = v.onTouchEvent(event);
				break;
			}
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public void onSave() {
		// onSave follows the same guarded path as the ensure button, so it cannot start a second
		// concurrent save.
		startSaveTask();
	}

	@Override
	public void onNotSave() {
		finish();
	}

	@Override
	public void onCancelled() {
		finish();
	}
	
	private void finishActivity() {
		finish();
	}

	private void startSaveTask() {
		// Saving runs off the UI thread; a press while a save is still running is ignored.
		if (saveThread != null && saveThread.isAlive()) {
			return;
		}
		// A new Thread is created for each accepted save, because a Java Thread cannot be started
		// twice.
		saveThread = new Thread(new ResultRunnable(BeautyPhotoActivity.this));
		saveThread.start();
	}
}
