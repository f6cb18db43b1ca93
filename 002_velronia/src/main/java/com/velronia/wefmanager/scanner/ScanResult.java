package com.velronia.wefmanager.scanner;

import java.io.File;

/**
 * Records result of running a scan on a file.
 */
public class ScanResult {
	private String virusName;
	private boolean infected = false;
	private File file;
	private String message;
	private String output;
	
	public ScanResult () {
	}

	/**
	 * @param m - some useful message that describes what happened.
	 */
	public void setMessage (String m) {
		message = m;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setInfected(boolean infected) {
		this.infected = infected;
	}
	
	public void setVirusName(String vn) {
		virusName = vn;
	}
	
	public String getMessage () { return message; }
	public File getFile() { return file; }
	public String getVirusName() { return virusName; }
	public boolean isInfected() { return infected; }
	public void setOutput(String output) { this.output = output; }
	public String getOutput() { return output; }
}
