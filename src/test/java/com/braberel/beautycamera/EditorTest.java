/*
 * Robolectric tests that drive the photo editor (EditPhotoActivity) and the beauty, filter and
 * crop screens it opens, using clicks, touch events and key presses. After each action they poll
 * with waitFor until the shown bitmap reaches an expected size or pixel value, because the screens
 * finish their image work after the action returns. setUp clears the camera cache singleton and
 * the static save history, so each test starts with an empty undo chain. Child screens are never
 * started by the platform: openChild rebuilds one from the intent the editor recorded, and
 * returnResult hands its result back through receiveResult. So a child can only be opened after
 * the click that starts it, and its result can only be returned once it has finished.
 */
package com.braberel.beautycamera;

import static com.braberel.beautycamera.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braberel.beautycamera.view.CropImageView;
import com.braberel.sh2.beautycamera.media.CameraManager;
import com.braberel.sh2.beautycamera.media.FilterAdapter;
import com.braberel.sh2.beautycamera.media.ImageUtils;
import com.braberel.sh2.beautycamera.media.PhotoSaveConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The photo editor and the screens it opens: beauty, filter and crop. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Path of the solid 80x60 photo written in setUp, used by every test that does not need
     * another size.
     */
    private String photo;

    @Before
    public void setUp() throws Exception {
        mountStorage();
        // Static state survives from one test to the next in the same JVM, so the camera cache and
        // the shared save history are dropped here; without this, an earlier test's steps and
        // paths would leak into the next one.
        CameraManager.release();
        PhotoSaveConfig.instance = null;
        // The colour is ARGB: red 0xC0 (192), green 0x80 (128), blue 0x40 (64). The filter test's
        // sepia check compares against these channels.
        photo = writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"),
                80, 60, 0xFFC08040);
    }

    /**
     * Returns the bitmap object currently set on the view; tests compare it by identity (==) with
     * srcBitmap or dstBitmap to tell which of the two is on display.
     */
    private static Bitmap shown(CropImageView view) {
        return view.getImage();
    }

    private static void waitForSize(CropImageView view, int width, int height) throws Exception {
        // The null check comes first, so while the image is still loading the condition is simply
        // false and waitFor keeps polling instead of throwing.
        waitFor(() -> view.getImage() != null && view.getImage().getWidth() == width
                && view.getImage().getHeight() == height);
    }

    private ActivityController<EditPhotoActivity> openEditor(String path, String from) {
        Intent intent = new Intent().putExtra("key_photo_path", path);
        // With a null source the intent carries no "key_photo_where_from" key at all, rather than
        // a null value.
        if (from != null) {
            intent.putExtra("key_photo_where_from", from);
        }
        // setup() runs the activity through create, start and resume, so its views exist when the
        // controller is returned.
        return Robolectric.buildActivity(EditPhotoActivity.class, intent).setup();
    }

    /** Opens the screen the editor started for result, with that intent, as the platform would. */
    private static <T extends Activity> T openChild(Activity editor, Class<T> type) {
        // This consumes the recorded start, so a second call would return the next screen started
        // for result, not this one.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the child's result back to the editor. */
    private static void returnResult(Activity editor, Activity child) {
        ShadowActivity shadowChild = shadowOf(child);
        Intent started = child.getIntent();
        // The child's own intent is the one the editor recorded, so passing it back lets the
        // shadow match the result to the editor's original request.
        shadowOf(editor).receiveResult(started, shadowChild.getResultCode(), shadowChild.getResultIntent());
    }

    @Test
    public void editorUndoesAndRedoesStepsPromptsOnBackAndCleansCacheOnExit() throws Exception {
        // The photo is placed at a camera effect-cache path and opened as coming from the effect
        // camera; the last assertions check that the editor deletes this file when it is
        // destroyed.
        String cached = CameraManager.getInstance(RuntimeEnvironment.getApplication()).getEffectCachePath();
        writePhoto(new File(cached), 80, 60, 0xFF808080);
        ActivityController<EditPhotoActivity> controller = openEditor(cached, "photo_from_effect_camera");
        EditPhotoActivity editor = controller.get();
        waitForSize(editor.cropImageView, 80, 60);

        // A child editor saves a 40x30 step and returns it.
        editor.findViewById(R.id.beauty).performClick();
        String step = PhotoSaveConfig.instance.getNextPath();
        writePhoto(new File(step), 40, 30, 0xFF808080);
        PhotoSaveConfig.instance.moveForward();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("key_photo_path", step));
        waitForSize(editor.cropImageView, 40, 30);

        // Undo goes back to the initial 80x60 photo and redo returns to the 40x30 step, so the
        // history holds both images.
        editor.findViewById(R.id.backward).performClick();
        waitForSize(editor.cropImageView, 80, 60);
        editor.findViewById(R.id.forward).performClick();
        waitForSize(editor.cropImageView, 40, 30);

        // With an unsaved step, back shows the save prompt and leaves the editor open instead of
        // finishing it.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(editor.getString(R.string.savephotoornot),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(editor.isFinishing());

        // Save-and-share exports the current image to a new file and starts the share screen for
        // result with its path.
        editor.findViewById(R.id.saveshare).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        String exported = shadowOf(editor).getNextStartedActivityForResult().intent.getStringExtra("key_photo_path");
        assertTrue(new File(exported).exists());
        // Destroying the editor removes both the effect-cache photo and the history step file it
        // created.
        controller.pause().stop().destroy();
        assertFalse(new File(cached).exists());
        assertFalse(new File(step).exists());
    }

    @Test
    public void cropModeCyclesRatioRotatesAndSavesTheCropAsTheNextStep() throws Exception {
        // 320x180 is 16:9, wider than 4:3, so the 4:3 crop must take the full height.
        String wide = writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg"),
                320, 180, 0xFFC08040);
        EditPhotoActivity editor = openEditor(wide, null).get();
        View ratio = editor.findViewById(R.id.proportion);
        waitForSize(editor.cropImageView, 320, 180);
        assertNull(editor.cropImageView.getCropBitmap()); // no crop frame yet: nothing to cut
        editor.findViewById(R.id.init_edit).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editTool).getVisibility());
        assertEquals(R.drawable.crop_1_1, shadowOf(ratio.getBackground()).getCreatedFromResId());
        // Each click moves the ratio one step along its cycle; one click from 1:1 gives 4:3.
        ratio.performClick();
        assertEquals(R.drawable.crop_4_3, shadowOf(ratio.getBackground()).getCreatedFromResId());
        // Lets posted UI work settle so the crop frame matches the new ratio before it is
        // confirmed.
        idle();
        editor.findViewById(R.id.ensure).performClick();

        // A photo wider than 4:3 is cut to 4:3 across its height.
        waitForSize(editor.cropImageView, 240, 180);
        // The crop is written as the next history step, so the editor's path is the history's
        // current path.
        assertEquals(PhotoSaveConfig.instance.getCurrentPath(), editor.photoPath);

        // The crop step asks to be saved on back, and can be undone.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(editor.isFinishing());
        assertTrue(editor.findViewById(R.id.backward).isClickable());
        editor.findViewById(R.id.backward).performClick();
        waitForSize(editor.cropImageView, 320, 180);

        // Crop mode opens again at 1:1; rotated to 180x320, 4:3 goes across the width.
        editor.findViewById(R.id.init_edit).performClick();
        assertEquals(R.drawable.crop_1_1, shadowOf(ratio.getBackground()).getCreatedFromResId());
        ratio.performClick();
        editor.findViewById(R.id.rotate).performClick();
        idle();
        editor.findViewById(R.id.ensure).performClick();
        waitForSize(editor.cropImageView, 180, 135);
    }

    @Test
    public void beautyEditorBrightensComparesAndReturnsThePhotoToTheEditor() throws Exception {
        EditPhotoActivity editor = openEditor(photo, null).get();
        waitForSize(editor.cropImageView, 80, 60);
        editor.findViewById(R.id.beauty).performClick();
        BeautyPhotoActivity beauty = openChild(editor, BeautyPhotoActivity.class);
        // Waits until the processed copy exists and is the bitmap on display, before reading its
        // baseline pixel.
        waitFor(() -> beauty.dstBitmap != null && shown(beauty.cropImageView) == beauty.dstBitmap);
        int before = beauty.dstBitmap.getPixel(10, 10);

        beauty.findViewById(R.id.brightness_inc).performClick();
        // A brightness step raises the red channel of the processed copy by more than 5 at the
        // sampled pixel.
        waitFor(() -> red(beauty.dstBitmap.getPixel(10, 10)) > red(before) + 5);

        long now = SystemClock.uptimeMillis();
        // Holding the contrast button shows the untouched source; both events share one time so
        // they form a single press.
        beauty.findViewById(R.id.contrast).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> shown(beauty.cropImageView) == beauty.srcBitmap);
        beauty.findViewById(R.id.contrast).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Releasing shows the processed copy again.
        waitFor(() -> shown(beauty.cropImageView) == beauty.dstBitmap);

        beauty.findViewById(R.id.ensure).performClick();
        waitFor(beauty::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(beauty).getResultCode());
        String saved = shadowOf(beauty).getResultIntent().getStringExtra("key_photo_path");
        // The saved file keeps the brightening, so the result path points at the edited image and
        // not the source.
        assertTrue(red(decode(saved).getPixel(10, 10)) > red(before) + 5);

        returnResult(editor, beauty);
        // The editor adopts the returned file as its current photo and shows it.
        waitFor(() -> saved.equals(editor.photoPath) && editor.cropImageView.getImage() != null);
    }

    @Test
    public void filterEditorAppliesRemembersComparesAndReturnsTheFilter() throws Exception {
        EditPhotoActivity editor = openEditor(photo, null).get();
        waitForSize(editor.cropImageView, 80, 60);
        editor.findViewById(R.id.filter).performClick();
        FilterPhotoActivity filter = openChild(editor, FilterPhotoActivity.class);
        ViewGroup strip = filter.findViewById(R.id.filtergallery);
        // The filter strip shows five entries.
        assertEquals(5, strip.getChildCount());
        FilterAdapter filters = new FilterAdapter(filter, R.xml.filter_photo_gallery_thumb_list);
        // Feeding row 0 back as the convert view for position 1 checks that a recycled row is
        // relabelled with the new filter's name.
        View reused = filters.getView(1, filters.getView(0, null, strip), strip); // a recycled row
        assertEquals("Mono", ((TextView) reused.findViewById(R.id.item)).getText().toString());
        waitFor(() -> filter.dstBitmap != null && shown(filter.cropImageView) == filter.dstBitmap);

        strip.getChildAt(1).performClick(); // Mono
        waitFor(() -> {
            int p = filter.dstBitmap.getPixel(10, 10);
            // Mono turns the pixel grey: all three channels equal.
            return red(p) == green(p) && green(p) == blue(p);
        });
        assertTrue(strip.getChildAt(1).isSelected());
        // The chosen filter index is also saved in the "effect_index_info" preferences, so the
        // screen can remember it later.
        assertEquals(1, filter.getSharedPreferences("effect_index_info", 0).getInt("photo_filter", -1));

        strip.getChildAt(0).performClick(); // Original
        // Original leaves the processed pixel equal to the source pixel.
        waitFor(() -> filter.dstBitmap.getPixel(10, 10) == filter.srcBitmap.getPixel(10, 10));

        strip.getChildAt(2).performClick(); // Sepia
        waitFor(() -> filter.dstBitmap.getPixel(10, 10) != filter.srcBitmap.getPixel(10, 10));
        long now = SystemClock.uptimeMillis();
        filter.findViewById(R.id.contrast).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // As on the beauty screen, pressing contrast shows the source.
        waitFor(() -> shown(filter.cropImageView) == filter.srcBitmap);

        // Saving under a directory that was never created fails, and saveBitmap reports the
        // failure as null.
        assertNull(ImageUtils.saveBitmap(filter, filter.dstBitmap, new File(photo + ".missing", "x.jpg").getPath()));
        filter.findViewById(R.id.ensure).performClick();
        waitFor(filter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        String saved = shadowOf(filter).getResultIntent().getStringExtra("key_photo_path");
        // The source green is 128; sepia lifts it above 150 at the sampled pixel.
        assertTrue(green(decode(saved).getPixel(10, 10)) > 150); // sepia of 0xC08040
        returnResult(editor, filter);
        // The editor takes the filtered file as its current photo.
        waitFor(() -> saved.equals(editor.photoPath));
    }

    @Test
    public void cropScreenSavesTheCropOfTheChosenRatio() throws Exception {
        // The crop screen saves through the shared history, so it is given one rooted at the
        // photo, as the editor would set up.
        PhotoSaveConfig.instance = new PhotoSaveConfig(RuntimeEnvironment.getApplication(), photo);
        InitialEditPhotoActivity crop = Robolectric.buildActivity(InitialEditPhotoActivity.class,
                new Intent().putExtra("key_photo_path", photo)).setup().get();
        waitForSize(crop.cropImageView, 80, 60);
        // The ratio cycle starts at 1:1; two clicks reach 3:4.
        crop.findViewById(R.id.proportion).performClick(); // 4:3
        crop.findViewById(R.id.proportion).performClick(); // 3:4
        idle();
        crop.findViewById(R.id.ensure).performClick();
        waitFor(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap saved = decode(shadowOf(crop).getResultIntent().getStringExtra("key_photo_path"));
        // 80x60 cut to 3:4 with full height: 60 * 3 / 4 = 45 wide.
        assertEquals(45, saved.getWidth());
        assertEquals(60, saved.getHeight());
    }
}
