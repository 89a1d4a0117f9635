package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltarix.communicate.usb.UsbEngine;
import com.weltarix.communicate.usb.UsbParameter;
import com.weltarix.recadascommunicator.command.RecadasCommConfig;
import com.weltarix.recadascommunicator.command.RecadasCommand;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.activity.MainActivity;
import com.weltarix.recadascommunicator.utils.CommInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** An attached USB device's ids are recorded and then chosen by the state tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Cable.class, AppHost.UsbHost.class})
public class UsbIdsTest extends WithStandIn {

    @Test
    public void attachedDeviceIdsAreRecordedAndUsedByTheStateTab() throws IOException {
        // The TCP link's stand-in goes away first, so no late heartbeat marks the USB start done;
        // nothing is at the cable's far end.
        device.close();
        host.pump(500);
        RecadasCommConfig.getInstance().setUsbVendorId(0);
        RecadasCommConfig.getInstance().setUsbProductId(0);
        host.plugUsb(5567);
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 3000));
        assertEquals(0x1a86, RecadasCommConfig.getInstance().getUsbVendorId());
        assertEquals(0x7523, RecadasCommConfig.getInstance().getUsbProductId());
        assertEquals(CommInstance.InitType.USB_TYPE, CommInstance.getInstance().initType);

        host.click("tv_connect");
        assertTrue(host.waitUntil(() -> string(R.string.device_usb_connecting).equals(text("tv_equipment")), 3000));
        assertEquals(RecadasCommunicator.InitType.USB_TYPE, RecadasCommunicator.getInstance().initType);

        host.unplugUsb();
        assertTrue(host.waitUntil(() -> string(R.string.device_no_connect).equals(text("tv_equipment")), 3000));
        assertEquals(CommInstance.InitType.TCP_TYPE, CommInstance.getInstance().initType);
    }

    // The USB engine itself, asked to open the box before it may: once the user allows, it opens it.
    @Test
    public void usbEngineOpensTheBoxWhenPermissionIsGrantedLater() throws IOException {
        device.close();
        host.pump(500);
        try (StandInDevice box = new StandInDevice(5567)) {
            host.plugUsb(5567);
            UsbParameter parameter = new UsbParameter();
            parameter.setDeviceInfo(0x7523, 0x1a86);
            UsbEngine engine = new UsbEngine(host.top(), parameter);
            try {
                assertEquals(-4, engine.init());
                assertTrue(host.waitUntil(() -> box.count("connected to the app") > 0, 8000));
                byte[] ask = RecadasCommand.getDeviceId();
                engine.asyncSend(ask, 0, ask.length);
                assertTrue(host.waitUntil(() -> box.count("0x0938") > 0, 5000));
            } finally {
                engine.finalize();
                host.unplugUsb();
            }
        }
    }
}
