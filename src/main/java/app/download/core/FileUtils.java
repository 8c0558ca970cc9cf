/*
 * Makes sure a file exists by creating missing parent directories and an empty file, returning
 * null if either step fails.
 */
package app.download.core;

import java.io.File;

class FileUtils {
	
	public static File prepareFile(File f) {
		try {
			final File dir = f.getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs())
				return null;
			if (!f.exists() && !f.createNewFile())
				return null;
			return f;
		} catch (Exception e) {
			return null;
		}
	}
}
