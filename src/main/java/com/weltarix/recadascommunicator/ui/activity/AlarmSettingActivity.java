/*
 * Shows and changes the alarm settings of a connected device. On creation it builds a reply parser
 * and routes every received chunk into it; the views then send a DSM parameter query and an ADAS
 * parameter query, and the parser's handlers fill the toggles and the volume slider from the
 * replies. A DSM parameter reply also triggers a volume query. Toggle listeners are attached only
 * after the matching reply has set the toggles, and each change sends one command through the
 * shared communicator singleton, while set replies show a success or failure toast. The eight DSM
 * alarm toggles share one bit mask and the two driver toggles share another, and each listener
 * updates its mask before sending the whole mask.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.AdasData;
import com.weltarix.recadascommunicator.bean.DSMParamData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.manager.RecadasState;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.zcw.togglebutton.ToggleButton;

public class AlarmSettingActivity extends RxBaseActivity {

    @BindView(R.id.main_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tbTired)
    ToggleButton tbTired;
    @BindView(R.id.tbNoBelt)
    ToggleButton tbNoBelt;
    @BindView(R.id.tbCall)
    ToggleButton tbCall;
    @BindView(R.id.tbSmoke)
    ToggleButton tbSmoke;
    @BindView(R.id.tbYawn)
    ToggleButton tbYawn;
    @BindView(R.id.tbDangerous)
    ToggleButton tbDangerous;
    @BindView(R.id.tbCareful)
    ToggleButton tbCareful;
    @BindView(R.id.tbNoDriver)
    ToggleButton tbNoDriver;
    @BindView(R.id.tbLDWAlarmEnable)
    ToggleButton tbLDWAlarmEnable;
    @BindView(R.id.tbFCWAlarmEnable)
    ToggleButton tbFCWAlarmEnable;
    @BindView(R.id.tbFCWTooNearEnable)
    ToggleButton tbFCWTooNearEnable;
    @BindView(R.id.seekbar)
    SeekBar seekBar;
    @BindView(R.id.tvProgress)
    TextView tvProgress;
    @BindView(R.id.tb_driver_abnormal)
    ToggleButton mTbDriverAbnormal;
    @BindView(R.id.tb_infrared_blocking)
    ToggleButton mTbInfraredBlocking;
    @BindView(R.id.tb_over_speed)
    ToggleButton mTbOverSpeed;
    @BindView(R.id.tb_virtual_bumper)
    ToggleButton mTbVirtualBumper;
    /**
     * Intrinsic width in pixels of the slider thumb, read in initViews and used to center the
     * progress label over the thumb.
     */
    private int thumbWidth;
    /**
     * Bit mask of the eight DSM alarm toggles, from value 1 up to 0x80. It is loaded from the
     * parameter reply, and each toggle listener updates it and then sends it cast to a byte.
     */
    private int alarmSwitchState = 0;
    /**
     * Mask for the driver toggles, which use only the bits with values 1 and 4. The listeners
     * change only their own bit, so any other bits from the reply are sent back unchanged.
     */
    private int mDriverAlarmSwitch = 0;
    /**
     * Last volume taken as matching the device. It is set from the volume reply or on release of
     * the slider, and is -1 after a refused change, so a release at any position differs from it
     * and sends.
     */
    private int soundValue;
    /**
     * Shared state singleton that receives speed and work mode from the DSM parameter reply.
     */
    private RecadasState state;
    /**
     * Created in onCreate around the reply handlers and fed each received chunk.
     */
    private RecadasCommandParser commandParser;

    /**
     * Builds the explicit intent for this screen; the caller still has to start it.
     */
    public static Intent LuanchActivity(Activity activity) {
        return new Intent(activity, AlarmSettingActivity.class);
    }

    // Each bit of the alarm switch masks enables one alarm toggle
    private void changeToggleButtonState() {
        // The bits map in order to tired, no belt, call, smoke, yawn, dangerous, careful and no
        // driver. For example, the mask 0x05 turns on tired and call and turns the other six off.
        if ((alarmSwitchState & 1) > 0) {
            tbTired.setToggleOn();
        }else {
            tbTired.setToggleOff();
        }
        if ((alarmSwitchState & 2) > 0) {
            tbNoBelt.setToggleOn();
        }else {
            tbNoBelt.setToggleOff();
        }
        if ((alarmSwitchState & 4) > 0) {
            tbCall.setToggleOn();
        }else {
            tbCall.setToggleOff();
        }
        if ((alarmSwitchState & 8) > 0) {
            tbSmoke.setToggleOn();
        }else {
            tbSmoke.setToggleOff();
        }
        if ((alarmSwitchState & 0x10) > 0) {
            tbYawn.setToggleOn();
        }else {
            tbYawn.setToggleOff();
        }
        if ((alarmSwitchState & 0x20) > 0) {
            tbDangerous.setToggleOn();
        }else {
            tbDangerous.setToggleOff();
        }
        if ((alarmSwitchState & 0x40) > 0) {
            tbCareful.setToggleOn();
        }else {
            tbCareful.setToggleOff();
        }
        if ((alarmSwitchState & 0x80) > 0) {
            tbNoDriver.setToggleOn();
        }else {
            tbNoDriver.setToggleOff();
        }
        // Only the bits with values 1 and 4 of the driver mask have toggles here; the bit with
        // value 2 and the higher bits are not shown.
        if ((mDriverAlarmSwitch & 1) > 0) {
            mTbDriverAbnormal.setToggleOn();
        }else {
            mTbDriverAbnormal.setToggleOff();
        }
        if ((mDriverAlarmSwitch & 4) > 0) {
            mTbInfraredBlocking.setToggleOn();
        }else {
            mTbInfraredBlocking.setToggleOff();
        }
    }

    /**
     * Each listener sets or clears its own bit and then sends the full mask rather than the
     * changed bit, so the command carries the state of all eight alarms. Switching on uses the
     * start command and switching off uses the stop command. For example, the mask 0x21 with call
     * switched on becomes 0x25 and goes out in a start command.
     */
    private void initDsmToggleButton() {
        tbTired.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    alarmSwitchState |= 1;
                    byte[] cmdData = RecadasCommand.getStartDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }else {
                    // ~1 clears only the lowest bit, so 0x25 becomes 0x24, which is sent with the
                    // stop command.
                    alarmSwitchState &= ~1;
                    byte[] cmdData = RecadasCommand.getStopDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }
            }
        });
        tbNoBelt.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    alarmSwitchState |= 2;
                    byte[] cmdData = RecadasCommand.getStartDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }else {
                    alarmSwitchState &= ~2;
                    byte[] cmdData = RecadasCommand.getStopDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }
            }
        });
        tbCall.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    alarmSwitchState |= 4;
                    byte[] cmdData = RecadasCommand.getStartDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }else {
                    alarmSwitchState &= ~4;
                    byte[] cmdData = RecadasCommand.getStopDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }
            }
        });
        tbSmoke.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    alarmSwitchState |= 8;
                    byte[] cmdData = RecadasCommand.getStartDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }else {
                    alarmSwitchState &= ~8;
                    byte[] cmdData = RecadasCommand.getStopDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }
            }
        });
        tbYawn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    alarmSwitchState |= 0x10;
                    byte[] cmdData = RecadasCommand.getStartDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }else {
                    alarmSwitchState &= ~0x10;
                    byte[] cmdData = RecadasCommand.getStopDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }
            }
        });
        tbDangerous.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    alarmSwitchState |= 0x20;
                    byte[] cmdData = RecadasCommand.getStartDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }else {
                    alarmSwitchState &= ~0x20;
                    byte[] cmdData = RecadasCommand.getStopDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }
            }
        });
        tbCareful.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    alarmSwitchState |= 0x40;
                    byte[] cmdData = RecadasCommand.getStartDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }else {
                    alarmSwitchState &= ~0x40;
                    byte[] cmdData = RecadasCommand.getStopDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }
            }
        });
        tbNoDriver.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    alarmSwitchState |= 0x80;
                    byte[] cmdData = RecadasCommand.getStartDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }else {
                    alarmSwitchState &= ~0x80;
                    byte[] cmdData = RecadasCommand.getStopDangerousAlarmCommand((byte) alarmSwitchState);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }
            }
        });
        // The driver toggles use the second mask and the same command for on and off, so only the
        // mask value tells the device which way the switch moved.
        mTbDriverAbnormal.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    mDriverAlarmSwitch |= 1;
                    byte[] cmdData = RecadasCommand.openOrCloseDriverCommand((byte) mDriverAlarmSwitch);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }else {
                    mDriverAlarmSwitch &= ~1;
                    byte[] cmdData = RecadasCommand.openOrCloseDriverCommand((byte) mDriverAlarmSwitch);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }
            }
        });
        mTbInfraredBlocking.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    mDriverAlarmSwitch |= 4;
                    byte[] cmdData = RecadasCommand.openOrCloseDriverCommand((byte) mDriverAlarmSwitch);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }else {
                    mDriverAlarmSwitch &= ~4;
                    byte[] cmdData = RecadasCommand.openOrCloseDriverCommand((byte) mDriverAlarmSwitch);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);
                }
            }
        });
    }
    /**
     * Dragging only moves and relabels the progress text; a volume command goes out on release.
     */
    private void initSoundValue() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The empty-string prefix makes the number text; setText with a bare int would be
                // read as a string resource id.
                tvProgress.setText("" + progress);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        tvProgress.getLayoutParams();
                // Centers the label over the thumb: the left padding, plus half the width
                // difference between thumb and label, plus the usable track (width minus thumb and
                // both paddings) scaled by progress over max. Because the multiply runs before the
                // divide, little precision is lost. For example, with padding 10, thumb 30, label
                // 20, width 330, max 63 and progress 21: 10 + 5 + 280*21/63 = 10 + 5 + 93 = 108
                // pixels.
                layoutParams.leftMargin = seekBar.getPaddingLeft()
                        + (thumbWidth - tvProgress.getWidth()) / 2
                        + (seekBar.getWidth() - thumbWidth - seekBar.getPaddingLeft() - seekBar
                        .getPaddingRight())
                        * seekBar.getProgress() / seekBar.getMax();
                tvProgress.setLayoutParams(layoutParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the position at release is compared, so one drag sends at most one command,
                // and a release at the known volume sends nothing.
                int progress = seekBar.getProgress();
                if (soundValue != progress) {
                    // Recorded before any reply arrives; a refused change resets it in
                    // onSetSoundValue.
                    soundValue = progress;
                    byte[] cmdData = RecadasCommand.setSoundValueCommand(progress);
                    RecadasCommunicator.getInstance().sendCommand(cmdData);

                }

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_setting;
    }

    /**
     * Each ADAS toggle sends a single parameter with value 1 for on and 0 for off: 13 for LDW
     * alarm, 12 for FCW alarm, 29 for FCW too near and 30 for over speed. Unlike the DSM toggles
     * they share no mask.
     */
    public void initAdasToggleButton() {
        tbLDWAlarmEnable.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                int setVal = on ? 1 : 0;
                byte[] cmdData = RecadasCommand.setAdasParamsCommand(13, setVal);
                RecadasCommunicator.getInstance().sendCommand(cmdData);
            }
        });
        tbFCWAlarmEnable.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                int setVal = on ? 1 : 0;
                byte[] cmdData = RecadasCommand.setAdasParamsCommand(12, setVal);
                RecadasCommunicator.getInstance().sendCommand(cmdData);
            }
        });
        tbFCWTooNearEnable.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                int setVal = on ? 1 : 0;
                byte[] cmdData = RecadasCommand.setAdasParamsCommand(29, setVal);
                RecadasCommunicator.getInstance().sendCommand(cmdData);

            }
        });
        mTbOverSpeed.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                int value = on ? 1 : 0;
                byte[] cmdData = RecadasCommand.setAdasParamsCommand(30, value);
                RecadasCommunicator.getInstance().sendCommand(cmdData);
            }
        });
    }

    /**
     * Blanks the toolbar's built-in title and puts the screen name in the custom title view
     * instead.
     */
    @Override
    public void initToolBar() {
        mToolbar.setTitle("");
        tvTitle.setText(R.string.alarm_setting_title);
        setSupportActionBar(mToolbar);
    }

    /**
     * Sends both parameter queries, then resets the slider to 0 with its label at the left end
     * until the volume reply moves it.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
        // 发送获取dsm参数的命令
        byte[] paramCommand = RecadasCommand.getParamCommand();
        RecadasCommunicator.getInstance().sendCommand(paramCommand);
        // 发送获取adas参数的命令
        byte[] adasCmd = RecadasCommand.getAdasParamsCommand();
        RecadasCommunicator.getInstance().sendCommand(adasCmd);

        // The label formulas need the thumb width, so it is read before any label is placed.
        thumbWidth = seekBar.getThumb().getIntrinsicWidth();
        seekBar.setProgress(0);
        tvProgress.setText("" + 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvProgress.getLayoutParams();
        // Same formula as in the slider listener with progress 0, so the scaled track term is left
        // out.
        layoutParams.leftMargin = seekBar.getPaddingLeft()+ (thumbWidth - tvProgress.getWidth()) / 2;
        tvProgress.setLayoutParams(layoutParams);

        // The listener is attached after the reset above, which is why the label had to be placed
        // by hand rather than through onProgressChanged.
        initSoundValue();
    }

    /**
     * Builds the parser with one handler per reply type and routes incoming data to it before the
     * base setup runs. The handlers do their view work inside View.post runnables, which run on
     * the UI thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        state = RecadasState.getInstance();
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onGetParam(final int retCode, final DSMParamData data) {
                // The volume query goes out on every parameter reply, even a failed one, so the
                // slider is loaded only once the DSM query has been answered.
                byte[] soundCmd = RecadasCommand.getSoundValueCommand();
                RecadasCommunicator.getInstance().sendCommand(soundCmd);

                // On a nonzero code the masks stay at 0 and no DSM listeners are attached, so the
                // DSM and driver toggles then send nothing. On success the masks are copied at
                // once, before the posted runnable updates the toggles.
                if (retCode == 0) {
                    alarmSwitchState = data.alarmSwitchState;
                    mDriverAlarmSwitch = data.driverAlarmState;
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            // Negative speed or work mode values are skipped, so the shared state
                            // keeps its earlier value.
                            if (data.speed >= 0) {
                                state.setSpeed(data.speed);
                            }
                            if (data.workMode >= 0) {
                                state.setWorkType(data.workMode);
                            }
                            changeToggleButtonState();
                            // Attached only after the toggles have taken the state from the reply.
                            initDsmToggleButton();
                        }
                    });

                }
            }

            @Override
            public void onSetParameter(final int retCode) {
                tvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 0 counts as success; any other code shows the failure text.
                        int resId = retCode == 0 ? R.string.setting_success: R.string.setting_failed;
                        Toast.makeText(AlarmSettingActivity.this, resId, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onGetAdasParams(int retCode, final AdasData data) {
                // On a failed reply the ADAS toggles stay as laid out and get no listeners, so
                // they send nothing.
                if (retCode == 0) {
                    tbLDWAlarmEnable.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any nonzero enable value counts as on, both here and for the three
                            // toggles below.
                            if (data.fcwAlarmEnable == 0) {
                                tbFCWAlarmEnable.setToggleOff();
                            }else {
                                tbFCWAlarmEnable.setToggleOn();

                            }
                            if (data.ldwAlarmEnable == 0) {
                                tbLDWAlarmEnable.setToggleOff();
                            }else {
                                tbLDWAlarmEnable.setToggleOn();
                            }
                            if (data.fcwTooNearEnable == 0) {
                                tbFCWTooNearEnable.setToggleOff();
                            }else {
                                tbFCWTooNearEnable.setToggleOn();
                            }
                            if (data.limitSpeedEnable == 0) {
                                mTbOverSpeed.setToggleOff();
                            }else {
                                mTbOverSpeed.setToggleOn();
                            }
                            // As with the DSM toggles, listeners are attached only after the
                            // reply's state is shown.
                            initAdasToggleButton();
                        }
                    });

                }
            }

            @Override
            public void onSetAdasParams(final int retCode) {
                tvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        int resId = retCode == 0 ? R.string.setting_success: R.string.setting_failed;
                        String msg = getString(resId);
                        Toast.makeText(AlarmSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onGetSoundValue(final int value, int retCode) {
                // A failed reply, or a value outside 0 to 63, is ignored, so both the slider and
                // soundValue keep their values.
                if (retCode == 0 && value >= 0 && value <= 63) {
                    // Updated before setProgress runs. setProgress fires onProgressChanged, which
                    // only moves the label and sends nothing.
                    soundValue = value;
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setProgress(value);
                        }
                    });
                }
            }

            @Override
            public void onSetSoundValue(final int returnCode) {
                tvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Result of a volume change. A refused change forgets the last known
                        // volume, so a release at the same value sends it again.
                        if (returnCode != 0) {
                            soundValue = -1;
                        }
                        String msg = returnCode == 0 ? getString(R.string.setting_success):
                                getString(R.string.setting_failed);
                        Toast.makeText(AlarmSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // Every received chunk goes to the parser, which calls back into the handlers above.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] data, int len) {
                // The whole received length is parsed from offset 0 of the chunk.
                commandParser.readAndParse(data, 0, len);
            }
        });
        // Last, so the reply to the query sent while the views are set up finds its parser.
        super.onCreate(savedInstanceState);
    }
}
