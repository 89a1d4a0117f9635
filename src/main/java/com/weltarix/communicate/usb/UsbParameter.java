/*
 * Holds the USB device filter and interface choice that UsbEngine uses. A product or vendor id of
 * 0 matches any value, and usedInterfaceIndex picks which of the device's interfaces to open.
 */
package com.weltarix.communicate.usb;

import android.hardware.usb.UsbDevice;

import com.weltarix.communicate.CommParameter;

public class UsbParameter extends CommParameter {
    private int productId = 0;
    private int vendorId = 0;
    private int usedInterfaceIndex = 0;  //usb接口可以复用，此处设置使用那个接口

    public int getUsedInterfaceIndex() {
        return usedInterfaceIndex;
    }

    @Override
    public void initFromFile(String filename) {
    }

    /**
     * Each id is compared only when it is non-zero: with productId 0 and vendorId 1000, any device
     * of vendor 1000 matches, and the defaults match every device.
     */
    public boolean isDeviceMatch(int productId, int vendorId) {
        boolean result = true;
        if (this.productId != 0 && this.productId != productId) {
            result = false;
        }
        if (this.vendorId != 0 && this.vendorId != vendorId) {
            result = false;
        }
        return result;
    }

    public boolean isDeviceMatch(UsbDevice usbDevice) {
        return isDeviceMatch(usbDevice.getProductId(), usbDevice.getVendorId());
    }

    /**
     * Product id comes first, then vendor id, the same order as isDeviceMatch.
     */
    public void setDeviceInfo(int productId, int vendorId) {
        this.productId = productId;
        this.vendorId = vendorId;
    }

    /**
     * Not validated here; UsbEngine uses the index only when it is below the device's interface
     * count.
     */
    public void setUsedInterfaceIndex(int usedInterfaceIndex) {
        this.usedInterfaceIndex = usedInterfaceIndex;
    }
}
