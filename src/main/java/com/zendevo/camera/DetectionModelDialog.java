/*
 * Offers a choice between two options, object and body, in a full-width dialog and calls the
 * matching abstract method before dismissing. The constructor flag marks which option is current.
 * That option's text is drawn in a fixed highlight colour, and the other in the bar_grey colour
 * resource. A touch outside closes the dialog without calling either method.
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
import android.widget.TextView;

import com.talvefen.SmartHome.xiaosi.R;

public abstract class DetectionModelDialog extends Dialog {

    private Activity activity;

    /**
     * True when body is the current option; it only decides which text is highlighted.
     */
    private boolean isBody;

    public DetectionModelDialog(@NonNull Activity activity, boolean isBody) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        this.isBody = isBody;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_detection_model);

        TextView textObject = findViewById(R.id.textObject);
        TextView textBody = findViewById(R.id.textBody);

        setViewLocation();
        setCanceledOnTouchOutside(true);

        // Example: with isBody true, textObject is greyed and textBody is highlighted.
        if (isBody) {
            textObject.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
            textBody.setTextColor(Color.parseColor("#005cb9"));
        } else {
            textBody.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
            textObject.setTextColor(Color.parseColor("#005cb9"));
        }

        textObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss and fires even if the chosen option was already
                // current.
                object();
                dismiss();
            }
        });

        textBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                body();
                dismiss();
            }
        });
    }

    /**
     * Same placement as the other dialogs: x 0, y set to the display height, full width and
     * content height.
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

    protected abstract void object();

    protected abstract void body();
}
