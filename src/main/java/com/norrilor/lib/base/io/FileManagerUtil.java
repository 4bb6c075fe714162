package com.norrilor.lib.base.io;

import java.io.File;

public class FileManagerUtil {

	/**
	 * Returns the file, made with its folders when missing; null when it can't be made.
	 */
	public static File getLocalFile(String dir, String name) {
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(folder, name);
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void deletFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
