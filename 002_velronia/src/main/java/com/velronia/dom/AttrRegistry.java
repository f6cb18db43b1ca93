/*
 * Keeps a single shared table from names to NodeInfo specs that the rest of the package queries to
 * classify names. The first getInstance call builds the instance, registers every entry of the
 * static defaultSpecs array in order, copies a set of reserved specs into static fields and marks
 * three of them as changed. After that, callers look specs up by name, add or replace them with
 * register, and test a name's owner or specified mark through isEntity, isBlock and isFlagSet.
 * setFlag creates a spec on demand, so a flag can be set for a name that was never registered.
 */
package com.velronia.dom;

import unnamed.StringDecoder;

import java.util.Hashtable;
import java.util.Map;

/**
 * This class stores spec of all the registered attributes.
 */
public class AttrRegistry{

    /**
     * Maps each registered name to its NodeInfo. Hashtable synchronizes each single get or put and
     * throws NullPointerException on a null key or value, so every registered spec must have a
     * non-null name. The map is raw, so getSpec and register cast what comes out of it.
     */
    private Map table = new Hashtable();

	/*
	 * Reserved specs, looked up once when the registry is created.
	 */
	protected static NodeInfo idSpec;
	/**
	 * Like the other reserved fields, this stays null until the first getInstance call. The fields
	 * are read from the table once and are not refreshed if register later replaces a spec under
	 * the same name, so they keep pointing at the objects found during that first call.
	 */
	protected static NodeInfo flagSpec;
	protected static NodeInfo keySpec;
	protected static NodeInfo textNodeSpec;
	protected static NodeInfo declSpec;
	protected static NodeInfo pisSpec;
	protected static NodeInfo fragmentSpec;
	protected static NodeInfo commentSpec;
	protected static NodeInfo docSpec;
	protected static NodeInfo doctypeSpec;
	protected static NodeInfo emptySpec;
	protected static NodeInfo fakeMarkupSpec;
	protected static NodeInfo elementSpec;
	protected static NodeInfo entitySpec;
	protected static NodeInfo textSpec;
	protected static NodeInfo attrSpec;
    protected static NodeInfo cdataSpec;
    protected static NodeInfo notationSpec;
	/**
	 * An instance of AttrRegistry class.
	 */
	private static AttrRegistry instance ;

	/**
	 * This returns the spec for the given name. If not found returns null
	 */
	public NodeInfo getSpec(String name) {
        // Returns null for an unknown name. A null name throws NullPointerException from Hashtable
        // instead of returning null, which is why lookupByName checks the name first.
        return (NodeInfo) this.table.get(name);
	}

	/**
	 * This adds the new spec to the registry and returns the spec previously
	 * registered under the same name, if any.
	 */
	public NodeInfo register(NodeInfo spec) {
        // The key is spec.getName(), so a second spec with an equal name replaces the first. For
        // example, registering A and then B under one name leaves B in the table, and this call
        // returns A.
        return (NodeInfo) this.table.put(spec.getName(), spec);
    }

	/**
	 * The method returns an instance of AttrRegistry.
	 */
	public static AttrRegistry getInstance() {
		// The first call builds and fills the registry. Later calls skip this block and return the
		// same instance, so specs added through register or setFlag are seen by every caller.
		if (instance == null){
			instance = new AttrRegistry();
			// Registers defaultSpecs in array order. When two entries share a name, the later one
			// stays in the table, and the earlier one, returned by register, is ignored here.
			for (int i = 0; i < defaultSpecs.length; i++) {
				instance.register(defaultSpecs[i]);
			}
			// The reserved lookups must run after the loop above, because getSpec only sees specs
			// that are already registered. A name missing from defaultSpecs leaves its field null.
			idSpec				= instance.getSpec(StringDecoder.decode(""));
			flagSpec			= instance.getSpec(StringDecoder.decode(""));
			textSpec			= instance.getSpec("");
			emptySpec			= instance.getSpec("");
			fakeMarkupSpec		= instance.getSpec(StringDecoder.decode(""));
			docSpec				= instance.getSpec(StringDecoder.decode(""));
			elementSpec			= instance.getSpec(StringDecoder.decode(""));
			declSpec			= instance.getSpec(StringDecoder.decode(""));
			pisSpec				= instance.getSpec(StringDecoder.decode(""));
			fragmentSpec		= instance.getSpec(StringDecoder.decode(""));
			textNodeSpec		= instance.getSpec(StringDecoder.decode(""));
			commentSpec			= instance.getSpec(StringDecoder.decode(""));
			doctypeSpec			= instance.getSpec(StringDecoder.decode(""));
			keySpec				= instance.getSpec(StringDecoder.decode(""));
			entitySpec			= instance.getSpec(StringDecoder.decode(""));
			cdataSpec			= instance.getSpec(StringDecoder.decode(""));
			attrSpec			= instance.getSpec(StringDecoder.decode(""));
            notationSpec        = instance.getSpec(StringDecoder.decode(""));
            // docSpec, keySpec and entitySpec are dereferenced here, so their names must be
            // present in defaultSpecs, or the first getInstance call fails with
            // NullPointerException. The change flag is set on the shared NodeInfo objects, so it
            // is visible through getSpec as well as through these fields.
            docSpec.setChanged(true);
            keySpec.setChanged(true);
            entitySpec.setChanged(true);
		}
		return instance;
	}

