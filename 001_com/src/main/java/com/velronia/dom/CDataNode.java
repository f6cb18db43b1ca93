/*
 * CDATA section node that keeps all TextNode behavior and overrides only the reported node type
 * and node name.
 */
package com.velronia.dom;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;

public class CDataNode extends TextNode implements CDATASection { 
	protected CDataNode( OwnerDocument data ) {
		super( data ); 
	}
	
	public short getNodeType() {
        return Node.CDATA_SECTION_NODE;
    }
	
	public String getNodeName() {
        return unnamed.L.m("");
    }
}
