/*
 * Shows a bitmap scaled to fit inside the padded view and turned by a quarter-turn rotation, and
 * can lay a CropView over it that the user drags to choose a region. onMeasure recomputes the
 * padded rectangle, then updateImageMatrix builds two things: the image-to-view matrix that onDraw
 * uses, and the on-screen image rectangle that becomes the crop view's bounds. The crop view is
 * not a laid-out child. This view measures it, draws it on its own canvas and forwards touches to
 * it, and the crop view calls refresh back to trigger a redraw. getCropBitmap maps the crop
 * rectangle back into image pixels, and imageLock guards the bitmap across these paths.
 */
package com.braberel.beautycamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.braberel.beautycamera.R;
import com.braberel.sh2.beautycamera.media.ImageUtils;

public class CropImageView extends ViewGroup implements LayoutListener {
    private int viewWidth;
    private int viewHeight;

    /**
     * When true, onDraw paints the frame drawable across the whole view before the image.
     */
    private boolean showOutRect = false;
    /**
     * Starts false, so init builds no crop view; one is only created once setIsShowCropView(true)
     * is called.
     */
    private boolean showCropView = false;

    private DrawFilter drawFilter;
    private Bitmap image;
    private CropView cropView;
    /**
     * The bitmap's own bounds (0, 0, width, height), refreshed on each onMeasure.
     */
    private RectF imageRect;
    /**
     * The view-coordinate rectangle the image is drawn into, written during updateImageMatrix and
     * used as the reference for crop fractions in getCropBitmap.
     */
    private RectF cropArea;
    private RectF viewRect;
    private Drawable outRectDrawable;
    /**
     * Degrees, kept to 0, 90, 180 or 270 by rotate.
     */
    private float rotation = 0;

