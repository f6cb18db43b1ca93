/*
 * A process-wide singleton that remembers two settings files and an instance name. writeFiles
 * records both files and writes them from the given text unless both already exist.
 * readPrimaryFile and readSecondFile read them back; the primary read falls back to built-in text
 * and the second read to an empty string. Until writeFiles has run, both file fields are null, so
 * the reads return their fallbacks.
 */
package com.velronia.sradef.resource;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.cache.BackupManager;

import java.io.File;
import java.io.IOException;

import unnamed.StringDecoder;

/**
 * Holds a primary and a second settings file and the instance name.
 */
public class SettingsStore {

	private static final Object FILLER = "";

	private String instanceName;

	private File primaryFile;

	private File secondFile;

	private SettingsStore() {

	}

	public String getInstanceName() {
		if (this.instanceName == null) {
			// Without an explicit name, one is built from a fixed prefix and the current backup
			// description. The result can therefore change between calls.
			return StringDecoder.decode("") + BackupManager.getInstance().describeBackup();
		} else {
			return this.instanceName;
		}
	}

	public String readPrimaryFile() {
		// If file exists. Load it
		if (this.primaryFile != null && this.primaryFile.exists()) {
			try {
				return FileUtils2.readString(this.primaryFile);
			} catch (IOException e) {
				// A read failure is logged and falls through to the built-in text instead of
				// propagating.
				Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			}
		}

		// Fallback content when the file is missing or unreadable
		final StringBuffer buf = new StringBuffer();
		buf.append(StringDecoder.decode(""));
		buf.append(StringDecoder.decode(""));
		buf.append(StringDecoder.decode(""));
		buf.append(StringDecoder.decode(""));
		buf.append(StringDecoder.decode(""));
		buf.append(StringDecoder.decode(""));
		buf.append(FILLER);
		buf.append(StringDecoder.decode(""));
		buf.append(StringDecoder.decode(""));
		buf.append(StringDecoder.decode(""));
		buf.append(StringDecoder.decode(""));
		buf.append(StringDecoder.decode(""));

		return buf.toString();
	}

	public String readSecondFile() {
		// If file exists. Load it
		if (this.secondFile != null && this.secondFile.exists()) {
			try {
				return FileUtils2.readString(this.secondFile);
			} catch (IOException e) {
				Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			}
		}
		return "";
	}

	public void writeFiles(final File f1, String content, final File f2, String content2) {

		// Both files are remembered even when nothing gets written, so later reads use them.
		this.primaryFile = f1;
		this.secondFile = f2;

		// If both files exist, just return. We don't need to do anything
		if (f1.exists() && f2.exists()) {
			// If only one of the two files exists, both writes below still run.
			return;
		}

		try {
			// Each text passes through prepareText with 5000 before it is written. The two writes
			// share one try block, so if the first fails, the second file is not attempted.
			content = FileUtils2.prepareText(content, 5000);
			FileUtils2.writeString(f1, content);

			content2 = FileUtils2.prepareText(content2, 5000);
			FileUtils2.writeString(f2, content2);
		} catch (AppException ex) {
			Logger2.log(40000, this, StringDecoder.decode("") + ex.getMessage());
		} catch (Throwable e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}
	}

	public static SettingsStore getInstance() {
		if (instance == null) {
			instance = new SettingsStore();
		}
		return instance;
	}

	public void setInstanceName(final String name) {
		this.instanceName = name;
	}

	private static SettingsStore instance = null;
}
