/*
 * Opens a USB device through Android's UsbManager and moves data over its bulk endpoints. init
 * runs release, enumerateDevice filtered by UsbParameter.isDeviceMatch, getDeviceInterface on the
 * first match, assignEndpoint on the configured interface index and openDevice. It returns 0 or
 * the code -1 to -4 of the step that failed. Without permission, openDevice requests it and
 * usbReceiver retries openDevice on a grant. Once an interface is claimed, a receive thread polls
 * epBulkIn into commCallback, and a sender consumer thread writes queued asyncSend data in 16 KiB
 * bulk chunks.
 */
package com.weltarix.communicate.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.weltarix.communicate.CommEngine;
import com.weltarix.communicate.concurrent.ConsumerThread;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsbEngine extends CommEngine<UsbParameter> {
    private static final String TAG = "UsbEngine";
    /**
     * The permission PendingIntent and the receiver filter use the same action, so the user's
     * answer reaches usbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private Context context;

    private UsbManager usbManager;

    //支持枚举多个usb设备
    private List<UsbDevice> usbDeviceList = new ArrayList<>();
    //一个usb设备一般有一个或者多个一个接口，可以拥有多个通道通讯
    private List<UsbInterface> interfaces;
    /**
     * Set only after claimInterface succeeds; send and ReceiveThread treat a non-null value as
     * "open".
     */
    private UsbDeviceConnection usbDeviceConnection;
    //usb设备的通道端点（写端点、读端点、中断端点）的集合
    private UsbEndpoint epBulkOut;//usb写端点
    /**
     * Only epBulkOut (send) and epBulkIn (ReceiveThread) carry data; the other endpoints are only
     * recorded and checked.
     */
    private UsbEndpoint epBulkIn;//usb读端点
    private UsbEndpoint epControl;//控制端点
    private UsbEndpoint epIntEndpointOut;//中断写端点
    private UsbEndpoint epIntEndpointIn;//中断读端点

    /**
     * Created in openDevice only when null and cleared in release, so a retried openDevice does
     * not start a second pair of threads.
     */
    ReceiveThread receiveThread;
    SenderThread senderThread;
    private UsbInterface usbInterface;
    private PendingIntent pendingIntent;

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A non-empty interfaces list means init got past enumeration and release has
                    // not run since, so reopening still has the device and interface it needs.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            if(!interfaces.isEmpty())
                                openDevice();
                        }
                    } else {
                        Log.d(TAG, "permission denied for device " + device);
                    }
                }
            }
        }
    };

    /**
     * The receiver is registered on the application context at construction and is only
     * unregistered in finalize.
     */
    public UsbEngine(Context c,UsbParameter parameter) {
        context = c.getApplicationContext();
        configParameter(parameter);
        interfaces = new ArrayList<>();
        usbManager = (UsbManager) c.getSystemService(Context.USB_SERVICE);
        pendingIntent = PendingIntent.getBroadcast(c, 0, new Intent(ACTION_USB_PERMISSION), 0);
        context.registerReceiver(usbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
    }

    /**
     * Scans every endpoint, so for each type and direction the last match wins. It throws
     * IllegalArgumentException, which propagates out of init, when none of the five fields ends up
     * set. It returns epIntEndpointIn, which may be null.
     */
    private UsbEndpoint assignEndpoint(UsbInterface usbInterface) {
        //从接口获取端点信息
        if (usbInterface.getEndpointCount() > 0){
            for (int i=0;i<usbInterface.getEndpointCount();i++){
                UsbEndpoint ep=usbInterface.getEndpoint(i);
                //批量端点
                if (ep.getType()==UsbConstants.USB_ENDPOINT_XFER_BULK){
                    //输出端点
                    if(ep.getDirection()==UsbConstants.USB_DIR_OUT){
                        epBulkOut = ep;
                        Log.e(TAG, "Find the BulkEndpointOut,index:" + i + "," + "使用端点号：" + epBulkOut.getEndpointNumber());
                    }
                    //输入端点
                    else if(ep.getDirection()==UsbConstants.USB_DIR_IN){
                        epBulkIn = ep;
                        Log.e(TAG, "Find the BulkEndpointIn:index:" + i + "," + "使用端点号：" + epBulkIn.getEndpointNumber());
                    }
                }
                //控制端点
                if (ep.getType()==UsbConstants.USB_ENDPOINT_XFER_CONTROL){
                    epControl = ep;
                    Log.e(TAG, "find the ControlEndPoint:index:" + i + "," + epControl.getEndpointNumber());
                }
                //中断端点
                if (ep.getType()==UsbConstants.USB_ENDPOINT_XFER_INT){
                    if (ep.getDirection()==UsbConstants.USB_DIR_OUT){
                        epIntEndpointOut = ep;
                        Log.e(TAG, "find the InterruptEndpointOut:index:" + i + "," + epIntEndpointOut.getEndpointNumber());
                    }
                    if (ep.getDirection()==UsbConstants.USB_DIR_IN){
                        epIntEndpointIn = ep;
                        Log.e(TAG, "find the InterruptEndpointIn:index:" + i + "," + epIntEndpointIn.getEndpointNumber());
                    }
                }
            }
        }
        if (epBulkOut == null && epBulkIn == null && epControl == null &&epIntEndpointOut == null && epIntEndpointIn == null) {
            throw new IllegalArgumentException("not endpoint is founded!");
        }

        return epIntEndpointIn;
    }

    /**
     * If the index is not below the interface count, nothing is assigned and init then returns -3.
     */
    private void assignEndpoint() {
        if(commParameter.getUsedInterfaceIndex() < interfaces.size())
            assignEndpoint(interfaces.get(commParameter.getUsedInterfaceIndex()));
    }

    /**
     * Rebuilds the list from scratch in the order of the HashMap values, so when several devices
     * match, which one lands at index 0 is not fixed.
     */
    private void enumerateDevice() {
        Log.e(TAG,"开始进行枚举设备!");

        usbDeviceList.clear();
        if (usbManager == null) {
            Log.e(TAG,"创建UsbManager失败，请重新启动应用！");
            return;
        }

        HashMap<String , UsbDevice> usbDeviceHashMap = usbManager.getDeviceList();
        if (!usbDeviceHashMap.isEmpty())
        {
            //用迭代器对设备列表遍历
            for (UsbDevice usbDevice : usbDeviceHashMap.values())
            {
                logDeviceInfo(usbDevice);

                if(commParameter.isDeviceMatch(usbDevice)) {
                    usbDeviceList.add(usbDevice);
                    Log.e(TAG,"发现待匹配设备:"+usbDevice.getVendorId()+","+usbDevice.getProductId());
                }
            }
        }
        else
        {
            Log.e(TAG,"没有发现任何usb设备!!");
        }
    }


    //获取usb设备拥有的所有接口
    private void getDeviceInterface() {
        // Collects only the first matched device's interfaces, in index order; usedInterfaceIndex
        // indexes into this order.
        interfaces.clear();
        if (usbDeviceList.size() > 0)
        {
            for (int i = 0;i< usbDeviceList.get(0).getInterfaceCount(); ++i)
            {
                UsbInterface usbInterface = usbDeviceList.get(0).getInterface(i);

                logInterfaceInfo(usbInterface);

                interfaces.add(usbInterface);
                Log.e(TAG,"成功获得设备接口:"+usbInterface.getId());
            }
        }
        else
        {
            Log.e(TAG,"设备为空！");
        }
    }

    private void logDeviceInfo(UsbDevice usbDevice) {
        Log.e(TAG,"Content:"+ usbDevice.describeContents());
        Log.e(TAG,"DeviceSubclass:"+ usbDevice.getDeviceSubclass());
        Log.e(TAG,"getDeviceClass:"+ usbDevice.getDeviceClass());
        Log.e(TAG,"getDeviceName:"+ usbDevice.getDeviceName());
        Log.e(TAG,"getDeviceId:"+ usbDevice.getDeviceId());
        Log.e(TAG,"DeviceProtocol:"+ usbDevice.getDeviceProtocol());
        Log.e(TAG,"InterfaceCount:"+ usbDevice.getInterfaceCount());
        Log.e(TAG,"getVendorId:"+ usbDevice.getVendorId());
        Log.e(TAG,"getProductId:"+ usbDevice.getProductId());
    }

    private void logInterfaceInfo(UsbInterface usbInterface) {
        Log.e(TAG,"Interface getID:"+ usbInterface.getId());
        Log.e(TAG,"InterfaceClass:"+ usbInterface.getInterfaceClass());
        Log.e(TAG,"getInterfaceSubclass:"+ usbInterface.getInterfaceSubclass());
        Log.e(TAG,"InterfaceProtocol:"+ usbInterface.getInterfaceProtocol());
        Log.e(TAG,"getEndpointCount:"+ usbInterface.getEndpointCount());
    }

    private void openDevice() {
        if(commParameter.getUsedInterfaceIndex() < interfaces.size())
            openDevice(interfaces.get(commParameter.getUsedInterfaceIndex()));
    }

    /**
     * Requires usbDeviceList to be non-empty. Without permission this only sends the request and
     * returns with no connection; a later grant comes back here through usbReceiver.
     */
    private void openDevice(UsbInterface mInterface) {
        //对指定接口创建UsbDeviceConnection对象
        if (mInterface != null) {
            UsbDeviceConnection connection = null;
            //判断是否具有对端点操作的权限（Check for permission to access to the device）
            if (usbManager.hasPermission(usbDeviceList.get(0))) {
                //通道的连接
                connection = usbManager.openDevice(usbDeviceList.get(0));
                logDeviceInfo(usbDeviceList.get(0));
            } else {
                //没有权限询问用户是否授予权限
                usbManager.requestPermission(usbDeviceList.get(0), pendingIntent);
            }

            if (connection == null) {
                Log.e(TAG, "hasPermission false！");
                return;
            }
            //用于指示在声称该接口时是否可以断开内核驱动程序
            if (connection.claimInterface(mInterface, true)) {
                usbDeviceConnection = connection;
                usbInterface = mInterface;
                if (receiveThread == null) {
                    receiveThread = new ReceiveThread();
                    receiveThread.start();
                }
                if(senderThread == null){
                    senderThread = new SenderThread();
                    senderThread.start();
                }
                Log.e(TAG, "open设备成功！");
                Log.e(TAG, "设备serial number：" + connection.getSerial());
            }else{
                Log.e(TAG, "无法打开连接通道。");
                connection.close();
            }
        }
    }

    @Override
    public void asyncSend(byte[] data, int offset, int length) {
        // Data is dropped silently while no sender thread exists.
        if(senderThread != null)
            senderThread.addTask(new DataInfo(data, offset,length));
    }

    @Override
    public void finalize() {
        // unregisterReceiver throws if the receiver is already unregistered, for example on a
        // second finalize; the exception is swallowed so release still runs.
        try {
            context.unregisterReceiver(usbReceiver);
        } catch (Exception e) {
        }
        release();
    }

    public int getInterfacesSize() {
        return interfaces.size();
    }

    public List<UsbDevice> getUsbDeviceList() {return usbDeviceList;}
    @Override
    public int init() {
        release();
        enumerateDevice();
        if(usbDeviceList.size() == 0){
            return -1;
        }

        getDeviceInterface();
        if(interfaces.isEmpty())
            return -2;

        assignEndpoint();
        // An interface with only interrupt endpoints gets past assignEndpoint but fails here with
        // -3.
        if (epBulkOut == null && epBulkIn == null && epControl == null) {
            return -3;
        }
        //打开设备并指定要通信的接口，
        openDevice();
        // -4 also covers a pending permission request; the device may open later through
        // usbReceiver without init reporting it.
        if (usbDeviceConnection == null) {
            return -4;
        }
        return 0;
    }

    /**
     * Clearing interfaces also stops usbReceiver from reopening the device after a late grant. The
     * threads are signalled before the interface is released and the connection is closed.
     */
    public void release() {
        interfaces.clear();
        epBulkOut = null;
        epBulkIn = null;
        epControl = null;
        epIntEndpointOut = null;
        epIntEndpointIn = null;

        if (senderThread != null) {
            senderThread.interrupt();
            senderThread = null;
        }
        if (receiveThread != null) {
            receiveThread.interrupt();
            receiveThread = null;
        }

        if (usbDeviceConnection != null) {
            if (usbInterface != null  ) {
                usbDeviceConnection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }
    }

    @Override
    public boolean send(byte[] data, int offset, int length) {
            if (usbDeviceConnection == null) {
                Log.e(TAG, "Send failed: connection is null or closed.");
                return false;
            }
            // bulkTransfer always reads from index 0, so a non-zero offset copies the slice first;
            // offset 16384 with length 4000 copies data[16384..20383].
            if(offset!=0){
                ByteBuffer bb = ByteBuffer.allocate(length);
                bb.put(data, offset, length);
                data=bb.array();
            }
            // 200 ms timeout. Any non-negative byte count, even a short one, counts as success.
            int r = usbDeviceConnection.bulkTransfer(epBulkOut, data, length, 200);
            if (r >= 0){
                Log.e(TAG, "Send Message Success！");
                return true;
            }
            Log.e(TAG, "bulkOut返回输出为  负数");
            return false;
    }

    private class SenderThread extends ConsumerThread<DataInfo> {
        private final int MAX_SEND_BYTE = 16*1024;

        @Override
        public void consume(DataInfo dataInfo) {
            // length 40000 is sent as 16384, 16384 and 7232 bytes.
            int i = 0;
            while (i < dataInfo.length) {
                int toSend = MAX_SEND_BYTE ;
                if (dataInfo.length - i <= MAX_SEND_BYTE) {
                    toSend = dataInfo.length - i;
                }
                send(dataInfo.data, dataInfo.start + i, toSend);
                i += toSend;
            }
        }
    }

    private class ReceiveThread extends Thread{
        private byte[] buffer; //读取到的数据缓存容器
        /**
         * The buffer is maxPacketSize times 128, so a 512-byte endpoint gives 65536 bytes.
         */
        private int scale=128; //缩放因子

        @Override
        public void run() {
                   while(!isInterrupted()){
                       try {
                           // Checked on every pass, so release nulling the connection ends the
                           // loop even if the interrupt is missed.
                           if (usbDeviceConnection == null || epBulkIn == null) {
                               break;
                           }
                           int size = epBulkIn.getMaxPacketSize()*scale;
                           if (buffer == null || buffer.length != size)
                               buffer = new byte[size];
                           int len = usbDeviceConnection.bulkTransfer(epBulkIn, buffer, buffer.length, 2000);
                           // A timeout or error after 2000 ms just loops again, and the next pass
                           // is where an interrupt is noticed.
                           if (len < 0)
                               continue;
                           if (commCallback != null) {
                               // The same buffer is refilled on the next pass, so the callback
                               // must use the data before returning.
                               commCallback.onDataReceive(buffer, len); //严格来说应该保证onDataReceive不被外部实现强行阻塞而阻塞到当前的接受线程
                           }

                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
        }
    }
}
