/*
 * Receives parsed device replies through RecadasCommandCallback and turns alarm reports into
 * statistics held by AlarmCounter. Only onAlarm and onAlarmGPS have bodies: onAlarm stores each
 * alarm and bumps the counter for its type, and onAlarmGPS later writes speed, location and type
 * into the stored alarm with the same id, so the pair relies on matching alarmId values and on
 * onAlarm arriving first. Every other callback is empty, so those replies change no state here.
 */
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

public class RecadasCommandCallbackImpl implements RecadasCommandParser.RecadasCommandCallback {
    private final static String TAG = "RecadasCallbackImpl";

    /**
     * Taken from AlarmCounter.getInstance() at construction; the Application's onCreate
     * initializes it with a Context before this class is used.
     */
    private AlarmCounter counter;

    public RecadasCommandCallbackImpl() {
        counter = AlarmCounter.getInstance();
    }

    @Override
    public void onReset(int returnCode) {

    }


    @Override
    public void onParseDataError(int errorCode) {

    }

    @Override
    public void onRecoFace(int returnCode, int errorCode, byte[] recoResult) {

    }

    @Override
    public void onRegistFace(int returnCode, int result) {

    }

    @Override
    public void onDeletePerson(int returnCode) {

    }

    @Override
    public void onClearAllPerson(int returnCode) {

    }

    @Override
    public void onGetPersonFace(byte[] imageBuffer, int returnCode) {

    }

    @Override
    public void onGetAllPersonId(int returnCode, ArrayList<PersonData> personDatas) {

    }

    @Override
    public void onCaptureImage(byte[] imageData, int returnCode) {

    }

    @Override
    public void onGetFaceImage(byte[] imageBuffer, int returnCode) {

    }

    @Override
    public void onGetConfig(long configId, byte[] data, int returnCode) {

    }

    @Override
    public void onGetParam(int returnCode, DSMParamData dsmParamData) {

    }

    @Override
    public void onSetParameter(int returnCode) {

    }

    @Override
    public void onPushConfig(long configId, int configType, int packageNLength, int returnCode) {

    }

    @Override
    public void onRequestPullConfig(long configId, int configType, byte[] md5, int returnCode) {

    }

    @Override
    public void onRequestPushConfig(int returnCode) {

    }

    /**
     * This overload and the one-argument form below both ignore their arguments, so package
     * progress is not tracked.
     */
    @Override
    public void onSendPackage(int packageNo, int totalPackage, int returnCode) {

    }

    @Override
    public void onSendPackage(int returnCode) {

    }

    @Override
    public void onDangerousAlarm(int direction, int returnCode) {

    }

    @Override
    public void onGetLog(long packageNumber, byte[] data, int returnCode) {

    }

    @Override
    public void onSearchLog(int returnCode, long totalSize, int packageNumber, byte[] md5) {

    }

    @Override
    public void onSearchAlarmVideo(long alarmId, int totalTime, byte[] alarmVideoInfoList, int returnCode) {

    }

    @Override
    public void onGetAlarmVideo(long alarmId, byte[] videoData, int returnCode) {

    }

    @Override
    public void onHeartBeat(int returnCode) {

    }

    @Override
    public void onRequestUpload(int returnCode) {

    }

    @Override
    public void onUploadFace(int returnCode) {

    }

    @Override
    public void onRegistInfo(int returnCode, byte[] registResult) {

    }

