/*
 * Offers three trigger choices, handled as 5, 10 and 15, and reports the choice through one
 * abstract hook per option. The current triggerTime only decides which option is highlighted.
 * Tapping an option calls its hook and then closes the dialog, while touching outside closes it
 * without calling any hook.
 */
package com.zendevo.camera;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvefen.SmartHome.xiaosi.R;

/**
 * 布防 触发
 */
public abstract class TriggerTimeDialog extends Dialog {
    private Activity activity;
    /**
     * The current setting; only the values 5, 10 and 15 change the option colours.
     */
    private int triggerTime;

    /**
     * Called when the five option is tapped, just before the dialog closes.
     */
    protected abstract void five();

    /**
     * Called when the ten option is tapped, just before the dialog closes.
     */
    protected abstract void ten();

    /**
     * Called when the fifteen option is tapped, just before the dialog closes.
     */
    protected abstract void fifteen();

    public TriggerTimeDialog(@NonNull Activity context, int triggerTime) {
        super(context, R.style.ActionSheetDialogStyle);
        this.activity = context;
        this.triggerTime = triggerTime;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trigger_time);

        TextView textFive = findViewById(R.id.textFive);
        TextView textTen = findViewById(R.id.textTen);
        TextView textFifteen = findViewById(R.id.textFifteen);

        setViewLocation();
        // Touching outside dismisses the dialog without calling five, ten or fifteen.
        setCanceledOnTouchOutside(true);

        // Highlights the option that matches the current value and greys the other two; any other
        // value leaves all three with their layout colours.
        switch (triggerTime) {
            case 5:
                // The grey comes from the picture library's colour resources, while the highlight
                // is a fixed parsed colour.
                textTen.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textFifteen.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textFive.setTextColor(Color.parseColor("#005cb9"));
                break;
            case 10:
                textFive.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textFifteen.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textTen.setTextColor(Color.parseColor("#005cb9"));
                break;
            case 15:
                textFive.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textTen.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textFifteen.setTextColor(Color.parseColor("#005cb9"));
                break;
            default:
                break;
        }

        textFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hook runs first and the dialog then closes; the other two options keep the
                // same order.
                five();
                TriggerTimeDialog.this.dismiss();
            }
        });

        textTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ten();
                TriggerTimeDialog.this.dismiss();
            }
        });

        textFifteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fifteen();
                TriggerTimeDialog.this.dismiss();
            }
        });
    }

    /**
     * Full width, height fitted to the content, with y set to the screen height.
     */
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
}
