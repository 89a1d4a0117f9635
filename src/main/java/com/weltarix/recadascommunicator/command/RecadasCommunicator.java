/*
 * Singleton that owns one communication engine, either USB or a TCP server chosen by initType, and
 * reports how its startup goes. Once the engine has started, a timer sends a time-set command
 * every 500 ms. The first data received marks the state SUCCESS, which stops the sends. If 5.5 s
 * pass first, the state becomes TIMEOUT. Received data goes through commCallbackDispatcher, which
 * updates the state and then forwards the data to the callback set by setCommCallback. State
 * changes are posted through a Handler to the InitStateChangedEvent listener given to init.
 */
package com.weltarix.recadascommunicator.command;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.weltarix.communicate.CommEngine;
import com.weltarix.communicate.tcp.TcpParameter;
import com.weltarix.communicate.tcp.TcpServerEngine;
import com.weltarix.communicate.usb.UsbEngine;
import com.weltarix.communicate.usb.UsbParameter;
import com.weltarix.recadascommunicator.utils.SaveUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/* 采用单例模式, 使用时初始化, 默认通信方式为USB(若需要TCP, 可设定initType属性为InitType.TCP_TYPE).
 * 接收数据时, 采用注册CommCallback实现.
 * 发送数据时, 采用sendCommand实现.
 */

public class RecadasCommunicator {

    public interface InitStateChangedEvent {
        void onStateChanged(InitState currentState);
    }

    private static RecadasCommunicator sRecadasCommunicator;

    private CommEngine commEngine;
    /**
     * Read by init to choose the engine. Setting it directly does not tear down a running engine;
     * changeInitType does.
     */
    public InitType initType = InitType.USB_TYPE;
    private CommEngine.CommCallback commCallback;
    private InitStateChangedEvent initStateChangedEvent;
    public InitState initState = InitState.STATE_NOT_START;
    /**
     * Any received data counts as proof that the link works. This is how the state moves from
     * RUNNING to SUCCESS, and once it leaves RUNNING the periodic time-sync task stops on its next
     * run.
     */
    private CommEngine.CommCallback commCallbackDispatcher = new CommEngine.CommCallback() {
        @Override
        public void onDataReceive(byte[] readData, int readDataLen) {
            if (initState != InitState.STATE_SUCCESS) {
                fireStateChanged(InitState.STATE_SUCCESS);
            }
            if (commCallback != null) {
                commCallback.onDataReceive(readData, readDataLen);
            }
        }
    };
    private Timer timer=new Timer();
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * listener calls run on that thread, and that thread must have a Looper.
     */
    private Handler handler = new Handler();

    public enum InitType {
        USB_TYPE,
        TCP_TYPE
    }

    public enum InitState {
        STATE_NOT_START,
        STATE_RUNNING,
        STATE_SUCCESS,
        STATE_FAILED,
        STATE_TIMEOUT
    }

