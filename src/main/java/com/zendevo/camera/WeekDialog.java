/*
 * Weekday picker over a caller-supplied schedule array, index 0 for Monday through 6 for Sunday,
 * where an entry above 0 means the day is on. The constructor fixes one time value. onCreate binds
 * eight buttons and paints each day from the array, and onClick flips one day between 0 and that
 * time value and repaints it. Confirm passes the array to the subclass's onWeekConfirm and
 * dismisses. The array is held without copying here, so each tap changes the caller's own array at
 * once, even if the dialog is closed without Confirm.
 */
package com.zendevo.camera;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zendevo.camera.util.CameraUtil;
import com.talvefen.SmartHome.xiaosi.R;

public abstract class WeekDialog extends Dialog implements View.OnClickListener {

    /**
     * Edited in place; onClick indexes 0 to 6 directly, so the array needs at least seven entries
     * or a tap on a missing day throws ArrayIndexOutOfBoundsException.
     */
    private long[] schedule;
    /**
     * Value written into a day when it is switched on.
     */
    private long time;

    private Activity activity;
    private Button btnMonday, btnTuesday, btnWednesday, btnThursday, btnFriday, btnSaturday, btnSunday, btnConfirm;

    public WeekDialog(@NonNull Activity activity, long[] schedule) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.schedule = schedule;
        // A result of 0 from CameraUtil.getTime is replaced by CameraUtil.getAllDay, because a day
        // set to 0 would read as off under the > 0 test used throughout, and switching it on would
        // have no visible effect.
        time = CameraUtil.getTime(schedule);
        if (time == 0) {
            time = CameraUtil.getAllDay();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_week);
        // Runs after setContentView so the window already holds the layout; see setViewLocation
        // for the placement.
        setViewLocation();
        btnMonday = findViewById(R.id.btnMonday);
        btnTuesday = findViewById(R.id.btnTuesday);
        btnWednesday = findViewById(R.id.btnWednesday);
        btnThursday = findViewById(R.id.btnThursday);
        btnFriday = findViewById(R.id.btnFriday);
        btnSaturday = findViewById(R.id.btnSaturday);
        btnSunday = findViewById(R.id.btnSunday);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnMonday.setOnClickListener(this);
        btnTuesday.setOnClickListener(this);
        btnWednesday.setOnClickListener(this);
        btnThursday.setOnClickListener(this);
        btnFriday.setOnClickListener(this);
        btnSaturday.setOnClickListener(this);
        btnSunday.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        // Paints each button from its entry: above 0 gives shape_blue_btn with white text,
        // otherwise shape_week_btn with the bar_grey colour, so zero and negative entries both
        // show as off. Entries past index 6 match no case and are skipped, and a shorter array
        // leaves the later buttons as the layout draws them.
        for (int i = 0; i < schedule.length; i++) {
            switch (i) {
                case 0:
                    btnMonday.setBackground(getContext().getResources().getDrawable(schedule[i] > 0 ? R.drawable.shape_blue_btn : R.drawable.shape_week_btn));
                    btnMonday.setTextColor(schedule[i] > 0 ? Color.WHITE : getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                    break;
                case 1:
                    btnTuesday.setBackground(getContext().getResources().getDrawable(schedule[i] > 0 ? R.drawable.shape_blue_btn : R.drawable.shape_week_btn));
                    btnTuesday.setTextColor(schedule[i] > 0 ? Color.WHITE : getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                    break;
                case 2:
                    btnWednesday.setBackground(getContext().getResources().getDrawable(schedule[i] > 0 ? R.drawable.shape_blue_btn : R.drawable.shape_week_btn));
                    btnWednesday.setTextColor(schedule[i] > 0 ? Color.WHITE : getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                    break;
                case 3:
                    btnThursday.setBackground(getContext().getResources().getDrawable(schedule[i] > 0 ? R.drawable.shape_blue_btn : R.drawable.shape_week_btn));
                    btnThursday.setTextColor(schedule[i] > 0 ? Color.WHITE : getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                    break;
                case 4:
                    btnFriday.setBackground(getContext().getResources().getDrawable(schedule[i] > 0 ? R.drawable.shape_blue_btn : R.drawable.shape_week_btn));
                    btnFriday.setTextColor(schedule[i] > 0 ? Color.WHITE : getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                    break;
                case 5:
                    btnSaturday.setBackground(getContext().getResources().getDrawable(schedule[i] > 0 ? R.drawable.shape_blue_btn : R.drawable.shape_week_btn));
                    btnSaturday.setTextColor(schedule[i] > 0 ? Color.WHITE : getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                    break;
                case 6:
                    btnSunday.setBackground(getContext().getResources().getDrawable(schedule[i] > 0 ? R.drawable.shape_blue_btn : R.drawable.shape_week_btn));
                    btnSunday.setTextColor(schedule[i] > 0 ? Color.WHITE : getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                    break;
            }
        }
    }

    /**
     * Same placement as in VoiceDialog, with x 0, y set to the screen height and full width, but
     * the height is WRAP_CONTENT and the background is left unchanged, so the window is only as
     * tall as its content.
     */
    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = height; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        this.onWindowAttributesChanged(lp);
    }

    /**
     * Each day button toggles its own index: an entry above 0 becomes 0 and repaints grey, and
     * anything else becomes time and repaints blue. Example: with time T and schedule[2] = 0,
     * tapping Wednesday sets schedule[2] to T, and tapping again sets it back to 0. A negative
     * entry counts as off, so one tap sets it to T.
     */
    @Override
    public void onClick(View view) {
        if (view == btnMonday) {
            if (schedule[0] > 0) {
                schedule[0] = 0;
                btnMonday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_week_btn));
                btnMonday.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
            } else {
                schedule[0] = time;
                btnMonday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_blue_btn));
                btnMonday.setTextColor(Color.WHITE);
            }
        } else if (view == btnTuesday) {
            if (schedule[1] > 0) {
                schedule[1] = 0;
                btnTuesday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_week_btn));
                btnTuesday.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
            } else {
                schedule[1] = time;
                btnTuesday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_blue_btn));
                btnTuesday.setTextColor(Color.WHITE);
            }
        } else if (view == btnWednesday) {
            if (schedule[2] > 0) {
                schedule[2] = 0;
                btnWednesday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_week_btn));
                btnWednesday.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
            } else {
                schedule[2] = time;
                btnWednesday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_blue_btn));
                btnWednesday.setTextColor(Color.WHITE);
            }
        } else if (view == btnThursday) {
            if (schedule[3] > 0) {
                schedule[3] = 0;
                btnThursday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_week_btn));
                btnThursday.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
            } else {
                schedule[3] = time;
                btnThursday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_blue_btn));
                btnThursday.setTextColor(Color.WHITE);
            }
        } else if (view == btnFriday) {
            if (schedule[4] > 0) {
                schedule[4] = 0;
                btnFriday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_week_btn));
                btnFriday.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
            } else {
                schedule[4] = time;
                btnFriday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_blue_btn));
                btnFriday.setTextColor(Color.WHITE);
            }
        } else if (view == btnSaturday) {
            if (schedule[5] > 0) {
                schedule[5] = 0;
                btnSaturday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_week_btn));
                btnSaturday.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
            } else {
                schedule[5] = time;
                btnSaturday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_blue_btn));
                btnSaturday.setTextColor(Color.WHITE);
            }
        } else if (view == btnSunday) {
            if (schedule[6] > 0) {
                schedule[6] = 0;
                btnSunday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_week_btn));
                btnSunday.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
            } else {
                schedule[6] = time;
                btnSunday.setBackground(getContext().getResources().getDrawable(R.drawable.shape_blue_btn));
                btnSunday.setTextColor(Color.WHITE);
            }
        } else if (view == btnConfirm) {
            // The callback runs before dismiss and receives the same array reference the
            // constructor got, so the caller sees the final toggles whether it reads this argument
            // or its own array.
            onWeekConfirm(schedule);
            dismiss();
        }
    }

    /**
     * Package-private, so an implementing subclass must live in com.zendevo.camera; it is called
     * only from the Confirm branch of onClick.
     */
    abstract void onWeekConfirm(long[] schedule);
}
