/*
 * Keeps a table of NodeInfo entries keyed by attribute name and exposes it through one shared
 * instance. The first getInstance call registers every entry of the static definitions array, then
 * copies selected entries into static shortcut fields and marks three of them changed. Lookups all
 * go through getEntry. The predicates isLeafType, isTypeM and isEnabled return false for names
 * with no entry, and otherwise test the entry's getOwner result or its specified flag. ensureEntry
 * adds an entry when one is missing and marks it specified. The shortcut fields are written only
 * inside getInstance, so they stay null until that method has run once.
 */
package com.velronia.dom;

import java.util.Hashtable;
import java.util.Map;

import unnamed.StringDecoder;

/**
 * Registry of the known attribute entries, keyed by attribute name.
 */
public class AttributeRegistry {

    /**
     * Raw map from attribute name to its NodeInfo. Hashtable rejects null keys, so getEntry with a
     * null name and register with an entry whose getName is null both throw NullPointerException.
     * The cast in getEntry is needed because the map is untyped.
     */
    private Map entries = new Hashtable();;
    /**
     * Shared registry, created lazily. It stays null until the first getInstance call and is never
     * reset afterwards.
     */
    private static AttributeRegistry instance;

    /**
     * Returns the reference to the singleton instance, creating and filling it on first use.
     */
    public static AttributeRegistry getInstance() {
	// Setup runs only while instance is null, so later calls reuse the filled registry and never
	// register the definitions twice.
	if (instance == null) {
	    // The instance is assigned before the loop because register and the getEntry lookups below
	    // are called on it.
	    instance = new AttributeRegistry();

	    // Definitions are registered in array order through Map.put. If two definitions share a
	    // name, the later one replaces the earlier one, and only the later one is reachable.
	    for (int i = 0; i < definitions.length; i++)
		instance.register(definitions[i]);

	    // Shortcut lookups run only after every definition is in the map. A name with no
	    // registered entry leaves its field null rather than failing here.
	    tagEntry = instance.getEntry(StringDecoder.decode(""));
	    nameEntry = instance.getEntry(StringDecoder.decode(""));

	    // These two lookups pass literals directly instead of decoded names. Each field is still
	    // null if no entry has that exact key.
	    versionEntry = instance.getEntry("");
	    emptyEntry = instance.getEntry("");
	    // The field assigned here is one of the three whose setChanged call below needs the lookup
	    // to succeed.
	    idEntry = instance.getEntry(StringDecoder.decode(""));
	    lockedEntry = instance.getEntry(StringDecoder.decode(""));
	    debugEntry = instance.getEntry(StringDecoder.decode(""));

	    // Fields are filled in groups that mirror the order of the static field declarations.
	    anyEntry = instance.getEntry(StringDecoder.decode(""));
	    listEntry = instance.getEntry(StringDecoder.decode(""));
	    hrefEntry = instance.getEntry(StringDecoder.decode(""));
	    rootEntry = instance.getEntry(StringDecoder.decode(""));
	    codeEntry = instance.getEntry(StringDecoder.decode(""));
	    baseEntry = instance.getEntry(StringDecoder.decode(""));

	    // The three fields assigned here, together with lockedEntry, receive setChanged(true) just
	    // below.
	    editableEntry = instance.getEntry(StringDecoder.decode(""));
	    strictEntry = instance.getEntry(StringDecoder.decode(""));
	    eventEntry = instance.getEntry(StringDecoder.decode(""));
	    bodyEntry = instance.getEntry(StringDecoder.decode(""));
	    endEntry = instance.getEntry(StringDecoder.decode(""));

	    // Each of these calls goes through a shortcut field, so it throws NullPointerException if
	    // that lookup above found no entry. The flag is set on the shared NodeInfo object, so
	    // every holder of that entry sees the change.
	    lockedEntry.setChanged(true);
	    editableEntry.setChanged(true);
	    strictEntry.setChanged(true);
	}

	// Every call after the first returns this same object without rebuilding anything.
	return instance;
    }

    /**
     * Determines if the specified attribute entry is of the CDATA type.
     */
    public boolean isLeafType(String name) {
	// A name with no entry gives null here, which the next check turns into false instead of an
	// exception.
	NodeInfo e = getEntry(name);
	// Compares the entry's getOwner result by reference against the CDATA constant of
	// AttributeType.
	if (e != null && e.getOwner() == AttributeType.CDATA)
	    return true;
	// Reached both for unknown names and for known entries whose getOwner result is something
	// other than CDATA.
	return false;
    }

    /**
     * This method returns the attribute entry for the specified attribute
     * 
     * @param ref
     *            name reference of the attribute
     * @return the entry, or null if the reference has no name
     */
    public NodeInfo getAttribute(NodeRef ref) {
	// A reference without a name returns null before the map is touched. This avoids the Hashtable
	// exception for a null key.
	if (ref.name != null)
	    return getEntry(ref.name);
	return null;
    }

    /**
     * Determines if the attribute type is MARK for the specified name
     */
    public boolean isTypeM(String name) {
	// Same lookup as isLeafType, but tests against MARK. The definitions table lists its MARK
	// entries as two consecutive runs near its end, one using the short 1052 and one using 128.
	NodeInfo e = getEntry(name);
	// Reference comparison, so only the exact MARK constant counts.
	if (e != null && e.getOwner() == AttributeType.MARK)
	    return true;
	return false;
    }

