/*
 * Reads one number from an XML settings file by scanning sibling elements for a pair of integer
 * attributes that match the caller's group and value. The file path is worked out once and cached
 * in settingsXml, but findValue loads and parses the file again on every call through the
 * loadContent and findNode helpers it inherits. main prints three such lookups as formatted
 * numbers.
 */
package com.velronia.wefmanager.support;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.codes.AbstractSettings;
import com.velronia.wefmanager.model.StatusText;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import unnamed.StringDecoder;

public class ConfigValueReader extends AbstractSettings {
	
	/**
	 * Settings file path; null until the first findValue call builds it, then reused by later
	 * calls.
	 */
	private String settingsXml;
	
	//=====================================================================================
	public static void main(String[] args) {
		ConfigValueReader settings = new ConfigValueReader ();
		System.out.println (StringDecoder.decode("") + FileUtils2.formatNumber(settings.findValue (0x1C, 0x1)));
		System.out.println (StringDecoder.decode("") + FileUtils2.formatNumber(settings.findValue (0x21, 0x1)));
		System.out.println (StringDecoder.decode("") + FileUtils2.formatNumber(settings.findValue (0x22, 0x1)));
	}
	
	
	//=====================================================================================
	/**
	 * Returns the value of the first setting element whose two numeric attributes match
	 * the given ones, or -1 if there is none or the settings cannot be loaded.
	 */
	public double findValue (int group, int value) {
		try {
			if (settingsXml == null) {
				settingsXml = FileUtils2.normalize(StatusText.getInstance().describeWithSuffix(false) + StringDecoder.decode(""));
			}
			// The file is opened and parsed on every call, so a change on disk shows up in the
			// next lookup.
			loadContent(FileUtils2.open (settingsXml));

			Node rootNode = findNode(StringDecoder.decode(""), 2);
			if (rootNode  == null) return -1.0;
			
			Node settingNode = rootNode;	
			// The scan is capped at 10000 nodes; reaching the cap without a match returns -1.0, as
			// running out of siblings does.
			for (int i=0; i < 10000; i++) {			
				if (settingNode.getNodeType() == Node.ELEMENT_NODE) {		
					// A missing attribute comes back from getAttribute as an empty string, so
					// parseInt or parseDouble throws and the empty catch skips that element.
					try {
						int groupAttr = Integer.parseInt(((Element) settingNode).getAttribute(StringDecoder.decode("")));
						int valueAttr = Integer.parseInt(((Element) settingNode).getAttribute(StringDecoder.decode("")));
						double val = Double.parseDouble(((Element) settingNode).getAttribute(StringDecoder.decode("")));
						// The first element that matches wins, and later duplicates are never
						// read.
						if (groupAttr == group && valueAttr == value) {		
							return val;
						}
					} catch (Exception e) {}
				}
				
				// The scan starts at the node findNode returned and walks forward through its
				// siblings only, never into children.
				settingNode = settingNode.getNextSibling();
				if (settingNode == null ) return -1.0;			
			}
			
			return -1.0;
		} catch (ErrorCodeException e) {
			PerfLog.logAt(30000, this, StringDecoder.decode(""));
			// A stored value of -1.0 looks the same to callers as a lookup that failed.
			return -1.0;
		}
	}

	
}
