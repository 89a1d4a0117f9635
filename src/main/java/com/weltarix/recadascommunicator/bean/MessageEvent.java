package com.weltarix.recadascommunicator.bean;

/**
 * type is set by the constructor but stays a public mutable field.
 */
public class MessageEvent {
    public MessageEvent(int mType) {
        type = mType;
    }
    public int type;
}
