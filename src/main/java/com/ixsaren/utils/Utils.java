package com.ixsaren.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * Downloads a club logo into the app's folder of the external storage and returns the file's
	 * path, or null when the download fails.
	 */
	public static String saveLogoToSdCard(String logoUrl) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ixsaren/files/logos");
		dir.mkdirs();
		try (InputStream in = new URL(logoUrl).openStream()) {
			File file = new File(dir, Integer.toHexString(logoUrl.hashCode()) + ".png");
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Formats a date with the pattern in French; a missing date gives "". */
	public static String formatDateStandard(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.FRANCE).format(date);
	}
}
