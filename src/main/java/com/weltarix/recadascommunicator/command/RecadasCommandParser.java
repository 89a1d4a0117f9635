/*
 * Reassembles framed binary responses from a raw byte stream and turns each complete frame into
 * one typed callback. Callers push chunks into readAndParse, which fills a one-mebibyte frame
 * buffer through a small state machine (head byte, four-byte little-endian total size, then the
 * rest) and runs validateData after every step to check the head, the size range and a zero-sum
 * checksum. When a frame is complete and valid, fireCommandCallback reads its command type and
 * return code, slices out the payload and decodes it per command into beans, strings or arrays for
 * the RecadasCommandCallback. The partial frame and the read state live in fields between calls,
 * so one instance must be fed one stream in arrival order.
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
import com.weltarix.recadascommunicator.utils.JKConvert;
import com.weltarix.recadascommunicator.utils.SaveUtils;
import com.weltarix.recadascommunicator.utils.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds no static state: each instance owns its own frame buffer, read state and error timers, so
 * separate device streams need separate parser instances.
 */
public class RecadasCommandParser {
    private static final String TAG = "RecadasCommandParser";

    /**
     * Receives one call per decoded frame, made synchronously from fireCommandCallback on whatever
     * thread calls readAndParse. Most methods take the frame's 16-bit return code from bytes 12
     * and 13. Where a payload is too short or the return code is nonzero, several handlers pass
     * null, zero or empty values instead, and some frames produce no call at all, so
     * implementations should not assume a reply for every request.
     */
    public interface RecadasCommandCallback {

        void onRegistInfo(int returnCode, byte[] registResult);

        void onDeletePerson(int returnCode);

        void onClearAllPerson(int returnCode);

        void onGetPersonInfo(int returnCode, PersonData personData);

        void onGetAllPersonId(int returnCode, ArrayList<PersonData> personDatas);

        void onRegistFace(int returnCode, int result);

        void onGetPersonFace(byte[] imageBuffer, int returnCode);

        void onRequestUpload(int returnCode);

        void onUploadFace(int returnCode);

        void onRecoFace(int returnCode, int errorCode, byte[] recoResult);

        void onSetParameter(int returnCode);

        void onGetParam(int returnCode, DSMParamData dsmParamData);

        void onAlarm(AlarmData alarmData, int returnCode);

        void onSearchAlarmVideo(long alarmId, int totalTime, byte[] alarmVideoInfoList, int returnCode);

        void onGetAlarmVideo(long alarmId, byte[] videoData, int returnCode);

        void onAlarmGPS(AlarmData alarmData, int returnCode);

        void onSetAdasParams(int returnCode);

        void onGetAdasParams(int returnCode, AdasData adasData);

        void onSetBsdParams(int returnCode);

        void onGetBsdParams(int returnCode, BsdParamData bsdParamData);

        void onDangerousAlarm(int direction, int returnCode);

        void onHeartBeat(int returnCode);

        void onGetVersionInfo(int returnCode, String hardwareVersion, String firmwareVersion, String softwareVersion);

        void onSetTime(int returnCode);

        void onCaptureImage(byte[] imageData, int returnCode);

        void onRequireUpdate(int returnCode);

        void onReadyForUpdate(int returnCode, String fileName, int packageSize);

        void onStartUpdate(int returnCode);

        void onSendPackage(int returnCode);

        void onStopUpdate(int returnCode);

        void onQueryUpdate(int returnCode, String fileName, int packageSize, int state);

        void onSendUpdateInfo(int returnCode);

        /**
         * Overload used for command 2326, carrying the package number and total read from the
         * payload; the single-argument onSendPackage above serves command 2313.
         */
        void onSendPackage(int packageNo, int totalPackage, int returnCode);

        void onGetUpdateResult(int result, String hardwareVersion, String systemVersion, String alVersion, int returnCode);

        void onRestartFailed(int returnCode);

        void onGetFaceImage(byte[] imageBuffer, int returnCode);

        void onGetDeviceId(int returnCode, String deviceId);

        void onGetLocationState(int returnCode, LocationModuleData locationModuleData);

        void onGetCommunicateState(int returnCode, CommunicateModuleData communicateModuleData);

        void onGetAuthoriState(int returnCode, int duetime);

        void onGetLampDirection(int returnCode, int direction);

        void onHeartBeatState(int returnCode, HeartBeatData heartBeatData);

        void onRequestPullConfig(long configId, int configType, byte[] md5, int returnCode);

        void onGetConfig(long configId, byte[] data, int returnCode);

        void onRequestPushConfig(int returnCode);

        void onPushConfig(long configId, int configType, int packageNLength, int returnCode);

        void onSearchLog(int returnCode, long totalSize, int packageNumber, byte[] md5);

        void onGetLog(long packageNumber, byte[] data, int returnCode);

        void onSetServerAddress(int returnCode);

        void onReset(int returnCode);

        void onSetCvbs(int returnCode);

        void onGetCvbs(int returnCode, int state);

        void onSetSoundValue(int returnCode);

        void onGetSoundValue(int result, int returnCode);

        void onCheckFacePosition(int returnCode);

        void onGetServerAddress(int[] serviceIp, int servicePort, int returnCode);

        void onGetLightState(int returnCode, int state);

        void onSetCommuniId(int returnCode, String communiId);

        void onGetCommuniId(int returnCode, String communiId);

        void onSetApn(int returnCode, String apnName);

        void onGetApn(int returnCode, String apnName);

        void onGetGyroscoState(int returnCode, GyroscopicBean gyroscopicBean);

        void onSetCarInfo(int returnCode, CarInfoData carInfo);

        void onGetCarInfo(int returnCode, CarInfoData carInfo);

        void onSetDeviceLanguage(int returnCode);

        void onGetDeviceLanguage(int returnCode, int language);

        void onSetTimeZone(int returnCode);

        void onGetTimeZone(int returnCode, TimeZoneBean timeZoneBean);

        void onSetCameraPlace(int returnCode);

        void onGetCameraPlace(int returnCode, int cameraPlace);

        /**
         * Called from validateData with -1 for a wrong head byte, -2 for a total size outside 15
         * up to the buffer length, and -3 for a failed checksum; each kind is reported at most
         * once per 200 ms.
         */
        void onParseDataError(int errorCode);

        void onSetTerminalId(int returnCode);

        void onGetTerminalId(int returnCode, String terminalId);

    }

