/*
 * A comment node built on the character-data base class; it reports COMMENT_NODE and a fixed
 * decoded node name.
 */
package com.velronia.dom;

import org.w3c.dom.Comment;
import org.w3c.dom.Node;

import unnamed.StringDecoder;

public class CommentNode extends CharDataNode implements Comment {

    public String getNodeName() {
	return StringDecoder.decode("");
    }

    protected CommentNode(OwnerDocument d) {
	super(d);
    }

    public short getNodeType() {
	return Node.COMMENT_NODE;
    }

}
