package com.weltarix.recadascommunicator.command;

import android.util.Log;

import com.weltarix.recadascommunicator.bean.AdasData;
import com.weltarix.recadascommunicator.bean.AlarmData;
import com.weltarix.recadascommunicator.bean.BsdParamData;
import com.weltarix.recadascommunicator.bean.CarInfoData;
import com.weltarix.recadascommunicator.bean.CommunicateModuleData;
import com.weltarix.recadascommunicator.bean.DSMParamData;
import com.weltarix.recadascommunicator.bean.GyroscopicBean;
import com.weltarix.recadascommunicator.bean.HeartBeatData;
import com.weltarix.recadascommunicator.bean.LocationModuleData;
import com.weltarix.recadascommunicator.bean.PersonData;
import com.weltarix.recadascommunicator.bean.TimeZoneBean;
import com.weltarix.recadascommunicator.manager.AlarmCounter;

import java.util.ArrayList;

/**
 * Only onAlarm and onAlarmGPS act; every other callback is empty, so those results are dropped.
 */
public class RecadasCommandCallbackImpl implements RecadasCommandParser.RecadasCommandCallback {
    private final static String TAG = "RecadasCallbackImpl";

    private AlarmCounter counter;

    public RecadasCommandCallbackImpl() {
        // Holds the shared AlarmCounter taken at construction; all alarms from every instance land
        // in the same counter.
        counter = AlarmCounter.getInstance();
    }

    @Override
    public void onReset(int i) {

    }


    @Override
    public void onParseDataError(int i) {

    }

    @Override
    public void onRecoFace(int i, int i1, byte[] bytes) {

    }

    @Override
    public void onRegistFace(int i, int i1) {

    }

    @Override
    public void onDeletePerson(int i) {

    }

    @Override
    public void onClearAllPerson(int i) {

    }

    @Override
    public void onGetPersonFace(byte[] bytes, int i) {

    }

    @Override
    public void onGetAllPersonId(int i, ArrayList<PersonData> arrayList) {

    }

    @Override
    public void onCaptureImage(byte[] bytes, int i) {

    }

    @Override
    public void onGetFaceImage(byte[] bytes, int i) {

    }

    @Override
    public void onGetConfig(long l, byte[] bytes, int i) {

    }

    @Override
    public void onGetParam(int i, DSMParamData dsmParamData) {

    }

    @Override
    public void onSetParameter(int i) {

    }

    @Override
    public void onPushConfig(long l, int i, int i1, int i2) {

    }

    @Override
    public void onRequestPullConfig(long l, int i, byte[] bytes, int i1) {

    }

    @Override
    public void onRequestPushConfig(int i) {

    }

    @Override
    public void onSendPackage(int i, int i1, int i2) {

    }

    @Override
    public void onSendPackage(int i) {

    }

    @Override
    public void onDangerousAlarm(int i, int i1) {

    }

    @Override
    public void onGetLog(long l, byte[] bytes, int i) {

    }

    @Override
    public void onSearchLog(int i, long l, int i1, byte[] bytes) {

    }

    @Override
    public void onSearchAlarmVideo(long l, int i, byte[] bytes, int i1) {

    }

    @Override
    public void onGetAlarmVideo(long l, byte[] bytes, int i) {

    }

    @Override
    public void onHeartBeat(int i) {

    }

    @Override
    public void onRequestUpload(int i) {

    }

    @Override
    public void onUploadFace(int i) {

    }

    @Override
    public void onRegistInfo(int i, byte[] bytes) {

    }

    @Override
    public void onAlarm(AlarmData alarm, int i) {
        Log.e(TAG, "收到告警:" + alarm.getAlarmType());
        // Added before the type check, so every alarm is stored even when its type has no counter;
        // type 6, for example, is stored but changes no count.
        counter.addAlarmDatas(alarm);

        // Recognised types are 1 to 5, 10 to 13, 20, 25, 30 to 32 and 42; each increments exactly
        // one count by one through a separate get and set.
        int alarmType = alarm.getAlarmType();
        if (alarmType == 1) {
            counter.setDriveCarefullyCount(counter.getDriveCarefullyCount() + 1);
        } else if (alarmType == 2) {
            counter.setLookForwardCount(counter.getLookForwardCount() + 1);
        } else if (alarmType == 3) {
            counter.setFatigueCount(counter.getFatigueCount() + 1);
        } else if (alarmType == 4) {
            counter.setTiredCarefullyCount(counter.getTiredCarefullyCount() + 1);
        } else if (alarmType == 5) {
            counter.setYawnCount(counter.getYawnCount() + 1);
        } else if (alarmType == 10) {
            counter.setCallCount(counter.getCallCount() + 1);
        } else if (alarmType == 11) {
            counter.setBeltCount(counter.getBeltCount() + 1);
        } else if (alarmType == 12) {
            counter.setSmokeCount(counter.getSmokeCount() + 1);
        } else if (alarmType == 20) {
            counter.setNoDriverCount(counter.getNoDriverCount() + 1);
        } else if (alarmType == 30) {
            counter.setDangerous1Count(counter.getDangerous1Count() + 1);
        } else if (alarmType == 31) {
            counter.setDangerous2Count(counter.getDangerous2Count() + 1);
        } else if (alarmType == 32) {
            counter.setDepartureCount(counter.getDepartureCount() + 1);
        } else if (alarmType == 13) {
            counter.setDriverAbnormalCount(counter.getDriverAbnormalCount() + 1);
        } else if (alarmType == 25) {
            counter.setInfraredBlockingCount(counter.getInfraredBlockingCount() + 1);
        } else if (alarmType == 42) {
            counter.setOverSpeedCount(counter.getOverSpeedCount() + 1);
        }



    }