    /**
     * Field widths of a frame in bytes; together they add up to 15, the size of a frame with no
     * payload, which validateData uses as the smallest total size it accepts.
     */
    public static final int HEAD_BYTES = 1;
    public static final int TOTAL_SIZE_BYTES = 4;
    public static final int COMMAND_TYPE_BYTES = 2;
    public static final int RESERVED_FILED_BYTES = 4;
    public static final int RETURN_CODE_BYTES = 2;
    public static final int DATA_TYPE_BYTES = 1;
    public static final int SUM_BYTES = 1;


    /**
     * Backing store for the frame being assembled; fireCommandCallback reads it by absolute
     * offset, so byte 0 holds the head byte of the current frame and the command type sits at 10
     * and 11.
     */
    private byte[] command;
    /**
     * Wraps command so its position counts the bytes received for the current frame; writes
     * through it land in command, and that position, not any terminator, marks where the frame
     * ends.
     */
    private ByteBuffer commandBuffer;
    /**
     * Kept across readAndParse calls so a frame split over several chunks resumes where the
     * previous chunk stopped.
     */
    private int readState = 0;
    /**
     * Running byte sum; since adding bytes wraps modulo 256, a frame passes only when all its
     * bytes, including the final sum byte, add up to a multiple of 256.
     */
    private byte sumZero = 0;
    private RecadasCommandCallback recadasCommandCallback;


    public RecadasCommandParser(RecadasCommandCallback recadasCommandCallback) {
        this.recadasCommandCallback = recadasCommandCallback;
        // One mebibyte, 1048576 bytes, is also the largest total size validateData accepts, so the
        // puts in readAndParse cannot run past the end of this array.
        command = new byte[1024 * 1024];
        commandBuffer = ByteBuffer.wrap(command);
        // Sets position and read state to zero so the first byte ever fed is treated as a head
        // byte.
        clear();
    }

