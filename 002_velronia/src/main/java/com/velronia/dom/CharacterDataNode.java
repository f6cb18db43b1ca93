/*
 * Exposes a slice of a shared buffer as read-only DOM character data; the slice lies in the node's
 * DocumentData between its start and end positions. Reads go through those bounds and through the
 * encoder. Every mutator rejects the call with NO_MODIFICATION_ALLOWED_ERR, so callers cannot edit
 * the text through this interface.
 */
package com.velronia.dom;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

import unnamed.StringDecoder;

public class CharacterDataNode 
	extends DomNode 
	implements CharacterData {

	protected CharacterDataNode (DocumentData node) {
		super (node);
	}
	
	/**
	 * Like the other mutators here, refuses the edit whatever its arguments are.
	 */
	public void replaceData(int arg0, int arg1, String arg2) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, StringDecoder.decode(""));
	}

	public String getData() throws DOMException {
		return getNodeValue();
		}

	public void deleteData(int arg0, int arg1) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, StringDecoder.decode(""));
		}

	public void insertData(int arg0, String arg1) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, StringDecoder.decode(""));
		}

	public void appendData(String arg0) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, StringDecoder.decode(""));
		}

	public String substringData(int start, int length) throws DOMException {
		
		// Only a negative length is rejected up front; the offset is checked against the segment
		// end further down.
		if (length < 0) {
			throw new DOMException(DOMException.INDEX_SIZE_ERR, StringDecoder.decode(""));
		}
		
		String str = null;
		if (data.buffer != null) {
			if (data.start < data.end)  {
				if (data.start + start < data.end) {
					// Clamps a request that runs past the segment end. With start 0, end 10,
					// offset 7 and length 5, the last index 0 + 7 + 5 - 1 = 11 is at least 10, so
					// length becomes 10 - 0 - 7 = 3.
					if (data.start + start + length - 1 >= data.end) {
						/** Length beyond segment **/
						length = data.end - data.start - start;
					}
					str = encoder.toText (data.buffer, data.start + start, length);	
				} else {
					throw new DOMException(DOMException.INDEX_SIZE_ERR, StringDecoder.decode(""));
				}
			}
		}
		// Null when there is no buffer or the start is not below the end.
		return str;
	}

	public void setData(String arg0) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, StringDecoder.decode(""));
		}

	/**
	 * Counts buffer positions between start and end; a missing buffer or a start at or past the
	 * end gives 0.
	 */
	public int getLength() {
		
		int length = 0;
		if (data.buffer != null) {
			if (data.start < data.end)  {
				length = data.end - data.start;
			}
		}
		return  length;
	}
}
