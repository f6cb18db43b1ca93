/*
 * Describes one session folder for a listing. The constructor checks that the folder exists and is
 * a directory, looks up its session record by folder name, and throws ConfigException when any
 * check fails. It copies the record's label and extra data, counts entries minus one for the meta
 * file, and sums the sizes of all other entries. getLabel and getIcon then pick text and an icon
 * from the folder name.
 */
package com.velronia.wefmanager.listing;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.support.SessionManager;

import java.io.File;

import unnamed.StringDecoder;

public class FolderInfo {

	private static final String IMPORT_ICON = "glyphicon glyphicon-import";
	private static final String EXPORT_ICON = "glyphicon glyphicon-export";
	public String typeName;
	public String displayName;
	public String folderName;
	public String sizeText;

	/**
	 * Stays 0 when the folder cannot be listed, and sizeText stays null in that case.
	 */
	public int fileCount;

	public String getLabel() {

		if (this.folderName.startsWith("")) {
			return StringDecoder.decode("");
		} else {
			return StringDecoder.decode("");
		}

	}

	public String getIcon() {

		if (this.folderName.startsWith("")) {
			return EXPORT_ICON;
		} else {
			return IMPORT_ICON;
		}

	}


	public FolderInfo(File fldr) throws ConfigException  {

		if (fldr == null || !fldr.exists()) {
			throw new ConfigException(StringDecoder.decode(""));
		}

		if (!fldr.isDirectory()) {
			throw new ConfigException(StringDecoder.decode("")+fldr.getAbsolutePath());
		}

		SessionManager.SessionRecord fr = SessionManager.getInstance().loadSession(fldr.getName());

		if (fr == null) {
			throw new ConfigException(StringDecoder.decode("")+fldr.getName());
		}

		this.displayName = fr.getLabel();
		this.typeName = fr.getExtraData();

		File[] list = fldr.listFiles();
		if (list == null ) {
			// Folder could not be listed; count and size stay unset
		} else {
			// Assumes the meta file is present, so an empty folder gives -1; subdirectories count
			// as entries too.
			this.fileCount = list.length - 1; // 1 for the meta file

			long tot = 0;
			for (File file : list) {

				if (file.getName().equals("syn_QSmeta.txt")) {
					// Skip it
				} else {
					// File.length of a subdirectory is added as well, and subdirectories are not
					// descended into.
					tot = tot + file.length();
				}
			}

			this.sizeText = FileUtils2.formatSize(tot);
		}

		// The folder name is the session key passed to loadSession above and is what getLabel and
		// getIcon test.
		this.folderName = fldr.getName();



	}

}
