/*
 * Shows and edits an audio alarm setting in a full-width white dialog, and talks to the host
 * activity through getAudioAlarmConfig and setAudioAlarmConfig. onCreate binds the views, wires
 * the switch and three rows, then asks the host for the current config. updateLayout builds a
 * fresh AudioAlarmSetting and, if the dialog is showing, fills the switch and labels from it. Each
 * later edit, from the switch or from the sensitivity, trigger-time and schedule sub-dialogs,
 * changes that one shared object, refreshes its label and sends the whole object back through
 * setAudioAlarmConfig.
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

import com.daltavia.sdk.AudioAlarmSetting;
import com.zendevo.camera.util.CameraUtil;
import com.talvefen.SmartHome.xiaosi.R;

public class VoiceDialog extends Dialog implements View.OnClickListener {

    /**
     * Stays null until updateLayout runs. Until then the switch and the setting rows do nothing.
     */
    private AudioAlarmSetting setting;
    /**
     * Every config call casts this host to AdvancedCameraActivityOne, starting in onCreate, so any
     * other Activity type throws ClassCastException as soon as the dialog is created.
     */
    private Activity activity;

    private ImageButton imgBtnBack;
    private Switch switchEnable;
    /**
     * onClick tells these rows apart by reference, not by id.
     */
    private View laySensitivity, layTriggerTime, layTime;
    private TextView textSensitivity, textTriggerTime, textTime;

    public VoiceDialog(@NonNull Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_voice);
        setViewLocation();

        imgBtnBack = findViewById(R.id.ibtn_back);
        laySensitivity = findViewById(R.id.laySensitivity);
        layTriggerTime = findViewById(R.id.layTriggerTime);
        layTime = findViewById(R.id.layTime);
        imgBtnBack.setOnClickListener(this);
        laySensitivity.setOnClickListener(this);
        layTriggerTime.setOnClickListener(this);
        layTime.setOnClickListener(this);

        textSensitivity = findViewById(R.id.textSensitivity);
        textTriggerTime = findViewById(R.id.textTriggerTime);
        textTime = findViewById(R.id.textTime);
        switchEnable = findViewById(R.id.switchEnable);
        // Writes 1 for on and 0 for off, the encoding updateLayout reads back with isEnable == 1.
        // setChecked in updateLayout also fires this listener whenever it changes the state, which
        // sends the just-received setting straight back to the host.
        switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Before any setting exists the switch still flips on screen, but nothing is
                // stored or sent.
                if (setting == null) return;
                setting.isEnableAudioAlarm = isChecked ? 1 : 0;
                ((AdvancedCameraActivityOne) activity).setAudioAlarmConfig(setting);
            }
        });

        ((AdvancedCameraActivityOne) activity).getAudioAlarmConfig();
    }

    /**
     * Sets x to 0, y to the screen height in pixels, width and height to MATCH_PARENT, and a white
     * background. lp is the window's own attribute object, so its fields change in place, and
     * onWindowAttributesChanged passes them on. Example: on a 1920-pixel-tall screen lp.y becomes
     * 1920.
     */
    private void setViewLocation() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        lp.x = 0; // 新位置X坐标
        lp.y = height; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        this.onWindowAttributesChanged(lp);
    }

    /**
     * The back button is checked first so it works before updateLayout; every other view returns
     * early while setting is null. Each row opens a sub-dialog seeded with the current value, and
     * each choice updates setting, then the label, then the host.
     */
    @Override
    public void onClick(View view) {
        if (view == imgBtnBack) {
            dismiss();
        } else if (setting == null) {
            return;
        } else if (laySensitivity == view) {
            // Choice-to-code mapping is low 0, normal 1, high 2, lower 3, lowest 4, so the codes
            // do not follow the order of the names.
            SensitivityDialog dialog = new SensitivityDialog(activity, setting.audioAlarmSensitivity) {
                @Override
                protected void low() {
                    setting.audioAlarmSensitivity = 0;
                    textSensitivity.setText(CameraUtil.getSensitivityStr(setting.audioAlarmSensitivity));
                    ((AdvancedCameraActivityOne) activity).setAudioAlarmConfig(setting);
                }

                @Override
                protected void lower() {
                    setting.audioAlarmSensitivity = 3;
                    textSensitivity.setText(CameraUtil.getSensitivityStr(setting.audioAlarmSensitivity));
                    ((AdvancedCameraActivityOne) activity).setAudioAlarmConfig(setting);
                }

                @Override
                protected void lowest() {
                    setting.audioAlarmSensitivity = 4;
                    textSensitivity.setText(CameraUtil.getSensitivityStr(setting.audioAlarmSensitivity));
                    ((AdvancedCameraActivityOne) activity).setAudioAlarmConfig(setting);
                }

                @Override
                protected void normal() {
                    setting.audioAlarmSensitivity = 1;
                    textSensitivity.setText(CameraUtil.getSensitivityStr(setting.audioAlarmSensitivity));
                    ((AdvancedCameraActivityOne) activity).setAudioAlarmConfig(setting);
                }

                @Override
                protected void high() {
                    setting.audioAlarmSensitivity = 2;
                    textSensitivity.setText(CameraUtil.getSensitivityStr(setting.audioAlarmSensitivity));
                    ((AdvancedCameraActivityOne) activity).setAudioAlarmConfig(setting);
                }

            };
            dialog.show();
        } else if (layTriggerTime == view) {
            // Stores 5, 10 or 15 and writes the label as the number plus S, the same format
            // updateLayout uses; snapInterval is not touched here.
            TriggerTimeDialog dialog = new TriggerTimeDialog(activity, setting.triggerInterval) {
                @Override
                protected void five() {
                    setting.triggerInterval = 5;
                    textTriggerTime.setText("5S");
                    ((AdvancedCameraActivityOne) activity).setAudioAlarmConfig(setting);
                }

                @Override
                protected void ten() {
                    setting.triggerInterval = 10;
                    textTriggerTime.setText("10S");
                    ((AdvancedCameraActivityOne) activity).setAudioAlarmConfig(setting);
                }

                @Override
                protected void fifteen() {
                    setting.triggerInterval = 15;
                    textTriggerTime.setText("15S");
                    ((AdvancedCameraActivityOne) activity).setAudioAlarmConfig(setting);
                }
            };
            dialog.show();
        } else if (layTime == view) {
            SetTimeDialog dialog = new SetTimeDialog(activity, "生效时间段", setting.schedule) {
                @Override
                void onSetTime(long[] schedule) {
                    setting.schedule = schedule;
                    // Here this is the SetTimeDialog, not VoiceDialog. The schedule is always
                    // stored in setting, but the label and the send happen only while that
                    // sub-dialog is showing; otherwise the schedule waits in setting and goes out
                    // with the next send from another control.
                    if (this.isShowing()) {
                        textTime.setText(CameraUtil.getScheduleStr(schedule) + " " + CameraUtil.getTimeStr(CameraUtil.getTime(schedule)));
                        ((AdvancedCameraActivityOne) activity).setAudioAlarmConfig(setting);
                    }
                }
            };
            dialog.show();
        }
    }

    /**
     * Replaces setting with a new object on each call, dropping edits made to the old one, and
     * copies triggerInterval into snapInterval too. Views are filled only while the dialog is
     * showing; otherwise the labels keep their old text. Example: triggerInterval 10 gives the
     * label 10S.
     */
    protected void updateLayout(int isEnable, int sensitivity, int linkage, int triggerInterval, long[] schedule) {
        setting = new AudioAlarmSetting();
        setting.isEnableAudioAlarm = isEnable;
        setting.audioAlarmSensitivity = sensitivity;
        setting.linkage = linkage;
        setting.triggerInterval = triggerInterval;
        setting.snapInterval = triggerInterval;
        setting.schedule = schedule;
        if (this.isShowing()) {
            switchEnable.setChecked(isEnable == 1);
            textSensitivity.setText(CameraUtil.getSensitivityStr(sensitivity));
            textTriggerTime.setText(triggerInterval + "S");
            textTime.setText(CameraUtil.getScheduleStr(schedule) + " " + CameraUtil.getTimeStr(CameraUtil.getTime(schedule)));
        }
    }
}
