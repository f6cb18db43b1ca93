/*
 * NodeList that matches nodes of internal type 5 or 7 by tag name. Every call runs a fresh
 * depth-first walk from the root, so no results are cached between calls. The count, limit and
 * match fields carry the state of the current walk.
 */
package com.velronia.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TagNodeList implements NodeList {
	private OwnerDocument match;
	private String tagName;
	private int count;
	private OwnerDocument root;
	private int limit;
	
    /**
     * Counting stops once count passes index, so match ends as the match at that zero-based
     * position. For example, item(1) stops when count reaches 2, holding the second match.
     */
    public Node item( int index ) {
    	this.count = 0;
    	this.limit = index;
    	
    	collect( this.root );
    	
        if ( this.count > this.limit && this.match != null ) {
            return this.match.getNode();
        }
        
        return null;
    }
    
    protected TagNodeList( OwnerDocument root, String tagName ) {
    	this.root    = root;
    	this.tagName = tagName;
    }
    
    /**
     * Tests the node itself before its children, so the root can also be counted.
     */
    protected void collect( OwnerDocument node ) {
    	if ( node == null ) {
    		return;
    	}
    	
    	// only nodes of the internal types 5 and 7 are counted
    	if ( ( node.nodeType == 5 || node.nodeType == 7 ) && this.count <= this.limit && 
    			 ( this.tagName.equals( unnamed.L.m("") ) || 
    			   this.tagName.equals( node.name ) ) ) {
    			
    		this.count++;
    		this.match = node;
		}
    	
    	// Once count passes limit, the walk returns here without visiting children, and every
    	// later sibling also returns at this check.
    	if ( this.count > this.limit ) {
    		// No more processing needed
    		return;
    	}
    	
    	OwnerDocument child = node.firstChild;
    	while ( child != null ) {
    		node = child;
    		
    		collect( node );
    		
    		child = node.nextSibling;
    		
		}
    }
    
    /**
     * A limit that can never be passed makes the walk visit every node, so count ends as the total
     * number of matches.
     */
    public int getLength() {
    	this.count = 0;
    	this.limit = Integer.MAX_VALUE;
    	
    	collect( this.root );
    	
        return this.count;
    }
    
}
