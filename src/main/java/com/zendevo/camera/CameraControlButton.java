package com.zendevo.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * Image button that ignores presses landing on transparent parts of its current drawable.
 */
public class CameraControlButton extends ImageButton {

	public CameraControlButton(Context context) {
		super(context);
	}

	public CameraControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraControlButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is tested. Returning false there refuses the whole gesture, so later
		// move and up events never reach this button.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Drawable drawable = this.getDrawable().getCurrent();

			// Ignore touches that land on a transparent part of the image
			if (drawable instanceof ColorDrawable) {
				if (((ColorDrawable) drawable).getColor() == Color.TRANSPARENT) {
					return false;
				}
			} else if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// View coordinates go back through the padding and the image matrix to the
				// drawable, then to the bitmap's pixels. A press beside the picture is on nothing.
				float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
				Matrix inverse = new Matrix();
				getImageMatrix().invert(inverse);
				inverse.mapPoints(point);
				Rect bounds = drawable.getBounds();
				int x = (int) Math.floor((point[0] - bounds.left) * bitmap.getWidth() / bounds.width());
				int y = (int) Math.floor((point[1] - bounds.top) * bitmap.getHeight() / bounds.height());
				if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()
						|| bitmap.getPixel(x, y) == Color.TRANSPARENT) {
					return false;
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
