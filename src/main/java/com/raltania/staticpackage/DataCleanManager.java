/*
 * Walks the internal cache dir and, when storage is mounted, the external one, either summing
 * their file sizes for display or deleting their contents.
 */
package com.raltania.staticpackage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of the app's cache dirs. The size text is "0K" for an empty cache; any other
 * size has a non-zero digit, so StaticData.getNumbers gives "0" only for an empty cache.
 */
public class DataCleanManager {

	private static File[] cacheDirs(Context c) {
		// Without mounted storage the second entry is null; sizeOf and clear both treat null as
		// nothing.
		File ext = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? c.getExternalCacheDir() : null;
		return new File[] { c.getCacheDir(), ext };
	}

	public static String getTotalCacheSize(Context c) {
		long size = 0;
		for (File dir : cacheDirs(c)) {
			size += sizeOf(dir);
		}
		return formatSize(size);
	}

	public static void clearAllCache(Context c) {
		for (File dir : cacheDirs(c)) {
			clear(dir);
		}
	}

	private static long sizeOf(File f) {
		if (f == null || !f.exists()) {
			return 0;
		}
		if (!f.isDirectory()) {
			return f.length();
		}
		long size = 0;
		// listFiles returns null for a dir that cannot be listed, which counts as empty.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/** Deletes what the dir holds; the dir itself stays. */
	private static void clear(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Children are emptied first because File.delete cannot remove a directory that still
			// holds files.
			clear(child);
			child.delete();
		}
	}

	/**
	 * Each step divides by 1024: 500 gives "500B" and 1536 gives "1.50KB".
	 */
	private static String formatSize(long bytes) {
		if (bytes == 0) {
			return "0K";
		}
		if (bytes < 1024) {
			return bytes + "B";
		}
		DecimalFormat f = new DecimalFormat("0.00");
		double kb = bytes / 1024.0;
		if (kb < 1024) {
			return f.format(kb) + "KB";
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return f.format(mb) + "MB";
		}
		return f.format(mb / 1024) + "GB";
	}
}
