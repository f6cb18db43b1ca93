package com.velronia.files;

import unnamed.StringDecoder;

import java.io.File;

/**
 * Helper class to locate program files.
 */
public class FileLocator {

	/**
	 * Uses {@link FileLocator#locateFile(LocationType)} to look for the given
	 * type of file. If not found, returns a file object for the folder named by
	 * a system property. The returned file is not guaranteed to exist.
	 * 
	 * @return - the file for the given type. Returned file is not guaranteed to
	 *         exist.
	 */
	public File resolveFile(LocationType type) {
		File f = locateFile(type);
		if (f == null || !f.exists()) {
			f = new File(System.getProperty(StringDecoder.decode("")));
		}
		return f;
	}

	/**
	 * Gives the location of a file. For the folder type the folder itself is
	 * checked; for any other type the primary and then the secondary file name
	 * is looked up inside that folder.
	 * 
	 * @return name of the file, including its path, if found; null otherwise.
	 */
	public File locateFile(LocationType type) {

		// Base folder, taken from a system property
		String folderName = System.getProperty(StringDecoder.decode(""));
		if (type == LocationType.FOLDER) {
			File f = new File(folderName);
			if (f.exists()) {
				return f;
			} else {
				return null;
			}
		}

		// Check for primary name in the folder
		File file = new File(folderName, getPrimaryFileName(type));
		if (file.exists()) {
			return file;
		}

		// Check for secondary name in the folder
		file = new File(folderName, getSecondaryFileName(type));
		if (file.exists()) {
			return file;
		}

		return null;
	}

	/**
	 * Returns the primary name of the given file type.
	 */
	private String getPrimaryFileName(LocationType type) {
		if (type == LocationType.LOG_FILE) {
			return StringDecoder.decode("");
		} else if (type == LocationType.CONFIG_FILE) {
			return StringDecoder.decode("");
		} else if (type == LocationType.WORK_FILE) {
			return StringDecoder.decode("");
		} else if (type == LocationType.DATA_FILE) {
			return StringDecoder.decode("");
		} else if (type == LocationType.STATE_FILE) {
			return StringDecoder.decode("");
		} else {
			return StringDecoder.decode("");
		}
	}

	/**
	 * Returns the secondary name to the corresponding file type.
	 */
	private String getSecondaryFileName(LocationType type) {
		if (type == LocationType.LOG_FILE) {
			return StringDecoder.decode("");
		} else if (type == LocationType.CONFIG_FILE) {
			return StringDecoder.decode("");
		} else if (type == LocationType.WORK_FILE) {
			return StringDecoder.decode("");
		} else if (type == LocationType.DATA_FILE) {
			return StringDecoder.decode("");
		} else if (type == LocationType.STATE_FILE) {
			return StringDecoder.decode("");
		} else {
			return StringDecoder.decode("");
		}
	}
}
