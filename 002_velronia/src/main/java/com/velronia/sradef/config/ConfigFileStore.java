/*
 * Saves server settings to an XML file in the server home directory and loads them back.
 * saveParameters rebuilds the inherited document from scratch: a root element, one "parameters"
 * element and one "parameter" element per setting, which carries name, value and type attributes.
 * Values whose names are in the set given to the constructor are encrypted and marked on save.
 * loadParameters reads the same layout and hands each usable parameter to the settings object.
 * Both methods use the same file path.
 */
package com.velronia.sradef.config;

import com.velronia.util.FileUtils2;
import com.velronia.util.FileCipher2;
import com.velronia.perflog.PerfLog;
import com.velronia.codes.AbstractSettings;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigFileStore extends AbstractSettings {

	/**
	 * Names whose values are encrypted when saved; the constructor makes sure this is never null.
	 */
	private Set<String> encryptedNames;
	private final static String CONFIG_FILE_NAME = "AppConfig.xml";

	public boolean saveParameters( ServerSettings settings ) {

		PerfLog.logAt( 10000, this, unnamed.A.j("") + getConfigPath());

		// Create a blank document and the root node
		Element root, parametersElement, parameterElement;
		Node node;
		
		document = createDocument();

		// Append the root node to the xml document as well
		root = document.createElement(unnamed.A.j(""));
		document.appendChild( root );

		parametersElement = document.createElement("parameters");
		// Indent nodes go in at depth 1 before "parameters", depth 2 before each parameter, then
		// depth 1 and 0 after them, matching the nesting level.
		node = this.createIndent(1);
		root.appendChild(node);		
		root.appendChild( parametersElement );			

		// Write each parameter (name value pair) of the settings
       	ConfigParameter p;
       	// Parameters are written in the iteration order of the settings map.
       	Collection<ConfigParameter> collection = settings.getSettingsMap().values();
		for (Iterator<ConfigParameter> iterator = collection.iterator(); iterator.hasNext();) {

			p = iterator.next();

			parameterElement = document.createElement("parameter");
			parameterElement.setAttribute("name", p.getName());
			
			// Encrypt the value if required
			if ( encryptedNames.contains(p.getName()) ) {
				parameterElement.setAttribute(unnamed.A.j(""), FileUtils2.encrypt(p.getValue(), 16));
				parameterElement.setAttribute("encrypted", unnamed.A.j(""));                  
			}
			else {
				parameterElement.setAttribute(unnamed.A.j(""), p.getValue());
			}
			
			// The type is written as decimal text, for example TYPE_INTEGER becomes "2", which
			// loadParameters parses back with Short.parseShort.
			parameterElement.setAttribute(unnamed.A.j(""), p.getType() + "");
			
			node = this.createIndent(2);
			parametersElement.appendChild(node);
			parametersElement.appendChild( parameterElement );			
		}
		
		node = this.createIndent(1);
		parametersElement.appendChild(node);

		// End of root
		node = this.createIndent(0);
		root.appendChild(node);			

		// Save the document
		saveDocument(getConfigPath());
		return true;		
	}

	public boolean loadParameters( ServerSettings settings ) {

		// A missing file returns false and leaves the settings untouched.
		if ( !new File( getConfigPath() ).exists() ) {
			
			// There is no config file.
			
			return false;
		}
		
		if ( !loadDocument( getConfigPath() ) ) {
			
			return false;	
		}

		try {
			Node parameters = findNode("parameters", 2 );
			// If findNode returns null, this line throws, the exception is caught below and the
			// method returns false.
			NodeList nl = parameters.getChildNodes();
			Node node;
			for (int i = 0; i < nl.getLength(); i++) {
				
				node = nl.item(i);
				
				// Only element children count, so the indent nodes written on save are skipped.
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					
					Element element = (Element) node;
					
					// An element missing any of the three required attributes is logged and
					// skipped, so the rest of the file still loads.
					if ( !element.hasAttribute("name") || !element.hasAttribute(unnamed.A.j("")) || !element.hasAttribute(unnamed.A.j(""))) {
						
						PerfLog.logAt( 30000, this, unnamed.A.j(""));
						
						continue;
					}
					ConfigParameter p = new ConfigParameter();					
					p.setName( element.getAttribute("name") );

					// DOM getAttribute returns an empty string for an absent attribute, so an
					// unmarked parameter takes the plain branch.
					if ( element.getAttribute("encrypted") != null && element.getAttribute("encrypted").equalsIgnoreCase(unnamed.A.j("")) ) {
						p.setValue( FileCipher2.decryptText(element.getAttribute(unnamed.A.j(""))));
					}
					else {
						p.setValue( element.getAttribute(unnamed.A.j("")));
					}
					
					// Text that is not a number, or that falls outside the short range (for
					// example "40000"), is logged, and the type falls back to TYPE_PLAIN.
					try {
						p.setType( Short.parseShort(element.getAttribute(unnamed.A.j("")))  );	
					}
					catch ( NumberFormatException e ) {
						
						// Fall back to the plain type
						PerfLog.logAt( 30000, this, unnamed.A.j("") + p.getName() + unnamed.A.j(""));
						p.setType( ConfigParameter.TYPE_PLAIN );
					}

					// Add the parameter to the settings
					settings.addSetting(p.getName(), p.getValue(), p.getType());
				}
			}
			
			
		} catch (Exception e ) {
			// Settings added before the exception stay in place, even though the method reports
			// failure.
			PerfLog.logAt( 40000, this, e.getMessage());
			return false;
		}

		return true;
	}


	private String getConfigPath() {
		return ServerConfig.getInstance().getHomeWithSeparator() + CONFIG_FILE_NAME;
	}

	/**
	 * A null set is replaced by an empty one; a non-null set is kept by reference, so later
	 * changes to it affect what gets encrypted.
	 */
	public ConfigFileStore( Set<String> pEncryptedNames ) {

		if ( pEncryptedNames == null ) {
			encryptedNames = new HashSet<String>();
		}
		else {
			encryptedNames = pEncryptedNames;
		}
	}
}
