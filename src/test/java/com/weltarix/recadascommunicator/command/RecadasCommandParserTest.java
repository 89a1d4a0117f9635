package com.weltarix.recadascommunicator.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weltarix.recadascommunicator.bean.HeartBeatData;
import com.weltarix.recadascommunicator.bean.PersonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecadasCommandParserTest {

    /** Records what the parser dispatches. */
    static class Recorder extends RecadasCommandCallbackImpl {
        final List<String> calls = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        byte[] image;
        HeartBeatData heartBeat;

        @Override public void onSetTime(int rc) { calls.add("setTime " + rc); }
        @Override public void onReset(int rc) { calls.add("reset " + rc); }
        @Override public void onCaptureImage(byte[] data, int rc) { image = data; calls.add("capture " + rc); }
        @Override public void onHeartBeatState(int rc, HeartBeatData d) { heartBeat = d; calls.add("heartBeat " + rc); }
        @Override public void onParseDataError(int code) { errors.add(code); }
        @Override public void onRegistFace(int rc, int result) { calls.add("registFace " + rc + " " + result); }
        @Override public void onRecoFace(int rc, int state, byte[] id) { calls.add("recoFace " + rc + " " + state); }
        @Override public void onGetAllPersonId(int rc, ArrayList<PersonData> ids) { calls.add("personIds " + ids.size()); }
    }

    /** A device frame as PROTOCOL.md lays it out: head, length, reserved, type, id, rc, payload, sum. */
    static byte[] frame(int command, int returnCode, byte[] payload) {
        byte[] f = new byte[15 + payload.length];
        f[0] = (byte) 0xFB;
        f[1] = (byte) f.length;
        f[2] = (byte) (f.length >> 8);
        f[9] = (byte) (command >> 8);
        f[10] = (byte) command;
        f[11] = (byte) (command >> 8);
        f[12] = (byte) returnCode;
        f[13] = (byte) (returnCode >> 8);
        System.arraycopy(payload, 0, f, 14, payload.length);
        byte sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) -sum;
        return f;
    }

    static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] all = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, at, p.length);
            at += p.length;
        }
        return all;
    }

    static void feed(RecadasCommandParser parser, byte[] data) {
        parser.readAndParse(data, 0, data.length);
    }

    @Test
    public void framesBuiltByRecadasCommandReachTheirCallbacks() {
        Recorder r = new Recorder();
        RecadasCommandParser parser = new RecadasCommandParser(r);

        feed(parser, RecadasCommand.getSetTimeCommand("2024/01/02 03:04:05")); // 19-byte payload
        feed(parser, RecadasCommand.getResetCommand());                       // no payload
        feed(parser, RecadasCommand.getRegistFaceByUploadCommand(new byte[12])); // id longer than its 8 bytes

        assertEquals(List.of("setTime 0", "reset 0", "registFace 0 1"), r.calls);
        assertEquals(List.of(), r.errors);
    }

    @Test
    public void repliesCarryTheirPayloadFieldsAndReturnCode() {
        Recorder r = new Recorder();
        RecadasCommandParser parser = new RecadasCommandParser(r);

        feed(parser, frame(0x0904, 2, new byte[]{3, 0, 0, 0, 7, 8, 9}));
        assertEquals("capture 2", r.calls.get(0));
        assertArrayEquals(new byte[]{7, 8, 9}, r.image);

        // A size larger than the data gives no image.
        feed(parser, frame(0x0904, 0, new byte[]{9, 0, 0, 0, 7}));
        assertNull(r.image);

        byte[] hb = new byte[23];
        hb[0] = 1;                   // GPS
        hb[8] = 2;                   // ADAS camera
        hb[18] = (byte) 0x2C;        // speed 300, int32 LE
        hb[19] = 1;
        hb[22] = 1;                  // BSD camera
        feed(parser, frame(0x0951, 0, hb));
        assertEquals("heartBeat 0", r.calls.get(2));
        assertEquals(1, r.heartBeat.gps);
        assertEquals(2, r.heartBeat.adasCamera);
        assertEquals(300, r.heartBeat.speed);
        assertEquals(1, r.heartBeat.bsdCamera);

        // Heartbeat with a failure return code is dropped.
        feed(parser, frame(0x0951, 1, hb));
        assertEquals(3, r.calls.size());

        byte[] ids = new byte[6 + 8 * 200];
        ids[4] = (byte) 200;         // count, uint16 LE
        feed(parser, frame(0x0106, 0, ids));
        assertEquals("personIds 200", r.calls.get(3));
    }

    @Test
    public void shortRepliesAreSkippedAndTheStreamGoesOn() {
        Recorder r = new Recorder();
        RecadasCommandParser parser = new RecadasCommandParser(r);
        byte[] reco = new byte[12];
        reco[0] = 1;                 // match, but no room for the person id
        feed(parser, concat(frame(0x0131, 0, reco), frame(0x0963, 1, new byte[0]), frame(0x0903, 0, new byte[0])));
        assertEquals(List.of("recoFace 0 1", "setTime 0"), r.calls);
    }

    @Test
    public void resyncsAfterBadHeadBadLengthAndBadChecksum() {
        byte[] good = frame(0x0903, 0, new byte[0]);

        Recorder head = new Recorder();
        feed(new RecadasCommandParser(head), concat(new byte[]{0x11, 0x22}, good));
        assertEquals(List.of(-1), head.errors);
        assertEquals(List.of("setTime 0"), head.calls);

        Recorder length = new Recorder();
        feed(new RecadasCommandParser(length), concat(new byte[]{(byte) 0xFB, 14, 0, 0, 0}, good));
        assertEquals(List.of(-2), length.errors);
        assertEquals(List.of("setTime 0"), length.calls);

        Recorder sum = new Recorder();
        byte[] corrupt = frame(0x0951, 0, new byte[22]);
        corrupt[corrupt.length - 1]++;
        feed(new RecadasCommandParser(sum), concat(corrupt, good));
        assertEquals(List.of(-3), sum.errors);
        assertEquals(List.of("setTime 0"), sum.calls);
    }

    @Test
    public void framesSplitAcrossReadsOrSharingOneReadAreParsed() {
        Recorder r = new Recorder();
        RecadasCommandParser parser = new RecadasCommandParser(r);
        byte[] capture = frame(0x0904, 0, new byte[]{1, 0, 0, 0, 42});

        // split inside the length field, then inside the payload
        parser.readAndParse(capture, 0, 3);
        parser.readAndParse(capture, 3, 14);
        assertEquals(List.of(), r.calls);
        parser.readAndParse(capture, 17, capture.length - 17);
        assertEquals(List.of("capture 0"), r.calls);
        assertArrayEquals(new byte[]{42}, r.image);

        feed(parser, concat(frame(0x0903, 1, new byte[0]), RecadasCommand.getResetCommand()));
        assertEquals(List.of("capture 0", "setTime 1", "reset 0"), r.calls);
        assertEquals(List.of(), r.errors);
    }

    @Test
    public void setAdasParamsSetsMaskBitOfEachFieldInPayloadBytes0To3() {
        int[] fields = {0, 2, 4, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 22, 26, 27, 29, 30, 31};
        for (int t : fields) {
            byte[] f = RecadasCommand.setAdasParamsCommand(t, 5);
            assertEquals(15 + 72, f.length);
            assertEquals(0x03, f[10]);
            assertEquals(0x04, f[11]);
            for (int b = 0; b < 4; b++) {
                int expected = b == t / 8 ? 1 << (t % 8) : 0;
                assertEquals("field " + t + " mask byte " + b, expected, f[14 + b] & 0xFF);
            }
            byte sum = 0;
            for (byte x : f) sum += x;
            assertEquals("checksum of field " + t, 0, sum);
        }
        assertEquals(5, RecadasCommand.setAdasParamsCommand(31, 5)[14 + 39]);
    }
}
