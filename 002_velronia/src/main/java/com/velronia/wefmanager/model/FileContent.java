/*
 * Describes a file by its path, a loaded flag and a separately stored result string. readFileText
 * checks the flag first. Only when loaded is set does it read the file at filePath through a fresh
 * AppConfig; otherwise it returns decoded fixed text. So setFilePath must be called before
 * setLoaded(true).
 */
package com.velronia.wefmanager.model;

import com.velronia.wefmanager.config.AppConfig;

import java.io.File;

import unnamed.StringDecoder;

public class FileContent {

	private boolean loaded;
	private String filePath;
	private String result;

	public String getResult() {
		return result;
	}

	/**
	 * If filePath is null while loaded is set, new File throws NullPointerException. The result
	 * field is neither read nor written here.
	 */
	public String readFileText() {
		if (loaded) {
			AppConfig conf = new AppConfig();
			return conf.readText(new File(filePath), 1);
		} else {
			return StringDecoder.decode("");
		}
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}

}
