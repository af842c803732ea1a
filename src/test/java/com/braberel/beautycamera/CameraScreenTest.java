/*
 * Drives BeautyCameraPreviewActivity under Robolectric. setUp launches it with storage mounted and
 * accelerometer and magnetic-field sensors registered, then pulls the preview's controller and its
 * shadowed Camera out by reflection, so tests can feed preview frames and JPEG data directly. The
 * tests cover the filtered preview, button rotation on a sideways device, the captured photo
 * reaching the editor upright, the gallery, system-camera and continue paths into the editor, and
 * how the chosen photo size limits the editor's export.
 */
package com.braberel.beautycamera;

import static com.braberel.beautycamera.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.app.Activity.RESULT_OK;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;

import com.braberel.beautycamera.view.CameraPreviewView;
import com.braberel.sh2.beautycamera.media.CameraController;
import com.braberel.sh2.beautycamera.media.CameraManager;
import com.braberel.sh2.beautycamera.media.PhotoSizeConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    private BeautyCameraPreviewActivity activity;
    private CameraPreviewView preview;
    private CameraController controller;
    private Camera camera;

    @Before
    public void setUp() {
        mountStorage();
        CameraManager.release();
        // The sensors must exist before launch, because the activity starts its orientation sensor
        // in onResume.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        activity = StartCameraScreen.startLauncher();
        preview = activity.findViewById(R.id.camerapreview);
        // Read by reflection so the test can call the controller's picture callback and the camera
        // shadow's preview callback itself.
        controller = ReflectionHelpers.getField(preview, "cameraController");
        camera = ReflectionHelpers.getField(controller, "camera");
    }

    /** Selects a filter by tapping its thumbnail in the strip. */
    private void tapFilter(int index) {
        ((ViewGroup) activity.findViewById(R.id.filtergallery)).getChildAt(index).performClick();
    }

    @Test
    public void previewFrameIsFilteredIntoTheViewAndItsBufferQueuedBack() {
        int width = controller.getPreviewWidth();
        int height = controller.getPreviewHeight();
        // A Y plane of width times height bytes, then chroma bytes of half that size, plus one
        // extra byte. With all Y at 200 and all chroma at the neutral 128, the frame is an even
        // light grey before filtering.
        byte[] frame = new byte[width * height * 3 / 2 + 1];
        Arrays.fill(frame, 0, width * height, (byte) 200);      // Y: light
        Arrays.fill(frame, width * height, frame.length, (byte) 128); // no colour
        tapFilter(3); // Warm

        // Delivers the frame as if the camera produced it; the filtered picture lands in the
        // preview's bitmap field.
        shadowOf(camera).invokePreviewCallback(frame);

        Bitmap shown = ReflectionHelpers.getField(preview, "bitmap");
        int pixel = shown.getPixel(width / 2, height / 2);
        // The Warm filter turns the neutral grey warm: at the centre pixel, red is raised to 240
        // and blue lowered to 160.
        assertEquals(240, red(pixel));
        assertEquals(160, blue(pixel));
        List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
        // The frame's own array must be the last buffer handed back, so the camera can reuse it
        // for the next frame.
        assertSame(frame, buffers.get(buffers.size() - 1));
    }

    @Test
    public void turningTheDeviceOnItsSideRotatesTheButtons() {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ALL)) {
            // Gravity of 9.8 along x alone is what a phone held on its side reports; every other
            // registered sensor, here the magnetometer, gets a fixed field reading.
            float[] values = sensor.getType() == Sensor.TYPE_ACCELEROMETER
                    ? new float[]{9.8f, 0, 0} : new float[]{0, 30, -30};
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        }
        // The turn shows up as a RotateAnimation set on the buttons.
        assertTrue(activity.findViewById(R.id.shutter).getAnimation() instanceof RotateAnimation);
        assertTrue(activity.findViewById(R.id.gallery).getAnimation() instanceof RotateAnimation);
    }

    @Test
    public void capturedPictureBecomesPortraitPhotoOpenedInTheEditor() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        solidBitmap(64, 48, 0xFF808080).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);

        // The back camera hands its landscape JPEG to the controller's picture callback.
        controller.onPictureTaken(jpeg.toByteArray(), camera);

        ShadowActivity shadow = shadowOf(activity);
        // The picture is processed asynchronously, so the test polls until the editor launch is
        // recorded.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(EditPhotoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("photo_from_effect_camera", started.intent.getStringExtra("key_photo_where_from"));
        String path = started.intent.getStringExtra("key_photo_path");
        // The saved photo is kept in the effect cache rather than the gallery.
        assertTrue(CameraManager.getInstance(activity).containsEffectCache(path));
        Bitmap photo = decode(path);
        // The 64 x 48 landscape shot comes back as 48 x 64, turned to portrait.
        assertEquals(48, photo.getWidth());
        assertEquals(64, photo.getHeight());
    }

    /** The gallery's media provider: every picked image is the photo the test wrote. */
    public static class GalleryProvider extends ContentProvider {
        static String photoPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds rows on the caller's projection, so the single value fills the one DATA
            // column the activity asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{photoPath});
            return cursor;
        }

        /** MediaStore.scanFile, which the platform calls for a file:// capture output. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable("out", Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ShadowActivity.IntentForResult nextStarted() {
        // Consumes the next recorded launch, so successive calls walk the launches in order.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void galleryPickAndSystemCameraOpenTheEditor() throws Exception {
        GalleryProvider.photoPath = writePhoto(new File(activity.getCacheDir(), "picked.jpg"), 40, 30, 0xFF336699);
        // Registered under the media authority so the activity's query on the picked content Uri
        // reaches GalleryProvider.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);

        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A RESULT_OK pick with a content Uri goes through queryImagePath, which returns
        // photoPath.
        shadowOf(activity).receiveResult(pick.intent, RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult editor = nextStarted();
        assertEquals(EditPhotoActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(GalleryProvider.photoPath, editor.intent.getStringExtra("key_photo_path"));

        // Fetched before the tap, so the test expects the second getSystemCachePath call, made by
        // the click, to give the same path.
        String systemPath = CameraManager.getInstance(activity).getSystemCachePath();
        activity.findViewById(R.id.systemcamera).performClick();
        ShadowActivity.IntentForResult capture = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // No data intent, as a camera app writing to EXTRA_OUTPUT may return; the activity relies
        // on its saved path.
        shadowOf(activity).receiveResult(capture.intent, RESULT_OK, null);
        editor = nextStarted();
        assertEquals(systemPath, editor.intent.getStringExtra("key_photo_path"));
        assertEquals("photo_from_system_camera", editor.intent.getStringExtra("key_photo_where_from"));

        // "Continue beauty" coming back up from the save screen through the editor: pick again.
        shadowOf(activity).receiveResult(editor.intent, 10, new Intent().putExtra("key_select_type", 0));
        assertEquals(Intent.ACTION_PICK, nextStarted().intent.getAction());
    }

    @Test
    public void chosenPhotoSizeSetsTheEditorsExportSize() throws Exception {
        activity.findViewById(R.id.settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(2); // Small, 400 x 640
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handling finish before the stored setting is read.
        idle();
        assertEquals(2, new PhotoSizeConfig(activity).getSettingInt("photo_size_type_key"));

        String photo = writePhoto(new File(activity.getCacheDir(), "large.jpg"), 720, 1280, 0xFF808080);
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class,
                new Intent().putExtra("key_photo_path", photo)).setup().get();
        // The editor loads its source image asynchronously, so the test waits for srcBitmap first.
        waitFor(() -> editor.srcBitmap != null);
        String exported = editor.exportEditedPhoto();
        Bitmap saved = decode(exported);
        // The expected 360 x 640 is 720 x 1280 fitted inside 400 x 640 at the same aspect: width
        // allows 400/720, about 0.56, height allows 640/1280 = 0.5, and the smaller factor wins.
        assertEquals(360, saved.getWidth());
        assertEquals(640, saved.getHeight());
    }
}
