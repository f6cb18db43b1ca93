/*
 * Wraps an XML response, which the PropertiesReader superclass parses as UTF-8, and turns its
 * payload and status sections into Java values. Each payload accessor first finds the payload node
 * through findNode. If that node is absent, the accessor returns an empty string or an empty list.
 * The status accessors read a separate status node and fall back to -3 or an empty string.
 */
package com.velronia.wefmanager.client;

import com.velronia.perflog.PerfLog;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.velronia.codes.PropertiesReader;

import unnamed.StringDecoder;

public class ApiResponse extends PropertiesReader {

	/**
	 * Holds the raw XML text passed to the constructor, not a URL. In this class it is only
	 * written to the log when the status message cannot be read.
	 */
	private String serverUrl;


	public ApiResponse(String xml) {
		super(xml, "UTF-8");
		this.serverUrl = xml;
	}
	
	/**
	* Looks up a value of the given field; returns an empty
	* string when the response has no payload.
	*/
	public String getPayloadValue(String field, String defaultValue) {

		if (this.findNode("payload", 4) == null) return "";
		return getValue(field, defaultValue);
	}

	/**
	 * Builds one FileItem2 for each element child of the payload whose text content is non-empty,
	 * and skips other children. Each sub-field is collected into a fresh StringBuffer. A field
	 * that collectText cannot supply is logged and left unset on the item.
	 */
	public List<FileItem2> getFiles() {

		List<FileItem2> files = new ArrayList<FileItem2>();

		Node payLoad = this.findNode("payload", 4);

		if (payLoad == null) return files;

		NodeList children = payLoad.getChildNodes();
		Node child;
		String value;
		int i;

		for (i = 0; i < children.getLength(); i++) {

			child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) continue;
			// getTextContent joins all descendant text, so the file name is the whole element's
			// text rather than a single sub-field.
			value = child.getTextContent();
			if (value == null || value.length() <= 0) continue;

			FileItem2 file = new FileItem2();
			file.setFileName(value);

			StringBuffer sb = new StringBuffer();

			if (!collectText(child, "", sb)) {
				PerfLog.logAt(40000, this, StringDecoder.decode(""));
			}
			else file.setPath(sb.toString());

			sb = new StringBuffer();
			if (!collectText(child, "", sb)) {
				PerfLog.logAt(10000, this, StringDecoder.decode(""));
			}
			else file.setFullPath(sb.toString());

			
			sb = new StringBuffer();
			if (!collectText(child, "path", sb)) {
				PerfLog.logAt(10000, this, StringDecoder.decode(""));
			}
			else file.setBasePath(sb.toString());


			sb = new StringBuffer();
			// If size is present but is not a valid long, Long.parseLong throws
			// NumberFormatException. Nothing here catches it, so the exception ends the whole
			// listing.
			if (!collectText(child, "size", sb)) {
				PerfLog.logAt(40000, this, StringDecoder.decode(""));
			}
			else file.setSize(Long.parseLong(sb.toString()));

			sb = new StringBuffer();
			// The folder flag is true only when the collected text equals the decoded literal.
			if (!collectText(child, "", sb)) {
				PerfLog.logAt(10000, this, StringDecoder.decode(""));
			}
			else file.setFolder(sb.toString().equals(StringDecoder.decode("")) ? true:false);

			
			sb = new StringBuffer();
			// Depth is set to 0 when its field is missing. When the field is present but not an
			// integer, the parse error is ignored and depth keeps FileItem2's starting value.
			if (!collectText(child, StringDecoder.decode(""), sb)) {
				PerfLog.logAt(10000, this, StringDecoder.decode(""));
				file.setDepth(0);
			}
			else {
				try {
					file.setDepth(Integer.parseInt(sb.toString()));
				}				
				catch (Exception ex) {}
			}

			PerfLog.logAt(10000, this, StringDecoder.decode("") + file.toString());
			files.add(file);

		}
		return files;

	}
	
	/**
	 * Walks the payload the same way getFiles does, and each non-empty element child becomes a
	 * UserFolder named by its text. allowRead sets enabled and allowWrite sets readOnly. Each is
	 * true only when its text equals a decoded literal, and a missing field is logged and left
	 * unset.
	 */
	public List<UserFolder> getPermissions() {

		List<UserFolder> permissions = new ArrayList<UserFolder>();

		Node payLoad = this.findNode("payload", 4);

		if (payLoad == null) return permissions;

		NodeList children = payLoad.getChildNodes();
		Node child;
		String value;
		int i;

		for (i = 0; i < children.getLength(); i++) {

			child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) continue;
			value = child.getTextContent();
			if (value == null || value.length() <= 0) continue;

			UserFolder permission = new UserFolder();
			permission.setUsername(value);

			StringBuffer sb = new StringBuffer();

			if (!collectText(child, "allowRead", sb)) {
				PerfLog.logAt(40000, this, StringDecoder.decode(""));
			}
			else permission.setEnabled(sb.toString().equals(StringDecoder.decode("")) ? true:false);

			sb = new StringBuffer();
			if (!collectText(child, "allowWrite", sb)) {
				PerfLog.logAt(40000, this, StringDecoder.decode(""));
			}
			else permission.setReadOnly(sb.toString().equals(StringDecoder.decode("")) ? true:false);


			
			
			
			PerfLog.logAt(10000, this, StringDecoder.decode("") + permission.toString());
			permissions.add(permission);

		}
		return permissions;

	}

	/**
	 * Returns an empty string when there is no payload, otherwise whatever getChildText finds
	 * under the payload for name.
	 */
	public String getPayloadField(String name) {

		String v = "";
		Node payLoad = this.findNode("payload", 4);
		if (payLoad == null) return v;

		v = this.getChildText(payLoad, name);
		return v;

	}

	public String getPayloadText() {
		return this.getChildText(this.findNode("payload", 4), StringDecoder.decode(""));
	}

	/**
	 * Returns -3, the same value as StatusCodes.STATUS_NEG_3, when the document is not loaded or
	 * the status text is not an int, and logs the bad text. For example, status text 200 gives 200
	 * and text ok gives -3.
	 */
	public int getStatusCode() {

		if (!isLoaded())
			return -3;

		Node status = this.findNode(StringDecoder.decode(""), 2);
		StringBuffer sb = new StringBuffer();
		collectText(status, StringDecoder.decode(""), sb);
		try {
			return Integer.parseInt(sb.toString());
		}
		catch (Exception ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + sb.toString() + 
				StringDecoder.decode(""));
			return -3;
		}
	}

	/**
	 * Reads the message child of the status node. Returns an empty string when the document is not
	 * loaded or the lookup throws.
	 */
	public String getStatusMessage() {
	
		if (!isLoaded()) return "";

		Node status = this.findNode(StringDecoder.decode(""), 2);
		
		try {	
			return this.getChildText(status, "message");
		}
		catch (Exception ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + serverUrl);
			return "";
		}
	}

}
