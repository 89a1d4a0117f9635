/*
 * Lets the user send one of three device config files to the device and fetch one back, over the
 * shared RecadasCommunicator link. A push sends a request with the file's length and MD5, keeps
 * the whole file in fileByte, and then answers each slice the device asks for in onPushConfig. A
 * pull runs as a chain: a select dialog and an EventBus event set pullType, a folder selector
 * returns tSavePath, a pull request goes out, and each accepted reply asks for the next slice of
 * at most MAX_GET_BYTE bytes until offset reaches totalLength. Incoming bytes reach these
 * callbacks only through commandParser, and the pull callbacks act only while the progress dialog
 * is showing.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.weltarix.recadascommunicator.bean.MessageEvent;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.utils.Md5Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;

public class ConfigInfoActivity extends RxBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rlBack)
    RelativeLayout rlBack;

    @BindView(R.id.btnPushFile)
    Button btnPushFile;
    @BindView(R.id.btnPullFile)
    Button btnPullFile;

    private static final String TAG = "ConfigInfoActivity";

    /**
     * Request code for the folder selector started in onMessageEvent; onActivityResult starts a
     * pull only for this code.
     */
    public final static int FILE_RESULT_CODE = 1;

    /**
     * Holds the folder returned by the selector until onRequestPullConfig appends the config's
     * file name; from then on it is the file each received slice is appended to.
     */
    private String tSavePath;
    /**
     * Whole content of the file being pushed; onPushConfig copies the slices the device asks for
     * out of it.
     */
    private byte[] fileByte;

    private ProgressDialog dialog;
    private RecadasCommandParser commandParser;
    /**
     * Config id sent in the pull request, set from the event in onMessageEvent; 0 until an event
     * arrives.
     */
    private int pullType = 0;
    /**
     * During a pull, the end of the bytes requested so far, not of those received, since it moves
     * ahead as soon as a slice request is sent.
     */
    private int offset = 0;
    /**
     * Length the device reported for the pulled file; -1 until the pull request is accepted.
     */
    private int totalLength = -1;
    private long configID = 0;
    /**
     * Largest slice asked for in one pull request, 16384 bytes.
     */
    private final int MAX_GET_BYTE = (16 * 1024);

    /**
     * Builds the intent that opens this screen; the caller starts it.
     */
    public static Intent LuanchActivity(Activity activity) {
        return new Intent(activity, ConfigInfoActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_config_info;
    }

    @Override
    public void initToolBar() {
        // Cleared so only tvTitle shows the title.
        mToolbar.setTitle("");
        tvTitle.setText(R.string.config_info_title);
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
        btnPushFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JKFile.ChoiceFilePath(ConfigInfoActivity.this, new JKFile.JKChoiceListener() {
                    @Override
                    public void FinishChoice(String saveFilePath) {
                        if(saveFilePath != null){
                            File pushFile = new File(saveFilePath);
                            if(pushFile.exists()){
                                // Matched by suffix, so a name such as myapp.cfg also counts as
                                // app.cfg; the suffix picks config id 0, 1 or 2 for the request,
                                // which also carries the file length and its MD5.
                                if (saveFilePath.endsWith("app.cfg")){
                                    byte[] cmd = RecadasCommand.requestPushConfigCommand(0, (int) pushFile.length(), Md5Utils.MD5_32(JKFile.ReadBytes(saveFilePath)));
                                    RecadasCommunicator.getInstance().sendCommand(cmd);
                                } else  if (saveFilePath.endsWith("appdata.cfg")){
                                    byte[] cmd = RecadasCommand.requestPushConfigCommand(1, (int) pushFile.length(), Md5Utils.MD5_32(JKFile.ReadBytes(saveFilePath)));
                                    RecadasCommunicator.getInstance().sendCommand(cmd);
                                } else  if (saveFilePath.endsWith("adas.cfg")){
                                    byte[] cmd = RecadasCommand.requestPushConfigCommand(2, (int) pushFile.length(), Md5Utils.MD5_32(JKFile.ReadBytes(saveFilePath)));
                                    RecadasCommunicator.getInstance().sendCommand(cmd);
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.config_file_type_not_exist, Toast.LENGTH_LONG).show();
                                    // Any other name stops here, so no bytes are read and no
                                    // dialog opens.
                                    return;
                                }

                                // Read after the request is sent; onPushConfig ignores slice
                                // requests while this is still null.
                                fileByte = JKFile.ReadBytes(pushFile.getPath());
                                // One dialog is created lazily and reused by both push and pull.
                                if (dialog == null){
                                    dialog = new ProgressDialog(ConfigInfoActivity.this);
                                }
                                dialog.setMessage(getString(R.string.config_info_push_file));
                                dialog.show();
                            }else {
                                Toast.makeText(getApplicationContext(), R.string.update_file_not_exist, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        });

        btnPullFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> titles = new ArrayList<>();
                titles.add(getString(R.string.pull_app_config));
                titles.add(getString(R.string.pull_appdata_config));
                titles.add(getString(R.string.pull_adas_config));
                // Lists the three configs in the order of ids 0, 1 and 2 that onRequestPullConfig
                // maps to file names.
                Intent intent = SelectDialogActivity.LuanchActivity(ConfigInfoActivity.this, titles);
                startActivity(intent);
                overridePendingTransition(R.anim.scalebighalf_enter_200, R.anim.null_exit_200);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The push's file choice comes back to JKFile's fragment through here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case FILE_RESULT_CODE:
                if(resultCode == RESULT_OK && data != null){
                    tSavePath = data.getStringExtra(ForderSelectorActivity.EXTRA_FILE);
                    // Resets the pull state so counts from an earlier pull do not carry into this
                    // one.
                    offset = 0;
                    totalLength = -1;
                    configID = 0;
                    if (dialog == null){
                        dialog = new ProgressDialog(this);
                    }
                    dialog.setMessage(getString(R.string.config_info_pull_file));
                    dialog.show();

                    // pullType was set by onMessageEvent before the folder selector opened, so it
                    // names the config the user picked. Sent once the dialog shows, which
                    // onRequestPullConfig checks.
                    byte[] cmd = RecadasCommand.requestPullConfigCommand(0, pullType);
                    RecadasCommunicator.getInstance().sendCommand(cmd);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件
        EventBus.getDefault().register(this);

        // The parser turns incoming commands into calls on these callbacks; a return code of 0x00
        // means the device accepted the step.
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onRequestPullConfig(long configId, int fileByteLength, byte[] md5Bytes, int returnCode) {
                if (returnCode == 0x00){
                    // A reply that arrives after the dialog closed is dropped.
                    if (dialog != null && dialog.isShowing()) {
                        configID = configId;

                        // The folder from the selector gets the file name for this config id. An
                        // id other than 0 to 2 leaves the path unchanged. An earlier file there is
                        // deleted, since the slices are appended to it.
                        if (configID == 0){
                            tSavePath = tSavePath + "/app.cfg";
                        } else if (configID == 1){
                            tSavePath = tSavePath + "/appdata.cfg";
                        } else if (configID == 2){
                            tSavePath = tSavePath + "/adas.cfg";
                        }
                        JKFile.DeleteFile(tSavePath);
                        JKFile.CreateDir(tSavePath);
                        totalLength = fileByteLength;
                        // offset is set to the first slice's length, the end of the data being
                        // asked for. For a 40000-byte file it becomes 16384 and the request covers
                        // bytes 0 to 16383; a file of 16384 bytes or less comes in one slice.
                        offset = (fileByteLength <= MAX_GET_BYTE)?fileByteLength:MAX_GET_BYTE;

                        byte[] cmd = RecadasCommand.getConfigCommand(configID, 0, offset);
                        RecadasCommunicator.getInstance().sendCommand(cmd);
                    }
                }else {
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            // The device's return code is appended to the failure text.
                            Toast.makeText(ConfigInfoActivity.this, getString(R.string.pull_config_file_failed) + returnCode, Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }

            @Override
            public void onGetConfig(long configId, byte[] fileByte, int returnCode) {
                if (returnCode == 0x00) {
                    // Each slice is appended in arrival order, so the file is only correct if
                    // slices come back in the order requested.
                    JKFile.AppendFile(tSavePath, fileByte);
                    if (dialog != null && dialog.isShowing()) {
                        // Continuing the 40000-byte example: after the first slice 23616 bytes
                        // remain, so 16384 are requested from 16384 and offset becomes 32768; next
                        // 7232 are requested and offset becomes 40000, and the reply to that one
                        // ends the pull. An empty file ends after its single request for zero
                        // bytes.
                        if (offset != totalLength) {
                            int len;
                            if((totalLength - offset) > MAX_GET_BYTE)
                                len = MAX_GET_BYTE;
                            else
                                len = totalLength - offset;
                            byte[] cmd = RecadasCommand.getConfigCommand(configID, offset, len);
                            RecadasCommunicator.getInstance().sendCommand(cmd);
                            offset += len;
                        } else {
                            dialog.dismiss();
                            // The toast is posted through tvTitle so it runs on the UI thread.
                            tvTitle.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ConfigInfoActivity.this, R.string.pull_config_file_success, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }else {
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ConfigInfoActivity.this, R.string.pull_config_file_failed, Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }

            // Success here sends nothing. The device drives the push by asking for slices through
            // onPushConfig. A refusal shows its code and closes the push's progress dialog.
            @Override
            public void onRequestPushConfig(int returnCode) {
                if (returnCode != 0x00){
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ConfigInfoActivity.this, getString(R.string.push_config_file_failed) + returnCode, Toast.LENGTH_LONG).show();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPushConfig(long configId, int offset, int length, int result) {
                if (result == 0x00) {
                    // The offset and length here are the device's and shadow the pull's offset
                    // field. The test compares offset with the length of fileByte minus length,
                    // which cannot overflow; with 100 bytes, offset 90 and length 20 gives 90 >
                    // 80, so the request is ignored.
                    if (fileByte == null || offset < 0 || length < 0 || offset > fileByte.length - length) {
                        return;
                    }
                    byte[] pushByte = new byte[length];
                    System.arraycopy(fileByte, offset, pushByte, 0, length);
                    byte[] cmd = RecadasCommand.getSendConfigCommand(configId, offset, length, pushByte);
                    RecadasCommunicator.getInstance().sendCommand(cmd);
                    // The slice that ends exactly at the file's end closes the dialog and reports
                    // success.
                    if (offset + length == fileByte.length) {
                        tvTitle.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(ConfigInfoActivity.this, R.string.push_config_file_success, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });
        // Every received byte goes into commandParser, which splits it into commands and invokes
        // the callbacks above.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(final byte[] buffer, final int size) {
                commandParser.readAndParse(buffer, 0, size);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解注册事件
        EventBus.getDefault().unregister(this);
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        // Keeps the chosen config id for the pull request sent in onActivityResult, then asks for
        // the target folder.
        pullType = event.type;
        Intent intent = ForderSelectorActivity.LuanchActivity(this);
        startActivityForResult(intent, FILE_RESULT_CODE);
    }
}
