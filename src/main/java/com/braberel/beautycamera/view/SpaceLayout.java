/*
 * Lays children in one horizontal row from the left edge, each centred vertically with a fixed gap
 * between neighbours, and measures its width to fit exactly that row.
 */
package com.braberel.beautycamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.braberel.beautycamera.R;

public class SpaceLayout extends FrameLayout {

    private int spacing = 20;

    public SpaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpaceLayout);
        // Defaults to 20 pixels.
        spacing = a.getDimensionPixelSize(R.styleable.SpaceLayout_spacing, spacing);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Padding is not applied: x starts at 0 and vertical centring uses the full measured
        // height.
        int height = getMeasuredHeight();
        int childWidth;
        int childHeight;
        int x = 0;

        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            childWidth = view.getMeasuredWidth();
            childHeight = view.getMeasuredHeight();

            view.layout(x, (height - childHeight) / 2, x + childWidth, (height + childHeight) / 2);
            // The next child starts after this one's width plus the gap.
            x += view.getMeasuredWidth() + spacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout's measure sizes the children and the height first; only the width is
        // replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);
            width += view.getMeasuredWidth();
        }
        if (count > 0) {
            // Gaps sit only between children, e.g. three children 100 wide with spacing 20 give a
            // width of 340.
            width += (count - 1) * spacing;
        }

        setMeasuredDimension(width, getMeasuredHeight());
    }
}
