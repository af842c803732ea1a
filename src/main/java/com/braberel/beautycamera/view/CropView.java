/*
 * Keeps a crop rectangle inside a bounding area set by its owner. It draws a gray mask outside the
 * rectangle plus a frame and four corner handles, and lets touches resize it by a corner or move
 * it whole. setCropArea and setCropRatio rebuild the rectangle as the largest centred one of the
 * chosen ratio. Drags then change the four edge fields directly, clamped to the area and to a
 * minimum size. After a ratio change or an applied drag, notifyChanged moves the handle hit boxes
 * and asks the listener to redraw; getCropRect hands out a copy of the current edges.
 */
package com.braberel.beautycamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braberel.beautycamera.R;
import com.braberel.sh2.beautycamera.media.ImageUtils;

public class CropView extends View {
    //----------------cropRatio 截图比例----------------//
    public static final int CROP_RATIO_1_1 = 0;
    public static final int CROP_RATIO_4_3 = 1;
    public static final int CROP_RATIO_3_4 = 2;

    /**
     * A dragMode value for moving the whole rectangle.
     */
    public static final int FREE_DRAG = 5;
    //----------------cornerRects 四个角的点的位置----------------//
    public static final int CONTROL_LEFT_TOP = 1;
    public static final int CONTROL_LEFT_BOTTOM = 2;
    public static final int CONTROL_RIGHT_TOP = 3;
    public static final int CONTROL_RIGHT_BOTTOM = 4;

    private Drawable outRectDrawable;//绘制裁剪区域边界
    private Drawable grayMaskDrawable;//绘制裁剪区域外的灰色区域
    private Drawable cornerLeftTop;//绘制四个角图标
    private Drawable cornerLeftBottom;
    private Drawable cornerRightTop;
    private Drawable cornerRightBottom;


    /**
     * Bounds the rectangle may occupy, copied in by setCropArea; empty until then.
     */
    private RectF cropArea = null;
    /**
     * Current crop edges in whole pixels, in the same coordinates as cropArea.
     */
    private int cropLeft = 0;
    private int cropRight = 0;
    private int cropTop = 0;
    private int cropBottom = 0;
    /**
     * Border thickness, also the minimum width and height a corner drag can leave.
     */
    private int outRectThickness = 0;
    private int iconSize = 0;
    /**
     * Hit boxes for the four handles, indexed by corner code minus one; allocated once and reset
     * in place by updateIconRects.
     */
    private Rect[] iconRects;

    /**
     * Last finger position already applied to the rectangle; it advances only by the clamped
     * amount.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;
    /**
     * One of the CROP_RATIO codes; computeCropRect turns any other value into the middle-third
     * rectangle.
     */
    private int cropRatio = CROP_RATIO_1_1;
    /**
     * 0 means no drag, a CONTROL corner code means resizing from that corner, and FREE_DRAG means
     * moving the whole rectangle.
     */
    private int dragMode = 0;

    private LayoutListener listener;

    public void setCropViewListener(LayoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // The mask is drawn first, then the frame and handles on top of it.
        drawMask(canvas, cropLeft, cropTop, cropRight, cropBottom);
        drawCorners(canvas, cropLeft, cropTop, cropRight, cropBottom, outRectThickness);

    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
        loadDrawables(context);
    }

    public void init(Context context) {
        setFocusable(true);
        cropArea = new RectF();
        cropArea.left = 0;
        cropArea.top = 0;
        cropArea.right = 0;
        cropArea.bottom = 0;
        outRectThickness = getResources().getDimensionPixelSize(R.dimen.crop_view_out_rect_thick);
        iconSize = getResources().getDimensionPixelSize(R.dimen.crop_view_icon_control_size);
        iconRects = new Rect[4];
        for (int i = 0; i < 4; i++) {
            iconRects[i] = new Rect();
        }
    }

    public void loadDrawables(Context context) {
        cornerLeftTop = context.getResources().getDrawable(R.drawable.scale_left_top);
        cornerLeftBottom = context.getResources().getDrawable(R.drawable.scale_left_bottom);
        cornerRightTop = context.getResources().getDrawable(R.drawable.scale_right_top);
        cornerRightBottom = context.getResources().getDrawable(R.drawable.scale_right_bottom);
        outRectDrawable = getResources().getDrawable(R.drawable.beauty_camera_crop_view_out_rect);
        grayMaskDrawable = getResources().getDrawable(R.drawable.beauty_camera_crop_view_gray_mask);
    }