    /**
     * Decodes the complete frame now held in command and calls the matching callback method. It
     * must run only after validateData has accepted the head, size and checksum, because it
     * indexes bytes 10 to 14 and the payload without further checks on the frame itself.
     */
    private void fireCommandCallback() {
        // Without a callback the frame is dropped before it is saved or logged; readAndParse still
        // clears the buffer afterwards.
        if (recadasCommandCallback == null) {
            Log.e(TAG, "null callback");
            return;
        }
        // Passes a copy trimmed to the received length, so later frames overwriting command do not
        // change what was handed over.
        SaveUtils.saveReveiveData(Arrays.copyOf(command, commandBuffer.position()));
        // Command type is little-endian in bytes 10 and 11: bytes 0x01 0x09 give 0x0901, which is
        // 2305, the heartbeat case.
        int commandType = (command[10] & 0xFF) | (command[11] << 8);
        Log.e(TAG, "received type:" + getHexString(command, 10, 12));
        // Return code uses the same little-endian layout in bytes 12 and 13; several cases below
        // choose between a decoded bean and a null or zero result on whether it is zero.
        int returnCode = (command[12] & 0xFF) | (command[13] << 8);
        // Payload length is the frame size minus 15 header and sum bytes: a 23-byte frame gives 8
        // payload bytes at offsets 14 to 21, with byte 22 the sum.
        int dataLen = commandBuffer.position() - 10 - COMMAND_TYPE_BYTES - RETURN_CODE_BYTES - SUM_BYTES;
        byte[] dataHolder = new byte[dataLen];
        // A frame with no payload leaves dataHolder as an empty array, which the length checks in
        // most cases below then reject.
        if (dataLen > 0) {
            ByteBuffer.wrap(command, 14, dataLen).get(dataHolder);
            // Logging is capped at the first 50 payload bytes so large image or video frames do
            // not flood the log.
            if (dataLen < 50) {
                Log.e(TAG, "received data:" + getHexString(dataHolder, 0, dataHolder.length));
            } else {
                Log.e(TAG, "received data:" + getHexString(dataHolder, 0, 50));
            }
        }
        // dispatch by command type
        switch (commandType) {
            case 257:
                // Only an exactly 8-byte payload is passed on; any other length produces no
                // onRegistInfo call.
                if(dataHolder.length==8){
                recadasCommandCallback.onRegistInfo(returnCode, dataHolder);
                }
                break;
            case 258:
                recadasCommandCallback.onDeletePerson(returnCode);
                break;
            case 259:
                recadasCommandCallback.onClearAllPerson(returnCode);
                break;
            case 261:
                // Layout is an 8-byte person id at 0 to 7, one skipped byte at 8, then a 64-byte
                // name at 9 to 72; the name keeps any trailing zero bytes because it is decoded
                // whole with the platform default charset.
                if(dataHolder.length>=73){
                    byte[] front = new byte[8];
                    System.arraycopy(dataHolder,0,front,0,8);
                    byte[] name = new byte[64];
                    ByteBuffer.wrap(dataHolder, 9, 64).get(name);
                    PersonData personData = new PersonData();
                    personData.personId = front;
                    personData.personName = new String(name);
                    recadasCommandCallback.onGetPersonInfo(returnCode, personData);
                }
                break;
            case 262:
                // Bytes 4 and 5 hold the id count little-endian, bytes 0 to 3 are not read, and
                // each id takes 8 bytes after offset 6.
                if(dataHolder.length>=6){
                    int length = (dataHolder[4] & 0xFF) | ((dataHolder[5] & 0xFF) << 8);
                    // The payload must match the count exactly: a count of 3 needs 6 + 3 * 8 = 30
                    // bytes, otherwise nothing is reported.
                    if(dataHolder.length==6+length*8){
                        ArrayList<PersonData> personList = new ArrayList<>();
                        for(int i=0;i<length;i++) {
                            byte[] name = new byte[8];
                            for(int a=0;a<8;a++){
                                name[a] = dataHolder[6+a+i*8];
                            }
                            PersonData personData = new PersonData();
                            personData.personId = name;
                            personList.add(personData);
                        }
                        recadasCommandCallback.onGetAllPersonId(returnCode, personList);
                    }
                }
                break;
            case 273:
            case 282:
                // Shared by commands 273 and 282. A nonzero return code is always reported with
                // result -1; with a zero code the result is the first byte, but only when at least
                // 12 bytes arrived, otherwise no call is made.
                if (returnCode != 0) {
                    recadasCommandCallback.onRegistFace(returnCode, -1);
                } else
                    if (dataHolder.length >= 12) {
                        int result = dataHolder[0] & 0xFF;
                        recadasCommandCallback.onRegistFace(returnCode, result);
                    }
                break;
            case 275:
                // The first four bytes give the image length, followed by the image bytes.
                if(dataHolder.length>=4) {
                    int imageSize = getInt(dataHolder, 0);
                    // A negative length from getInt or one larger than the bytes that follow is
                    // skipped with no callback; a length of zero yields an empty array.
                    if (imageSize >= 0 && imageSize <= dataHolder.length - 4) {
                        ByteBuffer imageBuffer = ByteBuffer.wrap(dataHolder, 4, imageSize);
                        byte[] imageData = new byte[imageSize];
                        imageBuffer.get(imageData);
                        recadasCommandCallback.onGetPersonFace(imageData, returnCode);
                    }
                }
                break;
            case 279:
                recadasCommandCallback.onRequestUpload(returnCode);
                break;
            case 280:
                recadasCommandCallback.onUploadFace(returnCode);
                break;
            case 305:
                // Result is the first byte; the 8-byte account field comes from bytes 9 to 16 only
                // when at least 17 bytes arrived, otherwise an all-zero array is passed.
                if(dataHolder.length>0) {
                    int result = dataHolder[0] & 0xFF;
                    byte[] accountNumber = new byte[8];
                    if (dataHolder.length >= 17) {
                        System.arraycopy(dataHolder, 9, accountNumber, 0, 8);
                    }
                    recadasCommandCallback.onRecoFace(returnCode, result, accountNumber);
                }
                break;
            case 515:
                recadasCommandCallback.onSetParameter(returnCode);
                break;
            case 523:
                // With a nonzero return code the handler gets null; with a zero code but a payload
                // other than exactly 36 bytes no call is made.
                if (returnCode == 0) {
                    if (dataHolder.length == 36) {
                        DSMParamData dsmParamData = new DSMParamData();
                        // Bytes 0 to 2 form a presence mask, and each set bit enables one field at
                        // a fixed offset; fields whose bit is clear keep whatever default
                        // DSMParamData gives them.
                        if ((dataHolder[0] & 0x01) == 0x01) {
                            dsmParamData.speed = dataHolder[4] & 0xFF;
                        }
                        if ((dataHolder[0] & 0x02) > 0) {
                            dsmParamData.speedMode = dataHolder[5] & 0xFF;
                        }
                        if ((dataHolder[0] & 0x04) > 0) {
                            dsmParamData.videoRecord = dataHolder[6] == 0 ? false : true;
                        }
                        if ((dataHolder[0] & 0x08) > 0) {
                            dsmParamData.videoPreDuration = dataHolder[7] & 0xFF;
                        }
                        if ((dataHolder[0] & 0x10) > 0) {
                            dsmParamData.videoAfterDuration = dataHolder[8] & 0xFF;
                        }
                        if ((dataHolder[0] & 0x20) > 0) {
                            dsmParamData.alarmWithAlarmID = dataHolder[9] == 0 ? false : true;
                        }
                        if ((dataHolder[0] & 0x40) > 0) {
                            dsmParamData.frameWithPersonRect = dataHolder[10] == 0 ? false : true;
                        }
                        if ((dataHolder[0] & 0x80) > 0) {
                            dsmParamData.alarmActiveSpeed = dataHolder[11] & 0xFF;
                        }
                        // Bit 0x80 of byte 1 is the only bit of that byte read here, mapping to
                        // byte 19; bits 0x01 and 0x02 of byte 2 map to bytes 20 and 21.
                        if ((dataHolder[1] & 0x80) > 0) {
                            dsmParamData.alarmSwitchState = dataHolder[19] & 0xFF;
                        }
                        if ((dataHolder[2] & 0x01) == 0x01) {
                            dsmParamData.workMode = dataHolder[20] & 0xFF;
                        }
                        if ((dataHolder[2] & 0x02) > 0) {
                            dsmParamData.useSpeed = dataHolder[21] & 0xFF;
                        }
                        // driverAlarmState is read from byte 18 regardless of the mask bits.
                        dsmParamData.driverAlarmState = dataHolder[18] & 0xFF;
                        recadasCommandCallback.onGetParam(returnCode, dsmParamData);
                    }
                } else {
                    recadasCommandCallback.onGetParam(returnCode, null);
                }
                break;
            case 518:
            case 1029:
                // Shared by commands 518 and 1029. The alarm type is read from the first byte
                // before any length check; id and time are filled only when at least 16 bytes
                // arrived.
                AlarmData alarmData = new AlarmData();
                alarmData.alarmType = dataHolder[0];
                if (dataHolder.length >= 16) {
                    alarmData.alarmId = getLong(dataHolder, 1);
                    // Unlike the other multi-byte fields the year is big-endian, byte 9 high and
                    // byte 10 low: bytes 0x01 0x02 give 258.
                    int year = (dataHolder[10] & 0xff) + ((dataHolder[9] & 0xff) << 8);
                    int month = dataHolder[11] & 0xff;
                    int day = dataHolder[12] & 0xff;
                    int hour = dataHolder[13] & 0xff;
                    int minute = dataHolder[14] & 0xff;
                    int second = dataHolder[15] & 0xff;
                    // Each part under 10 gets a leading zero, giving the form year-MM-dd HH:mm:ss;
                    // month 3, day 7 and hour 5 produce -03, -07 and a space before 05.
                    StringBuffer sb = new StringBuffer();
                    sb.append(year);
                    sb.append(month > 9 ? "-" : "-0");
                    sb.append(month);
                    sb.append(day > 9 ? "-" : "-0");
                    sb.append(day);
                    sb.append(hour > 9 ? " " : " 0");
                    sb.append(hour);
                    sb.append(minute > 9 ? ":" : ":0");
                    sb.append(minute);
                    sb.append(second > 9 ? ":" : ":0");
                    sb.append(second);
                    alarmData.alarmTime = sb.toString();
                }
                recadasCommandCallback.onAlarm(alarmData, returnCode);
                break;
            case 519:
            case 1032:
                long alarmId = 0;
                int totalTime = 0;
                byte[] alarmVideoInfoList = new byte[16];
                // Needs at least 28 bytes: alarm id at 0 to 7, total time at 8 to 11 and a 16-byte
                // info block at 12 to 27; a shorter payload is still reported, with zeros and an
                // all-zero block.
                if (dataHolder.length >= 28) {
                    alarmId = getLong(dataHolder, 0);
                    totalTime = getInt(dataHolder, 8);
                    System.arraycopy(dataHolder, 12, alarmVideoInfoList, 0, alarmVideoInfoList.length);
                }
                recadasCommandCallback.onSearchAlarmVideo(alarmId, totalTime, alarmVideoInfoList, returnCode);
                break;
            case 520:

            case 1033:
                // Layout is alarm id at 0 to 7, four unread bytes at 8 to 11, data length at 12 to
                // 15, then the data from 16.
                if (dataHolder.length >= 16) {
                    long videoAlarmId = getLong(dataHolder, 0);
                    int videoLength = getInt(dataHolder, 12);
                    // A negative length or one past the received bytes reports id 0 and null data,
                    // the same as a too-short payload.
                    if (videoLength >= 0 && videoLength <= dataHolder.length - 16) {
                        byte[] dataBuffer = new byte[videoLength];
                        System.arraycopy(dataHolder, 16, dataBuffer, 0, dataBuffer.length);
                        recadasCommandCallback.onGetAlarmVideo(videoAlarmId, dataBuffer, returnCode);
                    } else {
                        recadasCommandCallback.onGetAlarmVideo(0, null, returnCode);
                    }
                } else {
                    recadasCommandCallback.onGetAlarmVideo(0, null, returnCode);
                }
                break;
            case 524:
                AlarmData alarmGPSData = new AlarmData();
                // Needs at least 37 bytes; otherwise an empty AlarmData is still passed to
                // onAlarmGPS.
                if (dataHolder.length >= 37) {
                    alarmGPSData.alarmType = dataHolder[0] & 0xFF;
                    alarmGPSData.alarmId = getLong(dataHolder, 1);
                    // Speed is the four bytes at 33 to 36, decoded by JKConvert.getFloat.
                    alarmGPSData.speed = JKConvert.getFloat(dataHolder, 33);
                    // The location string is built only when the flag byte at 9 is the character
                    // A; it joins the 11 text bytes at 10 to 20 and the 12 at 21 to 32 with a
                    // comma, and stays unset otherwise.
                    if (new String(dataHolder, 9, 1).equals("A")){
                        alarmGPSData.location = new String(dataHolder, 10, 11)+","+new String(dataHolder,21,12);
                    }
                }
                recadasCommandCallback.onAlarmGPS(alarmGPSData, returnCode);
                break;
            case 1027:
                recadasCommandCallback.onSetAdasParams(returnCode);
                break;
            case 1028:
                // Accepted only with a zero return code and exactly 72 payload bytes; anything
                // else reports null. Bytes 0 to 7 are not read.
                if (returnCode == 0 && dataHolder.length == 72) {
                        AdasData adasData = new AdasData();
                        //车道偏离距离
                        int ldwLeft = (dataHolder[8] & 0xFF) + ((dataHolder[9] & 0xFF) << 8);
                        adasData.landLine = ldwLeft;
                        //车道偏离距离
                        int ldwRight = (dataHolder[10] & 0xFF) + ((dataHolder[11] & 0xFF) << 8);
                        adasData.centerLine = ldwRight;

                        //车道线设置距离
                        int lSetLine = (dataHolder[12] & 0xFF) + ((dataHolder[13] & 0xFF) << 8);
                        adasData.coverLine = lSetLine;

                        //车宽
                        int carW = (dataHolder[14] & 0xFF) + ((dataHolder[15] & 0xFF) << 8);
                        adasData.carWidth = carW;

                        //摄像头离地高度
                        adasData.cameraHeight = dataHolder[16] & 0xFF;
                        adasData.cameraToWheel = dataHolder[17] & 0xFF;

                        adasData.cameraToBumper = dataHolder[18] & 0xFF;
                        //摄像头中心线与车中心线距离
                        adasData.cameraToCenter = dataHolder[19];
                        //前碰撞报警设置
                        adasData.fcwAlarmEnable = dataHolder[20] & 0xFF;
                        //车道线设置
                        adasData.ldwAlarmEnable = dataHolder[21] & 0xFF;
                        //限速1
                        adasData.speed1 = dataHolder[22] & 0xFF;
                        // cameraToCenter, leftSensor and rightSensor are stored without masking,
                        // so bytes of 0x80 or more arrive as negative values.
                        adasData.leftSensor = dataHolder[23];
                        adasData.rightSensor = dataHolder[24];
                        //限速2
                        adasData.speed2 = dataHolder[25] & 0xFF;
                        //碰撞时间计算TTC1
                        adasData.ttc1 = getInt(dataHolder, 26);
                        //碰撞时间计算TTC2
                        adasData.ttc2 = getInt(dataHolder, 30);
                        // Byte 34 becomes a boolean, and byte 36 is skipped between
                        // alarmVideoRecord at 35 and fcwTooNearEnable at 37.
                        adasData.frameWithPersonRect = (dataHolder[34]) == 0 ? false : true;
                        adasData.alarmVideoRecord = dataHolder[35] & 0xFF;
                        adasData.fcwTooNearEnable = dataHolder[37] & 0xFF;
                        adasData.limitSpeedEnable = dataHolder[38] & 0xFF;
                        adasData.overSpeed = dataHolder[39] & 0xFF;
                        // getHexString treats its end as exclusive, so this covers bytes 26 to 34,
                        // the two TTC values plus byte 34.
                        adasData.data = getHexString(dataHolder, 26, 35);
                        recadasCommandCallback.onGetAdasParams(returnCode, adasData);
                } else {
                    recadasCommandCallback.onGetAdasParams(returnCode, null);
                }
                break;
            case 1283:
                recadasCommandCallback.onSetBsdParams(returnCode);
                break;
            case 1284:
                // Same acceptance rule as command 1028, exactly 72 bytes and a zero code; only
                // bytes 8 to 15 are read, as four little-endian 16-bit values.
                if (returnCode == 0 && dataHolder.length == 72) {
                        BsdParamData bsdParamData = new BsdParamData();
                        //左车道
                        int ldwLeft = (dataHolder[8] & 0xFF) + ((dataHolder[9] & 0xFF) << 8);
                        bsdParamData.setLeftLine(ldwLeft);
                        //右车道
                        int ldwRight = (dataHolder[10] & 0xFF) + ((dataHolder[11] & 0xFF) << 8);
                        bsdParamData.setRightLine(ldwRight);
                        int topLine = (dataHolder[12] & 0xFF) + ((dataHolder[13] & 0xFF) << 8);
                        bsdParamData.setTopLine(topLine);
                        int bottomLine = (dataHolder[14] & 0xFF) + ((dataHolder[15] & 0xFF) << 8);
                        bsdParamData.setBottomLine(bottomLine);
                        recadasCommandCallback.onGetBsdParams(returnCode, bsdParamData);
                } else {
                    recadasCommandCallback.onGetBsdParams(returnCode, null);
                }
                break;
            case 1541:
                // Offset 14 of the frame is the first payload byte; it is read as a signed byte.
                int dreaction = command[14];
                recadasCommandCallback.onDangerousAlarm(dreaction, returnCode);
                break;
            case 2305:
                recadasCommandCallback.onHeartBeat(returnCode);
                break;
            case 2306:
                // Three 32-byte text fields; trailing zero bytes stay in each string because the
                // fields are decoded whole.
                if(dataHolder.length>=96) {
                    String firmwareVersion = new String(dataHolder, 0, 32);
                    String hardVersion = new String(dataHolder, 32, 32);
                    String sysVersion = new String(dataHolder, 64, 32);
                    // The first field is firmware and the second hardware, so they are swapped
                    // here to match the callback's hardware, firmware, software parameter order.
                    recadasCommandCallback.onGetVersionInfo(returnCode, hardVersion, firmwareVersion, sysVersion);
                }
                break;
            case 2307:
                recadasCommandCallback.onSetTime(returnCode);
                break;
            case 2308:
                // Reads the image length straight from the frame at offset 14, the start of the
                // payload, with the image itself from offset 18.
                int imageSize = getInt(command, 14);
                Log.i(TAG, "imageSize================" + imageSize);
                // The four length bytes count toward dataLen, hence the +4; a zero, negative or
                // oversized length reports null rather than an empty array.
                if (imageSize > 0 && imageSize + 4 <= dataLen) {
                    ByteBuffer imageBuffer = ByteBuffer.wrap(command, 18, imageSize);
                    byte[] imageData = new byte[imageSize];
                    imageBuffer.get(imageData);
                    recadasCommandCallback.onCaptureImage(imageData, returnCode);
                } else {
                    recadasCommandCallback.onCaptureImage(null, returnCode);
                }
                break;
            case 2310:
                recadasCommandCallback.onRequireUpdate(returnCode);
                break;
            case 2311:
                // Exactly 21 bytes: a 20-byte file name and a one-byte package size. Any other
                // length reports an empty name and package size 1.
                if (dataHolder.length == 21) {
                    byte[] filenameHolder = new byte[20];
                    System.arraycopy(dataHolder, 0, filenameHolder, 0, filenameHolder.length);
                    int packageSize = dataHolder[20] & 0xFF;
                    recadasCommandCallback.onReadyForUpdate(returnCode, new String(filenameHolder), packageSize);
                } else {
                    recadasCommandCallback.onReadyForUpdate(returnCode, "", 1);
                }
                break;
            case 2312:
                recadasCommandCallback.onStartUpdate(returnCode);
                break;
            case 2313:
                recadasCommandCallback.onSendPackage(returnCode);
                break;
            case 2320:
                recadasCommandCallback.onStopUpdate(returnCode);
                break;
            case 2321:
                // Exactly 22 bytes: a 20-byte file name, then package size and state as single
                // unsigned bytes; otherwise an empty name, 0 and 1 are passed.
                if (dataHolder.length == 22) {
                    byte[] dataBytes = new byte[20];
                    System.arraycopy(dataHolder, 0, dataBytes, 0, dataBytes.length);
                    int packageSize = dataHolder[20] & 0xFF;
                    int packageTotal = dataHolder[21] & 0xFF;
                    recadasCommandCallback.onQueryUpdate(returnCode, new String(dataBytes), packageSize, packageTotal);
                } else {
                    recadasCommandCallback.onQueryUpdate(returnCode, "", 0, 1);
                }
                break;
            case 2325:
                recadasCommandCallback.onSendUpdateInfo(returnCode);
                break;
            case 2326:
                // Two little-endian ints, package number then total; a shorter payload reports 0
                // and 0.
                if(dataHolder.length>=8) {
                    int packageNo = getInt(dataHolder, 0);
                    int total = getInt(dataHolder, 4);
                    recadasCommandCallback.onSendPackage(packageNo, total, returnCode);
                }else{
                    recadasCommandCallback.onSendPackage( 0,0, returnCode);
                }
                break;
            case 2327:
                int result=-1;
                String hardwareVersion=null;
                String systemVersion=null;
                String alVersion=null;
                // Needs at least 98 bytes: a 16-bit little-endian result then three 32-byte
                // version strings at 2, 34 and 66; otherwise result -1 and null strings are
                // passed.
                if(dataHolder.length>=98) {
                    result =(dataHolder[0] & 0xFF)+((dataHolder[1] & 0xFF) << 8);
                    hardwareVersion =new String(dataHolder,2,32);
                    systemVersion =new String(dataHolder,34,32);
                    alVersion =new String(dataHolder,66,32);
                }
                recadasCommandCallback.onGetUpdateResult(result,hardwareVersion,systemVersion,alVersion,returnCode);
                break;
            case 2352:
                recadasCommandCallback.onRestartFailed(returnCode);
                break;
            case 2340:
                // Same length-prefixed layout and checks as command 2308, with the image starting
                // at frame offset 18.
                int faceImageSize = getInt(command, 14);
                if (faceImageSize > 0 && faceImageSize + 4 <= dataLen) {
                    ByteBuffer imageBuffer = ByteBuffer.wrap(command, 18, faceImageSize);
                    byte[] imageData = new byte[faceImageSize];
                    imageBuffer.get(imageData);
                    recadasCommandCallback.onGetFaceImage(imageData, returnCode);
                } else {
                    recadasCommandCallback.onGetFaceImage(null, returnCode);
                }
                break;
            case 2360:
                // Only an exactly 32-byte payload is reported; the whole payload, trailing zero
                // bytes included, becomes the id string.
                if(dataHolder.length==32)
                    recadasCommandCallback.onGetDeviceId(returnCode, new String(dataHolder));
                break;
            case 2373:
                // Exactly 19 bytes with a zero code: two type bytes, a 16-byte signal text at 2 to
                // 17 and a count at 18; otherwise null.
                if (returnCode == 0 && dataHolder.length == 19) {
                        LocationModuleData locationModuleData = new LocationModuleData();
                        locationModuleData.gpsType = dataHolder[0] & 0xFF;
                        locationModuleData.workType = dataHolder[1] & 0xFF;
                        byte[] signal = new byte[16];
                        System.arraycopy(dataHolder, 2, signal, 0, signal.length);
                        locationModuleData.signal = new String(signal);
                        locationModuleData.moonNumber = dataHolder[18] & 0xFF;
                        recadasCommandCallback.onGetLocationState(returnCode, locationModuleData);
                } else {
                    recadasCommandCallback.onGetLocationState(returnCode, null);
                }
                break;
            case 2374:
                // Exactly 27 bytes with a zero code: two type bytes, 16 bytes of signal text, 8
                // bytes of speed text at 18 to 25 and a roam byte at 26; otherwise null.
                if (returnCode == 0 && dataHolder.length == 27) {
                        CommunicateModuleData communicateModuleData = new CommunicateModuleData();
                        communicateModuleData.type = dataHolder[0] & 0xFF;
                        communicateModuleData.workType = dataHolder[1] & 0xFF;
                        byte[] signal = new byte[16];
                        System.arraycopy(dataHolder, 2, signal, 0, signal.length);
                        communicateModuleData.signal = new String(signal);
                        byte[] speed = new byte[8];
                        System.arraycopy(dataHolder, 18, speed, 0, speed.length);
                        communicateModuleData.netSpeed = new String(speed);
                        communicateModuleData.roam = dataHolder[26] & 0xFF;
                        recadasCommandCallback.onGetCommunicateState(returnCode, communicateModuleData);
                } else {
                    recadasCommandCallback.onGetCommunicateState(returnCode, null);
                }
                break;
            case 2375:
                // The payload must be exactly 36 bytes, yet only the first four are read as the
                // state; any mismatch or nonzero code reports 0.
                if (returnCode == 0 && dataHolder.length == 36) {
                        int authState = getInt(dataHolder, 0);
                        recadasCommandCallback.onGetAuthoriState(returnCode, authState);
                } else {
                    recadasCommandCallback.onGetAuthoriState(returnCode, 0);
                }
                break;
            case 2376:
                // One signed byte; a wrong length or nonzero code reports 0, so the caller cannot
                // tell that case apart from a real 0.
                if (returnCode == 0 && dataHolder.length == 1) {
                        recadasCommandCallback.onGetLampDirection(returnCode, dataHolder[0]);
                } else {
                    recadasCommandCallback.onGetLampDirection(returnCode, 0);
                }
                break;
            case 2385:
                // Needs at least 22 bytes with a zero code; otherwise no call is made. Bytes 10 to
                // 17 are not read, and speed is the int at 18 to 21.
                if (returnCode == 0) {
                    if (dataHolder.length >= 22) {
                        HeartBeatData heartBeatData = new HeartBeatData();
                        heartBeatData.gps = dataHolder[0] & 0xFF;
                        heartBeatData.net4G = dataHolder[1] & 0xFF;
                        heartBeatData.sdcard = dataHolder[2] & 0xFF;
                        heartBeatData.leftLight = dataHolder[3] & 0xFF;
                        heartBeatData.rightLight = dataHolder[4] & 0xFF;
                        heartBeatData.can = dataHolder[5] & 0xFF;
                        heartBeatData.cvbs = dataHolder[6] & 0xFF;
                        heartBeatData.dsmCamera = dataHolder[7] & 0xFF;
                        heartBeatData.adasCamera = dataHolder[8] & 0xFF;
                        heartBeatData.platformStatus = dataHolder[9] & 0xFF;
                        heartBeatData.speed = getInt(dataHolder, 18);
                        // The 23rd byte is optional and sets bsdCamera only when present, so
                        // shorter heartbeats keep the bean's default for it.
                        if(dataHolder.length>22){
                            heartBeatData.bsdCamera = dataHolder[22]&0xff;
                        }
                        recadasCommandCallback.onHeartBeatState(returnCode, heartBeatData);
                    }
                }
                break;
            case 2386:
                // Layout is config id at 0 to 7, type at 8 to 11 and a 16-byte digest at 12 to 27;
                // a shorter payload reports zeros and a null digest.
                if (dataHolder.length >= 28) {
                    long configId = getLong(dataHolder, 0);
                    int configType = getInt(dataHolder, 8);
                    byte[] md5 = new byte[16];
                    System.arraycopy(dataHolder, 12, md5, 0, md5.length);
                    recadasCommandCallback.onRequestPullConfig(configId, configType, md5, returnCode);
                } else {
                    recadasCommandCallback.onRequestPullConfig(0, 0, null, returnCode);
                }
                break;
            case 2387:
                // Same layout and bounds rule as the alarm video case: id, four unread bytes, a
                // length at 12 to 15, then data from 16.
                if (dataHolder.length >= 16) {
                    long configId = getLong(dataHolder, 0);
                    int dataLength = getInt(dataHolder, 12);
                    if (dataLength >= 0 && dataLength <= dataHolder.length - 16) {
                        byte[] data = new byte[dataLength];
                        System.arraycopy(dataHolder, 16, data, 0, data.length);
                        recadasCommandCallback.onGetConfig(configId, data, returnCode);
                    } else {
                        recadasCommandCallback.onGetConfig(0, null, returnCode);
                    }
                } else {
                    recadasCommandCallback.onGetConfig(0, null, returnCode);
                }
                break;
            case 2388:
                recadasCommandCallback.onRequestPushConfig(returnCode);
                break;
            case 2389:
                long configId = 0;
                int configType = 0;
                int configLength = 0;
                // At least 16 bytes give id, type and length; the length is reported as is, with
                // no check against anything here.
                if (dataHolder.length >= 16) {
                    configId = getLong(dataHolder, 0);
                    configType = getInt(dataHolder, 8);
                    configLength = getInt(dataHolder, 12);
                }
                recadasCommandCallback.onPushConfig(configId, configType, configLength, returnCode);
                break;
            case 2390:
                // Total size as a long, package count as an int and a 16-byte digest; fewer than
                // 28 bytes produce no callback.
                if (dataHolder.length >= 28) {
                    long totalSize = getLong(dataHolder, 0);
                    int packageNumber = getInt(dataHolder, 8);
                    ByteBuffer md5Buffer = ByteBuffer.wrap(dataHolder, 12, 16);
                    byte[] md5 = new byte[16];
                    md5Buffer.get(md5);
                    recadasCommandCallback.onSearchLog(returnCode, totalSize, packageNumber, md5);
                }
                break;
            case 2391:
                // Package number is a long at 0 to 7, bytes 8 to 11 are unread and the length at
                // 12 to 15 is checked against the bytes that follow.
                if (dataHolder.length >= 16) {
                    long packageNumber = getLong(dataHolder, 0);
                    int dataLength = getInt(dataHolder, 12);
                    if (dataLength >= 0 && dataLength <= dataHolder.length - 16) {
                        byte[] data = new byte[dataLength];
                        System.arraycopy(dataHolder, 16, data, 0, data.length);
                        recadasCommandCallback.onGetLog(packageNumber, data, returnCode);
                    } else {
                        recadasCommandCallback.onGetLog(0, null, returnCode);
                    }
                } else {
                    recadasCommandCallback.onGetLog(0, null, returnCode);
                }
                break;
            case 2392:
                recadasCommandCallback.onSetServerAddress(returnCode);
                break;
            case 2393:
                recadasCommandCallback.onReset(returnCode);
                break;
            case 2400:
                recadasCommandCallback.onSetCvbs(returnCode);
                break;
            case 2401:
                recadasCommandCallback.onSetSoundValue(returnCode);
                break;
            case 2402:
                recadasCommandCallback.onCheckFacePosition(returnCode);
                break;
            case 2403:
                // The first byte is passed signed; an empty payload produces no call.
                if(dataHolder.length>0) {
                    recadasCommandCallback.onGetCvbs(returnCode, dataHolder[0]);
                }
                break;
            case 2404:
                if(dataHolder.length>0) {
                    int resultsound = dataHolder[0];
                    recadasCommandCallback.onGetSoundValue(resultsound, returnCode);
                }
                break;
            case 2405:
                // The first four bytes are passed as four values from 0 to 255 in wire order.
                if(dataHolder.length>=6){
                    int[] address = new int[4];
                    for(int i=0;i<address.length;i++){
                        address[i]=dataHolder[i]&0xff;
                    }
                    // The port is little-endian: bytes 0x50 0x00 give 80.
                    int port =(dataHolder[4]&0xff)+((dataHolder[5]&0xff)<<8);
                    recadasCommandCallback.onGetServerAddress(address,port,returnCode);
                }
                break;
            case 2407:
                // Same rule as command 2375: exactly 36 bytes, first four read, otherwise 0.
                if (returnCode == 0 && dataHolder.length == 36) {
                        int lightState = getInt(dataHolder, 0);
                        recadasCommandCallback.onGetLightState(returnCode, lightState);
                } else {
                    recadasCommandCallback.onGetLightState(returnCode, 0);
                }
                break;
            case 2408:
                // Commands 2408 to 2417 pass the whole payload as text, even when it is empty, and
                // whatever the return code.
                recadasCommandCallback.onSetCommuniId(returnCode,new String(dataHolder));
                break;
            case 2409:
                recadasCommandCallback.onGetCommuniId(returnCode,new String(dataHolder));
                break;
            case 2416:
                recadasCommandCallback.onSetApn(returnCode,new String(dataHolder));
                break;
            case 2417:
                recadasCommandCallback.onGetApn(returnCode,new String(dataHolder));
                break;
            case 2418:
                // Exactly two unsigned bytes, install state then work state; otherwise null.
                if (returnCode==0&&dataHolder.length==2){
                    GyroscopicBean gyroscopicBean = new GyroscopicBean();
                    gyroscopicBean.setInstallState(dataHolder[0]&0xff);
                    gyroscopicBean.setWorkState(dataHolder[1]&0xff);
                    recadasCommandCallback.onGetGyroscoState(returnCode,gyroscopicBean);
                }else{
                    recadasCommandCallback.onGetGyroscoState(returnCode,null);
                }
                break;
            case 2421:
                // Exactly 65 bytes: colour byte, then a 64-byte plate number converted by
                // StringUtil.ByteToString; otherwise null.
                if (returnCode==0&&dataHolder.length==65){
                    CarInfoData carInfoData = new CarInfoData();
                    carInfoData.color = dataHolder[0]&0xff;
                    byte[] number = new byte[64];
                    System.arraycopy(dataHolder,1,number,0,number.length);
                    carInfoData.number = StringUtil.ByteToString(number);
                    recadasCommandCallback.onSetCarInfo(returnCode,carInfoData);
                }else{
                    recadasCommandCallback.onSetCarInfo(returnCode,null);
                }
                break;
            case 2422:
                // Same layout as command 2421, but decoded with StringUtil.utfToString and
                // trimmed.
                if (returnCode==0&&dataHolder.length==65){
                    CarInfoData carInfoData = new CarInfoData();
                    carInfoData.color = dataHolder[0]&0xff;
                    byte[] number = new byte[64];
                    System.arraycopy(dataHolder,1,number,0,number.length);
                    carInfoData.number = StringUtil.utfToString(number).trim();
                    recadasCommandCallback.onGetCarInfo(returnCode,carInfoData);
                }else{
                    recadasCommandCallback.onGetCarInfo(returnCode,null);
                }
                break;
            case 2423:
                recadasCommandCallback.onSetDeviceLanguage(returnCode);
                break;
            case 2424:
                // A single signed byte; any other payload or a nonzero code reports 0.
                if (returnCode==0&&dataHolder.length==1){
                    byte language = dataHolder[0];
                    recadasCommandCallback.onGetDeviceLanguage(returnCode,language);
                }else{
                    recadasCommandCallback.onGetDeviceLanguage(returnCode,0);
                }
                break;
            case 2425:
                recadasCommandCallback.onSetTimeZone(returnCode);
                break;
            case 2432:
                // Exactly 5 bytes: four converted by StringUtil.ByteToString1 into the zone text,
                // then a type byte; otherwise null.
                if (returnCode==0&&dataHolder.length==5){
                    TimeZoneBean timeZoneBean = new TimeZoneBean();
                    byte[] bytes = new byte[4];
                    System.arraycopy(dataHolder,0,bytes,0,bytes.length);
                    String timeZone = StringUtil.ByteToString1(bytes);
                    byte type = dataHolder[4];
                    timeZoneBean.setTimeZone(timeZone);
                    timeZoneBean.setType(type);
                    recadasCommandCallback.onGetTimeZone(returnCode,timeZoneBean);
                }else{
                    recadasCommandCallback.onGetTimeZone(returnCode,null);
                }
                break;
            case 2433:
                recadasCommandCallback.onSetCameraPlace(returnCode);
                break;
            case 2434:
                // A single signed byte; any other payload or a nonzero code reports 0.
                if (returnCode==0&&dataHolder.length==1){
                    byte place = dataHolder[0];
                    recadasCommandCallback.onGetCameraPlace(returnCode,place);
                }else{
                    recadasCommandCallback.onGetCameraPlace(returnCode,0);
                }
                break;
            case 2448:
                recadasCommandCallback.onGetTerminalId(returnCode,new String(dataHolder));
                break;
            case 2441:
                recadasCommandCallback.onSetTerminalId(returnCode);
                break;
            default:
                // Unknown types are only logged, high byte before low byte, with the return code
                // bytes as raw signed values.
                Log.e(TAG, "收到命令：" + command[11]+" "+command[10]);
                Log.e(TAG, "return Code：" + command[12]+" "+command[13]);
                break;
        }
    }


