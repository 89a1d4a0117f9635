/*
 * Shows and edits the device's communication ID. On creation it builds a command parser whose
 * callbacks fill the edit box from a query reply and toast the outcome of a set request, and
 * routes the communicator's incoming bytes into that parser. Only then does it let the base class
 * build the views, which sends the query. The submit button validates the typed ID, wraps it in a
 * JSON object and sends it as a set command, and the reply comes back through the same parser.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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
import com.weltarix.recadascommunicator.bean.CommuniData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.ui.weight.HcEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceCommuniActivity extends RxBaseActivity {
    @BindView(R.id.tvTitle)
    TextView mTvTitle;
    @BindView(R.id.rlBack)
    RelativeLayout mRlBack;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_communi_id)
    HcEditText mEtCommuniId;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;

    private CommuniData mCommuniData;
    private RecadasCommandParser mCommandParser;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_communi;
    }

    /**
     * Builds the explicit intent that callers pass to startActivity; DeviceInfoActivity's
     * communication-ID row uses it.
     */
    public static Intent LuanchActivity(Activity activity){
        return new Intent(activity,DeviceCommuniActivity.class);
    }

    @Override
    public void initToolBar() {
        mToolbar.setTitle("");
        mTvTitle.setText(R.string.device_communication_title);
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
        /*
        * 查询通讯ID
        * */
        byte[] data = RecadasCommand.getCommuniId();
        // Nothing is returned here: the reply comes back through the receive callback installed in
        // onCreate and reaches onGetCommuniId.
        RecadasCommunicator.getInstance().sendCommand(data);

        initListener();
    }

    private void initListener(){
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkId defines the accepted shapes; a rejected ID only shows a toast and no
                // command goes out.
                if (!checkId()){
                    Toast.makeText(DeviceCommuniActivity.this, R.string.device_communi_error, Toast.LENGTH_LONG).show();
                    return;
                }
                String id = mEtCommuniId.getText().toString().trim();

                JsonObject params = new JsonObject();
                params.addProperty("id",id);
                Gson encoder = new Gson();

                // The ID goes under the key "id" in params. The bytes sent are what setCommuniId
                // builds from encoder.toJson(params).
                byte[] data = RecadasCommand.setCommuniId(encoder.toJson(params));
                RecadasCommunicator.getInstance().sendCommand(data);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parser turns received bytes into the callbacks below; only the two communication-ID
        // callbacks are overridden, and the rest keep RecadasCommandCallbackImpl's behaviour.
        mCommandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl(){

            @Override
            public void onGetCommuniId(int nRtn, String jsoncontent) {

                // A parse exception is printed, not rethrown; the check below then drops the reply
                // when the device reported a nonzero code or no data is held.
                try {
                    mCommuniData = CommuniData.parseModels(jsoncontent);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (nRtn!=0 || mCommuniData==null){
                    return;
                }

                // Posting through a view runs the update on the UI thread, whatever thread the
                // parser calls back on.
                mTvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        mEtCommuniId.setText(mCommuniData.mId);
                    }
                });

            }

            @Override
            public void onSetCommuniId(int result, String message) {
                // Zero means success; any other code is appended to the failure text, e.g. code 3
                // shows the failure string followed by " 3".
                if (result==0){
                    mTvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeviceCommuniActivity.this, R.string.server_setting_success, Toast.LENGTH_LONG).show();
                        }
                    });
                }else {
                    mTvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeviceCommuniActivity.this, getString(R.string.server_setting_failed)+" "+result, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        // Hands each chunk the shared communicator receives, from offset 0 up to len, to this
        // screen's parser.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] bytes, int len) {
                mCommandParser.readAndParse(bytes, 0, len);
            }
        });
        // Last, so the reply to the query sent while the views are set up finds its parser.
        super.onCreate(savedInstanceState);

    }

    /**
     * Accepts two shapes after trimming: exactly 10 characters starting with "CA" and followed by
     * eight digits, or exactly 11 digits. "CA12345678" and "12345678901" pass; "CA123456789" fails
     * because the 11-character branch requires every character to be a digit; anything shorter
     * than 10 or longer than 11 fails.
     */
    private boolean checkId(){
        String id = mEtCommuniId.getText().toString().trim();
        if (id.length()<10){
            return false;
        }
        if (id.length()==10 && id.startsWith("CA")){
            return isDigit(id.substring(2,id.length()));
        }
        if (id.length()==11){
            return isDigit(id);
        }

        return false;
    }

    /**
     * The pattern allows zero or more digits, so the full match succeeds only when every character
     * is 0-9; an empty string would match, but checkId's length checks never pass one.
     */
    public boolean isDigit(String strNum) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(strNum);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

}
