package com.braberel.beautycamera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Shared test setup: a mounted external storage, photos written as JPEG files, and waiting for the
 * app's worker threads while the main looper runs what they post.
 */
public final class TestSupport {

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static Bitmap solidBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Writes a solid-colour JPEG photo and returns its path. */
    public static String writePhoto(File file, int width, int height, int color) throws IOException {
        // The file must name a parent directory, or getParentFile gives null. A failed mkdirs
        // shows up as the FileOutputStream failing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG keeps no alpha, so only the colour's RGB part is stored.
            solidBitmap(width, height, color).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    public static Bitmap decode(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked after each idle, so main-looper work posted by worker threads
        // runs before it is tested. A condition that throws ends the wait with that exception.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /**
     * With ARGB packing, 0xFF80A0C0 gives red 0x80 (128), green 0xA0 (160) and blue 0xC0 (192).
     */
    public static int red(int color) {
        return (color >> 16) & 0xff;
    }

    public static int green(int color) {
        return (color >> 8) & 0xff;
    }

    public static int blue(int color) {
        return color & 0xff;
    }
}
