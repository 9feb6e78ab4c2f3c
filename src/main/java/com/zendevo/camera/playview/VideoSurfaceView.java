package com.zendevo.camera.playview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.daltavia.sdk.FosSdkJNI;
import com.daltavia.sdk.FrameData;

import java.nio.ByteBuffer;

/**
 * Shows one camera's video. startDraw pulls decoded RGBA frames from the SDK on its own thread,
 * live when bLive is set, else SD card playback, and draws each one stretched over the whole view.
 * A frame goes onto the surface when the surface gives a canvas; the newest frame is also kept and
 * drawn in the view's own draw pass, so it shows where the surface gives none.
 */
public class VideoSurfaceView extends SurfaceView {
    /** Frame buffer size, enough for a 1920x1080 RGBA frame. */
    private static final int MAX_FRAME_BYTES = 1920 * 1080 * 4;
    /** Pause between polls while no new frame is due. */
    private static final long POLL_MS = 10;

    public boolean bLive;
    private final Object frameLock = new Object();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private DrawThread drawThread;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Starts drawing the frames of this camera handle. A draw already running is stopped first,
     * so calling it again switches to the new handle.
     */
    public void startDraw(int handle) {
        stopDraw();
        drawThread = new DrawThread(handle, bLive);
        drawThread.start();
    }

    /**
     * Ends the draw thread. The last frame stays on screen.
     */
    public void stopDraw() {
        if (drawThread != null) {
            drawThread.isStop = true;
            drawThread = null;
        }
    }

    /**
     * A view that leaves its window draws no more.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopDraw();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    private void drawFrame(Canvas canvas) {
        synchronized (frameLock) {
            if (frame != null) {
                canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), paint);
            }
        }
    }

    /**
     * Copies one frame into the kept bitmap, which is replaced only when the picture size changes.
     */
    private void keepFrame(FrameData frameData) {
        synchronized (frameLock) {
            if (frame == null || frame.getWidth() != frameData.picWidth || frame.getHeight() != frameData.picHeight) {
                frame = Bitmap.createBitmap(frameData.picWidth, frameData.picHeight, Bitmap.Config.ARGB_8888);
            }
            frame.copyPixelsFromBuffer(ByteBuffer.wrap(frameData.data, 0, frameData.len));
        }
    }

    private class DrawThread extends Thread {
        private volatile boolean isStop = false;
        private final int handle;
        private final boolean live;

        DrawThread(int handle, boolean live) {
            this.handle = handle;
            this.live = live;
        }

        @Override
        public void run() {
            FrameData frameData = new FrameData();
            frameData.data = new byte[MAX_FRAME_BYTES];
            while (!isStop) {
                int ret = live ? FosSdkJNI.GetVideoData(handle, frameData) : FosSdkJNI.GetPBVideoData(handle, frameData);
                if (ret != 0) {
                    try {
                        Thread.sleep(POLL_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                keepFrame(frameData);
                Canvas canvas = getHolder().lockCanvas();
                if (canvas != null) {
                    drawFrame(canvas);
                    getHolder().unlockCanvasAndPost(canvas);
                } else {
                    postInvalidate();
                }
            }
        }
    }
}
