/*
 * Holds one nested rule from the minifier's parser, storing its selector and body trimmed and
 * joining them back as text.
 */
package com.velronia.sradef.actions;

import unnamed.StringDecoder;

class Rule {
	String selector;
	String body;
	
	final CssMinifier c; 
	
	Rule (CssMinifier c, String selector, String body) {
		this.c = c;
		// A null selector or body throws NullPointerException here.
		this.selector = selector.trim();
		this.body = body.trim();
	}
	
	String render () {
		return selector + StringDecoder.decode(CssMinifier.EMPTY) + body + StringDecoder.decode(CssMinifier.EMPTY);
	}
}
