/*
 * Works as the device information hub. On every resume it installs a parser callback on the shared
 * communicator and sends queries for device ID, versions and APN, followed after delays by the
 * communication and terminal IDs. The parser's callbacks write each reply into its TextView on the
 * UI thread, and a successful device-ID reply chains a server-address query. The restart and reset
 * buttons confirm in a dialog, send their command and use needRestart to decide whether to close
 * with RESULT_OK. The remaining rows open other settings screens.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.ApnData;
import com.weltarix.recadascommunicator.bean.CommuniData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.utils.RxUtil;

public class DeviceInfoActivity extends RxBaseActivity {
    @BindView(R.id.tvDeviceId)
    TextView tvDeviceId;
    @BindView(R.id.tvHardwareVersion)
    TextView tvHardwareVersion;
    @BindView(R.id.tvFirmwareVersion)
    TextView tvFirmwareVersion;
    @BindView(R.id.tvSoftwareVersion)
    TextView tvSoftwareVersion;
    @BindView(R.id.tvServer)
    TextView tvServer;
    @BindView(R.id.btnRestart)
    Button btnRestart;
    @BindView(R.id.btnReset)
    Button btnReset;
    @BindView(R.id.flFirmwareUpdate)
    FrameLayout flFirmwareUpdate;
    @BindView(R.id.flSoftwareUpdate)
    FrameLayout flSoftwareUpdate;
    @BindView(R.id.flServerSetting)
    FrameLayout flServerSetting;
    @BindView(R.id.tvApplicationVersion)
    TextView tvApplicationVersion;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tvSettingInfo)
    TextView tvSettingInfo;
    @BindView(R.id.flSettingInfo)
    FrameLayout flSettingInfo;

    @BindView(R.id.flFirmwareComuni)
    FrameLayout mFlFirmwareComuni;
    @BindView(R.id.tvDeviceCommuiId)
    TextView mTvDeviceCommuiId;
    @BindView(R.id.tvDeviceTerminalId)
    TextView mTvDeviceTerminalId;
    @BindView(R.id.flTerminal)
    FrameLayout mFlTerminal;

    @BindView(R.id.tvApnDial)
    TextView mTvApnDial;
    @BindView(R.id.flApnDial)
    FrameLayout mFlApnDial;

    @BindView(R.id.flCarId)
    FrameLayout mFlCarId;

    /**
     * Created in onCreate and used by the receive callback that onResume installs, which relies on
     * onCreate running first.
     */
    private RecadasCommandParser commandParser;
    /**
     * Set when a restart or reset command is sent, cleared when the device reports failure, and
     * read to decide whether the screen closes with RESULT_OK.
     */
    private boolean needRestart = false;

    /**
     * Shared by the communication-ID and terminal-ID replies, so it holds whichever of the two was
     * parsed last.
     */
    private CommuniData mCommuniData;
    private ApnData mApnData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_info;
    }

    public static Intent LuanchActivity(Activity activity){
        return new Intent(activity,DeviceInfoActivity.class);
    }

    /**
     * Reads this app's versionName from the package manager; a NameNotFoundException is logged and
     * an empty string is returned instead.
     */
    public String getVersionString(){
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),0);
            version = info.versionName;
        }catch (PackageManager.NameNotFoundException e){
            Log.e("TAG",e.getMessage());
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void initToolBar() {
        mToolbar.setTitle("");
        tvTitle.setText(R.string.device_info_title);
        setSupportActionBar(mToolbar);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shows the app's own version, not the device's; it stays empty if the package lookup
        // failed.
        tvApplicationVersion.setText(getVersionString());

        /*
        * 重启
        * */

        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Touching outside the dialog is disabled below, so only the two buttons dismiss
                // it.
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceInfoActivity.this);
                builder.setMessage(R.string.reboot_alert);
                builder.setNegativeButton(R.string.alert_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.device_info_alert_restart_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        byte[] data = RecadasCommand.getRestartCommand();
                        // The flag is raised before sending, so a failure reply that arrives
                        // quickly can clear it before the timer checks it.
                        needRestart = true;
                        RecadasCommunicator.getInstance().sendCommand(data);

                        // Restart waits for no success reply: 500 ms after sending, the screen
                        // closes with RESULT_OK unless onRestartFailed has cleared needRestart in
                        // the meantime.
                        btnRestart.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (needRestart){
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        },500);
                    }
                });

                Dialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });

        /*
        * 重置
        * */

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceInfoActivity.this);
                builder.setMessage(R.string.reboot_alert);
                builder.setNegativeButton(R.string.alert_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Unlike restart, reset has no timer; the screen closes only when onReset reports
                // result 0.
                builder.setPositiveButton(R.string.device_info_alert_reset_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        byte[] data = RecadasCommand.getResetCommand();
                        needRestart = true;
                        RecadasCommunicator.getInstance().sendCommand(data);
                    }
                });

                Dialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });

        /*
        * 固件升级
        * */
        RxUtil.onClick(flFirmwareUpdate, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                // UpdateActivity receives 2 from the firmware row and 1 from the software row.
                startActivity(UpdateActivity.LuanchActivity(DeviceInfoActivity.this,2));
            }
        });

        /*
        * 软件升级
        * */
        RxUtil.onClick(flSoftwareUpdate, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                startActivity(UpdateActivity.LuanchActivity(DeviceInfoActivity.this,1));
            }
        });

        /*
        * 服务器设置
        * */
        RxUtil.onClick(flServerSetting, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                startActivity(ServerSettingActivity.LuanchActivity(DeviceInfoActivity.this));
            }
        });

        /*
        * 配置信息
        * */
        RxUtil.onClick(flSettingInfo, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                startActivity(ConfigInfoActivity.LuanchActivity(DeviceInfoActivity.this));
            }
        });

        /*
        * 通讯ID
        * */
        RxUtil.onClick(mFlFirmwareComuni, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                startActivity(DeviceCommuniActivity.LuanchActivity(DeviceInfoActivity.this));
            }
        });

        /*
        * 终端ID
        * */
        RxUtil.onClick(mFlTerminal, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                startActivity(TerminalIdActivity.luanchActivity(DeviceInfoActivity.this));
            }
        });

        /*
        * 拨号设置
        * */
        RxUtil.onClick(mFlApnDial, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                startActivity(ApnDialActivity.LuanchActivity(DeviceInfoActivity.this));
            }
        });

        /*
        * 车ID
        * */
        RxUtil.onClick(mFlCarId, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                startActivity(CarIdInfoActivity.LuanchActivity(DeviceInfoActivity.this));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Installed again on every resume, so that after a child screen such as
        // DeviceCommuniActivity has set its own callback on the shared communicator, replies reach
        // this screen's parser once more.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] bytes, int len) {
                commandParser.readAndParse(bytes,0,len);
            }
        });

        /*
        * 查询设备ID
        * */

        byte[] data = RecadasCommand.getDeviceId();
        // Replies are handled later in the parser callbacks, and a successful device-ID reply also
        // sends the server-address query.
        RecadasCommunicator.getInstance().sendCommand(data);

        /*
        * 查询版本信息
        * */

        byte[] versionData = RecadasCommand.getVersionInfoCommand();
        RecadasCommunicator.getInstance().sendCommand(versionData);

        /*
        * 查询通讯ID
        * */
        tvDeviceId.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sent 1000 ms after the immediate queries; every resume schedules a fresh delayed
                // send of its own.
                byte[] data = RecadasCommand.getCommuniId();
                RecadasCommunicator.getInstance().sendCommand(data);
            }
        },1000);

        /*
        * 查询拨号设置
        * */
        byte[] apnData = RecadasCommand.getApn();
        // Sent straight after the device-ID and version queries; its reply fills mTvApnDial.
        RecadasCommunicator.getInstance().sendCommand(apnData);

        /*
        * 查询终端ID
        * */
        tvDeviceId.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The terminal-ID query goes out 2000 ms after resume, one second after the
                // communication-ID query.
                byte[] terminalData = RecadasCommand.getTerminalId();
                RecadasCommunicator.getInstance().sendCommand(terminalData);
            }
        },2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the callbacks below are overridden; other reply types fall through to
        // RecadasCommandCallbackImpl.
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl(){
            @Override
            public void onGetVersionInfo(int result, String hardwareVer, String firmwareVer, String softwareVer) {
                if (result==0){
                    // All three version fields are set in one posted runnable, so they change
                    // together on the UI thread; a nonzero result leaves the earlier text in
                    // place.
                    tvHardwareVersion.post(new Runnable() {
                        @Override
                        public void run() {
                            tvHardwareVersion.setText(hardwareVer);
                            tvFirmwareVersion.setText(firmwareVer);
                            tvSoftwareVersion.setText(softwareVer);
                        }
                    });
                }
            }

            @Override
            public void onGetDeviceId(int result, String id) {
                // A nonzero result skips both the display and the follow-up server-address query.
                if (result==0){
                    tvDeviceId.post(new Runnable() {
                        @Override
                        public void run() {
                            tvDeviceId.setText(id);
                        }
                    });

                    // The server address is queried only after a successful device-ID reply, so it
                    // is refreshed once for each such reply.
                    byte[] getServerAddress = RecadasCommand.getServerAddressCommand();
                    RecadasCommunicator.getInstance().sendCommand(getServerAddress);
                }
            }

            @Override
            public void onGetServerAddress(int[] ip, int port, int result) {

                if (result==0){
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            tvServer.setText(ip[0]+"."+ip[1]+"."+ip[2]+"."+ip[3]+":"+port);
                        }
                    });
                }
            }

            /*
            * 重置
            * */
            @Override
            public void onReset(int result) {
                if (result==0){
                    // The toast and the close run in one posted runnable, where needRestart
                    // decides whether the screen finishes; a nonzero result only clears the flag
                    // and shows nothing.
                    tvDeviceId.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),getString(R.string.reset_success)+getString(R.string.restarting),Toast.LENGTH_LONG).show();
                            if (needRestart){
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    });
                }else {
                    needRestart = false;
                }
            }

            /*
            * 重启
            * */
            @Override
            public void onRestartFailed(int result) {
                // Only a nonzero result counts as failure. needRestart is cleared inside the
                // posted runnable, so it stops the 500 ms close only if that runnable runs before
                // the timer does.
                if (result!=0){
                    tvDeviceId.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),R.string.restart_failed,Toast.LENGTH_LONG).show();
                            needRestart = false;
                        }
                    });

                }
            }

            @Override
            public void onGetCommuniId(int nRtn, String jsoncontent) {

                // A parse exception sets the field to null, so the check below drops the reply.
                try {
                    mCommuniData = CommuniData.parseModels(jsoncontent);
                }catch (Exception e){
                    e.printStackTrace();
                    mCommuniData = null;
                }

                if (nRtn!=0 || mCommuniData==null){
                    return;
                }

                tvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        mTvDeviceCommuiId.setText(mCommuniData.mId);
                    }
                });
            }

            @Override
            public void onGetTerminalId(int nRtn, String jsoncontent) {
                // Calls the base implementation first, then parses and shows the reply the same
                // way as onGetCommuniId.
                super.onGetTerminalId(nRtn, jsoncontent);

                try {
                    mCommuniData = CommuniData.parseModels(jsoncontent);
                }catch (Exception e){
                    e.printStackTrace();
                    mCommuniData = null;
                }

                // The parsed terminal ID replaces whatever communication ID was held in
                // mCommuniData; a reply that cannot be parsed clears it and is dropped.
                if (nRtn!=0 || mCommuniData==null){
                    return;
                }

                tvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        mTvDeviceTerminalId.setText(mCommuniData.mId);
                    }
                });
            }

            @Override
            public void onGetApn(int nRtn, String jsoncontent) {
                try {
                    // A nonzero code or missing APN data leaves mTvApnDial unchanged; on success
                    // the parsed dial number is shown.
                    mApnData = ApnData.parseModels(jsoncontent);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (nRtn!=0 || mApnData==null){
                    return;
                }

                tvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        mTvApnDial.setText(mApnData.mDialno);
                    }
                });
            }
        });

    }
}
