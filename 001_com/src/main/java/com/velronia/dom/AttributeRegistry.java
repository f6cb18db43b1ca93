package com.velronia.dom;

import java.util.Hashtable;
import java.util.Map;

import unnamed.StringDecoder;

/**
 * Registry of the known attribute entries, keyed by attribute name.
 */
public class AttributeRegistry {

    private Map entries = new Hashtable();;
    private static AttributeRegistry instance;

    /**
     * Returns the reference to the singleton instance, creating and filling it on first use.
     */
    public static AttributeRegistry getInstance() {
	if (instance == null) {
	    instance = new AttributeRegistry();

	    for (int i = 0; i < definitions.length; i++)
		instance.register(definitions[i]);

	    tagEntry = instance.getEntry(StringDecoder.decode(""));
	    nameEntry = instance.getEntry(StringDecoder.decode(""));

	    versionEntry = instance.getEntry("");
	    emptyEntry = instance.getEntry("");
	    idEntry = instance.getEntry(StringDecoder.decode(""));
	    lockedEntry = instance.getEntry(StringDecoder.decode(""));
	    debugEntry = instance.getEntry(StringDecoder.decode(""));

	    anyEntry = instance.getEntry(StringDecoder.decode(""));
	    listEntry = instance.getEntry(StringDecoder.decode(""));
	    hrefEntry = instance.getEntry(StringDecoder.decode(""));
	    rootEntry = instance.getEntry(StringDecoder.decode(""));
	    codeEntry = instance.getEntry(StringDecoder.decode(""));
	    baseEntry = instance.getEntry(StringDecoder.decode(""));

	    editableEntry = instance.getEntry(StringDecoder.decode(""));
	    strictEntry = instance.getEntry(StringDecoder.decode(""));
	    eventEntry = instance.getEntry(StringDecoder.decode(""));
	    bodyEntry = instance.getEntry(StringDecoder.decode(""));
	    endEntry = instance.getEntry(StringDecoder.decode(""));

	    lockedEntry.setEnabled(true);
	    editableEntry.setEnabled(true);
	    strictEntry.setEnabled(true);
	}

	return instance;
    }

    /**
     * Determines if the specified attribute entry is of the CDATA type.
     */
    public boolean isLeafType(String name) {
	AttributeEntry e = getEntry(name);
	if (e != null && e.getType() == AttributeType.CDATA)
	    return true;
	return false;
    }

    /**
     * This method returns the attribute entry for the specified attribute
     * 
     * @param ref
     *            name reference of the attribute
     * @return the entry, or null if the reference has no name
     */
    public AttributeEntry getAttribute(NodeRef ref) {
	if (ref.name != null)
	    return getEntry(ref.name);
	return null;
    }

    /**
     * Determines if the attribute type is MARK for the specified name
     */
    public boolean isTypeM(String name) {
	AttributeEntry e = getEntry(name);
	if (e != null && e.getType() == AttributeType.MARK)
	    return true;
	return false;
    }

    /**
     * Determines if the specified attribute entry is enabled or not
     */
    public boolean isEnabled(String name) {
	AttributeEntry e = getEntry(name);
	if (e != null && e.isEnabled())
	    return true;
	return false;
    }

    /**
     * Returns the associated entry for the specified attribute, if any.
     */
    public AttributeEntry getEntry(String name) {
	return (AttributeEntry) entries.get(name);
    }

    /**
     * Makes sure an entry exists for the specified attribute and locks it.
     */
    public void ensureEntry(String name) {
	AttributeEntry e = getEntry(name);
	if (e == null) {
	    e = new AttributeEntry(name, (short) 448, null);
	    register(e);
	}
	e.setLocked(true);
    }

    /**
     * Registers a new entry into the registry
     * 
     * @return the entry previously registered under the same name, if any
     */
    public AttributeEntry register(AttributeEntry pair) {
	return (AttributeEntry) entries.put(pair.getName(), pair);
    }