    /**
     * Stores the alarm first, so a later onAlarmGPS with the same alarmId can find it, then adds
     * one to the counter matching its type code. For example, type 11 with getBeltCount() at 3
     * sets it to 4. Codes outside the fifteen handled below, such as 6, are still stored but
     * change no counter. A null alarm throws at the log line before anything is stored, and
     * returnCode is never read.
     */
    @Override
    public void onAlarm(AlarmData alarm, int returnCode) {
        Log.e(TAG, "收到告警:" + alarm.getAlarmType());
        counter.addAlarmDatas(alarm);

        int alarmType = alarm.getAlarmType();
        // Each code matches at most one branch; the chain is not in numeric order, since 13, 25
        // and 42 are tested after 32.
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

    /**
     * Searches the alarms returned by getAlarmDatas for the id stored earlier by onAlarm and
     * overwrites that entry's type, speed and location, leaving alarmTime as it was. If no entry
     * has that id, the update is dropped. Changing the type here does not move a count between the
     * per-type counters bumped in onAlarm.
     */
    @Override
    public void onAlarmGPS(AlarmData alarm, int returnCode) {
        //修改对应alarmId的报警信息
        for (AlarmData alarmData : counter.getAlarmDatas()) {
            if (alarmData.getAlarmId() == alarm.getAlarmId()) {
                alarmData.setAlarmType(alarm.getAlarmType());
                alarmData.setSpeed(alarm.getSpeed());
                alarmData.setLocation(alarm.getLocation());
                // Stops at the first match, so any later entry with the same id keeps its old
                // values.
                break;
            }
        }
    }

    /**
     * The update callbacks from here to onGetUpdateResult are empty, so file names, sizes, states
     * and versions reported by the device are not kept.
     */
    @Override
    public void onSendUpdateInfo(int returnCode) {

    }

    @Override
    public void onQueryUpdate(int returnCode, String fileName, int packageSize, int state) {

    }

    @Override
    public void onRequireUpdate(int returnCode) {

    }

    @Override
    public void onReadyForUpdate(int returnCode, String fileName, int packageSize) {

    }

    @Override
    public void onStartUpdate(int returnCode) {

    }

    @Override
    public void onStopUpdate(int returnCode) {

    }

    @Override
    public void onGetUpdateResult(int result, String hardwareVersion, String systemVersion, String alVersion, int returnCode) {

    }

    /**
     * Device, terminal and server address replies below are ignored; nothing here stores the
     * returned ids or addresses.
     */
    @Override
    public void onGetDeviceId(int returnCode, String deviceId) {

    }

    @Override
    public void onSetTerminalId(int returnCode) {

    }

    @Override
    public void onGetTerminalId(int returnCode, String terminalId) {

    }

    @Override
    public void onGetServerAddress(int[] serviceIp, int servicePort, int returnCode) {

    }

    @Override
    public void onSetServerAddress(int returnCode) {

    }

    @Override
    public void onGetCarInfo(int returnCode, CarInfoData carInfo) {

    }

    @Override
    public void onGetVersionInfo(int returnCode, String hardwareVersion, String firmwareVersion, String softwareVersion) {

    }

    @Override
    public void onSetTime(int returnCode) {

    }

    @Override
    public void onRestartFailed(int returnCode) {

    }

    @Override
    public void onGetPersonInfo(int returnCode, PersonData personData) {

    }

    @Override
    public void onSetCarInfo(int returnCode, CarInfoData carInfo) {

    }

    @Override
    public void onSetCameraPlace(int returnCode) {

    }

    @Override
    public void onGetCameraPlace(int returnCode, int cameraPlace) {

    }

    @Override
    public void onSetDeviceLanguage(int returnCode) {

    }

    @Override
    public void onGetDeviceLanguage(int returnCode, int language) {

    }

    @Override
    public void onSetSoundValue(int returnCode) {

    }

    @Override
    public void onGetSoundValue(int result, int returnCode) {

    }

    @Override
    public void onSetTimeZone(int returnCode) {

    }

    @Override
    public void onGetTimeZone(int returnCode, TimeZoneBean timeZoneBean) {

    }

    @Override
    public void onSetBsdParams(int returnCode) {

    }

    @Override
    public void onGetBsdParams(int returnCode, BsdParamData bsdParamData) {

    }

    @Override
    public void onGetLampDirection(int returnCode, int direction) {

    }

    @Override
    public void onSetCommuniId(int returnCode, String communiId) {

    }

    @Override
    public void onGetCommuniId(int returnCode, String communiId) {

    }

    @Override
    public void onGetGyroscoState(int returnCode, GyroscopicBean gyroscopicBean) {

    }

    @Override
    public void onGetLocationState(int returnCode, LocationModuleData locationModuleData) {

    }

    @Override
    public void onGetCommunicateState(int returnCode, CommunicateModuleData communicateModuleData) {

    }

    @Override
    public void onSetCvbs(int returnCode) {

    }

    @Override
    public void onGetCvbs(int returnCode, int state) {

    }

    @Override
    public void onGetAuthoriState(int i, int i1) {

    }

    @Override
    public void onSetAdasParams(int returnCode) {

    }

    @Override
    public void onGetAdasParams(int returnCode, AdasData adasData) {

    }

    /**
     * The heartbeat status object is dropped, so camera, GPS, sdcard and network states are not
     * tracked by this class.
     */
    @Override
    public void onHeartBeatState(int returnCode, HeartBeatData heartBeatData) {

    }

    /**
     * APN replies carry only a name string and are ignored, as are the light state and face
     * position replies after them.
     */
    @Override
    public void onGetApn(int returnCode, String apnName) {

    }

    @Override
    public void onSetApn(int returnCode, String apnName) {

    }

    @Override
    public void onGetLightState(int returnCode, int state) {

    }

    @Override
    public void onCheckFacePosition(int returnCode) {

    }

}
