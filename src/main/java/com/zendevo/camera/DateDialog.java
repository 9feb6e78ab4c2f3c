/*
 * Shows a date picker in a full-width dialog. When the confirm button is pressed, it passes the
 * chosen date to the abstract confirm and then closes. The picker starts at the constructor's
 * calendar and writes each change straight back into that same Calendar object. As a result, the
 * caller's instance is modified even if the dialog is closed without confirming.
 */
package com.zendevo.camera;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import com.talvefen.SmartHome.xiaosi.R;

import java.util.Calendar;

public abstract class DateDialog extends Dialog {

    private Activity activity;
    private Calendar curCalendar;

    public DateDialog(@NonNull Activity activity, Calendar calendar) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        curCalendar = calendar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date);
        setViewLocation();
        DatePicker datePicker = findViewById(R.id.dataPicker);
        // Month is zero-based in both Calendar and DatePicker, so values pass through unchanged;
        // for example, March is 2 on both sides.
        datePicker.init(curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                curCalendar.set(Calendar.YEAR, year);
                curCalendar.set(Calendar.MONTH, monthOfYear);
                // Calendar.DATE is the same field as the DAY_OF_MONTH used to start the picker.
                curCalendar.set(Calendar.DATE, dayOfMonth);
            }
        });
        Button btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirm receives the shared Calendar, not a copy, and the dialog closes
                // afterwards.
                confirm(curCalendar);
                dismiss();
            }
        });
    }

    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;// 新位置X坐标
        lp.y = height;// 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
        onWindowAttributesChanged(lp);
    }

    /**
     * Package-private, so only subclasses in com.zendevo.camera can implement it.
     */
    abstract void confirm(Calendar calendar);
}
