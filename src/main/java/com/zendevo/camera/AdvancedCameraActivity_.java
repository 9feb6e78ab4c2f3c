/*
 * Extends AdvancedCameraActivity to fill its fields from the launching Intent's extras, look up
 * its views and attach click and check listeners once a layout is set, and provide a builder that
 * assembles and starts the Intent for it. onCreate installs this instance's notifier, reads the
 * extras, runs the parent's onCreate, restores the previous notifier and then sets the layout.
 * Each setContentView override fires the notifier, which calls back onViewChanged to bind views
 * and finally onAfterViews. The builder's extra keys are the same strings as the constants read in
 * injectExtras_, so each value the builder puts in reaches the matching field.
 */
package com.zendevo.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.talvefen.SmartHome.xiaosi.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so onViewChanged can look views up through internalFindViewById, and
 * OnViewChangedListener so the notifier can call onViewChanged back.
 */
public final class AdvancedCameraActivity_ extends AdvancedCameraActivity implements HasViews, OnViewChangedListener {

	/**
	 * Extra keys. injectExtras_ copies each key that is present into the parent field of the same
	 * name, and IntentBuilder_ writes under these same strings.
	 */
	public final static String FUNC_OPEN_DOOR_EXTRA = "funcOpenDoor";
	public final static String FUNC_CLOSE_DOOR_EXTRA = "funcCloseDoor";
	public final static String FUNC_STOP_DOOR_EXTRA = "funcStopDoor";
	public final static String FUNC_LIGHT_EXTRA = "funcLight";
	public final static String USERNAME_EXTRA = "username";
	public final static String PASSWORD_EXTRA = "password";
	public final static String UID_EXTRA = "uid";
	public final static String OPT_TYPE_EXTRA = "optType";
	/**
	 * Notifier owned by this instance; the setContentView overrides use it to reach the listeners
	 * registered while it was the current notifier.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes this instance's notifier the current one so the registration in init_ lands on it;
		// the old notifier is kept so it can be restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Extras are injected before super.onCreate, so the parent's onCreate already sees the
		// values from the Intent.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Puts the earlier notifier back, so registrations made by other code after this point go
		// to that notifier, not to this activity's.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Setting the layout here triggers onViewChanged through the override below, after the
		// parent's onCreate has run.
		setContentView(R.layout.activity_advanced_camera);
	}

	@Override
	public<T extends View> T internalFindViewById(int id) {
		// Lets onViewChanged find views by id in this activity's content.
		return findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		// Registers with whichever notifier is current, which onCreate has just set to
		// onViewChangedNotifier_.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectExtras_();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Once the layout is in place, tells the registered listener (this activity) to bind its
		// views; the other two overloads do the same after their layout call.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	/**
	 * Each entry point wraps the caller in an IntentBuilder_ whose Intent targets
	 * AdvancedCameraActivity_.
	 */
	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(Fragment fragment) {
		return new IntentBuilder_(fragment);
	}

