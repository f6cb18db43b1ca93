package com.velronia.wefmanager.dfd.firewall;

import com.velronia.lookup.XmlSettings;

import unnamed.StringDecoder;

public class FirewallScriptResult {
	private int exitCode;
	/**
	 * Parsed output of the script.
	 * @see FirewallPortManager#parseScriptOutput
	 */
	private XmlSettings output = null;

	public FirewallScriptResult(int ec){
		this.exitCode = ec;
	}

	public FirewallScriptResult(int ec, XmlSettings output){
		this.exitCode = ec;
		this.output = output;
	}
	/**
	 * @return the exitCode
	 */
	public int getExitCode() {
		return exitCode;
	}

	/**
	 * @param exitCode the exitCode to set
	 */
	public void setExitCode(int exitCode) {
		this.exitCode = exitCode;
	}

	/**
	 * @return the output
	 */
	public XmlSettings getOutput() {
		return output;
	}

	/**
	 * @param output the output to set
	 */
	public void setOutput(XmlSettings output) {
		this.output = output;
	}

	@Override
	public String toString(){
		if ( output == null ){
			return StringDecoder.decode("");
		}
		return output.getText();
	}

}
