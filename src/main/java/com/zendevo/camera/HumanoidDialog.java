/*
 * A full-screen settings sheet for motion detection: a master switch plus rows for sensitivity,
 * trigger interval, schedule and detection model. onCreate wires the views and then asks the host
 * activity to load the current settings, which come back through updateLayout and replace config.
 * Each row opens a picker whose callbacks change one field of config in place, update that row's
 * label and pass the whole config back through setMotionDetectConfig. The host must be an
 * AdvancedCameraActivityOne, because every load and save casts the activity to that type.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.daltavia.sdk.MotionDetectConfig;
import com.zendevo.camera.util.CameraUtil;
import com.talvefen.SmartHome.xiaosi.R;

public class HumanoidDialog extends Dialog implements View.OnClickListener {

    private ImageButton imgBtnBack;
    private View laySensitivity;
    private View layTriggerTime;
    private View layTime;
    private View layModel;

    private TextView textSensitivity;
    private TextView textTriggerTime;
    private TextView textTime;
    private TextView textModel;
    private Switch switchEnable;

    /**
     * Null until updateLayout runs. Until then the switch and the setting rows do nothing.
     */
    private MotionDetectConfig config;

    private Activity activity;

    /**
     * Zero hides the detection-model row and the divider next to it; any other value shows both.
     */
    private int isEnablePIRDetect;

    public HumanoidDialog(@NonNull Activity context, int isEnablePIRDetect) {
        super(context, R.style.ActionSheetDialogStyle);
        this.activity = context;
        this.isEnablePIRDetect = isEnablePIRDetect;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_humanoid);

        setViewLocation();

        imgBtnBack = findViewById(R.id.ibtn_back);

        laySensitivity = findViewById(R.id.laySensitivity);
        layTriggerTime = findViewById(R.id.layTriggerTime);
        layTime = findViewById(R.id.layTime);
        layModel = findViewById(R.id.layModel);
        View viewMode = findViewById(R.id.viewMode);

        imgBtnBack.setOnClickListener(this);
        laySensitivity.setOnClickListener(this);
        layTriggerTime.setOnClickListener(this);
        layTime.setOnClickListener(this);
        layModel.setOnClickListener(this);
        layModel.setVisibility(isEnablePIRDetect==0?View.GONE:View.VISIBLE);
        viewMode.setVisibility(isEnablePIRDetect==0?View.GONE:View.VISIBLE);

        textSensitivity = findViewById(R.id.textSensitivity);
        textTriggerTime = findViewById(R.id.textTriggerTime);
        textTime = findViewById(R.id.textTime);
        textModel = findViewById(R.id.textModel);
        switchEnable = findViewById(R.id.switchEnable);

        // When updateLayout calls setChecked with a value that differs from the switch's current
        // state, this listener fires after config is already set, so the loaded config is sent
        // straight back to the activity.
        switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (config == null) return;
                config.isEnable = isChecked?1:0;
                ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
            }
        });

        ((AdvancedCameraActivityOne)activity).getMotionDetectConfig();
    }

    /**
     * Sizes the window to fill the screen with a white background. It sets lp.y to the screen
     * height in pixels (for example 1920 on a 1080x1920 display) and hands the changed params to
     * onWindowAttributesChanged.
     */
    private void setViewLocation() {
        // 重新定位窗口位置
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取窗口管理器获取当前屏幕大小，然后将其复制到DisplayMetrics对象中
        int screenHeight = dm.heightPixels;

        Window window  = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        lp.x = 0;
        lp.y = screenHeight;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        onWindowAttributesChanged(lp);
    }

    @Override
    public void onClick(View v) {
        // The back button is checked before the null test, so it can close the sheet even before
        // any settings have arrived.
        if (v == imgBtnBack) {
            this.dismiss();

        } else if (config == null) {
            return;
        } else if (laySensitivity == v) {
            // The picker callbacks map to stored codes that are not in order of strength: low 0,
            // normal 1, high 2, lower 3, lowest 4.
            SensitivityDialog sensitivityDialog = new SensitivityDialog(activity, config.sensitivity) {
                @Override
                protected void low() {
                    config.sensitivity = 0;
                    textSensitivity.setText(CameraUtil.getSensitivityStr(config.sensitivity));
                    ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
                }

                @Override
                protected void lower() {
                    config.sensitivity = 3;
                    textSensitivity.setText(CameraUtil.getSensitivityStr(config.sensitivity));
                    ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
                }

                @Override
                protected void lowest() {
                    config.sensitivity = 4;
                    textSensitivity.setText(CameraUtil.getSensitivityStr(config.sensitivity));
                    ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
                }

                @Override
                protected void normal() {
                    config.sensitivity = 1;
                    textSensitivity.setText(CameraUtil.getSensitivityStr(config.sensitivity));
                    ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
                }

                @Override
                protected void high() {
                    config.sensitivity = 2;
                    textSensitivity.setText(CameraUtil.getSensitivityStr(config.sensitivity));
                    ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
                }
            };

            sensitivityDialog.show();

        } else if (layTriggerTime == v) {
            // Only triggerInterval changes here, and snapInterval keeps the value updateLayout
            // copied into it. The label is the number followed by S, for example 10 gives "10S".
            TriggerTimeDialog triggerTimeDialog = new TriggerTimeDialog(activity, config.triggerInterval) {
                @Override
                protected void five() {
                    config.triggerInterval = 5;
                    textTriggerTime.setText("5S");
                    ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
                }

                @Override
                protected void ten() {
                    config.triggerInterval = 10;
                    textTriggerTime.setText("10S");
                    ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
                }

                @Override
                protected void fifteen() {
                    config.triggerInterval = 15;
                    textTriggerTime.setText("15S");
                    ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
                }
            };

            triggerTimeDialog.show();

        } else if (layTime == v) {
            // The new schedule is always stored in config, but the label and the save happen only
            // under the check below.
            SetTimeDialog setTimeDialog = new SetTimeDialog(activity, "侦测时间", config.schedules) {
                @Override
                void onSetTime(long[] schedule) {
                    config.schedules = schedule;
                    // Inside this anonymous subclass, isShowing() resolves to the time picker's
                    // own inherited method, not to this sheet's. If the picker is no longer
                    // showing, the schedule stays in config unsent until a later edit saves the
                    // whole config.
                    if (isShowing()) {
                        textTime.setText(CameraUtil.getScheduleStr(schedule) + " " + CameraUtil.getTimeStr(CameraUtil.getTime(schedule)));
                        ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
                    }
                }
            };

            setTimeDialog.show();

        } else if (layModel == v) {
            // The picker starts on the human option only when isPirAlarmEnable is exactly 1; any
            // other value starts it on object motion.
            DetectionModelDialog detectionModelDialog = new DetectionModelDialog(activity, config.isPirAlarmEnable == 1) {
                @Override
                protected void object() {
                    config.isPirAlarmEnable = 0;
                    config.isMovAlarmEnable = 1;
                    textModel.setText("物体移动");
                    ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
                }

                @Override
                protected void body() {
                    // As with the schedule picker, isShowing() here belongs to the model picker.
                    // Unlike object(), this choice is dropped entirely when that picker is not
                    // showing. The two flags are always set as a pair, so exactly one of them is 1
                    // after either choice.
                    if (isShowing()) {
                        config.isPirAlarmEnable = 1;
                        config.isMovAlarmEnable = 0;
                        textModel.setText("人体");
                        ((AdvancedCameraActivityOne)activity).setMotionDetectConfig(config);
                    }
                }
            };

            detectionModelDialog.show();

        }
    }

    /**
     * Called with the loaded settings. It builds a new config rather than editing the old one, so
     * earlier in-place edits are replaced.
     */
    protected void updateLayout(int isEnable, int isMovAlarmEnable, int isPirAlarmEnable, int alarmType,
                      long[] schedules, int[] areas, int linkage, int sensitivity, int triggerInterval) {
        config = new MotionDetectConfig();
        config.isEnable = isEnable;
        config.isMovAlarmEnable = isMovAlarmEnable;
        config.isPirAlarmEnable = isPirAlarmEnable;
        config.alarmType = alarmType;
        config.schedules = schedules;
        config.areas = areas;
        config.linkage = linkage;
        config.sensitivity = sensitivity;
        config.triggerInterval = triggerInterval;
        // The snap interval is not loaded separately and always equals the trigger interval at
        // load time.
        config.snapInterval = triggerInterval;

        // The views exist only after onCreate, so labels refresh only while this sheet is showing;
        // otherwise only config is replaced.
        if(isShowing()){
            switchEnable.setChecked(isEnable == 1);
            textSensitivity.setText(CameraUtil.getSensitivityStr(sensitivity));
            textTriggerTime.setText(triggerInterval+"S");
            textTime.setText(CameraUtil.getScheduleStr(schedules) + " " + CameraUtil.getTimeStr(CameraUtil.getTime(schedules)));
            // The human flag wins when both flags are 1. If both are 0 the label is empty, for
            // example after a load with isPirAlarmEnable 0 and isMovAlarmEnable 0.
            textModel.setText(isPirAlarmEnable==1?"人体":isMovAlarmEnable==1?"物体移动":"");
        }
    }

}