    @Override
    public void onAlarmGPS(AlarmData alarm, int i) {
        //修改对应alarmId的报警信息
        for (AlarmData alarmData : counter.getAlarmDatas()) {
            // Only the first entry with this alarmId is updated; an id never seen by onAlarm is
            // ignored, not added.
            if (alarmData.getAlarmId() == alarm.getAlarmId()) {
                alarmData.setAlarmType(alarm.getAlarmType());
                alarmData.setSpeed(alarm.getSpeed());
                alarmData.setLocation(alarm.getLocation());
                break;
            }
        }
    }

    @Override
    public void onSendUpdateInfo(int i) {

    }

    @Override
    public void onQueryUpdate(int i, String s, int i1, int i2) {

    }

    @Override
    public void onRequireUpdate(int i) {

    }

    @Override
    public void onReadyForUpdate(int i, String s, int i1) {

    }

    @Override
    public void onStartUpdate(int i) {

    }

    @Override
    public void onStopUpdate(int i) {

    }

    @Override
    public void onGetUpdateResult(int i, String s, String s1, String s2, int i1) {

    }

    @Override
    public void onGetDeviceId(int i, String s) {

    }

    @Override
    public void onSetTerminalId(int i) {

    }

    @Override
    public void onGetTerminalId(int i, String s) {

    }

    @Override
    public void onGetServerAddress(int[] ints, int i, int i1) {

    }

    @Override
    public void onSetServerAddress(int i) {

    }

    @Override
    public void onGetCarInfo(int i, CarInfoData carInfoData) {

    }

    @Override
    public void onGetVersionInfo(int i, String s, String s1, String s2) {

    }

    @Override
    public void onSetTime(int i) {

    }

    @Override
    public void onRestartFailed(int i) {

    }

    @Override
    public void onGetPersonInfo(int i, PersonData personData) {

    }

    @Override
    public void onSetCarInfo(int i, CarInfoData carInfoData) {

    }

    @Override
    public void onSetCameraPlace(int i) {

    }

    @Override
    public void onGetCameraPlace(int i, int i1) {

    }

    @Override
    public void onSetDeviceLanguage(int i) {

    }

    @Override
    public void onGetDeviceLanguage(int i, int i1) {

    }

    @Override
    public void onSetSoundValue(int i) {

    }

    @Override
    public void onGetSoundValue(int i, int i1) {

    }

    @Override
    public void onSetTimeZone(int i) {

    }

    @Override
    public void onGetTimeZone(int i, TimeZoneBean timeZoneBean) {

    }

    @Override
    public void onSetBsdParams(int i) {

    }

    @Override
    public void onGetBsdParams(int i, BsdParamData bsdParamData) {

    }

    @Override
    public void onGetLampDirection(int i, int i1) {

    }

    @Override
    public void onSetCommuniId(int i, String s) {

    }

    @Override
    public void onGetCommuniId(int i, String s) {

    }

    @Override
    public void onGetGyroscoState(int i, GyroscopicBean gyroscopicBean) {

    }

    @Override
    public void onGetLocationState(int i, LocationModuleData locationModuleData) {

    }

    @Override
    public void onGetCommunicateState(int i, CommunicateModuleData communicateModuleData) {

    }

    @Override
    public void onSetCvbs(int i) {

    }

    @Override
    public void onGetCvbs(int i, int i1) {

    }

    @Override
    public void onGetAuthoriState(int i, int i1) {

    }

    @Override
    public void onSetAdasParams(int i) {

    }

    @Override
    public void onGetAdasParams(int i, AdasData adasData) {

    }

    @Override
    public void onHeartBeatState(int i, HeartBeatData heartBeatData) {

    }

    @Override
    public void onGetApn(int i, String s) {

    }

    @Override
    public void onSetApn(int i, String s) {

    }

    @Override
    public void onGetLightState(int i, int i1) {

    }

    @Override
    public void onCheckFacePosition(int i) {

    }

}
