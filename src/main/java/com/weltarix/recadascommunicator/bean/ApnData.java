package com.weltarix.recadascommunicator.bean;

import b.c.a.a.c_2;
import b.c.a.o;

import java.io.Serializable;

public class ApnData implements Serializable {
    /**
     * Each field carries a key string; renaming a field leaves its key unchanged.
     */
    @c_2("apn")
    public String mApn;
    @c_2("user")
    public String mUser;
    @c_2("passwd")
    public String mPasswd;
    @c_2("dialno")
    public String mDialno;
    @c_2("network")
    public String mNetwork;

    /**
     * Builds a new ApnData from data; nothing here checks data for null or empty text.
     */
    public static ApnData parseModels(String data) {
        return new o().a(data,ApnData.class);
    }

}
