/*
 * Runs a device settings screen that reads settings from the device, shows them, and sends back
 * any change the user makes. On open it sends four queries: parameters at once, then CVBS camera,
 * voice language and time zone 1, 2 and 3 seconds later. Each query and set command goes out
 * through the RecadasCommunicator singleton. Replies return through the CommCallback set in
 * onCreate, which feeds the bytes to a RecadasCommandParser; its callbacks post UI changes to a
 * view so they run on the main thread. Work-type and CVBS changes go through a reboot confirm
 * dialog and, when the device acknowledges, finish with RESULT_OK. A log download searches for the
 * log, then fetches it in chunks of at most 16 KiB into Logger.zip in a picked folder, under a
 * progress dialog with a five-minute search timeout.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.getpicture.utils.JKFile;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.DSMParamData;
import com.weltarix.recadascommunicator.bean.TimeZoneBean;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.manager.RecadasState;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.utils.LanguageUtil;
import com.weltarix.recadascommunicator.utils.RxUtil;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.util.Locale;

/**
 * Besides the bound views, the fields hold the log-download progress (tSavePath, offset,
 * totalLength, logID), which onActivityResult resets and the parser callbacks advance, plus the
 * shared confirm dialog and restart flag.
 */
public class DevelopSettingActivity extends RxBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    /**
     * On for any non-zero device work mode and off for mode 0, as set by changeViewState.
     */
    @BindView(R.id.tbWorkType)
    ToggleButton tbWorkType;
    @BindView(R.id.rb_speed_default)
    RadioButton mRbSpeedDefault;
    @BindView(R.id.rb_speed_actual)
    RadioButton mRbSpeedActual;
    @BindView(R.id.rg_speed)
    RadioGroup mRgSpeed;
    @BindView(R.id.sbSpeed)
    SeekBar sbSpeed;
    /**
     * Gates the speed seek bar; changeViewState turns it on only when the device reports useSpeed
     * 0, and off for any other value.
     */
    @BindView(R.id.tbUseSpeed)
    ToggleButton tbUseSpeed;
    /**
     * Voice language on the device: off for language 0 and on for any other value; toggling sends
     * 1 for on and 0 for off.
     */
    @BindView(R.id.tb_device_language)
    ToggleButton mTbDeviceLanguage;
    @BindView(R.id.tv_time_zone)
    TextView mTvTimeZone;
    @BindView(R.id.rgCvbs)
    RadioGroup rgCvbs;
    @BindView(R.id.rbDsm)
    RadioButton rbDsm;
    @BindView(R.id.rbAdas)
    RadioButton rbAdas;


    /**
     * Created in onCreate before the communicator callback that feeds it is installed, so every
     * received byte block has a parser to go to.
     */
    private RecadasCommandParser commandParser;

    /**
     * Request code for the folder picker; onActivityResult starts a download only for this code
     * with RESULT_OK and non-null data.
     */
    public static final int FILE_RESULT_CODE = 1;

    @BindView(R.id.btnGetLog)
    Button btnGetLog;


    @BindView(R.id.tvSpeed)
    TextView tvSpeed;

    /**
     * App UI language, separate from the device voice language: off for simplified Chinese, on for
     * anything else.
     */
    @BindView(R.id.tbLanguage)
    ToggleButton tbLanguage;

    /**
     * Holds the picked folder until onSearchLog appends /Logger.zip; from then on it is the file
     * that each log chunk is appended to.
     */
    private String tSavePath;
    /**
     * Progress dialog for the log download. The search and chunk callbacks only go on while it is
     * showing, so closing it by back, timeout or failure stops further requests.
     */
    private ProgressDialog dialog;
    /**
     * Bytes of the log received so far, which is also the start position of the next chunk
     * request.
     */
    private int offset = 0;
    /**
     * Log size from onSearchLog; -1 until a search succeeds, so offset cannot match it before
     * then.
     */
    private int totalLength = -1;
    private long logID = 0;
    private RecadasState state;
    /**
     * Set just before a work-type or CVBS set command is sent. On a success reply the toast adds
     * the restarting text and the screen finishes with RESULT_OK; a failure reply clears it.
     */
    private boolean needRestart = false;
    /**
     * Camera last reported by onGetCvbs; cancel and back in the CVBS confirm dialog restore the
     * radios to this value.
     */
    private int cvbsCamera = 0;
    /**
     * One reboot confirm dialog shared by the CVBS radio group and the work-type toggle, so its
     * buttons act for whichever handler opened it last.
     */
    private AlertDialog alertDialog = null;

    /**
     * Builds an explicit intent for this screen. The caller starts it and may get RESULT_OK back
     * after an app language change or an acknowledged restart setting.
     */
    public static Intent LuanchActivity(Activity activity) {
        return new Intent(activity, DevelopSettingActivity.class);
    }

    /**
     * Largest chunk asked for in one log request: 16 * 1024 = 16384 bytes. A 40000-byte log is
     * fetched as 16384, 16384, then 40000 - 32768 = 7232.
     */
    private final int MAX_GET_BYTE = 16 * 1024;

    @Override
    public int getLayoutId() {
        return R.layout.activity_develop_setting;
    }

    @Override
    public void initToolBar() {
        // The toolbar's own title is blanked so only the custom tvTitle text shows.
        mToolbar.setTitle("");
        tvTitle.setText(R.string.develop_setting_title);
        setSupportActionBar(mToolbar);
    }



    /**
     * 跟随给定形参改变UI状态
     */
    private void changeViewState(DSMParamData paramData) {
        // Mode 0 turns the work-type toggle off and disables the speed source radios; any other
        // mode turns it on and enables them.
        if (paramData.workMode == 0) {
            tbWorkType.setToggleOff();
            disableRadioGroup(mRgSpeed);
        } else {
            tbWorkType.setToggleOn();
            enableRadioGroup(mRgSpeed);
        }

        // The speed toggle is on only for useSpeed 0; any other value turns it off.
        if (paramData.useSpeed == 0) {
            tbUseSpeed.toggleOn();
        } else {
            tbUseSpeed.toggleOff();
        }

        // Mode 1 checks the actual-speed radio and mode 2 the default-speed radio. Mode 0 or any
        // other value leaves both radios as they were.
        switch (paramData.workMode) {
            case 1://实际车速
                mRbSpeedDefault.setChecked(false);
                mRbSpeedActual.setChecked(true);
                break;
            case 2://默认车速
                mRbSpeedDefault.setChecked(true);
                mRbSpeedActual.setChecked(false);
                break;
        }

    }

    /**
     * 获取时间字符串
     *
     * @param timeRegion  区域
     * @param regionValue 地区
     */
    private String getTimeStr(int timeRegion, String regionValue) {
        // A timeRegion of 1 picks the east prefix, and any other value, 2 included, picks west.
        // For example (1, "八时区") gives "东八时区".
        String prefix = timeRegion == 1 ? "东" : "西";
        return new StringBuffer(prefix).append(regionValue).toString();
    }

    /**
     * Wires the controls and sends the device queries. Only the parameter query goes out at once;
     * the others are posted on tbUseSpeed's queue. Each reply lands in the matching parser
     * callback from onCreate.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Its reply reaches onGetParam, which stores the speed and builds the parameter-dependent
        // controls through initView.
        byte[] getParameterCMD = RecadasCommand.getParamCommand();
        RecadasCommunicator.getInstance().sendCommand(getParameterCMD);

        // CVBS query after 1000 ms, then the voice-language and time-zone queries after 2000 and
        // 3000 ms; all delays count from this point, not from each other.
        tbUseSpeed.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] getCvbsCMD = RecadasCommand.getCvbsCommand();
                RecadasCommunicator.getInstance().sendCommand(getCvbsCMD);
            }
        }, 1000);

        tbUseSpeed.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] getDeviceLanguageCMD = RecadasCommand.getDeviceLanguageCommand();
                RecadasCommunicator.getInstance().sendCommand(getDeviceLanguageCMD);
            }
        }, 2000);
        tbUseSpeed.postDelayed(new Runnable() {
            @Override
            public void run() {
                byte[] getTimeZoneCMD = RecadasCommand.getTimeZoneCommand();
                RecadasCommunicator.getInstance().sendCommand(getTimeZoneCMD);
            }
        }, 3000);

        // Provisional listener that only enables or greys the seek bar. initView replaces it once
        // parameters arrive, adding the set command and the work-type check.
        tbUseSpeed.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    sbSpeed.setProgressDrawable(ContextCompat.getDrawable(DevelopSettingActivity.this, R.drawable.seekbar_progress_style));
                    sbSpeed.setEnabled(true);
                } else {
                    sbSpeed.setProgressDrawable(ContextCompat.getDrawable(DevelopSettingActivity.this, R.drawable.seekbar_forbid_style));
                    sbSpeed.setEnabled(false);
                }
            }
        });
        // Starts off before any device reply, so the seek bar set below normally shows 0 until
        // initView runs.
        tbUseSpeed.toggleOff();

        btnGetLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen folder comes back to onActivityResult under FILE_RESULT_CODE, which
                // starts the log search.
                startActivityForResult(new Intent(DevelopSettingActivity.this, ForderSelectorActivity.class), FILE_RESULT_CODE);
            }
        });


        //语言设置
        if (LanguageUtil.getLanguageSetting(this) == Locale.SIMPLIFIED_CHINESE) {
            // Off means the saved app language is simplified Chinese; any other saved value shows
            // the toggle on.
            tbLanguage.toggleOff();
        } else {
            tbLanguage.toggleOn();
        }

        // Either direction saves the new app language, returns RESULT_OK with the Language extra
        // set to "change", and closes the screen. On picks en and off picks zh_CN.
        tbLanguage.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), "en", true);
                    Intent intent = new Intent();
                    intent.putExtra("Language", "change");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    LanguageUtil.changeAppLanguage(getApplicationContext(), "zh_CN", true);
                    Intent intent = new Intent();
                    intent.putExtra("Language", "change");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        //语音播报设置 , 获取在initViews里面调用
        mTbDeviceLanguage.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Sent as soon as the toggle changes, with no confirm step; onSetDeviceLanguage
                // only shows the result in a toast.
                byte[] setDeviceLanguageCMD = RecadasCommand.setDeviceLanguageCommand(on ? 1 : 0);
                RecadasCommunicator.getInstance().sendCommand(setDeviceLanguageCMD);
            }
        });

        //时区设置
        RxUtil.onClick(mTvTimeZone, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                // Opens the time-zone chooser; a pick in it sends the set command right away.
                showTimeDialog();
            }
        });

        // Before parameters arrive, the speed from RecadasState is shown only when the speed
        // toggle is already on; otherwise the bar and label show 0.
        state = RecadasState.getInstance();
        if (state != null && tbUseSpeed.isToggleOn()) {
            sbSpeed.setProgress(state.getSpeed());
            tvSpeed.setText(String.valueOf(state.getSpeed()));
        } else {
            sbSpeed.setProgress(0);
            tvSpeed.setText(String.valueOf(0));
        }

    }

    /**
     * 展示时区Dialog
     */
    private void showTimeDialog() {

        // This dialog only serves the isShowing check at the end; builder.show() builds and shows
        // a separate dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Dialog dialog = builder.create();
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.time_zone_title));
        // Order is fixed by the switch below: index 0 is zone 0, indices 1-12 are east zones 1-12,
        // with 12 shared by east and west, and indices 13-23 are west zones 1-11.
        final String[] timeZoneNames = {
                getString(R.string.time_zone_0),
                getString(R.string.time_zone_1_east),
                getString(R.string.time_zone_2_east),
                getString(R.string.time_zone_3_east),
                getString(R.string.time_zone_4_east),
                getString(R.string.time_zone_5_east),
                getString(R.string.time_zone_6_east),
                getString(R.string.time_zone_7_east),
                getString(R.string.time_zone_8_east),
                getString(R.string.time_zone_9_east),
                getString(R.string.time_zone_10_east),
                getString(R.string.time_zone_11_east),
                getString(R.string.time_zone_12_east_west),

                getString(R.string.time_zone_1_west),
                getString(R.string.time_zone_2_west),
                getString(R.string.time_zone_3_west),
                getString(R.string.time_zone_4_west),
                getString(R.string.time_zone_5_west),
                getString(R.string.time_zone_6_west),
                getString(R.string.time_zone_7_west),
                getString(R.string.time_zone_8_west),
                getString(R.string.time_zone_9_west),
                getString(R.string.time_zone_10_west),
                getString(R.string.time_zone_11_west),
        };

        // No item is checked at first (-1). Each tap sets the label and sends the zone at once,
        // without waiting for a button.
        builder.setSingleChoiceItems(timeZoneNames, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mTvTimeZone.setText(timeZoneNames[which]);
                TimeZoneBean timeZoneBean = new TimeZoneBean();
                // Type 1 marks an east offset and type 2 a west one; zone 0 goes out as type 2.
                // For example index 15 sends "3.0" with type 2, and index 8 sends "8.0" with type
                // 1.
                switch (which) {
                    case 0:
                        timeZoneBean.setTimeZone("0.0");
                        timeZoneBean.setType(2);
                        break;
                    //东区
                    case 1:
                        timeZoneBean.setTimeZone("1.0");
                        timeZoneBean.setType(1);
                        break;
                    case 2:
                        timeZoneBean.setTimeZone("2.0");
                        timeZoneBean.setType(1);
                        break;
                    case 3:
                        timeZoneBean.setTimeZone("3.0");
                        timeZoneBean.setType(1);
                        break;
                    case 4:
                        timeZoneBean.setTimeZone("4.0");
                        timeZoneBean.setType(1);
                        break;
                    case 5:
                        timeZoneBean.setTimeZone("5.0");
                        timeZoneBean.setType(1);
                        break;
                    case 6:
                        timeZoneBean.setTimeZone("6.0");
                        timeZoneBean.setType(1);
                        break;
                    case 7:
                        timeZoneBean.setTimeZone("7.0");
                        timeZoneBean.setType(1);
                        break;
                    case 8:
                        timeZoneBean.setTimeZone("8.0");
                        timeZoneBean.setType(1);
                        break;
                    case 9:
                        timeZoneBean.setTimeZone("9.0");
                        timeZoneBean.setType(1);
                        break;
                    case 10:
                        timeZoneBean.setTimeZone("10.0");
                        timeZoneBean.setType(1);
                        break;
                    case 11:
                        timeZoneBean.setTimeZone("11.0");
                        timeZoneBean.setType(1);
                        break;
                    case 12:
                        timeZoneBean.setTimeZone("12.0");
                        timeZoneBean.setType(1);
                        break;
                    //西区
                    case 13:
                        timeZoneBean.setTimeZone("1.0");
                        timeZoneBean.setType(2);
                        break;
                    case 14:
                        timeZoneBean.setTimeZone("2.0");
                        timeZoneBean.setType(2);
                        break;
                    case 15:
                        timeZoneBean.setTimeZone("3.0");
                        timeZoneBean.setType(2);
                        break;
                    case 16:
                        timeZoneBean.setTimeZone("4.0");
                        timeZoneBean.setType(2);
                        break;
                    case 17:
                        timeZoneBean.setTimeZone("5.0");
                        timeZoneBean.setType(2);
                        break;
                    case 18:
                        timeZoneBean.setTimeZone("6.0");
                        timeZoneBean.setType(2);
                        break;
                    case 19:
                        timeZoneBean.setTimeZone("7.0");
                        timeZoneBean.setType(2);
                        break;
                    case 20:
                        timeZoneBean.setTimeZone("8.0");
                        timeZoneBean.setType(2);
                        break;
                    case 21:
                        timeZoneBean.setTimeZone("9.0");
                        timeZoneBean.setType(2);
                        break;
                    case 22:
                        timeZoneBean.setTimeZone("10.0");
                        timeZoneBean.setType(2);
                        break;
                    case 23:
                        timeZoneBean.setTimeZone("11.0");
                        timeZoneBean.setType(2);
                        break;
                }
                byte[] setTimeZoneCMD = RecadasCommand.setTimeZoneCommand(timeZoneBean);
                RecadasCommunicator.getInstance().sendCommand(setTimeZoneCMD);
            }
        });

        // Both buttons only close the dialog; any choice was already sent when its item was
        // tapped.
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
        if (!dialog.isShowing()) {
            builder.show();
        }
    }

    /**
     * 关闭rg的所有控件
     */
    public void disableRadioGroup(RadioGroup radioGroup) {

        // Disables each child view rather than the group, so the radios stop taking touches while
        // their checked state stays as it was.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * 打开rg所有控件
     */
    public void enableRadioGroup(RadioGroup radioGroup) {
        // Enables each child view again; changeViewState calls it for any non-zero work mode.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * Installs reply handling. Bytes from the communicator go to commandParser, which calls one of
     * the methods below for each decoded reply. Each method posts its UI changes through a view's
     * post, so they run on the main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read again in initViews; onGetParam writes the device speed into it, and the seek bar
        // compares against it.
        state = RecadasState.getInstance();

        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onGetLog(long logId, byte[] data, int returnCode) {
                if (returnCode == 0) {
                    // Written before the dialog check, so a chunk that arrives after the dialog
                    // closed is still saved; only the next request is skipped.
                    JKFile.AppendFile(tSavePath, data);
                    offset += data.length;
                    if (dialog == null || !dialog.isShowing()) {
                        return;
                    }
                    final int needSend2Recadas;
                    final Runnable runnable;


                    // Each request is capped at totalLength - offset, so a full download lands
                    // exactly on totalLength.
                    if (offset == totalLength) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // Shows only the file name: index is one past the last slash, so
                                // /sdcard/logs/Logger.zip gives Logger.zip.
                                int index = tSavePath.lastIndexOf("/") + 1;
                                Toast.makeText(DevelopSettingActivity.this, String.format(getString(R.string.develop_setting_get_log_success), tSavePath.substring(index > tSavePath.length() ? 0 : index)),
                                        Toast.LENGTH_LONG).show();
                            }
                        };
                        tvTitle.post(runnable);
                    } else {
                        // If the rest fits in one request, ask for exactly that; otherwise ask for
                        // a full MAX_GET_BYTE chunk.
                        if (totalLength - offset <= MAX_GET_BYTE) {
                            needSend2Recadas = totalLength - offset;
                        } else {
                            needSend2Recadas = MAX_GET_BYTE;
                        }
                        byte[] getLogCMD = RecadasCommand.getLogCommand(logID, offset, needSend2Recadas);

                        RecadasCommunicator.getInstance().sendCommand(getLogCMD);
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Progress text shows raw byte counts for the total and the
                                // current offset.
                                dialog.setMessage(getString(R.string.develop_setting_get_log) + "totalSize:" + totalLength + " offset:" + offset);
                            }
                        };
                        tvTitle.post(runnable);
                    }

                } else {
                    // Any non-zero code ends the download with a failure toast and closes the
                    // dialog, leaving the bytes appended so far in the file.
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DevelopSettingActivity.this, R.string.develop_setting_get_log_failed, Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    };
                    tvTitle.post(runnable);

                }
            }

            // A zero code shows success, with the restarting text when needRestart is set, and
            // then finishes with RESULT_OK. Any other code shows failure and clears needRestart.
            @Override
            public void onSetParameter(final int returnCode) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        String msg;
                        if (returnCode == 0) {
                            msg = needRestart ? getString(R.string.setting_success) + getString(R.string.restarting) : getString(R.string.setting_success);
                        } else {
                            msg = getString(R.string.setting_failed);
                            // Cleared so that a later success reply for an unrelated setting does
                            // not close the screen.
                            needRestart = false;
                        }
                        Toast.makeText(DevelopSettingActivity.this, msg, Toast.LENGTH_LONG)
                                .show();
                        if (returnCode == 0 && needRestart) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                };
                tvTitle.post(runnable);
            }

            // Same handling as onSetParameter, for the reply to the CVBS set command sent from the
            // confirm dialog.
            @Override
            public void onSetCvbs(final int returnCode) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        String msg;
                        if (returnCode == 0) {
                            msg = needRestart ? getString(R.string.setting_success) + getString(R.string.restarting) : getString(R.string.setting_success);
                        } else {
                            msg = getString(R.string.setting_failed);
                            needRestart = false;
                        }
                        Toast.makeText(DevelopSettingActivity.this, msg, Toast.LENGTH_LONG)
                                .show();
                        if (returnCode == 0 && needRestart) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                };

                tvTitle.post(runnable);
            }

            // Stores the device speed in RecadasState first, then builds the parameter controls on
            // the main thread. A failed reply leaves the provisional controls from initViews in
            // place.
            @Override
            public void onGetParam(int returnCode, final DSMParamData data) {
                if (returnCode == 0) {
                    state.setSpeed(data.speed);
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            initView(data);
                        }
                    };

                    tvTitle.post(runnable);
                }
            }

            @Override
            public void onGetCvbs(int returnCode, final int camera) {
                if (returnCode == 0) {
                    // Kept before the UI update so cancel or back in the confirm dialog can
                    // restore the radios to this camera.
                    cvbsCamera = camera;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            initCvbs(camera);
                        }
                    };

                    tvTitle.post(runnable);
                }
            }

            // Reports the voice-language set result in a short toast; the toggle is left as the
            // user set it.
            @Override
            public void onSetDeviceLanguage(final int returnCode) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), returnCode == 0 ? R.string.setting_success : R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    }
                };
                mTbDeviceLanguage.post(runnable);
            }


            @Override
            public void onGetDeviceLanguage(int returnCode, final int language) {
                if (returnCode == 0) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (language == 0) {//中文
                                mTbDeviceLanguage.setToggleOff();
                            } else {
                                mTbDeviceLanguage.setToggleOn();
                            }
                        }
                    };
                    mTbDeviceLanguage.post(runnable);
                }
            }

            @Override
            public void onSetTimeZone(final int returnCode) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), returnCode == 0 ? R.string.setting_success : R.string.setting_failed, Toast.LENGTH_SHORT).show();
                    }
                };
                mTbDeviceLanguage.post(runnable);
            }

            @Override
            public void onGetTimeZone(int returnCode, TimeZoneBean data) {
                super.onGetTimeZone(returnCode, data);
                if (returnCode == 0 && data != null) {
                    final String timezone = data.getTimeZone();
                    final int timeRegion = data.getType();
                    String showTimeTitle = "";
                    // Only the part before the dot is used, so "5.5" maps to zone 5. An hour
                    // outside 0-12 matches no case and sets an empty label.
                    int timePos = Integer.parseInt(timezone.split("\\.")[0]);
                    switch (timePos) {
                        //中时区
                        case 0:
                            showTimeTitle = "零时区";
                            break;
                        case 1:
                            showTimeTitle = getTimeStr(timeRegion, "一时区");
                            break;
                        case 2:
                            showTimeTitle = getTimeStr(timeRegion, "二时区");
                            break;
                        case 3:
                            showTimeTitle = getTimeStr(timeRegion, "三时区");
                            break;
                        case 4:
                            showTimeTitle = getTimeStr(timeRegion, "四时区");
                            break;
                        case 5:
                            showTimeTitle = getTimeStr(timeRegion, "五时区");
                            break;
                        case 6:
                            showTimeTitle = getTimeStr(timeRegion, "六时区");
                            break;
                        case 7:
                            showTimeTitle = getTimeStr(timeRegion, "七时区");
                            break;
                        case 8:
                            showTimeTitle = getTimeStr(timeRegion, "八时区");
                            break;
                        case 9:
                            showTimeTitle = getTimeStr(timeRegion, "九时区");
                            break;
                        case 10:
                            showTimeTitle = getTimeStr(timeRegion, "十时区");
                            break;
                        case 11:
                            showTimeTitle = getTimeStr(timeRegion, "十一时区");
                            break;
                        case 12:
                            showTimeTitle = "东西十二区";
                            break;
                    }
                    // Copied into a final local so the posted Runnable can capture it.
                    final String final_time_zone_str = showTimeTitle;

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            mTvTimeZone.setText(final_time_zone_str);
                        }
                    };
                    mTvTimeZone.post(runnable);
                }
            }

            // First reply of a download. It cancels the timeout and, if the progress dialog is
            // still up, records the log id and size, removes any old Logger.zip in the picked
            // folder, and asks for the first chunk from offset 0. A success reply after the dialog
            // closed is ignored.
            @Override
            public void onSearchLog(final int returnCode, long logId, final int totalSize, byte[] data) {
                int needSend2Recadas;
                final Runnable runnable;
                // Removed for success and failure alike, so the timeout cannot later show a second
                // failure toast.
                handler.removeMessages(0);
                if (returnCode == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        logID = logId;
                        // From here tSavePath names the file rather than the folder; onGetLog
                        // appends every chunk to it.
                        tSavePath += "/Logger.zip";
                        File logFile = new File(tSavePath);
                        if (logFile.exists()) {    // 删除已有的日志文件
                            logFile.delete();
                        }

                        JKFile.CreateDir(tSavePath);
                        totalLength = totalSize;
                        // A 10000-byte log is asked for whole, while a 50000-byte log starts with
                        // 16384 bytes.
                        if (totalSize <= MAX_GET_BYTE) {
                            needSend2Recadas = totalSize;
                        } else {
                            needSend2Recadas = MAX_GET_BYTE;
                        }
                        byte[] getLogCMD = RecadasCommand.getLogCommand(logID, 0, needSend2Recadas);

                        RecadasCommunicator.getInstance().sendCommand(getLogCMD);

                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                dialog.setMessage(getString(R.string.develop_setting_get_log));
                            }
                        };
                        tvTitle.post(runnable);

                    }
                } else {
                    // Search failed: toast, and close the progress dialog if it is still up.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DevelopSettingActivity.this, R.string.develop_setting_search_log_failed, Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    };
                    tvTitle.post(runnable);
                }

            }
        });
        // Sets this screen's callback on the singleton communicator; each received block is parsed
        // from index 0 for its reported length.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] data, int length) {
                commandParser.readAndParse(data, 0, length);
            }
        });
        // Last, so the reply to the query sent while the views are set up finds its parser.
        super.onCreate(savedInstanceState);

    }

    /**
     * 初始化CVBS初始设置，检查获取到的data值
     * 再进行相应的设置，覆盖点击事件
     *
     * @param data 0：DSM，其他：ADAS
     */
    private void initCvbs(final int data) {

        // 0 checks DSM and any other value checks ADAS. On the first call the listener below is
        // not attached yet, so these checks do not open the confirm dialog.
        if (data == 0) {
            rbDsm.setChecked(true);
            rbAdas.setChecked(false);
        } else {
            rbDsm.setChecked(false);
            rbAdas.setChecked(true);
        }

        // Any check change asks for a reboot confirmation before the camera is sent to the device.
        rgCvbs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, final int checkedId) {

                // The shared dialog is built on first use. Later, its buttons and back key are
                // bound again so they use this change's checkedId, not the one captured earlier.
                if (alertDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DevelopSettingActivity.this);
                    builder.setTitle(R.string.reboot_alert);
                    builder.setNegativeButton(R.string.alert_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Cancel restores the camera last reported by the device, not the
                            // radio checked before the tap.
                            if (cvbsCamera == 0) {
                                rbDsm.setChecked(true);
                                rbAdas.setChecked(false);
                            } else {
                                rbDsm.setChecked(false);
                                rbAdas.setChecked(true);
                            }
                            dialogInterface.dismiss();
                        }
                    });

                    builder.setPositiveButton(R.string.develop_setting_alert_cvbs_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            byte[] setCvbsCMD;
                            // checkedId is the radio just checked: DSM sends camera 0 and ADAS
                            // sends camera 1.
                            switch (checkedId) {
                                case R.id.rbDsm:
                                    setCvbsCMD = RecadasCommand.setCvbsCommand(0);
                                    break;
                                case R.id.rbAdas:
                                    setCvbsCMD = RecadasCommand.setCvbsCommand(1);
                                    break;
                                default:
                                    setCvbsCMD = null;
                            }
                            // Set before sending so a success reply to onSetCvbs finishes the
                            // screen with RESULT_OK.
                            needRestart = true;
                            RecadasCommunicator.getInstance().sendCommand(setCvbsCMD);
                        }
                    });
                    alertDialog = builder.create();
                    // Outside touches cannot close it, so the only ways out are the two buttons
                    // and back, and each of them either sends or restores.
                    alertDialog.setCanceledOnTouchOutside(false);

                } else {
                    // When cancel or back restores the radios, this dialog is still showing, so
                    // the nested check change returns here instead of opening it again.
                    if (alertDialog.isShowing()) {
                        return;
                    }
                    alertDialog.setTitle(R.string.reboot_alert);
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (cvbsCamera == 0) {
                                rbDsm.setChecked(true);
                                rbAdas.setChecked(false);
                            } else {
                                rbDsm.setChecked(false);
                                rbAdas.setChecked(true);
                            }
                            dialogInterface.dismiss();
                        }
                    });

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.develop_setting_alert_cvbs_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            byte[] setCvbsCMD;
                            switch (checkedId) {
                                case R.id.rbDsm:
                                    setCvbsCMD = RecadasCommand.setCvbsCommand(0);
                                    break;
                                case R.id.rbAdas:
                                    setCvbsCMD = RecadasCommand.setCvbsCommand(1);
                                    break;
                                default:
                                    setCvbsCMD = null;
                            }

                            needRestart = true;
                            RecadasCommunicator.getInstance().sendCommand(setCvbsCMD);
                        }
                    });
                }
                // Bound on every use, so back puts back the control that opened the dialog.
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the first back event restores; returning false leaves the event
                        // unconsumed, so the dialog's default back handling still runs.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0) {
                            if (cvbsCamera == 0) {
                                rbDsm.setChecked(true);
                                rbAdas.setChecked(false);
                            } else {
                                rbDsm.setChecked(false);
                                rbAdas.setChecked(true);
                            }
                            dialog.dismiss();
                        }
                        return false;
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Runs on the main thread for each successful parameter reply. It sets the controls from data,
     * then installs listeners that send changes to the device. The work-type and speed toggles
     * each snap back off, with a toast, when changed while the other is on.
     */
    private void initView(DSMParamData data) {
        changeViewState(data);

        tbWorkType.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(final boolean on) {
                // Any change while the speed toggle is on is rejected: work type is forced off and
                // nothing is sent.
                if (tbUseSpeed.isToggleOn()) {
                    Toast.makeText(DevelopSettingActivity.this, R.string.develop_use_tip, Toast.LENGTH_LONG).show();
                    tbWorkType.setToggleOff();
                    return;
                }
                if (alertDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DevelopSettingActivity.this);
                    builder.setTitle(R.string.reboot_alert);
                    builder.setNegativeButton(R.string.alert_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Cancel sets the toggle to the opposite of on, which is its state
                            // before the tap.
                            if (on) {
                                tbWorkType.toggleOff();
                            } else {
                                tbWorkType.toggleOn();
                            }
                            dialogInterface.dismiss();
                        }
                    });

                    builder.setPositiveButton(R.string.develop_setting_alert_worktype_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // On sends work type 2 and off sends 0; type 1 is only sent from the
                            // speed source radios below.
                            byte[] setWorkTypeCMD = RecadasCommand.setWorkTypeCommand(on ? 2 : 0);
                            needRestart = true;
                            RecadasCommunicator.getInstance().sendCommand(setWorkTypeCMD);
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);

                } else {
                    if (alertDialog.isShowing()) {
                        return;
                    }
                    alertDialog.setTitle(R.string.reboot_alert);
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (on) {
                                tbWorkType.toggleOff();
                            } else {
                                tbWorkType.toggleOn();
                            }
                            dialogInterface.dismiss();
                        }
                    });

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.develop_setting_alert_worktype_positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            byte[] setWorkTypeCMD = RecadasCommand.setWorkTypeCommand(on ? 2 : 0);
                            needRestart = true;
                            RecadasCommunicator.getInstance().sendCommand(setWorkTypeCMD);
                        }
                    });
                }
                // Bound on every use, so back puts back the control that opened the dialog.
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0) {
                            if (on) {
                                tbWorkType.toggleOff();
                            } else {
                                tbWorkType.toggleOn();
                            }
                            dialog.dismiss();
                        }
                        return false;
                    }
                });
                alertDialog.show();
            }
        });

        tbUseSpeed.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Rejected while work type is on. Otherwise the device is told on or off, and the
                // seek bar is enabled or greyed to match.
                if (tbWorkType.isToggleOn()) {
                    Toast.makeText(DevelopSettingActivity.this, R.string.develop_test_tip, Toast.LENGTH_LONG).show();
                    tbUseSpeed.setToggleOff();
                } else {
                    byte[] setSystemSpeed = RecadasCommand.setUseSpeedCommand(on);
                    RecadasCommunicator.getInstance().sendCommand(setSystemSpeed);

                    if (on) {
                        sbSpeed.setProgressDrawable(ContextCompat.getDrawable(DevelopSettingActivity.this, R.drawable.seekbar_progress_style));
                        sbSpeed.setEnabled(true);
                    } else {
                        sbSpeed.setProgressDrawable(ContextCompat.getDrawable(DevelopSettingActivity.this, R.drawable.seekbar_forbid_style));
                        sbSpeed.setEnabled(false);
                    }
                }
            }
        });

        // Same display rule as initViews, now using the speed from this reply.
        if (tbUseSpeed.isToggleOn()) {
            sbSpeed.setProgress(data.speed);
            tvSpeed.setText(String.valueOf(data.speed));
        } else {
            sbSpeed.setProgress(0);
            tvSpeed.setText(String.valueOf(0));
        }
        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every progress change, including those set in code.
                tvSpeed.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends only when the released position differs from the speed in RecadasState,
                // which is updated first; dragging alone changes only the label.
                if (seekBar.getProgress() != DevelopSettingActivity.this.state.getSpeed()) {
                    DevelopSettingActivity.this.state.setSpeed(seekBar.getProgress());

                    byte[] setSpeedCMD = RecadasCommand.getSetSpeedCommand(seekBar.getProgress());
                    RecadasCommunicator.getInstance().sendCommand(setSpeedCMD);
                }
            }
        });

        // The speed source radios get a listener only if work type is on at this point: actual
        // speed sends work type 1 and default speed sends 2.
        if (tbWorkType.isToggleOn()) {
            mRgSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    byte[] setWorkTypeCMD;
                    switch (checkedId) {
                        case R.id.rb_speed_actual:
                            setWorkTypeCMD = RecadasCommand.setWorkTypeCommand(1);
                            RecadasCommunicator.getInstance().sendCommand(setWorkTypeCMD);
                            break;
                        case R.id.rb_speed_default:
                            setWorkTypeCMD = RecadasCommand.setWorkTypeCommand(2);
                            RecadasCommunicator.getInstance().sendCommand(setWorkTypeCMD);
                            break;
                    }
                }
            });
        }


    }

    /**
     * Starts a download for a picked folder. It resets progress state, shows the progress dialog,
     * queues message 0 as a timeout of 1000 * 60 * 5 = 300000 ms, and sends the search;
     * onSearchLog continues from there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (FILE_RESULT_CODE == requestCode && resultCode == RESULT_OK && data != null) {
            tSavePath = data.getStringExtra(ForderSelectorActivity.EXTRA_FILE);
            offset = 0;
            totalLength = -1;
            logID = 0;
            // The same dialog is reused across downloads, and its isShowing state is what the
            // callbacks check before each request.
            if (dialog == null) {
                dialog = new ProgressDialog(this);
            }
            dialog.setMessage(getString(R.string.develop_setting_search_log));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            handler.sendEmptyMessageDelayed(0, 1000 * 60 * 5);
            // Sent once the dialog shows and the timeout is set: onSearchLog needs both.
            byte[] searchLogCMD = RecadasCommand.searchLogCommand(0);
            RecadasCommunicator.getInstance().sendCommand(searchLogCMD);
        }

    }

    /**
     * Message 0 is the search timeout: if the progress dialog is still up five minutes after the
     * search was sent, it closes the dialog and reports a search failure. onSearchLog removes it
     * on any reply, so the chunk stage runs without it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Toast.makeText(DevelopSettingActivity.this, R.string.develop_setting_search_log_failed, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Back first closes a showing progress dialog, which stops the chunk requests; only a second
     * press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the queued timeout so it cannot run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
