/*
 * Builds outgoing byte frames for a device protocol; nothing is sent here. Each public static
 * method lays out a command-specific payload in a new byte array and passes it, with a
 * message-type byte and a 16-bit command code, to one of the two getCommandData overloads. Those
 * overloads wrap the payload in a common header and a trailing checksum. No state is kept between
 * calls, and each call returns a fresh array. Fields written through ByteBuffer or by shifting are
 * little-endian; fields copied from JKConvert use whatever byte order that helper produces.
 * checkValidDataType lets a caller test a type byte against the eight message types listed here.
 */
package com.weltarix.recadascommunicator.command;

import android.util.Log;

import com.weltarix.recadascommunicator.bean.TimeZoneBean;
import com.weltarix.recadascommunicator.utils.JKConvert;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RecadasCommand {

    /**
     * Start marker written at offset 0 of every frame built by getCommandData.
     */
    public static final byte HEAD = (byte) 0xfb;

    /**
     * Message-type codes, written at offset 9 of a frame; values 0x07 and 0x08 are not defined
     * here.
     */
    public static final byte RECO_FACE_DATA_TYPE = 0x01;//识别和人脸
    public static final byte ANTI_ALARM_DATA_TYPE = 0x02;//抗疲劳报警
    public static final byte GESTURE_DATA_TYPE = 0x03;//手势识别
    public static final byte ADAS_DATA_TYPE = 0x04;//ADAS数据
    public static final byte BSD_DATA_TYPE = 0x05;//BSD数据
    public static final byte DANGEROUS_DATA_TYPE = 0x06;//危险驾驶数据
    public static final byte SYSTEM_DATA_TYPE = 0x09;//系统设置数据
    public static final byte RESPONSE_DATA_TYPE = 0x12;//回应数据

    /**
     * Lookup table scanned by checkValidDataType; it holds exactly the eight type constants above.
     */
    public static final byte[] DATA_TYPES = new byte[]{
            RECO_FACE_DATA_TYPE, ANTI_ALARM_DATA_TYPE, GESTURE_DATA_TYPE, ADAS_DATA_TYPE, BSD_DATA_TYPE,
            DANGEROUS_DATA_TYPE, SYSTEM_DATA_TYPE, RESPONSE_DATA_TYPE
    };

    /**
     * Linear scan over DATA_TYPES: 0x12 returns true, while 0x07 or 0x00 returns false.
     */
    public static boolean checkValidDataType(byte type) {

        for (byte data_type : DATA_TYPES) {
            if (data_type == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a payload-less frame of exactly 15 bytes at offsets 0 head, 1-4 total length, 5-8
     * version (always 0), 9 type, 10-11 command, 12 X, 13 Y, 14 checksum. The command int is cut
     * to its low 16 bits.
     */
    public static byte[] getCommandData(byte type, int command) {

        //0xfb  + length(4 byte) + protocol version(4 byte) +message type(1 byte)+format type +X + Y +check sum

        byte[] data = new byte[15];

        // wrap makes the buffer write straight into data, so the returned array holds everything
        // put below.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        // Little-endian order makes the length 15 appear as 0f 00 00 00 and command 0x0131 as 31
        // 01.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        //0xfb
        byteBuffer.put(HEAD);

        //length
        byteBuffer.putInt(data.length);
        //protocol version
        byteBuffer.putInt(0);
        //message type
        byteBuffer.put(type);
        //format type
        byteBuffer.putShort((short) command);
        //X
        byteBuffer.put((byte) 0);
        //Y
        byteBuffer.put((byte) 0);
        //check sum

        byte sum = 0;
        // Adds every byte except the last slot, letting the sum wrap within a byte; the last slot
        // is still zero at this point.
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i];
        }

        // Makes all 15 bytes sum to 0 mod 256. For getRecoCommand the bytes fb, 0f, 01, 31, 01 add
        // to 317, which is 61 mod 256, so the checksum is 256-61 = 195 (0xC3). A negative byte sum
        // gives the same result after the cast.
        byteBuffer.put((byte) (256 - sum));

        return data;
    }

    /**
     * Same header and checksum as the 15-byte overload, with length payload bytes between offset
     * 14 and the checksum, so the total is 15+length. An Integer param is written as 4
     * little-endian bytes, a byte[] param raw, and any other type is skipped. If the params fill
     * less than length, the rest stays zero. If they fill more, put throws
     * BufferOverflowException.
     */
    public static byte[] getCommandData(byte type, int command, int length, Object... params) {

        //0xfb  + length(4 byte) + protocol version(4 byte) +message type(1 byte)+format type +X + Y +check sum

        byte[] data = new byte[15 + length];

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        //0xfb
        byteBuffer.put(HEAD);

        //length
        byteBuffer.putInt(data.length);
        //protocol version
        byteBuffer.putInt(0);
        //message type
        byteBuffer.put(type);
        //format type
        byteBuffer.putShort((short) command);
        //X
        byteBuffer.put((byte) 0);
        //Y
        byteBuffer.put((byte) 0);

        //data
        for (Object param : params) {
            if (param instanceof Integer) {
                byteBuffer.putInt((Integer) param);
            } else if (param instanceof byte[]) {
                byteBuffer.put((byte[]) param);
            }
        }


        //check sum
        byte sum = 0;

        // Runs only after the payload is in place, so the checksum covers header and payload
        // alike.
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i];
        }

        byteBuffer.put((byte) (256 - sum));

        return data;
    }

    //处理识别和人脸的命令。

    /**
     * 识别命令
     */
    public static byte[] getRecoCommand() {
        // Sent as a bare 15-byte frame with no payload.
        return getCommandData(RECO_FACE_DATA_TYPE, 0x0131);
    }

    /**
     * 获取所有人员的id。
     */
    public static byte[] getAllPersonId() {

        // The query text is ASCII, so its 20 bytes become the payload and the frame is 35 bytes
        // long.
        String sql = "PersonId >= 00000001";

        // data_one only supplies the payload length; data_two, holding the same bytes, is what
        // gets written.
        byte[] data_one = sql.getBytes();
        byte[] data_two = sql.getBytes();

        return getCommandData(RECO_FACE_DATA_TYPE, 0x0106, data_one.length, data_two);
    }


    /**
     * 获取人脸
     *
     * @param personId
     */
    public static byte[] getPersonFace(byte[] personId) {
        // The payload is a fixed 8 bytes. A shorter personId is padded with zeros, and one longer
        // than 8 makes getCommandData throw BufferOverflowException. The same rule holds for
        // getPersonInfo, deletePersonCommand and getRegistFaceCommand.
        return getCommandData(RECO_FACE_DATA_TYPE, 0x0113, 8, personId);
    }

    /**
     * 根据唯一Id获取用户信息。
     *
     * @param personId
     */
    public static byte[] getPersonInfo(byte[] personId) {
        return getCommandData(RECO_FACE_DATA_TYPE, 0x0105, 8, personId);
    }

    /**
     * 注册人员
     */
    public static byte[] getRegistInfoCommand(String f_persData) {

        // Layout is 8 zero bytes followed by a 344-byte area for the UTF-8 text, giving a 367-byte
        // frame.
        byte[] data = new byte[344 + 8];

        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }

        try {
            // Text over 344 UTF-8 bytes makes data[i + 8] throw ArrayIndexOutOfBoundsException.
            byte[] f_data = f_persData.getBytes("utf-8");

            // The buffer is only read one byte at a time, so its byte order has no effect on what
            // is copied.
            ByteBuffer byteBuffer = ByteBuffer.wrap(f_data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            for (int i = 0; i < f_data.length; i++) {
                data[i + 8] = byteBuffer.get();
            }

        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the payload stays all zeros, and the frame is still built and
            // returned.
            e.printStackTrace();
        }

        return getCommandData(RECO_FACE_DATA_TYPE, 0x0101, data.length, data);
    }

    /**
     * 删除一个人员信息。
     */
    public static byte[] deletePersonCommand(byte[] personId) {
        return getCommandData(RECO_FACE_DATA_TYPE, 0x0102, 8, personId);
    }

    /**
     * 清空所有人员信息。
     */
    public static byte[] getClearCommand() {
        // Bare frame with no payload, like the other no-argument query builders below.
        return getCommandData(RECO_FACE_DATA_TYPE, 0x0103);
    }

    /**
     * 人脸注册
     */
    public static byte[] getRegistFaceCommand(byte[] data_two) {
        return getCommandData(RECO_FACE_DATA_TYPE, 0x0111, 8, data_two);
    }

    //处理抗疲劳的命令。

    public static byte[] getParamCommand() {

        // Payload is ff ff ff 00; the fourth byte keeps its default zero.
        byte[] data_one = new byte[4];
        data_one[0] = (byte) 0xff;
        data_one[1] = (byte) 0xff;
        data_one[2] = (byte) 0xff;

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x020b, data_one.length, data_one);
    }

    /**
     * 是否设置车速
     *
     * @param useSpeed
     */
    public static byte[] setUseSpeedCommand(boolean useSpeed) {

        // The builders using command 0x0203 share a 36-byte block. One bit set in bytes 0-2
        // selects the field to apply, and that field's byte holds the value. Here bit 0x02 of byte
        // 2 pairs with byte 21.
        byte[] data_two = new byte[36];
        data_two[2] = 0x02;
        // The value is inverted: true writes 0 and false writes 1.
        if (useSpeed) {
            data_two[21] = 0;
        } else {
            data_two[21] = 1;
        }

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0203, data_two.length, data_two);
    }


    /**
     * 选择设备工作模式。
     *
     * @param workType
     */
    public static byte[] setWorkTypeCommand(int workType) {

        byte[] data_two = new byte[36];
        // Bit 0x01 of byte 2 pairs with byte 20.
        data_two[2] = 0x01;

        // A workType outside 0..2 leaves byte 20 at zero, so the device gets the same bytes as for
        // workType 0.
        if (workType == 0) {
            data_two[20] = 0x00;
        } else if (workType == 1) {
            data_two[20] = 0x01;
        } else if (workType == 2) {
            data_two[20] = 0x02;
        }

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0203, data_two.length, data_two);
    }

    /**
     * 打开或关闭IC功能。
     */
    public static byte[] openOrCloseDriverCommand(byte isOpen) {

        byte[] data_two = new byte[36];
        // Bit 0x40 of byte 1 pairs with byte 18, which receives isOpen unchanged.
        data_two[1] = 0x40;
        data_two[18] = isOpen;

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0203, data_two.length, data_two);
    }

    /**
     * 设置状态显示
     *
     * @param show
     */
    public static byte[] getShowFaceRectCommand(boolean show) {

        byte[] data_two = new byte[36];
        // Bit 0x40 of byte 0 pairs with byte 10, which is 1 to show and 0 to hide.
        data_two[0] = 0x40;

        if (show) {
            data_two[10] = 0x01;
        } else {
            data_two[10] = 0x00;
        }

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0203, data_two.length, data_two);
    }

    /**
     * 设置疲劳参数
     *
     * @param type
     */
    public static byte[] setAlarmActiveSpeedCommand(int type) {

        byte[] data_two = new byte[36];
        // Bit 0x80 of byte 0 pairs with byte 11; only the low 8 bits of type are kept, so 0x105 is
        // sent as 0x05.
        data_two[0] = (byte) 0x80;
        data_two[11] = (byte) type;

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0203, data_two.length, data_two);
    }

    /**
     * 设置车速
     *
     * @param speed
     */
    public static byte[] getSetSpeedCommand(int speed) {

        // Clamps speed into one unsigned byte before the cast: -5 is sent as 0 and 300 as 255
        // (0xFF).
        if (speed < 0) {
            speed = 0;
        }

        if (speed > 0xff) {
            speed = 0xff;
        }

        byte[] data_two = new byte[36];
        // Bit 0x01 of byte 0 pairs with byte 4.
        data_two[0] = 0x01;
        data_two[4] = (byte) speed;

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0203, data_two.length, data_two);
    }

    public static byte[] getAlarmVideoCommand(long beginTime, int startTime, int stopTime) {

        // The 16 bytes hold the long at offset 0, then two ints at 8 and 12. This assumes
        // JKConvert yields 8 bytes for a long and 4 for an int; more would overrun the array.
        byte[] data_one = new byte[16];

        byte[] time_one = JKConvert.longToBytes(beginTime);
        byte[] time_two = JKConvert.intToBytes(startTime);
        byte[] time_three = JKConvert.intToBytes(stopTime);

        System.arraycopy(time_one, 0, data_one, 0, time_one.length);
        System.arraycopy(time_two, 0, data_one, 8, time_two.length);
        System.arraycopy(time_three, 0, data_one, 12, time_three.length);

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0208, data_one.length, data_one);
    }


    public static byte[] searchVideoCommand(int i_channelNum, long l_startTime) {

        // One channel byte followed by the 8-byte time from JKConvert; the channel keeps only its
        // low 8 bits.
        byte[] data_two = new byte[9];

        data_two[0] = (byte) i_channelNum;

        byte[] s_startTime = JKConvert.longToBytes(l_startTime);

        System.arraycopy(s_startTime, 0, data_two, 1, s_startTime.length);

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0207, data_two.length, data_two);
    }

    //处理人脸注册的命令。
    public static byte[] getRegistFaceByUploadCommand(byte[] data_two) {

        // Byte 0 holds the count 1, bytes 1-7 stay zero, and bytes 8-15 take the id.
        byte[] data_one = new byte[16];

        data_one[0] = 0x01;//只支持一张人像

        // An id longer than 8 bytes is left out entirely rather than truncated, so bytes 8-15 stay
        // zero.
        if (data_two.length <= 8) {
            System.arraycopy(data_two, 0, data_one, 8, data_two.length);
        }

        return getCommandData(RECO_FACE_DATA_TYPE, 0x011A, data_one.length, data_one);
    }

    public static byte[] getRequestUploadCommand(long length, byte[] f_facetOBJ) {

        // Layout is byte 0 as count 1, bytes 8-11 as size, and bytes 12-27 as the object id.
        byte[] data_one = new byte[28];

        data_one[0] = 0x01;//只支持一张照片。


        // Writes the low 32 bits of length little-endian. For 0x12345 that is 45 23 01 00; higher
        // bits are dropped.
        data_one[8] = (byte) (length & 0xff);
        data_one[9] = (byte) ((length & 0xff00) >> 8);
        data_one[10] = (byte) ((length & 0xff0000) >> 16);
        data_one[11] = (byte) ((length & 0xff000000) >> 24);

        // An object id longer than 16 bytes is left out entirely, so bytes 12-27 stay zero.
        if (f_facetOBJ.length <= 16) {
            System.arraycopy(f_facetOBJ, 0, data_one, 12, f_facetOBJ.length);
        }


        return getCommandData(RECO_FACE_DATA_TYPE, 0x0117, data_one.length, data_one);
    }

    public static byte[] getUploadFaceCommand(long length, byte[] filedata) {

        // The payload is 8 header bytes plus length data bytes, giving a frame of length+23 bytes.
        // Bytes 0-3 stay zero and bytes 4-7 hold length. If filedata is shorter than length, the
        // tail is padded with zeros. If it is longer, arraycopy throws.
        byte[] data_two = new byte[(int) length + 8];

        data_two[4] = (byte) (length & 0xff);
        data_two[5] = (byte) ((length & 0xff00) >> 8);
        data_two[6] = (byte) ((length & 0xff0000) >> 16);
        data_two[7] = (byte) ((length & 0xff000000) >> 24);

        System.arraycopy(filedata, 0, data_two, 8, filedata.length);

        return getCommandData(RECO_FACE_DATA_TYPE, 0x0118, data_two.length, data_two);
    }


    public static byte[] getAdasParamsCommand() {

        // 8-byte payload whose first four bytes are 0xFF and the rest zero; getBsdParamsCommand
        // sends the same payload under the BSD type.
        byte[] data_two = new byte[8];
        data_two[0] = (byte) 0xff;
        data_two[1] = (byte) 0xff;
        data_two[2] = (byte) 0xff;
        data_two[3] = (byte) 0xff;
        return getCommandData(ADAS_DATA_TYPE, 0x0404, data_two.length, data_two);
    }

    /**
     * 按时间搜索录像
     *
     * @param channelNumber
     * @param startTime
     */
    public static byte[] searchAdasVideoCommand(int channelNumber, long startTime) {

        // Same layout as searchVideoCommand, but sent under the ADAS type with command 0x0408.
        byte[] data_two = new byte[9];

        data_two[0] = (byte) channelNumber;

        byte[] s_timeBegin = JKConvert.longToBytes(startTime);
        System.arraycopy(s_timeBegin, 0, data_two, 1, s_timeBegin.length);

        return getCommandData(ADAS_DATA_TYPE, 0x0408, data_two.length, data_two);
    }

    public static byte[] getAdasAlarmVideoCommand(long beginTime, int startTime, int stopTime) {

        // Same 8+4+4 layout as getAlarmVideoCommand, but sent with command 0x0409.
        byte[] data_one = new byte[16];

        byte[] time_one = JKConvert.longToBytes(beginTime);
        byte[] time_two = JKConvert.intToBytes(startTime);
        byte[] time_three = JKConvert.intToBytes(stopTime);

        System.arraycopy(time_one, 0, data_one, 0, time_one.length);
        System.arraycopy(time_two, 0, data_one, 8, time_two.length);
        System.arraycopy(time_three, 0, data_one, 12, time_three.length);

        return getCommandData(ADAS_DATA_TYPE, 0x0409, data_one.length, data_one);
    }

    /**
     * 设置ADAS设置。
     */
    public static byte[] setAdasParamsCommand(int type, int value) {

        // A 72-byte block where bytes 0-3 form a little-endian 32-bit selector with bit (1 <<
        // type) set, and the value goes at offset 8+type. Types 0-6 write 2 bytes, types 18 and 22
        // write 4, and the rest write 1.
        byte[] data_two = new byte[72];

        // For type 2 and value 300 (0x012C), byte 0 becomes 0x04, byte 10 becomes 0x2C and byte 11
        // becomes 0x01. Type 13 sets byte 1 to 0x20 and writes byte 21.
        switch (type) {

            case 0:
                data_two[0] = 0x01;
                data_two[8] = (byte) (value & 0xff);
                data_two[9] = (byte) ((value & 0xff00) >> 8);
                break;
            case 2:
                data_two[0] = 0x04;
                data_two[10] = (byte) (value & 0xff);
                data_two[11] = (byte) ((value & 0xff00) >> 8);
                break;
            case 4:
                data_two[0] = 0x10;
                data_two[12] = (byte) (value & 0xff);
                data_two[13] = (byte) ((value & 0xff00) >> 8);
                break;
            case 6:
                data_two[0] = 0x40;
                data_two[14] = (byte) (value & 0xff);
                data_two[15] = (byte) ((value & 0xff00) >> 8);
                break;
            case 8:
                data_two[0] = 0x00;
                data_two[1] = 0x01;
                data_two[16] = (byte) (value & 0xff);

                break;
            case 9:
                data_two[0] = 0x00;
                data_two[1] = 0x02;
                data_two[17] = (byte) (value & 0xff);

                break;
            case 10:
                data_two[0] = 0x00;
                data_two[1] = 0x04;
                data_two[18] = (byte) (value & 0xff);

                break;
            case 11:
                data_two[0] = 0x00;
                data_two[1] = 0x08;
                data_two[19] = (byte) (value & 0xff);

                break;
            case 12:
                data_two[0] = 0x00;
                data_two[1] = 0x10;
                data_two[20] = (byte) (value & 0xff);

                break;
            case 13:
                data_two[0] = 0x00;
                data_two[1] = 0x20;
                data_two[21] = (byte) (value & 0xff);

                break;
            case 14:
                data_two[0] = 0x00;
                data_two[1] = 0x40;
                data_two[22] = (byte) (value & 0xff);

                break;
            case 15:
                data_two[0] = 0x00;
                data_two[1] = (byte) 0x80;
                data_two[23] = (byte) (value & 0xff);

                break;
            case 16:

                data_two[2] = 0x01;
                data_two[24] = (byte) (value & 0xff);

                break;
            case 17:
                data_two[2] = 0x02;
                data_two[25] = (byte) (value & 0xff);

                break;
            case 18:
                data_two[2] = 0x04;
                data_two[26] = (byte) (value & 0xff);
                data_two[27] = (byte) ((value & 0xff00) >> 8);
                data_two[28] = (byte) ((value & 0xff0000) >> 16);
                data_two[29] = (byte) ((value & 0xff000000) >> 24);


                break;
            case 22:
                data_two[2] = 0x40;
                data_two[30] = (byte) (value & 0xff);
                data_two[31] = (byte) ((value & 0xff00) >> 8);
                data_two[32] = (byte) ((value & 0xff0000) >> 16);
                data_two[33] = (byte) ((value & 0xff000000) >> 24);

                break;
            case 26:
                data_two[3] = 0x04;
                data_two[34] = (byte) (value & 0xff);
                break;
            case 27:
                data_two[3] = 0x08;
                data_two[35] = (byte) (value & 0xff);
                break;
            case 29:
                data_two[3] = 0x20;
                data_two[37] = (byte) (value & 0xff);
                break;

            case 30:
                data_two[3] = 0x40;
                data_two[38] = (byte) (value & 0xff);
                break;

            case 31:
                data_two[0] = 0x00;
                data_two[3] = (byte) 0x80;
                data_two[39] = (byte) (value & 0xff);
                break;

            // Any other type, such as 1, 19 or 28, leaves all 72 bytes zero, yet a frame is still
            // returned.
            default:
                break;
        }

        return getCommandData(ADAS_DATA_TYPE, 0x0403, data_two.length, data_two);
    }

    //处理危险驾驶的命令。
    public static byte[] getStartDangerousAlarmCommand(byte alarmType) {

        // Uses the 36-byte 0x0203 block with bit 0x80 of byte 1 paired with byte 19.
        // getStopDangerousAlarmCommand builds the same bytes for an equal alarmType.
        byte[] data_two = new byte[36];
        data_two[1] = (byte) 0x80;
        data_two[19] = alarmType;

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0203, data_two.length, data_two);
    }

    public static byte[] getStopDangerousAlarmCommand(byte alarmType) {

        byte[] data_two = new byte[36];
        data_two[1] = (byte) 0x80;
        data_two[19] = alarmType;

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0203, data_two.length, data_two);
    }

    public static byte[] getSetDangerousSpeedCommand(int speed) {
        // Unlike getSetSpeedCommand, speed is not clamped; the cast keeps its low 8 bits, so 300
        // is sent as 44 (0x2C).
        byte[] data_two = new byte[36];
        data_two[0] = 0x01;
        data_two[4] = (byte) (speed);

        // Goes out under DANGEROUS_DATA_TYPE with command 0x0604, not under the 0x0203 block of
        // the anti-fatigue builders.
        return getCommandData(DANGEROUS_DATA_TYPE, 0x0604, data_two.length, data_two);
    }

    //处理系统设置的命令。

    public static byte[] getDeviceId() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0938);
    }

    public static byte[] getVersionInfoCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0902);
    }

    public static byte[] getStartAlarmCommand() {
        // This builder and getStopAlarmCommand use ANTI_ALARM_DATA_TYPE even though they sit among
        // the system builders.
        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0201);
    }

    public static byte[] getStopAlarmCommand() {
        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0202);
    }

    public static byte[] setDSMVideoRecordCommand(boolean open) {
        // Uses the 36-byte 0x0203 block with bit 0x04 of byte 0 paired with byte 6.
        byte[] data = new byte[36];
        data[0] = 0x04;
        if (open) {
            data[6] = 0x01;
        } else {
            data[6] = 0x00;
        }

        return getCommandData(ANTI_ALARM_DATA_TYPE, 0x0203, data.length, data);
    }

    public static byte[] getQueryUpdateCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0911);
    }

    public static byte[] getStartSendCommand(String pack, int allCount, int oneCount, byte[] data_two) {

        // Field widths are 20 for the name, 1 for the total count, 1 fixed byte, 4 for the piece
        // count and 16 for data_two, totalling 42.
        byte[] data_one = new byte[42];//20,1,1,4,16

        // The name is encoded with the platform default charset. If it exceeds 20 bytes it is left
        // out entirely, and bytes 0-19 stay zero.
        if (pack.getBytes().length <= 20) {
            System.arraycopy(pack.getBytes(), 0, data_one, 0, pack.getBytes().length);
        }

        // Here the total count keeps only its low byte, whereas getSendPackageCommand writes it as
        // 4 bytes.
        data_one[20] = (byte) allCount;
        data_one[21] = 1;

        data_one[22] = (byte) (oneCount & 0xff);
        data_one[23] = (byte) ((oneCount & 0xff00) >> 8);
        data_one[24] = (byte) ((oneCount & 0xff0000) >> 16);
        data_one[25] = (byte) ((oneCount & 0xff000000) >> 24);

        // A data_two longer than 16 bytes is left out entirely, so bytes 26-41 stay zero.
        if (data_two.length <= 16) {
            System.arraycopy(data_two, 0, data_one, 26, data_two.length);
        }

        return getCommandData(SYSTEM_DATA_TYPE, 0x0908, data_one.length, data_one);
    }

    public static byte[] getStopSendCommand(String pack) {

        byte[] data_two = new byte[20];

        if (pack.getBytes().length <= 20) {
            System.arraycopy(pack.getBytes(), 0, data_two, 0, pack.getBytes().length);
        }

        return getCommandData(SYSTEM_DATA_TYPE, 0x0910, data_two.length, data_two);
    }


    public static byte[] getSendPackageCommand(String pack, int allCount, int oneCount, byte[] data_two) {

        // The layout is a 20-byte name, a 4-byte little-endian total at 20, a 4-byte index at 24,
        // and then the chunk from offset 28.
        byte[] data_one = new byte[28 + data_two.length];

        if (pack.getBytes().length <= 20) {
            System.arraycopy(pack.getBytes(), 0, data_one, 0, pack.getBytes().length);
        }

        // Manual little-endian split, for example 0x01020304 becomes 04 03 02 01.
        data_one[20] = (byte) (allCount & 0xff);
        data_one[21] = (byte) ((allCount & 0xff00) >> 8);
        data_one[22] = (byte) ((allCount & 0xff0000) >> 16);
        data_one[23] = (byte) ((allCount & 0xff000000) >> 24);

        data_one[24] = (byte) (oneCount & 0xff);
        data_one[25] = (byte) ((oneCount & 0xff00) >> 8);
        data_one[26] = (byte) ((oneCount & 0xff0000) >> 16);
        data_one[27] = (byte) ((oneCount & 0xff000000) >> 24);

        System.arraycopy(data_two, 0, data_one, 28, data_two.length);

        return getCommandData(SYSTEM_DATA_TYPE, 0x0909, data_one.length, data_one);
    }


    public static byte[] getSendPackageCommand(int allCount, int oneCount, byte[] data_one) {

        // A shorter variant with no name field: 4 bytes of total, 4 bytes of index, then the
        // chunk, sent as command 0x0916.
        byte[] data_two = new byte[8 + data_one.length];
        System.arraycopy(JKConvert.intToBytes(allCount), 0, data_two, 0, 4);
        System.arraycopy(JKConvert.intToBytes(oneCount), 0, data_two, 4, 4);
        System.arraycopy(data_one,0,data_two,8,data_one.length);

        return getCommandData(SYSTEM_DATA_TYPE, 0x0916, data_two.length, data_two);
    }

    public static byte[] getUpdateCommand(int updateType, int updateMode,
                                          int all_count, int one_count, String version,
                                          String CRC, String path, byte[] singleBuffer) {

        // Fields sit at offsets 0 type, 1 mode, 2 total, 6 piece size, 10 buffer (16 bytes), 26
        // version, 58 CRC and 90 path (32 bytes each).
        byte[] data_one = new byte[1 + 1 + 4 + 4 + 16 + 32 + 32 + 32];//122

        data_one[0] = (byte) updateType;
        data_one[1] = (byte) updateMode;


        System.arraycopy(JKConvert.intToBytes(all_count), 0, data_one, 2, 4);
        System.arraycopy(JKConvert.intToBytes(one_count), 0, data_one, 6, 4);

        // A singleBuffer longer than 16 bytes is left out, whereas the three strings below are cut
        // at 32 bytes instead.
        if (singleBuffer.length <= 16) {
            System.arraycopy(singleBuffer, 0, data_one, 10, singleBuffer.length);
        }

        byte[] s_version = version.getBytes();
        System.arraycopy(s_version, 0, data_one, 26, s_version.length > 32 ? 32 : s_version.length);

        byte[] s_crc = CRC.getBytes();
        System.arraycopy(s_crc, 0, data_one, 58, s_crc.length > 32 ? 32 : s_crc.length);

        byte[] path_bytes = path.getBytes();
        System.arraycopy(path_bytes, 0, data_one, 90, path_bytes.length > 32 ? 32 : path_bytes.length);

        return getCommandData(SYSTEM_DATA_TYPE, 0x0915, data_one.length, data_one);
    }

    public static byte[] getRequireUpdateCommand(String version, int isForce) {
        // Holds the version cut to 20 bytes, zero-padded, followed by the force flag at offset 20.
        byte[] data_one = new byte[21];

        byte[] s_version = version.getBytes();

        System.arraycopy(s_version, 0, data_one, 0, s_version.length > 20 ? 20 : s_version.length);
        data_one[20] = (byte) isForce;
        return getCommandData(SYSTEM_DATA_TYPE, 0x0906, data_one.length, data_one);
    }

    /**
     * 截照片
     *
     * @param captureTye
     */
    public static byte[] getCaptureCommand(int captureTye) {
        // The one payload byte keeps only the low 8 bits of captureTye; the same holds for the
        // other one-byte setters below.
        byte[] data = new byte[1];
        data[0] = (byte) captureTye;
        return getCommandData(SYSTEM_DATA_TYPE, 0x0904, data.length, data);
    }

    public static byte[] getSetTimeCommand(String f_time) {
        // Logs the raw time string at error level on every call.
        Log.e("TAG", "time ==== " + f_time);
        // The time text is cut to 19 bytes, and a shorter string is zero-padded to 19.
        byte[] data_one = new byte[19];

        byte[] s_time = f_time.getBytes();

        System.arraycopy(s_time, 0, data_one, 0, s_time.length > 19 ? 19 : s_time.length);

        return getCommandData(SYSTEM_DATA_TYPE, 0x0903, data_one.length, data_one);
    }

    public static byte[] getAuthCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0947);
    }

    public static byte[] getCommunicateState() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0946);
    }

    public static byte[] getLocationState() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0945);
    }

    public static byte[] getLampState() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0948);
    }

    public static byte[] getSoundValueCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0964);
    }

    public static byte[] getCvbsCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0963);
    }

    public static byte[] setSoundValueCommand(int value) {
        byte[] data = new byte[1];
        data[0] = (byte) value;
        return getCommandData(SYSTEM_DATA_TYPE, 0x0961, data.length, data);
    }

    public static byte[] setCvbsCommand(int value) {
        byte data[] = new byte[1];
        data[0] = (byte) value;
        return getCommandData(SYSTEM_DATA_TYPE, 0x0960, data.length, data);
    }

    public static byte[] getLightCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0967);
    }

    public static byte[] getServerAddressCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0965);
    }

    public static byte[] getCommuniId() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0969);
    }

    /**
     * 恢复出厂设置
     */
    public static byte[] getResetCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0959);
    }

    public static byte[] getRestartCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0930);
    }

    /**
     * 按指令搜索log
     */
    public static byte[] searchLogCommand(int type) {
        // Byte 0 holds the type, and bytes 1-8 are filled with 0xFF.
        byte[] data = new byte[9];
        data[0] = (byte) type;
        for (int i = 1; i < data.length; i++) {
            data[i] = (byte) 0xff;
        }
        return getCommandData(SYSTEM_DATA_TYPE, 0x0956, data.length, data);
    }

    public static byte[] getLogCommand(long logId, int logType, int packageIndex) {

        // Same 8+4+4 layout as getConfigCommand, with the id first, then the type, then the
        // package index.
        byte[] data_one = new byte[16];

        byte[] bytes_one = JKConvert.longToBytes(logId);
        byte[] bytes_two = JKConvert.intToBytes(logType);
        byte[] bytes_three = JKConvert.intToBytes(packageIndex);

        System.arraycopy(bytes_one, 0, data_one, 0, bytes_one.length);
        System.arraycopy(bytes_two, 0, data_one, 8, bytes_two.length);
        System.arraycopy(bytes_three, 0, data_one, 12, bytes_three.length);

        return getCommandData(SYSTEM_DATA_TYPE, 0x0957, data_one.length, data_one);
    }

    public static byte[] requestPullConfigCommand(int configType, long configId) {
        // One type byte followed by the 8-byte id from JKConvert.
        byte[] data = new byte[1 + 8];
        data[0] = (byte) configType;
        byte[] dataId = JKConvert.longToBytes(configId);
        System.arraycopy(dataId, 0, data, 1, dataId.length);
        return getCommandData(SYSTEM_DATA_TYPE, 0x0952, data.length, data);
    }

    public static byte[] getConfigCommand(long configId, int configType, int packageIndex) {

        byte[] data_one = new byte[16];

        byte[] bytes_one = JKConvert.longToBytes(configId);
        byte[] bytes_two = JKConvert.intToBytes(configType);
        byte[] bytes_three = JKConvert.intToBytes(packageIndex);

        System.arraycopy(bytes_one, 0, data_one, 0, bytes_one.length);
        System.arraycopy(bytes_two, 0, data_one, 8, bytes_two.length);
        System.arraycopy(bytes_three, 0, data_one, 12, bytes_three.length);

        return getCommandData(SYSTEM_DATA_TYPE, 0x0953, data_one.length, data_one);
    }

    public static byte[] requestPushConfigCommand(long configId, int configType, byte[] content) {
        // Layout is the id at 0, the type at 8 and up to 16 content bytes at 12. Content longer
        // than 16 bytes is left out, so that area stays zero.
        byte[] contentBytes = new byte[12 + 16];
        byte[] dataId = JKConvert.longToBytes(configId);
        byte[] dataType = JKConvert.intToBytes(configType);
        System.arraycopy(dataId, 0, contentBytes, 0, dataId.length);
        System.arraycopy(dataType, 0, contentBytes, 8, dataType.length);
        if (content.length <= 16) {
            System.arraycopy(content, 0, contentBytes, 12, content.length);
        }

        return getCommandData(SYSTEM_DATA_TYPE, 0x0954, contentBytes.length, contentBytes);
    }

    public static byte[] getSendConfigCommand(long configId, int configType, int packageIndex, byte[] content) {

        // Payload length is 16 plus the content length, with no upper cap.
        byte[] contentBytes = new byte[16 + content.length];
        byte[] dataId = JKConvert.longToBytes(configId);
        byte[] dataIndex = JKConvert.intToBytes(packageIndex);
        byte[] dataType = JKConvert.intToBytes(configType);
        System.arraycopy(dataId, 0, contentBytes, 0, dataId.length);
        // The type is placed before the index (offsets 8 then 12), which is the reverse of the
        // parameter order.
        System.arraycopy(dataType, 0, contentBytes, 8, dataType.length);
        System.arraycopy(dataIndex, 0, contentBytes, 12, dataIndex.length);
        System.arraycopy(content, 0, contentBytes, 16, content.length);

        return getCommandData(SYSTEM_DATA_TYPE, 0x0955, contentBytes.length, contentBytes);
    }

    public static byte[] setServerAddressCommand(int[] ips, int port) {

        // Returns null instead of a frame when the address does not have exactly four parts, so
        // callers must check the result.
        if (ips.length != 4) {
            return null;
        }
        byte[] data = new byte[6];
        // Each octet keeps only its low 8 bits, so 256 is sent as 0.
        data[0] = (byte) ips[0];
        data[1] = (byte) ips[1];
        data[2] = (byte) ips[2];
        data[3] = (byte) ips[3];

        byte[] portBytes = JKConvert.intToBytes(port);
        // Takes only the first two of the bytes JKConvert gives for the port; which half of the
        // int they hold depends on that helper's byte order.
        System.arraycopy(portBytes, 0, data, 4, 2);

        return getCommandData(SYSTEM_DATA_TYPE, 0x0958, data.length, data);
    }

    public static byte[] setTimeZoneCommand(TimeZoneBean bean) {
        byte[] data = new byte[5];
        // If no bytes are produced, four zero bytes stand in for the zone. Offsets 0-3 hold the
        // zone and byte 4 holds the type.
        byte[] timeZoneBytes = JKConvert.ToByteArray(bean.getTimeZone());
        if (timeZoneBytes == null) {
            timeZoneBytes = new byte[4];
        }
        System.arraycopy(timeZoneBytes, 0, data, 0, timeZoneBytes.length);
        // The type is written after the copy, so it always ends up in the last byte.
        data[data.length - 1] = (byte) bean.getType();
        return getCommandData(SYSTEM_DATA_TYPE, 0x0979, data.length, data);
    }

    public static byte[] getTimeZoneCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0980);
    }

    public static byte[] getFaceImageCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0924);
    }

    public static byte[] checkFacePositionCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0962);
    }

    public static byte[] setCameraPlaceCommand(int placeNum) {
        byte data[] = new byte[1];
        data[0] = (byte) placeNum;
        return getCommandData(SYSTEM_DATA_TYPE, 0x0981, data.length, data);
    }

    public static byte[] getCameraPlaceCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0982);
    }

    public static byte[] setDeviceLanguageCommand(int LanguageNum) {
        byte data[] = new byte[1];
        data[0] = (byte) LanguageNum;
        return getCommandData(SYSTEM_DATA_TYPE, 0x0977, data.length, data);
    }

    public static byte[] getDeviceLanguageCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0978);
    }


    public static byte[] setCarInfo(int carInfoType, String value) {
        // Byte 0 holds the info type, and bytes 1-64 hold the value bytes, zero-padded.
        byte[] data = new byte[65];
        data[0] = (byte) carInfoType;
        byte[] infoBytes = JKConvert.ToByteArray(value);
        // A null conversion sends 64 zero bytes; a value over 64 bytes makes the arraycopy below
        // throw.
        if (infoBytes == null) {
            infoBytes = new byte[64];
        }
        System.arraycopy(infoBytes, 0, data, 1, infoBytes.length);
        return getCommandData(SYSTEM_DATA_TYPE, 0x0975, data.length, data);
    }

    public static byte[] getCarInfo() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0976);
    }

    public static byte[] getGyroscoCommand() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0972);
    }

    public static byte[] getApn() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0971);
    }

    public static byte[] setApn(String apn) {
        // The payload is exactly the converted bytes, so the frame is 15 bytes longer than the APN
        // encoding. setTerminalId and setCommuniId follow the same rule.
        byte[] data = JKConvert.ToByteArray(apn);
        return getCommandData(SYSTEM_DATA_TYPE, 0x0970, data.length, data);
    }

    public static byte[] getTerminalId() {
        return getCommandData(SYSTEM_DATA_TYPE, 0x0990);
    }


    public static byte[] setTerminalId(String terminalId) {
        byte[] data = JKConvert.ToByteArray(terminalId);
        return getCommandData(SYSTEM_DATA_TYPE, 0x0989, data.length, data);
    }

    public static byte[] setCommuniId(String communiId) {
        byte[] data = JKConvert.ToByteArray(communiId);
        return getCommandData(SYSTEM_DATA_TYPE, 0x0968, data.length, data);
    }


    public static byte[] setBsdParamsCommand(int type, int value) {

        // Same 72-byte selector and value layout as setAdasParamsCommand, but only types 0, 2, 4
        // and 6 are handled. It is sent under the BSD type with command 0x0503.
        byte[] data_two = new byte[72];

        switch (type) {
            case 0:
                data_two[0] = 0x01;
                data_two[8] = (byte) (value & 0xff);
                data_two[9] = (byte) ((value & 0xff00) >> 8);
                break;
            case 2:
                data_two[0] = 0x04;
                data_two[10] = (byte) (value & 0xff);
                data_two[11] = (byte) ((value & 0xff00) >> 8);
                break;
            case 4:
                data_two[0] = 0x10;
                data_two[12] = (byte) (value & 0xff);
                data_two[13] = (byte) ((value & 0xff00) >> 8);
                break;
            case 6:
                data_two[0] = 0x40;
                data_two[14] = (byte) (value & 0xff);
                data_two[15] = (byte) ((value & 0xff00) >> 8);
                break;
            // Any type other than 0, 2, 4 or 6 sends an all-zero block.
            default:
                break;
        }

        return getCommandData(BSD_DATA_TYPE, 0x0503, data_two.length, data_two);
    }

    public static byte[] getBsdParamsCommand() {

        // Same payload as getAdasParamsCommand, but sent with command 0x0504.
        byte[] data_two = new byte[8];
        data_two[0] = (byte) 0xff;
        data_two[1] = (byte) 0xff;
        data_two[2] = (byte) 0xff;
        data_two[3] = (byte) 0xff;
        return getCommandData(BSD_DATA_TYPE, 0x0504, data_two.length, data_two);
    }
}
