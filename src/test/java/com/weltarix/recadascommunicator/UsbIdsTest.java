package com.weltarix.recadascommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.weltarix.recadascommunicator.command.RecadasCommConfig;
import com.weltarix.recadascommunicator.command.RecadasCommunicator;
import com.weltarix.recadascommunicator.ui.activity.MainActivity;
import com.weltarix.recadascommunicator.utils.CommInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: an attached USB device's ids are recorded and then chosen by the state tab. */
@RunWith(RobolectricTestRunner.class)
public class UsbIdsTest extends WithStandIn {

    @Test
    public void attachedDeviceIdsAreRecordedAndUsedByTheStateTab() {
        // The TCP link's stand-in goes away first, so no late heartbeat marks the USB start done.
        device.close();
        host.pump(500);
        UsbDevice box = box(0x1a86, 0x7523);
        shadowOf(host.top().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(box, true);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, box);
        host.top().sendBroadcast(attached);
        // As Android's USB service does: the activity whose attach filter matches, started by name.
        ActivityInfo screen = host.top().getPackageManager().queryIntentActivities(attached, 0).get(0).activityInfo;
        host.top().startActivity(new Intent(attached).setClassName(screen.packageName, screen.name));
        host.step();
        assertTrue(host.waitUntil(() -> host.top() instanceof MainActivity, 3000));
        assertEquals(0x1a86, RecadasCommConfig.getInstance().getUsbVendorId());
        assertEquals(0x7523, RecadasCommConfig.getInstance().getUsbProductId());
        assertEquals(CommInstance.InitType.USB_TYPE, CommInstance.getInstance().initType);

        host.click("tv_connect");
        assertTrue(host.waitUntil(() -> string(R.string.device_usb_connecting).equals(text("tv_equipment")), 3000));
        assertEquals(RecadasCommunicator.InitType.USB_TYPE, RecadasCommunicator.getInstance().initType);

        shadowOf(host.top().getSystemService(UsbManager.class)).removeUsbDevice(box);
        host.top().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, box));
        assertTrue(host.waitUntil(() -> string(R.string.device_no_connect).equals(text("tv_equipment")), 3000));
        assertEquals(CommInstance.InitType.TCP_TYPE, CommInstance.getInstance().initType);
        RecadasCommConfig.getInstance().setUsbVendorId(0);
        RecadasCommConfig.getInstance().setUsbProductId(0);
    }

    /** A device with one interface and a bulk endpoint each way, as the camera box shows itself. */
    private static UsbDevice box(int vendor, int product) {
        UsbInterface bulk = new UsbInterface(0, 0, "bulk", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        bulk.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "box", 0, 250);
        configuration.setInterfaces(new UsbInterface[]{bulk});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendor, product, 0, 0, 0, "maker", "camera box", "1.0",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }
}
