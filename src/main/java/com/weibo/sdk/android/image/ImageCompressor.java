/*
 * Shrinks an image file and rewrites it at the same path. Both worker methods decode only the
 * bounds, pick a power-of-two sample size, decode the pixels through decodeSampled, then re-encode
 * at the caller's quality. compress picks the worker from AppConfig.highResolution and turns an
 * IOException into false. resizeAndCompress samples to within twice the target and then scales
 * exactly, while compressInPlace relies on sampling alone.
 */
package com.weibo.sdk.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.weibo.sdk.android.AppConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageCompressor {

    /**
     * Brings the longer side to at most size pixels and encodes at quality compressSize; a file
     * that fails ImageChecker.check raises an IOException with an empty message.
     */
    private static void resizeAndCompress(String path, int size, int compressSize) throws IOException {
        if (size <= 0) {
            throw new IllegalArgumentException("size must be greater than 0!");
        }
        int width, height;
        int be = 0;
        float scale = 0.0f;
        FileOutputStream output = null;
        Bitmap bitmap = null;

        if (!FileHelper.exists(path)) {
            throw new FileNotFoundException(path == null ? "null" : path);
        }
        if (!ImageChecker.check(path)) throw new IOException("");
        // Sampling only has to get within twice the target; the exact scale below does the rest.
        int maxLength = size * 2;

        // read only the bounds first
        FileInputStream input = new FileInputStream(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeStream(input, null, options);
        try {
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        be = 0;
        // Finds the smallest shift that brings both sides to maxLength or less. For 5000x3000 with
        // size 1600 (maxLength 3200), it stops at be = 1, or 2500x1500. Failed bounds decoding
        // leaves the sizes at -1, so be stays 0.
        while (true) {
            if (options.outWidth >> be > maxLength || options.outHeight >> be > maxLength) be++;
            else break;
        }
        // Calculate inSampleSize
        options.inSampleSize = (int) Math.pow(2, be);
        options.inJustDecodeBounds = false;

        bitmap = decodeSampled(path, options);
        if (bitmap == null) {
            throw new IOException("Bitmap decode error!");
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // The pixels are now in memory, so the file at path can be rewritten.
        FileHelper.deleteFile(path);
        FileHelper.createFile(path);

        // Continuing the example, 1600 / 2500 = 0.64 turns 2500x1500 into 1600x960; at a scale of
        // 1 or more the decoded bitmap is kept as is.
        scale = (float) size / (width > height ? width : height);
        if (scale < 1.0f) {
            Bitmap scaledBitmap = null;
            // shrink the target further until the allocation succeeds
            while (true) {
                try {
                    scaledBitmap = Bitmap.createBitmap(((int) (width * scale)),
                            (int) (height * scale), Bitmap.Config.ARGB_8888);
                    break;
                } catch (OutOfMemoryError error) {
                    System.gc();
                    // Each failed allocation cuts the scale by a fifth, for example 0.64 to about
                    // 0.51, or about 1280x768.
                    scale *= 0.8;
                }
            }
            if (scaledBitmap == null) {
                bitmap.recycle();
            }
            Canvas canvas = new Canvas(scaledBitmap);
            Matrix m = new Matrix();
            m.setScale(scale, scale);
            canvas.drawBitmap(bitmap, m, new Paint());
            bitmap.recycle();
            bitmap = scaledBitmap;
        }

        output = new FileOutputStream(path);

        // outMimeType comes from the bounds decode. Only a type containing png is written as PNG,
        // whose encoder ignores the quality; every other case becomes JPEG.
        if (options != null && options.outMimeType != null
                && options.outMimeType.contains("png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, compressSize, output);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressSize, output);
        }
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }

    /**
     * Same steps without exact scaling: sampling alone brings both sides to size or less, so a
     * larger source lands between about half of size and size. For 3000x2000 with size 1024, be
     * reaches 2 and the file is rewritten at about 750x500.
     */
    private static void compressInPlace(String path, int size, int compressSize) throws IOException {
        if (size <= 0) {
            throw new IllegalArgumentException("size must be greater than 0!");
        }
        if (!FileHelper.exists(path)) {
            throw new FileNotFoundException(path == null ? "null" : path);
        }
        if (!ImageChecker.check(path)) throw new IOException("");
        int maxLength = size;

        // read only the bounds first
        FileInputStream input = new FileInputStream(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        try {
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int be = 0;
        while (true) {
            if (options.outWidth >> be > maxLength || options.outHeight >> be > maxLength) be++;
            else break;
        }
        // Calculate inSampleSize
        options.inSampleSize = (int) Math.pow(2, be);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = decodeSampled(path, options);
        if (bitmap == null) {
            throw new IOException("Bitmap decode error!");
        }
        FileHelper.deleteFile(path);
        FileHelper.createFile(path);

        FileOutputStream output = new FileOutputStream(path);
        if (options != null && options.outMimeType != null
                && options.outMimeType.contains("png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, compressSize, output);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressSize, output);
        }
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }

    /**
     * High resolution allows a longer side of 1600 with exact scaling; otherwise the limit is 1024
     * with sampling only. Both use quality 75.
     */
    public static boolean compress(String path) {
        try {
            if (AppConfig.highResolution)
                resizeAndCompress(path, 1600, 75);
            else
                compressInPlace(path, 1024, 75);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the file anew for each of up to five attempts. After an OutOfMemoryError it doubles
     * bfOptions.inSampleSize, which is the caller's options object when one is given, and retries.
     * Returns null if the file cannot be opened, all attempts run out of memory, or decoding
     * fails.
     */
    private static Bitmap decodeSampled(String path, BitmapFactory.Options options) {
        FileInputStream input = null;
        Bitmap bitmap = null;

        BitmapFactory.Options bfOptions = options;
        if (options == null) {
            bfOptions = new BitmapFactory.Options();
            bfOptions.inSampleSize = 1;
        }
        // retry with a doubled sample size after running out of memory
        for (int i = 0; i < 5; i++) {
            try {
                input = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(input, null, options);
                try {
                    input.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (FileNotFoundException e) {
                break;
            }
            bfOptions.inSampleSize *= 2;
            try {
                input.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }
}
