package com.velronia.dom;

/**
 * The kinds of attribute values the registered attributes take.
 */
public enum AttributeType {
	CDATA, MARK, TOKEN, URI, DEBUG, IDENTIFIER, HOST, FLAG, ZONE, LIST, LINK, TEXT, HASH, DIGIT, KEY, GROUP, ALIAS, ENTITY, GUID, UNIT, OPTION, VALUE, SCOPE, INDEX, CODE, FILTER, MODE, JUMP, VERSION, EXTENT, BLOCK, FRAME, LEVEL
}
