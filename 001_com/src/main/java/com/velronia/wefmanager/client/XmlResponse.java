/*
 * Parses an XML reply as UTF-8 through XmlSettings and reads its parts: a result code and message
 * from a status node, and payload text, permissions and file entries from the payload node. Most
 * failures are logged and mapped to defaults such as -3, an empty string, or fields left unset,
 * rather than thrown; a non-numeric file size is the exception.
 */
package com.velronia.wefmanager.client;

import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlSettings;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class XmlResponse extends XmlSettings {
	/**
	 * Kept only to put the whole reply into the getMessage error log.
	 */
	private String rawXml;
	
	/**
	 * Unlike getPayloadValue, the found node is passed on even when null.
	 */
	public String getPayload() {
		return getChildText(findNode("payload", 4), StringDecoder.decode(""));
	}
	public XmlResponse(String xml) {
		super(xml, "UTF-8");
		rawXml = xml;
	}

	/**
	 * -3 covers both an unloaded document and non-numeric text: "200" gives 200, while "OK" or "
	 * 200" with spaces is logged and gives -3.
	 */
	public int getResultCode() {
		if (!isLoaded())
			return -3;
		StringBuffer sb = new StringBuffer();
		collectText(findNode(StringDecoder.decode(""), 2), StringDecoder.decode(""), sb);
		try {
			return Integer.parseInt(sb.toString());
		} catch (Exception e) {
			Logger2.log(40000, this, StringDecoder.decode("") + sb.toString() + StringDecoder.decode(""));
		}
		return -3;
		
	}
	
	public String getPayloadValue(String nodeName) {
		
		Node  node = findNode("payload", 4);
		if (node == null)
			return "";
		return getChildText(node, nodeName);
		
	}
	
	/**
	 * The payload node only gates the call; the value comes from getTextAt, which is not given
	 * that node.
	 */
	public String getFieldValue(String nodeName, String attributeName) {
		
		Node  node = findNode("payload", 4);
		if (node == null)
			return "";
		return getTextAt(nodeName, attributeName);
		
	}
	
	public String getMessage() {
		if (!isLoaded())
			return "";
		
		Node node = findNode(StringDecoder.decode(""), 2);
		// An exception here is logged with the raw reply and turns into an empty string.
		try {
			return getChildText(node, "message");
		} catch (Exception e) {
			Logger2.log(40000, this, StringDecoder.decode("") + rawXml);
		}
		return "";
	}
	
	public List<UserPermission> getPermissions() {
		List<UserPermission> list = new ArrayList<UserPermission>();
		Node node;
		String dt;
		if ((node   = findNode("payload", 4)) != null) {
		    NodeList nl = node.getChildNodes();
		    Node item;
		    for(int i=0, s=nl.getLength(); i < s; i++) {
		    	// Only element children with non-empty text count; the user name is the element's
		    	// whole text content, which includes its nested allowRead and allowWrite text.
		    	if ((item = (Node)nl.item(i)).getNodeType() == Node.ELEMENT_NODE && (dt=item.getTextContent()) != null && dt.length() > 0) {
		    		UserPermission up = new UserPermission();
		    		up.setUserName(dt);
		    		StringBuffer sb = new StringBuffer();
		    		if (!collectText(item, "allowRead", sb))
		    			Logger2.log(40000, this, StringDecoder.decode(""));
		    		else {
		    			// True only on an exact match with a decoded value; a missing child logs
		    			// and leaves the flag false.
		    			up.setReadable(sb.toString().equals(StringDecoder.decode("")));
		    		}
		    		sb = new StringBuffer();
		    		if (!collectText(item, "allowWrite", sb))
		    			Logger2.log(40000, this, StringDecoder.decode(""));
		    		else {
		    			up.setWritable(sb.toString().equals(StringDecoder.decode("")));
		    		}
		    		
		    		Logger2.log(10000, this, StringDecoder.decode("") + up.toString());
		    		list.add(up);
		    		
		    	}
		    	
		    }
		}

		return list;
	}

	
	public List<FileEntry> getFileEntries() {
		List<FileEntry> list = new ArrayList<FileEntry>();
		Node node;
		String dt;
		if ((node   = findNode("payload", 4)) != null) {
		    NodeList nl = node.getChildNodes();
		    Node item;
		    for(int i=0, s=nl.getLength(); i < s; i++) {
		    	if ((item = (Node)nl.item(i)).getNodeType() == Node.ELEMENT_NODE && (dt=item.getTextContent()) != null && dt.length() > 0) {
		    		FileEntry fe = new FileEntry();
		    		fe.setName(dt);
		    		StringBuffer sb = new StringBuffer();
		    		if (!collectText(item, "", sb))
		    			Logger2.log(40000, this, StringDecoder.decode(""));
		    		else {
		    			fe.setOwner(sb.toString());
		    		}
		    		sb = new StringBuffer();
		    		if (!collectText(item, "", sb))
		    			Logger2.log(10000, this, StringDecoder.decode(""));
		    		else {
		    			fe.setGroup( sb.toString());
		    		}
		    		sb = new StringBuffer();
		    		if (!collectText(item, "path", sb))
		    			Logger2.log(10000, this, StringDecoder.decode(""));
		    		else {
		    			fe.setPath( sb.toString());
		    		}
		    		sb = new StringBuffer();
		    		if (!collectText(item, "size", sb))
		    			Logger2.log(40000, this, StringDecoder.decode(""));
		    		else {
		    			// A non-numeric size throws NumberFormatException out of the method,
		    			// losing the whole list.
		    			fe.setSize(Long.parseLong(sb.toString()));
		    		}
		    		sb = new StringBuffer();
		    		if (!collectText(item, "", sb))
		    			Logger2.log(10000, this, StringDecoder.decode(""));
		    		else {
		    			fe.setFolder( sb.toString().equals(StringDecoder.decode("")));
		    		}
		    		sb = new StringBuffer();
		    		if (!collectText(item, StringDecoder.decode(""), sb)) {
		    			Logger2.log(10000, this, StringDecoder.decode(""));
		    			fe.setAccess(0);
		    		} else {
		    			// An unparseable access value is ignored, leaving access at 0.
		    			try {
		    				fe.setAccess(Integer.parseInt( sb.toString()));
		    			} catch (Exception e) {
		    			}
		    		}
		    		Logger2.log(10000, this, StringDecoder.decode("") + fe.toString());
		    		list.add(fe);
		    	}
		    	
		    }
		}

		return list;
	}
}
