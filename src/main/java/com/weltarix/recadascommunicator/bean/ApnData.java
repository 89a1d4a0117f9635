/*
 * Maps the JSON keys apn, user, passwd, dialno and network onto fields through Gson annotations.
 */
package com.weltarix.recadascommunicator.bean;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

import java.io.Serializable;

public class ApnData implements Serializable {
    @SerializedName("apn")
    public String mApn;
    @SerializedName("user")
    public String mUser;
    @SerializedName("passwd")
    public String mPasswd;
    @SerializedName("dialno")
    public String mDialno;
    @SerializedName("network")
    public String mNetwork;

    /**
     * Builds a new Gson on each call; malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static ApnData parseModels(String data) {
        return new Gson().fromJson(data,ApnData.class);
    }

}
