package apps.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOpreateUtils {
	private static final String TAG = "FileOpreateUtils";

	/**
	 * Copies from to to. Nothing happens when from is missing, or when to exists and overwrite is
	 * false.
	 */
	public static void copyfile(File from, File to, boolean overwrite) {
		if (!from.exists() || !from.isFile()) {
			Log.d(TAG, "no source file " + from);
			return;
		}
		if (to.exists() && !overwrite) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.d(TAG, "copy failed: " + e);
			if (out != null)
				to.delete();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				// ignore errors on close
			}
		}
	}
}
