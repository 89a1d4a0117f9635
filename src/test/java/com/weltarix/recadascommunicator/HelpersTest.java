/*
 * Four separate checks of helper classes, none of which needs a device. The first resets
 * RecadasCommConfig's singleton through reflection and checks that stored USB ids come back. The
 * second feeds hand-built frames to RecadasCommandParser and reads AlarmCounter's per-type counts.
 * The remaining two cover ByteToString and UsbReceiver's switch between USB and TCP.
 */
package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.weltarix.recadascommunicator.command.RecadasCommConfig;
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl;
import com.weltarix.recadascommunicator.command.RecadasCommandParser;
import com.weltarix.recadascommunicator.manager.AlarmCounter;
import com.weltarix.recadascommunicator.receiver.UsbReceiver;
import com.weltarix.recadascommunicator.utils.CommInstance;
import com.weltarix.recadascommunicator.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void usbIdsSurviveARestartOfTheConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The singleton field is private, so it is opened through reflection and set to null,
        // making getInstance build a new config.
        Field instance = RecadasCommConfig.class.getDeclaredField("sInstance");
        instance.setAccessible(true);

        instance.set(null, null);
        RecadasCommConfig.getInstance().init(app);
        RecadasCommConfig.getInstance().setUsbVendorId(4098);
        RecadasCommConfig.getInstance().setUsbProductId(7994);

        instance.set(null, null); // as after a process restart
        RecadasCommConfig config = RecadasCommConfig.getInstance();
        config.init(app);
        // The ids survive a brand-new instance after init, so they are kept outside the instance's
        // fields.
        assertEquals(4098, config.getUsbVendorId());
        assertEquals(7994, config.getUsbProductId());
    }

    @Test
    public void alarmFramesCountByTypeAndClearCountResets() {
        AlarmCounter counter = AlarmCounter.getInstance();
        counter.init(RuntimeEnvironment.getApplication());
        // AlarmCounter is a singleton, so counts left by another test are cleared before counting.
        counter.clearCount();
        RecadasCommandParser parser = new RecadasCommandParser(new RecadasCommandCallbackImpl());

        feedAlarm(parser, 0x0206, 3);  // DSM fatigue
        feedAlarm(parser, 0x0206, 3);
        feedAlarm(parser, 0x0405, 30); // ADAS, first dangerous count
        feedAlarm(parser, 0x0206, 6);  // no counter for this type
        assertEquals(2, counter.getFatigueCount());
        assertEquals(1, counter.getDangerous1Count());
        assertEquals(0, counter.getYawnCount());
        // Every frame is recorded, including the one whose type has no counter; index 3 is that
        // last frame.
        assertEquals(4, counter.getAlarmDatas().size());
        assertEquals(6, counter.getAlarmDatas().get(3).getAlarmType());
        // Set so that the clear below can be seen resetting this counter too.
        counter.setVirtualBumperCount(2);

        counter.clearCount();
        assertEquals(0, counter.getVirtualBumperCount());
        assertEquals(0, counter.getFatigueCount());
        assertEquals(0, counter.getDangerous1Count());
        assertTrue(counter.getAlarmDatas().isEmpty());
    }

    @Test
    public void byteToStringGivesTheTextUpToTheFirstZero() {
        assertEquals("AB12", StringUtil.ByteToString(new byte[]{'A', 'B', '1', '2', 0, 0}));
    }

    private static void feedAlarm(RecadasCommandParser parser, int command, int type) {
        // A 31-byte frame with 0xFB first and the total length second. The command goes
        // little-endian at 10-11 (0x0206 gives 0x06, 0x02) and the type at 14.
        byte[] f = new byte[15 + 16];
        f[0] = (byte) 0xFB;
        f[1] = (byte) f.length;
        f[10] = (byte) command;
        f[11] = (byte) (command >> 8);
        f[14] = (byte) type;
        byte sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i];
        // The last byte negates the sum of the others, so the whole frame sums to 0 modulo 256; if
        // the others sum to 0x2A it is 0xD6.
        f[f.length - 1] = (byte) -sum;
        parser.readAndParse(f, 0, f.length);
    }

    @Test
    public void usbReceiverPicksTransportOnAttachAndDetach() {
        CommInstance comm = CommInstance.getInstance();
        UsbReceiver receiver = new UsbReceiver();
        Application app = RuntimeEnvironment.getApplication();

        // Starts on TCP so the attach is seen changing the transport.
        comm.initType = CommInstance.InitType.TCP_TYPE;
        receiver.onReceive(app, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertEquals(CommInstance.InitType.USB_TYPE, comm.initType);

        // An intent with no action and an unrelated action both leave the transport as it was.
        receiver.onReceive(app, new Intent());
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(CommInstance.InitType.USB_TYPE, comm.initType);

        receiver.onReceive(app, new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        assertEquals(CommInstance.InitType.TCP_TYPE, comm.initType);
    }
}
