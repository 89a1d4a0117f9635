/*
 * Settings menu whose rows each open an activity through RxUtil.onClick. Three rows use request
 * codes, and onActivityResult handles their results: on RESULT_OK it either finishes the host
 * activity or asks MainActivity to change language. When shown, the fragment sets the
 * communicator's data callback to null, so incoming bytes are not parsed by FragmentDSM while
 * settings are visible.
 */
package com.weltarix.recadascommunicator.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.activity.AdasCameraActivity;
import com.weltarix.recadascommunicator.ui.activity.AdasSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.AlarmSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.DSMCameraActivity;
import com.weltarix.recadascommunicator.ui.activity.DSMSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.DevelopSettingActivity;
import com.weltarix.recadascommunicator.ui.activity.DeviceInfoActivity;
import com.weltarix.recadascommunicator.ui.activity.GyroscopicActivity;
import com.weltarix.recadascommunicator.ui.activity.MainActivity;
import com.weltarix.recadascommunicator.ui.activity.RecoFaceActivity;
import com.weltarix.recadascommunicator.ui.activity.SteeringWheelActivity;
import com.weltarix.recadascommunicator.ui.base.RxBaseFragment;
import com.weltarix.recadascommunicator.utils.RxUtil;

public class FragmentSetting extends RxBaseFragment {

    private static final String TAG = "FragmentSetting";
    @BindView(R.id.llDeviceInfo)
    LinearLayout llDeviceInfo;
    @BindView(R.id.llDevelopSetting)
    LinearLayout llDevelopSetting;
    @BindView(R.id.llAlarmSetting)
    LinearLayout llAlarmSetting;
    @BindView(R.id.llDsmCamera)
    LinearLayout llDsmCamera;
    @BindView(R.id.llDsmSetting)
    LinearLayout llDsmSetting;
    @BindView(R.id.llAdasCamera)
    LinearLayout llAdasCamera;
    @BindView(R.id.llAdasSetting)
    LinearLayout llAdasSetting;
    @BindView(R.id.llFaceReco)
    LinearLayout llFaceReco;
    @BindView(R.id.ll_gyroscopic)
    LinearLayout mLlGyroscopic;//陀螺仪界面
    @BindView(R.id.ll_steering_wheel)
    LinearLayout mLlSteeringWheel;//转向盘

    /**
     * Request codes let onActivityResult tell apart the three rows started for a result. Each code
     * must stay distinct.
     */
    private static final int DEVICEINFO_REQUEST = 2;
    private static final int DSM_SETTING_REQUEST = 3;

    private static final int DEVELOPSETTING_REQUEST = 1;

    public static FragmentSetting newInstance(){
        FragmentSetting fragment = new FragmentSetting();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initViews() {
        RxUtil.onClick(mLlGyroscopic, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                startActivity(GyroscopicActivity.luanchActivity(getActivity()));
            }
        });

        RxUtil.onClick(mLlSteeringWheel, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                startActivity(SteeringWheelActivity.luanchActivity(getActivity()));
            }
        });

        RxUtil.onClick(llDsmCamera, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = DSMCameraActivity.LuanchActivity(FragmentSetting.this.getActivity());
                startActivity(intent);
            }
        });

        RxUtil.onClick(llAdasCamera, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = AdasCameraActivity.LuanchActivity(FragmentSetting.this.getActivity());
                startActivity(intent);
            }
        });

        RxUtil.onClick(llFaceReco, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = RecoFaceActivity.LuanchActivity(FragmentSetting.this.getActivity());
                startActivity(intent);
            }
        });

        RxUtil.onClick(llAlarmSetting, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = AlarmSettingActivity.LuanchActivity(FragmentSetting.this.getActivity());
                startActivity(intent);
            }
        });

        RxUtil.onClick(llDsmSetting, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = DSMSettingActivity.LuanchActivity(FragmentSetting.this.getActivity());
                // The result is handled in onActivityResult; RESULT_OK finishes the host activity.
                startActivityForResult(intent, DSM_SETTING_REQUEST);
            }
        });

        RxUtil.onClick(llAdasSetting, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = AdasSettingActivity.LuanchActivity(FragmentSetting.this.getActivity());
                startActivity(intent);
            }
        });

        RxUtil.onClick(llDeviceInfo, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = DeviceInfoActivity.LuanchActivity(FragmentSetting.this.getActivity());
                // The result is handled in onActivityResult; RESULT_OK finishes the host activity.
                startActivityForResult(intent, DEVICEINFO_REQUEST);
            }
        });

        RxUtil.onClick(llDevelopSetting, new RxUtil.OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = DevelopSettingActivity.LuanchActivity(FragmentSetting.this.getActivity());
                // The result is handled in onActivityResult, where the Language extra decides
                // between finishing the activity and changing the language.
                startActivityForResult(intent, DEVELOPSETTING_REQUEST);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DEVELOPSETTING_REQUEST && resultCode == Activity.RESULT_OK) {
            // No data, or a Language extra other than "change", finishes the host activity.
            // "change" calls changeLanguage, which needs the host to be MainActivity.
            if(data == null || (!data.getStringExtra("Language").equals("change"))){
                getActivity().finish();
            }else{
                ((MainActivity)getActivity()).changeLanguage();
            }
        }else if(requestCode == DEVICEINFO_REQUEST && resultCode == Activity.RESULT_OK){
            // Other result codes, and other request codes, leave the activity running.
            getActivity().finish();
        }else if(requestCode == DSM_SETTING_REQUEST && resultCode == Activity.RESULT_OK){
            getActivity().finish();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Views are not bound yet, so nothing else is done.
        if (llDevelopSetting == null) {
            return;
        }
        if (!hidden) {
            Log.e(TAG, "FragmentSetting获取callback");
            // Once the callback is null, no fragment parses incoming data until FragmentDSM is
            // shown again and registers its own.
            RecadasCommunicator.getInstance().setCommCallback(null);
        }
    }
}
