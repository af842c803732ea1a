/*
 * Editor screen that starts a fresh PhotoSaveConfig.instance for the incoming photo, and
 * BeautyPhotoActivity later reads and advances that same static history. Every onStart, undo/redo
 * step and accepted child result calls reloadPhoto, which refreshes the undo buttons and decodes
 * photoPath on a new thread, while onStop recycles the bitmap. Crop mode swaps the main tool bars
 * for the edit bar, and ensure runs EditPhotoCropTask on a worker thread whose crop path goes
 * through exportCroppedPhoto. The edited and pathChanged flags decide whether back opens the save
 * dialog. onDestroy clears cached photos, deletes the history files and nulls the static instance,
 * in that order.
 */
package com.braberel.beautycamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.braberel.adlibs.admob.AdMob;
import com.braberel.sh2.beautycamera.media.ActivityActionListener;
import com.braberel.sh2.beautycamera.media.CameraManager;
import com.braberel.sh2.beautycamera.media.EffectPanel;
import com.braberel.sh2.beautycamera.media.ImageUtils;
import com.braberel.sh2.beautycamera.media.PhotoSaveConfig;
import com.braberel.sh2.beautycamera.media.PhotoSizeConfig;
import com.braberel.beautycamera.view.CropImageView;
import com.braberel.beautycamera.view.CropView;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Main editor screen. It shows the photo, manages crop mode, keeps undo/redo through
 * PhotoSaveConfig.instance, and launches the beauty and filter editors for a result.
 */
public class EditPhotoActivity extends Activity implements View.OnClickListener, ActivityActionListener {

    private AdMob adMob;
	
	private ViewGroup layout = null;
    private LinearLayout initToolBar = null;
    private LinearLayout editToolBar = null;
    private LinearLayout beautyToolBar = null;
    private LinearLayout filterToolBar = null;
    /**
     * These two bars are package-visible, while the other bars are private.
     */
    LinearLayout editOneToOneBar = null;
    LinearLayout editRotateBar = null;

    private Button beautifulSkinButton = null;
    private Button freckleButton = null;

    private View backButton = null;
    private View backwardButton = null;
    private View forwardButton = null;
    private View saveShareButton = null;

    private View initEditButton = null;
    private View beautyButton = null;
    private View filterButton = null;

    private View cancelButton = null;
    private View ensureButton = null;

    private View proportionButton = null;
    private View rotateButton = null;

    CropImageView cropImageView = null;

    EffectPanel progress = null;

    /**
     * srcBitmap is the decoded current photo. exportEditedPhoto scales a copy of it, and
     * recycleBitmap frees it.
     */
    Bitmap srcBitmap = null;

    String photoPath = null;

    /**
     * EXIF rotation of the loaded photo. loading is set while a load task decodes it.
     */
    float imageInitAngle = 0;
    boolean loading = false;

    /**
     * The "photo_size_type_key" setting read from this config selects the preset size passed to
     * ImageUtils.scaleToPreset.
     */
    private PhotoSizeConfig sizeConfig = null;

    /**
     * photoSource is compared only against "photo_from_effect_camera" and
     * "photo_from_system_camera" in cleanupPhotos, and any other value skips the source-based
     * clearing.
     */
    private String photoSource = null;
    /**
     * This flag is set only after exportEditedPhoto saves without throwing, and it gates all cache
     * clearing in cleanupPhotos.
     */
    private boolean photoSaved = false;

    private CameraManager photoStore = null;

    boolean edited = false;
    /**
     * pathChanged marks that edited was set by undo/redo moving away from lastPhotoPath, so only
     * in that case does returning to lastPhotoPath clear edited again.
     */
    private boolean pathChanged = false;

    /**
     * lastPhotoPath is read by updateModifiedFlag, and while it is null that method leaves both
     * flags unchanged.
     */
    String lastPhotoPath = null;

    Animation slideOutAnimation = null;
    Animation slideInAnimation = null;

    /**
     * toolsVisible is false in crop mode and true once showMainTools has run.
     */
    boolean toolsVisible = false;

