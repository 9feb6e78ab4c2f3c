/*
 * Robolectric tests for camera view parts. They cover a data-bound SD record row and a pan/tilt
 * button that accepts presses only on its picture's opaque pixels. They also cover a video view
 * fed live frames through the native SDK from a camera whose uid is read from
 * stubs/camera.properties.
 */
package com.zendevo.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daltavia.sdk.FosSdkJNI;
import com.talvefen.SmartHome.xiaosi.R;
import com.talvefen.SmartHome.xiaosi.databinding.LayoutSdRecordItemBinding;
import com.zendevo.camera.playview.VideoSurfaceView;

import java.io.FileReader;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CameraViewPartsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The SD list's row: DataBindingUtil finds the binding, and setOnClick wires the row. */
    @Test
    public void sdRecordRowBindsNameAndClick() {
        LayoutSdRecordItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.layout_sd_record_item, new FrameLayout(context), false);
        assertSame(binding.getRoot().findViewById(R.id.textName), binding.textName);
        // A one-element array lets the lambda record which view was clicked.
        View[] clicked = new View[1];
        binding.setOnClick(v -> clicked[0] = v);
        binding.getRoot().performClick();
        assertSame(binding.getRoot(), clicked[0]);
    }

    /**
     * A pan/tilt button with a picture scaled into its padded box: a press counts only on the
     * picture's opaque pixels, also near the box's edge, beside the picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void controlButtonTakesPressesOnItsOpaquePixelsOnly() {
        // The picture is 10x10: columns 0 to 4 are transparent and columns 5 to 9 are red.
        Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 5; x++) {
                picture.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        CameraControlButton button = new CameraControlButton(context);
        button.setImageBitmap(picture);
        button.setPadding(5, 5, 5, 5);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The 40x40 box with 5 padding leaves 30x30, so FIT_CENTER scales the picture by 3 and it
        // spans x 5 to 35. Its transparent half maps to x 5 to 20.
        button.layout(0, 0, 40, 40);
        // Here x 10 maps to picture column (10-5)/3, about 1, which is transparent.
        assertFalse(button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
        // Here x 30 maps to column about 8, which is red.
        assertTrue(button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 20, 0)));
        // Point 38,38 lies in the padding, past the picture's edge at 35.
        assertFalse(button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 38, 38, 0)));
    }

    /** Live frames of a logged-in camera reach the view: drawn, not blank, and moving. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startDrawShowsLiveFrames() throws Exception {
        Properties camera = new Properties();
        camera.load(new FileReader("stubs/camera.properties"));
        FosSdkJNI.Init();
        int handle = FosSdkJNI.Create("", camera.getProperty("uid"), "admin", "", 88, 88, 0, 0);
        FosSdkJNI.Login(handle, new Integer(-1), 1000);
        FosSdkJNI.OpenVideo(handle, 0, 1000);
        VideoSurfaceView view = new VideoSurfaceView(context);
        view.layout(0, 0, 160, 90);
        view.bLive = true;
        view.startDraw(handle);
        Bitmap shot = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[160 * 90];
        int[] first = null;
        boolean moved = false;
        // The loop polls every 20 ms for up to 5 s and stops once two non-blank captures differ.
        for (long end = System.currentTimeMillis() + 5000; !moved && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Idling the main looper runs work posted by the view before each capture.
            shadowOf(Looper.getMainLooper()).idle();
            view.draw(new Canvas(shot));
            shot.getPixels(pixels, 0, 160, 0, 0, 160, 90);
            // A capture counts only if some pixel is not zero, meaning it is not fully
            // transparent.
            if (Arrays.stream(pixels).anyMatch(p -> p != 0)) {
                if (first == null) {
                    // The clone is needed because the next getPixels overwrites the shared array.
                    first = pixels.clone();
                } else {
                    moved = !Arrays.equals(first, pixels);
                }
            }
        }
        // Drawing stops before the assertions, so it is stopped even when one fails.
        view.stopDraw();
        assertNotNull("no frame drawn", first);
        assertTrue("frames do not change", moved);
    }
}
