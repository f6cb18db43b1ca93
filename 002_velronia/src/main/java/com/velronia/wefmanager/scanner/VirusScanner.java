/*
 * Contract for a scan provider: a name, a type code and an enabled state, a scan of one file, and
 * a way to write its settings into a config element.
 */
package com.velronia.wefmanager.scanner;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface VirusScanner {
    public String    getName3 ();

    ScanResult       scan (File file);
    boolean          isEnabled ();

    int              getType ();
    
    public void      writeConfig (Document doc, Element e, String ELEMENT_PAYLOAD);
}