	public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
		return new IntentBuilder_(supportFragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Each field gets the view with the matching id, or null if the layout lacks it; the null
		// checks below keep a missing view from stopping the other bindings.
		rl_title_bar = hasViews.internalFindViewById(R.id.rl_title_bar);
		fl_camera = hasViews.internalFindViewById(R.id.fl_camera);
		fl_control = hasViews.internalFindViewById(R.id.fl_control);
		vsv_camera = hasViews.internalFindViewById(R.id.vsv_camera);
		tl_panel = hasViews.internalFindViewById(R.id.tl_panel);
		ibtn_control_small = hasViews.internalFindViewById(R.id.ibtn_control_small);
		ibtn_talk_status = hasViews.internalFindViewById(R.id.ibtn_talk_status);
		ibtn_resize = hasViews.internalFindViewById(R.id.ibtn_resize);
		cb_talk = hasViews.internalFindViewById(R.id.cb_talk);
		imgBtnTalk = hasViews.internalFindViewById(R.id.imgBtnTalk);
		imgBtnJiePing = hasViews.internalFindViewById(R.id.imgBtnJiePing);
		imgBtnYangSheng = hasViews.internalFindViewById(R.id.imgBtnYangSheng);
		imgBtnXiangCe = hasViews.internalFindViewById(R.id.imgBtnXiangCe);
		imgBtnVideo = hasViews.internalFindViewById(R.id.imgBtnVideo);
		imgBtnSD = hasViews.internalFindViewById(R.id.imgBtnSD);
		imgBtnFlipVertical = hasViews.internalFindViewById(R.id.imgBtnFlipVertical);
		imgBtnFlipHorizontally = hasViews.internalFindViewById(R.id.imgBtnFlipHorizontally);
		imgBtnModel = hasViews.internalFindViewById(R.id.imgBtnModel);
		imgBtnControl = hasViews.internalFindViewById(R.id.imgBtnControl);
		btnFenBian = hasViews.internalFindViewById(R.id.btnFenBian);
		btnGaoQing = hasViews.internalFindViewById(R.id.btnGaoQing);
		btnBiaoZhun = hasViews.internalFindViewById(R.id.btnBiaoZhun);
		btnLiuChang = hasViews.internalFindViewById(R.id.btnLiuChang);
		layFuZhu = hasViews.internalFindViewById(R.id.layFuZhu);
		layBtn = hasViews.internalFindViewById(R.id.layBtn);
		layMedia = hasViews.internalFindViewById(R.id.layMedia);
		imgMedia = hasViews.internalFindViewById(R.id.imgMedia);
		textMedia = hasViews.internalFindViewById(R.id.textMedia);
		textVideo = hasViews.internalFindViewById(R.id.textVideo);
		textSettings = hasViews.internalFindViewById(R.id.textSettings);
		// Views that only need a click handler are held in locals, not fields.
		View view_ibtn_camera_reset = hasViews.internalFindViewById(R.id.ibtn_camera_reset);
		View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
		View view_btn_open_door = hasViews.internalFindViewById(R.id.btn_open_door);
		View view_btn_close_door = hasViews.internalFindViewById(R.id.btn_close_door);
		View view_btn_stop_door = hasViews.internalFindViewById(R.id.btn_stop_door);
		View view_btn_light = hasViews.internalFindViewById(R.id.btn_light);
		// Each click goes to the parent method named after the view; for example, a tap on
		// btn_open_door calls btn_open_door().
		if (ibtn_talk_status!= null) {
			ibtn_talk_status.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AdvancedCameraActivity_.this.ibtn_talk_status();
				}
			});
		}
		if (view_ibtn_camera_reset!= null) {
			view_ibtn_camera_reset.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AdvancedCameraActivity_.this.ibtn_camera_reset();
				}
			});
		}
		if (ibtn_resize!= null) {
			ibtn_resize.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AdvancedCameraActivity_.this.ibtn_resize();
				}
			});
		}
		if (view_ibtn_back!= null) {
			view_ibtn_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AdvancedCameraActivity_.this.ibtn_back();
				}
			});
		}
		if (ibtn_control_small!= null) {
			ibtn_control_small.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AdvancedCameraActivity_.this.ibtn_control_small();
				}
			});
		}
		// The camera view itself also takes clicks, routed to vsv_camera().
		if (vsv_camera!= null) {
			vsv_camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AdvancedCameraActivity_.this.vsv_camera();
				}
			});
		}
		if (view_btn_open_door!= null) {
			view_btn_open_door.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AdvancedCameraActivity_.this.btn_open_door();
				}
			});
		}
		if (view_btn_close_door!= null) {
			view_btn_close_door.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AdvancedCameraActivity_.this.btn_close_door();
				}
			});
		}
		if (view_btn_stop_door!= null) {
			view_btn_stop_door.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AdvancedCameraActivity_.this.btn_stop_door();
				}
			});
		}
		if (view_btn_light!= null) {
			view_btn_light.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					AdvancedCameraActivity_.this.btn_light();
				}
			});
		}
		// The talk checkbox forwards its new checked state, not a click, to cb_talk(boolean).
		if (cb_talk!= null) {
			cb_talk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					AdvancedCameraActivity_.this.cb_talk(isChecked);
				}
			});
		}
		// Runs after all lookups and listeners, so onAfterViews can use any view field that was
		// found.
		onAfterViews();
	}

	private void injectExtras_() {
		// Copies an extra only when its key is present, so a field absent from the Intent keeps
		// its earlier value; a null bundle leaves all eight fields untouched.
		Bundle extras_ = getIntent().getExtras();
		if (extras_!= null) {
			if (extras_.containsKey(FUNC_OPEN_DOOR_EXTRA)) {
				funcOpenDoor = extras_.getString(FUNC_OPEN_DOOR_EXTRA);
			}
			if (extras_.containsKey(FUNC_CLOSE_DOOR_EXTRA)) {
				funcCloseDoor = extras_.getString(FUNC_CLOSE_DOOR_EXTRA);
			}
			if (extras_.containsKey(FUNC_STOP_DOOR_EXTRA)) {
				funcStopDoor = extras_.getString(FUNC_STOP_DOOR_EXTRA);
			}
			if (extras_.containsKey(FUNC_LIGHT_EXTRA)) {
				funcLight = extras_.getString(FUNC_LIGHT_EXTRA);
			}
			if (extras_.containsKey(USERNAME_EXTRA)) {
				username = extras_.getString(USERNAME_EXTRA);
			}
			if (extras_.containsKey(PASSWORD_EXTRA)) {
				password = extras_.getString(PASSWORD_EXTRA);
			}
			if (extras_.containsKey(UID_EXTRA)) {
				uid = extras_.getString(UID_EXTRA);
			}
			if (extras_.containsKey(OPT_TYPE_EXTRA)) {
				optType = extras_.getString(OPT_TYPE_EXTRA);
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// A replacement Intent has its extras read at once, so later code sees the new values;
		// keys the new Intent lacks leave the old values in place.
		super.setIntent(newIntent);
		injectExtras_();
	}

	/**
	 * Builds the Intent for this activity and remembers which fragment, if any, started it, so a
	 * result returns to that fragment.
	 */
	public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragment_;
		private android.support.v4.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, AdvancedCameraActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's activity serves as the context, and the fragment is kept so that
			// startForResult can start through it.
			super(fragment.getActivity(), AdvancedCameraActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(android.support.v4.app.Fragment fragment) {
			super(fragment.getActivity(), AdvancedCameraActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (fragmentSupport_!= null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (fragment_!= null) {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
					} else {
						context.startActivity(intent, lastOptions);
					}
				}
			}
			// The PostActivityStarter wraps the builder's context, even when a fragment did the
			// starting.
			return new PostActivityStarter(context);
		}

		/**
		 * Each setter stores its value under the key the activity reads back and returns the
		 * builder for chaining.
		 */
		public IntentBuilder_ funcOpenDoor(String funcOpenDoor) {
			return super.extra("funcOpenDoor", funcOpenDoor);
		}

		public IntentBuilder_ funcCloseDoor(String funcCloseDoor) {
			return super.extra("funcCloseDoor", funcCloseDoor);
		}

		public IntentBuilder_ funcStopDoor(String funcStopDoor) {
			return super.extra("funcStopDoor", funcStopDoor);
		}

		public IntentBuilder_ funcLight(String funcLight) {
			return super.extra("funcLight", funcLight);
		}

		public IntentBuilder_ username(String username) {
			return super.extra("username", username);
		}

		public IntentBuilder_ password(String password) {
			return super.extra("password", password);
		}

		public IntentBuilder_ uid(String uid) {
			return super.extra("uid", uid);
		}

		public IntentBuilder_ optType(String optType) {
			return super.extra("optType", optType);
		}

	}

}
