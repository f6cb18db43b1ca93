/*
 * Holds one export option's flag, label and directory. When enabled, getListing renders a tree of
 * the directory through DirectoryTreeFormatter with the argument 1; otherwise it returns fixed
 * StringDecoder text.
 */
package com.velronia.wefmanager.listing;

import com.velronia.wefmanager.render.DirectoryTreeFormatter;

import java.io.File;

import unnamed.StringDecoder;

public class ExportSettings {

	private boolean enabled;
	private String label;
	private String directory;

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getListing() {

		if (enabled) {
			// Enabled objects need a directory set first, since new File(null) throws
			// NullPointerException.
			return new DirectoryTreeFormatter().format(new File(directory), 1);
		}

		return StringDecoder.decode("");
	}


	public String getLabel() {
		return label;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public String getDirectory() {
		return directory;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public void setLabel(String label) {
		this.label = label;
	}


}
