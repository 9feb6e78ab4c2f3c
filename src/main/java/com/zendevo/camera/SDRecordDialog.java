/*
 * Shows a full-screen dialog that lists the recordings for one chosen day and plays a selected
 * one. It drives playback through the host AdvancedCameraActivityOne and receives the results back
 * through its package-level callbacks. Opening the dialog requests the first page of the day's
 * list, and updateLayout appends each page and asks for the next until the host's total is
 * reached. Tapping an item stores its name and closes the current playback, and onClosePBVideo
 * then opens the stored file. startDraw, onGetPBVideoTime, onPausePBVideo and onResumePBVideo keep
 * the surface, seek bar and play icon in step, and every one of these callbacks returns early once
 * the dialog is no longer showing.
 */
package com.zendevo.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zendevo.camera.adapter.ASimpleAdapter;
import com.zendevo.camera.adapter.SuperViewHolder;
import com.zendevo.camera.playview.VideoSurfaceView;
import com.talvefen.SmartHome.xiaosi.R;
import com.talvefen.SmartHome.xiaosi.databinding.LayoutSdRecordItemBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SDRecordDialog extends Dialog implements View.OnClickListener {
	private Activity activity;
	private Handler handler;
	private ImageButton imgBtnBack;
	private TextView textDate;
	private VideoSurfaceView videoCamera;
	private View layDate;
	private View layBottom;
	private SeekBar seekBar;
	private ImageView imgPlay;
	private ImageView imgYangSheng;
	private Adapter adapter;
	/**
	 * Midnight, local time, of the day being browsed; the date picker replaces it on confirm.
	 * Milliseconds are not cleared, but they drop out in the division to seconds.
	 */
	private Calendar curCalendar;
	/**
	 * Holds the record names from every page for the current day; it is null until the first
	 * updateLayout and is emptied when the day changes. Its size is also the offset sent with the
	 * next page request.
	 */
	private List<String> recordInfo;
	/**
	 * Tracks whether playback is running, which decides whether the play button pauses or resumes.
	 */
	private boolean isPlay;
	private boolean isOpenAudio;
	/**
	 * Name of the record to open once the current playback has closed; onClosePBVideo reads it,
	 * and dismissal sets it to null so a late close does not reopen anything.
	 */
	private String playFileName;
	/**
	 * Moves the disabled seek bar forward one step every 500 ms while playing, so one step is half
	 * a second; it reschedules itself until it is removed from the handler.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			seekBar.setProgress(seekBar.getProgress() + 1);
			handler.postDelayed(this, 500);
		}
	};

	public SDRecordDialog(@NonNull Activity activity) {
		super(activity, R.style.ActionSheetDialogStyle);
		this.activity = activity;
		handler = new Handler();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sd_record);
		setViewLocation();
		imgBtnBack = findViewById(R.id.imgBtnBack);
		textDate = findViewById(R.id.textDate);
		videoCamera = findViewById(R.id.videoCamera);
		View layCamera = findViewById(R.id.layCamera);
		layDate = findViewById(R.id.layDate);
		layBottom = findViewById(R.id.layBottom);
		seekBar = findViewById(R.id.seekBar);
		imgPlay = findViewById(R.id.imgPlay);
		imgYangSheng = findViewById(R.id.imgYangSheng);
		// Progress comes only from progressRunnable, so the user cannot drag the bar.
		seekBar.setEnabled(false);
		imgBtnBack.setOnClickListener(this);
		layDate.setOnClickListener(this);
		imgPlay.setOnClickListener(this);
		imgYangSheng.setOnClickListener(this);
		// Keeps the video area at the camera aspect ratio: its height is the screen width divided
		// by CAMERA_RATIO.
		layCamera.getLayoutParams().height = (int) (getContext().getResources().getDisplayMetrics().widthPixels / AdvancedCameraActivity.CAMERA_RATIO);


		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(adapter = new Adapter());

		curCalendar = Calendar.getInstance();
		curCalendar.set(Calendar.HOUR_OF_DAY, 0);
		curCalendar.set(Calendar.MINUTE, 0);
		curCalendar.set(Calendar.SECOND, 0);
		textDate.setText(curCalendar.get(Calendar.YEAR) + " - " + (curCalendar.get(Calendar.MONTH) + 1) + " - " + curCalendar.get(Calendar.DAY_OF_MONTH));

		// Adds the raw zone offset to local midnight so the seconds value reads as that wall-clock
		// date in UTC. For example, at UTC+8 local midnight is 16:00 UTC the day before, and
		// adding 28800 s lands on 00:00 UTC of the chosen date. The range ends 86399 s later, at
		// 23:59:59, and the first page starts at offset 0.
		int startTime = (int) (curCalendar.getTimeInMillis() / 1000 + TimeZone.getDefault().getRawOffset() / 1000);
		((AdvancedCameraActivityOne) activity).getRecordList2(0, startTime, startTime + 86399);

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Cleared before closePBVideo so that a close notification cannot reopen the last
				// selected record.
				playFileName = null;
				videoCamera.stopDraw();
				handler.removeCallbacks(progressRunnable);
				// The handler is null after this; the isShowing checks in the callbacks keep them
				// from using it once the dialog is dismissed.
				handler = null;
				((AdvancedCameraActivityOne) activity).closePBVideo();
				((AdvancedCameraActivityOne) activity).onAfterViews();
			}
		});
	}

	private void setViewLocation() {
		// 获取屏幕高宽
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		lp.x = 0;// 新位置X坐标
		// Places the window with y at the screen height and with full width and height, then
		// applies the attributes through onWindowAttributesChanged.
		lp.y = height;// 新位置Y坐标
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;// 宽度
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;// 高度
		this.onWindowAttributesChanged(lp);
	}

	@Override
	public void onClick(View view) {
		if (view == imgBtnBack) {
			dismiss();
		} else if (view == layDate) {
			DateDialog dialog = new DateDialog(activity, curCalendar) {
				@Override
				void confirm(Calendar calendar) {
					// Confirming a date repeats the onCreate request for the new day, then empties
					// the list so the old day's names disappear and the paging in updateLayout
					// restarts from size zero.
					curCalendar = calendar;
					textDate.setText(curCalendar.get(Calendar.YEAR) + " - " + (curCalendar.get(Calendar.MONTH) + 1) + " - " + curCalendar.get(Calendar.DAY_OF_MONTH));

					int startTime = (int) (curCalendar.getTimeInMillis() / 1000 + TimeZone.getDefault().getRawOffset() / 1000);
					((AdvancedCameraActivityOne) activity).getRecordList2(0, startTime, startTime + 86399);

					if (recordInfo != null) {
						recordInfo.clear();
					}
					adapter.refresh();
				}
			};
			dialog.show();
		} else if (view == imgPlay) {
			// While playing, only the pause request is sent; the icon and isPlay change later in
			// onPausePBVideo. Resuming updates both here, and onResumePBVideo sets them again.
			if (isPlay) {
				((AdvancedCameraActivityOne) activity).pausePBVideo();
			} else {
				imgPlay.setImageDrawable(getContext().getResources().getDrawable(R.drawable.suspend));
				((AdvancedCameraActivityOne) activity).resumePBVideo();
				isPlay = true;
			}
		} else if (view == imgYangSheng) {
			// Switches the speaker icon and the host audio together; the first tap opens audio
			// because isOpenAudio starts false.
			if (isOpenAudio) {
				imgYangSheng.setImageDrawable(getContext().getResources().getDrawable(R.drawable.jingyin));
				((AdvancedCameraActivityOne) activity).closePBAudio();
				isOpenAudio = false;
			} else {
				imgYangSheng.setImageDrawable(getContext().getResources().getDrawable(R.drawable.yangsheng));
				((AdvancedCameraActivityOne) activity).openPBAudio();
				isOpenAudio = true;
			}
		}
	}

	/**
	 * 更新录像列表
	 */
	protected void updateLayout(int totalCnt, int curCnt, String[] recordInfo) {
		// Host results can arrive after the dialog is dismissed, and they are ignored then.
		if (!isShowing()) {
			return;
		}

		if (this.recordInfo == null) {
			this.recordInfo = new ArrayList<>();
		}
		// A null or empty page adds nothing and skips the refresh.
		if (recordInfo != null && recordInfo.length > 0) {
			this.recordInfo.addAll(Arrays.asList(recordInfo));
			adapter.refresh();
		}

		// Requests the next page, starting at the current count, until the count reaches totalCnt;
		// for example, totalCnt 25 with 10 names held asks for offset 10 within the same day
		// range.
		if (this.recordInfo.size() < totalCnt) {
			int startTime = (int) (curCalendar.getTimeInMillis() / 1000 + TimeZone.getDefault().getRawOffset() / 1000);
			((AdvancedCameraActivityOne) activity).getRecordList2(this.recordInfo.size(), startTime, startTime + 86399);
		}
	}

	void startDraw(int instanceID) {
		if (!isShowing()) {
			return;
		}

		layBottom.setVisibility(View.VISIBLE);
		// Marks the surface as playback rather than live before drawing the given instance.
		videoCamera.bLive = false;
		videoCamera.startDraw(instanceID);

		// Starts the half-second ticks and shows the pause icon, because playback is now running.
		handler.post(progressRunnable);
		isPlay = true;
		imgPlay.setImageDrawable(getContext().getResources().getDrawable(R.drawable.suspend));
	}

	void onClosePBVideo() {
		if (!isShowing()) {
			return;
		}

		// Reopens only when an item was chosen; a null or empty name leaves playback closed.
		if (playFileName != null && playFileName.length() > 0) {
			((AdvancedCameraActivityOne) activity).getEvent();
			((AdvancedCameraActivityOne) activity).openPBVideo(playFileName);
		}
	}

	void onPausePBVideo() {
		if (!isShowing()) {
			return;
		}

		imgPlay.setImageDrawable(getContext().getResources().getDrawable(R.drawable.play));
		// Stops the ticks so the bar holds its position while paused.
		handler.removeCallbacks(progressRunnable);
		isPlay = false;
	}

	void onResumePBVideo() {
		if (!isShowing()) {
			return;
		}

		imgPlay.setImageDrawable(getContext().getResources().getDrawable(R.drawable.suspend));
		handler.post(progressRunnable);
		isPlay = true;
	}

	void onGetPBVideoTime(int time) {
		if (!isShowing()) {
			return;
		}

		// The maximum is twice the duration because the bar moves one step per 500 ms; with time
		// in seconds, 60 gives a maximum of 120, reached after 120 ticks.
		seekBar.setMax(time * 2);
		seekBar.setProgress(0);
	}

	private class Adapter extends ASimpleAdapter {
		@Override
		public SuperViewHolder getViewHolder(ViewGroup parent, int viewType) {
			final LayoutSdRecordItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.layout_sd_record_item, parent, false);
			final SuperViewHolder viewHolder = new SuperViewHolder(binding);
			binding.setOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stops drawing and progress, stores the tapped name by its current adapter
					// position, then asks the host to close playback; the name must be set first
					// so that onClosePBVideo can open it.
					videoCamera.stopDraw();
					handler.removeCallbacks(progressRunnable);
					playFileName = recordInfo.get(viewHolder.getAdapterPosition());
					((AdvancedCameraActivityOne) activity).closePBVideo();
				}
			});
			return viewHolder;
		}

		@Override
		public int getAdapterItemCount() {
			// No rows until the first page arrives.
			return recordInfo == null ? 0 : recordInfo.size();
		}

		@Override
		public void onBindViewHolder(SuperViewHolder superViewHolder, int position) {
			LayoutSdRecordItemBinding itemBinding = (LayoutSdRecordItemBinding) superViewHolder.getDataBinding();
			// Shows the third slash-separated segment, or the last one when there are fewer than
			// three. For example, "/a/b" splits into "", "a", "b" and shows "b", and "a/b" also
			// shows "b".
			String[] nameList = recordInfo.get(position).split("/");
			if (nameList.length >= 3) {
				itemBinding.textName.setText(nameList[2]);
			} else {
				itemBinding.textName.setText(nameList[nameList.length - 1]);
			}
		}
	}
}
