/*
 * Holds the single link to a device and reports through an InitResult callback whether the link
 * came up. The link is USB by default, or a TCP server when initType is changed. init picks the
 * transport, and each engine setup first tears down the previous engine, marks the state RUNNING
 * and treats received data as success. A Handler watchdog turns a still-pending init into FAILED.
 * On USB, a Timer sends a time-sync command every 500 ms until data arrives or the watchdog fires.
 * sendCommand logs every outgoing command and passes it to the current engine.
 */
package com.weltarix.recadascommunicator.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.weltarix.communicate.CommEngine;
import com.weltarix.communicate.tcp.TcpParameter;
import com.weltarix.communicate.tcp.TcpServerEngine;
import com.weltarix.communicate.usb.UsbEngine;
import com.weltarix.communicate.usb.UsbParameter;
import com.weltarix.recadascommunicator.command.RecadasCommConfig;
import com.weltarix.recadascommunicator.command.RecadasCommand;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CommInstance {

    private Context context;

    /**
     * Read only by init to choose the transport, so it must be set before init is called.
     */
    public InitType initType = InitType.USB_TYPE;

    private CommEngine commEngine;

    /**
     * Written by the engine callbacks, the setup methods and the watchdogs; each watchdog checks
     * it to decide whether failure still needs reporting.
     */
    public InitState initState = InitState.STATE_NOT_START;
    /**
     * Runs the periodic time-sync task; it is cancelled when data arrives, when the USB watchdog
     * fires, or when a TCP engine is set up.
     */
    private Timer timer = new Timer();

    private InitResult initResult;

    private static CommInstance commInstance;

    private CommInstance() {

    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static CommInstance getInstance() {
        if (commInstance == null) {
            commInstance = new CommInstance();
        }
        return commInstance;
    }

    private void sendSynTimeCommand() {
        // The pattern gives zero-padded fields and a 24-hour clock in the device's default time
        // zone.
        sendCommand(RecadasCommand.getSetTimeCommand(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())));
    }

    @Override
    public void finalize() {
        Log.e("TAG", "finalize");
        if (commEngine != null) {
            commEngine.finalize();
            commEngine = null;
        }
        initState = InitState.STATE_NOT_START;
    }

    /**
     * Keeps only the application context, so the long-lived singleton holds no reference to the
     * passed Activity or Service context; the callback replaces any earlier one.
     */
    public void init(Context context, InitResult callback) {
        this.initResult = callback;
        this.context = context.getApplicationContext();
        if (initType == InitType.USB_TYPE) {
            initUsbEngine(this.context);

            // USB watchdog runs 5 s after init. It always stops the time-sync timer, but reports
            // failure only if no data arrived. A FAILED state was already reported, so it gets no
            // second callback. A watchdog left by an earlier init is removed first.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Also runs after data has arrived, when the Timer was already cancelled; a
                    // second cancel has no effect.
                    timer.cancel();
                    if (initState == InitState.STATE_RUNNING || initState == InitState.STATE_NOT_START) {
                        initState = InitState.STATE_FAILED;
                        if (initResult != null) {
                            initResult.onInit(false);
                        }
                    }
                }
            }, 5000);
        } else {
            initTcpServerEngine();
        }
    }

    /**
     * Created on the thread that first builds the singleton, so that thread needs a Looper, and
     * both watchdogs run on it.
     */
    Handler handler = new Handler();

    public void initTcpServerEngine() {
        // Closing the old engine also resets initState, which is then set to RUNNING for the new
        // attempt.
        finalize();
        initState = InitState.STATE_RUNNING;
        TcpParameter tcpParameter = new TcpParameter();
        tcpParameter.port = RecadasCommConfig.TCP_SERVER_PORT;
        commEngine = new TcpServerEngine(tcpParameter);
        // Zero means the engine started; any other value reports failure at once, with no watchdog
        // scheduled.
        int result = commEngine.init();
        if (result == 0) {
            commEngine.setCommCallback(new CommEngine.CommCallback() {
                @Override
                public void onDataReceive(byte[] readData, int readDataLen) {
                    // Every received packet reports success again, not only the first one.
                    initState = InitState.STATE_SUCCESS;
                    if (initResult != null) {
                        initResult.onInit(true);
                    }
                }
            });
            // TCP watchdog fails after 3 s only while still RUNNING. A watchdog left by an earlier
            // init is removed first, and the USB time sync it would have stopped is stopped here.
            handler.removeCallbacksAndMessages(null);
            timer.cancel();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (initState == InitState.STATE_RUNNING) {
                        initState = InitState.STATE_FAILED;
                        if (initResult != null) {
                            initResult.onInit(false);
                        }
                    }
                }
            }, 3000);

        } else {
            initState = InitState.STATE_FAILED;
            if (initResult != null) {
                initResult.onInit(false);
            }
        }

    }

    public void initUsbEngine(Context context) {
        finalize();
        initState = InitState.STATE_RUNNING;
        UsbParameter parameter = new UsbParameter();
        // Selects the USB device by the two given identifiers and uses its first interface.
        parameter.setDeviceInfo(4098, 7994);
        parameter.setUsedInterfaceIndex(0);
        commEngine = new UsbEngine(context, parameter);
        int result = commEngine.init();
        if (result == 0) {
            commEngine.setCommCallback(new CommEngine.CommCallback() {
                @Override
                public void onDataReceive(byte[] readData, int readDataLen) {
                    // Once data arrives, time sync ends; the watchdog then finds SUCCESS and stays
                    // silent.
                    timer.cancel();
                    initState = InitState.STATE_SUCCESS;
                    if (initResult != null) {
                        initResult.onInit(true);
                    }
                }
            });

            // a cancelled Timer cannot be scheduled again
            timer.cancel();
            timer = new Timer();
            // The first sync is sent at once, then again every 500 ms on the Timer thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendSynTimeCommand();
                }
            }, 0, 500);

        } else {
            // Nothing was scheduled on this path, but a Timer from an earlier setup may still be
            // running.
            timer.cancel();
            initState = InitState.STATE_FAILED;
            if (initResult != null) {
                initResult.onInit(false);
            }
        }
    }

    /**
     * A null command is ignored. Non-null commands are logged even when no engine exists. The
     * engine is read once, since finalize on another thread may clear it meanwhile.
     */
    public void sendCommand(byte[] command) {
        if (command != null) {
            SaveUtils.saveSendData(command);
            CommEngine engine = commEngine;
            if (engine != null) {
                engine.asyncSend(command, 0, command.length);
            }
        }
    }

    /**
     * Passes the callback to the current engine, if one exists; it is not kept for engines created
     * later.
     */
    public void setCommCallback(CommEngine.CommCallback commCallback) {
        if (commEngine != null) {
            commEngine.setCommCallback(commCallback);
        }
    }

    /**
     * Called with true on received data, and with false on a setup error or a watchdog timeout.
     */
    public interface InitResult {
        void onInit(boolean isSuc);
    }

    public enum InitType {
        USB_TYPE, TCP_TYPE
    }

    public enum InitState {
        STATE_NOT_START, STATE_RUNNING, STATE_SUCCESS, STATE_FAILED
    }

    /**
     * Changes who receives later init results without restarting init.
     */
    public void setInitResult(InitResult initResult) {
        this.initResult = initResult;
    }
}