    /**
     * Time of the last reported error of each kind, used by validateData to report each kind at
     * most once per 200 ms while still discarding every bad frame.
     */
    private long lastErrorHeadTime = 0;
    private long lastErrorSizeTime = 0;
    private long lastErrorSumTime = 0;

    /**
     * Formats bytes from start up to, not including, end as two-digit uppercase hex, each followed
     * by a space: 0x0A and 0xFF give "0A FF ".
     */
    private String getHexString(byte[] bytes, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            String hexString = Integer.toHexString(bytes[i] & 0xff);
            if (hexString.length() == 1) {
                hexString = '0' + hexString;
            }
            sb.append(hexString.toUpperCase());
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Checks the partial or complete frame and, on any failure, reports through onParseDataError,
     * resets the buffer and returns false. Each check runs only once enough bytes exist: the head
     * on every call, the size from 5 bytes on, the checksum only when the received length equals
     * the size.
     */
    private boolean validateData() {
        // A wrong first byte discards it; readAndParse then tries the next incoming byte as a
        // head, which is how the stream resynchronises.
        if (command[0] != RecadasCommand.HEAD) {
            if (System.currentTimeMillis() - lastErrorHeadTime > 200) {
                Log.e(TAG, "错误的Head");
                lastErrorHeadTime = System.currentTimeMillis();
                recadasCommandCallback.onParseDataError(-1);
            }
            clear();
            return false;
        }
        // The size field fills bytes 1 to 4, so it cannot be read before five bytes are in the
        // buffer.
        if (commandBuffer.position() >= 5) {
            int size = getInt(command, 1);
            // Sizes below 15 cannot hold the fixed fields, and sizes above the buffer could not be
            // stored; both drop the frame.
            if (size < 15 || size > command.length) {
                if (System.currentTimeMillis() - lastErrorSizeTime > 200) {
                    Log.e(TAG, "错误的size");
                    lastErrorSizeTime = System.currentTimeMillis();
                    recadasCommandCallback.onParseDataError(-2);
                }
                clear();
                return false;
            }
            // Only a complete frame is summed, so the checksum runs once per frame, at the last
            // validateData call in readAndParse.
            if (size == commandBuffer.position()) {
                sumZero = 0;
                // The byte addition wraps: a frame whose other bytes sum to 0x37 needs a sum byte
                // of 0xC9 so the total wraps to zero.
                for (int i = 0; i < size; i++) {
                    sumZero += command[i];
                }
                if (sumZero != 0) {
                    if (System.currentTimeMillis() - lastErrorSumTime > 200) {
                        Log.e(TAG, "错误的sum");
                        lastErrorSumTime = System.currentTimeMillis();
                        recadasCommandCallback.onParseDataError(-3);
                    }
                    clear();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resets the position to zero without zeroing the array; stale bytes stay in command but lie
     * past the position and are overwritten by the next frame.
     */
    public void clear() {
        readState = 0;
        sumZero = 0;
        commandBuffer.clear();
    }

    /**
     * Little-endian 32-bit read: bytes 0x10 0x27 0x00 0x00 give 10000. A top byte of 0x80 or more
     * yields a negative int, which the length checks that use it reject.
     */
    public int getInt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xFF) + ((buffer[offset + 1] & 0xFF) << 8) + ((buffer[offset + 2] & 0xFF) << 16) + ((buffer[offset + 3] & 0xFF) << 24);
    }

    /**
     * Little-endian 64-bit read of the eight bytes from offset; the caller must ensure offset + 8
     * fits in the buffer.
     */
    public long getLong(byte[] buffer, int offset) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(buffer, offset, 8);
        byteBuffer.flip();
        return byteBuffer.getLong();
    }


    public RecadasCommandCallback getRecadasCommandCallback() {
        return recadasCommandCallback;
    }


    // readState: 0 = expecting head byte, 1 = reading total size, 2 = reading the rest, 3 = frame complete
    public void readAndParse(byte[] buffer, int offset, int length) {
        // Consumes the whole chunk, which may hold the tail of one frame, several complete frames
        // and the start of another; each pass advances the state by at most one stage.
        while (length > 0) {
            // A new frame always starts with exactly one byte taken as the head candidate.
            if (readState == 0) {
                commandBuffer.put(buffer[offset]);
                length--;
                readState++;
                offset++;
            }
            // A rejected byte has already been cleared away, so the loop resumes with the next
            // input byte as a fresh head candidate.
            if (!validateData()) {
                continue;
            }
            if (readState == 1) {
                // Reads just enough to complete the five-byte head and size prefix; with position
                // 3 this asks for 2 more.
                int needReadSize = (HEAD_BYTES + TOTAL_SIZE_BYTES) - commandBuffer.position();

                int actualSize = Math.min(needReadSize, length);
                commandBuffer.put(buffer, offset, actualSize);
                length -= actualSize;
                offset += actualSize;
                // If the chunk ends before the size is complete, readState stays 1 and the next
                // call supplies the rest.
                if (needReadSize == actualSize) {
                    readState++;
                }
            }
            if (!validateData()) {
                continue;
            }
            if (readState == 2) {
                // The size was already checked by validateData to be at least 15 and at most the
                // buffer length, so the remaining count is positive: a size of 23 at position 5
                // needs 18 more bytes.
                int totalLength = getInt(command, 1);
                int needReadSize = (totalLength - commandBuffer.position());
                int actualSize = Math.min(needReadSize, length);
                commandBuffer.put(buffer, offset, actualSize);
                length -= actualSize;
                offset += actualSize;
                if (needReadSize == actualSize) {
                    readState++;
                }
            }
            // This is the call that runs the checksum on a complete frame; a partial frame simply
            // waits for more input.
            if (!validateData() || readState != 3) {
                continue;
            }
            // The frame is decoded before clear() because fireCommandCallback reads command and
            // the buffer position, and clearing then lets the rest of the chunk start a new frame.
            fireCommandCallback();
            clear();
        }
    }

}
