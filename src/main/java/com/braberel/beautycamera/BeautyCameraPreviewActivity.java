/*
 * Runs the app's first screen: a CameraController feeds a CameraPreviewView, whose filter follows
 * the index picked in the FilterSpaceLayout strip, and the shutter asks the controller for a
 * picture unless a capture is still being processed. The gallery and system-camera buttons lead to
 * EditPhotoActivity through startActivityForResult: a gallery pick is request 1, a system-camera
 * shot into a cache file is request 3, and the editor itself is request 2. When the editor returns
 * result code 10, a new gallery pick starts. The settings button edits the stored photo size
 * through a single-choice dialog, and the orientation sensor runs only between onResume and
 * onPause.
 */
package com.braberel.beautycamera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.braberel.beautycamera.view.CameraPreviewView;
import com.braberel.beautycamera.view.FilterSpaceLayout;
import com.braberel.beautycamera.view.OnChoiceSelectedListener;
import com.braberel.beautycamera.view.ProcessCallback;
import com.braberel.beautycamera.view.SingleChoiceDialog;
import com.braberel.sh2.beautycamera.camera.OrientationSensor;
import com.braberel.sh2.beautycamera.camera.ViewRotator;
import com.braberel.sh2.beautycamera.media.CameraController;
import com.braberel.sh2.beautycamera.media.CameraManager;
import com.braberel.sh2.beautycamera.media.PhotoSizeConfig;

import java.io.File;

/**
 * Launcher: the filtered camera preview with its shutter, a filter strip, the gallery and
 * system-camera entries to the editor, and the photo size setting.
 */
public class BeautyCameraPreviewActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnChoiceSelectedListener {

    private CameraController cameraController;
    private CameraPreviewView previewView;
    private FilterSpaceLayout filterGallery;
    private OrientationSensor orientationSensor;
    private PhotoSizeConfig sizeConfig;
    private View shutterButton;
    private View galleryButton;
    private View systemCameraButton;
    private View settingsButton;
    /**
     * Output file of the system-camera capture, set just before the request-3 launch and read back
     * when that result arrives, since the result intent carries no path.
     */
    private String systemPhotoPath = null;

    /**
     * Set while a capture is processed, so the shutter cannot start a second one.
     */
    private volatile boolean capturing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_preview_layout);

        cameraController = new CameraController();
        previewView = (CameraPreviewView) findViewById(R.id.camerapreview);
        previewView.setCameraController(cameraController);
        // The capture callback brackets each capture: onStart blocks the shutter and onResult,
        // whatever its error code, frees it again.
        previewView.setCaptureListener(new ProcessCallback() {
            @Override
            public void onStart() {
                capturing = true;
            }

            @Override
            public void onResult(int errorCode) {
                capturing = false;
            }
        });

        filterGallery = (FilterSpaceLayout) findViewById(R.id.filtergallery);
        filterGallery.setEffectIndexKey("camera_filter");
        filterGallery.setFilterList(R.xml.filter_photo_gallery_thumb_list);
        filterGallery.setItemClickListener(this);
        // Applies the strip's current index once at start; later taps reach onItemClick, which
        // re-reads it.
        previewView.setFilterType(filterGallery.getEffectIndex());

        shutterButton = findViewById(R.id.shutter);
        shutterButton.setOnClickListener(this);
        galleryButton = findViewById(R.id.gallery);
        galleryButton.setOnClickListener(this);
        systemCameraButton = findViewById(R.id.systemcamera);
        systemCameraButton.setOnClickListener(this);
        settingsButton = findViewById(R.id.settings);
        settingsButton.setOnClickListener(this);

        sizeConfig = new PhotoSizeConfig(getApplicationContext());
        // Rotation is applied to the views under R.id.layout; the sensor is started in onResume
        // and stopped in onPause, so it listens only while the screen is in front.
        orientationSensor = new OrientationSensor(this)
                .setOrientationListener(new ViewRotator((ViewGroup) findViewById(R.id.layout)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationSensor.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationSensor.stop();
    }

    @Override
    public void onClick(View view) {
        if (view == shutterButton) {
            // A tap during a running capture is dropped, not queued.
            if (!capturing) {
                cameraController.takePicture();
            }
        } else if (view == galleryButton) {
            pickFromGallery();
        } else if (view == systemCameraButton) {
            systemPhotoPath = CameraManager.getInstance(getApplicationContext()).getSystemCachePath();
            // With no cache path nothing is launched and the tap does nothing.
            if (systemPhotoPath != null) {
                // Creates the cache folder first so the camera app has a place to write the
                // EXTRA_OUTPUT file.
                new File(systemPhotoPath).getParentFile().mkdirs();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(systemPhotoPath)));
                startActivityForResult(intent, 3);
            }
        } else if (view == settingsButton) {
            // The dialog opens on the stored choice, and onSelected saves the new index under the
            // same key.
            new SingleChoiceDialog(this, R.string.photo_size, R.array.photo_sizes,
                    sizeConfig.getSettingInt("photo_size_type_key"), this).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        previewView.setFilterType(filterGallery.getEffectIndex());
    }

    @Override
    public void onSelected(int selectedIndex) {
        sizeConfig.putSettingInt("photo_size_type_key", selectedIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery pick: a cancelled pick, missing data or an unreadable path leaves the screen as
        // it is.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String path = queryImagePath(data.getData());
            if (path != null) {
                openEditor(path, null);
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // With EXTRA_OUTPUT set, the camera app may return no intent, so only the result code
            // is checked and the saved path is used.
            openEditor(systemPhotoPath, "photo_from_system_camera");
        } else if (requestCode == 2 && resultCode == 10 && data != null
                && data.getIntExtra("key_select_type", -1) == 0) {
            // "Continue beauty" passed up from the save screen: pick the next photo.
            pickFromGallery();
        }
    }

    private void pickFromGallery() {
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    /**
     * Both entry points use request code 2; whereFrom is null for gallery picks, so the editor
     * then gets no key_photo_where_from extra.
     */
    private void openEditor(String path, String whereFrom) {
        Intent intent = new Intent(this, EditPhotoActivity.class);
        intent.putExtra("key_photo_path", path);
        if (whereFrom != null) {
            intent.putExtra("key_photo_where_from", whereFrom);
        }
        startActivityForResult(intent, 2);
    }

    /**
     * The picked image's file path from the MediaStore DATA column, or null.
     */
    private String queryImagePath(Uri uri) {
        Cursor cursor = null;
        try {
            // Only the DATA column is asked for, so it is column 0. Only the first row is read,
            // any exception is logged and yields null, and the finally block closes the cursor on
            // every path.
            cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
