package com.velronia.throttle;

import com.velronia.errors.AppException;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkUtils;
import com.velronia.util.PatternList;
import com.velronia.util.TempFileManager;
import com.velronia.dns.DnsResolver;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlSettings;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * Guard against undesired IP addresses
 */
public class AccessGuard {
	
	private boolean isTempBlocked(String key) {
		Entry o = tempEntries.get(key);
		if (o!=null) {
			return true;
		}
		return false;
	}
	public static boolean isEnabled() {
		String x = System.getProperty("", "");
		if (x.equalsIgnoreCase("")) {
			return false;
		}
		return true;
	}
	private synchronized void loadRemoteList() {
		
		// At most every thirty minutes, a copy of the blocked items is fetched remotely
		
		if (!isEnabled()) {
			return;
		}
		
		if (lastRefresh + UPDATE_INTERVAL > System.currentTimeMillis()) {
			return;
		}
		String key = StringDecoder.decode("");
		try {
			// Use the file in the temp directory if it is no older than five hours
			File file = new File(TempFileManager.getInstance().getTempDir(), StringDecoder.decode(""));
			String s = null;
			if (file.exists() && (file.length() > 0) 
													&& (file.lastModified() + (1000 * 60 * 60 * 5)) > System.currentTimeMillis()) {
				s = FileUtils2.readText(file);
			} else {
				s = FileUtils2.fetch(key);
				if (s != null) {
					if (s.length() > 1000) {
						FileUtils2.writeText(file, s);
					}
				}
			}

			StringReader sr = new StringReader(s);
			LineNumberReader lnr = new LineNumberReader(sr);
			String ex = null;
			while ((ex = lnr.readLine()) != null) {
				if (!ex.isEmpty()) {
					addEntry(ex, Entry.KIND_5);
				}
			} 
			lastRefresh = System.currentTimeMillis();
			
		} catch (AppException e) {
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
		} catch (IOException e) {
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
		}
		
	}
	/**
	 * @return a summary of the entry counts, followed by every entry when forDisplay is set
	 */

	public String buildReport(boolean forDisplay) {
		StringBuffer s = new StringBuffer();
		StringBuffer out = new StringBuffer();
		int blockCount = 0;
		int tracked = 0;
		int suspectedCount = 0;
		int throttled = 0;
		int blacklisted = 0;
		
		long firstSeen = System.currentTimeMillis();
		
		
		out.append(StringDecoder.decode(""));
	
		Enumeration keys = entries.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Entry v = entries.get(key);
			if (v.kind == Entry.KIND_1) {
				tracked++;
			} else if (v.kind == Entry.KIND_2) {
				blockCount++;
			} else if (v.kind == Entry.KIND_3) {
				suspectedCount++;
			} else if (v.kind == Entry.KIND_4) {
				blacklisted++;
			} else if (v.kind == Entry.KIND_5) {
				throttled++;
			}
			if (forDisplay) {
				out.append(key).append(StringDecoder.decode("")).append(v.toString()).append(StringDecoder.decode(""));
			}

			if (v.firstSeen < firstSeen) {
				firstSeen = v.firstSeen;
			}
		}
		
		s.append(StringDecoder.decode(""));
		s.append(StringDecoder.decode("")).append(FileUtils2.formatTime(firstSeen)).append(StringDecoder.decode(""));
		s.append(StringDecoder.decode("")).append(removedCount).append(StringDecoder.decode(""));
		
		s.append(StringDecoder.decode("")).append(blockCount).append(StringDecoder.decode(""));
		s.append(StringDecoder.decode("")).append(blacklisted).append(StringDecoder.decode(""));
		s.append(StringDecoder.decode("")).append(tracked).append(StringDecoder.decode(""));
		s.append(StringDecoder.decode("")).append(throttled).append(StringDecoder.decode(""));
		s.append(StringDecoder.decode("")).append(suspectedCount).append(StringDecoder.decode(""));
		s.append(StringDecoder.decode("")).append(blockCount + tracked + suspectedCount + blacklisted).append(StringDecoder.decode(""));
		
