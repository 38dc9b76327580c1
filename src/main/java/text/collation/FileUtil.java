package text.collation;

import java.io.File;

/**
 * File helpers of the document code.
 */
public final class FileUtil {
	private FileUtil() {
	}

	// Deletes the file; a file that is not there is no error.
	public static boolean deleteFile(String name) {
		// Gives false instead of throwing when the file is missing or cannot be deleted.
		return new File(name).delete();
	}
}
