/*
 * Static helpers for the photo pipeline. They decode image files at a reduced size with EXIF
 * rotation applied, fit rectangles and matrices, and rotate and scale bitmaps. They also write,
 * copy, scan and delete photo files under the app's folder on external storage. decodeScaledBitmap
 * reads the bounds first, decodes with a sample size, then rotates using readExifRotation and
 * rotateBitmap. The file writers create the app folder, report failure as a null path, and
 * register successful outputs with the media scanner through MediaScanHelper.
 */
package com.braberel.sh2.beautycamera.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    /**
     * Decodes an image file downsampled towards the given size and rotated
     * by its EXIF orientation.
     */
    public static Bitmap decodeScaledBitmap(String filePath, RectF size) {
        // A null or empty path returns null before any file access.
        if ((filePath == null) || filePath.equals("")) {
            return null;
        }

        float targetWidth = size.right - size.left;
        float targetHeight = size.bottom - size.top;

        Bitmap resultBmp = null;

        try {

            // Get bitmap information
            BitmapFactory.Options optionSource = new BitmapFactory.Options();
            optionSource.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, optionSource);

            int originalWidth = optionSource.outWidth;
            int originalHeight = optionSource.outHeight;

            // The image may fit the target either way round: fitScale is the smaller of the two
            // orientations' larger ratios. Example: a 4000x3000 photo with a 1280x720 target gives
            // 3.125 and 4.17, so 4.17 upright; turned, it gives 5.56 and 2.34, so 5.56; the
            // minimum is 4.17.
            float widthFitScale = originalWidth / targetWidth;
            float heightFitScale = originalHeight / targetHeight;

            float fitScale = Math
                    .min(Math.max(widthFitScale, heightFitScale), Math.max(originalWidth / targetHeight, originalHeight / targetWidth));

            // decode
            optionSource.inJustDecodeBounds = false;
            // Truncated to int, and the decoder treats values below 1 as 1 and uses powers of two,
            // so 4.17 becomes 4 and gives a 1000x750 bitmap.
            optionSource.inSampleSize = (int) fitScale;
            resultBmp = BitmapFactory.decodeFile(filePath, optionSource);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }

        /*
         * can't get orientation from bitmat metadata so need to get it from EXif
         */
        float rotate = readExifRotation(filePath);
        // The rotated copy replaces the decoded bitmap, and the original is recycled; if rotation
        // yields null, the unrotated bitmap is returned.
        if (resultBmp != null && rotate != 0) {
            Bitmap bmpRotated = rotateBitmap(resultBmp, rotate);
            if (bmpRotated != null) {
                resultBmp.recycle();
                resultBmp = bmpRotated;
            }
        }
        return resultBmp;
    }

    public static Bitmap decodeBitmap(String imgPath){
        // Bounds the decode to 1280x720 in either orientation, since decodeScaledBitmap accepts
        // the image turned.
        return decodeScaledBitmap(imgPath, new RectF(0, 0, 1280, 720));
    }

    /**
     * output a fit rect for srcRect that can fit in dstRect
     */
    public static RectF fitRect(RectF srcRect, RectF dstRect, RectF outRect) {
        float srcWidth = srcRect.width();
        float srcHeight = srcRect.height();
        float dstWidth = dstRect.width();
        float dstHeight = dstRect.height();

        // Scales down only, never up. A 2000x1000 source in a 1000x1000 destination gets ratio
        // min(0.5, 1) = 0.5, a 1000x500 rect at top offset 250. A 500x500 source is clamped to
        // ratio 1 and centred at 250,250.
        float widthRatio = dstWidth / srcWidth;
        float heightRatio = dstHeight / srcHeight;
        float fitRatio = Math.min(widthRatio, heightRatio);

        fitRatio = (fitRatio > 1.0f) ? 1.0f : fitRatio;

        float fitWidth = fitRatio * srcWidth;
        float fitHeight = fitRatio * srcHeight;
        float leftOffset = (dstWidth - fitWidth) / 2;
        float topOffset = (dstHeight - fitHeight) / 2;

        // A null outRect allocates a new one; otherwise the caller's rect is overwritten and
        // returned.
        if (null == outRect)
            outRect = new RectF();

        outRect.left = leftOffset + dstRect.left;
        outRect.top = topOffset + dstRect.top;
        outRect.right = outRect.left + fitWidth;
        outRect.bottom = outRect.top + fitHeight;

        return outRect;
    }

    public static RectF fitBitmapRect(Bitmap bmp, RectF dstRect, RectF outRect) {
        RectF srcRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());

        return fitRect(srcRect, dstRect, outRect);
    }

    public static void drawCentered(Canvas canvas, Drawable d, int cx, int cy) {
        // Centres the drawable's intrinsic size on (cx, cy); integer halves drop a pixel on odd
        // sizes, so width 5 spans cx-2 to cx+2.
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();

        d.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        d.draw(canvas);
    }

    /*************************************************************************/
    /**************************** Tools for files ****************************/
    /*************************************************************************/

    public static String getStorageDirectory() {
        // Returns null when external storage is not mounted.
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory().toString();

        } else {
            return null;

        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Shows the given string resource as a short toast when storage is missing, and returns
     * whether it is mounted.
     */
    public static boolean ensureStorageMounted(Context context, int errorResId) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(context, errorResId, Toast.LENGTH_SHORT).show();
            return false;

        } else {
            return true;

        }
    }

    public static String getAppPhotoDir() {
        // Full path of the app's fixed photo folder directly under external storage, ending with a
        // slash.
        return getStorageDirectory() + "/" + " Lumora Photos" + "/";
    }

    /**
     * Returns only a file name, not a path: the first free BCimg_<yyyyMMdd>_<n>.jpg, with n
     * counting up from 1, so a day with _1 and _2 taken gets _3. It returns null once 9999 names
     * exist.
     */
    public static String generateNewPhotoName() {
        String appPhotoDir = getAppPhotoDir();
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String baseName = "BCimg_" + format.format(date) + "_";
        String newPhotoName = null;
        for (int i = 1; i < 10000; i++) {
            newPhotoName = baseName + i + ".jpg";
            File newFile = new File(appPhotoDir + newPhotoName);
            if (null == newFile || !newFile.exists()) {
                return newPhotoName;
            }
        }
        return null;
    }

    public static String saveBitmapToAppDir(Context context, Bitmap bmp, String filePath) {
        // filePath here is a name relative to the app folder, and the joined full path is what
        // gets saved and returned.
        filePath = getAppPhotoDir() + filePath;
        return saveBitmap(context, bmp, filePath);
    }

    /**
     * Copies src to dst in 1 KB chunks and scans dst on success. If either stream failed to open,
     * the copy loop hits a null stream, and the catch turns that into a null result; mkdir creates
     * only the last level of the app folder.
     */
    public static String copyFile(Context context, String src, String dst) {
        String outPutPath = dst;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            String appPhotoDirPath = getAppPhotoDir();
            File appPhotoDir = new File(appPhotoDirPath);
            if (!appPhotoDir.exists())
                appPhotoDir.mkdir();

            try {
                File fIn = new File(src);
                fileInputStream = new FileInputStream(fIn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                File fOut = new File(dst);
                fileOutputStream = new FileOutputStream(fOut);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                byte[] buf = new byte[1024];
                int i;
                while ((i = fileInputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                outPutPath = null;
            } finally {
                // Both streams are closed whether or not the copy succeeded.
                try {
                    if (null != fileInputStream)
                        fileInputStream.close();
                    if (null != fileOutputStream) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    // failures while closing are ignored
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            outPutPath = null;
        }

        if (null != outPutPath)
            ImageUtils.scanMediaFile(context, outPutPath);

        return outPutPath;
    }

    public static String saveBitmap(Context context, Bitmap bmp, String filePath) {
        // filePath is used as given; the app folder is created first regardless of where filePath
        // points.
        try {
            String appPhotoDirPath = getAppPhotoDir();
            File appPhotoDir = new File(appPhotoDirPath);
            if (!appPhotoDir.exists())
                appPhotoDir.mkdir();

            File outFile = new File(filePath);
            FileOutputStream fos = new FileOutputStream(outFile);
            // JPEG at quality 100; a failure returns null, and nothing is scanned.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        scanMediaFile(context, filePath);

        return filePath;
    }

    public static void scanMediaFile(Context context, String imagePath) {
        new MediaScanHelper(context).scanPath(imagePath);
    }

    /**
     * A missing file returns at once; otherwise the file is deleted, and rows whose DATA column
     * equals the path are removed from the images and thumbnails tables, with resolver errors only
     * logged.
     */
    public static void deleteImage(Context context, String path) {
        File f = new File(path);
        if (null == f || !f.exists()) {
            return;
        }
        f.delete();
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
            resolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean fileExists(String path) {
        File f = new File(path);
        return (null != f) && f.exists();
    }

    public static String getAppPhotoPath(String fileName) {
        return getAppPhotoDir() + fileName;
    }

    public static String getTempEditFileName() {
        return "edit_save_temp.jpg";
    }

    /*************************************************************************/
    /*************************** Tools for graphics **************************/
    /*************************************************************************/

    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        // Only quarter turns are handled; any other angle, or running out of memory for the
        // output, gives null. The matrix moves the source centre to the origin, rotates, then
        // moves it to the output centre: 400x300 turned 90 degrees gives a 300x400 output, with
        // centre (200,150) landing on (150,200).
        Bitmap outBmp = null;
        if (angle == 0 || angle == 90 || angle == 180 || angle == 270) {
            int usrcW = source.getWidth();
            int usrcH = source.getHeight();
            float fsrcW = usrcW;
            float fsrcH = usrcH;
            float fdstW = fsrcW;
            float fdstH = fsrcH;
            if (angle == 90 || angle == 270) {
                fdstW = fsrcH;
                fdstH = fsrcW;
            }
            int udstW = (int) fdstW;
            int udstH = (int) fdstH;
            try {
                outBmp = Bitmap.createBitmap(udstW, udstH, source.getConfig());

            } catch (OutOfMemoryError e) {
                e.printStackTrace();

            }
            if (null == outBmp)
                return outBmp;
            Matrix matrix = new Matrix();
            matrix.postTranslate(-fsrcW / 2, -fsrcH / 2);
            matrix.postRotate(angle);
            matrix.postTranslate(fdstW / 2, fdstH / 2);

            Canvas canvas = new Canvas(outBmp);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG
                            | Paint.FILTER_BITMAP_FLAG));
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(source, matrix, paint);
        }
        return outBmp;
    }

    public static void drawScaled(Bitmap source, Bitmap target) {
        // Stretches source to fill target exactly, scaling x and y separately, so 1000x500 into
        // 100x100 scales by 0.1 and 0.2.
        float scaleX = target.getWidth() * 1.0f / source.getWidth();
        float scaleY = target.getHeight() * 1.0f / source.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scaleX, scaleY);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(source, scaleMatrix, paint);
    }

    /**
     * srcRect holds the preset box: 0 gives 720x1280, 1 gives 600x960 and 2 gives 400x640. The
     * source is fitted into it, scaling down only, so 2560x1440 with preset 0 becomes min(0.28,
     * 0.89) times its size, which is 720x405.
     */
    public static Bitmap scaleToPreset(Bitmap source, int size) {
        RectF srcRect = new RectF();
        RectF dstRect = new RectF();

        if (size == 0)
            srcRect.set(0, 0, 720, 1280);
        else if (size == 1)
            srcRect.set(0, 0, 600, 960);
        else if (size == 2)
            srcRect.set(0, 0, 400, 640);

        fitBitmapRect(source, srcRect, dstRect);

        // The fitted sizes are truncated to int before the bitmap is allocated.
        Bitmap newBmp = Bitmap.createBitmap((int) dstRect.width(), (int) dstRect.height(),
                source.getConfig());
        drawScaled(source, newBmp);

        return newBmp;
    }

    /**
     * Apply transition matrix on a rect size
     */
    public static void fitMatrix(Matrix m, boolean fit, float srcWidth,
                                 float srcHeight, float dstWidth, float dstHeight) {
        // A null matrix or a zero source size leaves m unchanged. fit true takes the larger ratio
        // so the source covers the destination, and false takes the smaller so it fits inside; a
        // 200x100 source into 100x100 gets 1.0 and 0.5 respectively.
        if (null == m || 0 == srcWidth || 0 == srcHeight)
            return;

        float fitRatio = 0.0f;
        float widthRatio = dstWidth / srcWidth;
        float heightRatio = dstHeight / srcHeight;

        if (fit)
            fitRatio = Math.max(widthRatio, heightRatio);
        else
            fitRatio = Math.min(widthRatio, heightRatio);

        m.postTranslate(-srcWidth / 2, -srcHeight / 2);
        m.postScale(fitRatio, fitRatio);
        m.postTranslate(dstWidth / 2, dstHeight / 2);
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; mirrored or missing values give
     * 0, and an unreadable file gives 0 after the stack trace is printed.
     */
    public static int readExifRotation(String picturePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(picturePath);
            int exifRotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;

            } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;

            } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;

            } else {
                rotate = 0;

            }
            if (0 != rotate) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }
}