		if (forDisplay) {
			s.append(out.toString());
		}
		return s.toString();	
	}
	// Entries of this map represent the tracked IP Addresses
	private Hashtable<String, Entry> entries = new Hashtable<String, AccessGuard.Entry>();
	private Hashtable<String, Entry> tempEntries = new Hashtable<String, AccessGuard.Entry>();
	public static final String EMPTY_VALUE ="";
	

	// Blocking thresholds, indexed by entry kind
	private int []counters = new int[7];
	public void purgeExpiredTemp() {
		Enumeration tKeys = tempEntries.keys();
		while (tKeys.hasMoreElements()) {
			String ip = (String) tKeys.nextElement();
			Entry o = tempEntries.get(ip);
			if (o != null) {
				if (o.lastSeen < System.currentTimeMillis() - TEMP_EXPIRE) {
					tempEntries.remove(ip);
					Logger2.log(10000, this, new StringBuilder(StringDecoder.decode("")).append(ip).append(StringDecoder.decode("")).toString());
				}
			}
		}
	}
	
	private static AccessGuard instance = null;
	
	public static void main(String[] args) {
		String ip = null;
		if (args.length == 0) {
			ip= FileUtils2.getSetting(StringDecoder.decode(""), "");
		} else {
			ip = args[0];
		}
		if (ip == null || !FileUtils2.isValidAddress(ip)) {
			System.out.println(StringDecoder.decode(""));
		} else {
			boolean b = getInstance().checkRemote(ip);
			if (b) {
				System.out.println(StringDecoder.decode(""));
			} else {
				System.out.println(StringDecoder.decode(""));
			}
		}
	}
	public boolean remove(String key) {
		Object o = entries.remove(key);
		if (o != null) {
			removedCount++;
			return true;
		}
		return false;
	}
	/**
	 * Add an entry that was traced to be causing problem
	 * @param ip
	 */	
	public void addEntry(String ip, int kind) {
		final String key = ip;

		if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
			if (PatternList.getInstance().matches(key)) {
				return;
			} 
		}
		
		if (kind != Entry.KIND_5) {
			// Skip addresses whose host name ends with one of the excluded suffixes and resolves back to the address
			String feed = DnsResolver.resolveAddress(ip).toLowerCase();
			feed = DnsResolver.resolveAddress(ip).toLowerCase();
			
			if ((feed.endsWith(StringDecoder.decode(""))
					|| feed.endsWith(StringDecoder.decode(""))
					|| feed.endsWith(StringDecoder.decode(""))
					|| feed.endsWith(StringDecoder.decode(""))
					|| feed.endsWith(StringDecoder.decode(""))
					|| feed.endsWith(StringDecoder.decode(""))
					|| feed.endsWith(StringDecoder.decode(""))
					|| feed.endsWith(StringDecoder.decode(""))
					|| feed.endsWith(StringDecoder.decode("")))
					&& FileUtils2.resolvesTo(feed.substring(feed.lastIndexOf(FileUtils2.SEPARATOR) + 1), ip)) {
				return;
			}
		}
		
		Entry o = entries.get(key);
		if (o == null) {
			o = new Entry();
			o.kind = kind;
			entries.put(key, o);
		} else {
			o.count++;
			o.lastSeen = System.currentTimeMillis();
		}
		
	}
	
	private void addTemp(String key) {
		Entry o = tempEntries.get(key);
		if (o == null) {
			o = new Entry();
			tempEntries.put(key, o);
		} else {
			o.count++;
			o.lastSeen = System.currentTimeMillis();
		}
	}
	/**
	 * Checks if the given key has been blocked. An entry is blocked if its count
	 * exceeds the threshold for its kind.
	 * 
	 * @param key
	 * @param bump - if true then increment the access count
	 * @return true if the entry is in the list and its count is more than the threshold
	 */
	public boolean isBlocked(String key, boolean bump) {
		return checkEntry(key, bump, 0);
	}
	
	public static AccessGuard getInstance() {
		if (instance == null) {
			instance = new AccessGuard();
		}
		return instance;
	}
	
	private boolean checkRemote(String ip) {
		if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
			return false;
		}
	
		// If it is in the temporary list, just return false
		if (isTempBlocked(ip)) {
			addTemp(ip);
			return false;
		}
		
		// Perform DNS check locally
		try {
			String hex = DnsResolver.toPtrName(ip);
			hex += StringDecoder.decode("");
			String result = DnsResolver.getInstance().lookupHost("", hex);
			if (!result.equals("") && !result.equals("")) {
				if (result.startsWith(StringDecoder.decode(""))) {
					addEntry(ip, Entry.KIND_4);
					Logger2.log(20000, this, new StringBuilder(ip).append(StringDecoder.decode("")).append(result).toString());
					return true;
				} 
			}
		} catch (Exception e) {
			Logger2.log(40000, this, e.getMessage());
		}
		
		if (System.getProperty(StringDecoder.decode(""), "").equals("")) {
			addTemp(ip);
			return false;
		}
		
		String returnV = StringDecoder.decode("");
		String key = new StringBuilder(returnV).append(ip).toString();

		try {
			String content = FileUtils2.fetch(key);
			String s = new XmlSettings(content).getValue(StringDecoder.decode(""));
			if (s != null && s.equalsIgnoreCase(StringDecoder.decode(""))) {
				addEntry(ip, Entry.KIND_2);
				Logger2.log(10000, this, new StringBuilder(ip).append(StringDecoder.decode("")).toString());
				return true;
			} else {
				addTemp(ip);
			}
		} catch (AppException e) {
			Logger2.log(10000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
			addTemp(ip);
		}
		
		return false;
	}
	
	public static void setFlag(boolean b) {
		if (b) {
			System.setProperty("", StringDecoder.decode(""));
		} else {
			System.setProperty("", "");
		}
	}
	
	/**
	 * Checks if the given key has been blocked. An entry is blocked if its count
	 * exceeds the threshold set for the given kind.
	 * 
	 * @param key
	 * @param bump - if true then increment the access count
	 * @return true if the entry is in the list and its count is more than the threshold
	 */
	public boolean checkEntry(String key, boolean bump, int kind) {
		loadRemoteList();
		
		Entry o = entries.get(key);
		if (o == null) {
			// Entry was not found
			return false;
		}
		if (kind > 0 && o.kind != kind) {
			return false;
			// Kind was provided at the call, but not matching
		}
		if (bump) {
			o.count++;
			o.lastSeen = System.currentTimeMillis();
		}
		return o.count > getCounter(kind);
	}
	/**
	 * Add a blocked entry
	 * @param ip
	 */
	public void addBlocked(String ip) {
		addEntry(ip, Entry.KIND_1);
	}
	/**
	 * @return one line per temporary entry
	 */
	public List<String> listTemp() {
		List<String> out = new ArrayList<>(tempEntries.size());
		Enumeration keys = tempEntries.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Entry v = tempEntries.get(key);
			out.add(new StringBuilder(StringDecoder.decode("")).append(key).append(StringDecoder.decode("")).append(v.toString()).toString());
		}
		return out;
	}
	/**
	 * Returns a particular counter. Counter identifies how many times an entry
	 * has to occur before we consider it as a bad actor.
	 * @param kind is one of the Entry.KIND_X values
	 * @return the threshold, or 0 for an unknown kind
	 */
	public int getCounter(int kind) {
		if (kind < Entry.KIND_1 || kind >= counters.length) {
			return 0;
		}
		return counters[kind];
	}
	private AccessGuard() {
		for (int i = 0, c = 0; i< counters.length; i++) {
			counters[c++] = 0;
		}
		if (isEnabled()) {
			Logger2.log(20000, this, StringDecoder.decode(""));
		}
		loadRemoteList();
	}
	public String getSummary() {
		return buildReport(false);
	}
	private static final long TEMP_EXPIRE = 1000*60*10; // Ten Minutes
	private static final long UPDATE_INTERVAL = 1000 * 60 * 30; // Thirty minutes for Bad IP address update
	private long lastRefresh = 0;
	/**
	 * Check if a request is made from an IP address that a remote check flags.
	 * Each session is checked only once.
	 * 
	 * @param req
	 * @return true if the address was flagged by the remote check
	 */
	public boolean checkRequest(HttpServletRequest req) {
		if (req.getSession().getAttribute(StringDecoder.decode("")) != null) {
			return false;
		}
		String ip = ClientAddressResolver.getClientAddress(req);

		if (isBlocked(ip, false)) {
			return false;
		}
		req.getSession().setAttribute(StringDecoder.decode(""), true);
		// Local addresses are not checked remotely
		if (NetworkUtils.isLocalAddress(ip)) {
			return false;
			
		}
		return checkRemote(ip);
	}
	
	public List<String[]> listDetails() {
		List<String[]> out = new ArrayList<String[]>(entries.size());
		Enumeration keys = entries.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Entry v = entries.get(key);
			if (v.kind == Entry.KIND_5) {
				continue;
			}
			if (v != null) {
				String[] row = new String[] { key, FileUtils2.formatTime(v.firstSeen), FileUtils2.formatTime(v.lastSeen), "" + v.count, v.describe() };
				out.add(row);
			}
		}
		return out;
	}
	public List<String> listEntries() {
		List<String> out = new ArrayList<>(entries.size());
		Enumeration keys = entries.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Entry v = entries.get(key);
			out.add(new StringBuilder(StringDecoder.decode("")).append(key).append(StringDecoder.decode("")).append(v.toString()).toString());
		}
		return out;
	}
	public Map<String,Entry> getEntries() {
		return entries;
	}
	
	/**
	 * Remove any items that were last seen earlier than the number of days given. 
	 * 
	 * @param days
	 */
	public void expireOld(final int days) {
		Enumeration keys = entries.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Entry o = entries.get(key);
			if (o != null) {
				if (o.lastSeen < System.currentTimeMillis() - days * 1000L * 60 * 60 * 24) {
					if (entries.remove(key) != null) {
						removedCount++;
					}
				}
			}
		}
	}
	private int removedCount = 0;
	public Map<String,Entry> getTempEntries() {
		return tempEntries;
	}
	public void startCleanup(final int days) {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000L * 60);
						
						expireOld(days);
						
						// After expiring all the entries
						purgeExpiredTemp();
						Logger2.log(10000, this, new StringBuilder(StringDecoder.decode("")).append(tempEntries.size()).append(StringDecoder.decode("")).append(entries.size()).toString());
					} catch (InterruptedException e) {
					}
				}
			}
		};
		Thread thread = new Thread(r);
		thread.start();
		Logger2.log(20000, this, StringDecoder.decode(""));
	}
	/**
	 * Sets the counter, which is the threshold for blocking
	 * @param kind
	 * @param value
	 */
	public void setCounter(int kind, int value) {
		if (kind < Entry.KIND_1 || kind >= counters.length) {
			return;
		}
		counters[kind] = value;
	}
	
	private static class Entry {
		/** Added after the DNS lookup matched */
		public static final int KIND_4 = 4;
		/** Added after the remote lookup flagged the address */
		public static final int KIND_2 = 2;
		public static final int KIND_6 = 6;
		/** Added through addBlocked */
		public static final int KIND_1 = 1;
		public static final int KIND_3 = 3;
		/** Loaded from the downloaded list */
		public static final int KIND_5 = 5;
		int count = 1;
		int kind;
		long firstSeen = System.currentTimeMillis();
		long lastSeen = firstSeen;
		@Override
		public String toString() {
			return new StringBuilder(StringDecoder.decode("")).append(count).append(StringDecoder.decode("")).append(
					FileUtils2.formatTime(firstSeen)).append(StringDecoder.decode("")).append(FileUtils2.formatTime(lastSeen)).append(StringDecoder.decode("")).append(describe()).toString();
		}
		public long getLastSeen() {
			return lastSeen;
		}
		public int getCount() {
			return count;
		}
		public long getFirstSeen() {
			return firstSeen;
		}
		private String describe() {
			if (kind == KIND_4) {
				return StringDecoder.decode("");
			} else if (kind == KIND_6) {
				return StringDecoder.decode("");
			} else if (kind == KIND_3) {
				return StringDecoder.decode("");
			} else if (kind == KIND_2) {
				return StringDecoder.decode("");
			} else if (kind == KIND_1) {
				return StringDecoder.decode("");
			} else if (kind == KIND_5) {
				return StringDecoder.decode("");
			}
			return EMPTY_VALUE;
		} 
		
	}
}