	/**
	 * Returns true if a spec is registered with the given name and its owner is AttributeType.MARK
	 */
	public boolean isEntity(String name) {
		NodeInfo ni = null;
		// The assignment inside the condition fetches the spec once. An unregistered name gives
		// false because && stops before getOwner is called. Owners are compared with ==, so only
		// the exact AttributeType.MARK value matches.
		if ((ni = this.getSpec(name)) != null && ni.getOwner() == AttributeType.MARK) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if a spec is registered with the given name and it is marked as specified
	 */
	public boolean isFlagSet(String name) {
		NodeInfo ni = null;
		// Reads the specified mark that setFlag sets. Unlike setFlag, an unregistered name gives
		// false here and no spec is created.
		if ((ni = this.getSpec(name)) != null && ni.isSpecified()) {
			return true;
		}
		return false;
	}

	/**
	 * If the spec is found in the registry it is marked as specified, else a
	 * new spec with the name is registered and marked as specified.
	 */
	public void setFlag(String name) {
		NodeInfo ni = null;
		// Creates the spec on demand, so after setFlag(name), isFlagSet(name) is true even if the
		// name was never registered before. The new spec is built with a null owner argument.
		if ((ni = this.getSpec(name)) == null) {
            ni = new NodeInfo(name, (short) 448, null);
            // The new spec joins the table like any default entry, so later getSpec calls return
            // it, and a later register under the same name replaces it.
            this.register(ni);
		}
		// Runs for both found and new specs. It changes the registered object itself, so the mark
		// is shared with every holder of that NodeInfo, including the reserved static fields.
		ni.setSpecified(true);
	}

	/**
	 * Returns true if a spec is registered with the given name and its owner is AttributeType.CDATA
	 */
	public boolean isBlock(String name) {
		NodeInfo ni = null;
		// Entries in defaultSpecs owned by AttributeType.CDATA answer true here. A name that is
		// unregistered, or whose spec has another owner, answers false.
		if ((ni = this.getSpec(name)) != null && ni.getOwner() == AttributeType.CDATA) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the NodeInfo associated with the given Tag name.
	 */
	public NodeInfo lookupByName(NodeRef ae) {
		// Checks for a null name because getSpec on a null key would throw from Hashtable. A null
		// name and an unknown name both give null, so callers such as createAttribute must allow
		// for a null spec.
		return ae.name != null ? this.getSpec(ae.name) : null;
	}

	/**
	 * This array describe the attribute specs at the scanning time
	 */
	private static final NodeInfo defaultSpecs[] = {
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.URI),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.DEBUG),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.IDENTIFIER),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.CDATA),
        new NodeInfo(StringDecoder.decode(""),	(short) 64,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.HOST),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.FLAG),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.ZONE),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.CDATA),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.FLAG),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.FLAG),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		AttributeType.TEXT),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		AttributeType.TEXT),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.IDENTIFIER),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.TEXT),
        new NodeInfo("",						(short) 28,		AttributeType.URI),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.CDATA),
        new NodeInfo("",						(short) 28,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.CDATA),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.HASH),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.CDATA),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.DEBUG),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.FLAG),
        new NodeInfo(StringDecoder.decode(""),	(short) 24,		AttributeType.DIGIT),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		AttributeType.KEY),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.CDATA),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.CDATA),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.GROUP),
		new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.ALIAS),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.DEBUG),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.GUID),
        new NodeInfo(StringDecoder.decode(""),	(short) 24,		AttributeType.UNIT),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.TEXT),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.CDATA),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.OPTION),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.TOKEN),
        new NodeInfo("",						(short) 28,		AttributeType.VALUE),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.OPTION),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 64,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 64,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.FLAG),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.CDATA),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	AttributeType.CDATA),
        new NodeInfo(StringDecoder.decode(""),	(short) 24,		AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 24,		AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.SCOPE),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.INDEX),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LIST),
        new NodeInfo("",						(short) 3103,	AttributeType.CODE),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 16,		AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 8,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
		new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	AttributeType.MARK),

		new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.MARK),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.MARK),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.MARK),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.MARK),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.MARK),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.MARK),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.MARK),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.MARK),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.MARK),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.CDATA),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.FILTER),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.FILTER),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.MODE),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.JUMP),
        new NodeInfo(StringDecoder.decode(""),	(short) 24,		AttributeType.VERSION),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		AttributeType.EXTENT),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	AttributeType.LIST),
        new NodeInfo("",						(short) 26,		AttributeType.LINK),
        new NodeInfo("",						(short) 28,		AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.CDATA),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.BLOCK),
        new NodeInfo("",						(short) 26,		AttributeType.FLAG),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		AttributeType.DEBUG),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		AttributeType.FRAME),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		AttributeType.LEVEL),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.FLAG),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		AttributeType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.TEXT),
        new NodeInfo(StringDecoder.decode(""),	(short) 64,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 32,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 32,		AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	AttributeType.TOKEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 1024,	AttributeType.LINK)

	};

}
