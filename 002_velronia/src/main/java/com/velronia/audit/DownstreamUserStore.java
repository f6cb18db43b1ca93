/*
 * Keeps an in-memory table of user names to password entries, backed by an XML file whose path
 * comes from a system property. The private constructor, reached only through getInstance, loads
 * the file into the table. putCredentials changes entries and marks the table dirty, and save
 * rewrites the whole file only when it is dirty. register adds the store to the Watchdog as a
 * MonitoredTask, and its setRunning hook just calls save, so pending changes are written without
 * callers saving explicitly.
 */
package com.velronia.audit;

import com.velronia.codes.AbstractSettings;
import com.velronia.perflog.PerfLog;
import com.velronia.watchdog.MonitoredTask;
import com.velronia.watchdog.Watchdog;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

/**
 * This class stores the user passwords for downstream applications.
 * It reports itself as enabled when the enable.downstream.password.manager property
 * has the expected value and the store file exists.
 */
public class DownstreamUserStore extends AbstractSettings implements MonitoredTask{

    // Property name and XML tags used by this class
	public static final String enablePropertyName = "enable.downstream.password.manager";
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static DownstreamUserStore instance = null ; 
	/**
	 * Maps a user name to its password and last-change time; load rebuilds it and save writes it
	 * out in full.
	 */
	private Hashtable<String, Entry> userMap ;
	private static final String downstreamUsersTag = "DownstreamUsers";
	private static final String emptyText = "";
	/**
	 * Set by putCredentials and cleared after save, so save skips the write when nothing has
	 * changed since the last save.
	 */
	private boolean dirty = false ;
	private static final String userTag = "User";
	private static final String usersTag = "Users";
	private static final String passwordTag = "Password";
	private static final String userNameTag = "UserName";

	// -------------------------------------------------------------------------
	private static class Entry {
		/**
		 * Milliseconds since the epoch of the last putCredentials for this user, or the value read
		 * from the file by load.
		 */
		long timestamp ;
		String password ;
	}

	/**
	 * Guards register so this instance is added to the Watchdog at most once.
	 */
	private boolean registered = false ;
	public void register() {
		if (registered) {
			return; // Don't register twice
		}
		PerfLog.logAt(20000, this,  StringDecoder.decode(""));
		Watchdog.getInstance().addTask(this);
		registered = true;
	}

	// -------------------------------------------------------------------------
   	@Override
   	public void setRunning(boolean dummy) {
   		// The flag argument is ignored; every call flushes pending changes through save, which
   		// returns at once when nothing is dirty.
   		save();
   	}

   	// -------------------------------------------------------------------------
	public boolean isDownstreamEnabled() {
		String propValue = System.getProperty(enablePropertyName, StringDecoder.decode("")) ;
		// Returns true only when the property has the expected value and the store file exists; a
		// correct property with no file still gives false.
		if (!propValue.equals(StringDecoder.decode("")) || !getStoreFile().exists()) {
			return false ;
		}
		return true ;
	}
	
	// -------------------------------------------------------------------------
	private File getStoreFile() {
		// The path is read from a system property anew on each call, so load, save,
		// isDownstreamEnabled and deleteStoreFile all act on whatever path is set at that moment.
		String fileName = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		return new File(fileName) ;
	}

	// -------------------------------------------------------------------------
	public String getPassword(String userName) {		
		// A null name has no entry; lookups use the lowercased name, so 'Bob' and 'bob' resolve to
		// the same stored entry.
		if (userName == null) return null ;
		userName = userName.toLowerCase() ;
		Entry e = userMap.get(userName.toLowerCase()) ;
		if (e == null) return null ;
		return e.password ;
	}	
	
	// -------------------------------------------------------------------------
	public static DownstreamUserStore getInstance() {
		if (instance == null) {
			instance = new DownstreamUserStore() ;
		}
		return instance ;
	}
	
	// -------------------------------------------------------------------------
	private boolean load() {

		// Returns false without touching userMap when the file is missing or can't be parsed,
		// leaving any earlier entries in place.
		File f = getStoreFile() ;
		if (!f.exists()) return false ;
				
		if (!loadXml(f))  return false ;
			
		// Cleared only after a successful parse, so the table is replaced by the file's contents
		// rather than merged with them.
		userMap.clear() ;
		
		// Init the users - as long as Users tag is not found, return true
		Node node = findElement(usersTag, 2) ;
		if (node != null) {			
			NodeList children = node.getChildNodes() ;
			for (int i = 0 ; i < children.getLength() ; i++) {
				node = children.item(i) ;
				// Text and other non-element children between User elements are skipped.
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue ;
				}
				Entry entry = new Entry() ;
				entry.timestamp = getLongAttribute(node, "", 0) ;
				entry.password = getAttribute(node, passwordTag) ;
                String userName = getTextAttribute(node, userNameTag) ;
                // Entries without a user name are dropped rather than stored under an empty key.
                if (!userName.isEmpty()) {
                	userMap.put(userName, entry) ;
                }
			}
			return true ;
		}
		
		
		return true ;
	}
	
	// -------------------------------------------------------------------------
   	@Override
   	public String getName2() {
   		return StringDecoder.decode("");
   	}

	// -------------------------------------------------------------------------
	private DownstreamUserStore() {
		// The map must exist before load runs, since load clears and fills it.
		userMap = new Hashtable<String, Entry>() ;
		load() ; // Load the values
	}
	
	// -------------------------------------------------------------------------
	private boolean save() {

		if (!dirty) return true ; // If not dirty, no point in saving the values
		
		// Builds a fresh document each time, so the file holds exactly the current table:
		// DownstreamUsers containing Users containing one User element per entry.
		document = createDocument() ;
		Node downstreamUsers = document.createElement(downstreamUsersTag) ;
		Node users = document.createElement(usersTag) ;
		
		Enumeration<String> e = userMap.keys() ;
		while(e.hasMoreElements()){
			String userName = e.nextElement();
			Entry entry = userMap.get(userName) ;
		
			Element userEl = document.createElement(userTag) ;
			setAttribute(userEl, userNameTag, userName) ;
			setTextAttribute(userEl, passwordTag, entry.password) ;
			setAttribute(userEl, emptyText, String.valueOf(entry.timestamp));		
			users.appendChild(userEl) ;
		}
		
		downstreamUsers.appendChild(users) ;
		document.appendChild(downstreamUsers) ;
		boolean result = saveXml(getStoreFile()) ;
		// Cleared after the write attempt; the return value carries the result of saveXml.
		dirty = false ;
		return result ;
	}

	// -------------------------------------------------------------------------
	public void deleteStoreFile() {
		// Removes only the file; the in-memory table keeps its entries and a later dirty save can
		// create the file again.
		getStoreFile().delete() ;
	}
	
	// -------------------------------------------------------------------------
	public void putCredentials(String userName, String pwd) {
		if (userName == null) return ;
		userName = userName.toLowerCase() ;
		// A new name gets a fresh entry; for an existing name, a null password removes the entry
		// and returns early.
		Entry entry = userMap.get(userName) ;
		if (entry == null) {
			entry = new Entry() ;
			userMap.put(userName, entry) ;
		}
		else if (pwd == null) {
			userMap.remove(userName) ;
			return ;
		}
		// Timestamp and password are set for new and updated entries alike, and dirty makes the
		// next save write them.
		entry.timestamp = System.currentTimeMillis() ;
		entry.password = pwd ;
		dirty = true ;
	}
	
}
