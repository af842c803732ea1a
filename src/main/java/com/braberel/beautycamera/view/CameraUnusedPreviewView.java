/*
 * A SurfaceView that registers itself for its own surface's callbacks and sets the push-buffer
 * surface type; its create, change and destroy handlers do nothing, so it holds no state beyond
 * its holder.
 */
package com.braberel.beautycamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraUnusedPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder = null;

    public CameraUnusedPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
