/*
 * Java entry points for a native image library. A static block loads CvBeautyCamera once, and each
 * public wrapper forwards to its native method. The wrappers catch UnsatisfiedLinkError, so a
 * missing library or symbol only prints a stack trace and the call does nothing. The wrappers come
 * in three start, run and end groups, for beauty, image filter and camera filter calls. fitSize is
 * plain Java that computes a bounded output size.
 */
package org.SoldaRix;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;

public class SoldaRix {
    static {
        try {
            System.loadLibrary("CvBeautyCamera");
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    public static void startBeauty(Bitmap bmp, Bitmap dstBmp, int level_Blur, int level_foundation, int level_skinwt, int level_skinry) {
        try {
            nStartBeauty(bmp, dstBmp, level_Blur, level_foundation, level_skinwt, level_skinry);
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the filter wrappers, null bitmaps here throw IllegalArgumentException instead of
     * being logged and ignored.
     */
    public static void beauty(Bitmap bmp_in, Bitmap bmp_out, int level_Blur, int level_foundation, int level_skinwt, int level_skinry) {
        if (null == bmp_in)
            throw new IllegalArgumentException("Beauty---bmp_in == null");
        if (null == bmp_out)
            throw new IllegalArgumentException("Beauty---bmp_out == null");
        try {
            nBeauty(bmp_in, bmp_out, level_Blur, level_foundation, level_skinwt, level_skinry);
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    public static void endBeauty() {
        try {
            nEndBeauty();
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    public static void startImgFilter(Bitmap bmp, Bitmap dstBmp, int width, int height) {
        try {
            nStartImgFilter(bmp, dstBmp, width, height);
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both bitmaps must be non-null, but only bmp_out reaches native code together with the filter
     * type and asset manager; bmp_in is not passed on.
     */
    public static void imgFilter(Bitmap bmp_in, Bitmap bmp_out, int filterType, AssetManager assetManager) {
        if (null == bmp_in || null == bmp_out) {
            Log.d("ImageFilter", "bmp_in or bmp_out is null");
            return;
        }
        try {
            nImgFilter(bmp_out, filterType, assetManager);
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    public static void endImgFilter() {
        try {
            nEndImgFilter();
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    public static void startCameraFilter(int width, int height) {
        try {
            nStartCameraFilter(width, height);
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null bmp_out is logged and ignored. data, width, height and filterType go to native code
     * without checks.
     */
    public static void cameraFilter(Bitmap bmp_out, byte[] data, int width, int height, int filterType) {
        if (null == bmp_out) {
            Log.d("CameraFilter", "bmp_in or bmp_out is null");
            return;
        }
        try {
            nCameraFilter(bmp_out, data, width, height, filterType);
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    public static void endCameraFilter() {
        try {
            nEndCameraFilter();
        } catch (UnsatisfiedLinkError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scales srcSize down to fit within 1280x720 (either orientation), keeping the aspect ratio.
     *
     * @param srcSize source size
     * @param dstSize receives the fitted size
     */
    public static void fitSize(Size srcSize, Size dstSize) {
        int dstW = 0, dstH = 0;
        int maxW = 1280;    // max height and max width
        int maxH = 720;

        int srcW = srcSize.width;
        int srcH = srcSize.height;
        // Sizes that already fit a 1280x720 box in either orientation pass through unchanged, so
        // both 1280x720 and 720x1280 are kept, while a 1000x1000 square fits neither and is
        // scaled.
        if (srcH <= maxW && srcW <= maxH || srcH <= maxH && srcW <= maxW) {
            dstW = srcW;
            dstH = srcH;
        } else if (srcW >= srcH) {    // wide picture
            double rw = (double) maxW / srcW;
            double rh = (double) maxH / srcH;
            if (rw < rh) {
                dstW = maxW;
                dstH = (int) (srcH * rw);
            } else {
                dstW = (int) (srcW * rh);
                dstH = maxH;
            }
        } else if (srcW < srcH) {    // narrow picture
            double rw = (double) maxH / srcW;
            double rh = (double) maxW / srcH;
            if (rh < rw) {
                dstW = (int) (srcW * rh);
                dstH = maxW;
            } else {
                dstW = maxH;
                dstH = (int) (srcH * rw);
            }
        }
        dstSize.width = dstW;
        dstSize.height = dstH;
    }

    private static native void nStartBeauty(Bitmap bmp, Bitmap dstBmp, int level_Blur, int level_foundation, int level_skinwt, int level_skinry);
    private static native void nBeauty(Bitmap bmp_in, Bitmap bmp_out, int level_Blur, int level_foundation, int level_skinwt, int level_skinry);
    private static native void nEndBeauty();

    private static native void nStartImgFilter(Bitmap bmp, Bitmap dstBmp, int width, int height);
    private static native void nImgFilter(Bitmap bmp_out, int filterType, AssetManager assetManager);
    private static native void nEndImgFilter();

    private static native void nStartCameraFilter(int width, int height);
    private static native void nCameraFilter(Bitmap bmp_out, byte[] data, int width, int height, int filterType);
    private static native void nEndCameraFilter();
}
