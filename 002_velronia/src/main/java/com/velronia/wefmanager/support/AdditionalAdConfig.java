/*
 * Keeps a list of host entries in an XML file in the server home directory, using the load, save
 * and element helpers of AbstractSettings. loadEntries refills the list from the file, and
 * addEntry appends one entry and then rewrites the whole file from the list. The file is rebuilt
 * only from the in-memory list, so call loadEntries before addEntry or the existing entries in the
 * file are replaced by just the added ones.
 */
package com.velronia.wefmanager.support;

import com.velronia.codes.AbstractSettings;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

/**
 * Reads and writes the file AdditionalAD.xml.
 */

public class AdditionalAdConfig extends AbstractSettings {
    private static final String RDN_ATTR_TAG = "rdnattr";
    private static final String UO_FILTER_TAG = "uofilter";
    private static final String UN_ATTR_TAG = "unattr";
    private static final String MEMBER_OF_TAG = "memberOf";
    private static final String BASE_DN_TAG = "baseDN";
    private static final String LDAP_TYPE_TAG = "ldapType";
    private static final String AD_HOST_TAG = "adHost";
    private static final String AD_DOMAIN_TAG = "adDomain";
    private static final String LOG_SOURCE = "AdditionalAD";
    private static final String CONFIG_FILE_NAME = "AdditionalAD.xml";

    /**
     * Shared by loadEntries and saveEntries; loadEntries returns this same list object, so a
     * caller's reference is cleared and refilled by the next load.
     */
    List<HostConfig> entries = new ArrayList<HostConfig>();

    public AdditionalAdConfig() {
        super();
    }

    public List<HostConfig> loadEntries() {
        entries.clear();

        // A missing file and a failed parse both yield the empty list rather than an error.
        if(!configExists()) {
            return entries;
        }

        if (load(getConfigFile()) == false) {
            return entries;
        }

        NodeList nl = findElement(StringDecoder.decode(""), 2).getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node entryNode = nl.item(i);
            // Whitespace text and comments between entry elements are skipped, so only element
            // children become entries.
            if (entryNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            HostConfig entry = new HostConfig();

            // Each field takes the text of the child element whose tag constant appears on its
            // line.
            entry.domain = getChildText(entryNode, AD_DOMAIN_TAG);
            entry.hostName = getChildText(entryNode, AD_HOST_TAG);
            entry.username = getChildText(entryNode, BASE_DN_TAG);
            entry.password = getChildText(entryNode, MEMBER_OF_TAG);
            entry.extra = getChildText(entryNode, LDAP_TYPE_TAG);
            entry.comment = getChildText(entryNode, UO_FILTER_TAG);
            entry.protocol = getChildText(entryNode, UN_ATTR_TAG);
            entry.label = getChildText(entryNode, RDN_ATTR_TAG);

            entries.add(entry);
            PerfLog.logAt(10000, LOG_SOURCE, StringDecoder.decode("") + entry.toString());
        }
        return entries;
    }

    public static boolean configExists() {
        return getConfigFile().exists();
    }
    
    private void saveEntries() {
        // Starts a fresh document on every call, so the file is fully rewritten from entries; four
        // values per entry are written, and a null password is written as empty text.
        doc = newDocument();

        Element root = doc.createElement(StringDecoder.decode(""));

        doc.appendChild(root);
        Element ag = doc.createElement(StringDecoder.decode(""));
        for (int i = 0; i < entries.size(); i++) {
            Element machine = doc.createElement(StringDecoder.decode(""));
            addChild(machine, AD_DOMAIN_TAG, entries.get(i).domain);
            addChild(machine, AD_HOST_TAG, entries.get(i).hostName);
            addChild(machine, BASE_DN_TAG, entries.get(i).username);
            addChild(machine, MEMBER_OF_TAG, entries.get(i).password == null ? "" : entries.get(i).password);
            ag.appendChild(machine);
        }
        root.appendChild(ag);

        save(getConfigFile());
    }

    public void addEntry(HostConfig entry) {
        entries.add(entry);
        saveEntries();
    }


    /**
     * Resolved anew on each call from the server configuration's home directory.
     */
    static File getConfigFile() {
        return new File(ServerConfig.getInstance().getHomeWithSeparator(), CONFIG_FILE_NAME);
    }
}
