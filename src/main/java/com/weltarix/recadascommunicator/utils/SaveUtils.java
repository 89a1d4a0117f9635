/*
 * Appends timestamped hex dumps of sent and received bytes to a log file on external storage. The
 * static initializer runs once, on first use, and only when the storage is available. It makes
 * sure the log directory exists, then picks the first listed file under 10 MB, or names a new
 * Logger<n>.txt after the count of existing files. Both save methods append to the chosen file and
 * print any exception rather than throwing it.
 */
package com.weltarix.recadascommunicator.utils;

import android.text.TextUtils;
import android.util.Log;

import com.weltarix.getpicture.utils.JKFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveUtils {

	private static String fileName;

	private static String filePath = "/sdcard/RecoLogger/Log/";

	private static SimpleDateFormat sdf;

	static {

		try {
			if (sdf == null) {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}
			if (JKFile.IsSDCardAvailable()) {
				File file = new File(filePath);
				if (!file.exists()) {
					JKFile.CreateDir(filePath);
				}
				String[] names = file.list();
				if (names != null) {
					for (String name : names) {
						Log.e("TAG", "find:" + name);
						// 10 MB is 1024 × 1024 × 10 = 10,485,760 bytes; a file at or above that
						// size is skipped.
						if (new File(filePath, name).length() < 1024 * 1024 * 10) {
							fileName = name;
							break;
						}
					}
				}
				if (TextUtils.isEmpty(fileName)) {
					// With Logger0 to Logger2 all full, names.length is 3, so the new file is
					// Logger3.txt.
					fileName = "Logger" + (names != null ? names.length : 0)
							+ ".txt";
					JKFile.CreateDir(filePath + fileName);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	public static void saveReveiveData(byte[] data) {

		if (data != null) {
			try {
				// Writes at most the first 50 received bytes, against 150 for sent data.
				String hex = JKConvert.getHexString(data, 0,
						data.length < 50 ? data.length : 50);

				JKFile.AppendFile(filePath + fileName, sdf.format(new Date()) + " received : " + hex + "\n");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void saveSendData(byte[] data) {

		if (data != null) {
			try {
				String hex = JKConvert.getHexString(data, 0,
						data.length < 150 ? data.length : 150);
				String date = sdf.format(new Date());
				JKFile.AppendFile(filePath + fileName, date + " send :     " + hex + "\n");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

}
