/*
 * A horizontal slider view that keeps a value between 0 and 1 and draws a bar with a thumb
 * drawable placed along it. Touch moves are turned from pixels into value changes, clamped, and
 * then the thumb and its hit area are laid out again and the view is redrawn; increasePercent and
 * decreasePercent move the value in steps of 0.05. Any change that actually moves the value calls
 * the listener's onTap. onDrag with the old and new value is sent once when a drag ends, or at
 * once for a step change. The thumb rectangle is only placed by onMeasure or by a value change, so
 * drawing and hit testing rely on a measure pass having run first.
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

/**
 * 調光條view
 */
public class AdjustBarView extends View {

    /**
     * Offset in pixels applied both to touch coordinates and to the canvas, so the bar can sit
     * inside a larger region; it stays 0 with the XML constructor.
     */
    private int trackLeft = 0;
    private int trackTop = 0;

    /**
     * Size of the bar area; the RectF constructor sets it first, and every measure pass overwrites
     * it.
     */
    private int viewWidth;
    private int viewHeight;

    private Drawable gradientDrawable;
    private Drawable leftDrawable;
    private Drawable rightDrawable;

    private Drawable thumbDrawable;
    private Rect thumbRect;
    private Rect trackRect;
    private int thumbWidth;// thumb的宽度
    private int thumbHeight;// thumb的高度
    private int trackWidth;// trackBar的宽度
    private int barHeight;// bar的高度
    private int edgeThickness = 0;//边缘的厚度

    private float percent = 0.5f;// 百分比 :0 ~ 1

    /**
     * Value when the current drag began; on release it is compared with the final value so the
     * listener gets one onDrag per gesture.
     */
    private float dragStartPercent;
    private boolean drawBarLeftRight = false;

    private boolean dragging = false;
    /**
     * Touch x of the last applied move; each applied move resets it, so every move adds only the
     * distance covered since then.
     */
    private int dragStartX = 0;

    private GestureListener valueListener = null;

    /**
     * Used when the view is built in code: the rect supplies both the drawing offset and the
     * starting size.
     */
    public AdjustBarView(Context context, RectF rect) {
        super(context);
        this.trackLeft = (int) rect.left;
        this.trackTop = (int) rect.top;
        this.viewWidth = (int) rect.width();
        this.viewHeight = (int) rect.height();
        init(context, false);
    }