    protected static AttributeEntry tagEntry;
    protected static AttributeEntry nameEntry;
    protected static AttributeEntry versionEntry;
    protected static AttributeEntry emptyEntry;
    protected static AttributeEntry codeEntry;
    protected static AttributeEntry idEntry;
    protected static AttributeEntry baseEntry;
    protected static AttributeEntry lockedEntry;
    protected static AttributeEntry editableEntry;
    protected static AttributeEntry strictEntry;
    protected static AttributeEntry debugEntry;
    protected static AttributeEntry anyEntry;

    protected static AttributeEntry listEntry;
    protected static AttributeEntry hrefEntry;
    protected static AttributeEntry rootEntry;
    protected static AttributeEntry eventEntry;

    protected static AttributeEntry bodyEntry;
    protected static AttributeEntry endEntry;

    // These are the list of pre-defined attributes.
    private static final AttributeEntry[] definitions = {
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.URI),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.DEBUG),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.IDENTIFIER),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.CDATA),
	    new AttributeEntry(StringDecoder.decode(""), (short) 64, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.HOST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.FLAG),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.ZONE),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.CDATA),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.FLAG),
	    new AttributeEntry(StringDecoder.decode(""), (short) 448, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.FLAG),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 30, AttributeType.TEXT),
	    new AttributeEntry(StringDecoder.decode(""), (short) 30, AttributeType.TEXT),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.IDENTIFIER),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.TEXT),
	    new AttributeEntry("", (short) 28, AttributeType.URI),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new AttributeEntry("", (short) 28, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.HASH),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.DEBUG),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.FLAG),
	    new AttributeEntry(StringDecoder.decode(""), (short) 24, AttributeType.DIGIT),
	    new AttributeEntry(StringDecoder.decode(""), (short) 30, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 30, AttributeType.KEY),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.CDATA),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.GROUP),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.ALIAS),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.DEBUG),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.ENTITY),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.GUID),
	    new AttributeEntry(StringDecoder.decode(""), (short) 24, AttributeType.UNIT),
	    new AttributeEntry(StringDecoder.decode(""), (short) 448, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 448, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 448, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.ENTITY),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.TEXT),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.CDATA),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.OPTION),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new AttributeEntry("", (short) 28, AttributeType.VALUE),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.OPTION),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 64, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 64, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.FLAG),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new AttributeEntry(StringDecoder.decode(""), (short) 448, AttributeType.CDATA),
	    new AttributeEntry(StringDecoder.decode(""), (short) 24, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 24, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.SCOPE),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.INDEX),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new AttributeEntry("", (short) 3103, AttributeType.CODE),
	    new AttributeEntry(StringDecoder.decode(""), (short) 30, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 16, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 8, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1052, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.MARK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.CDATA),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.FILTER),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.FILTER),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.MODE),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.JUMP),
	    new AttributeEntry(StringDecoder.decode(""), (short) 24, AttributeType.VERSION),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 30, AttributeType.EXTENT),
	    new AttributeEntry(StringDecoder.decode(""), (short) 448, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 448, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 448, AttributeType.LIST),
	    new AttributeEntry("", (short) 26, AttributeType.LINK),
	    new AttributeEntry("", (short) 28, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.CDATA),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.BLOCK),
	    new AttributeEntry("", (short) 26, AttributeType.FLAG),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 128, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 30, AttributeType.DEBUG),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.LIST),
	    new AttributeEntry(StringDecoder.decode(""), (short) 30, AttributeType.FRAME),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 28, AttributeType.LEVEL),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.FLAG),
	    new AttributeEntry(StringDecoder.decode(""), (short) 26, AttributeType.LINK),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.TEXT),
	    new AttributeEntry(StringDecoder.decode(""), (short) 64, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 32, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 32, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 3103, AttributeType.TOKEN),
	    new AttributeEntry(StringDecoder.decode(""), (short) 1024, AttributeType.LINK)
    };
}
