package com.velronia.wefmanager.antivirus;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface Scanner2 {
	public ScanResult scan(File file);

	void writeXml(Document document, Element element, String cmd);

	public int getType();
	
	public boolean isEnabled();
	
	public String getName3();
	
}
