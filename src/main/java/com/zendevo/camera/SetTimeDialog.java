/*
 * Lets the user edit a seven-entry weekly arming schedule. The caller's array is copied into
 * operationSchedule. The presets, the custom week picker, the all-day switch and the start and end
 * time pickers all rewrite that copy, and only the confirm button hands it to the subclass through
 * onSetTime. The time field carries the value that presets write into each enabled day. startHour,
 * startMinute, endHour and endMinute feed TimeDialog and are recombined by CameraUtil.getTime
 * whenever one end changes. The loops treat an entry of 0 as an off day and any positive entry as
 * an on day.
 */
package com.zendevo.camera;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zendevo.camera.util.CameraUtil;
import com.talvefen.SmartHome.xiaosi.R;

/**
 * 布防时间,日程表
 */
public abstract class SetTimeDialog extends Dialog implements View.OnClickListener {

    private Activity activity;

    private String title;
    /**
     * The caller's array, used only for the initial time value and the initial all-day state;
     * nothing here writes to it.
     */
    private long[] schedule;
    /**
     * Working copy that every control edits, so closing with back leaves the caller's schedule as
     * it was.
     */
    private long[] operationSchedule;

    private ImageButton imgBtnBack;
    private View layEveryDay, layWorkDay, layWeekend, layCustom, layStart, layEnd;
    private RadioButton radioBtnEveryDay, radioBtnWorkDay, radioBtnWeekend, radioBtnCustom;
    private TextView textStart, textEnd, textCustom;
    private TextView textConfirm;

    /**
     * Value the presets write into each day they turn on. It starts from the caller's schedule and
     * is replaced whenever a start or end time is confirmed or all day is checked.
     */
    private long time;
    /**
     * Picker state, rounded to half hours: minutes are 0 or 30, except that endMinute may also
     * stay 59.
     */
    private int startHour, startMinute, endHour, endMinute;

    /**
     * schedule may hold at most seven entries, or arraycopy throws; entries it lacks stay 0,
     * meaning off. Because the copy is made here, edits made while the dialog is open never reach
     * the caller's array.
     */
    SetTimeDialog(@NonNull Activity context, String title, long[] schedule) {
        super(context, R.style.ActionSheetDialogStyle);
        this.activity = context;
        this.title = title;
        this.schedule = schedule;
        this.operationSchedule = new long[7];
        time = CameraUtil.getTime(this.schedule);
        System.arraycopy(schedule, 0, operationSchedule, 0, schedule.length);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_set_time);

        setViewLocation();

        imgBtnBack = findViewById(R.id.ibtn_back);

        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setText(title);
        textConfirm = findViewById(R.id.textConfirm);

        layEveryDay = findViewById(R.id.layEveryDay);
        radioBtnEveryDay = findViewById(R.id.radioBtnEveryDay);

        layWorkDay = findViewById(R.id.layWorkDay);
        radioBtnWorkDay = findViewById(R.id.radioBtnWorkDay);

        layWeekend = findViewById(R.id.layWeekend);
        radioBtnWeekend = findViewById(R.id.radioBtnWeekend);

        layCustom = findViewById(R.id.layCustom);
        radioBtnCustom = findViewById(R.id.radioBtnCustom);

        layStart = findViewById(R.id.layStart);
        layEnd = findViewById(R.id.layEnd);
        textStart = findViewById(R.id.textStart);
        textEnd = findViewById(R.id.textEnd);
        textCustom = findViewById(R.id.textCustom);

        Switch switchDay = findViewById(R.id.switchDay);

        // The all-day state is read from the caller's schedule, and while it holds, the start and
        // end rows are hidden.
        boolean isAllDay = CameraUtil.isAllDay(schedule);
        switchDay.setChecked(isAllDay);
        layStart.setVisibility(isAllDay ? View.GONE : View.VISIBLE);
        layEnd.setVisibility(isAllDay ? View.GONE : View.VISIBLE);

        // 开始时间
        String startTime = CameraUtil.getTime(time, false);
        // Splits the formatted start time at the colon. The label keeps this text as it is, while
        // the picker fields are rounded down to a half hour: for example, 07:45 gives 7 and 30,
        // and 07:10 gives 7 and 0.
        startHour = Integer.valueOf(startTime.split(":")[0]);
        startMinute = Integer.valueOf(startTime.split(":")[1]);
        startMinute = (startMinute == 0 || startMinute == 30) ? startMinute :
                (startMinute > 30) ? 30 : 0;
        // 结束时间
        String endTime = CameraUtil.getTime(time, true);
        endHour = Integer.valueOf(endTime.split(":")[0]);
        endMinute = Integer.valueOf(endTime.split(":")[1]);
        // Same half-hour rounding for the end time, but the end of the day, 23:59, stays so
        // that the last half hour is kept.
        endMinute = (endMinute == 0 || endMinute == 30 || endMinute == 59) ? endMinute :
                (endMinute > 30) ? 30 : 0;

        textStart.setText(startTime);
        textEnd.setText(endTime);

        switchDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only days already on receive the all-day value; days off stay 0, and the presets
                // write it from now on. Unchecking rewrites no entry and only shows the start and
                // end rows again.
                if (isChecked) {
                    // 全天
                    time = CameraUtil.getAllDay();
                    for (int i = 0; i < operationSchedule.length; i++) {
                        if (operationSchedule[i] > 0) {
                            operationSchedule[i] = CameraUtil.getAllDay();
                        }
                    }
                }
                layStart.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                layEnd.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        imgBtnBack.setOnClickListener(this);
        layEveryDay.setOnClickListener(this);
        layWorkDay.setOnClickListener(this);
        layWeekend.setOnClickListener(this);
        layCustom.setOnClickListener(this);
        layStart.setOnClickListener(this);
        layEnd.setOnClickListener(this);
        textConfirm.setOnClickListener(this);

