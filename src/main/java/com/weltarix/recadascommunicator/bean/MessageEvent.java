/*
 * Event carrying one integer type, set at construction.
 */
package com.weltarix.recadascommunicator.bean;

public class MessageEvent {
    public MessageEvent(int type) {
        this.type = type;
    }
    public int type;
}
