/*
 * An abstract bottom sheet that offers three choices, Open, Close and Auto, and highlights the
 * current one from the mode passed in. Tapping a choice calls the matching abstract hook and then
 * dismisses the sheet, so subclasses supply only the action for each choice.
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

public abstract class ModelDialog extends Dialog{

    private Activity activity;
    private int mode;

    public ModelDialog(@NonNull Activity context, int mode) {
        super(context, R.style.ActionSheetDialogStyle);
        this.activity = context;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_model);

        TextView textOpen = findViewById(R.id.textOpen);
        TextView textClose = findViewById(R.id.textClose);
        TextView textAuto = findViewById(R.id.textAuto);

        setViewLocation();
        // A tap outside the sheet dismisses it without calling any of the three hooks.
        setCanceledOnTouchOutside(true);

        // Mode 0 highlights Auto, 1 highlights Open, and 2 highlights Close. Any other value
        // leaves every option in its layout colour.
        switch (mode) {
            case 0:
                textOpen.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textClose.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textAuto.setTextColor(Color.parseColor("#005cb9"));
                break;

            case 1:
                textAuto.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textClose.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textOpen.setTextColor(Color.parseColor("#005cb9"));
                break;

            case 2:
                textAuto.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textOpen.setTextColor(getContext().getResources().getColor(com.luck.picture.lib.R.color.bar_grey));
                textClose.setTextColor(Color.parseColor("#005cb9"));
                break;
        }

        textOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hook runs before dismiss, so while it runs the dialog still reports that it
                // is showing.
                open();
                dismiss();
            }
        });

        textClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
                dismiss();
            }
        });

        textAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auto();
                dismiss();
            }
        });
    }

    /**
     * Works like the full-screen sheets but uses WRAP_CONTENT height, so the window is only as
     * tall as its three options, and it keeps the style's background.
     */
    private void setViewLocation() {
        // 重新定位窗口位置
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取窗口管理器获取当前屏幕大小，然后将其复制到DisplayMetrics对象中
        int screenHeight = dm.heightPixels;

        Window window  = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.x = 0;
        lp.y = screenHeight;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        onWindowAttributesChanged(lp);
    }

    /**
     * Called on the UI thread from the option's click listener, before the sheet closes; close and
     * auto are called the same way.
     */
    protected abstract void open();

    protected abstract void close();

    protected abstract void auto();
}
