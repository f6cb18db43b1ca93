/*
 * Common contract of the pluggable scanners: scan one file, write settings into an XML element,
 * and report a type code, an enabled flag and a name. writeConfig just forwards to writeXml.
 */
package com.velronia.wefmanager.antivirus;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.velronia.wefmanager.scanner.ScanResult;
import com.velronia.wefmanager.scanner.VirusScanner;

public interface Scanner2 extends VirusScanner {
	public ScanResult scan(File file);

	void writeXml(Document document, Element element, String cmd);

	default void writeConfig(Document document, Element element, String cmd) {
		writeXml(document, element, cmd);
	}

	public int getType();
	
	public boolean isEnabled();
	
	public String getName3();
	
}
