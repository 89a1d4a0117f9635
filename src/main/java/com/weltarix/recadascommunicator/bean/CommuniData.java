/*
 * Wraps a single id string read from JSON key id through Gson; malformed input makes Gson throw.
 */
package com.weltarix.recadascommunicator.bean;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

import java.io.Serializable;

public class CommuniData implements Serializable {
    @SerializedName("id")
    public String mId;

    public static CommuniData parseModels(String data) {
        return new Gson().fromJson(data,CommuniData.class);
    }
}
