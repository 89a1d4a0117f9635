/*
 * Reads and writes the device's APN dial settings (APN, dial number, user, password and network
 * mode) through the shared RecadasCommunicator. onCreate builds a command parser with reply
 * callbacks and registers a receive callback that sends every incoming buffer to that parser, and
 * only then hands over to the base class. initViews sends the query for the current settings and
 * wires the submit button. The submit button sends all five values as one JSON string. Replies
 * come back through onGetApn, which fills the form, and onSetApn, which shows a toast.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.ApnData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.ui.weight.HcEditText;
import com.zcw.togglebutton.ToggleButton;

public class ApnDialActivity extends RxBaseActivity {
    @BindView(R.id.main_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.rl_back)
    RelativeLayout mRlBack;
    @BindView(R.id.etApn)
    HcEditText mEtApn;
    @BindView(R.id.etPort)
    HcEditText mEtPort;
    @BindView(R.id.etUserName)
    HcEditText mEtUserName;
    @BindView(R.id.etPwd)
    HcEditText mEtPwd;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;
    @BindView(R.id.tb_apn_way)
    ToggleButton mTbApnWay;

    /**
     * Builds only the explicit intent; the caller must start it.
     */
    public static Intent LuanchActivity(Activity activity) {
        return new Intent(activity, ApnDialActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_apn_dial;
    }

    @Override
    public void initToolBar() {
        // The toolbar's own title is cleared so that the text shown comes only from mTvTitle.
        mToolbar.setTitle("");
        mTvTitle.setText(R.string.apn_dial_title);
        setSupportActionBar(mToolbar);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mRlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Asks the device for its current APN settings as soon as the views exist; the answer
        // arrives in onGetApn.
        byte[] cmd = RecadasCommand.getApn();
        RecadasCommunicator.getInstance().sendCommand(cmd);

        initListener();
    }

    private void initListener() {
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field values are sent exactly as typed, so an empty field is sent as an
                // empty string.
                String apn = mEtApn.getText().toString();
                String dialno = mEtPort.getText().toString();
                String user = mEtUserName.getText().toString();
                String passwd = mEtPwd.getText().toString();
                // The toggle has two states. On sends "LTE" and off sends "AUTO". onGetApn maps
                // the device's value back onto this toggle.
                String network = mTbApnWay.isToggleOn() ? "LTE" : "AUTO";
                Gson gson = new Gson();
                JsonObject json = new JsonObject();
                json.addProperty("apn", apn);
                json.addProperty("dialno", dialno);
                json.addProperty("user", user);
                json.addProperty("passwd", passwd);
                json.addProperty("network", network);
                // For example, an APN of "net" with every other field empty and the toggle off
                // gives {"apn":"net","dialno":"","user":"","passwd":"","network":"AUTO"}, because
                // the properties keep the order they were added in.
                String jsonStr = gson.toJson(json);
                // The device's answer to this command is reported in onSetApn.
                byte[] cmd = RecadasCommand.setApn(jsonStr);
                RecadasCommunicator.getInstance().sendCommand(cmd);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parser turns received bytes into calls on this callback object, which overrides only
        // the two APN replies.
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {

            //获取apn参数
            @Override
            public void onGetApn(int result, String msg) {
                try {
                    // If parsing fails, the exception is only printed, and mApnData keeps its
                    // previous value (null before the first good reply).
                    mApnData = ApnData.parseModels(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The form is filled only when the result is 0 and parsed data exists; any other
                // reply changes nothing on screen.
                if (result == 0 && mApnData != null) {
                    // Posting to a view runs the widget updates on the UI thread, whatever thread
                    // delivered the reply.
                    mTvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            mEtApn.setText(mApnData.mApn);
                            mEtPort.setText(mApnData.mDialno);
                            mEtUserName.setText(mApnData.mUser);
                            mEtPwd.setText(mApnData.mPasswd);
                            String network = mApnData.mNetwork;
                            // For example, "LTE" turns the toggle on, while "AUTO", an empty value
                            // or null turns it off.
                            if (!TextUtils.isEmpty(network) && !network.equals("AUTO")) {
                                mTbApnWay.setToggleOn();
                            } else {
                                mTbApnWay.setToggleOff();
                            }
                        }
                    });
                }
            }

            @Override
            public void onSetApn(int result, String msg) {
                // A result of 0 means success. Any other code is added after the failure text, so
                // a result of 3 shows the failure message followed by " 3".
                if (result == 0) {
                    mTvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ApnDialActivity.this, R.string.server_setting_success, Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    mTvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ApnDialActivity.this, getString(R.string.server_setting_failed) + " " + result, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] buffer, int len) {
                // Each received buffer is passed to the parser from offset 0 up to len bytes.
                commandParser.readAndParse(buffer, 0, len);
            }
        });
        // Last, so the reply to the query sent while the views are set up finds its parser.
        super.onCreate(savedInstanceState);
    }

    /**
     * The parser is created in onCreate before any reply can arrive. mApnData holds the last
     * parsed APN reply and is read by the posted runnable.
     */
    private RecadasCommandParser commandParser;
    private ApnData mApnData;
}
