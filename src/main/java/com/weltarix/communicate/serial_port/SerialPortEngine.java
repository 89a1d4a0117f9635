/*
 * Runs a serial link: init opens the configured device path at the given baud rate, then starts a
 * writer thread fed by a queue and a reader thread that polls the input stream. send writes on the
 * caller's thread through the writer's stream, while asyncSend queues a DataInfo for the writer
 * thread. Received bytes go to commCallback on the reader thread. finalize interrupts both threads
 * and closes the port, and init calls it first so a second init replaces the earlier session.
 */
package com.weltarix.communicate.serial_port;

import android.util.Log;

import android_serialport_api.SerialPort;

import com.weltarix.communicate.CommEngine;
import com.weltarix.communicate.concurrent.ConsumerThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortEngine extends CommEngine<SerialPortParameter> {

    private static final String TAG = "SerialPortEngine";

    private SerialPort serialPort;

    private ReadThread readThread;

    private SendThread sendThread;

    public SerialPortEngine(SerialPortParameter parameter) {
        configParameter(parameter);
    }

    @Override
    public int init() {

        // Tears down any previous port and threads, so a repeated init does not leave them
        // running.
        finalize();
        try {
            serialPort = new SerialPort(new File(commParameter.path),
                    commParameter.baudRate,
                    0);

            sendThread = new SendThread(serialPort.getOutputStream());
            sendThread.start();

            readThread = new ReadThread(serialPort.getInputStream());
            readThread.start();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            // Releases whatever part was already created before returning -1.
            finalize();
            return -1;
        }
    }

    @Override
    public boolean send(byte[] sendData, int startOffset, int sendLen) {
        if (sendThread != null) {
            // Writes at once on the calling thread, not on the writer thread, and returns whether
            // the write succeeded.
            return sendThread.send(sendData, startOffset, sendLen);
        }
        // Also false before a successful init or after finalize.
        return false;
    }

    @Override
    public void asyncSend(byte[] sendData, int startOffset, int sendLen) {
        if (sendThread != null) {
            // Blocks if 10 writes are already pending, and does nothing before init.
            sendThread.addTask(new DataInfo(sendData, startOffset, sendLen));
        }
    }

    @Override
    public void finalize() {
        if (readThread!=null) {
            // The reader checks for an interrupt only between reads and during its 200 ms sleep.
            readThread.interrupt();
            readThread = null;
        }
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
    }

    class ReadThread extends Thread {

        InputStream inputStream;
        /**
         * One read takes at most 10 KiB. The same buffer is reused for every read, so the callback
         * must copy what it keeps before returning.
         */
        byte[] buffer = new byte[10 * 1024];

        public ReadThread(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public void run() {
            Log.e(TAG, "ReadThread run");
            while (!isInterrupted()) {
                try {
                    if (inputStream == null) {
                        Log.e(TAG, "input stream is null");
                        return;
                    }
                    Log.e(TAG, "before read");
                    int size = inputStream.read(buffer);
                    if (size > 0) {
                        // Runs on this reader thread and dereferences commCallback, so set it
                        // before init; only the first size bytes of the shared buffer are valid.
                        commCallback.onDataReceive(buffer, size);
                    }
                    String log = size > 0 ? " read size " + size : " read size 0";
                    Log.e(TAG, log);
                    try {
                        // Bytes that arrive during the 200 ms pause wait in the stream for the
                        // next read, so several messages can come in one callback or one message
                        // can be split.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "read ioException");
                    break;
                }
            }
        }
    }

    class SendThread extends ConsumerThread<CommEngine.DataInfo> {

        OutputStream outputStream;

        public SendThread(OutputStream outputStream) {
            this.outputStream = outputStream;
        }

        @Override
        public void consume(CommEngine.DataInfo dataInfo) {
            // The write result is discarded for queued sends.
            send(dataInfo.data, dataInfo.start, dataInfo.length);
        }

        public boolean send(byte[] bytes, int offset, int size) {
            System.out.println("write data before");
            try {
                if (outputStream != null) {
                    // Both send from the caller and consume on this thread reach this write.
                    outputStream.write(bytes, offset, size);
                    System.out.println("write data outputStream success!!");
                    return true;
                } else {
                    System.out.println("write data outputStream null");
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("write data outputStream error");
                return false;
            }
        }
    }
}
