/*
 * Reads the USB devices attached when the screen is created, logs each one's vendor and product
 * ids and stores them in the shared communication config. It then closes itself as soon as it
 * resumes.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;

import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.application.RecoFaceApplication;
import com.weltarix.recadascommunicator.command.RecadasCommConfig;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.HashMap;

public class UsbTransparentActivity extends RxAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_transparent);
        UsbManager manager = (UsbManager) RecoFaceApplication.getInstance().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        if (!deviceList.isEmpty()) {
            // With several devices each one overwrites the stored ids, so the config keeps
            // whichever device the map yields last, and map order is not defined.
            for (UsbDevice usbDevice : deviceList.values()) {
                Log.e("UsbTransparentActivity", "发现待匹配设备:" + usbDevice.getVendorId() + "," + usbDevice.getProductId());
                RecadasCommConfig.getInstance().setUsbVendorId(usbDevice.getVendorId());
                RecadasCommConfig.getInstance().setUsbProductId(usbDevice.getProductId());
            }
        } else {
            // 没有发现设备
            Log.e("UsbEngine", "没有发现任何usb设备!!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing on resume means the screen does nothing but record the ids during onCreate.
        finish();
    }
}
