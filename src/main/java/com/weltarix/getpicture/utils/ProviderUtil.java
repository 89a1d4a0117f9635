/*
 * Builds a provider name by appending ".provider" to the calling app's package name, e.g.
 * "com.weltarix.recadascommunicator" gives "com.weltarix.recadascommunicator.provider".
 */
package com.weltarix.getpicture.utils;

import android.content.Context;

public class ProviderUtil {

    /**
     * 获取provider
     * @param context
     * @return 包名加上".provider"
     */
    public static String getFileProviderName(Context context){
        return context.getPackageName() + ".provider";
    }
}
