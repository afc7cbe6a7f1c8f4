/*
 * Returns the last segment of a path through java.io.File, without touching the file system.
 */
package com.app.core.util;

import java.io.File;

public final class FileNames {

	public static String getFileName(String filePath) {
		File file = new File(filePath);
		return file.getName();
	}
}
