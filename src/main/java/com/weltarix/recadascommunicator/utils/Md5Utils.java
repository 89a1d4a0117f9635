/*
 * Computes the 16-byte MD5 digest of a byte array; on any exception, including null input, it logs
 * the reason and returns null.
 */
package com.weltarix.recadascommunicator.utils;

import android.util.Log;

import java.security.MessageDigest;

public class Md5Utils {

	public static byte[] MD5_32(byte[] data) {
		byte[] Bs;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(data);
			Bs = messageDigest.digest();
		} catch (Exception ex) {
			Bs = null;
			Log.e("Md5Utils", "获取MD5失败.原因为" + ex.getMessage());
		}
		return Bs;
	}

}
