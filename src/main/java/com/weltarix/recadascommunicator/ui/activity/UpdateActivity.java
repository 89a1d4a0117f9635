/*
 * Runs a software or firmware update of a device over the shared communicator. The user picks a
 * file and confirms a reboot alert. The whole file is then read into memory, hashed with MD5 and
 * announced with an update command. Each device reply arrives as raw bytes through the
 * communicator callback and is decoded by the parser into one of the callback methods, which
 * answers it by sending the next chunk of at most MAX_SEND_BYTE bytes until the file is sent. The
 * progress dialog is the shared state of an attempt: the transfer callbacks act only while it
 * shows, and dismissing it ends the attempt and re-enables the button.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.getpicture.utils.JKFile;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.utils.Md5Utils;

import java.io.File;

public class UpdateActivity extends RxBaseActivity {

    private static final String TAG = "UpdateActivity";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rlBack)
    RelativeLayout rlBack;
    @BindView(R.id.btnGetFile)
    Button btnGetFile;
    @BindView(R.id.tvFileInfo)
    TextView tvFileInfo;
    @BindView(R.id.btnUpdate)
    Button btnUpdate;
    @BindView(R.id.tvVersion)
    TextView tvVersion;

    //当前类型为软件升级还是固件升级
    private int type;
    /**
     * Selected update file. It is replaced on every non-null choice even when the file does not
     * exist, which is why the update click checks exists() again.
     */
    private File tFile;
    /**
     * Versions from the last successful version reply, passed in each update command. They stay
     * empty strings until such a reply arrives.
     */
    private String hardwareVersion = "";
    private String firmwareVersion = "";
    private String softwareVersion = "";
    /**
     * Whole file contents read at confirmation. Chunk offsets are computed from tFile.length(),
     * and each chunk is copied out of this array.
     */
    private byte[] fileByte;
    private RecadasCommandParser commandParser;
    /**
     * Created on the first attempt and reused afterwards. Whether it is showing decides if
     * transfer replies are acted on.
     */
    private ProgressDialog dialog;
    /** The running attempt's two-minute timeout. */
    private Runnable timeout;
    private StringBuffer sb = new StringBuffer();
    /**
     * Chunk size of 16384 bytes, announced in the update command and used to cut the file.
     */
    private final int MAX_SEND_BYTE = 16 * 1024;

    /**
     * Only builds the intent carrying the type; the caller has to start it.
     */
    public static Intent LuanchActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, UpdateActivity.class);
        intent.putExtra("Type", type);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    public void initToolBar() {
        // A missing extra gives 1, so any value but 2 is treated as a software update, both in the
        // title and in the version field.
        type = getIntent().getIntExtra("Type", 1);
        mToolbar.setTitle("");
        tvTitle.setText(type == 2 ? R.string.firmware_update : R.string.software_update);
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
        btnGetFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JKFile.ChoiceFilePath(UpdateActivity.this, new JKFile.JKChoiceListener() {
                    @Override
                    public void FinishChoice(String path) {
                        // A null path leaves the earlier selection and button state as they were.
                        if (path != null) {
                            tFile = new File(path);
                            if (tFile.exists()) {
                                // 启用升级
                                btnUpdate.setEnabled(true);
                                tvFileInfo.setText(path);
                            } else {
                                // 文件不存在
                                Toast.makeText(getApplicationContext(), R.string.update_file_not_exist, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing file may have been picked, or the chosen file may have been deleted
                // since.
                if (tFile == null || !tFile.exists()) {
                    Toast.makeText(getApplicationContext(), R.string.select_update_file, Toast.LENGTH_LONG).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
                builder.setMessage(R.string.reboot_alert);
                builder.setNegativeButton(R.string.alert_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.update_alert_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        btnUpdate.setEnabled(false);
                        sb.delete(0,sb.length());
                        // Read again on every attempt, so the bytes sent and their MD5 reflect the
                        // file as it is now on disk.
                        fileByte = JKFile.ReadBytes(tFile.getPath());
                        byte[] md5 = Md5Utils.MD5_32(fileByte);
                        // The announced length is tFile.length() cast to int. The versions are
                        // still empty if the version query has not answered.
                        byte[] command = RecadasCommand.getUpdateCommand(0, type, (int) tFile.length(),
                                MAX_SEND_BYTE, hardwareVersion, firmwareVersion, softwareVersion, md5);
                        if (dialog == null) {
                            dialog = new ProgressDialog(UpdateActivity.this);
                        }
                        // Set on every attempt, so any dismissal (success, failure or timeout)
                        // brings the button back.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                btnUpdate.setEnabled(true);
                            }
                        });
                        dialog.setMessage(getString(R.string.start_send_update_file));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        // Sent once the dialog shows: the replies are acted on only while it does.
                        RecadasCommunicator.getInstance().sendCommand(command);
                        // 2分钟超时; an earlier attempt's timer is dropped so it cannot end this one.
                        btnUpdate.removeCallbacks(timeout);
                        timeout = new Runnable() {
                            @Override
                            public void run() {
                                // This timer stays armed after the attempt ends, until the next
                                // attempt starts. The isShowing check makes it do nothing once a
                                // reply has already dismissed the dialog. The "-1" suffix marks a
                                // timeout.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    Toast.makeText(UpdateActivity.this, getString(R.string.send_update_file_failed) + "-1",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        };
                        btnUpdate.postDelayed(timeout, 120000L);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
        // Version query sent while the views are set up; its reply arrives in onGetVersionInfo.
        byte[] command = RecadasCommand.getVersionInfoCommand();
        RecadasCommunicator.getInstance().sendCommand(command);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each transfer callback first checks that the dialog is showing, so replies that come
        // after a dismissal or a timeout are ignored. UI work is posted through tvTitle so that it
        // runs on the main thread.
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onSendPackage(int seek, int length, int ret) {
                if (dialog != null && dialog.isShowing()) {
                    if (ret == 0) {
                        // The device echoes the chunk it accepted, and the next chunk starts right
                        // after it. Example with a 40000-byte file: seek 0 and length 16384 give
                        // offset 16384, and 23616 bytes remain, so 16384 are sent. The next reply
                        // gives offset 32768 and a last chunk of 7232. The reply after that gives
                        // 40000, which is not below the length, so sending stops.
                        int tempOffset = seek + length;
                        if (tempOffset < tFile.length()) {
                            // 还没发送完
                            int size = ((tFile.length() - tempOffset) > MAX_SEND_BYTE) ? MAX_SEND_BYTE : (int) (tFile.length() - tempOffset);
                            byte[] bytes = new byte[size];
                            System.arraycopy(fileByte, tempOffset, bytes, 0, size);
                            byte[] command = RecadasCommand.getSendPackageCommand(tempOffset, size, bytes);
                            RecadasCommunicator.getInstance().sendCommand(command);
                            tvTitle.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the total size and the number of bytes the device has
                                    // confirmed so far.
                                    dialog.setMessage(String.format(getString(R.string.update_info),tFile.length(),tempOffset));
                                }
                            });
                        } else {
                            // 发送完毕
                            tvTitle.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The whole file is confirmed. The dialog stays up until the
                                    // update-result reply or the timeout.
                                    dialog.setMessage(getString(R.string.device_updating));
                                }
                            });
                        }
                    } else {
                        // A non-zero ret aborts the attempt, and the code is appended to the
                        // failure message.
                        dialog.dismiss();
                        tvTitle.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UpdateActivity.this, getString(R.string.send_update_file_failed) + ret,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onSendUpdateInfo(int result) {
                if (dialog != null && dialog.isShowing()) {
                    // Zero means the device accepted the announcement, so the first chunk goes
                    // out. For example, a 10000-byte file goes in a single chunk of 10000, and the
                    // next onSendPackage reply finishes the transfer.
                    if (result == 0) {
                        int size = tFile.length() > MAX_SEND_BYTE ? MAX_SEND_BYTE : (int) tFile.length();
                        byte[] bytes = new byte[size];
                        System.arraycopy(fileByte, 0, bytes, 0, size);
                        byte[] command = RecadasCommand.getSendPackageCommand(0, size, bytes);
                        RecadasCommunicator.getInstance().sendCommand(command);
                    } else {
                        dialog.dismiss();
                        tvTitle.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UpdateActivity.this, getString(R.string.send_update_file_failed) + result,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onGetUpdateResult(int result, String hardwareVersion, String firmwareVersion,
                                          String softwareVersion, int ret) {
                if (dialog != null && dialog.isShowing()) {
                    // Success needs both result and ret to be 0.
                    if (ret == 0 && result == 0) {
                        //升级成功
                        dialog.dismiss();
                        tvTitle.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UpdateActivity.this, R.string.update_success, Toast.LENGTH_LONG).show();
                            }
                        });
                    }else{
                        //升级失败
                        dialog.dismiss();
                        // Only ret is appended to this message, not result.
                        tvTitle.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UpdateActivity.this,
                                        getString(R.string.update_failed) + ret, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onGetVersionInfo(int result, String hardwareVersion, String firmwareVersion,
                                         String softwareVersion) {
                // Not tied to the dialog, so a version reply is taken at any time. A non-zero
                // result leaves the stored versions unchanged.
                if (result == 0) {
                    UpdateActivity.this.hardwareVersion = hardwareVersion;
                    UpdateActivity.this.firmwareVersion = firmwareVersion;
                    UpdateActivity.this.softwareVersion = softwareVersion;
                    // The query goes out from onCreate, so this reply can come before the views
                    // are attached, when a view's post from this thread may be lost.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The version shown follows the same type rule as the title.
                            tvVersion.setText(type == 2? UpdateActivity.this.firmwareVersion : UpdateActivity.this.softwareVersion);
                        }
                    });
                }
            }
        });
        // 设置接受信息
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] data, int nLen) {
                // Raw bytes from the link are fed to the parser, which calls the callbacks above.
                commandParser.readAndParse(data,0,nLen);
            }
        });
        // Last, so the reply to the query sent while the views are set up finds its parser.
        super.onCreate(savedInstanceState);
    }
}
