/*
 * Lets the user read and change the server IP address and port of the device reached through the
 * RecadasCommunicator singleton. onCreate builds a RecadasCommandParser with callbacks and routes
 * received bytes into it; the base class then sets up the screen. initViews sends a query for the
 * current address, and the reply fills the IP and port fields. Submitting checks that the IP has
 * four dotted parts, asks for confirmation, parses the numbers and sends a set-address command.
 * The device's answer appears as a success or failure toast.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.app.Dialog;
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
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.ui.weight.HcEditText;

public class ServerSettingActivity extends RxBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rlBack)
    RelativeLayout rlBack;
    @BindView(R.id.etIp)
    HcEditText etIp;
    @BindView(R.id.etPort)
    HcEditText etPort;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    /**
     * Created in onCreate and fed by the receive callback; it dispatches replies to the two
     * overridden callbacks.
     */
    private RecadasCommandParser commandParser;

    public static Intent LuanchActivity(Activity activity) {
        return new Intent(activity, ServerSettingActivity.class);
    }

    private void initListener() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] ipStrs = etIp.getText().toString().split("\\.");
                if (ipStrs.length != 4) {
                    Toast.makeText(ServerSettingActivity.this, R.string.server_data_format, Toast.LENGTH_LONG).show();
                    return;
                }

                // Nothing is sent until the user confirms with the positive button.
                final AlertDialog.Builder builder = new AlertDialog.Builder(ServerSettingActivity.this);
                builder.setTitle(R.string.reboot_alert);
                builder.setNegativeButton(R.string.alert_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.server_setting_alert_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The length check guarantees four parts, so the loop fills every slot.
                        // The IP parts were read at the submit tap, but the port is read now, at
                        // confirmation.
                        int[] ipInts = new int[4];
                        int port;
                        // A part or a port that is not a number gets the format message, and
                        // nothing is sent.
                        try {
                            for (int i = 0; i < ipStrs.length; ++i) {
                                ipInts[i] = Integer.parseInt(ipStrs[i]);
                            }
                            port = Integer.parseInt(etPort.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(ServerSettingActivity.this, R.string.server_data_format, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The four numbers and the port are encoded by RecadasCommand. The result
                        // arrives later through onSetServerAddress.
                        byte[] outBuf = RecadasCommand.setServerAddressCommand(ipInts, port);
                        RecadasCommunicator.getInstance().sendCommand(outBuf);
                    }
                });
                Dialog dialog = builder.create();
                // An outside tap does not dismiss the confirmation; the user must pick a button.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }


    /**
     * Supplies the layout to the base class.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_server_setting;
    }

    @Override
    public void initToolBar() {
        // The toolbar's own title is blanked so only the text in tvTitle shows.
        mToolbar.setTitle("");
        tvTitle.setText(R.string.server_setting_title);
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

        // Queries the current address; the reply arrives through the parser's onGetServerAddress.
        byte[] cmd = RecadasCommand.getServerAddressCommand();
        RecadasCommunicator.getInstance().sendCommand(cmd);

        initListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onGetServerAddress(final int[] ip, final int port, int state) {
                // A non-zero state leaves the fields untouched.
                if (state == 0) {
                    // post runs the view updates on the UI thread, whatever thread delivered the
                    // reply.
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            etIp.setText(ip[0] + "." + ip[1] + "." + ip[2] + "." + ip[3]);
                            etPort.setText(port + "");
                            // setOnClickListener replaces the listener set in initViews, so the
                            // button still has a single handler.
                            initListener();
                        }
                    });
                }
            }

            @Override
            public void onSetServerAddress(final int state) {
                if (state == 0) {
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ServerSettingActivity.this, R.string.server_setting_success, Toast.LENGTH_LONG).show();
                        }
                    });
                }else {
                    tvTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            // The failure toast appends the device's state code after the message.
                            Toast.makeText(ServerSettingActivity.this, getString(R.string.server_setting_failed) + " " + state, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        // Each received chunk goes to the parser, and only its first readDataLen bytes are parsed.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] readData, int readDataLen) {
                commandParser.readAndParse(readData, 0, readDataLen);
            }
        });
        // Last, so the reply to the query sent while the views are set up finds its parser.
        super.onCreate(savedInstanceState);
    }
}
