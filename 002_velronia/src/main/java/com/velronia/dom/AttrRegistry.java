package com.velronia.dom;

import unnamed.StringDecoder;

import java.util.Hashtable;
import java.util.Map;

/**
 * This class stores spec of all the registered attributes.
 */
public class AttrRegistry{

    private Map table = new Hashtable();

	/*
	 * Reserved specs, looked up once when the registry is created.
	 */
	protected static NodeInfo idSpec;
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
        return (NodeInfo) this.table.get(name);
	}

	/**
	 * This adds the new spec to the registry and returns the spec previously
	 * registered under the same name, if any.
	 */
	public NodeInfo register(NodeInfo spec) {
        return (NodeInfo) this.table.put(spec.getName(), spec);
    }

	/**
	 * The method returns an instance of AttrRegistry.
	 */
	public static AttrRegistry getInstance() {
		if (instance == null){
			instance = new AttrRegistry();
			for (int i = 0; i < defaultSpecs.length; i++) {
				instance.register(defaultSpecs[i]);
			}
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
            docSpec.setChanged(true);
            keySpec.setChanged(true);
            entitySpec.setChanged(true);
		}
		return instance;
	}

	/**
	 * Returns true if a spec is registered with the given name and its owner is TokenType.ENTITY
	 */
	public boolean isEntity(String name) {
		NodeInfo ni = null;
		if ((ni = this.getSpec(name)) != null && ni.getOwner() == TokenType.ENTITY) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if a spec is registered with the given name and it is marked as specified
	 */
	public boolean isFlagSet(String name) {
		NodeInfo ni = null;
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
		if ((ni = this.getSpec(name)) == null) {
            ni = new NodeInfo(name, (short) 448, null);
            this.register(ni);
		}
		ni.setSpecified(true);
	}

	/**
	 * Returns true if a spec is registered with the given name and its owner is TokenType.BLOCK
	 */
	public boolean isBlock(String name) {
		NodeInfo ni = null;
		if ((ni = this.getSpec(name)) != null && ni.getOwner() == TokenType.BLOCK) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the NodeInfo associated with the given Tag name.
	 */
	public NodeInfo lookupByName(AttributeEntry ae) {
		return ae.name != null ? this.getSpec(ae.name) : null;
	}

	/**
	 * This array describe the attribute specs at the scanning time
	 */
	private static final NodeInfo defaultSpecs[] = {
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.HEAD),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.TABLE),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.META),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.BLOCK),
        new NodeInfo(StringDecoder.decode(""),	(short) 64,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.ROW),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.DEFINITION),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.BLOCK),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		TokenType.FRAME),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		TokenType.FRAME),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.META),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.FRAME),
        new NodeInfo("",						(short) 28,		TokenType.HEAD),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.BLOCK),
        new NodeInfo("",						(short) 28,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.BLOCK),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.DIVISION),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.BLOCK),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.TABLE),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 24,		TokenType.RUBY),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		TokenType.GRAPHIC),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.BLOCK),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.BLOCK),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.BASE),
		new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.OBJECT),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.TABLE),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.ANCHOR),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.HEADING),
        new NodeInfo(StringDecoder.decode(""),	(short) 24,		TokenType.SCRIPT),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.ANCHOR),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.FRAME),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.BLOCK),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.CELL),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.GENERAL),
        new NodeInfo("",						(short) 28,		TokenType.GROUP),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.CELL),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 64,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 64,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.BLOCK),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	TokenType.BLOCK),
        new NodeInfo(StringDecoder.decode(""),	(short) 24,		TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 24,		TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.PARAGRAPH),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.KEYGEN),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.INLINE),
        new NodeInfo("",						(short) 3103,	TokenType.OPTION),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 16,		TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 8,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
		new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 1052,	TokenType.ENTITY),

		new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.ENTITY),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.ENTITY),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.ENTITY),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.ENTITY),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.ENTITY),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.ENTITY),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.ENTITY),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.ENTITY),
		new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.ENTITY),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.BLOCK),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.LABEL),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.LABEL),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.LINK),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.APPLET),
        new NodeInfo(StringDecoder.decode(""),	(short) 24,		TokenType.STYLE),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		TokenType.FIELDSET),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 448,	TokenType.INLINE),
        new NodeInfo("",						(short) 26,		TokenType.FORM),
        new NodeInfo("",						(short) 28,		TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.BLOCK),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.EMBED),
        new NodeInfo("",						(short) 26,		TokenType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 128,	TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		TokenType.TABLE),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.INLINE),
        new NodeInfo(StringDecoder.decode(""),	(short) 30,		TokenType.CAPTION),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 28,		TokenType.NOSCRIPT),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.LIST),
        new NodeInfo(StringDecoder.decode(""),	(short) 26,		TokenType.FORM),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.FRAME),
        new NodeInfo(StringDecoder.decode(""),	(short) 64,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 32,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 32,		TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 3103,	TokenType.GENERAL),
        new NodeInfo(StringDecoder.decode(""),	(short) 1024,	TokenType.FORM)

	};

}
