/*
 * Wraps UsbManager for one device type chosen by product and vendor id. Every query re-enumerates
 * attached devices into mUsbDevices and works on that list. Permission is requested through a
 * broadcast PendingIntent, and usbReceiver passes the answer to a UsbPermissionGrantEvent.
 * mUsbAttachReceiver passes attach and detach broadcasts of matching devices to a UsbAttachEvent.
 * Set the ids before querying, call registerPermissionReceiver before requestPermission so the
 * result is delivered, and unregister both receivers when done.
 */
package com.weltarix.recadascommunicator.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsbUtil {

    public interface UsbAttachEvent {
        void onAttach(UsbDevice usbDevice);

        void onDetach(UsbDevice usbDevice);
    }

    public interface UsbPermissionGrantEvent {
        void onGrantResult(boolean result);
    }

    private Context mAppContext;

    private UsbManager mUsbManager;

    /**
     * The same action both tags the permission PendingIntent and filters usbReceiver, so the two
     * must stay equal.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private PendingIntent mPendingIntent;

    /**
     * Cleared and refilled by each enumerateDevice call; callers read it right after enumerating.
     */
    private List<UsbDevice> mUsbDevices = new ArrayList<>();

    private UsbAttachEvent mUsbAttachEvent;

    private UsbPermissionGrantEvent mUsbPermissionGrantEvent;

    private int mVendorId;

    private int mProductId;

    /**
     * Tracks whether usbReceiver is registered, so unregisterPermissionReceiver never unregisters
     * a receiver that is not registered. Android throws IllegalArgumentException in that case.
     */
    private volatile boolean hasRegisterUsbReceiver = false;

    /**
     * The ids stay 0 until setDeviceId is called, so enumeration only matches a device that
     * reports 0 for both.
     */
    public UsbUtil(Context context) {
        mAppContext = context.getApplicationContext();
        mUsbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        // setPackage limits the permission broadcast to this app's package. The same intent feeds
        // requestPermission.
        mPendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(mAppContext.getPackageName()), 0);
    }

    /**
     * Note the argument order: product id first, then vendor id.
     */
    public UsbUtil(Context context, int productId, int vendorId) {
        mAppContext = context.getApplicationContext();
        mProductId = productId;
        mVendorId = vendorId;

        mUsbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        mPendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(mAppContext.getPackageName()), 0);
    }

    private void enumerateDevice(int pid, int vid) {
        //枚举USB设备，收集与pid/vid匹配的设备
        Log.e("UsbEngine", "开始进行枚举设备!");
        // The list is cleared first, so an old result never survives an enumeration that finds
        // nothing or has no UsbManager.
        mUsbDevices.clear();
        if (mUsbManager == null) {
            Log.e("UsbEngine", "创建UsbManager失败，请重新启动应用！");
            return;
        }
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        if (deviceList.isEmpty()) {
            Log.e("UsbEngine", "没有发现任何usb设备!!");
        } else {
            for (UsbDevice device : deviceList.values()) {
                // Both ids must match. Several identical devices are all collected.
                if (device.getProductId() == pid && device.getVendorId() == vid) {
                    mUsbDevices.add(device);
                    Log.e("UsbEngine", "发现待匹配设备:" + device.getVendorId() + "," + device.getProductId());
                }
            }
        }
    }

    public boolean hasPermission() {
        // Returns true as soon as any matching device has permission. It returns false when no
        // device matches.
        enumerateDevice(mProductId, mVendorId);

        boolean bGranted = false;
        String key = "hasPermission";
        String info = "have permission:";

        if (mUsbDevices.isEmpty()) {
            info = "None of devices.";
        } else {
            for (UsbDevice device : mUsbDevices) {
                Log.e(key, "device info:" + device.toString());
                bGranted = mUsbManager.hasPermission(device);
                if (bGranted) {
                    break;
                }
            }
            Log.e(key, "devices count:" + mUsbDevices.size());
            info += bGranted;
        }
        Log.e(key, info);
        return bGranted;
    }

    /**
     * 是否连接设备
     *
     * @return 已连接匹配设备时返回true
     */
    public boolean isDeviceAttached() {
        enumerateDevice(mProductId, mVendorId);
        return mUsbDevices.size() > 0;
    }

    public void registerAttachReceiver(Context context, UsbAttachEvent usbAttachEvent) {
        mUsbAttachEvent = usbAttachEvent;
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The receiver is registered on the given context, so unregisterAttachReceiver must be
        // passed the same context.
        context.registerReceiver(mUsbAttachReceiver, filter);
    }

    public void registerPermissionReceiver(UsbPermissionGrantEvent usbPermissionGrantEvent) {
        // Unregistering first keeps repeated calls from registering usbReceiver twice and replaces
        // the callback.
        unregisterPermissionReceiver();

        mUsbPermissionGrantEvent = usbPermissionGrantEvent;
        IntentFilter intFilter = new IntentFilter(ACTION_USB_PERMISSION);
        mAppContext.registerReceiver(usbReceiver, intFilter);
        hasRegisterUsbReceiver = true;
    }

    public void requestPermission() {

        enumerateDevice(mProductId, mVendorId);

        // Only the first matching device is asked. With no match, get(0) throws
        // IndexOutOfBoundsException. The answer comes back through usbReceiver.
        mUsbManager.requestPermission(mUsbDevices.get(0), mPendingIntent);
    }

    public void setDeviceId(int productId, int vendorId) {
        mProductId = productId;
        // The new ids apply from the next enumeration and to attach or detach events matched after
        // this call, since isDeviceMatch reads the fields when a broadcast arrives.
        mVendorId = vendorId;
    }

    public void unregisterAttachReceiver(Context context) {
        context.unregisterReceiver(mUsbAttachReceiver);
        mUsbAttachEvent = null;
    }

    public void unregisterPermissionReceiver() {
        if (hasRegisterUsbReceiver) {
            mAppContext.unregisterReceiver(usbReceiver);
            mUsbPermissionGrantEvent = null;
            hasRegisterUsbReceiver = false;
        }
    }

    BroadcastReceiver mUsbAttachReceiver = new BroadcastReceiver() {

        // Compares against the current mProductId and mVendorId fields, not values captured at
        // registration.
        private boolean isDeviceMatch(UsbDevice usbDevice) {
            if (usbDevice.getProductId() == mProductId
                    && usbDevice.getVendorId() == mVendorId) {
                return true;
            }
            return false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (isDeviceMatch(usbDevice)) {
                    if (mUsbAttachEvent != null) {
                        mUsbAttachEvent.onAttach(usbDevice);
                    }
                }

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (isDeviceMatch(usbDevice)) {
                    if (mUsbAttachEvent != null) {
                        mUsbAttachEvent.onDetach(usbDevice);
                    }
                }
            }
        }
    };

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A grant counts only if the extra says granted, a device is present and
                    // UsbManager confirms the permission. Any other case, including a missing
                    // device, is reported as false.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                            && usbDevice != null && mUsbManager != null
                            && mUsbManager.hasPermission(usbDevice)) {
                        if (mUsbPermissionGrantEvent != null) {
                            mUsbPermissionGrantEvent.onGrantResult(true);
                        }
                    } else {
                        Log.d(UsbUtil.this.getClass().getSimpleName(), "permission denied for device " + usbDevice);
                        if (mUsbPermissionGrantEvent != null) {
                            mUsbPermissionGrantEvent.onGrantResult(false);
                        }
                    }
                }
            }
        }
    };
}
