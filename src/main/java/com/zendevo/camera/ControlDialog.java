/*
 * Shows a full-width dialog with five camera buttons and turns presses into abstract calls that a
 * subclass implements. A long press on a direction button calls up, left, down or right. Lifting
 * or cancelling the touch on any of those four calls stop, and a plain click on the reset button
 * calls reset. Touching outside the dialog closes it.
 */
package com.zendevo.camera;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talvefen.SmartHome.xiaosi.R;

public abstract class ControlDialog extends Dialog implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

    private Activity activity;

    public ControlDialog(@NonNull Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_control);
        setViewLocation();
        setCanceledOnTouchOutside(true);

        View ibtn_camera_reset = findViewById(R.id.ibtn_camera_reset);
        View ibtn_camera_up = findViewById(R.id.ibtn_camera_up);
        View ibtn_camera_left = findViewById(R.id.ibtn_camera_left);
        View ibtn_camera_down = findViewById(R.id.ibtn_camera_down);
        View ibtn_camera_right = findViewById(R.id.ibtn_camera_right);

        ibtn_camera_reset.setOnClickListener(this);
        ibtn_camera_up.setOnTouchListener(this);
        ibtn_camera_left.setOnTouchListener(this);
        ibtn_camera_down.setOnTouchListener(this);
        ibtn_camera_right.setOnTouchListener(this);

        ibtn_camera_up.setOnLongClickListener(this);
        ibtn_camera_left.setOnLongClickListener(this);
        ibtn_camera_down.setOnLongClickListener(this);
        ibtn_camera_right.setOnLongClickListener(this);
    }

    /**
     * Sets x to 0 and y to the display height in pixels, for example 1920 on a 1080 by 1920
     * screen, with full width and a height that wraps the content, then hands the changed
     * attributes to onWindowAttributesChanged.
     */
    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = height; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        onWindowAttributesChanged(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ibtn_camera_reset:
                reset();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            // Releasing or cancelling a touch on a direction button calls stop, which pairs with
            // the direction call made on long press.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stop();
                break;
        }
        // Returning false leaves the event to the view, so its own press handling and long-click
        // detection still run; consuming it here would prevent onLongClick from firing.
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ibtn_camera_up:
                up();
                break;
            case R.id.ibtn_camera_left:
                left();
                break;
            case R.id.ibtn_camera_down:
                down();
                break;
            case R.id.ibtn_camera_right:
                right();
                break;
        }
        // The long click is reported as unhandled; the direction buttons have no click listener
        // here, so nothing else reacts to it.
        return false;
    }

    /**
     * Called on every up or cancel on a direction button, including after short taps that never
     * reached a long press.
     */
    protected abstract void stop();

    protected abstract void reset();

    protected abstract void up();

    protected abstract void left();

    protected abstract void down();

    protected abstract void right();

}
