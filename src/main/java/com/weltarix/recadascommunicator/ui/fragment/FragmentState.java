/*
 * Shows the live status of a connected device: a grid of twelve link and sensor indicators,
 * fourteen alarm counters, the current speed and a connection label. The fragment connects over
 * USB when a device is attached, or over Wi-Fi/TCP on request, through the shared
 * RecadasCommunicator singleton. Raw bytes from the engine go to a command parser; heartbeats
 * rebuild the indicator grid, and alarms rebuild the counter list. A delayed handler message
 * resets the grid to offline when heartbeats stop. The code expects onAttach, then onCreate, then
 * initViews, because the later steps use the helpers and parser that the earlier ones create.
 */
package com.weltarix.recadascommunicator.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.hardware.usb.UsbDevice;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltarix.communicate.CommEngine;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.AlarmData;
import com.weltarix.recadascommunicator.bean.CountBean;
import com.weltarix.recadascommunicator.bean.HeartBeatData;
import com.weltarix.recadascommunicator.bean.StateBean;
import com.weltarix.recadascommunicator.command.RecadasCommConfig;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.manager.AlarmCounter;
import com.weltarix.recadascommunicator.manager.RecadasState;
import com.weltarix.recadascommunicator.ui.activity.DevelopSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.MainActivity;
import com.weltarix.recadascommunicator.ui.base.RxBaseFragment;
import com.weltarix.recadascommunicator.ui.weight.HcButton;
import com.weltarix.recadascommunicator.ui.weight.SimpleDividerDecoration;
import com.weltarix.recadascommunicator.utils.RxUtil;
import com.weltarix.recadascommunicator.utils.UsbUtil;
import com.weltarix.recadascommunicator.utils.WifiUtil;

import java.util.ArrayList;

/**
 * The lifecycle order matters: connectDevice needs mUsbUtil and mWifiUtil from onAttach, initData
 * reads state from onCreate, and the parser callbacks post to views bound for initViews.
 */
public class FragmentState extends RxBaseFragment {
    private static final String TAG = "FragmentState";

    @BindView(R.id.rlvState)
    RecyclerView rlvState;

    @BindView(R.id.rlvCount)
    RecyclerView rlvCount;

