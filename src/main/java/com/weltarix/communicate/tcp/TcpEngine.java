/*
 * TCP client engine. init tears down any old session and connects on a new background thread, so
 * it returns before the outcome is known and reports it through InitCallBack. Once connected, a
 * receiver thread passes each chunk read to commCallback, and a sender thread writes queued
 * DataInfo slices. finalize interrupts both threads and closes the socket, which also ends a
 * blocked read.
 */
package com.weltarix.communicate.tcp;

import android.util.Log;

import com.weltarix.communicate.CommEngine;
import com.weltarix.communicate.concurrent.ConsumerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpEngine extends CommEngine<TcpParameter> {

    private Socket socket;

    private ReceiveThread receiveThread;

    private  SenderThread senderThread;

    private InitCallBack callBack;

    /**
     * Largest chunk one read can return: 65536 bytes.
     */
    private static final int ECHO_MAX = 64 * 1024;

    public TcpEngine(TcpParameter parameter) {
        configParameter(parameter);
    }

    @Override
    public int init() {
        // Clears an earlier connection first, so init can be called again to reconnect.
        finalize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Blocks until connected; an IOException such as a refused connection goes to
                    // the catch and calls onError.
                    socket = new Socket(commParameter.host, commParameter.port);

                    // The threads exist only after the socket connects. Until onSuccess,
                    // senderThread is null, and asyncSend drops the data.
                    receiveThread = new ReceiveThread(socket);
                    receiveThread.start();

                    senderThread = new SenderThread(socket);
                    senderThread.start();

                    if (callBack!=null){
                        // Runs on the connecting thread, not on the thread that called init.
                        callBack.onSuccess();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callBack!=null) {
                        callBack.onError();
                    }
                }
            }
        }).start();
         // Means only that the connect attempt has started.
         return 0;
    }

    @Override
    public boolean send(byte[] sendData, int startOffset, int sendLen) {
        return false;
    }

    @Override
    public void asyncSend(byte[] sendData, int startOffset, int sendLen) {
        // Nothing is queued until the socket has connected.
        if (senderThread != null)
            senderThread.addTask(new DataInfo(sendData,startOffset,sendLen));
    }

    @Override
    public void finalize() {
        if (receiveThread!=null) {
            // The receiver checks for an interrupt only before it starts reading; closing the
            // socket below is what ends its blocked read.
            receiveThread.interrupt();
        }
        receiveThread = null;

        if (senderThread!=null) {
            // Ends the sender's wait in pop; a queued task not yet taken is discarded.
            senderThread.interrupt();
        }
        senderThread = null;

        try {
            if (socket!=null && !socket.isClosed()) {
                socket.close();
            }
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class ReceiveThread extends Thread{

        Socket receiveSocket;

        public ReceiveThread(Socket receiveSocket) {
            this.receiveSocket = receiveSocket;
        }

        @Override
        public void run() {

            // Both checks run once, before reading starts.
            if (isInterrupted()) {
                return;
            }
            if (receiveSocket == null || !receiveSocket.isConnected()) {
                return;
            }
            InputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                inputStream = receiveSocket.getInputStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] bytes = new byte[ECHO_MAX];
                int readFinal;
                // read returns -1 only when the peer closes. Each pass hands on whatever one read
                // returned, so message boundaries are not kept: a 100-byte message may arrive as
                // 60 bytes and then 40.
                while ((readFinal = inputStream.read(bytes,0,ECHO_MAX)) != -1) {
                    byteArrayOutputStream.write(bytes, 0, readFinal);
                    Log.e("TAG","ReceiveThread recieve");
                    // Copies the chunk into a new array, so the callback may keep data after it
                    // returns.
                    byte[] data = byteArrayOutputStream.toByteArray();
                    if (data.length > 0){
                       // Runs on this thread and dereferences commCallback, so set it before
                       // connecting.
                       commCallback.onDataReceive(data,data.length);
                    }
                    // Empties the buffer, so each callback gets only the newest read.
                    byteArrayOutputStream.reset();
                }
            } catch (Exception e) {
                // Any exception ends the loop, including the one from closing the socket in
                // finalize.
                e.printStackTrace();
            } finally {
                try {
                    if (byteArrayOutputStream != null) byteArrayOutputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class SenderThread extends ConsumerThread<CommEngine.DataInfo> {

        Socket socket;

        public SenderThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void consume(CommEngine.DataInfo dataInfo) {
            // isConnected stays true after the socket is closed, so after finalize the write fails
            // inside the try instead.
            if (socket.isConnected()) {
                try {
                    OutputStream os = socket.getOutputStream();
                    // Writes length bytes of the array from start.
                    os.write(dataInfo.data, dataInfo.start, dataInfo.length);
                    os.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void setInitCallBack(InitCallBack callBack) {
        this.callBack = callBack;
    }

    public interface InitCallBack{
        void onSuccess();
        void onError();
    }

}
