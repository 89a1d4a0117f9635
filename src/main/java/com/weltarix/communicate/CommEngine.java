/*
 * Base for the transport engines: it holds a settings object of type P and a receive callback.
 * Subclasses implement init to open the link, send and asyncSend to write a slice of a byte array,
 * and finalize to release threads and the port or socket. DataInfo is the queued form of one such
 * slice.
 */
package com.weltarix.communicate;

public abstract class CommEngine<P extends CommParameter> {
    protected P commParameter;

    protected CommCallback commCallback;

    public CommEngine() {
    }

    public CommEngine(CommCallback commCallback) {
        this.commCallback = commCallback;
    }

    public void configParameter(P parameter) {
        this.commParameter = parameter;
    }

    public P getParameter() {
        return commParameter;
    }

    public void setCommCallback(CommCallback callback) {
        this.commCallback = callback;
    }

    /**
     * The shown subclasses return 0 or -1, but the TCP client returns 0 before its connection is
     * made.
     */
    public abstract int init();

    /**
     * 同步发送
     */
    public abstract boolean send(byte[] sendData, int startOffset, int sendLen);

    /**
     * 异步发送
     */
    public abstract void asyncSend(byte[] sendData, int startOffset, int sendLen);

    @Override
    public abstract void finalize();

    /**
     * 数据接收回调接口
     */
    public interface CommCallback {
        /**
         * 该方法运行于接收线程，同步接收
         *
         * @param readData  接收数据
         * @param readDataLen 接收数据长度
         */
        void onDataReceive(byte[] readData, int readDataLen);
    }

    /**
     * The constructor keeps the caller's array itself, not a copy, so the caller must not change
     * it before the queued write runs.
     */
    public static class DataInfo {
        public byte[] data;
        public int start;
        public int length;

        public DataInfo(byte[] data, int start, int length) {
            this.data = data;
            this.start = start;
            this.length = length;
        }
    }
}
