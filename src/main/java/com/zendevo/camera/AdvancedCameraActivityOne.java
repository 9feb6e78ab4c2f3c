/*
 * Camera screen on top of AdvancedCameraActivity that binds the layout's views into inherited
 * fields and wires each control to an inherited camera action through the AndroidAnnotations
 * view-change notifier. In onCreate, init_ registers this activity as the listener of its own
 * notifier and copies intent extras into fields. setContentView then fires onViewChanged, which
 * looks up views, attaches listeners and finally calls onAfterViews. The controls drive pan moves,
 * door and light commands, talk and audio, stream quality, snapshots, recording, image flips,
 * infrared mode and several dialogs. IntentBuilder_ writes the launching intent under the same
 * extra keys that injectExtras_ reads, and setIntent reads them again for a new intent.
 */
package com.zendevo.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dcloud.android.annotation.NonNull;
import com.talvefen.SmartHome.xiaosi.R;
import com.talvefen.util.AndroidUtil;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdvancedCameraActivityOne
        extends AdvancedCameraActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys for launching this screen. injectExtras_, IntentBuilder_ and onCreate spell the
     * same keys as string literals instead of using these constants, so renaming a key means
     * changing every one of those places.
     */
    public static final String FUNC_OPEN_DOOR_EXTRA = "funcOpenDoor";
    public static final String FUNC_CLOSE_DOOR_EXTRA = "funcCloseDoor";
    public static final String FUNC_STOP_DOOR_EXTRA = "funcStopDoor";
    public static final String FUNC_LIGHT_EXTRA = "funcLight";
    public static final String USERNAME_EXTRA = "username";
    public static final String PASSWORD_EXTRA = "password";
    public static final String UID_EXTRA = "uid";
    public static final String OPT_TYPE_EXTRA = "optType";
    /**
     * Per-instance notifier. During the onCreate window it is the current notifier, so init_
     * registers this activity on it, and each setContentView override asks it to call
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The order inside matters. The notifier swap must surround init_ so the listener lands on
     * onViewChangedNotifier_, and setContentView must come after it so the view binding finds a
     * registered listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier current and returns the one that was
        // current before, which is kept so it can be put back once the superclass is created.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so extras such as uid are already in their fields
        // before the superclass runs and before onAfterViews is reached.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so only registrations made inside this
        // window target onViewChangedNotifier_.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This goes through the override below, which fires onViewChanged. Every view field and
        // listener is therefore set, and onAfterViews has run, by the time the next line executes.
        setContentView(R.layout.activity_advanced_camera);
        // These reads repeat what injectExtras_ already did, except that getStringExtra yields
        // null for a missing key, whereas injectExtras_ leaves the field untouched in that case.
        uid = getIntent().getStringExtra("uid");
        username = getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password");
        optType = getIntent().getStringExtra("optType");
    }

    /**
     * Lets the notifier find views through this activity. The generic return type lets each
     * assignment in onViewChanged take its field's type without a cast.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Called only from onCreate while onViewChangedNotifier_ is current. Registration and extra
     * injection both have to finish before any setContentView.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant sets the layout first and notifies afterwards, so onViewChanged
     * sees the new views. Calling any of them again reruns the whole binding, including
     * onAfterViews.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Static entry points for starting this activity. Each returns a builder whose extra setters
     * match injectExtras_. A Fragment caller has its results routed back to that fragment by
     * startForResult.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Runs once per setContentView. It fills inherited view fields, attaches listeners to the
     * controls, and calls onAfterViews last, so code there sees every view and listener in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // internalFindViewById returns null for an id missing from the current layout. The field
        // then stays null, and any listener block for it below is skipped by its null check.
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
        imgBtnVideo = hasViews.internalFindViewById(R.id.imgBtnVideo);
        imgBtnSD = hasViews.internalFindViewById(R.id.imgBtnSD);
        imgBtnFlipVertical = hasViews.internalFindViewById(R.id.imgBtnFlipVertical);
        imgBtnFlipHorizontally = hasViews.internalFindViewById(R.id.imgBtnFlipHorizontally);
        imgBtnModel = hasViews.internalFindViewById(R.id.imgBtnModel);
        imgBtnControl = hasViews.internalFindViewById(R.id.imgBtnControl);
        textVideo = hasViews.internalFindViewById(R.id.textVideo);
        btnFenBian = hasViews.internalFindViewById(R.id.btnFenBian);
        btnGaoQing = hasViews.internalFindViewById(R.id.btnGaoQing);
        btnBiaoZhun = hasViews.internalFindViewById(R.id.btnBiaoZhun);
        btnLiuChang = hasViews.internalFindViewById(R.id.btnLiuChang);
        layFuZhu = hasViews.internalFindViewById(R.id.layFuZhu);
        layBtn = hasViews.internalFindViewById(R.id.layBtn);
        imgBtnYangSheng = hasViews.internalFindViewById(R.id.imgBtnYangSheng);
        layMedia = hasViews.internalFindViewById(R.id.layMedia);
        textMedia = hasViews.internalFindViewById(R.id.textMedia);
        imgMedia = hasViews.internalFindViewById(R.id.imgMedia);
        imgBtnXiangCe = hasViews.internalFindViewById(R.id.imgBtnXiangCe);
        textSettings = hasViews.internalFindViewById(R.id.textSettings);
        // Views that only need a listener are kept in locals instead of fields.
        View view_ibtn_back = hasViews.internalFindViewById(R.id.ibtn_back);
        View view_btn_open_door = hasViews.internalFindViewById(R.id.btn_open_door);
        View view_btn_close_door = hasViews.internalFindViewById(R.id.btn_close_door);
        View view_btn_stop_door = hasViews.internalFindViewById(R.id.btn_stop_door);
        View view_btn_light = hasViews.internalFindViewById(R.id.btn_light);
        View view_ibtn_camera_reset = hasViews.internalFindViewById(R.id.ibtn_camera_reset);
        View view_ibtn_camera_up = hasViews.internalFindViewById(R.id.ibtn_camera_up);
        View view_ibtn_camera_left = hasViews.internalFindViewById(R.id.ibtn_camera_left);
        View view_ibtn_camera_down = hasViews.internalFindViewById(R.id.ibtn_camera_down);
        View view_ibtn_camera_right = hasViews.internalFindViewById(R.id.ibtn_camera_right);
        // The full-screen pad's arrows act as ControlDialog's: a long press moves, release or
        // cancel stops, and returning false lets the button go on handling the press.
        View.OnTouchListener stopOnRelease = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only release and cancel send stop(), so a short tap without any long press still
                // sends stop() on release. DOWN and MOVE events reach the button unchanged.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stop();
                }
                return false;
            }
        };
        // One shared stopOnRelease instance serves all four arrows. The blocks differ only in
        // which of up, left, down or right the long click calls, so a move starts only after the
        // system long-press delay.
        if (view_ibtn_camera_up != null) {
            view_ibtn_camera_up.setOnTouchListener(stopOnRelease);
            view_ibtn_camera_up.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    up();
                    return false;
                }
            });
        }
        if (view_ibtn_camera_left != null) {
            view_ibtn_camera_left.setOnTouchListener(stopOnRelease);
            view_ibtn_camera_left.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    left();
                    return false;
                }
            });
        }
        if (view_ibtn_camera_down != null) {
            view_ibtn_camera_down.setOnTouchListener(stopOnRelease);
            view_ibtn_camera_down.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    down();
                    return false;
                }
            });
        }
        if (view_ibtn_camera_right != null) {
            view_ibtn_camera_right.setOnTouchListener(stopOnRelease);
            view_ibtn_camera_right.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    right();
                    return false;
                }
            });
        }
        // From here through btn_light, each click forwards, with no arguments, to the inherited
        // method named after the view.
        if (ibtn_talk_status != null) {
            ibtn_talk_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ibtn_talk_status();
                }
            });
        }
        if (view_ibtn_camera_reset != null) {
            view_ibtn_camera_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ibtn_camera_reset();
                }
            });
        }
        if (ibtn_resize != null) {
            ibtn_resize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ibtn_resize();
                }
            });
        }
        if (view_ibtn_back != null) {
            view_ibtn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ibtn_back();
                }
            });
        }
        if (ibtn_control_small != null) {
            ibtn_control_small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ibtn_control_small();
                }
            });
        }
        if (vsv_camera != null) {
            vsv_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vsv_camera();
                }
            });
        }
        if (view_btn_open_door != null) {
            view_btn_open_door.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btn_open_door();
                }
            });
        }
        if (view_btn_close_door != null) {
            view_btn_close_door.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btn_close_door();
                }
            });
        }
        if (view_btn_stop_door != null) {
            view_btn_stop_door.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btn_stop_door();
                }
            });
        }
        if (view_btn_light != null) {
            view_btn_light.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btn_light();
                }
            });
        }
        // The checked state is passed through. The listener fires on every change, including
        // changes made in code with setChecked.
        if (cb_talk != null) {
            cb_talk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_talk(isChecked);
                }
            });
        }
        if (imgBtnTalk != null) {
            imgBtnTalk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTalk();
                }
            });
        }
        if (imgBtnJiePing != null) {
            imgBtnJiePing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTalk();
                }
            });
        }
        // btnFenBian opens the quality picker. layFuZhu is shown with the layBtn row, and
        // layMedia, the row the snapshot handler uses, is hidden so only one of the two rows is
        // visible.
        if (btnFenBian != null) {
            btnFenBian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layFuZhu.setVisibility(View.VISIBLE);
                    layBtn.setVisibility(View.VISIBLE);
                    layMedia.setVisibility(View.GONE);
                }
            });
        }
        // The three quality buttons map to stream types 0, 1 and 2, in the order btnGaoQing,
        // btnBiaoZhun, btnLiuChang. Each one hides the picker first, so a click closes it even
        // when no change is needed.
        if (btnGaoQing != null) {
            btnGaoQing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layFuZhu.setVisibility(View.GONE);
                    // setStreamType runs only on a change. For example, with streamType already 0,
                    // another btnGaoQing click only hides the panel.
                    if (streamType != 0) {
                        setStreamType(0);
                    }
                }
            });
        }
        if (btnBiaoZhun != null) {
            btnBiaoZhun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layFuZhu.setVisibility(View.GONE);
                    if (streamType != 1) {
                        setStreamType(1);
                    }
                }
            });
        }
        if (btnLiuChang != null) {
            btnLiuChang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layFuZhu.setVisibility(View.GONE);
                    if (streamType != 2) {
                        setStreamType(2);
                    }
                }
            });
        }
        if (imgBtnYangSheng != null) {
            imgBtnYangSheng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAudio();
                }
            });
        }
        // The snapshot handler shows layFuZhu with layMedia instead of layBtn, hides imgMedia and
        // sets a status text, all before the storage permission check. The panel therefore shows
        // even when snap() never runs.
        if (imgBtnJiePing != null) {
            imgBtnJiePing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layFuZhu.setVisibility(View.VISIBLE);
                    layBtn.setVisibility(View.GONE);
                    layMedia.setVisibility(View.VISIBLE);
                    imgMedia.setVisibility(View.GONE);
                    textMedia.setText("截屏中...");

                    // Only WRITE_EXTERNAL_STORAGE is checked, and the array that
                    // getDeniedPermission returns decides the branch below.
                    String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    String[] deniedPermissions = AndroidUtil.getDeniedPermission(AdvancedCameraActivityOne.this, permissions);
                    // An empty result takes the snapshot at once, with no prompt.
                    if (deniedPermissions.length <= 0) {
                        snap();
                    } else {
                        // Request code 15 is passed here and checked again in the callback. Both
                        // values must stay equal, or the result is ignored.
                        AndroidUtil.requestPermissions(AdvancedCameraActivityOne.this, deniedPermissions, 15,
                                new ActivityCompat.OnRequestPermissionsResultCallback() {
                            @Override
                            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                                if (requestCode == 15) {
                                    boolean bPermission = true;
                                    // Any entry that is not PERMISSION_GRANTED cancels the
                                    // snapshot, and grantResults is read at the same index as
                                    // permissions. With an empty permissions array the loop does
                                    // not run, bPermission stays true and snap() still runs.
                                    for (int i = 0; i < permissions.length; i++) {
                                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED)  {
                                            bPermission = false;
                                            break;
                                        }
                                    }
                                    if (bPermission) {
                                        snap();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
        if (imgBtnXiangCe != null) {
            imgBtnXiangCe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setType("image/*");
                    startActivity(intent);
                }
            });
        }
        if (imgMedia != null) {
            imgMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setType("image/*");
                    startActivity(intent);
                }
            });
        }
        if (imgBtnVideo != null) {
            imgBtnVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    record();
                }
            });
        }
        if (imgBtnSD != null) {
            imgBtnSD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // sdFlag is checked before sdState.
                    if (sdFlag == 0) {
                        Toast.makeText(AdvancedCameraActivityOne.this, "该设备不支持SD卡", Toast.LENGTH_SHORT).show();
                    } else if (sdState == 0) {
                        Toast.makeText(AdvancedCameraActivityOne.this, "未插入SD卡", Toast.LENGTH_SHORT).show();
                    } else {
                        // stopVideo runs before the SD dialog opens, and only when both checks
                        // pass. For example, sdFlag 1 with sdState 0 shows the second toast, while
                        // sdFlag 0 shows the first toast whatever sdState holds.
                        stopVideo();
                        showSDRecordDialog();
                    }
                }
            });
        }
        // Horizontal flip maps to mirrorVideo and vertical flip maps to flipVideo, so the view
        // names and method names do not pair up word for word.
        if (imgBtnFlipHorizontally != null) {
            imgBtnFlipHorizontally.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mirrorVideo();
                }
            });
        }
        if (imgBtnFlipVertical != null) {
            imgBtnFlipVertical.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flipVideo();
                }
            });
        }
        if (imgBtnModel != null) {
            imgBtnModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is built on each click from the current infraLedMode. auto()
                    // maps to autoInfraLed.
                    ModelDialog dialog = new ModelDialog(AdvancedCameraActivityOne.this, infraLedMode) {
                        @Override
                        protected void open() {
                            AdvancedCameraActivityOne.this.openInfraLed();
                        }
                        @Override
                        protected void close() {
                            AdvancedCameraActivityOne.this.closeInfraLed();
                        }
                        @Override
                        protected void auto() {
                            AdvancedCameraActivityOne.this.autoInfraLed();
                        }
                    };
                    dialog.show();
                }
            });
        }
        if (imgBtnControl != null) {
            imgBtnControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new ControlDialog is built on each click, and its six callbacks forward to
                    // the activity. reset maps to ibtn_camera_reset, the same action as the reset
                    // button.
                    ControlDialog dialog = new ControlDialog(AdvancedCameraActivityOne.this) {
                        @Override
                        protected void up() {
                            // The call is qualified with AdvancedCameraActivityOne.this because a
                            // bare up() inside the anonymous dialog would call this same override
                            // and recurse. The same holds for the other five callbacks.
                            AdvancedCameraActivityOne.this.up();
                        }
                        @Override
                        protected void down() {
                            AdvancedCameraActivityOne.this.down();
                        }
                        @Override
                        protected void left() {
                            AdvancedCameraActivityOne.this.left();
                        }
                        @Override
                        protected void right() {
                            AdvancedCameraActivityOne.this.right();
                        }
                        @Override
                        protected void stop() {
                            AdvancedCameraActivityOne.this.stop();
                        }
                        @Override
                        protected void reset() {
                            AdvancedCameraActivityOne.this.ibtn_camera_reset();
                        }
                    };
                    dialog.show();
                }
            });
        }
        if (textSettings != null) {
            textSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the control and mode dialogs, the settings dialog is built on the
                    // first click, and that same instance is shown afterwards, so any state it
                    // holds lasts between openings.
                    if (settingsDialog == null) {
                        settingsDialog = new SettingsDialog(AdvancedCameraActivityOne.this);
                    }
                    settingsDialog.show();
                }
            });
        }
        // onAfterViews runs last, after every listener above is attached.
        onAfterViews();
    }

    /**
     * The voice and humanoid dialogs are kept in inherited fields and built only on first use.
     */
    protected void showVoiceDialog(){
        if (voiceDialog == null) {
            voiceDialog = new VoiceDialog(this);
        }
        voiceDialog.show();
    }
    protected void showHumanoidDialog(){
        if (humanoidDialog == null) {
            // isEnablePIRDetect is passed only when this dialog is first built. Later calls reuse
            // the instance without passing it again.
            humanoidDialog = new HumanoidDialog(this, isEnablePIRDetect);
        }
        humanoidDialog.show();
    }
    protected void showSDRecordDialog(){
        // A new SDRecordDialog is built on every call, replacing the reference to the previous
        // one.
        sdRecordDialog = new SDRecordDialog(this);
        sdRecordDialog.show();
    }

    /**
     * Copies each known extra into its inherited field only when the key is present, so a missing
     * key leaves the field's current value in place. When the extras bundle is null, none of them
     * is touched.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("funcOpenDoor")) {
                funcOpenDoor = extras_.getString("funcOpenDoor");
            }
            if (extras_.containsKey("funcCloseDoor")) {
                funcCloseDoor = extras_.getString("funcCloseDoor");
            }
            if (extras_.containsKey("funcStopDoor")) {
                funcStopDoor = extras_.getString("funcStopDoor");
            }
            if (extras_.containsKey("funcLight")) {
                funcLight = extras_.getString("funcLight");
            }
            if (extras_.containsKey("username")) {
                username = extras_.getString("username");
            }
            if (extras_.containsKey("password")) {
                password = extras_.getString("password");
            }
            if (extras_.containsKey("uid")) {
                uid = extras_.getString("uid");
            }
            if (extras_.containsKey("optType")) {
                optType = extras_.getString("optType");
            }
        }
    }

    /**
     * Injects the extras again so that a later setIntent updates the fields. The direct reads at
     * the end of onCreate are not repeated here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builder for the launching intent. When a fragment is passed in, startForResult delivers the
     * result to that fragment; otherwise the context receives it.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AdvancedCameraActivityOne.class);
        }

        /**
         * Both fragment constructors take their context from fragment.getActivity(), so the
         * builder's context is whatever activity the fragment has when the builder is made.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), AdvancedCameraActivityOne.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AdvancedCameraActivityOne.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Paths are tried in this order: support fragment, platform fragment, Activity context. A
         * plain Context falls back to startActivity, which returns no result and ignores
         * requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support-fragment call passes no options, so lastOptions is used only on the
            // other paths.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // A PostActivityStarter on the builder's context is returned, whichever path started
            // the activity.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key that injectExtras_ reads for the same field,
         * and returns the builder for chaining.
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

        public IntentBuilder_ username(String username){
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