    public void setCropArea(RectF cropArea) {
        // Copies the values, so later changes to the caller's rectangle do not reach this view.
        this.cropArea.set(cropArea);
        // Unlike setCropRatio, this path sends no refresh to the listener.
        computeCropRect();
        updateIconRects();
    }

    /**
     * Cycles 1:1, 4:3, 3:4, back to 1:1; any unknown value also goes back to 1:1.
     */
    public void cycleCropRatio() {
        int cropRatio = CROP_RATIO_1_1;
        if (this.cropRatio == CROP_RATIO_1_1) {
            cropRatio = CROP_RATIO_4_3;
        } else if (this.cropRatio == CROP_RATIO_4_3) {
            cropRatio = CROP_RATIO_3_4;
        } else if (this.cropRatio == CROP_RATIO_3_4) {
            cropRatio = CROP_RATIO_1_1;
        }
        setCropRatio(cropRatio);
    }

    public int getCropRatio() {
        return cropRatio;
    }

    public void setCropRatio(int cropRatio) {
        // Recomputing replaces any dragged rectangle with the centred default for the new ratio.
        this.cropRatio = cropRatio;
        computeCropRect();
        // notifyChanged moves the handle boxes and asks the owner to redraw.
        notifyChanged();
    }

    public void computeCropRect() {
        // Truncated to whole pixels; the rectangle is built relative to (0,0) and shifted by left
        // and top at the end.
        int left = (int) cropArea.left;
        int top = (int) cropArea.top;
        int width = (int) cropArea.width();
        int height = (int) cropArea.height();
        // 1:1 is a centered square on the shorter side, e.g. 400x300 gives left 50, right 350.
        if (cropRatio == CROP_RATIO_1_1) {
            if (width > height) {
                cropLeft = (width - height) / 2;
                cropRight = cropLeft + height;
                cropTop = 0;
                cropBottom = height;
            } else {
                cropLeft = 0;
                cropRight = width;
                cropTop = (height - width) / 2;
                cropBottom = cropTop + width;
            }
        } else if (cropRatio == CROP_RATIO_3_4) {
            // Example for 3:4 on a 400x300 area: 1600 > 900, so the full height is used. Width is
            // 300*3/4 = 225, left is (400-225)/2 = 87 by integer division, and right is 312.
            if (4 * width > 3 * height) {
                cropTop = 0;
                cropBottom = height;
                cropLeft = (width - height * 3 / 4) / 2;
                cropRight = cropLeft + height * 3 / 4;
            } else {
                cropLeft = 0;
                cropRight = width;
                cropTop = (height - width * 4 / 3) / 2;
                cropBottom = cropTop + width * 4 / 3;
            }
        } else if (cropRatio == CROP_RATIO_4_3) {
            // 4:3 fills the full height when the area is wider than 4:3, otherwise the full width,
            // e.g. 320x180 gives width 240 centered at left 40.
            if (3 * width > 4 * height) {
                cropTop = 0;
                cropBottom = height;
                cropLeft = (width - height * 4 / 3) / 2;
                cropRight = cropLeft + height * 4 / 3;
            } else {
                cropLeft = 0;
                cropRight = width;
                cropTop = (height - width * 3 / 4) / 2;
                cropBottom = cropTop + width * 3 / 4;
            }
        } else {
            // Example for an unknown ratio: it gives the middle third in each direction, so width
            // 300 yields 100 to 200.
            cropLeft = width / 3;
            cropRight = width * 2 / 3;
            cropTop = height / 3;
            cropBottom = height * 2 / 3;
        }
        // Shifts from area-relative values into the area's own coordinates.
        cropLeft += left;
        cropRight += left;
        cropTop += top;
        cropBottom += top;
    }

