package com.velronia.store;

import com.velronia.perflog.PerfLog;
import com.velronia.codes.AbstractSettings;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import unnamed.StringDecoder;

/**
 * Stores a state record as an XML file holding the comment, content, 
 *    creation time, active state and modification time. 
 */
public class StateRecord extends AbstractSettings {
	

	/**
	 * If a string is present, it describes the purpose of this record to the user. 
	 */
	private String comment;

	/**
	 * True if the data displayed to the user is modified. False otherwise. 
	 */
	private boolean dirty = false;

	/**
	 * Whether the record is active 
	 */
	private boolean active = true;

	/**
	 * The content that the user wants to persist over sessions
	 */
	private String content;

	/**
	 * Time the record was first created 
	 */
	private long createdTime = System.currentTimeMillis(); 

	/**
	 * Time the record was most recently modified 
	 */
	private long modifiedTime = System.currentTimeMillis(); 


	/**
	 * Returns the active state of the record. 
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Returns the comment added by the user that represents the purpose of this record. 
	 *     null is returned if no comment is associated. 
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Returns the content stored by the user for this record, null if no 
	 *    content is associated 
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Sets the time the record was created 
	 */
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * Sets the content associated with the record. 
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 *  Sets the modified state to "true" or "false"
	 */
	public void setDirty ( boolean b) {
		dirty = b; 
	}

	public boolean readFrom (File listFile) {

		if ( ! listFile.exists())
			return false; 
		
		if ( ! load(listFile)) {
      PerfLog.logAt(40000, this, StringDecoder.decode("") + 
			      listFile.getAbsolutePath());
			return false; 
		}
		
		comment 		= getString(StringDecoder.decode(""));
		content			= getString( StringDecoder.decode(""));
		createdTime		= getLong( "", 0);
		modifiedTime	= getLong(StringDecoder.decode(""), 0);
		active			= getString(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""));
		
		setDirty(true);
		return true; 
	}

	/**
	 *  Sets the comment associated with the record. 
	 */
	public void setComment(String comment) {
		this.comment 	= comment;
	}

	/**
	 *  Returns the dirty flag of the record. 
	 */
	public boolean isDirty () {
		return dirty ; 
	}

	public void writeTo (File file ) {
		document = newDocument();

		// Root element
		Node root = document.createElement( StringDecoder.decode("") );
		document.appendChild( root );

		/* Comment, as CDATA */
		Element child = document.createElement( StringDecoder.decode("") ); 
		child.appendChild( document.createCDATASection( comment ) );
		root.appendChild( indent( 2 ) );
		root.appendChild( child );

		/* Content, as CDATA */
		child = document.createElement( StringDecoder.decode("") ); 
		child.appendChild( document.createCDATASection( content ) );
		root.appendChild( indent( 2 ) );
		root.appendChild( child );

		/* Creation time */
		child = document.createElement( "" ); 
		child.appendChild( document.createTextNode( createdTime + "" ) );
		root.appendChild( indent( 2 ) );
		root.appendChild( child );

		/* Active state */
		child = document.createElement( StringDecoder.decode("") ); 
		child.appendChild( document.createTextNode( active + "" ) );
		root.appendChild( indent( 2 ) );
		root.appendChild( child );

		/* Modification time */
		child = document.createElement( StringDecoder.decode("") ); 
		child.appendChild( document.createTextNode( modifiedTime + "" ) );
		root.appendChild( indent( 2 ) );
		root.appendChild( child );

		root.appendChild( indent( 2 ) );
		root.appendChild( child );

		root.appendChild( indent( 0 ) );


		save( file.getAbsolutePath() );
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	/**
	 * Sets the active/inactive state of the record. 
	 */
	public void setActive (boolean b) {
		active = b; 
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public long getCreatedTime() {
		return createdTime;
	}
}