        // Each preset radio shows whether the working copy already matches it. Custom is checked,
        // with its day list shown, only when none of the three presets match.
        radioBtnEveryDay.setChecked(CameraUtil.isEveryDay(operationSchedule));
        radioBtnWorkDay.setChecked(CameraUtil.isWorkDay(operationSchedule));
        radioBtnWeekend.setChecked(CameraUtil.isWeekend(operationSchedule));
        if (CameraUtil.isEveryDay(operationSchedule) ||
                CameraUtil.isWorkDay(operationSchedule) ||
                CameraUtil.isWeekend(operationSchedule)) {
            radioBtnCustom.setChecked(false);
            textCustom.setText("");
        } else {
            radioBtnCustom.setChecked(true);
            textCustom.setText(CameraUtil.getScheduleStr(operationSchedule));
        }

        ((AdvancedCameraActivityOne) activity).getAudioAlarmConfig();
    }

    /**
     * Stretches the window to fill the screen on a white background, with y set to the screen
     * height; onWindowAttributesChanged applies the edited params to the window.
     */
    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        p.x = 0;// 设置x坐标
        p.y = screenHeight;// 设置y坐标
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.onWindowAttributesChanged(p);
    }

    @Override
    public void onClick(View view) {
        // Back closes without calling onSetTime, so every edit to the working copy is dropped.
        if (view == imgBtnBack) {
            this.dismiss();
        } else if (layEveryDay == view) {
            // Every day gets the current time value, including days that were off.
            for (int i = 0; i < operationSchedule.length; i++) {
                operationSchedule[i] = time;
            }

            radioBtnEveryDay.setChecked(true);
            radioBtnCustom.setChecked(false);
            radioBtnWeekend.setChecked(false);
            radioBtnWorkDay.setChecked(false);
            textCustom.setText("");
        } else if (layWorkDay == view) {
            // Indices 0 to 4 are the workdays and 5 and 6 the weekend, as the two presets split
            // them; the other group is set to 0, meaning off.
            for (int i = 0; i < 5; i++) {
                operationSchedule[i] = time;
            }
            operationSchedule[5] = 0;
            operationSchedule[6] = 0;
            radioBtnEveryDay.setChecked(false);
            radioBtnCustom.setChecked(false);
            radioBtnWeekend.setChecked(false);
            radioBtnWorkDay.setChecked(true);
            textCustom.setText("");
        } else if (layWeekend == view) {
            for (int i = 0; i < 5; i++) {
                operationSchedule[i] = 0;
            }

            operationSchedule[5] = time;
            operationSchedule[6] = time;
            radioBtnEveryDay.setChecked(false);
            radioBtnCustom.setChecked(false);
            radioBtnWeekend.setChecked(true);
            radioBtnWorkDay.setChecked(false);
            textCustom.setText("");
        } else if (layCustom == view) {
            // WeekDialog receives the working array itself. Its confirmed result is copied back
            // into that same array in place, so the reference held here stays the one that
            // onSetTime receives.
            WeekDialog dialog = new WeekDialog(activity, operationSchedule) {
                @Override
                void onWeekConfirm(long[] schedule) {
                    System.arraycopy(schedule, 0, operationSchedule, 0, schedule.length);

                    radioBtnEveryDay.setChecked(false);
                    radioBtnCustom.setChecked(true);
                    radioBtnWeekend.setChecked(false);
                    radioBtnWorkDay.setChecked(false);
                    textCustom.setText(CameraUtil.getScheduleStr(operationSchedule));
                }
            };
            dialog.show();
        } else if (layStart == view) {
            // Both ends are passed so that TimeDialog can keep the start hour below the end hour.
            TimeDialog dialog = new TimeDialog(activity, true, startHour, startMinute, endHour, endMinute) {
                @Override
                void confirm(int hour, int minute) {
                    startHour = hour;
                    startMinute = minute;
                    // Recomputes the value from all four fields, then rewrites only the days
                    // already on, so days that are off stay 0. The field is updated as well, so
                    // later presets use the new times. The local name shadows the field, hence the
                    // qualified assignment.
                    long time = CameraUtil.getTime(startHour, startMinute, endHour, endMinute);
                    System.out.println("=====================time:" + time);
                    for (int i = 0; i < operationSchedule.length; i++) {
                        if (operationSchedule[i] > 0) {
                            operationSchedule[i] = time;
                        }
                    }
                    SetTimeDialog.this.time = time;
                    textStart.setText(CameraUtil.getTime(time, false));
                }
            };
            dialog.show();
        } else if (layEnd == view) {
            TimeDialog dialog = new TimeDialog(activity, false, startHour, startMinute, endHour, endMinute) {
                @Override
                void confirm(int hour, int minute) {
                    endHour = hour;
                    endMinute = minute;
                    // Same steps as the start case, using the new end; the end label is formatted
                    // with the end flag set.
                    long time = CameraUtil.getTime(startHour, startMinute, endHour, endMinute);
                    for (int i = 0; i < operationSchedule.length; i++) {
                        if (operationSchedule[i] > 0) {
                            operationSchedule[i] = time;
                        }
                    }
                    SetTimeDialog.this.time = time;
                    textEnd.setText(CameraUtil.getTime(time, true));
                }
            };
            dialog.show();
        } else if (textConfirm == view) {
            // Hands the subclass the working copy itself and then closes; this is the only path
            // that reports changes.
            onSetTime(operationSchedule);
            this.dismiss();
        }

    }

    /**
     * Receives the seven-entry schedule the user built, once per tap on confirm.
     */
    abstract void onSetTime(long[] schedule);
}