    Handler handler = new EditPhotoHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edit_photo_layout);

        // initFromIntent runs first because it loads the animations that the click handlers start
        // later.
        initFromIntent(this);

        initViews(this);
    }

    public void initFromIntent(Context context) {
        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra("key_photo_path")) {
            photoPath = intent.getStringExtra("key_photo_path");
            // A new history is created on each onCreate that has a path, replacing any previous
            // static instance. Without the extra, the instance is left as it was and photoPath
            // stays null.
            PhotoSaveConfig.instance = new PhotoSaveConfig(getApplicationContext(), photoPath);
        }

        if (intent != null && intent.hasExtra("key_photo_where_from")) {
            photoSource = intent.getStringExtra("key_photo_where_from");
        }

        sizeConfig = new PhotoSizeConfig(getApplicationContext());
        photoStore = CameraManager.getInstance(getApplicationContext());

        // Each Animation object is shared by several bars, so one slide-out instance can be
        // running on two views at once.
        slideOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.push_right_out);
        slideInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.push_left_in);
    }

    public void initViews(Context mContext) {
        initMainViews(mContext);
        initEditViews(mContext);
    }

    private void initMainViews(Context mContext) {
        layout = (ViewGroup) findViewById(R.id.layout);
        initToolBar = (LinearLayout) findViewById(R.id.initTool);
        beautyToolBar = (LinearLayout) findViewById(R.id.initBottomToolBeauty);
        filterToolBar = (LinearLayout) findViewById(R.id.initBottomToolFilter);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        backwardButton = findViewById(R.id.backward);
        backwardButton.setOnClickListener(this);
        forwardButton = findViewById(R.id.forward);
        forwardButton.setOnClickListener(this);
        saveShareButton = findViewById(R.id.saveshare);
        saveShareButton.setOnClickListener(this);

        initEditButton = findViewById(R.id.init_edit);
        initEditButton.setOnClickListener(this);
        beautyButton = findViewById(R.id.beauty);
        beautyButton.setOnClickListener(this);
        filterButton = findViewById(R.id.filter);
        filterButton.setOnClickListener(this);

        beautifulSkinButton = (Button) findViewById(R.id.beautifulskin);
        beautifulSkinButton.setOnClickListener(this);
        freckleButton = (Button) findViewById(R.id.freckle);
        freckleButton.setOnClickListener(this);

        cropImageView = (CropImageView) findViewById(R.id.cropimageview);

        progress = new EffectPanel(layout);
        
        adMob = new AdMob(EditPhotoActivity.this);
        
		adMob.set("YOUR_ADMOB_AD_UNIT_ID");
		
		adMob.buildAd();
		
		adMob.start((LinearLayout)findViewById(R.id.openxad));
    }

    private void initEditViews(Context mContext) {
        editToolBar = (LinearLayout) findViewById(R.id.editTool);
        editOneToOneBar = (LinearLayout) findViewById(R.id.editPhotoOneToOne);
        editRotateBar = (LinearLayout) findViewById(R.id.editPhotoRotate);

        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        ensureButton = findViewById(R.id.ensure);
        ensureButton.setOnClickListener(this);

        proportionButton = findViewById(R.id.proportion);
        proportionButton.setOnClickListener(this);
        rotateButton = findViewById(R.id.rotate);
        rotateButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        
        EasyTracker.getInstance(this).activityStart(this);
        
        // The photo is reloaded on every onStart because onStop recycles srcBitmap.
        reloadPhoto();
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
        
        recycleBitmap();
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
        
        // A second recycleBitmap here is harmless: after onStop srcBitmap is null, so the guard
        // skips it.
        recycleBitmap();

        // cleanupPhotos reads the current history path, so it must run before deleteFiles and
        // before the instance is set to null.
        cleanupPhotos();

        if (PhotoSaveConfig.instance != null) {
            PhotoSaveConfig.instance.deleteFiles();
            PhotoSaveConfig.instance = null;
        }

        if (cropImageView != null) {
            cropImageView.release();
        }
    }

    @Override
    public void onClick(View view) {
        // The first chain handles the main and undo tools and the second handles the crop-mode
        // tools. Each view matches at most one branch, so the two chains never both act on one
        // click.
        if (view == backButton) {
            handleBack();
        } else if (view == backwardButton) {
            // Undo moves the history back, takes its current path, starts the reload and then
            // updates the modified flags against lastPhotoPath; redo below does the same forwards.
            if (PhotoSaveConfig.instance != null && PhotoSaveConfig.instance.canGoBack()) {
                PhotoSaveConfig.instance.goBack();
                photoPath = PhotoSaveConfig.instance.getCurrentPath();
                reloadPhoto();
                updateModifiedFlag();
            }
        } else if (view == forwardButton) {
            if (PhotoSaveConfig.instance != null && PhotoSaveConfig.instance.canGoForward()) {
                PhotoSaveConfig.instance.goForward();
                photoPath = PhotoSaveConfig.instance.getCurrentPath();
                reloadPhoto();
                updateModifiedFlag();
            }
        } else if (view == saveShareButton) {
            startSaveShareTask();
        } else if (view == initEditButton) {
            // Crop mode is entered only when a path is known. It hides the beauty and filter bars,
            // turns on the crop overlay, syncs the ratio icon and disables this button until
            // showMainTools enables it again.
            if (photoPath != null) {
                filterToolBar.startAnimation(slideOutAnimation);
                filterToolBar.setVisibility(View.GONE);

                beautyToolBar.startAnimation(slideOutAnimation);
                beautyToolBar.setVisibility(View.GONE);

                // The listener stays attached to the shared slide-out animation, so it also fires
                // for the slide-outs later started by showMainTools.
                slideOutAnimation.setAnimationListener(new EditPhotoAnimationListener(this));
                toolsVisible = false;

                cropImageView.setIsShowCropView(true);
                cropImageView.requestLayout();
                updateCropRatioIcon();

                initToolBar.setVisibility(View.GONE);
                editToolBar.setVisibility(View.VISIBLE);
                initEditButton.setEnabled(false);
            }
        } else if (view == beautyButton) {
            if (photoPath != null) {
                // Beauty and filter both use request code 0, so onActivityResult treats their
                // results the same way.
                Intent intent = new Intent(this, BeautyPhotoActivity.class);
                intent.putExtra("key_photo_path", photoPath);
                startActivityForResult(intent, 0);
            }
        } else if (view == filterButton) {
            if (photoPath != null) {
                Intent intent = new Intent(this, FilterPhotoActivity.class);
                intent.putExtra("key_photo_path", photoPath);
                startActivityForResult(intent, 0);
            }
        }

        if (view == cancelButton) {
            exitCropMode();
        } else if (view == ensureButton) {
            // restoreMainTools runs straight after the crop thread is started and does not wait
            // for it to finish.
            startCropTask();
            restoreMainTools();
        } else if (view == proportionButton) {
            cropImageView.cycleCropRatio();
            updateCropRatioIcon();
        } else if (view == rotateButton) {
            cropImageView.rotate();
        }
    }

    /**
     * Cancel also turns off the crop overlay, but the ensure path does not do that here.
     */
    private void exitCropMode() {
        showMainTools();
        cropImageView.setIsShowCropView(false);
        cropImageView.requestLayout();
    }

    private void restoreMainTools() {
        showMainTools();
    }

    /**
     * Slides out the rotate and 1:1 bars, slides in the beauty and filter bars, switches the edit
     * toolbar back to the main one and re-enables the crop button.
     */
    private void showMainTools() {
        editRotateBar.startAnimation(slideOutAnimation);
        editRotateBar.setVisibility(View.GONE);

        editOneToOneBar.startAnimation(slideOutAnimation);
        editOneToOneBar.setVisibility(View.GONE);

        beautyToolBar.startAnimation(slideInAnimation);
        beautyToolBar.setVisibility(View.VISIBLE);

        filterToolBar.startAnimation(slideInAnimation);
        filterToolBar.setVisibility(View.VISIBLE);

        editToolBar.setVisibility(View.GONE);
        initToolBar.setVisibility(View.VISIBLE);
        initEditButton.setEnabled(true);

        toolsVisible = true;
    }

    private void updateCropRatioIcon() {
        if (cropImageView != null) {
            final int ratio = cropImageView.getCropRatio();
            // Any other ratio value leaves the icon unchanged.
            if (ratio == CropView.CROP_RATIO_1_1) {
                proportionButton.setBackgroundResource(R.drawable.crop_1_1);
            } else if (ratio == CropView.CROP_RATIO_3_4) {
                proportionButton.setBackgroundResource(R.drawable.crop_3_4);
            } else if (ratio == CropView.CROP_RATIO_4_3) {
                proportionButton.setBackgroundResource(R.drawable.crop_4_3);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with request code 0 marks the photo as edited and reloads from the path it
        // returns. This assumes data is non-null and carries "key_photo_path".
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            edited = true;
            photoPath = data.getStringExtra("key_photo_path");
            reloadPhoto();
        } else if (requestCode == 2) {
            if (resultCode == 10) {
                setResult(10, data);
                finish();
            } else if (resultCode == 11) {
                edited = false;
                pathChanged = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back goes through handleBack so unsaved edits can prompt the save dialog, and every
        // other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onSave() {
        startSaveShareTask();
    }

    @Override
    public void onNotSave() {
        finish();
    }

    /**
     * Scales srcBitmap to the configured preset and saves it under a temporary edit name in the
     * app directory, setting photoSaved only if the save does not throw. The scaled copy is always
     * recycled, and null is returned when the save fails.
     */
    final String exportEditedPhoto() {
        final Bitmap scaled = ImageUtils.scaleToPreset(srcBitmap, sizeConfig.getSettingInt("photo_size_type_key"));
        progress.showProgress();

        String editedPath = null;
        try {
            editedPath = ImageUtils.saveBitmapToAppDir(this, scaled,
                    ImageUtils.getTempEditFileName());
            photoSaved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        progress.hideProgress();

        if (scaled != null) {
            scaled.recycle();
        }

        return editedPath;
    }

    /**
     * When getCropBitmap returns null, nothing is saved and null is returned. Otherwise the crop
     * is written to the next history path, or "beauty_temp.jpg" when there is no history, the
     * history moves forward only on success, and the crop is recycled.
     */
    final String exportCroppedPhoto() {
        progress.showProgress();
        final Bitmap cropped = cropImageView.getCropBitmap();

        String saved = null;
        if (cropped != null) {
            try {
                saved = ImageUtils.saveBitmap(this, cropped,
                        PhotoSaveConfig.instance != null ? PhotoSaveConfig.instance.getNextPath()
                                : "beauty_temp.jpg");
                if (PhotoSaveConfig.instance != null) {
                    PhotoSaveConfig.instance.moveForward();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cropped.recycle();
        }
        progress.hideProgress();
        return saved;
    }

    private void reloadPhoto() {
        // The undo buttons are refreshed on the calling thread before the load thread starts, and
        // each call starts its own load thread.
        updateUndoButtons();
        final Thread thread = new Thread(new EditPhotoReloadTask(this));
        thread.start();
    }

    /**
     * The crop view is cleared only when a bitmap was actually recycled here.
     */
    final void recycleBitmap() {
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
            srcBitmap = null;

            if (cropImageView != null) {
                cropImageView.setImage(null);
            }
        }
    }

    /**
     * Without a history instance, both buttons keep their current clickable state and background.
     */
    void updateUndoButtons() {
        if (PhotoSaveConfig.instance != null) {
            boolean canBack = PhotoSaveConfig.instance.canGoBack();
            backwardButton.setClickable(canBack);
            backwardButton.setBackgroundResource(canBack ? R.drawable.edit_backward : R.drawable.edit_backward_gray);

            boolean canForward = PhotoSaveConfig.instance.canGoForward();
            forwardButton.setClickable(canForward);
            forwardButton.setBackgroundResource(canForward ? R.drawable.edit_forward : R.drawable.edit_forward_gray);
        }
    }

    /**
     * Caches are cleared first according to photoSource, then according to which cache holds the
     * current history path. Nothing is cleared unless a photo was exported and the source is
     * known.
     */
    private void cleanupPhotos() {
        if (photoSaved && photoSource != null) {
            if (photoSource.equals("photo_from_effect_camera")) {
                photoStore.clearEffectCacheExcept(null);
            } else if (photoSource.equals("photo_from_system_camera")) {
                photoStore.clearSystemCacheExcept(null);
            }

            if (PhotoSaveConfig.instance != null) {
                final String lastPhotoPath = PhotoSaveConfig.instance.getCurrentPath();
                if (photoStore.containsSystemCache(lastPhotoPath)) {
                    photoStore.clearSystemCacheExcept(null);
                } else if (photoStore.containsEffectCache(lastPhotoPath)) {
                    photoStore.clearEffectCacheExcept(null);
                }
            }
        }
    }

    /**
     * The save dialog appears only when the photo is edited and the history exists and is not at
     * its start. In every other case back simply finishes.
     */
    private void handleBack() {
        if (edited && PhotoSaveConfig.instance != null
                && PhotoSaveConfig.instance.isNotAtStart()) {
            if (progress != null) {
                progress.showSaveDialog(this);
            }
        } else {
            finish();
        }
    }

    private void startSaveShareTask() {
        final Thread thread = new Thread(new EditPhotoShareTask(this));
        thread.start();
    }

    private void startCropTask() {
        final Thread thread = new Thread(new EditPhotoCropTask(this));
        thread.start();
    }

    /**
     * Example: with lastPhotoPath "a", an undo to "b" sets edited and pathChanged to true, and a
     * redo back to "a" clears both. If edited came from an activity result, pathChanged stays
     * false, so returning to "a" leaves edited true.
     */
    private void updateModifiedFlag() {
        if (!edited) {
            if (photoPath != null && lastPhotoPath != null
                    && !photoPath.equals(lastPhotoPath)) {
                edited = true;
                pathChanged = true;
            }
        } else if (pathChanged && photoPath != null && lastPhotoPath != null
                && photoPath.equals(lastPhotoPath)) {
            edited = false;
            pathChanged = false;
        }
    }
}