    /**
     * Determines if the specified attribute entry is enabled or not
     */
    public boolean isEnabled(String name) {
	// True only when an entry exists and its specified flag is set. Calling ensureEntry for the
	// name first makes this return true.
	NodeInfo e = getEntry(name);
	if (e != null && e.isSpecified())
	    return true;
	return false;
    }

    /**
     * Returns the associated entry for the specified attribute, if any.
     */
    public NodeInfo getEntry(String name) {
	// Returns null for a name that was never registered. The caller must check for null, as the
	// predicates above do.
	return (NodeInfo) entries.get(name);
    }

    /**
     * Makes sure an entry exists for the specified attribute and locks it.
     */
    public void ensureEntry(String name) {
	// A name that already has an entry keeps that entry and its settings; only the specified flag
	// changes below.
	NodeInfo e = getEntry(name);
	if (e == null) {
	    // A missing name gets a new entry with the short 448 and a null third argument. The same
	    // short is used by several LINK, LIST and TOKEN definitions.
	    e = new NodeInfo(name, (short) 448, null);
	    // Stored under the new entry's own name, so later getEntry calls for this name find it.
	    register(e);
	}
	// Runs for both new and existing entries, so after this call isEnabled returns true for the
	// name.
	e.setSpecified(true);
    }

    /**
     * Registers a new entry into the registry
     * 
     * @return the entry previously registered under the same name, if any
     */
    public NodeInfo register(NodeInfo pair) {
	// Map.put replaces any entry with the same name and returns the replaced one. It returns null
	// when the name was new.
	return (NodeInfo) entries.put(pair.getName(), pair);
    }

    /**
     * Static shortcuts into the shared registry, assigned only inside getInstance. Code that reads
     * them before the first getInstance call sees null.
     */
    protected static NodeInfo tagEntry;
    protected static NodeInfo nameEntry;
    protected static NodeInfo versionEntry;
    protected static NodeInfo emptyEntry;
    protected static NodeInfo codeEntry;
    protected static NodeInfo idEntry;
    protected static NodeInfo baseEntry;
    protected static NodeInfo lockedEntry;
    protected static NodeInfo editableEntry;
    protected static NodeInfo strictEntry;
    protected static NodeInfo debugEntry;
    protected static NodeInfo anyEntry;

    /**
     * Assigned in the second group of lookups in getInstance, together with anyEntry, rootEntry,
     * codeEntry and baseEntry.
     */
    protected static NodeInfo listEntry;
    protected static NodeInfo hrefEntry;
    protected static NodeInfo rootEntry;
    protected static NodeInfo eventEntry;

    /**
     * Assigned in the last group of lookups, just before the three setChanged calls.
     */
    protected static NodeInfo bodyEntry;
    protected static NodeInfo endEntry;

    // These are the list of pre-defined attributes.
    private static final NodeInfo[] definitions = {
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.URI),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.DEBUG),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.IDENTIFIER),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.CDATA),
	    new NodeInfo(StringDecoder.decode(""), (short) 64, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.HOST),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.FLAG),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.ZONE),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.CDATA),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.FLAG),
	    new NodeInfo(StringDecoder.decode(""), (short) 448, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.FLAG),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 30, AttributeType.TEXT),
	    new NodeInfo(StringDecoder.decode(""), (short) 30, AttributeType.TEXT),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.IDENTIFIER),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.TEXT),
	    new NodeInfo("", (short) 28, AttributeType.URI),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new NodeInfo("", (short) 28, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.HASH),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.DEBUG),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.FLAG),
	    new NodeInfo(StringDecoder.decode(""), (short) 24, AttributeType.DIGIT),
	    new NodeInfo(StringDecoder.decode(""), (short) 30, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 30, AttributeType.KEY),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.CDATA),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.GROUP),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.ALIAS),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.DEBUG),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.ENTITY),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.GUID),
	    new NodeInfo(StringDecoder.decode(""), (short) 24, AttributeType.UNIT),
	    new NodeInfo(StringDecoder.decode(""), (short) 448, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 448, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 448, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.ENTITY),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.TEXT),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.CDATA),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.OPTION),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new NodeInfo("", (short) 28, AttributeType.VALUE),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.OPTION),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 64, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 64, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.FLAG),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new NodeInfo(StringDecoder.decode(""), (short) 448, AttributeType.CDATA),
	    new NodeInfo(StringDecoder.decode(""), (short) 24, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 24, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.SCOPE),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.INDEX),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new NodeInfo("", (short) 3103, AttributeType.CODE),
	    new NodeInfo(StringDecoder.decode(""), (short) 30, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 16, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 8, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.FILTER),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.FILTER),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.MODE),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.JUMP),
	    new NodeInfo(StringDecoder.decode(""), (short) 24, AttributeType.VERSION),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 30, AttributeType.EXTENT),
	    new NodeInfo(StringDecoder.decode(""), (short) 448, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 448, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 448, AttributeType.LIST),
	    new NodeInfo("", (short) 26, AttributeType.LINK),
	    new NodeInfo("", (short) 28, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.CDATA),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.BLOCK),
	    new NodeInfo("", (short) 26, AttributeType.FLAG),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 128, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 30, AttributeType.DEBUG),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new NodeInfo(StringDecoder.decode(""), (short) 30, AttributeType.FRAME),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 28, AttributeType.LEVEL),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.FLAG),
	    new NodeInfo(StringDecoder.decode(""), (short) 26, AttributeType.LINK),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.TEXT),
	    new NodeInfo(StringDecoder.decode(""), (short) 64, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 32, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 32, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new NodeInfo(StringDecoder.decode(""), (short) 1024, AttributeType.LINK)
    };
}
