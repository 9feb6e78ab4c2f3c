/*
 * Shows the arming settings screen: a volume bar, plus entries that ask the hosting activity to
 * open the humanoid and voice dialogs. The activity must be AdvancedCameraActivityOne, because
 * every action is forwarded to it by a cast. Volume goes out to the activity when the user
 * releases the bar and comes in through updateAudioVolume.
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
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.zendevo.camera.helper.FosSdkHelper;
import com.talvefen.SmartHome.xiaosi.R;

/**
 * 布防设置
 */
public class SettingsDialog extends Dialog implements View.OnClickListener {
    static {
        // Runs once, when the class is first loaded, before any dialog is built.
        FosSdkHelper.initSDK();
    }

    private Activity activity;

    private SeekBar seekBar;

    private ImageButton imgBtnBack;
    private View layHumanoid, layVoice;

    public SettingsDialog(@NonNull Activity context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.activity = context;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings);
        setViewLocation();

        imgBtnBack = findViewById(R.id.ibtn_back);
        layHumanoid = findViewById(R.id.layHumanoid);
        layVoice = findViewById(R.id.layVoice);
        seekBar = findViewById(R.id.seekBar);

        imgBtnBack.setOnClickListener(this);
        layHumanoid.setOnClickListener(this);
        layVoice.setOnClickListener(this);

        ((AdvancedCameraActivityOne)activity).getAudioVolume();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the end of a drag reports the volume, so one gesture sends one value rather
            // than one per step. Progress set by updateAudioVolume fires onProgressChanged but not
            // this callback, so it is not sent back.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((AdvancedCameraActivityOne)activity).setAudioVolume(seekBar.getProgress());
            }
        });
    }

    /**
     * Fills the screen on a white background, with y set to the screen height.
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
        if (view == imgBtnBack) {
            this.dismiss();
        } else if (view == layHumanoid) {
            ((AdvancedCameraActivityOne) activity).showHumanoidDialog();
        } else if (view == layVoice) {
            ((AdvancedCameraActivityOne) activity).showVoiceDialog();
        }
    }

    /**
     * isShowing stays false until show has run onCreate, which assigns seekBar, so a value
     * arriving before then or after dismiss is ignored.
     */
    void updateAudioVolume(int volume) {
        if (isShowing()) {
            seekBar.setProgress(volume);
        }
    }
}
