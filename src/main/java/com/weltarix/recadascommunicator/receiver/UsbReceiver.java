/*
 * Tracks which link the shared CommInstance should use from USB hardware broadcasts. An attach
 * sets its initType to USB_TYPE, a detach sets it to TCP_TYPE, and any other action leaves it
 * unchanged.
 */
package com.weltarix.recadascommunicator.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.weltarix.recadascommunicator.utils.CommInstance;

public class UsbReceiver extends BroadcastReceiver {

    private final String TAG = UsbReceiver.class.getSimpleName();

    public UsbReceiver(){
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action returns early, so the equals calls below cannot throw.
        if(intent == null || intent.getAction() == null){
            return;
        }

        if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            CommInstance.getInstance().initType = CommInstance.InitType.USB_TYPE;
            Log.d(TAG, "================== UsbManager.ACTION_USB_DEVICE_ATTACHED = 收到 usb 插入广播");
        } else if(intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            CommInstance.getInstance().initType = CommInstance.InitType.TCP_TYPE;
            Log.d(TAG, "================== UsbManager.ACTION_USB_DEVICE_DETACHED = usb卸载了");
        }
    }
}