    /**
     * Held by setImage, onMeasure, onTouchEvent, onDraw and getCropBitmap, so the bitmap cannot be
     * swapped partway through measuring, drawing, touch handling or cropping.
     */
    private Object imageLock = new Object();
    private Handler handler = new ImageHandler(this);
    private static final int IMAGE_CHANGED = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this the image and overlay would never be
        // painted.
        setWillNotDraw(false);
        init();
    }

    public void init() {
        imageRect = new RectF();
        cropArea = new RectF();
        viewRect = new RectF();
        matrix = new Matrix();
        outRectDrawable = getResources().getDrawable(R.drawable.beauty_camera_crop_image_view_out_rect);
        // Adds anti-aliasing and bitmap filtering to draws on any canvas it is set on, smoothing
        // the scaled and rotated bitmap both on screen and in the cropped output.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        ensureCropView();
    }

    public void ensureCropView() {
        // Builds only when the overlay is enabled; an existing crop view is kept along with its
        // ratio.
        if (cropView == null && showCropView) {
            cropView = new CropView(getContext(), null);
            // The crop view calls refresh on this view after ratio changes and applied drags.
            cropView.setCropViewListener(this);
        }
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        synchronized (imageLock) {
            // Reference comparison: passing the same bitmap again sends no message.
            if (this.image != image) {
                this.image = image;
                // Sent while holding the lock; release removes any message still pending.
                handler.sendEmptyMessage(IMAGE_CHANGED);
            }
        }
    }

    public void setImageInitAngle(float initAngle) {

    }

    public void setIsShowOutRect(boolean showOutRect) {
        if (this.showOutRect != showOutRect) {
            this.showOutRect = showOutRect;
            invalidate();
        }
    }

    public void setIsShowCropView(boolean showCropView) {
        if (this.showCropView != showCropView) {
            this.showCropView = showCropView;
            if (showCropView) {
                ensureCropView();
            } else {
                // Dropping the crop view discards its ratio and rectangle. Re-enabling builds a
                // fresh one at 1:1 with an empty area until the next onMeasure passes in the image
                // rectangle.
                cropView = null;
            }
        }
    }

    public void cycleCropRatio() {
        if (showCropView && cropView != null) {
            cropView.cycleCropRatio();
        }
    }

    public int getCropRatio() {
        // With no crop view the ratio reads as 1:1.
        return (cropView != null) ? cropView.getCropRatio() : CropView.CROP_RATIO_1_1;
    }

    public void rotate() {
        // Example: 270 + 90 = 360 wraps to 0, so the value cycles 0, 90, 180, 270.
        rotation += 90;
        if (rotation >= 360) {
            rotation = rotation - 360;
        }
        // The new layout pass runs onMeasure, which rebuilds the matrix and crop bounds for the
        // swapped width and height.
        requestLayout();
        invalidate();
    }

    //释放资源
    public void release() {
        if (handler != null) {
            // A null token clears every pending message and callback, so no IMAGE_CHANGED arrives
            // after release.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Nothing is positioned here; the crop view is never placed as a child and draws directly in
     * this view's coordinates.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onMeasure(int widthM, int heightM) {
        super.onMeasure(widthM, heightM);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Padding is excluded, so the image is fitted inside the content area only.
        viewRect.set(getPaddingLeft(), getPaddingTop(),
                viewWidth - getPaddingRight(), viewHeight - getPaddingBottom());
        if (showCropView) {
            // This only measures the crop view; its bounds arrive later through setCropArea in
            // updateImageMatrix.
            cropView.measure(viewWidth, viewHeight);
        }

        synchronized (imageLock) {
            if (image != null) {
                imageRect.set(0, 0, image.getWidth(), image.getHeight());
                // Runs on every measure, which also resets the crop rectangle to the ratio default
                // through setCropArea.
                updateImageMatrix();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        synchronized (imageLock) {
            if (image != null && showCropView) {
                // When the crop view claims a touch, this view consumes the event; other touches
                // go to the default handling.
                if (cropView.onTouchEvent(event)) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showOutRect) {
            // The frame covers the full view, padding included, and sits beneath the bitmap.
            outRectDrawable.setBounds(0, 0, viewWidth, viewHeight);
            outRectDrawable.draw(canvas);
        }
        synchronized (imageLock) {
            if (image != null && !image.isRecycled()) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.setDrawFilter(drawFilter);
                canvas.drawBitmap(image, matrix, paint);
            }

            if (image != null && showCropView) {
                // The overlay is drawn last so its mask and handles sit over the image.
                cropView.draw(canvas);
            }
        }

    }

    @Override
    public void refresh() {
        // Invoked by the crop view when it changes; the redraw repaints its overlay as part of
        // onDraw.
        invalidate();
    }

    /**
     * Maps bitmap pixels to view coordinates; it is rebuilt by updateImageMatrix and read by
     * onDraw.
     */
    private Matrix matrix;

    private void updateImageMatrix() {
        RectF src = imageRect;
        RectF dst = viewRect;
        RectF out = cropArea;
        Matrix matrix = this.matrix;
        float rotation = this.rotation;

        RectF srcRotate = new RectF(src);
        // For a quarter or three-quarter turn, the box to fit has width and height swapped, e.g. a
        // 400x300 bitmap at 90 degrees is fitted as 300x400.
        if (rotation == 90 || rotation == 270) {
            srcRotate.right = srcRotate.left + src.height();
            srcRotate.bottom = srcRotate.top + src.width();
        }
        // cropArea is then read as the on-screen rectangle that the rotated image fills.
        ImageUtils.fitRect(srcRotate, dst, out);
        float scaleX;
        float scaleY;
        // Scales are applied before rotation, so at 90 or 270 the bitmap's width ends up spanning
        // the target's height. Continuing the example, a 150x200 cropArea gives scaleX 150/300 and
        // scaleY 200/400, both 0.5.
        if (rotation == 90 || rotation == 270) {
            scaleX = out.width() / src.height();
            scaleY = out.height() / src.width();
        } else {
            scaleX = out.width() / src.width();
            scaleY = out.height() / src.height();
        }
        float contentWidthCenter = src.width() / 2;
        float contentHeightCenter = src.height() / 2;
        float viewWidthCenter = out.width() / 2;
        float viewHeightCenter = out.height() / 2;
        float tranX = out.left;
        float tranY = out.top;
        //----------matrix setting---------------:
        matrix.reset();
        // Steps apply in this order: move the bitmap centre to the origin, scale, rotate about
        // that centre, then move it to the middle of cropArea (half its size plus its left and
        // top).
        matrix.postTranslate(-contentWidthCenter, -contentHeightCenter);
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(rotation);
        matrix.postTranslate(viewWidthCenter, viewHeightCenter);
        matrix.postTranslate(tranX, tranY);


        if (showCropView && cropView != null) {
            // The crop view takes the image rectangle as its bounds and recomputes its rectangle
            // for the current ratio, which drops any earlier drag.
            cropView.setCropArea(out);

        }
    }

    /**
     * Returns a new bitmap of the selected region at the image's own resolution, rotated by the
     * current rotation; null if no image is set or the crop view is off.
     */
    public Bitmap getCropBitmap() {
        synchronized (imageLock) {
            if (image == null || cropView == null) {
                return null;
            }
            //获取裁剪后的Bitmap
            RectF displayRect = cropArea; //放大后的图片 展示的区域

            // Built from scratch rather than reusing the display matrix, because the output is at
            // full image resolution with no scaling.
            Matrix cropOutMatrix = new Matrix();
            float rotation = this.rotation;
            float contentWidth = image.getWidth();
            float contentHeight = image.getHeight();
            float contentWidthCenter = contentWidth / 2;
            float contentHeightCenter = contentHeight / 2;
            float outContentWidth;
            float outContentHeight;
            // The output frame uses the rotated bitmap size, so crop fractions are taken in that
            // turned space.
            if (rotation == 90 || rotation == 270) {
                outContentWidth = contentHeight;
                outContentHeight = contentWidth;
            } else {
                outContentWidth = contentWidth;
                outContentHeight = contentHeight;
            }
            float outContentWidthCenter = outContentWidth / 2;
            float outContentHeightCenter = outContentHeight / 2;

            // The crop rectangle is in view coordinates and is turned into fractions of the
            // displayed rectangle.
            Rect cropRect = cropView.getCropRect(); //剪裁的矩形区域
            //计算相对展示区域的偏移比例
            float startX = 1.0f * (cropRect.left - displayRect.left) / displayRect.width();
            // Example: with cropArea left 100 and width 200, a crop rect from 150 to 250 gives
            // startX 0.25 and widthRatio 0.5; y works the same way against the height.
            float startY = 1.0f * (cropRect.top - displayRect.top) / displayRect.height();
            //计算截图的的宽、高比
            float widthRatio = 1.0f * cropRect.width() / displayRect.width();
            float heightRatio = 1.0f * cropRect.height() / displayRect.height();
            //处理异常的情况
            if (startX < 0) {
                startX = 0;
            }
            if (startY < 0) {
                startY = 0;
            }
            if (widthRatio > 1.0f) {
                widthRatio = 1.0f;
            }
            if (heightRatio > 1.0f) {
                heightRatio = 1.0f;
            }
            // If start plus size passes 1, the start is pulled back, e.g. startX 0.7 with
            // widthRatio 0.5 becomes 0.5. Together with the caps above, this keeps the region
            // within the image.
            if (startX + widthRatio > 1.0f) {
                startX = 1.0f - widthRatio;
            }
            if (startY + heightRatio > 1.0f) {
                startY = 1.0f - heightRatio;
            }
            //根据偏移量计算出原图对应的起始点坐标
            int cropX = (int) (outContentWidth * startX);
            // With a turned frame 800 wide, the example gives cropX 200 and cropOutWidth 400,
            // truncated to whole pixels.
            int cropY = (int) (outContentHeight * startY);
            int cropOutWidth = (int) (outContentWidth * widthRatio);
            int cropOutHeight = (int) (outContentHeight * heightRatio);
            //----------matrix setting---------------:
            cropOutMatrix.reset();
            // Rotates the full bitmap about its centre into the turned frame, using the same steps
            // as the display matrix but without scaling. It then shifts so the crop corner lands
            // at the output origin.
            cropOutMatrix.postTranslate(-contentWidthCenter, -contentHeightCenter);
            cropOutMatrix.postRotate(rotation);
            cropOutMatrix.postTranslate(outContentWidthCenter, outContentHeightCenter);
            cropOutMatrix.postTranslate(-cropX, -cropY);

            //------------output setting--------------------:
            Bitmap outputBitmap = Bitmap.createBitmap(cropOutWidth, cropOutHeight, image.getConfig());
            Canvas canvas = new Canvas(outputBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.setDrawFilter(drawFilter);
            canvas.drawBitmap(image, cropOutMatrix, paint);

            return outputBitmap;
        }
    }


}
