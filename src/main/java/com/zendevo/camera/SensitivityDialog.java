/*
 * Offers five sensitivity choices in a full-width dialog and shows the one matching the
 * constructor's value in the highlight colour. A tap on an option reports the choice through one
 * of five abstract hooks that a subclass must implement. Each tap calls its hook and then
 * dismisses the dialog, while tapping outside dismisses it without calling any hook.
 */
package com.zendevo.camera;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvefen.SmartHome.xiaosi.R;

/**
 * 灵敏度选择对话框
 * 
 */
public abstract class SensitivityDialog extends Dialog {
	private Activity activity;
	/**
	 * The codes map as 0 low, 1 normal, 2 high, 3 lower and 4 lowest; the switch in onCreate sets
	 * this mapping.
	 */
	private int sensitivity;// 初始灵敏度

	/**
	 * The value is read only in onCreate, so it has to be supplied here before the dialog is
	 * shown.
	 */
	public SensitivityDialog(@NonNull Activity activity, int sensitivity) {
		super(activity, R.style.ActionSheetDialogStyle);
		this.activity = activity;
		this.sensitivity = sensitivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sensitivity);
		TextView textLow = findViewById(R.id.textLow);
		TextView textLower = findViewById(R.id.textLower);
		TextView textLowest = findViewById(R.id.textLowest);
		TextView textNormal = findViewById(R.id.textNormal);
		TextView textHigh = findViewById(R.id.textHigh);
		setViewLocation();
		// A tap outside closes the dialog without running any hook, so the subclass is not told of
		// any change.
		setCanceledOnTouchOutside(true);

		// Greys the four other options and gives the matching one the highlight colour; for
		// example, 3 highlights textLower. A value outside 0 to 4 matches no case and leaves every
		// option in its layout colour.
		switch (sensitivity) {
		case 0:
			textLower.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textLowest.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textNormal.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textHigh.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textLow.setTextColor(Color.parseColor("#005cb9"));
			break;
		case 1:
			textLower.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textLowest.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textLow.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textHigh.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textNormal.setTextColor(Color.parseColor("#005cb9"));
			break;
		case 2:
			textLower.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textLowest.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textLow.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textNormal.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textHigh.setTextColor(Color.parseColor("#005cb9"));
			break;
		case 3:
			textHigh.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textLowest.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textLow.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textNormal.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textLower.setTextColor(Color.parseColor("#005cb9"));
			break;
		case 4:
			textLower.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textHigh.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textLow.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textNormal.setTextColor(getContext().getResources().getColor(R.color.bar_grey));
			textLowest.setTextColor(Color.parseColor("#005cb9"));
			break;
		}

		// Each option calls its hook before dismiss, so the subclass acts while the dialog is
		// still showing.
		textLow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				low();
				dismiss();
			}
		});
		textLower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lower();
				dismiss();
			}
		});
		textLowest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lowest();
				dismiss();
			}
		});
		textNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				normal();
				dismiss();
			}
		});
		textHigh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				high();
				dismiss();
			}
		});
	}

	private void setViewLocation() {
		// 获取屏幕高宽
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		// >>设置布局
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;// 新位置X坐标
		lp.y = height;// 新位置Y坐标
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;// 宽度
		// Full width but only as tall as its content, unlike the full-height record dialog; y is
		// set to the screen height and the attributes are applied through
		// onWindowAttributesChanged.
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 高度
		this.onWindowAttributesChanged(lp);
	}

	/**
	 * 低
	 */
	protected abstract void low();

	/**
	 * 较低
	 */
	protected abstract void lower();

	/**
	 * 最低
	 */
	protected abstract void lowest();

	/**
	 * 普通
	 */
	protected abstract void normal();

	/**
	 * 高
	 */
	protected abstract void high();
}
