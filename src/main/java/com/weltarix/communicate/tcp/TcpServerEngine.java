/*
 * Single-client TCP server. init binds a ServerSocket on the configured port and starts a thread
 * that accepts one connection. That accept creates a handler thread, which passes each chunk read
 * to commCallback, and a sender thread, which writes queued DataInfo slices to the same socket.
 * Until a client connects, senderThread is null and sends are dropped. finalize interrupts the
 * threads, closes the accepted socket and then the listening socket, and init calls it first so a
 * repeat init binds again.
 */
package com.weltarix.communicate.tcp;

import android.util.Log;

import com.weltarix.communicate.CommEngine;
import com.weltarix.communicate.concurrent.ConsumerThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpServerEngine extends CommEngine<TcpParameter> {

    private ServerSocket socket;

    private ReceiveThread receiveThread;

    private SenderThread senderThread;

    private HandleThread handleThread;

    private static final int ECHO_MAX = 64 * 1024;


    public TcpServerEngine(TcpParameter parameter) {
        configParameter(parameter);
    }

    @Override
    public int init() {

        finalize();
        try {
            // Throws if the port cannot be bound, which leads to the catch, releases any state and
            // returns -1.
            socket = new ServerSocket(commParameter.port);
            receiveThread = new ReceiveThread(socket);
            receiveThread.start();
            // 0 means listening; a client may not have connected yet.
            return 0;


        } catch (Exception e) {
            e.printStackTrace();
            finalize();
        }
        return -1;
    }

    @Override
    public boolean send(byte[] sendData, int startOffset, int sendLen) {
        if (senderThread != null) {
            // Queues the data the same way asyncSend does instead of writing on the caller's
            // thread.
            senderThread.addTask(new CommEngine.DataInfo(sendData, startOffset, sendLen));
        }
        return false;
    }

    @Override
    public void asyncSend(byte[] sendData, int startOffset, int sendLen) {
        if (senderThread != null) {
            senderThread.addTask(new CommEngine.DataInfo(sendData, startOffset, sendLen));
        }
    }

    @Override
    public void finalize() {
        if (receiveThread!=null) {
            // If this thread is still waiting in accept, closing the server socket below is what
            // ends that wait.
            receiveThread.interrupt();
        }
        receiveThread = null;

        if (senderThread!=null) {
            senderThread.interrupt();
        }
        senderThread = null;

        if (handleThread!=null) {
            handleThread.interrupt();
            // An interrupt does not end a blocked read; closing the accepted connection does.
            try {
                handleThread.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        handleThread = null;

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

        ServerSocket receiveSocket;

        public ReceiveThread(ServerSocket receiveSocket) {
            this.receiveSocket = receiveSocket;
        }

        @Override
        public void run() {
            if (isInterrupted()) {
                return;
            }
            if (receiveSocket == null) {
                return;
            }
            Socket socket = null;
            try {
                // Blocks until one client connects; after that this thread ends, so no later
                // client is accepted.
                socket = receiveSocket.accept();
                Log.e("TAG","server recieve");
                // These fields are set from this thread, so send and finalize see them only after
                // a client arrives.
                handleThread = new HandleThread(socket);
                handleThread.start();
                senderThread = new SenderThread(socket);
                senderThread.start();

            } catch (Exception e) {
                // Closing the listening socket during accept ends up here and ends the thread.
                e.printStackTrace();
            }
        }
    }
    private class HandleThread extends Thread{
        Socket socket;
        public HandleThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            if (isInterrupted()) {
                return;
            }
            // Checked once, before the loop.
            if (socket == null || !socket.isConnected()) {
                return;
            }
            InputStream inputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;

            try {
                inputStream = socket
                        .getInputStream();
                int readFinal;
                 byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] bytes = new byte[ECHO_MAX];
                // Loops until the client closes its end (-1) or the socket is closed. Chunks
                // follow reads, not messages, so two 20-byte messages sent together may arrive as
                // one 40-byte chunk.
                while ((readFinal = inputStream.read(bytes,0,ECHO_MAX)) != -1) {
                    byteArrayOutputStream.write(bytes, 0, readFinal);
                    Log.e("TAG","HandleThread recieve");
                    // toByteArray gives a fresh copy each time, so the callback can keep it.
                    byte[] data = byteArrayOutputStream.toByteArray();
                    if (data.length > 0) {
                        // With no callback set, the chunks are still read and then discarded.
                        if (commCallback!=null) {
                            commCallback.onDataReceive(data, data.length);
                        }
                    }
                    byteArrayOutputStream.reset();
                }
                byteArrayOutputStream.close();
            } catch (IOException e) {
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
    /**
     * Writes each queued slice in order on the accepted socket; on an IOException the stack trace
     * is printed and that task is dropped.
     */
    private class SenderThread extends ConsumerThread<CommEngine.DataInfo> {

        Socket socket;

        public SenderThread(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void consume(CommEngine.DataInfo dataInfo) {

            try {
                // isConnected stays true after close, so after finalize the write fails into the
                // catch instead.
                if (socket!=null && socket.isConnected()) {
                    Log.e("TAG","SenderThread send");
                    OutputStream os = socket.getOutputStream();
                    // Writes length bytes of dataInfo.data from start.
                    os.write(dataInfo.data, dataInfo.start, dataInfo.length);
                    os.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }
}