    public void updateIconRects() {
        int iconWidth = iconSize;
        int iconHeight = iconSize;
        // Each box is iconSize square, centred on a corner. Halving truncates, so an odd size such
        // as 25 gives a 24-pixel box.
        iconRects[CONTROL_LEFT_TOP - 1].set(cropLeft - iconWidth / 2, cropTop - iconHeight / 2, cropLeft + iconWidth / 2, cropTop + iconHeight / 2);
        iconRects[CONTROL_LEFT_BOTTOM - 1].set(cropLeft - iconWidth / 2, cropBottom - iconHeight / 2, cropLeft + iconWidth / 2, cropBottom + iconHeight / 2);
        iconRects[CONTROL_RIGHT_TOP - 1].set(cropRight - iconWidth / 2, cropTop - iconHeight / 2, cropRight + iconWidth / 2, cropTop + iconHeight / 2);
        iconRects[CONTROL_RIGHT_BOTTOM - 1].set(cropRight - iconWidth / 2, cropBottom - iconHeight / 2, cropRight + iconWidth / 2, cropBottom + iconHeight / 2);
    }

    public void notifyChanged() {
        // The boxes follow the corners so that the next touch-down hit test matches what is drawn.
        updateIconRects();
        if (listener != null) {
            listener.refresh();
        }
    }

    public Rect getCropRect() {
        // A new Rect on each call, so callers may change it freely.
        return new Rect(cropLeft, cropTop, cropRight, cropBottom);
    }

