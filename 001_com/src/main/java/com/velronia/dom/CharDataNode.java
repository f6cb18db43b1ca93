/*
 * Read-only CharacterData view over the wrapped node's byte range. Every mutator throws
 * NO_MODIFICATION_ALLOWED_ERR, and getData delegates to getNodeValue. The other reads use the
 * node's bytes from start up to, but not including, end.
 */
package com.velronia.dom;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

public class CharDataNode extends NodeWrapper implements CharacterData {

	public void appendData( String arg ) throws DOMException {
		throw new DOMException( DOMException.NO_MODIFICATION_ALLOWED_ERR, unnamed.L.m("") );
	}
	
	public void deleteData( int offset, int count ) throws DOMException {
		throw new DOMException( DOMException.NO_MODIFICATION_ALLOWED_ERR, unnamed.L.m("") );
	}
	
	public void insertData( int offset, String arg ) throws DOMException {
		throw new DOMException( DOMException.NO_MODIFICATION_ALLOWED_ERR, unnamed.L.m("") );
	}
	
	public String getData() throws DOMException {
		return this.getNodeValue();
	}
	
	public void setData( String data ) throws DOMException {
		throw new DOMException( DOMException.NO_MODIFICATION_ALLOWED_ERR, unnamed.L.m("") );
	}
	
	protected CharDataNode( OwnerDocument data ) {
		super( data );
	}
	
	/**
	 * Returns null when the node has no bytes or start is not before end. Otherwise offset is
	 * counted from start, and count is clipped to the data that remains.
	 */
	public String substringData( int offset, int count ) throws DOMException {
		String s = null;
		
		// A negative count is rejected before the range checks, so it throws even when the node
		// holds no data.
		if ( count < 0 ) {
			throw new DOMException( DOMException.INDEX_SIZE_ERR, unnamed.L.m("") );
		}
		
		if ( this.node.bytes != null && this.node.start < this.node.end ) {
			// An offset that lands at or past end is out of range.
			if ( this.node.start + offset >= this.node.end ) {
				throw new DOMException( DOMException.INDEX_SIZE_ERR, unnamed.L.m("") );
			}
			// clip the count to the end of the data
			if ( this.node.start + offset + count - 1 >= this.node.end ) {
				// Example: start 10, end 20, offset 3 and count 10 give 10 + 3 + 10 - 1 = 22,
				// which is at least 20, so count becomes 20 - 10 - 3 = 7.
				count = this.node.end - this.node.start - offset;
			}
			
			s = ByteStrings.substring( this.node.bytes, this.node.start + offset, count );
		}
		
		return s;
	}
	
	/**
	 * Length is end minus start, or 0 when there are no bytes or the range is empty. It counts
	 * byte positions, the same units substringData takes as offsets.
	 */
	public int getLength() {
        int length = 0;
        
		if ( this.node.bytes != null && this.node.start < this.node.end ) {
			length = this.node.end - this.node.start;
		}
		
        return length;
    } 
    
    public void replaceData( int offset, int count, String arg ) throws DOMException {
       throw new DOMException( DOMException.NO_MODIFICATION_ALLOWED_ERR, unnamed.L.m("") );
	}  
    
}
