/*
 * Writes SDK log lines to logcat under the tag AIM-SDK when the debug option is on. It also
 * appends them to priviren/log.txt on external storage when that file already exists. inputLog,
 * printLog and fatalLog each build a line from a timestamp, the calling method name from
 * defaultTag and the payload. They pass the line to showLog and, if isLogEnabled returns true, to
 * writeLog. isLogEnabled also sets the shared file field that internalWriteLog appends to, so it
 * must run before each write.
 */
package com.priviren.aimcore.utils;

import android.os.Environment;
import android.util.Log;

import com.priviren.aimcore.constant.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * SDK Log extraction.
 * 
 */
public class LogUtil {
	private static final String FILE_NAME = "priviren/log.txt";
	/**
	 * Set by isLogEnabled and read by internalWriteLog; stays null until isLogEnabled has run with
	 * storage mounted.
	 */
	private static File file;

	public static void showLog(Object log) {
		if (Constants.getAimOptions().isDebug()) {
			Log.e("AIM-SDK", log == null ? "" : log.toString());
		}
	}

	public synchronized static boolean isLogEnabled() {
		try {
			// The file is never created here, so file logging happens only after something else
			// has created it.
			if ("mounted".equals(Environment.getExternalStorageState())) {
				file = new File(Environment.getExternalStorageDirectory(),
						FILE_NAME);
				return file.exists();
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public static void inputLog(Object... log) {
		StringBuilder sb = new StringBuilder();
		sb.append(getCurrentTime());
		sb.append("\t\t");
		sb.append("方法名：");
		sb.append(defaultTag());
		sb.append("-------");
		sb.append("输入参数：");
		if (log.length == 0) {
			sb.append("无参数");
		}
		for (Object obj : log) {
			sb.append(obj);
			sb.append(";\t\t");
		}
		showLog(sb.toString() + "\r\n");
		if (isLogEnabled())
			writeLog(sb.toString());
	}

	public static void printLog(Object log) {
		StringBuilder sb = new StringBuilder();
		sb.append(getCurrentTime());
		sb.append("\t\t");
		sb.append("方法名：");
		sb.append(defaultTag());
		sb.append("-------");
		sb.append("返回值：");
		if (log == null || SDKStringUtil.isEmpty(log.toString())) {
			sb.append("无返回值");
		} else {
			sb.append(log.toString());
		}
		showLog(sb.toString() + "\r\n");
		if (isLogEnabled())
			writeLog(sb.toString());
	}

	public static void fatalLog(Object log) {
		StringBuilder sb = new StringBuilder();
		sb.append(getCurrentTime());
		sb.append("\t\t");
		sb.append("方法名：");
		sb.append(defaultTag());
		sb.append("异常日志：");
		sb.append(log);
		showLog(sb.toString() + "\r\n");
		if (isLogEnabled())
			writeLog(sb.toString());
	}

	synchronized private static void writeLog(String log) {
		internalWriteLog(log);
	}

	synchronized private static void internalWriteLog(String logText) {
		BufferedWriter buffWriter = null;
		try {
			// FileWriter in append mode keeps earlier entries, and each entry ends with CRLF.
			buffWriter = new BufferedWriter(new FileWriter(file,
					true));
			buffWriter.write(logText + "\r\n");
		} catch (IOException ioe) {
			Log.e("AIM-SDK", "write log failed", ioe);
		} finally {
			if (buffWriter != null) {
				try {
					buffWriter.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String getCurrentTime() {
		String time = "";
		try {
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, hence the +1. Fields are zero-padded, with
			// milliseconds padded to three digits.
			time = String.format(
					Locale.getDefault(),
					"%d-%02d-%02d %02d:%02d:%02d.%03d",
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND),
					cal.get(Calendar.MILLISECOND));
		} catch (Exception e) {
			time = "unknown time";
		}
		return time;
	}

	public static String defaultTag() {
		// Frames before the first LogUtil frame, such as getStackTrace itself, are skipped, and
		// the first frame after the run of LogUtil frames is the caller. For Foo.bar calling
		// printLog the result is "bar: ", and "" if no frame follows.
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		StackTraceElement caller = null;
		boolean inLogUtil = false;
		for (StackTraceElement element : stackTrace) {
			if (LogUtil.class.getName().equals(element.getClassName())) {
				inLogUtil = true;
			} else if (inLogUtil) {
				caller = element;
				break;
			}
		}
		return caller == null ? "" : caller.getMethodName() + ": ";
	}

}
