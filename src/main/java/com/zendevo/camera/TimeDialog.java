/*
 * Picks one end of a time range as an hour and a half hour, then reports it through confirm. The
 * hour range is bounded by the other end, so a start stays before the end hour and an end after
 * the start hour. Minutes come back only as 0 or 30.
 */
package com.zendevo.camera;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.talvefen.SmartHome.xiaosi.R;

/**
 * 开始，结束时间对话框
 */
public abstract class TimeDialog extends Dialog {
    private Activity activity;
    private boolean isStart;
    private int startHour, startMinute, endHour, endMinute;

    /**
     * isStart picks which end is edited. Both ends are passed so the hour range can keep start
     * before end.
     */
    public TimeDialog(@NonNull Activity context, boolean isStart, int startHour, int startMinute, int endHour, int endMinute) {
        super(context, R.style.ActionSheetDialogStyle);
        this.activity = context;
        this.isStart = isStart;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time);

        setViewLocation();

        final NumberPicker hourPicker = findViewById(R.id.hourPicker);
        final NumberPicker minutePicker = findViewById(R.id.minutePicker);

        // Two positions labelled 00 and 30. The labels are set while the range is still the
        // default 0 to 0, the range is then widened to 0 to 1, and the position is mapped back to
        // 0 or 30 on confirm.
        minutePicker.setDisplayedValues(new String[]{"00", "30"});
        minutePicker.setMaxValue(1);

        // Blocks focus on the pickers' inner text fields, so values change only by scrolling.
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if (isStart) {
            // A start minute below 30 selects 00; a minute of 30 or more selects 30.
            minutePicker.setValue(startMinute < 30 ? 0 : 1);

            hourPicker.setMinValue(0);
            // The start hour can go up to one below the end hour, so an end of 8 gives 0 to 7; an
            // end hour of 0 keeps the maximum at 0.
            hourPicker.setMaxValue(endHour - 1 >= 0 ? endHour - 1 : 0);
            // 先设范围再设值，否则会被默认范围截断
            hourPicker.setValue(startHour);

        } else {
            minutePicker.setValue(endMinute < 30 ? 0 : 1);

            // The end hour begins one after the start hour, so a start of 22 leaves only 23.
            hourPicker.setMinValue(startHour + 1);
            hourPicker.setMaxValue(23);
            hourPicker.setValue(endHour);
        }

        Button btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the value before dismissing, so the subclass handles it while this
                // dialog is still showing.
                confirm(hourPicker.getValue(), minutePicker.getValue() == 0 ? 0 : 30);
                TimeDialog.this.dismiss();
            }
        });

    }

    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.x = 0;// 设置x坐标
        p.y = screenHeight;// 设置y坐标
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.onWindowAttributesChanged(p);
    }

    abstract void confirm(int hour, int minute);
}
