/*
 * Process-wide registry of two-factor entries keyed by user id, with one handler for each method:
 * PRIMARY, EMAIL and SMS. getInstance creates the single instance lazily, and its constructor
 * loads the store file at once using the field defaults for baseDir and format, so after
 * setBaseDir, load must be called again to read from the new directory. sendCode and verify look
 * up an entry's handler and delegate to sendChallenge and checkCode. addEntry, removeEntry and
 * removeFiltered change only memory until save writes the whole map back, as XML or as one text
 * record per line depending on the enabled flag.
 */
package com.velronia.twofactor;

import com.velronia.sradef.actions.TwoFactorMethod;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.perflog.PerfLog;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class TwoFactorStore {
	public static final String EMPTY = "";
	private TwoFactorHandler smsHandler;
	private TwoFactorHandler emailHandler;
	private TwoFactorHandler primaryHandler;
	private Map<String, TwoFactorEntry> entries;
	private static TwoFactorStore instance = null;
	private KeyFilter filter;
	private File baseDir = new File(EMPTY);
	/**
	 * Read once when the instance is built; true selects the XML format and its store file name.
	 */
	private boolean enabled = System.getProperty(StringDecoder.decode(""), EMPTY)
			.equals(StringDecoder.decode(""));
	
	public void setEmailHandler(TwoFactorHandler emailHandler) {
		this.emailHandler = emailHandler;
	}

	public void setPrimaryHandler(TwoFactorHandler primaryHandler) {
		this.primaryHandler = primaryHandler;
	}

	/**
	 * Null when no handler is set for the method or the method is none of the three.
	 */
	public TwoFactorHandler handlerFor(TwoFactorEntry e) {
		if (e.getMethod() == TwoFactorMethod.PRIMARY) {
			return primaryHandler;
		} else if (e.getMethod() == TwoFactorMethod.EMAIL) {
			return emailHandler;
		} else if (e.getMethod() == TwoFactorMethod.SMS) {
			return smsHandler;
		} else {
			return null;
		}
	}
	
	/**
	 * Picks one of two decoded file names under baseDir according to the enabled flag.
	 */
	public File getStoreFile() {
		if (enabled) {
			return new File(baseDir, StringDecoder.decode(""));
		} else {
			return new File(baseDir, StringDecoder.decode(""));
		}
	}

	public void setSmsHandler(TwoFactorHandler smsHandler) {
		this.smsHandler = smsHandler;
	}

	/**
	 * If the decoded object is not a HashMap, the empty map set by load stays and 0 is returned;
	 * an IOException is logged and gives -2.
	 */
	private int loadXml(File fStore) {
		try {
			InputStream bis = new BufferedInputStream(new FileInputStream(fStore));
			XMLDecoder decoder = new XMLDecoder(bis);
			Object obj = decoder.readObject();
			if (obj instanceof HashMap) {
				this.entries = (HashMap) obj;
			}
			bis.close();
			decoder.close();
			return this.entries.size();
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		return -2;
	}
	
	/**
	 * The first call constructs and loads the store; later calls return that same instance.
	 */
	public static TwoFactorStore getInstance() {
		if (instance == null) {
			instance = new TwoFactorStore();
		}
		return instance;
	}
	
	public void setPrimaryAndSmsHandlers(TwoFactorHandler primaryHandler, TwoFactorHandler smsHandler) {
		this.primaryHandler = primaryHandler;
		this.smsHandler = smsHandler;
	}

	/**
	 * An entry whose method has no handler is only logged, and nothing is sent.
	 */
	public void sendCode(HttpServletRequest req, TwoFactorEntry entry) {
		TwoFactorHandler helper = handlerFor(entry);
		if (helper == null) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + entry.getMethod());
			return;
		}
		helper.sendChallenge(req, entry.getUserId(), entry.getSecret());
	}

	/**
	 * Only the in-memory map changes; save must be called to persist.
	 */
	public void removeEntry(String userId) {
		if (userId != null) {
			this.entries.remove(userId);
		}
	}

	public void setFilter(KeyFilter filter) {
		this.filter = filter;
	}

	public TwoFactorHandler getSmsHandler() {
		return smsHandler;
	}

	/**
	 * Returns the entry only while a system property matches a decoded value; otherwise every
	 * lookup gives null.
	 */
	public TwoFactorEntry getEntry(String userId) {
		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			return this.entries.get(userId);
		} else {
			return null;
		}
	}

	public void save() {
		if (enabled) {
			saveXml();
			return;
		}
		String CrLf = "\r\n";
		try {
			Writer w = new FileWriter(getStoreFile());
			Iterator it;
			TwoFactorEntry e;
			// The write sits in the for update clause, so it runs after each it.next() assigns e.
			// FileWriter replaces the old file, and records come out in HashMap order, each ended
			// by CRLF.
			for (it = this.entries.values().iterator(); it.hasNext(); w.write(e.toRecord() + CrLf)) {
				e = (TwoFactorEntry) it.next();
			}
			w.close();
			return;
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
	}
	
	private void saveXml() {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(getStoreFile()));
			XMLEncoder encoder = new XMLEncoder(bos, EMPTY, true, 0);
			// The whole map is written as one object, which loadXml reads back as a HashMap.
			encoder.writeObject(entries);
			encoder.close();
			return;
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
			return;
		}
	}
	
	public void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}
	
	public TwoFactorHandler getPrimaryHandler() {
		return primaryHandler;
	}

	/**
	 * Keys are collected first and removed afterwards, because removing from the map during its
	 * keySet iteration would throw ConcurrentModificationException; without a filter nothing is
	 * removed.
	 */
	public void removeFiltered() {
		if (filter == null) {
			return;
		}
		List<String> toRemove = new ArrayList<String>();
		Iterator<String> it = this.entries.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			if (!filter.accept(key)) {
				toRemove.add(key);
			}
		}
		
		it = toRemove.iterator();
		while(it.hasNext()) {
			String key = it.next();
			this.entries.remove(key);
		}
	}

	private TwoFactorStore() {
		load();
	}

	public TwoFactorHandler getEmailHandler() {
		return emailHandler;
	}

	/**
	 * Returns -1 when the store file is missing, -2 on an XML read error, and otherwise the entry
	 * count. The map is reset first, so earlier in-memory entries are dropped.
	 */
	public int load() {
		this.entries = new HashMap<String, TwoFactorEntry>();
		File fStore = getStoreFile();
		if (!fStore.exists()) {
			return -1;
		}
		if (enabled) {
			return loadXml(fStore);
		}
		
		try {
			FileReader fr = new FileReader(getStoreFile());
			LineNumberReader lnr = new LineNumberReader(fr);
			String record;
			TwoFactorEntry e;
			// Blank lines are skipped, and malformed ones are logged and skipped. A later line for
			// the same userId replaces the earlier one, so two lines for one user leave one entry.
			// An IOException stops reading, and the count so far is returned.
			while((record = lnr.readLine()) != null) {
				if (record.trim().isEmpty()) {
					continue;
				}
				try {
					e = new TwoFactorEntry(record);
					addEntry(e);
				} catch (CheckedWrapperException ex) {
					PerfLog.logAt(40000, this, StringDecoder.decode("") + record);
				}
			}
			lnr.close();
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		return entries.size();
	}

	/**
	 * True only when the handler returns SUCCESS; any other result, or the null that the no-op
	 * handlers return, gives false.
	 */
	public boolean verify(HttpServletRequest request, String userId, String code) {
		TwoFactorEntry e = getEntry(userId);
		TwoFactorHandler helper = handlerFor(e);
		if (helper == null) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMethod());
			return false;
		}
		TwoFactorResult result = helper.checkCode(request, userId, e.getSecret(), code);
		if (result != null) {
			if (result == TwoFactorResult.SUCCESS) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Entries are keyed by userId, so an entry for an existing user replaces the old one; the map
	 * is created if absent.
	 */
	public void addEntry(TwoFactorEntry e) {
		if (this.entries == null) {
			this.entries = new HashMap<String, TwoFactorEntry>();
		}
		this.entries.put(e.getUserId(), e);
	}
}
