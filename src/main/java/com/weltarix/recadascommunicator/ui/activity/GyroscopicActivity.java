/*
 * Shows a tooling self-check screen that queries a device over a shared communicator and fills
 * four status rows from the replies. initData installs a receive callback on the
 * RecadasCommunicator singleton that feeds raw bytes to a RecadasCommandParser. The parser's
 * callback overrides turn the parsed results into text and colors on the install, work,
 * authorization and light rows. sendCommand writes the gyroscope, light and authorization queries;
 * it runs once on create and again on each tap of the check button. Every view update is posted to
 * a view so it runs on the UI thread, and onDestroy detaches the callback.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.GyroscopicBean;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.utils.RxUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 描述：工装自检界面
 */
public final class GyroscopicActivity extends RxbaseActivity {

    /**
     * Single helper instance for building the launch intent, in the shape of a companion object;
     * the argument given to its constructor is ignored.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Null until initData builds it; the receive callback reads it, so bytes that arrive before
     * the assignment are dropped.
     */
    private RecadasCommandParser commandParser;

    /**
     * Sets up the receive callback and the parser, then sends the three queries, so their replies
     * find the parser.
     */
    private final void initData() {
        // The callback is installed on the shared communicator before the parser exists, which is
        // why it checks for null.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public final void onDataReceive(byte[] data, int len) {

                if (commandParser != null) {
                    // Hands over the whole received chunk, from offset 0 for len bytes, to the
                    // parser, whose callback is the object built below.
                    commandParser.readAndParse(data, 0, len);
                }
            }
        });

        // Each override first calls the base implementation, then updates the screen only from the
        // values it was given.
        this.commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onGetGyroscoState(int result, GyroscopicBean gyroscopicBean) {
                super.onGetGyroscoState(result, gyroscopicBean);
                // A nonzero result or a null bean leaves both the install and the work rows
                // showing whatever they had before.
                if (result == 0) {
                    TextView postView;
                    if (gyroscopicBean != null) {
                        postView = GyroscopicActivity.this.findViewById(R.id.mTvInstallState);
                        // mTvInstallState serves only as a handle for post, which queues the
                        // runnable on the UI thread whatever thread delivered the reply; the other
                        // overrides use the same view for the same purpose.
                        postView.post(new Runnable() {
                            public final void run() {
                                TextView stateView;
                                int color;
                                CharSequence text;

                                stateView = GyroscopicActivity.this.findViewById(R.id.mTvInstallState);
                                // Only the value 1 counts as installed; 0, 2 or any other value
                                // shows the not-installed text.
                                if (gyroscopicBean.getInstallState() != 1) {
                                    text = GyroscopicActivity.this.getString(R.string.gyroscopic_no_install);
                                } else {
                                    text = GyroscopicActivity.this.getString(R.string.gyroscopic_has_install);
                                }

                                stateView.setText(text);
                                stateView = GyroscopicActivity.this.findViewById(R.id.mTvInstallState);
                                // red when not installed, white otherwise
                                if (gyroscopicBean.getInstallState() != 1) {
                                    color = Color.RED;
                                } else {
                                    color = Color.WHITE;
                                }

                                stateView.setTextColor(color);
                                stateView = GyroscopicActivity.this.findViewById(R.id.mTvWorkState);
                                // Work state follows the same rule: 1 is normal, any other value
                                // is abnormal and is drawn red below.
                                if (gyroscopicBean.getWorkState() != 1) {
                                    text = GyroscopicActivity.this.getString(R.string.gyroscopic_state_unnormal);
                                } else {
                                    text = GyroscopicActivity.this.getString(R.string.gyroscopic_state_normal);
                                }

                                stateView.setText(text);
                                stateView = GyroscopicActivity.this.findViewById(R.id.mTvWorkState);
                                // red when abnormal, white otherwise
                                if (gyroscopicBean.getWorkState() != 1) {
                                    color = Color.RED;
                                } else {
                                    color = Color.WHITE;
                                }

                                stateView.setTextColor(color);
                            }
                        });
                    }
                }
            }

            @Override
            public void onGetAuthoriState(int result, final int authorizedState) {
                super.onGetAuthoriState(result, authorizedState);
                TextView postView;
                // On success the state decides the text; on any failed result the failure text is
                // shown whatever the state.
                if (result == 0) {
                    postView = GyroscopicActivity.this.findViewById(R.id.mTvInstallState);
                    postView.post(new Runnable() {
                        public final void run() {
                            TextView stateView;
                            CharSequence text;
                            stateView = GyroscopicActivity.this.findViewById(R.id.mTvAuthoriState);
                            if (authorizedState != 1) {
                                String format = GyroscopicActivity.this.getString(R.string.authorization_fail);
                                // The failure string is a format filled with the raw state number,
                                // so a state of 3 shows the failure text with 3 in it.
                                text = String.format(format, authorizedState);
                            } else {
                                text = GyroscopicActivity.this.getString(R.string.authorization_success);
                            }

                            stateView.setText(text);
                            TextView colorView = GyroscopicActivity.this.findViewById(R.id.mTvAuthoriState);
                            int color;
                            // red when not authorized, white otherwise
                            if (authorizedState != 1) {
                                color = Color.RED;
                            } else {
                                color = Color.WHITE;
                            }

                            colorView.setTextColor(color);
                        }
                    });
                } else {
                    postView = GyroscopicActivity.this.findViewById(R.id.mTvInstallState);
                    postView.post(new Runnable() {
                        public final void run() {
                            TextView stateView = GyroscopicActivity.this.findViewById(R.id.mTvAuthoriState);
                            String format = GyroscopicActivity.this.getString(R.string.authorization_fail);
                            // Here the state arrived with a failed result, yet it is still the
                            // number written into the failure text.
                            CharSequence text = String.format(format, authorizedState);
                            stateView.setText(text);
                            TextView colorView = GyroscopicActivity.this.findViewById(R.id.mTvAuthoriState);
                            // red
                            int color = Color.RED;
                            colorView.setTextColor(color);
                        }
                    });
                }
            }

            @Override
            public void onGetLightState(int result, final int sensorState) {
                super.onGetLightState(result, sensorState);
                TextView postView;
                // A failed light query changes nothing on screen, unlike a failed authorization
                // query.
                if (result == 0) {
                    postView = GyroscopicActivity.this.findViewById(R.id.mTvInstallState);
                    postView.post(new Runnable() {
                        public final void run() {
                            TextView stateView;
                            int value;
                            stateView = GyroscopicActivity.this.findViewById(R.id.mTvLightState);
                            if (sensorState != 1) {
                                // value first holds a string resource id and is then reused for
                                // the text color.
                                value = R.string.light_sensor_no;
                            } else {
                                value = R.string.light_sensor_has;
                            }

                            stateView.setText(GyroscopicActivity.this.getString(value));
                            TextView colorView = GyroscopicActivity.this.findViewById(R.id.mTvLightState);
                            // red when no sensor, white otherwise
                            if (sensorState != 1) {
                                value = Color.RED;
                            } else {
                                value = Color.WHITE;
                            }

                            colorView.setTextColor(value);
                        }
                    });
                }
            }
        });
        // Sent last, after both callbacks are in place, so replies to these first queries can be
        // parsed.
        this.sendCommand();
    }

    /**
     * Replaces the toolbar's own title with the custom tvTitle view and wires up the back area and
     * the check button.
     */
    private final void initToolBar() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = this.findViewById(R.id.tvTitle);
        title.setText(this.getString(R.string.tooling_check));
        this.setSupportActionBar(this.findViewById(R.id.toolbar));
        this.findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                GyroscopicActivity.this.onBackPressed();
            }
        });
        // Each tap resends all three queries, which refreshes every row once the replies are
        // parsed.
        RxUtil.onClick(this.findViewById(R.id.mBtnCheck), new RxUtil.OnClickListener() {
            @Override
            public final void onClick() {
                GyroscopicActivity.this.sendCommand();
            }
        });
    }

    /**
     * Writes three queries in a fixed order: gyroscope state, light sensor, authorization. Each
     * kind of reply has its own override in initData, so the rows update independently of one
     * another.
     */
    private final void sendCommand() {
        byte[] command = RecadasCommand.getGyroscoCommand();
        RecadasCommunicator.getInstance().sendCommand(command);
        command = RecadasCommand.getLightCommand();
        RecadasCommunicator.getInstance().sendCommand(command);
        command = RecadasCommand.getAuthCommand();
        RecadasCommunicator.getInstance().sendCommand(command);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolBar and initData look up views by id; initData
        // comes last so the rows exist before any reply is posted to them.
        this.setContentView(R.layout.activity_gyroscopic);
        this.initToolBar();
        this.initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared communicator lets go of this screen's callback, so no reply reaches it now.
        RecadasCommunicator.getInstance().setCommCallback(null);
    }

    /**
     * Only builds the Intent; the caller still has to start it.
     */
    public static final Intent luanchActivity(Activity activity) {
        return Companion.luanchActivity(activity);
    }

    public static final class Companion {
        public final Intent luanchActivity(Activity activity) {
            return new Intent(activity, GyroscopicActivity.class);
        }

        private Companion() {
        }

        /**
         * Public constructor whose marker argument is ignored; it just delegates to the private
         * one and is what the static field above uses.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
