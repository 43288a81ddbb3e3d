package com.fenlenia.lsplat.btv.player.ls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * Shows a player's frames, filling the view or keeping the picture's proportions. When zoom is enabled
 * (one window on screen), two fingers zoom the picture in, up to four times. The player may make it on any
 * thread (a window refreshes its state on a worker), so its gestures run on the main looper.
 */
public class MyZoomTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleGestureDetector;
    private boolean zoomEnable = false;
    private boolean fill = true;
    private Bitmap frame;

    public MyZoomTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public void setZoomEnable(boolean zoomEnable) {
        this.zoomEnable = zoomEnable;
        if (!zoomEnable) {
            resetZoom();
        }
    }

    public void resetZoom() {
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnable) {
            scaleGestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows a decoded frame; it stays the picture until the next one, and is drawn again when the
     * surface comes back. Any thread may call this.
     */
    void showFrame(Bitmap bitmap, boolean fill) {
        this.frame = bitmap;
        this.fill = fill;
        drawFrame();
    }

    private synchronized void drawFrame() {
        Bitmap bitmap = frame;
        if (bitmap == null || !isAvailable()) {
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        RectF target = new RectF(0, 0, width, height);
        if (!fill) {
            float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            target.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        }
        canvas.drawBitmap(bitmap, null, target, null);
        unlockCanvasAndPost(canvas);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        drawFrame();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        drawFrame();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