    @BindView(R.id.tvSpeed)
    TextView tvSpeed;
    @BindView(R.id.tv_equipment)
    TextView mTvEquipment;
    @BindView(R.id.btnClear)
    Button btnClear;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.btn_clear_warn)
    HcButton mBtnClearWarn;
    @BindView(R.id.btn_set_speed)
    HcButton mBtnSetSpeed;
    @BindView(R.id.tv_connect)
    HcButton mTvConnect;

    /**
     * Created in initStateList; clearStateAdapter and refreshStateAdapter both replace its whole
     * data list.
     */
    private StateAdapter stateAdapter;
    private CountAdapter countAdapter;
    private RecadasState state;
    /**
     * Shared singleton, so clearing it here also resets the counts seen by any other code that
     * reads it.
     */
    private AlarmCounter counter = AlarmCounter.getInstance();

    private UsbUtil mUsbUtil;
    private WifiUtil mWifiUtil;
    /**
     * Built in onCreate before mCallback is registered, so received bytes always find a parser.
     */
    private RecadasCommandParser recadasCommandParser;

    /**
     * Request code for the settings screen, matched in onActivityResult; it shares the value 1
     * with CLEAR_STATE, but the two are never compared with each other.
     */
    private static final int DEVELOPSETTING_REQUEST = 1;

    /**
     * The message "what" that clearStateHandler reacts to; refreshStateAdapter removes and
     * re-sends it.
     */
    private static final int CLEAR_STATE = 1;

    public static FragmentState newInstance() {
        return new FragmentState();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_state;
    }

    @Override
    public void initViews() {
        initBtnState();
        // The state list is reset before initDevice, so the reset does not overwrite the state of
        // an engine that initDevice starts.
        initStateList();
        // Wires the connect button and makes one automatic attempt; this attempt does not ask for
        // USB permission and does not start TCP.
        initDevice();
        initCountList();
        // Needs state from onCreate, because it formats the stored speed.
        initData();
    }

    private void initDevice() {
        // Reloads the product and vendor ids from the config before connecting, so ids changed in
        // the settings screen take effect; this is the only path that passes true for both flags.
        RxUtil.onClick(mTvConnect,  new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                mUsbUtil.setDeviceId(RecadasCommConfig.getInstance().getUsbProductId(), RecadasCommConfig.getInstance().getUsbVendorId());
                connectDevice(true, true);
                updateDeviceState();
            }
        });

        // Automatic attempt with both flags false: USB connects only if permission is already
        // held, and a Wi-Fi-only setup waits for the connect button.
        connectDevice();
        updateDeviceState();
    }

    private void connectDevice() {
        connectDevice(false, false);
    }

    /**
     * USB wins over Wi-Fi: with a device attached and Wi-Fi up, the USB branch runs. The init type
     * switches to USB even when permission is missing. With Wi-Fi only and isNeedUpdateTcp false,
     * the current engine is left as it is.
     */
    private void connectDevice(boolean isNeedUpdateUsbPermission, boolean isNeedUpdateTcp) {
        if (mUsbUtil.isDeviceAttached()) {
            RecadasCommunicator.getInstance().changeInitType(RecadasCommunicator.InitType.USB_TYPE);
            connectUsbDevice(isNeedUpdateUsbPermission);
        } else if (mWifiUtil.isWifiConnected()){
            if (isNeedUpdateTcp) {
                RecadasCommunicator.getInstance().changeInitType(RecadasCommunicator.InitType.TCP_TYPE);
                connectTcpDevice();
            }
        } else {
            // Neither transport is available, so the communicator is shut down; the caller's
            // updateDeviceState then shows the resulting state.
            RecadasCommunicator.getInstance().finalize();
        }
    }

    private void connectUsbDevice(boolean isNeedUpdateUsbPermission) {
        // Without permission and with the flag false, nothing happens. When the flag is true, the
        // grant arrives through the receiver registered in onAttach, which starts the engine
        // itself.
        if (mUsbUtil.hasPermission()) {
            // Starts the engine only from a not-started, failed or other idle state, so a repeated
            // click while connecting or connected does not start it a second time.
            if (RecadasCommunicator.getInstance().initState != RecadasCommunicator.InitState.STATE_SUCCESS
                    && RecadasCommunicator.getInstance().initState != RecadasCommunicator.InitState.STATE_RUNNING) {
                initUsbEngine();
            }
        } else if (isNeedUpdateUsbPermission) {
            mUsbUtil.requestPermission();
        }
    }

    private void connectTcpDevice() {
        if (RecadasCommunicator.getInstance().initState != RecadasCommunicator.InitState.STATE_SUCCESS
                && RecadasCommunicator.getInstance().initState != RecadasCommunicator.InitState.STATE_RUNNING) {
            initTcpEngine();
            // Updates the label right away so it shows the connecting text; callers update it
            // again afterwards.
            updateDeviceState();
        }
    }

    /**
     * Each of the three buttons gets its own StateListDrawable, because a drawable keeps its
     * current state, and one shared between views would show the same state on all of them. The
     * pressed and normal sets use the selected background.
     */
    private void initBtnState() {
        StateListDrawable setSpeedBackground = new StateListDrawable();
        setSpeedBackground.addState(HcButton.PRESSED_STATE_SET, getResources().getDrawable(R.drawable.state_btn_sel_bg));
        setSpeedBackground.addState(HcButton.NORMAL_STATE_SET, getResources().getDrawable(R.drawable.state_btn_sel_bg));
        // StateListDrawable uses the first entry whose state set matches, so the order of these
        // addState calls decides which background wins.
        setSpeedBackground.addState(HcButton.EMPTY_STATE_SET, getResources().getDrawable(R.drawable.state_btn_unsel_bg));

        mBtnSetSpeed.setBackground(setSpeedBackground);
        mBtnSetSpeed.setText(R.string.state_set_speed);
        RxUtil.onClick(mBtnSetSpeed, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                // The settings screen's answer is handled in onActivityResult under
                // DEVELOPSETTING_REQUEST.
                startActivityForResult(DevelopSettingActivity.LuanchActivity(getActivity()),
                        DEVELOPSETTING_REQUEST);
            }
        });

        StateListDrawable clearWarnBackground = new StateListDrawable();
        clearWarnBackground.addState(HcButton.PRESSED_STATE_SET, getResources().getDrawable(R.drawable.state_btn_sel_bg));
        clearWarnBackground.addState(HcButton.NORMAL_STATE_SET, getResources().getDrawable(R.drawable.state_btn_sel_bg));
        clearWarnBackground.addState(HcButton.EMPTY_STATE_SET, getResources().getDrawable(R.drawable.state_btn_unsel_bg));

        mBtnClearWarn.setBackground(clearWarnBackground);
        mBtnClearWarn.setText(R.string.state_clear_warn);
        RxUtil.onClick(mBtnClearWarn, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                // Does the same as btnClear: it zeroes the shared counters, shows the counter's
                // new time text and rebuilds the fourteen count items.
                counter.clearCount();
                tvTime.setText(counter.getCountTime());
                refreshCountAdapter();
            }
        });

        StateListDrawable connectBackground = new StateListDrawable();
        connectBackground.addState(HcButton.PRESSED_STATE_SET, getResources().getDrawable(R.drawable.state_btn_sel_bg));
        connectBackground.addState(HcButton.NORMAL_STATE_SET, getResources().getDrawable(R.drawable.state_btn_sel_bg));
        connectBackground.addState(HcButton.EMPTY_STATE_SET, getResources().getDrawable(R.drawable.state_btn_unsel_bg));

        mTvConnect.setBackground(connectBackground);
        // This button's click handler is attached in initDevice, not here.
        mTvConnect.setText(R.string.connect_device);
    }

    private void initData() {
        tvTime.setText(counter.getCountTime());
        // The speed comes from the shared state singleton and goes through the speed_unit format
        // string. clearStateAdapter later overwrites it with a fixed "0km/h".
        tvSpeed.setText(String.format(getString(R.string.speed_unit), state.getSpeed()));

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                counter.clearCount();
                tvTime.setText(counter.getCountTime());
                refreshCountAdapter();
            }
        });
    }

    /**
     * Receives raw bytes from the engine and passes only the first length bytes to the parser,
     * which calls back into the handlers defined in onCreate.
     */
    private CommEngine.CommCallback mCallback = new CommEngine.CommCallback() {
        @Override
        public void onDataReceive(byte[] data, int length) {
            recadasCommandParser.readAndParse(data, 0, length);
        }
    };

    private void initStateList() {
        // When the fragment is not attached, the method returns before creating stateAdapter or
        // writing the offline list.
        if (!isAdded()) {
            return;
        }
        stateAdapter = new StateAdapter();
        stateAdapter.bindToRecyclerView(rlvState);
        stateAdapter.loadMoreComplete();
        // Four columns, so the twelve indicators fill three rows.
        rlvState.setLayoutManager(new StaggeredGridLayoutManager(4,
                StaggeredGridLayoutManager.VERTICAL));
        rlvState.setItemAnimator(new DefaultItemAnimator());

        // Fills the grid with offline placeholders and marks the communicator as not started.
        clearStateAdapter();
    }

    private void initCountList() {
        countAdapter = new CountAdapter();
        countAdapter.bindToRecyclerView(rlvCount);
        countAdapter.loadMoreComplete();
        // Four columns, so the fourteen counters take four rows: three full rows and one with two
        // items.
        rlvCount.setLayoutManager(new StaggeredGridLayoutManager(4,
                StaggeredGridLayoutManager.VERTICAL));
        rlvCount.setItemAnimator(new DefaultItemAnimator());
        rlvCount.addItemDecoration(new SimpleDividerDecoration(0,
                getResources().getDimensionPixelSize(R.dimen.divider_height),
                getResources().getDimensionPixelSize(R.dimen.divider_height)));
        // Turns off nested scrolling so this list does not take scroll gestures for itself and
        // scrolls with its enclosing container.
        rlvCount.setNestedScrollingEnabled(false);

        refreshCountAdapter();
    }

    /**
     * Chooses the icon set and highlight color from the item's adapter position, so positions 0 to
     * 11 must stay in the same order as the lists built in clearStateAdapter and
     * refreshStateAdapter. A position outside that range keeps resource ids of 0 and the default
     * gray.
     */
    private class StateAdapter extends BaseQuickAdapter<StateBean, BaseViewHolder> {

        StateAdapter() {
            super(R.layout.item_state_list, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, StateBean item) {
            // Default gray, used for inactive text and for any position the switch does not cover.
            String color = "#9d9fa3";
            int resId = 0, resIdRed = 0, resIdGray = 0;
            switch (helper.getAdapterPosition()) {
                case 0: //心跳
                    color = "#ff4855";
                    resId = R.mipmap.heart_normal;
                    resIdRed = R.mipmap.heart_abnormal;
                    resIdGray = R.mipmap.heart_offline;
                    break;
                case 1: //GPS
                    color = "#336abb";
                    resId = R.mipmap.gps_normal;
                    resIdRed = R.mipmap.gps_abnormal;
                    resIdGray = R.mipmap.gps_offline;
                    break;
                case 2: //4G
                    color = "#42caa6";
                    resId = R.mipmap.wifi_normal;
                    resIdRed = R.mipmap.wifi_abnormal;
                    resIdGray = R.mipmap.wifi_offline;
                    break;
                case 3: //SDCard
                    color = "#f25cff";
                    resId = R.mipmap.sd_normal;
                    resIdRed = R.mipmap.sd_abnormal;
                    resIdGray = R.mipmap.sd_offline;
                    break;
                case 4: //左灯
                    color = "#24df78";
                    resId = R.mipmap.left_normal;
                    resIdRed = R.mipmap.left_abnormal;
                    resIdGray = R.mipmap.left_offline;
                    break;
                case 5: //右灯
                    color = "#24df78";
                    resId = R.mipmap.right_normal;
                    resIdRed = R.mipmap.right_abnormal;
                    resIdGray = R.mipmap.right_offline;
                    break;
                case 6: //CAN
                    color = "#ffe329";
                    resId = R.mipmap.can_normal;
                    resIdRed = R.mipmap.can_abnormal;
                    resIdGray = R.mipmap.can_offline;
                    break;
                case 7: //CVBS
                    color = "#ff9b67";
                    resId = R.mipmap.video_normal;
                    resIdRed = R.mipmap.video_abnormal;
                    resIdGray = R.mipmap.video_offline;
                    break;
                case 8: //DSM
                    color = "#9786f0";
                    resId = R.mipmap.camera_normal;
                    resIdRed = R.mipmap.camera_abnormal;
                    resIdGray = R.mipmap.camera_offline;
                    break;
                case 9: //ADAS
                    color = "#f66f01";
                    resId = R.mipmap.adas_normal;
                    resIdRed = R.mipmap.adas_abnormal;
                    resIdGray = R.mipmap.adas_offline;
                    break;
                case 10://平台
                    color = "#107bb3";
                    resId = R.mipmap.link_normal;
                    resIdRed = R.mipmap.link_abnormal;
                    resIdGray = R.mipmap.link_offline;
                    break;
                case 11://三通道
                    color = "#ea933c";
                    resId = R.mipmap.ch3_normal;
                    resIdRed = R.mipmap.ch3_abnormal;
                    resIdGray = R.mipmap.ch3_offline;
                    break;
            }

            // Type 1 marks the placeholders from clearStateAdapter and shows the offline icon.
            // Type 0 comes from a heartbeat: unchecked shows the abnormal icon with gray text,
            // checked shows the normal icon in the row's color. For example, position 1 with
            // data.gps equal to 0 shows gps_abnormal with #9d9fa3 text.
            if (item.type == 1) {
                helper.setImageResource(R.id.ivRect, resIdGray);
                helper.setTextColor(R.id.tvName, Color.parseColor("#9d9fa3"));
            } else {
                if (!item.isChecked) {
                    helper.setImageResource(R.id.ivRect, resIdRed);
                    helper.setTextColor(R.id.tvName, Color.parseColor("#9d9fa3"));
                } else {
                    helper.setImageResource(R.id.ivRect, resId);
                    helper.setTextColor(R.id.tvName, Color.parseColor(color));
                }
            }
            helper.setText(R.id.tvName, item.title);
        }
    }

    /**
     * Chooses a background from the adapter position, so the cases must follow the order of the
     * fourteen items in refreshCountAdapter.
     */
    private class CountAdapter extends BaseQuickAdapter<CountBean, BaseViewHolder> {

        CountAdapter() {
            super(R.layout.item_count_list, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, CountBean item) {
            helper.setText(R.id.tvName, item.title);
            helper.setText(R.id.tvCount, "" + item.count);

            View view = helper.getView(R.id.llContainer);
            // Row views are recycled, so the count visibility, empty icon and click listener are
            // reset on every bind. Without this, a reused row could keep case 14's hidden count or
            // its click handler.
            helper.setVisible(R.id.tvCount, true);
            helper.setVisible(R.id.iv_empty, false);
            view.setOnClickListener(null);

            // Gray outline, used for positions without a case and for type 1 items.
            int resId = R.drawable.shaper_gray_stroke_backgroud;
            switch (helper.getAdapterPosition()) {
                case 0:
                    resId = R.drawable.shaper_careful_corner_background;
                    break;
                case 1:
                    resId = R.drawable.shaper_tired_corner_background;
                    break;
                case 2:
                    resId = R.drawable.shaper_lookforward_corner_background;
                    break;
                case 3:
                    resId = R.drawable.shaper_driver_corner_background;
                    break;
                case 4:
                    resId = R.drawable.shaper_call_corner_background;
                    break;
                case 5:
                    resId = R.drawable.shaper_belt_corner_background;
                    break;
                case 6:
                    resId = R.drawable.shaper_smoke_corner_background;
                    break;
                case 7:
                    resId = R.drawable.shaper_nodriver_corner_background;
                    break;
                case 8:
                    resId = R.drawable.shaper_block_corner_background;
                    break;
                case 9:
                    resId = R.drawable.shaper_yawn_corner_background;
                    break;
                case 10:
                    resId = R.drawable.shaper_speed_corner_background;
                    break;
                case 11:
                    resId = R.drawable.shaper_dangerous1_corner_background;
                    break;
                case 12:
                    resId = R.drawable.shaper_dangerous2_corner_background;
                    break;
                case 13:
                    resId = R.drawable.shaper_departure_corner_background;
                    break;
                case 14:
                    // Shows an icon in place of the number and makes a tap on the whole row act
                    // like the clear button. The case then falls into default, which keeps the
                    // gray background id.
                    helper.setVisible(R.id.tvCount, false);
                    helper.setVisible(R.id.iv_empty, true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            btnClear.performClick();
                        }
                    });
                default:
                    break;
            }

            // refreshCountAdapter builds every item with type 0, so rows built there get white
            // text and their position's background.
            if (item.type == 1) {
                helper.setTextColor(R.id.tvName, Color.parseColor("#9d9fa3"));
                helper.setTextColor(R.id.tvCount, Color.parseColor("#9d9fa3"));

                view.setBackgroundResource(R.drawable.shaper_gray_stroke_backgroud);
            } else {
                helper.setTextColor(R.id.tvName, Color.WHITE);
                helper.setTextColor(R.id.tvCount, Color.WHITE);

                view.setBackgroundResource(resId);
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Resets the grid only while the fragment is added, and prints any exception
     * from the reset instead of letting it reach the looper.
     */
    private Handler clearStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CLEAR_STATE && isAdded()) {
                try {
                    clearStateAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Rebuilds the twelve offline placeholders (type 1, unchecked), shows zero speed and the
     * not-connected label in white. Setting initState to STATE_NOT_START means the next
     * connectUsbDevice or connectTcpDevice check will start the engine again.
     */
    private void clearStateAdapter() {
        ArrayList<StateBean> list = new ArrayList<>();
        list.add(new StateBean(1, getString(R.string.heart_beat), false));
        list.add(new StateBean(1, getString(R.string.gps), false));
        list.add(new StateBean(1, getString(R.string.four_generation), false));
        list.add(new StateBean(1, getString(R.string.sdcard), false));
        list.add(new StateBean(1, getString(R.string.left_light), false));
        list.add(new StateBean(1, getString(R.string.right_light), false));
        list.add(new StateBean(1, getString(R.string.can), false));
        list.add(new StateBean(1, getString(R.string.cvbs), false));
        list.add(new StateBean(1, getString(R.string.dsm_camera), false));
        list.add(new StateBean(1, getString(R.string.adas_camera), false));
        list.add(new StateBean(1, getString(R.string.platform_status), false));
        list.add(new StateBean(1, getString(R.string.ch3_camera), false));
        stateAdapter.setNewData(list);
        tvSpeed.setText("0km/h");
        int whiteColor = ContextCompat.getColor(getActivity(), R.color.color_ffffff);
        mTvEquipment.setTextColor(whiteColor);
        mTvEquipment.setText(R.string.device_no_connect);
        RecadasCommunicator.getInstance().initState = RecadasCommunicator.InitState.STATE_NOT_START;
    }

    /**
     * Reached on the UI thread through tvSpeed.post in the heartbeat callback.
     */
    private void refreshStateAdapter() {
        if (!isAdded() || isDetached()) {
            return;
        }
        // Reset the state list if no further heartbeat arrives within 15 seconds
        clearStateHandler.removeMessages(CLEAR_STATE);
        clearStateHandler.sendEmptyMessageDelayed(CLEAR_STATE, 15000);

        HeartBeatData data = state.getmHeartBeatData();

        ArrayList<StateBean> list = new ArrayList<>();
        // The heartbeat row is always checked because a heartbeat has just arrived. Every other
        // row is checked only when its field equals 1, so 0, 2 or any other value shows as
        // abnormal.
        list.add(new StateBean(0, getString(R.string.heart_beat), true));
        list.add(new StateBean(0, getString(R.string.gps), data.gps == 1));
        list.add(new StateBean(0, getString(R.string.four_generation), data.net4G == 1));
        list.add(new StateBean(0, getString(R.string.sdcard), data.sdcard == 1));
        list.add(new StateBean(0, getString(R.string.left_light), data.leftLight == 1));
        list.add(new StateBean(0, getString(R.string.right_light), data.rightLight == 1));
        list.add(new StateBean(0, getString(R.string.can), data.can == 1));
        list.add(new StateBean(0, getString(R.string.cvbs), data.cvbs == 1));
        list.add(new StateBean(0, getString(R.string.dsm_camera), data.dsmCamera == 1));
        list.add(new StateBean(0, getString(R.string.adas_camera), data.adasCamera == 1));
        list.add(new StateBean(0, getString(R.string.platform_status), data.platformStatus == 1));
        // The three-channel row reads the bsdCamera field.
        list.add(new StateBean(0, getString(R.string.ch3_camera), data.bsdCamera == 1));
        stateAdapter.setNewData(list);
        // Takes the speed from the heartbeat itself, while initData and onHiddenChanged read it
        // back from the state singleton.
        tvSpeed.setText(String.format(getString(R.string.speed_unit), data.speed));
    }

    /**
     * Reads every count from the shared counter. The order of the adds fixes each row's background
     * in CountAdapter, so adding or moving an entry means changing the switch there as well.
     */
    private void refreshCountAdapter() {
        ArrayList<CountBean> list = new ArrayList<>();
        list.add(new CountBean(0, getString(R.string.careful), counter.getDriveCarefullyCount()));
        list.add(new CountBean(0, getString(R.string.tired), counter.getTiredCarefullyCount()));
        list.add(new CountBean(0, getString(R.string.look_forward), counter.getLookForwardCount()));
        list.add(new CountBean(0, getString(R.string.driver_abnormal), counter.getDriverAbnormalCount()));
        list.add(new CountBean(0, getString(R.string.call), counter.getCallCount()));
        list.add(new CountBean(0, getString(R.string.belt), counter.getBeltCount()));
        list.add(new CountBean(0, getString(R.string.smoke), counter.getSmokeCount()));
        list.add(new CountBean(0, getString(R.string.no_driver), counter.getNoDriverCount()));
        list.add(new CountBean(0, getString(R.string.infrared_blocking), counter.getInfraredBlockingCount()));

        list.add(new CountBean(0, getString(R.string.yawn), counter.getYawnCount()));
        list.add(new CountBean(0, getString(R.string.over_speed), counter.getOverSpeedCount()));
        list.add(new CountBean(0, getString(R.string.dangerous_offset), counter.getDangerous1Count()));
        list.add(new CountBean(0, getString(R.string.dangerous_near), counter.getDangerous2Count()));
        list.add(new CountBean(0, getString(R.string.departure), counter.getDepartureCount()));
        countAdapter.setNewData(list);
    }

    private void initTcpEngine() {
        // Each engine state change updates the connection label, and on success updateDeviceState
        // also sends the time-sync command.
        RecadasCommunicator.getInstance().init(getContext(), RecadasCommunicator.InitType.TCP_TYPE, new RecadasCommunicator.InitStateChangedEvent() {
            @Override
            public void onStateChanged(RecadasCommunicator.InitState initState) {
                updateDeviceState();
            }
        });
    }

    private void initUsbEngine() {
        // Same as initTcpEngine, but over USB. The permission receiver calls this directly,
        // without the running/success check in connectUsbDevice.
        RecadasCommunicator.getInstance().init(getContext(), RecadasCommunicator.InitType.USB_TYPE, new RecadasCommunicator.InitStateChangedEvent() {
            @Override
            public void onStateChanged(RecadasCommunicator.InitState initState) {
                updateDeviceState();
            }
        });
    }

    /**
     * Returns early when the fragment is not attached, so late engine or receiver callbacks do not
     * touch its views or resources.
     */
    private void updateDeviceState() {
        if (!isAdded() || isDetached()) {
            return;
        }
        // USB wording is the default; it changes to the Wi-Fi strings only when the communicator's
        // init type is TCP.
        int stringID = R.string.device_usb_connecting;
        int stringNoAttach = R.string.device_usb_connect_timeout;
        int stringNoAttachFailed = R.string.device_usb_connect_failed;
        int stringsucceed = R.string.device_usb_connect_successed;
        int successColor = ContextCompat.getColor(getActivity(), R.color.color_336abc);
        int whiteColor = ContextCompat.getColor(getActivity(), R.color.color_ffffff);
        if (RecadasCommunicator.getInstance().initType == RecadasCommunicator.InitType.TCP_TYPE) {
            stringID = R.string.device_wifi_connecting;
            stringNoAttach = R.string.device_wifi_connect_timeout;
            stringNoAttachFailed = R.string.device_wifi_connect_failed;
            stringsucceed = R.string.device_wifi_connect_successed;
        }
        // On success the label turns blue and a time-sync command is sent. This happens on every
        // call while the link is up, so showing the fragment again or pressing connect sends the
        // sync again.
        if (RecadasCommunicator.getInstance().initState == RecadasCommunicator.InitState.STATE_SUCCESS) {
            mTvEquipment.setTextColor(successColor);
            mTvEquipment.setText(stringsucceed);
            RecadasCommunicator.getInstance().sendSynTimeCommand();
        } else if (RecadasCommunicator.getInstance().initState == RecadasCommunicator.InitState.STATE_RUNNING) {
            mTvEquipment.setTextColor(whiteColor);
            mTvEquipment.setText(stringID);
        } else if (RecadasCommunicator.getInstance().initState == RecadasCommunicator.InitState.STATE_NOT_START) {
            mTvEquipment.setTextColor(whiteColor);
            mTvEquipment.setText(R.string.device_no_connect);
        } else if (RecadasCommunicator.getInstance().initState == RecadasCommunicator.InitState.STATE_FAILED) {
            mTvEquipment.setTextColor(whiteColor);
            mTvEquipment.setText(stringNoAttachFailed);
        } else {
            mTvEquipment.setTextColor(whiteColor);
            mTvEquipment.setText(stringNoAttach);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the settings screen is acted on. A "Language" extra of "change"
        // reloads the language through the host, which must be a MainActivity; any other OK result
        // closes the host activity.
        if (requestCode == DEVELOPSETTING_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getStringExtra("Language").equals("change")) {
                ((MainActivity) getActivity()).changeLanguage();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Builds the USB helper from the configured ids and registers receivers for attach, detach
        // and permission, plus a Wi-Fi change receiver. onDetach removes all of them.
        mUsbUtil = new UsbUtil(activity, RecadasCommConfig.getInstance().getUsbProductId(), RecadasCommConfig.getInstance().getUsbVendorId());
        mUsbUtil.registerAttachReceiver(activity, new UsbUtil.UsbAttachEvent() {
            @Override
            public void onAttach(UsbDevice usbDevice) {
                // A newly attached device gets the automatic attempt only: permission is not
                // requested and TCP is not started.
                connectDevice();
                updateDeviceState();
            }

            @Override
            public void onDetach(UsbDevice usbDevice) {
                // Shuts down the engine only if it was running over USB, so unplugging a USB
                // device does not stop a TCP link.
                if (RecadasCommunicator.getInstance().initType == RecadasCommunicator.InitType.USB_TYPE) {
                    RecadasCommunicator.getInstance().finalize();
                }
                updateDeviceState();
            }
        });
        mUsbUtil.registerPermissionReceiver(new UsbUtil.UsbPermissionGrantEvent() {
            @Override
            public void onGrantResult(boolean isGranted) {
                // A refused permission changes nothing; a granted one starts the USB engine at
                // once.
                if (isGranted) {
                    initUsbEngine();
                    updateDeviceState();
                }
            }
        });

        mWifiUtil = new WifiUtil(activity);
        mWifiUtil.registerWifiChangedReceiver(activity, new WifiUtil.WifiChangedEvent() {
            @Override
            public void onWifiConnect(WifiInfo wifiInfo) {
            }

            @Override
            public void onWifiDisConnect() {
                // Only a TCP engine is shut down when Wi-Fi drops; a USB engine keeps running.
                if (RecadasCommunicator.getInstance().initType == RecadasCommunicator.InitType.TCP_TYPE) {
                    RecadasCommunicator.getInstance().finalize();
                }
                updateDeviceState();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("TAG", "FragmentState onCreate");
        // Stored before the parser exists, because the heartbeat callback writes into it.
        state = RecadasState.getInstance();

        recadasCommandParser = new RecadasCommandParser(new RecadasCommandCallbackImpl() {
            @Override
            public void onHeartBeatState(int allReqNumber, HeartBeatData mHeartBeatData) {
                // Acts only on heartbeats whose allReqNumber is 0 and only while the fragment is
                // added. The grid is rebuilt through tvSpeed.post so that the views are changed on
                // the UI thread.
                if (allReqNumber == 0 && isAdded()) {
                    state.setmHeartBeatData(mHeartBeatData);
                    tvSpeed.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshStateAdapter();
                        }
                    });
                }
            }

            @Override
            public void onAlarm(AlarmData alarmData, int align) {
                // After the base handling, posts a rebuild of the count list to the UI thread
                // through one of the fragment's views.
                super.onAlarm(alarmData, align);
                rlvState.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCountAdapter();
                    }
                });
            }
        });
        // Routes the communicator's received bytes into this fragment's parser.
        RecadasCommunicator.getInstance().setCommCallback(mCallback);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes every receiver registered in onAttach and shuts down the communicator, so
        // detaching this fragment ends the device link.
        mUsbUtil.unregisterAttachReceiver(getActivity());
        mUsbUtil.unregisterPermissionReceiver();
        mWifiUtil.unregisterWifiChangedReceiver(getActivity());
        RecadasCommunicator.getInstance().finalize();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("TAG", "FragmentState onHiddenChanged " + hidden);
        // A null view means initViews has not bound the views yet, so there is nothing to refresh.
        if (rlvState == null) {
            return;
        }

        if (!hidden) {
            Log.e("FragmentState", "FragmentState获取callback");
            // When the fragment is shown again, it retries the automatic connection, refreshes the
            // label and registers its callback again so received bytes reach this parser. It then
            // reloads the counts, time and speed from the shared singletons.
            connectDevice();
            updateDeviceState();
            RecadasCommunicator.getInstance().setCommCallback(mCallback);
            refreshCountAdapter();
            tvTime.setText(counter.getCountTime());
            tvSpeed.setText(String.format(getString(R.string.speed_unit), state.getSpeed()));
        }
    }
}