    /**
     * Does nothing if the state is unchanged. The posted runnable reads initState when it runs, so
     * the listener sees the state current at delivery time, which may be newer than toState.
     */
    private void fireStateChanged(InitState toState) {
        if (initState != toState) {
            this.initState = toState;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (initStateChangedEvent != null) {
                        initStateChangedEvent.onStateChanged(initState);
                    }
                }
            });
        }
    }

    private RecadasCommunicator() {

    }

    public static RecadasCommunicator getInstance() {
        if (sRecadasCommunicator == null) {
            synchronized (RecadasCommunicator.class) {
                if (sRecadasCommunicator == null) {
                    sRecadasCommunicator = new RecadasCommunicator();
                }
            }
        }
        return sRecadasCommunicator;
    }

    /**
     * TimerTask that stops itself after a time window. The window is measured from its first run,
     * not from when it was scheduled.
     */
    public static abstract class AutoCancelTimerTask extends TimerTask {

        private long firstRunNano = 0;
        private long cancelDelayMillis = 0;

        public AutoCancelTimerTask(long delayMillis) {
            cancelDelayMillis = delayMillis;
        }

        @Override
        public void run() {
            if (firstRunNano == 0) {
                firstRunNano = System.nanoTime();
            }

            // Elapsed nanoseconds divided by 1,000,000 gives milliseconds. With 5500 and a 500 ms
            // period, runs up to about 5500 ms call runTask, and the first run past 5500 ms
            // cancels the task and calls onTimeUpCancelTask.
            if ((System.nanoTime() - firstRunNano) / (1000*1000) > cancelDelayMillis) {
                this.cancel();
                onTimeUpCancelTask();
            } else
                runTask();
        }

        abstract public void onTimeUpCancelTask();
        abstract public void runTask();
    }

    private void scheduleSendCommandTask(long delay_millis) {
        timer.schedule(new AutoCancelTimerTask(delay_millis) {
            @Override
            public void onTimeUpCancelTask() {
                // Timeout is reported only if nothing else has settled the state. After SUCCESS or
                // FAILED the task has already cancelled itself in runTask, so this is not reached.
                if (initState == InitState.STATE_RUNNING || initState == InitState.STATE_NOT_START)
                    fireStateChanged(InitState.STATE_TIMEOUT);
            }

            @Override
            public void runTask() {
                if (initState == InitState.STATE_RUNNING)
                    sendSynTimeCommand();
                else
                    this.cancel();
            }
        }, 0, 500);
    }

    /**
     * Only tears down the old engine and switches the type; init must be called again to start the
     * new one.
     */
    public void changeInitType(InitType to) {
        if (initType != to) {
            finalize();
            initType = to;
        }
    }

    @Override
    public void finalize() {
        Log.e("TAG", "finalize");
        // A cancelled Timer cannot schedule again, which is why both init paths create a new Timer
        // right after this.
        timer.cancel();
        if (commEngine != null) {
            commEngine.finalize();
            commEngine = null;
        }
        fireStateChanged(InitState.STATE_NOT_START);
    }

    public void init(Context context, InitStateChangedEvent initCallback) {
        initStateChangedEvent = initCallback;
        // The application context is kept by the USB engine, so the caller's own context is not
        // held by the singleton.
        Context appContext = context.getApplicationContext();
        if (initType == InitType.USB_TYPE) {
            initUsbEngine(appContext);
        } else {
            initTcpServerEngine();
        }
    }

    public void init(Context context, InitType type, InitStateChangedEvent initCallback) {
        initType = type;
        init(context, initCallback);
    }

    public void initTcpServerEngine() {
        finalize();
        // Replaces the timer that finalize cancelled; without this, scheduleSendCommandTask would
        // throw.
        timer = new Timer();
        fireStateChanged(InitState.STATE_RUNNING);
        TcpParameter parameter = new TcpParameter();
        parameter.port = RecadasCommConfig.TCP_SERVER_PORT;
        commEngine = new TcpServerEngine(parameter);
        int ret = commEngine.init();

        // A return of 0 means the engine started. The dispatcher is attached only then, and a
        // failed start goes straight to FAILED with no timer task.
        if (ret == 0) {
            commEngine.setCommCallback(commCallbackDispatcher);
            scheduleSendCommandTask(5500);
        } else
            fireStateChanged(InitState.STATE_FAILED);
    }

    public void initUsbEngine(Context context) {
        finalize();
        timer = new Timer();
        fireStateChanged(InitState.STATE_RUNNING);
        UsbParameter parameter = new UsbParameter();
        parameter.setDeviceInfo(RecadasCommConfig.getInstance().getUsbProductId(), RecadasCommConfig.getInstance().getUsbVendorId());
        parameter.setUsedInterfaceIndex(0);
        commEngine = new UsbEngine(context, parameter);
        int ret = commEngine.init();

        if (ret == 0) {
            commEngine.setCommCallback(commCallbackDispatcher);
            // schedule time sync command
            scheduleSendCommandTask(5500);
        } else
            fireStateChanged(InitState.STATE_FAILED);
    }

    /**
     * A null command is ignored. A non-null one is recorded through SaveUtils even when no engine
     * exists, so it may be logged without being sent.
     */
    public void sendCommand(byte[] command) {
        if (command != null) {
            // recording
            SaveUtils.saveSendData(command);

            if (commEngine != null) {
                commEngine.asyncSend(command, 0, command.length);
            }
        }
    }

    public void sendSynTimeCommand() {
        // Sends the device's local time as text in year/month/day hour:minute:second form, built
        // fresh on every call.
        String formattedDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        sendCommand(RecadasCommand.getSetTimeCommand(formattedDate));
    }

    public void setCommCallback(CommEngine.CommCallback callback) {
        commCallback = callback;
    }
}