    /**
     * Shrinks delta so value + delta stays within min..max, e.g. min 40, value 50, delta -20
     * returns -10; a delta already in range comes back unchanged.
     */
    public int clampDelta(int min, int max, int value, int delta) {
        if (value + delta < min) {
            delta = min - value;
        } else if (value + delta > max) {
            delta = max - value;
        }
        return delta;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared, so only DOWN, UP and MOVE are handled; everything else goes
        // to default View handling.
        int mask = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (mask) {
            case MotionEvent.ACTION_DOWN:
                // Stored on every down so each gesture's deltas start from its first touch.
                touchDownX = x;
                touchDownY = y;
                // Handles are tested before the interior and in this order, so where boxes overlap
                // on a small rectangle the earlier corner wins. Returning true claims the rest of
                // the gesture.
                if (iconRects[CONTROL_LEFT_TOP - 1].contains(x, y)) {
                    dragMode = CONTROL_LEFT_TOP;
                    return true;
                } else if (iconRects[CONTROL_LEFT_BOTTOM - 1].contains(x, y)) {
                    dragMode = CONTROL_LEFT_BOTTOM;
                    return true;
                } else if (iconRects[CONTROL_RIGHT_TOP - 1].contains(x, y)) {
                    dragMode = CONTROL_RIGHT_TOP;
                    return true;
                } else if (iconRects[CONTROL_RIGHT_BOTTOM - 1].contains(x, y)) {
                    dragMode = CONTROL_RIGHT_BOTTOM;
                    return true;
                } else if (x > cropLeft && x < cropRight && y > cropTop && y < cropBottom) {
                    // Reached only for a point strictly inside the edges; a touch exactly on an
                    // edge and outside every handle box starts nothing.
                    dragMode = FREE_DRAG;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ends any drag; an up with no drag falls through to default handling.
                if (dragMode != 0) {
                    dragMode = 0;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta since the last applied point rather than since the gesture began, because
                // touchDownX and touchDownY advance below.
                int dx = x - touchDownX;
                int dy = y - touchDownY;
                int cropAreaLeft = (int) cropArea.left;
                int cropAreaRight = (int) cropArea.right;
                int cropAreaTop = (int) cropArea.top;
                int cropAreaBottom = (int) cropArea.bottom;
                if (dragMode == CONTROL_LEFT_TOP) {
                    // The left edge stays between the area's left and a point outRectThickness
                    // short of the right edge, which keeps a minimum width. Corner drags do not
                    // keep the ratio.
                    dx = clampDelta(cropAreaLeft, cropRight - outRectThickness, cropLeft, dx);
                    cropLeft += dx;
                    dy = clampDelta(cropAreaTop, cropBottom - outRectThickness, cropTop, dy);
                    cropTop += dy;
                } else if (dragMode == CONTROL_LEFT_BOTTOM) {
                    dx = clampDelta(cropAreaLeft, cropRight - outRectThickness, cropLeft, dx);
                    cropLeft += dx;
                    dy = clampDelta(cropTop + outRectThickness, cropAreaBottom, cropBottom, dy);
                    cropBottom += dy;
                } else if (dragMode == CONTROL_RIGHT_TOP) {
                    dx = clampDelta(cropLeft + outRectThickness, cropAreaRight, cropRight, dx);
                    cropRight += dx;
                    dy = clampDelta(cropAreaTop, cropBottom - outRectThickness, cropTop, dy);
                    cropTop += dy;
                } else if (dragMode == CONTROL_RIGHT_BOTTOM) {
                    dx = clampDelta(cropLeft + outRectThickness, cropAreaRight, cropRight, dx);
                    cropRight += dx;
                    dy = clampDelta(cropTop + outRectThickness, cropAreaBottom, cropBottom, dy);
                    cropBottom += dy;
                } else if (dragMode == FREE_DRAG) {
                    // The edge leading the move is the one clamped: moving left tests cropLeft
                    // against the area, and moving right tests cropRight. This keeps the whole
                    // rectangle inside the area with its size unchanged.
                    dx = clampDelta(cropAreaLeft, cropAreaRight, (dx < 0) ? cropLeft : cropRight, dx);
                    cropLeft += dx;
                    cropRight += dx;
                    dy = clampDelta(cropAreaTop, cropAreaBottom, (dy < 0) ? cropTop : cropBottom, dy);
                    cropTop += dy;
                    cropBottom += dy;
                }
                if (dragMode != 0) {
                    boolean moved = false;
                    if (dx != 0) {
                        // Advancing by the clamped delta holds back the finger's excess. Example:
                        // down at 100 with cropLeft 50 and area left 40, a move to 80 applies only
                        // -10 and sets touchDownX to 90. Back at 85 nothing moves, and the edge
                        // follows again only once the finger passes 90.
                        touchDownX += dx;
                        moved = true;
                    }
                    if (dy != 0) {
                        touchDownY += dy;
                        moved = true;
                    }
                    if (moved) {
                        notifyChanged();
                    }
                    // Any move during a drag is consumed, even one that was fully clamped.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void drawCorners(Canvas canvas, int left, int top, int right, int bottom, int cornerLength) {
        canvas.save();
        {
            // The frame extends thickness-1 past the crop rectangle on every side, so it surrounds
            // the rectangle rather than covering it.
            outRectDrawable.setBounds(left - cornerLength + 1, top - cornerLength + 1, right + cornerLength - 1, bottom + cornerLength - 1);
            outRectDrawable.draw(canvas);
            // Each handle icon is centred half a thickness outside its corner, roughly in the
            // middle of the frame's corner.
            ImageUtils.drawCentered(canvas, cornerLeftTop, left - cornerLength / 2, top - cornerLength / 2);
            ImageUtils.drawCentered(canvas, cornerLeftBottom, left - cornerLength / 2, bottom + cornerLength / 2);
            ImageUtils.drawCentered(canvas, cornerRightTop, right + cornerLength / 2, top - cornerLength / 2);
            ImageUtils.drawCentered(canvas, cornerRightBottom, right + cornerLength / 2, bottom + cornerLength / 2);
        }
        canvas.restore();
    }

    private void drawMask(Canvas canvas, int left, int top, int right, int bottom) {
        canvas.save();
        {
            int areaLeft = (int) cropArea.left;
            int areaTop = (int) cropArea.top;
            int areaRight = (int) cropArea.right;
            int areaBottom = (int) cropArea.bottom;
            // Top and bottom bands span the area's full width, while the side bands fill only
            // between top and bottom. The four bands therefore never overlap and leave the crop
            // rectangle clear.
            grayMaskDrawable.setBounds(areaLeft, areaTop, areaRight, top);
            grayMaskDrawable.draw(canvas);
            grayMaskDrawable.setBounds(areaLeft, bottom, areaRight, areaBottom);
            grayMaskDrawable.draw(canvas);
            grayMaskDrawable.setBounds(areaLeft, top, left, bottom);
            grayMaskDrawable.draw(canvas);
            grayMaskDrawable.setBounds(right, top, areaRight, bottom);
            grayMaskDrawable.draw(canvas);
        }
        canvas.restore();
    }
}