    public AdjustBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, true);
    }

    /**
     * Loads the thumb and bar drawables and the dimension resources; the thumb's intrinsic size
     * fixes thumbWidth and thumbHeight, which all the layout math uses.
     */
    public void init(Context context, boolean isFromAttrs) {
        super.setFocusable(true);
        thumbDrawable = getResources().getDrawable(
                R.drawable.adjust_control);
        thumbRect = new Rect();
        trackRect = new Rect();

        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();
        // Track length is the view width minus one thumb width, so a thumb centered at either end
        // still fits; onMeasure computes it again from the measured width.
        trackWidth = viewWidth - thumbWidth;
        barHeight = getContext().getResources().getDimensionPixelSize(
                R.dimen.adjust_bar_height);
        edgeThickness = getContext().getResources().getDimensionPixelSize(
                R.dimen.adjust_bar_edge_thick);
        gradientDrawable = getResources().getDrawable(
                R.drawable.beauty_camera_adjust_gradiant_rect);
        leftDrawable = getResources().getDrawable(
                R.drawable.beauty_camera_adjust_left_rect);
        rightDrawable = getResources().getDrawable(
                R.drawable.beauty_camera_adjust_right_rect);
    }

    /**
     * 设置滑动条变化监听
     *
     * @param listener
     */
    public void setValueChangeListener(GestureListener listener) {
        this.valueListener = listener;
    }

    public float getPercent() {
        return this.percent;
    }

    /**
     * Unlike a drag, a step notifies onDrag at once; at 1 the clamped value does not change, so
     * nothing is sent.
     */
    public void increasePercent() {
        adjustPercent(0.05f, true);
    }

    public void decreasePercent() {
        adjustPercent(-0.05f, true);
    }

    /**
     * true draws the bar as two drawables split at the current value instead of a single gradient.
     */
    public void setIsDrawBarLeftRight(boolean flag) {
        drawBarLeftRight = flag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 控制最大的高度
        int width = getMeasuredWidth();
        // Height is forced to the thumb height plus vertical padding, whatever the parent offered;
        // width keeps the measured value.
        int height = thumbHeight + getPaddingTop() + getPaddingBottom();

        viewWidth = width;
        viewHeight = height;
        trackWidth = viewWidth - thumbWidth;

        // The thumb and its hit area are placed here, before the first draw or touch uses them.
        updateLayout();
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Shifts the touch into the same frame that onDraw translates to, so hit tests line up
        // with the drawn thumb.
        x -= this.trackLeft;
        y -= this.trackTop;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the down lands in the thumb's hit column; otherwise the
                // event falls through to View's own handling.
                if (hitTest(x, y)) {
                    dragging = true;
                    dragStartX = x;
                    dragStartPercent = percent;
                    handled = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    handled = true;
                    // Example: trackWidth 200 and edgeThickness 10 give a usable width of 180, so
                    // a 45 px move gives a delta of 0.25.
                    float delta = deltaToPercent(x - dragStartX);
                    // A step past 0 or 1 is clamped to that end; once there, steps further out are
                    // dropped and dragStartX kept, so the thumb waits until the finger comes back.
                    if ((percent + delta >= 0 || percent > 0) && (percent + delta <= 1 || percent < 1)) {
                        dragStartX = x;
                        adjustPercent(delta, false);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    handled = true;
                    dragging = false;
                    dragStartX = 0;
                    // Reports the whole gesture once, from its start value to its end value; no
                    // call is made if the thumb ended where it started.
                    notifyChanged(dragStartPercent, percent);
                }
                break;
        }
        // ACTION_CANCEL ends a drag like an up.
        if (!handled) {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(this.trackLeft, this.trackTop);
        if (drawBarLeftRight) {
            drawFill(canvas);
        } else {
            drawTrack(canvas);
        }
        drawThumb(canvas);
        canvas.restore();
    }

    private void drawTrack(Canvas canvas) {
        // The bar is centered vertically and spans the track width, leaving half a thumb at each
        // side: width 240 and thumb 40 give left 20 and right 220.
        int top = (viewHeight - barHeight) / 2;
        int bottom = top + barHeight;
        int left = (viewWidth - trackWidth) / 2;
        int right = left + trackWidth;

        gradientDrawable.setBounds(left, top, right, bottom);
        gradientDrawable.draw(canvas);
    }

    private void drawFill(Canvas canvas) {
        int top = (viewHeight - barHeight) / 2;
        int bottom = top + barHeight;
        int left = (viewWidth - trackWidth) / 2;
        int right = left + trackWidth;

        // 左侧第一个rect的范围
        left += edgeThickness;
        top += edgeThickness;
        right -= edgeThickness;
        bottom -= edgeThickness;

        // The split scales the inner width by the value: an inner width of 180 at 0.25 puts the
        // split 45 px right of the inner left edge.
        int offset = (int) ((right - left) * percent);
        leftDrawable.setBounds(left, top, offset + left, bottom);
        leftDrawable.draw(canvas);

        rightDrawable.setBounds(left + offset, top, right, bottom);
        rightDrawable.draw(canvas);
    }

    private void drawThumb(Canvas canvas) {
        Rect rect = this.thumbRect;
        thumbDrawable.setBounds(rect);
        thumbDrawable.draw(canvas);
    }

    /**
     * Centers the thumb on the point the value selects along the inner bar (the bar less its edge
     * thickness) and vertically on the bar; drawThumb uses the resulting rectangle.
     */
    private void layoutThumb() {
        int top = (viewHeight - barHeight) / 2;
        int bottom = top + barHeight;
        int left = (viewWidth - trackWidth) / 2;
        int right = left + trackWidth;

        // 左侧第一个rect的范围
        left += edgeThickness;
        top += edgeThickness;
        right -= edgeThickness;
        bottom -= edgeThickness;

        // Example: inner left 30, inner right 210 and value 0.5 give cx 120.
        int cx = left + (int) ((right - left) * percent);
        int cy = (top + bottom) / 2;

        // thumbWidth / 2 is integer division, so an odd thumb size ends up one pixel narrower than
        // the drawable.
        left = cx - thumbWidth / 2;
        top = cy - thumbHeight / 2;
        right = cx + thumbWidth / 2;
        bottom = cy + thumbHeight / 2;

        this.thumbRect.set(left, top, right, bottom);
    }

    /**
     * The hit area is the thumb's horizontal span, clipped to the view width, at full view height,
     * so a touch anywhere in that column starts a drag.
     */
    private void layoutTrack() {
        Rect thumbFrame = this.thumbRect;

        int cx = thumbFrame.centerX();
        int cy = thumbFrame.centerY();

        int left = Math.max(thumbFrame.left, 0);
        int right = Math.min(thumbFrame.right, viewWidth);
        int top = 0;
        int bottom = viewHeight;

        this.trackRect.set(left, top, right, bottom);
    }

    private void updateLayout() {
        layoutThumb();
        layoutTrack();
    }

    /**
     * 判断x, y 是否击中
     */
    private boolean hitTest(int x, int y) {
        Rect trackFrame = this.trackRect;
        return trackFrame.contains(x, y);
    }

    /**
     * Divides by the same inner width that layoutThumb maps 0..1 onto, so the thumb follows the
     * finger pixel for pixel.
     */
    private float deltaToPercent(float distance) {
        float width = trackWidth - edgeThickness * 2;
        return distance / width;
    }

    /**
     * Adds delta and clamps the result to 0..1. Only when the clamped value differs from the old
     * one does it relayout, redraw and call onTap, and, when notify is set, also onDrag from the
     * old to the new value.
     */
    private void adjustPercent(float delta, boolean notify) {
        float prev = percent;
        percent += delta;
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 1) {
            percent = 1;
        }

        if (percent != prev) {
            updateLayout();
            invalidate();

            if (valueListener != null) {
                valueListener.onTap();
            }

            if (notify) {
                notifyChanged(prev, percent);
            }
        }
    }

    /**
     * Drops the call when no listener is set or the value did not change.
     */
    private void notifyChanged(float oldValue, float newValue) {
        if (valueListener != null && oldValue != newValue) {
            valueListener.onDrag(oldValue, newValue);
        }
    }
}
