/*
 * Shows the ADAS alarm settings as seven five-choice radio groups plus a record toggle, and keeps
 * them in step with the device over RecadasCommunicator. On setup the screen sends a parameter
 * query. A RecadasCommandParser parses the reply, which is then copied into the shared
 * RecadasState and shown on the controls, and only after that are the change listeners attached.
 * From then on, picking a button whose value differs from the stored one updates RecadasState and
 * sends a set command, and each set reply shows a success or failure toast. Index i means the same
 * group in radioGroups, radioButtonIds, commandTypes, commandValues and the RecadasState slot.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.AdasData;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.manager.RecadasState;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.zcw.togglebutton.ToggleButton;

public class AdasSettingActivity extends RxBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rlBack)
    RelativeLayout rlBack;
    @BindView(R.id.rgSpeed1)
    RadioGroup rgSpeed1;
    @BindView(R.id.rgSpeed2)
    RadioGroup rgSpeed2;
    @BindView(R.id.rgLeftSensor)
    RadioGroup rgLeftSensor;
    @BindView(R.id.rgRightSensor)
    RadioGroup rgRightSensor;
    @BindView(R.id.rgTTC1)
    RadioGroup rgTTC1;
    @BindView(R.id.rgTTC2)
    RadioGroup rgTTC2;
    @BindView(R.id.rg_over_speed)
    RadioGroup mRgOverSpeed;
    @BindView(R.id.tbRecord)
    ToggleButton tbRecord;

    /**
     * Shared singleton whose slots 0 to 6 hold the last known value of each group; it is used to
     * skip sending a value the device already has.
     */
    private RecadasState state;
    private RecadasCommandParser commandParser;
    /**
     * Null until initViews fills it, and its order must match the rows of the tables below.
     */
    private RadioGroup radioGroups[];
    /**
     * Seven rows of five ids, where column j of a row is the button for commandValues[row][j].
     */
    private int radioButtonIds[][] = {
            {R.id.rbSpeed1_1, R.id.rbSpeed1_2, R.id.rbSpeed1_3, R.id.rbSpeed1_4, R.id.rbSpeed1_5},
            {R.id.rbSpeed2_1, R.id.rbSpeed2_2, R.id.rbSpeed2_3, R.id.rbSpeed2_4, R.id.rbSpeed2_5},
            {R.id.rbLeftSensor_1, R.id.rbLeftSensor_2, R.id.rbLeftSensor_3, R.id.rbLeftSensor_4, R.id.rbLeftSensor_5},
            {R.id.rbRightSensor_1, R.id.rbRightSensor_2, R.id.rbRightSensor_3, R.id.rbRightSensor_4, R.id.rbRightSensor_5},
            {R.id.rbTTC1_1, R.id.rbTTC1_2, R.id.rbTTC1_3, R.id.rbTTC1_4, R.id.rbTTC1_5},
            {R.id.rbTTC2_1, R.id.rbTTC2_2, R.id.rbTTC2_3, R.id.rbTTC2_4, R.id.rbTTC2_5},
            {R.id.rb_over_speed_1, R.id.rb_over_speed_2, R.id.rb_over_speed_3, R.id.rb_over_speed_4, R.id.rb_over_speed_5}
    };

    // command type per radio group: speed1, speed2, left, right, ttc1, ttc2, over speed
    private int commandTypes[] = {
            14,
            17,
            15,
            16,
            18,
            22,
            31
    };
    /**
     * Values sent for each button, in the same rows and columns as radioButtonIds. For example,
     * the third TTC1 button sends 1200 with type 18.
     */
    private int commandValues[][] = {
            {20, 30, 40, 50, 70},
            {20, 30, 40, 50, 70},
            {-20, -10, 0, 10, 20},
            {-20, -10, 0, 10, 20},
            {600, 900, 1200, 1500, 2000},
            {400, 600, 800, 1000, 1200},
            {60, 70, 80, 90, 120}
    };

    /**
     * Only builds the explicit intent; the caller starts the activity with it.
     */
    public static Intent LuanchActivity(Activity act) {
        return new Intent(act, AdasSettingActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_adas_setting;
    }

    @Override
    public void initToolBar() {
        mToolbar.setTitle("");
        tvTitle.setText(R.string.adas_setting_title);
        setSupportActionBar(mToolbar);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdasSettingActivity.this.onBackPressed();
            }
        });
        // The groups are read from their bound fields here, so this must run after view binding.
        radioGroups = new RadioGroup[]{rgSpeed1, rgSpeed2, rgLeftSensor, rgRightSensor, rgTTC1, rgTTC2, mRgOverSpeed};
        // Asks the device for all current parameters; the answer arrives through onGetAdasParams.
        byte buffer[] = RecadasCommand.getAdasParamsCommand();
        RecadasCommunicator.getInstance().sendCommand(buffer);
    }

    private void initButton() {
        // Any toggle change sends type 27 with 1 for on and 0 for off, with no comparison against
        // a stored value.
        tbRecord.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // 27: alarm video record
                byte[] buffer = RecadasCommand.setAdasParamsCommand(27, on ? 1 : 0);
                RecadasCommunicator.getInstance().sendCommand(buffer);
            }
        });
        for (int index = 0; index < radioGroups.length; index++) {
            final int finalIndex = index;
            // finalIndex is captured so each listener knows its row in the tables.
            radioGroups[finalIndex].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int ids[] = radioButtonIds[finalIndex];
                    for (int index = 0; index < ids.length; index++) {
                        // Worked example: checking rbTTC1_3 in group 4 matches column 2, value
                        // 1200. If slot 4 holds something else, the slot becomes 1200 and
                        // setAdasParamsCommand(18, 1200) is sent. A checkedId that matches no
                        // column, such as -1 after clearCheck, sends nothing.
                        if (checkedId == ids[index]) {
                            // Equal values are skipped, so picking the choice already stored sends
                            // no command, and neither do the checks made while a later query reply
                            // is shown.
                            if (state.getAdasParams(finalIndex) != commandValues[finalIndex][index]) {
                                state.setAdasParams(finalIndex, commandValues[finalIndex][index]);
                                byte[] buffer = RecadasCommand.setAdasParamsCommand(commandTypes[finalIndex], commandValues[finalIndex][index]);
                                RecadasCommunicator.getInstance().sendCommand(buffer);
                                return;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        state = RecadasState.getInstance();
        // The parser decodes raw bytes and calls back on this implementation, which overrides only
        // the get and set ADAS parameter replies.
        commandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onGetAdasParams(final int returnCode, final AdasData data) {
                RadioGroup viewGroup = rgSpeed1;
                // A null rgSpeed1 means the views are not bound, so the reply is dropped. rgSpeed1
                // is also the view whose post queues the work on the UI thread.
                if (viewGroup == null) return;
                // Failed or empty replies are ignored, which leaves the controls untouched and, on
                // the first reply, no listeners attached.
                if (returnCode == 0 && data != null) {
                    viewGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            state.setAdasParams(0, data.speed1);
                            state.setAdasParams(1, data.speed2);
                            state.setAdasParams(2, data.leftSensor);
                            state.setAdasParams(3, data.rightSensor);
                            state.setAdasParams(4, data.ttc1);
                            state.setAdasParams(5, data.ttc2);
                            state.setAdasParams(6, data.overSpeed);

                            if (data.alarmVideoRecord == 0) {
                                tbRecord.setToggleOff();
                            } else {
                                tbRecord.setToggleOn();
                            }

                            // Each group's value is matched against its row. A value outside the
                            // five listed leaves that group's earlier check in place.
                            for (int index = 0; index < commandValues[0].length; index++) {
                                if (data.speed1 == commandValues[0][index]) {
                                    radioGroups[0].check(radioButtonIds[0][index]);
                                }
                                if (data.speed2 == commandValues[1][index]) {
                                    radioGroups[1].check(radioButtonIds[1][index]);
                                }
                                if (data.leftSensor == commandValues[2][index]) {
                                    radioGroups[2].check(radioButtonIds[2][index]);
                                }
                                if (data.rightSensor == commandValues[3][index]) {
                                    radioGroups[3].check(radioButtonIds[3][index]);
                                }
                                if (data.ttc1 == commandValues[4][index]) {
                                    radioGroups[4].check(radioButtonIds[4][index]);
                                }
                                if (data.ttc2 == commandValues[5][index]) {
                                    radioGroups[5].check(radioButtonIds[5][index]);
                                }
                                if (data.overSpeed == commandValues[6][index]) {
                                    radioGroups[6].check(radioButtonIds[6][index]);
                                }
                            }
                            // Listeners are attached only after the first good reply, so the first
                            // checks cannot send commands. A later reply calls this again and
                            // replaces each group's listener.
                            initButton();
                        }
                    });
                }
            }

            @Override
            public void onSetAdasParams(final int returnCode) {
                RadioGroup viewGroup = rgSpeed1;
                if (viewGroup == null) return;
                // The toast is posted to the UI thread, and any nonzero returnCode is reported as
                // failure.
                viewGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AdasSettingActivity.this,
                                (returnCode == 0 ? R.string.setting_success : R.string.setting_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // Routes bytes received by the communicator to this screen's parser.
        RecadasCommunicator.getInstance().setCommCallback(new CommEngine.CommCallback() {
            @Override
            public void onDataReceive(byte[] data, int length) {
                // Incoming bytes go to the parser from offset 0 up to length. commandParser is
                // assigned just above, before any byte can come.
                commandParser.readAndParse(data, 0, length);
            }
        });
        // Last, so the reply to the query sent while the views are set up finds its parser.
        super.onCreate(savedInstanceState);
    }
}
