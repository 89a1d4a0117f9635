/*
 * Screen that shows and changes three device settings: a video-record toggle, an alarm-active
 * speed choice and a camera place choice. onCreate builds a RecadasCommandParser whose callbacks
 * update these controls, and routes each chunk of bytes received by the shared RecadasCommunicator
 * into it. initViews then sends the get-param and get-camera-place queries. Each callback returns
 * at once if rgSpeed is null, and otherwise hands view work to the UI thread with rgSpeed.post.
 * User changes become set commands sent through the same communicator, and a confirmed camera
 * change goes through a reboot dialog and, on success, finishes the activity with RESULT_OK.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.DSMParamData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.manager.RecadasState;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.zcw.togglebutton.ToggleButton;

public class DSMSettingActivity extends RxBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;

    @BindView(R.id.tbVideoRecord)
    ToggleButton tbVideoRecord;

    @BindView(R.id.rgSpeed)
    RadioGroup rgSpeed;

    @BindView(R.id.rgCamera)
    RadioGroup rgCamera;

    /**
     * Created in onCreate before the communicator callback that feeds it, and holds the callbacks
     * that react to each reply.
     */
    private RecadasCommandParser commandParser;
    /**
     * Shared RecadasState instance; a successful param reply stores the device's speed in it when
     * that speed is zero or more.
     */
    private RecadasState state;

    /**
     * Built on the first camera change and reused afterwards; on later changes its buttons are
     * replaced so their handlers see the newest checkedId.
     */
    private AlertDialog alertDialog = null;
    /**
     * Set when the user confirms a camera change; onSetCameraPlace reads it to add the restarting
     * text and close the screen, and clears it on a failed reply.
     */
    private boolean needRestart = false;

    /**
     * Returns an explicit intent for this screen without starting it; the RESULT_OK set in
     * onSetCameraPlace reaches the caller only if it starts this for a result.
     */
    public static Intent LuanchActivity(Activity activity) {
        return new Intent(activity, DSMSettingActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        state = RecadasState.getInstance();
        // analysis and parse return data from device and call corresponding callback functions
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onGetParam(final int returnCode, final DSMParamData data) {
                // If the views are not bound, or were cleared by the binding's unbind, the reply
                // is dropped instead of touching them.
                if (rgSpeed == null)
                    return;
                // A non-zero returnCode ignores the data and leaves the controls as they are, with
                // no toast.
                if (returnCode == 0) {
                    // A negative speed is skipped, so state keeps its previous value.
                    if (data.speed >= 0) {
                        state.setSpeed(data.speed);
                    }

                    // Posting to rgSpeed runs the block on the UI thread that owns the views, as
                    // view changes require.
                    rgSpeed.post(new Runnable() {
                        @Override
                        public void run() {
                            if (data.videoRecord) {
                                tbVideoRecord.setToggleOn();
                            } else {
                                tbVideoRecord.setToggleOff();
                            }

                            // Only 10, 15, 20, 30, 40 and 60 have buttons; any other value leaves
                            // the selection unchanged. The speed listener is taken off while the
                            // device's value is checked, so it is not sent back as a set command,
                            // and initListener puts it back after.
                            rgSpeed.setOnCheckedChangeListener(null);
                            switch (data.alarmActiveSpeed) {
                                case 10:
                                    rgSpeed.check(R.id.rbSpeed_10);
                                    break;
                                case 15:
                                    rgSpeed.check(R.id.rbSpeed_15);
                                    break;
                                case 20:
                                    rgSpeed.check(R.id.rbSpeed_20);
                                    break;
                                case 30:
                                    rgSpeed.check(R.id.rbSpeed_30);
                                    break;
                                case 40:
                                    rgSpeed.check(R.id.rbSpeed_40);
                                    break;
                                case 60:
                                    rgSpeed.check(R.id.rbSpeed_60);
                                    break;
                            }
                            // RadioGroup.setOnCheckedChangeListener replaces the previous
                            // listener, so calling this after every reply does not stack handlers.
                            initListener();
                        }
                    });
                }
            }

            @Override
            public void onSetParameter(final int returnCode) {
                if (rgSpeed == null)
                    return;

                rgSpeed.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any non-zero returnCode counts as a failure.
                        if (returnCode == 0) {
                            Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.setting_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            /**
             * get current camera place
             * @param place
             */
            @Override
            public void onGetCameraPlace(final int returnCode, final int place) {
                if (rgSpeed == null)
                    return;

                // initCameraPlace runs only after a successful read, so the camera choice sends
                // nothing until the device has reported its place.
                if (returnCode == 0) {
                    rgSpeed.post(new Runnable() {
                        @Override
                        public void run() {

                            // Places 0 to 3 map to the left, right, center and rearview buttons,
                            // e.g. place 2 checks rb_camera_center; any other value leaves the
                            // selection as it was.
                            switch (place) {
                                case 0:
                                    rgCamera.check(R.id.rb_camera_left_a);
                                    break;
                                case 1:
                                    rgCamera.check(R.id.rb_camera_right_a);
                                    break;
                                case 2:
                                    rgCamera.check(R.id.rb_camera_center);
                                    break;
                                case 3:
                                    rgCamera.check(R.id.rb_camera_rearview);
                                    break;
                            }
                            // Installed after the check, so checking the device's own value does
                            // not reach this new listener; place is kept as the value that cancel
                            // and back restore.
                            initCameraPlace(place);
                        }
                    });
                }
            }

            @Override
            public void onSetCameraPlace(final int returnCode) {
                if (rgSpeed == null)
                    return;

                rgSpeed.post(new Runnable() {
                    @Override
                    public void run() {
                        String text;
                        // On success with needRestart set, the toast shows the success text
                        // followed by the restarting text; a success without it shows only the
                        // success text.
                        if (returnCode == 0) {
                            text = getString(R.string.setting_success);
                            if (needRestart) {
                                text +=getString(R.string.restarting);
                            }
                        } else {
                            text = getString(R.string.setting_failed);
                            // A failed set clears needRestart, so this attempt does not close the
                            // screen.
                            needRestart = false;
                        }
                        Toast.makeText(DSMSettingActivity.this, text, Toast.LENGTH_LONG).show();
                        // Closing needs both a zero returnCode and a prior confirmation in the
                        // dialog; RESULT_OK is set before finish so the caller receives it.
                        if (returnCode == 0 && needRestart) {
                            DSMSettingActivity.this.setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        });
        // set callback function
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(final byte[] buffer, final int recLength) {
                // Each received chunk is parsed from offset 0 for recLength bytes by the parser
                // built above, which is why it is created first.
                commandParser.readAndParse(buffer, 0, recLength);
            }
        });
        // Last, so the reply to the query sent while the views are set up finds its parser.
        super.onCreate(savedInstanceState);
    }

    /**
     * Each user change of rgCamera opens a reboot confirmation; confirming sends the set command
     * for the checked button and sets needRestart, while cancel or back re-check the button for
     * place. That re-check happens while the dialog is still showing, so the listener it fires
     * sees isShowing and returns without opening another dialog.
     */
    private void initCameraPlace(final int place) {
        rgCamera.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                // The dialog is built once; later changes reuse it and replace only its title and
                // buttons, because the button handlers capture this change's checkedId.
                if (alertDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DSMSettingActivity.this);
                    builder.setTitle(R.string.reboot_alert);
                    builder.setNegativeButton(R.string.alert_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection goes back to the device's place before dismiss;
                            // dismissing first would let the re-check find no dialog showing and
                            // open it again.
                            switch (place) {
                                case 0:
                                    rgCamera.check(R.id.rb_camera_left_a);
                                    break;
                                case 1:
                                    rgCamera.check(R.id.rb_camera_right_a);
                                    break;
                                case 2:
                                    rgCamera.check(R.id.rb_camera_center);
                                    break;
                                case 3:
                                    rgCamera.check(R.id.rb_camera_rearview);
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.develop_setting_alert_cvbs_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            byte[] command;
                            // Button ids map back to places 0 to 3, the same numbering the get
                            // reply uses; e.g. rb_camera_center sends setCameraPlaceCommand(2).
                            switch (checkedId) {
                                case R.id.rb_camera_left_a:
                                    command = RecadasCommand.setCameraPlaceCommand(0);
                                    break;
                                case R.id.rb_camera_right_a:
                                    command = RecadasCommand.setCameraPlaceCommand(1);
                                    break;
                                case R.id.rb_camera_center:
                                    command = RecadasCommand.setCameraPlaceCommand(2);
                                    break;
                                case R.id.rb_camera_rearview:
                                    command = RecadasCommand.setCameraPlaceCommand(3);
                                    break;
                                default:
                                    command = new byte[0];
                                    break;
                            }
                            // Set before sending, so the reply handled by onSetCameraPlace finds
                            // it set.
                            needRestart = true;
                            RecadasCommunicator.getInstance().sendCommand(command);
                        }
                    });
                    alertDialog = builder.create();
                    // Touching outside cannot close the dialog, so the only ways out are the two
                    // buttons and the back key, each of which settles the selection.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Acts only on the first back-key event, not on repeats or other keys,
                            // and restores the selection before dismiss for the same reason as the
                            // cancel button.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                switch (place) {
                                    case 0:
                                        rgCamera.check(R.id.rb_camera_left_a);
                                        break;
                                    case 1:
                                        rgCamera.check(R.id.rb_camera_right_a);
                                        break;
                                    case 2:
                                        rgCamera.check(R.id.rb_camera_center);
                                        break;
                                    case 3:
                                        rgCamera.check(R.id.rb_camera_rearview);
                                        break;
                                }
                                dialog.dismiss();
                            }
                            // Returning false leaves the key to the dialog's own handling.
                            return false;
                        }
                    });

                } else {
                    // A change fired while the dialog is up, such as the re-check from cancel or
                    // back, is ignored here.
                    if (alertDialog.isShowing())
                        return;
                    alertDialog.setTitle(R.string.reboot_alert);
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (place) {
                                case 0:
                                    rgCamera.check(R.id.rb_camera_left_a);
                                    break;
                                case 1:
                                    rgCamera.check(R.id.rb_camera_right_a);
                                    break;
                                case 2:
                                    rgCamera.check(R.id.rb_camera_center);
                                    break;
                                case 3:
                                    rgCamera.check(R.id.rb_camera_rearview);
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.develop_setting_alert_cvbs_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            byte[] command;
                            switch (checkedId) {
                                case R.id.rb_camera_left_a:
                                    command = RecadasCommand.setCameraPlaceCommand(0);
                                    break;
                                case R.id.rb_camera_right_a:
                                    command = RecadasCommand.setCameraPlaceCommand(1);
                                    break;
                                case R.id.rb_camera_center:
                                    command = RecadasCommand.setCameraPlaceCommand(2);
                                    break;
                                case R.id.rb_camera_rearview:
                                    command = RecadasCommand.setCameraPlaceCommand(3);
                                    break;
                                default:
                                    command = new byte[0];
                                    break;
                            }
                            RecadasCommunicator.getInstance().sendCommand(command);
                            needRestart = true;
                        }
                    });
                }
                // Shown for both the newly built and the reused dialog.
                alertDialog.show();

            }
        });
    }

    /**
     * Layout for this screen, returned to RxBaseActivity.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_dsm_setting;
    }

    /**
     * Attaches the two listeners that send user changes; it runs at the end of initViews and again
     * after each successful param reply.
     */
    public void initListener() {
        tbVideoRecord.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Each toggle change is sent at once as a video-record set command.
                byte[] command = RecadasCommand.setDSMVideoRecordCommand(on);
                RecadasCommunicator.getInstance().sendCommand(command);
            }
        });

        rgSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
                byte[] command;
                int speed;
                // Each speed button sends its own value, e.g. rbSpeed_30 sends
                // setAlarmActiveSpeedCommand(30); these are the same values onGetParam can check.
                switch (radioButtonId) {
                    case R.id.rbSpeed_10:
                        speed = 10;
                        command = RecadasCommand.setAlarmActiveSpeedCommand(speed);
                        break;
                    case R.id.rbSpeed_15:
                        speed = 15;
                        command = RecadasCommand.setAlarmActiveSpeedCommand(speed);
                        break;
                    case R.id.rbSpeed_20:
                        speed = 20;
                        command = RecadasCommand.setAlarmActiveSpeedCommand(speed);
                        break;
                    case R.id.rbSpeed_30:
                        speed = 30;
                        command = RecadasCommand.setAlarmActiveSpeedCommand(speed);
                        break;
                    case R.id.rbSpeed_40:
                        speed = 40;
                        command = RecadasCommand.setAlarmActiveSpeedCommand(speed);
                        break;
                    case R.id.rbSpeed_60:
                        speed = 60;
                        command = RecadasCommand.setAlarmActiveSpeedCommand(speed);
                        break;
                    default:
                        command = new byte[0];
                }
                RecadasCommunicator.getInstance().sendCommand(command);
            }
        });
    }

    @Override
    public void initToolBar() {
        // Clears the toolbar's own title so the text appears only once, in tvTitle.
        mToolbar.setTitle("");
        tvTitle.setText(R.string.dsm_setting_title);
        setSupportActionBar(mToolbar);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The back area behaves like the system back key.
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Both queries are sent before initListener runs. The replies arrive later through the
        // parser and fill the controls without sending them back.
        byte[] command = RecadasCommand.getParamCommand();
        RecadasCommunicator.getInstance().sendCommand(command);
        command = RecadasCommand.getCameraPlaceCommand();
        RecadasCommunicator.getInstance().sendCommand(command);
        initListener();
    }


}
