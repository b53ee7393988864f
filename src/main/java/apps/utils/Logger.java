/*
 * Sends messages to Android logcat and appends entries to a text file on external storage, each
 * path behind its own public static flag: weatherPrint gates the level methods d, v, i, w and e,
 * and LOG_SWITCH gates write and writeLog. clean deletes the same file that write appends to.
 */
package apps.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class Logger {

	/**
	 * Checked by each level method before it forwards to logcat; set it false to silence all five
	 * of them at once.
	 */
	public static boolean weatherPrint = true;

	public static void d(String tag, String content) {
		if (weatherPrint && isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, content);
		}
	}

	public static void v(String tag, String content) {
		if (weatherPrint && isLoggable(tag, Log.VERBOSE)) {
			Log.v(tag, content);
		}
	}

	public static void i(String tag, String content) {
		if (weatherPrint && isLoggable(tag, Log.INFO)) {
			Log.i(tag, content);
		}
	}

	public static void w(String tag, String content) {
		if (weatherPrint && isLoggable(tag, Log.WARN)) {
			Log.w(tag, content);
		}
	}

	public static void e(String tag, String content) {
		if (weatherPrint && isLoggable(tag, Log.ERROR)) {
			Log.e(tag, content);
		}
	}

	/**
	 * Left at the default false, so write and writeLog do nothing until a caller sets it.
	 */
	public static boolean LOG_SWITCH;


	static public void write(String info) {
		if (!LOG_SWITCH) {
			return;
		}
		FileOutputStream fos = null;
		try {
			// clean builds the same path, so clean removes exactly the file that write appends to.
			File logFile = new File(
					Environment.getExternalStorageDirectory() + "/"
							+ "app_debug" + ".txt");
			// The true argument opens the file in append mode, so each entry is added after the
			// earlier ones instead of replacing them.
			fos = new FileOutputStream(logFile, true);
			// An entry is the local date and time, a tab, the message and a newline, encoded as
			// GBK and followed by a separate CRLF.
			fos.write((new Date().toLocaleString() + "\t" + info + "\n")
					.getBytes("gbk"));
			fos.write("\r\n".getBytes("gbk"));
		} catch (FileNotFoundException e) {
			// Any failure is printed and swallowed here, so a missing storage directory never
			// reaches the caller.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	static public void clean() {
		try {
			File logFile = new File(
					Environment.getExternalStorageDirectory() + "/"
							+ "app_debug" + ".txt");
			if (logFile.exists()) {
				logFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Ignores weatherPrint and checks only LOG_SWITCH, then writes the message both to the file
	 * and to logcat at debug level.
	 */
	public static void writeLog(String tag, String msg) {
		if (LOG_SWITCH) {
			write(msg);
			Log.d(tag, msg);
		}
	}
	
	/**
	 * Returns true for every tag and level, so the level methods depend only on weatherPrint.
	 */
	public static boolean isLoggable(String tag, int level){
		return true;
	}
	
}
