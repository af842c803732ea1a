/*
 * Unit checks on the helpers the editor and camera screens rely on: the save history's branching
 * and recycling, the camera cache's path rotation, size and rectangle fitting, preview size
 * choice, the crop ratio cycle and adjust-bar clamping. Each test builds its object directly,
 * without an activity, and setUp clears the camera cache singleton so cache paths start fresh.
 */
package com.braberel.beautycamera;

import static com.braberel.beautycamera.TestSupport.mountStorage;
import static com.braberel.beautycamera.TestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.braberel.beautycamera.view.AdjustBarView;
import com.braberel.beautycamera.view.CropView;
import com.braberel.beautycamera.view.GestureListener;
import com.braberel.sh2.beautycamera.media.CameraController;
import com.braberel.sh2.beautycamera.media.CameraManager;
import com.braberel.sh2.beautycamera.media.ImageUtils;
import com.braberel.sh2.beautycamera.media.PhotoSaveConfig;

import org.SoldaRix.Size;
import org.SoldaRix.SoldaRix;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** The rules the editor and camera jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private Context context;

    @Before
    public void setUp() {
        mountStorage();
        CameraManager.release();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void saveHistoryBranchesRecyclesAndPrunes() {
        PhotoSaveConfig config = new PhotoSaveConfig(context, "/photos/initial.jpg");
        // A new history holds only the initial photo, so there is nothing to undo or redo.
        assertFalse(config.canGoBack() || config.canGoForward() || config.isNotAtStart());

        // getNextPath only reserves a path; moveForward commits it as the current step.
        String first = config.getNextPath();
        config.moveForward();
        String second = config.getNextPath();
        config.moveForward();
        assertEquals(second, config.getCurrentPath());
        config.goBack();
        assertTrue(config.canGoForward());
        // A new step after an undo replaces the redo entry.
        assertEquals(second, config.getNextPath());
        config.moveForward();
        assertFalse(config.canGoForward());

        // Three more steps bring the committed paths to five: first, second and three new ones.
        for (int i = 0; i < 3; i++) {
            config.getNextPath();
            config.moveForward();
        }
        // Five spares used up: the oldest step after the initial photo is recycled.
        assertEquals(first, config.getNextPath());
        config.moveForward();
        assertEquals(first, config.getCurrentPath());
        // Undoing as far as possible ends on the initial photo, so recycling never reuses that
        // one.
        while (config.canGoBack()) {
            config.goBack();
        }
        assertEquals("/photos/initial.jpg", config.getCurrentPath());
    }

    @Test
    public void cameraCacheHandsOutFreePathsAndClearsWhenBothAreTaken() throws Exception {
        CameraManager cache = CameraManager.getInstance(context);
        // The cache has two effect paths; once the first holds a file, the next request returns
        // the other.
        String one = cache.getEffectCachePath();
        writePhoto(new File(one), 4, 4, 0xFF000000);
        String two = cache.getEffectCachePath();
        assertFalse(one.equals(two));
        assertTrue(cache.containsEffectCache(two) && !cache.containsSystemCache(two));
        writePhoto(new File(two), 4, 4, 0xFF000000);
        // With both taken, the first path is handed out again and the second file is deleted.
        assertEquals(one, cache.getEffectCachePath());
        assertFalse(new File(two).exists());

        writePhoto(new File(one), 4, 4, 0xFF000000);
        writePhoto(new File(two), 4, 4, 0xFF000000);
        // Deletes every effect cache file except the named one.
        cache.clearEffectCacheExcept(two);
        assertFalse(new File(one).exists());
        assertTrue(new File(two).exists());
    }

    @Test
    public void sizesFitTheirBounds() {
        Size size = new Size(700, 1200);
        // The same object is passed as both arguments, so it is fitted in place. 700x1200 already
        // fits and stays as it is.
        SoldaRix.fitSize(size, size);
        assertEquals(700, size.width);
        size = new Size(2560, 1000);
        SoldaRix.fitSize(size, size);
        // The long side is capped at 1280: 2560x1000 is halved to 1280x500.
        assertEquals(1280, size.width);
        assertEquals(500, size.height);
        size = new Size(1000, 3000);
        SoldaRix.fitSize(size, size);
        // 1000 * 1280 / 3000 = 426.67, truncated to 426.
        assertEquals(426, size.width);
        assertEquals(1280, size.height);

        // fitRect centres and never enlarges.
        RectF fitted = ImageUtils.fitRect(new RectF(0, 0, 100, 50), new RectF(0, 0, 400, 400), null);
        // 100x50 fits inside 400x400, so it keeps its size and is centred: left (400-100)/2 = 150,
        // top (400-50)/2 = 175.
        assertEquals(new RectF(150, 175, 250, 225), fitted);
        fitted = ImageUtils.fitRect(new RectF(0, 0, 800, 400), new RectF(0, 0, 400, 400), null);
        // 800x400 is scaled by 0.5 to 400x200 and centred vertically: top 100, bottom 300.
        assertEquals(new RectF(0, 100, 400, 300), fitted);
    }

    @Test
    public void previewSizeMatchesTheAspectFirstThenTheHeight() {
        StartCameraScreen.declareCameras();
        // Camera.Size is an inner class, so an opened Camera is needed to build sizes; the cameras
        // are declared first so open() has one.
        Camera camera = Camera.open();
        CameraController controller = new CameraController();
        Camera.Size vga = camera.new Size(640, 480);
        Camera.Size fullHd = camera.new Size(1920, 1080);
        Camera.Size hd = camera.new Size(1280, 720);
        // An exact 1280x720 match wins over the other sizes.
        assertEquals(hd, controller.chooseBestSize(Arrays.asList(vga, fullHd, hd), 1280, 720));
        assertEquals(fullHd, controller.chooseBestSize(Arrays.asList(vga, fullHd, hd), 1000, 1000));
        // A null list gives no size rather than an exception.
        assertNull(controller.chooseBestSize(null, 1280, 720));
        // The rotation follows the 90-degree orientation declared for the back camera.
        assertEquals(90f, controller.getRotation(), 0f);
        assertFalse(controller.isFrontFacing());
        camera.release();
    }

    @Test
    public void cropRectangleFollowsTheRatioCycle() {
        CropView crop = new CropView(context, null);
        crop.setCropArea(new RectF(0, 0, 400, 300));
        // The default 1:1 frame in a 400x300 area is 300x300, centred: left 50, right 350.
        assertEquals(new Rect(50, 0, 350, 300), crop.getCropRect());
        crop.cycleCropRatio();
        assertEquals(CropView.CROP_RATIO_4_3, crop.getCropRatio());
        // 4:3 fills the whole 400x300 area.
        assertEquals(new Rect(0, 0, 400, 300), crop.getCropRect());
        crop.cycleCropRatio();
        // 3:4 with full height is 225 wide; (400-225)/2 = 87.5, so it spans 87 to 312 after
        // truncation.
        assertEquals(new Rect(87, 0, 312, 300), crop.getCropRect());
        crop.cycleCropRatio();
        // The cycle has three ratios and wraps back to 1:1.
        assertEquals(CropView.CROP_RATIO_1_1, crop.getCropRatio());
    }

    @Test
    public void adjustBarClampsAndReportsOnlyChanges() {
        AdjustBarView bar = new AdjustBarView(context, new RectF(0, 0, 200, 40));
        int[] drags = {0};
        bar.setValueChangeListener(new GestureListener() {
            @Override
            public void onTap() {
            }

            @Override
            public void onDrag(float from, float to) {
                // Counts every value change the bar reports.
                drags[0]++;
            }
        });
        for (int i = 0; i < 12; i++) {
            bar.increasePercent();
        }
        // Twelve steps overshoot the top, and the percent is clamped at 1.
        assertEquals(1f, bar.getPercent(), 0f);
        int reported = drags[0];
        bar.increasePercent();
        // An increase at the limit changes nothing and is not reported.
        assertEquals(reported, drags[0]);
        bar.decreasePercent();
        assertEquals(reported + 1, drags[0]);

        // A fast drag past the end stops at the end.
        int x = ReflectionHelpers.<Rect>getField(bar, "thumbRect").centerX();
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 100, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 100, 20, 0));
        assertEquals(1f, bar.getPercent(), 0f);
        // A drag 100 px past the end still stops at 1, and the whole gesture adds one report.
        assertEquals(reported + 2, drags[0]);
    }
}
