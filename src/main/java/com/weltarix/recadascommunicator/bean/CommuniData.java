package com.weltarix.recadascommunicator.bean;

import b.c.a.a.c_2;
import b.c.a.o;

import java.io.Serializable;

public class CommuniData implements Serializable {
    /**
     * The key string stays "id" even if the field is renamed.
     */
    @c_2("id")
    public String mId;

    public static CommuniData parseModels(String data) {
        return new o().a(data,CommuniData.class);
    }
}
