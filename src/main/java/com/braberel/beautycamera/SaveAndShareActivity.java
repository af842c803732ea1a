/*
 * Last screen of the edit flow: shows the edited photo from a passed path and offers saving,
 * sharing and navigation. Saving copies the file into the app's photo folder on a background
 * thread. A non-empty savedPath marks the photo as kept, and this decides which result code goes
 * back to the caller and whether the home button asks to save first. Result code 10 asks the
 * caller to continue and 11 reports a saved photo. The passed file is deleted in onDestroy, so
 * only the saved copy lasts.
 */
package com.braberel.beautycamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.MediaColumns;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braberel.adlibs.admob.AdMob;
import com.braberel.sh2.beautycamera.media.ActivityActionListener;
import com.braberel.sh2.beautycamera.media.EffectPanel;
import com.braberel.sh2.beautycamera.media.ImageUtils;
import com.braberel.sh2.common.social.LoginFaceBookUsingActivity;
import com.braberel.sh2.common.social.LoginTwitterUsingActivity;
import com.braberel.sh2.common.social.WeiboShareHelper;
import com.directtap.DirectTap;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

public class SaveAndShareActivity extends Activity
	implements View.OnClickListener, ActivityActionListener
	{
	
	private View backButton;
	private View homeButton;
	private View continueBeautyButton;
	private View continueCameraButton;
	private View shareFacebookButton;
	private View shareTwitterButton;
	private View shareSinaButton;
	private View shareMoreButton;

	private View hintInfo;
	private View hintSave;
	private TextView photoPathHint;
	
	/**
	 * Created in readPhotoPath and released and set to null in onDestroy.
	 */
	EffectPanel effectPanel;
	Handler handler;

	/**
	 * The path from the intent; it is used for display, sharing and copying, and it is deleted
	 * when the screen is destroyed.
	 */
	private String photoPath = null;
	/**
	 * Name made by saveToAlbum; showSavedHint displays it.
	 */
	private String fileName = null;
	/**
	 * Return value of copyFile in saveToAlbum. Null or empty means the photo has not been kept
	 * yet.
	 */
	private String savedPath = null;
	
	private AdMob adMob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	 	WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_saveandshare_layout);
		readPhotoPath(this);
		initViews(this);
		
		adMob = new AdMob(this);
        adMob.set("YOUR_ADMOB_AD_UNIT_ID");
        adMob.buildAd();				
        adMob.start((LinearLayout)this.findViewById(R.id.openxad));
		
		// The screen density picks the icon size below: at 2.0 or more each of the five icons is
		// 66, so at density 1.5 they are 60.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The DirectTap session is started before any icon is built.
		new DirectTap.Starter(this, "YOUR_DIRECTTAP_APP_ID").start();
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		if (dm.density >= 2.0) {
			// Icons are built with loading off; DirectTap.Icon.load in onResume fills them each
			// time the screen resumes.
			linearLayout.addView((new DirectTap.Icon(this)).setLoadOnCreate(false).setIconSize(66).build());
			linearLayout.addView((new DirectTap.Icon(this)).setLoadOnCreate(false).setIconSize(66).build());
			linearLayout.addView((new DirectTap.Icon(this)).setLoadOnCreate(false).setIconSize(66).build());
			linearLayout.addView((new DirectTap.Icon(this)).setLoadOnCreate(false).setIconSize(66).build());
			linearLayout.addView((new DirectTap.Icon(this)).setLoadOnCreate(false).setIconSize(66).build());
		} else {
			linearLayout.addView((new DirectTap.Icon(this)).setLoadOnCreate(false).setIconSize(60).build());
			linearLayout.addView((new DirectTap.Icon(this)).setLoadOnCreate(false).setIconSize(60).build());
			linearLayout.addView((new DirectTap.Icon(this)).setLoadOnCreate(false).setIconSize(60).build());
			linearLayout.addView((new DirectTap.Icon(this)).setLoadOnCreate(false).setIconSize(60).build());
			linearLayout.addView((new DirectTap.Icon(this)).setLoadOnCreate(false).setIconSize(60).build());			
		}
		((ViewGroup)this.findViewById(R.id.directtap)).addView(linearLayout);
	}
	
	/**
	 * If the file exists, it is decoded at full size into the preview, and otherwise the preview
	 * area is hidden. Without the extra, photoPath stays null and the preview keeps its inflated
	 * visibility.
	 */
	public void readPhotoPath(Context context)
	{
		Intent intent = this.getIntent();
		if(intent != null)
		{
			if(intent.hasExtra("key_photo_path"))
			{
				photoPath = intent.getStringExtra("key_photo_path");
				File file = new File(photoPath);
				if (file.exists()) 
				{
					Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
					ImageView imageView = (ImageView) this.findViewById(R.id.editimage);				
					imageView.setImageBitmap(bmp);
					((LinearLayout)this.findViewById(R.id.editimagelayout)).setVisibility(View.VISIBLE);
				}else
				{
					((LinearLayout)this.findViewById(R.id.editimagelayout)).setVisibility(View.GONE);
				}
				
			}
		}
		// The panel and handler are created even without the extra, so the click handlers can use
		// them.
		effectPanel = new EffectPanel(this);
		handler = new Handler();
	}
	
	public void initViews(Context context)
	{
		backButton = this.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		homeButton = this.findViewById(R.id.home);
		homeButton.setOnClickListener(this);
		
		continueBeautyButton = this.findViewById(R.id.continuebeauty);
		continueBeautyButton.setOnClickListener(this);
		
		continueCameraButton = this.findViewById(R.id.continuecamera);
		continueCameraButton.setOnClickListener(this);
		
		shareFacebookButton = this.findViewById(R.id.sharetofacebook);
		shareFacebookButton.setOnClickListener(this);
		shareTwitterButton = this.findViewById(R.id.sharetotwitter);
		shareTwitterButton.setOnClickListener(this);
		shareSinaButton = this.findViewById(R.id.sharetosina);
		shareSinaButton.setOnClickListener(this);
		shareMoreButton = this.findViewById(R.id.sharetomore);
		shareMoreButton.setOnClickListener(this);
		
		hintInfo = this.findViewById(R.id.hintinfo);
		hintSave = this.findViewById(R.id.hintsave);
		hintSave.setOnClickListener(this);
		photoPathHint = (TextView)findViewById(R.id.photosavepathhint);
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
		// photoPath is treated as a temporary file and deleted when this screen goes away.
		// Anything kept must first be copied by saveToAlbum.
		ImageUtils.deleteImage(this, photoPath);
		if(effectPanel != null)
		{
			effectPanel.release();
			effectPanel = null;
		}
	}
	
	/**
	 * Back finishes and sets result 11 when the photo was saved, then still passes the key to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishWithResult();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DirectTap.Icon.load(this);
		adMob.resume();
	}
	
	@Override
	public void onClick(View view) {
		if(view == backButton)
		{
			finishWithResult();
		}else if(view == homeButton)
		{
			// Before any save, home asks through the save dialog; after a save it goes straight to
			// onNotSave, which returns 10.
			if(null == savedPath || savedPath.equals(""))
				effectPanel.showSaveDialog(this);
			else {
				onNotSave();
			}	
		}
		else if(view == continueBeautyButton)
		{
			Intent intent = new Intent();
			// Result 10 with key_select_type 0 tells the caller to continue editing.
			intent.putExtra("key_select_type", 0);
			this.setResult(10, intent);
			finish();
		}
		else if(view == continueCameraButton)
		{
			Intent intent = new Intent(this, BeautyCameraPreviewActivity.class);
			// Opens the camera preview and then closes this screen.
			startActivityForResult(intent, 2);
			finish();
		}
		else if(view == shareFacebookButton)
		{
			shareToFacebook(photoPath);
		}
		else if(view == shareTwitterButton)
		{
			shareToTwitter(photoPath);
		}
		else if(view == shareSinaButton)
		{
			shareToSina(photoPath);
		}
		else if(view == shareMoreButton)
		{
			// Shares the file through any app that takes image/jpeg; nothing happens when there is
			// no path.
			if(photoPath != null)
			{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
				shareIntent.setType("image/jpeg");
	            startActivity(shareIntent);	          
			}
		}
		else if(view == hintSave)
		{
			onSave();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1: the picked image's content URI is turned into a file path through the
		// MediaStore DATA column of its first row.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK && data != null)
		{
			Cursor cursor = null;
		    String filePath = null;
		    try{
			    Uri imageUri = data.getData();
			    String[] proj ={MediaColumns.DATA};
			    
			    cursor = this.getContentResolver().query(imageUri, proj, null, null, null);
			    if (cursor != null) {
			      cursor.moveToFirst();
			      int column_index = cursor.getColumnIndex(proj[0]);
			      filePath = cursor.getString(column_index);
			    }
		    }catch(Exception e){
		    	// a failed lookup leaves filePath null
		    }
		    finally{
		    	if(cursor != null) cursor.close();
		    }
		    // This screen returns result 10 and finishes, and then opens the editor on the picked
		    // file only if a path was found.
		    Intent intent = new Intent();
			setResult(10, intent);
			finish();
		    if (filePath != null) {
		        Intent it = new Intent(this, EditPhotoActivity.class);
		        it.putExtra("key_photo_path", filePath);
				startActivity(it);
		    }
		}
	}
	
	private void finishWithResult()
	{
		// Returns 11 only after a save. Otherwise no result is set, and the caller gets the
		// platform default of RESULT_CANCELED.
		if(null != savedPath && !savedPath.equals(""))
			this.setResult(11, new Intent());
		this.finish();
	}
	
	private void shareToFacebook(String photoPath)
	{
		// A null or empty path is ignored, and a failure to start the login activity is only
		// printed.
		if(photoPath != null && !photoPath.equals(""))
		{
			try {
				Intent fbIntent = new Intent(SaveAndShareActivity.this, 
						LoginFaceBookUsingActivity.class);
				fbIntent.putExtra("file_path", photoPath);
				startActivity(fbIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void shareToTwitter(String photoPath)
	{
		if(photoPath != null && !photoPath.equals(""))
		{
			try {
				Intent twitterIntent = new Intent(SaveAndShareActivity.this, 
						LoginTwitterUsingActivity.class);
				twitterIntent.putExtra("file_path", photoPath);
				startActivity(twitterIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void shareToSina(String photoPath)
	{
		if(photoPath != null && !photoPath.equals(""))
		{
			try {
				WeiboShareHelper weiboShareHelper = WeiboShareHelper.getInstance(SaveAndShareActivity.this);
				// Posts the store link and the photo file, with the reply going to a
				// WeiboShareListener built with this activity.
				weiboShareHelper.shareStatus (
					"https://play.google.com/store/apps/details?id=com.braberel.sh2.beautycamera",
					photoPath,
					null,
					null,
					new WeiboShareListener (SaveAndShareActivity.this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	void showToast(int res)
	{
		Toast.makeText(this, this.getResources().getString(res), Toast.LENGTH_SHORT).show();
	}
	

	/**
	 * Swaps the save prompt for the saved notice and shows fileName, which is null until
	 * saveToAlbum has run.
	 */
	final void showSavedHint()
	{
		hintSave.setVisibility(View.GONE);
		hintInfo.setVisibility(View.VISIBLE);
		photoPathHint.setText(fileName);
	}
	
	/**
	 * Copies photoPath to a new name in the app photo directory, with the name simply appended to
	 * the directory string. Whatever copyFile returns becomes savedPath, so a failed copy can
	 * leave the photo counted as unsaved.
	 */
	final void saveToAlbum()
	{
		fileName = ImageUtils.generateNewPhotoName();
		String destPath = ImageUtils.getAppPhotoDir() + fileName;
		savedPath = ImageUtils.copyFile(this, photoPath, destPath);
	}
	
	private void startSaveTask()
	{
		// Copying runs on its own thread, and SaveRunnable is given this activity.
		new Thread(new SaveRunnable(this)).start();
	}

	@Override
	public void onSave()
	{
		// The storage check comes first; when it fails, no save thread starts, and checksdcard is
		// the message resource passed along.
		if(ImageUtils.ensureStorageMounted(this, R.string.checksdcard))
		{
			startSaveTask();
		}
	}

	@Override
	public void onNotSave()
	{
		// Leaving without saving still returns 10, so the caller continues.
		setResult(10, new Intent());
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
	}
}
