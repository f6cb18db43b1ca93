/*
 * Keeps a list of extra directory-domain entries in an XML file in the server config folder,
 * reading each child element's tagged values into a TriggerSummary. loadEntries rebuilds the
 * shared in-memory list from disk. addEntry appends to that same list and then save rewrites the
 * whole file from it. Only domain, host, base DN and memberOf are written back, so the other four
 * loaded values do not survive a save.
 */
package com.velronia.wefmanager.core;

import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

/**
 * Stores additional directory domain entries in the AdditionalAD.xml file.
 */
public class AdditionalAdConfig extends XmlConfigBase {

	/**
	 * Shared by loadEntries and save; loadEntries returns this same list object, so a caller's
	 * reference is cleared and refilled by every later load.
	 */
	List<TriggerSummary> entries = new ArrayList<TriggerSummary>();

	private static final String TAG_AD_DOMAIN = "adDomain";
	private static final String TAG_AD_HOST = "adHost";
	private static final String TAG_BASE_DN = "baseDN";
	private static final String TAG_LDAP_TYPE = "ldapType";
	private static final String TAG_MEMBER_OF = "memberOf";
	private static final String TAG_RDN_ATTR = "rdnattr";
	private static final String TAG_UO_FILTER = "uofilter";
	private static final String TAG_UNATTR = "unattr";
	private static final String ROOT_TAG = "AdditionalAD";
	private static final String FILE_NAME = "AdditionalAD.xml";

	/**
	 * Resolved from ServerSettings on each call, so a changed config path is picked up without
	 * rebuilding this object.
	 */
	static File configFile() {
		return new File(ServerSettings.getInstance().getConfigFilePath(), FILE_NAME);
	}

	public static boolean isConfigured() {
		File file = configFile();
		return file.exists();
	}

	public List<TriggerSummary> loadEntries() {
		entries.clear();

		File f = configFile();
		// A missing file or a failed parse both give an empty list, not an error.
		if (!AdditionalAdConfig.isConfigured()) {
			return entries;
		}
		if (!loadFile(f)) {
			return entries;
		}

		Node node = findNode(StringDecoder.decode(""), 2);
		// Assumes findNode found the container; each of its element children is one entry.
		NodeList list = (NodeList) node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node n = list.item(i);

			// If this node is not an element, continue to the next one
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			// The TriggerSummary fields hold directory data here: path is the domain, title the
			// host, flags the base DN, argument memberOf, and comment the LDAP type.
			TriggerSummary ts = new TriggerSummary();
			ts.path = getValue(n, TAG_AD_DOMAIN);
			ts.title = getValue(n, TAG_AD_HOST);
			ts.flags = getValue(n, TAG_BASE_DN);
			ts.argument = getValue(n, TAG_MEMBER_OF);
			ts.comment = getValue(n, TAG_LDAP_TYPE);
			ts.expiry = getValue(n, TAG_UO_FILTER);
			ts.fileFilter = getValue(n, TAG_UNATTR);
			ts.program = getValue(n, TAG_RDN_ATTR);
			entries.add(ts);
			Logger2.log(10000, "AdditionalAD", StringDecoder.decode("") + ts.toString());
		}
		return entries;
	}

	/**
	 * Builds a new document from scratch and replaces the current one. The root holds a single
	 * container with one element per entry, and the result overwrites the file.
	 */
	private void save() {
		document = newDocument();
		Element root = document.createElement(StringDecoder.decode(""));
		document.appendChild(root);
		Element entries = document.createElement(StringDecoder.decode(""));
		for (int i = 0; i < this.entries.size(); i++) {
			Element domain = document.createElement(StringDecoder.decode(""));
			setValue(domain, TAG_AD_DOMAIN, this.entries.get(i).path);
			setValue(domain, TAG_AD_HOST, this.entries.get(i).title);
			setValue(domain, TAG_BASE_DN, this.entries.get(i).flags);
			// A null memberOf is stored as an empty value; the other fields are passed through
			// unchanged.
			setValue(domain, TAG_MEMBER_OF, this.entries.get(i).argument == null ? "" : this.entries.get(i).argument);
			entries.appendChild(domain);
		}
		root.appendChild(entries);
		writeTo(configFile());
	}

	/**
	 * A new instance starts with an empty list, so call loadEntries first, or the saved file will
	 * hold only the entries added since construction.
	 */
	public void addEntry(TriggerSummary ts) {
		this.entries.add(ts);
		save();
	}

}
