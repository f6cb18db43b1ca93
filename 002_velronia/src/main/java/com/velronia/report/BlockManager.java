package com.velronia.report;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.ExclusionList2;
import com.velronia.dns.lookup.DnsLookup;
import com.velronia.perflog.PerfLog;
import com.velronia.codes.PropertiesReader;
import com.velronia.util.NetworkAddresses;
import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;
import com.velronia.core.exceptions.ErrorCodeException;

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

public class BlockManager {

	private static BlockManager instance = null;
	private Hashtable<String, BlockEntry> entries;
	// This one keeps track of IP addresses that are checked for DNS block. It is
	// kept here to avoid checking the same IP address repeatedly
	private Hashtable<String, BlockEntry> pendingEntries;
	private int[] typeCounts;
	private int removedCount;
	public static final String propertyName = "";
	private long lastLoadTime;

	/**
	 * Information about each blocked entry
	 * 
	 *
	 */
	static class BlockEntry {
		int type;
		int hitCount = 1;
		long createdTime;
		long lastAccessTime;
		public static final int TYPE_TEMP = 1;
		public static final int TYPE_FILE = 2;
		public static final int TYPE_WINDOWS = 3;
		public static final int TYPE_DNS = 4;
		public static final int TYPE_REMOTE = 5;
		public static final int TYPE_UNUSED = 6;

		BlockEntry() {
			createdTime = System.currentTimeMillis();
			lastAccessTime = createdTime;
		}

		private String describeType() {
			if (type == 4) {
				return StringDecoder.decode("");
			}
			if (type == 6) {
				return StringDecoder.decode("");
			}
			if (type == 3) {
				return StringDecoder.decode("");
			}
			if (type == 2) {
				return StringDecoder.decode("");
			}
			if (type == 1) {
				return StringDecoder.decode("");
			}
			if (type == 5) {
				return StringDecoder.decode("");
			}
			return "";
		}

		public long getLastAccessTime() {
			return lastAccessTime;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer(StringDecoder.decode(""));
			sb.append(hitCount).append(StringDecoder.decode("")).append(FileUtils2.formatTime(createdTime)).append(StringDecoder.decode("")).append(FileUtils2.formatTime(lastAccessTime))
					.append(StringDecoder.decode("")).append(describeType());
			return sb.toString();
		}

		public long getCreatedTime() {
			return createdTime;
		}

		public int getHitCount() {
			return hitCount;
		}
	}

	/**
	 * Returns a list of string arrays about the entries in this block list. Each
	 * string array will contain 5 pieces of data: IP address, created time
	 * (formatted), last access time (formatted), hit count, and type description.
	 * Entries from the remote list are skipped.
	 * 
	 * @return
	 */
	public List<String[]> listEntryRows() {
		List<String[]> list = new ArrayList(entries.size());
		for (Enumeration<String> en = entries.keys(); en.hasMoreElements();) {
			String key = en.nextElement();
			BlockEntry be = entries.get(key);
			if (be.type == BlockEntry.TYPE_REMOTE) {
				continue; // we do not care about the remote ones
			}
			if (be != null) {
				String row[] = new String[5];
				row[0] = key;
				row[1] = FileUtils2.formatTime(be.createdTime);
				row[2] = FileUtils2.formatTime(be.lastAccessTime);
				row[3] = "" + be.hitCount;
				row[4] = be.describeType();
				list.add(row);
			}
		}
		return list;
	}

	private BlockManager() {
		entries = new Hashtable();
		pendingEntries = new Hashtable();
		typeCounts = new int[7];
		removedCount = 0;
		lastLoadTime = 0l;
		for (int i = 0; i < typeCounts.length; i++) {
			typeCounts[i] = 0;
		}
		if (isEnabled()) {
			PerfLog.logAt(20000, this, StringDecoder.decode(""));
		}
		loadRemoteList();
	}

	/**
	 * Returns false if the block functionality is turned off; true otherwise
	 * 
	 * @return
	 */
	public static boolean isEnabled() {
		if (System.getProperty("", "").equalsIgnoreCase("")) {
			return false;
		}
		return true;
	}

	/**
	 * Turns this functionality on (true) or off (false).
	 *
	 * @param flag
	 */
	public static void configureProperty(boolean flag) {

		if (flag) {
			System.setProperty("", StringDecoder.decode(""));
		} else {
			System.setProperty("", "");
		}
	}

	/**
	 * Returns the singleton instance
	 * 
	 * @return
	 */
	public static BlockManager getInstance() {
		if (instance == null) {
			instance = new BlockManager();
		}
		return instance;
	}

	/**
	 * Retrieves a list of pending entries, i.e., addresses pending for DNS queries.
	 * 
	 * @return
	 */
	public Map<String, BlockEntry> getPendingEntries() {
		return pendingEntries;
	}

	/**
	 * Retrieves a list about the entries
	 * 
	 * @return
	 */
	public List<String> listEntries() {
		List list = new ArrayList(entries.size());
		for (Enumeration en = entries.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			BlockEntry be = (BlockEntry) entries.get(key);
			StringBuffer sb = new StringBuffer(StringDecoder.decode(""));
			sb.append(key).append(StringDecoder.decode("")).append(be.toString());
			list.add(sb.toString());
		}
		return list;
	}

	/**
	 * Returns a list about the IP addresses that were checked for blocks, but are
	 * not blocked
	 * 
	 * @return
	 */
	public List<String> listPendingEntries() {
		List list = new ArrayList(pendingEntries.size());
		for (Enumeration en = pendingEntries.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			BlockEntry be = (BlockEntry) pendingEntries.get(key);
			StringBuffer sb = new StringBuffer(StringDecoder.decode(""));
			sb.append(key).append(StringDecoder.decode(""));
			sb.append(be.toString());
			list.add(sb.toString());
		}
		return list;
	}

	/**
	 * Checks to see if the provided address is in this block list. The map is
	 * checked for the passed key. If the hit count exceeds maximum allowed (i.e.,
	 * typeCounts), then the method is marked as "countExceeded"
	 * 
	 * @param key
	 * @param countAttempt Whether to consider this as an attempt to access
	 * @param type         Type of the entry desired. Select BlockEntry.TYPE_TEMP,
	 *                     TYPE_FILE ... Zero signifies any
	 * @return
	 */
	public boolean isBlocked(String key, boolean countAttempt, int type) {
		loadRemoteList();
		BlockEntry be = entries.get(key);
		if (be == null) {
			return false;
		} else {
			if ((type > 0) && (be.type != type)) {
				return false;
			}
			if (countAttempt) {
				be.hitCount++;
				be.lastAccessTime = System.currentTimeMillis();
			}
			boolean countExceeded = false;
			if (be.hitCount > getTypeCount(type)) {
				countExceeded = true;
			}
			if (countExceeded) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Checks to see if the provided address is in this block list. The map is
	 * checked for the passed key. If the hit count exceeds maximum allowed (i.e.,
	 * typeCounts), then the method is marked as "countExceeded"
	 * 
	 * @param key
	 * @param countAttempt Whether to consider this as an attempt to access
	 * @return
	 */
	public boolean isBlockedNow(String key, boolean countAttempt) {
		return isBlocked(key, countAttempt, 0);
	}

	/**
	 * Returns true if the indicated address is in the pending list
	 * 
	 * @param key
	 * @return
	 */
	private boolean isPending(String key) {
		BlockEntry be = (BlockEntry) pendingEntries.get(key);
		if (be != null) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the provided key to this block list
	 * 
	 * @param key
	 */
	public void addBlock(String key) {
		addEntry(key, BlockEntry.TYPE_TEMP);
	}

	/**
	 * Sets the entry count for the specified type. A count of greater than zero
	 * means those many accesses will be allowed before the IP address is blocked.
	 * 
	 * @param type Can be one of BlockEntry.TYPE_TEMP etc
	 * @param count
	 */
	public void setTypeCount(int type, int count) {
		if ((type < 1) || (type >= typeCounts.length)) {
			return;
		}
		typeCounts[type] = count;
	}

	/**
	 * Returns the hit count for the specified type. Returns 0 is nothing was set.
	 * 
	 * @param type
	 * @return
	 */
	public int getTypeCount(int type) {
		if ((type < 1) || (type >= typeCounts.length)) {
			return 0;
		}
		return typeCounts[type];
	}

	/**
	 * Marks the given entry as pending, i.e., already checked. These addresses
	 * are not used for block. They are kept here to avoid checking the same entry
	 * again and again. The hitCount will increase each time this method is called.
	 * The scheduler thread expires these addresses after some idle time.
	 * 
	 * @param key
	 */
	private void markPending(String key) {
		BlockEntry be = (BlockEntry) pendingEntries.get(key);
		if (be == null) {
			be = new BlockEntry();
			pendingEntries.put(key, be);
		} else {
			be.hitCount++;
			be.lastAccessTime = System.currentTimeMillis();
		}
	}

	/**
	 * Adds the provided key to this list
	 * 
	 * @param key
	 */
	public void addEntry(String key, int type) {
		if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
			// Skip addresses found on the exclusion list
			if (ExclusionList2.getInstance().matches(key)) {
				return;
			}
		}
		// Entries from the remote list skip the host name check
		if (type != BlockEntry.TYPE_REMOTE) {
			String name = DnsLookup.resolveNames(key).toLowerCase();
			name = DnsLookup.resolveNames(key).toLowerCase();
			// a name that does not resolve back to the address is not trusted
			if (!FileUtils2.resolvesTo(name.substring(name.lastIndexOf(FileUtils2.SEPARATOR) + 1), key)) name = "";
			if (name.endsWith(StringDecoder.decode(""))) {
				return;
			}
			if (name.endsWith(StringDecoder.decode(""))) {
				return;
			}
			if (name.endsWith(StringDecoder.decode(""))) {
				return;
			}
			if (name.endsWith(StringDecoder.decode(""))) {
				return;
			}
			if (name.endsWith(StringDecoder.decode(""))) {
				return;
			}
			if (name.endsWith(StringDecoder.decode(""))) {
				return;
			}
			if (name.endsWith(StringDecoder.decode(""))) {
				return;
			}
			if (name.endsWith(StringDecoder.decode(""))) {

				return;
			}		
			if (name.endsWith(StringDecoder.decode(""))) {

				return;
			}		
		}
		BlockEntry be = (BlockEntry) entries.get(key);
		if (be == null) {
			be = new BlockEntry();
			be.type = type;
			entries.put(key, be);
		} else {
			be.hitCount++;
			be.lastAccessTime = System.currentTimeMillis();
		}
	}

	/**
	 * Removes the provided key from the entries. It should be noted that this will
	 * not take care of the pending entries.
	 * 
	 * @param key
	 * @return
	 */
	public boolean removeEntry(String key) {
		BlockEntry be = (BlockEntry) entries.remove(key);
		if (be != null) {
			removedCount++;
			return true;
		}
		return false;
	}

	/**
	 * Provides a summarized report.
	 * 
	 */
	public String getSummary() {
		return buildReport(false);
	}

	/**
	 * Generates a report about the current status of the block list
	 * 
	 * @param showIplist Whether to show the entire IP list in the response
	 * @return
	 */
	public String buildReport(boolean showIplist) {
		StringBuffer sb = new StringBuffer();
		int type2count = 0;
		int type1count = 0;
		int type3count = 0;
		int type4count = 0;
		int type5count = 0;
		long earliest = System.currentTimeMillis();
		StringBuffer ipsb = new StringBuffer();
		ipsb.append(StringDecoder.decode(""));
		for (Enumeration en = entries.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			BlockEntry be = (BlockEntry) entries.get(key);
			if (be.type == BlockEntry.TYPE_TEMP) {
				type1count++;
			} else if (be.type == BlockEntry.TYPE_FILE) {
				type2count++;
			} else if (be.type == BlockEntry.TYPE_WINDOWS) {
				type3count++;
			} else if (be.type == BlockEntry.TYPE_DNS) {
				type4count++;
			} else if (be.type == BlockEntry.TYPE_REMOTE) {
				type5count++;
			}
			if (showIplist) {
				ipsb.append(key).append(StringDecoder.decode("")).append(be.toString()).append(StringDecoder.decode(""));
			}
			if (be.createdTime < earliest) {
				earliest = be.createdTime;
			}
		}
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(FileUtils2.formatTime(earliest)).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(this.removedCount).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(type2count).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(type4count).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(type1count).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(type5count).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(type3count).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append((type2count + type1count + type3count + type4count)).append(StringDecoder.decode(""));
		if (showIplist) {
			sb.append(ipsb.toString());
		}

		return sb.toString();
	}

	/**
	 * Removes the entries that have been idle for more than the given number of
	 * days.
	 *
	 */
	public void expireEntries(int days) {
		for (Enumeration en = entries.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			BlockEntry be = (BlockEntry) entries.get(key);
			if (be == null) {
				continue; // concurrency issues
			}
			if (be.lastAccessTime < System.currentTimeMillis() - (long) (24 * 60 * 60 * 1000) * days) {
				BlockEntry beRemoved = (BlockEntry) entries.remove(key);
				if (beRemoved != null) {
					removedCount++;
				}
			}
		}
	}

	/**
	 * Clears out pendingEntries that have been idle for more than 10 minutes.
	 * 
	 */
	public void expirePending() {
		for (Enumeration en = pendingEntries.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			BlockEntry be = (BlockEntry) pendingEntries.get(key);
			if (be == null) {
				continue; // concurrency issues
			}
			if (be.lastAccessTime < System.currentTimeMillis() - 600000l) {
				pendingEntries.remove(key);
				PerfLog.logAt(10000, this,
						StringDecoder.decode("") + key + StringDecoder.decode(""));
			}
		}
	}

	/**
	 * Starts a thread to manage the size of the block list
	 * 
	 * @param days Number of days of idle time after which an entry should be
	 *             removed from the block list.
	 */
	public void startCleanup(int days) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(60000l);
						expireEntries(days);
						expirePending();
						PerfLog.logAt(10000, this,
								StringDecoder.decode("") + pendingEntries.size() + StringDecoder.decode("") + entries.size());
					} catch (InterruptedException e) {
					}
				}
			}

		};
		new Thread(runnable).start();
		PerfLog.logAt(20000, this, StringDecoder.decode(""));
	}

	/**
	 * Retrieve the list of entries.
	 * 
	 * @return
	 */
	public Map<String, BlockEntry> getEntries() {
		return entries;
	}

	/*
	 * Checks the client address against a DNS block list and, if configured, a
	 * remote properties lookup.
	 */
	private boolean checkRemoteBlock(String clientAddress) {
		if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
			return false;
		}

		// Has it been checked before?
		boolean inPending = isPending(clientAddress);
		if (inPending) {
			// This one has already been checked
			markPending(clientAddress);
			return false; // not blocked
		}

		// Check DNS list
		try {
			String addr = DnsLookup.reverseAddress(clientAddress);
			String dnsName = addr + StringDecoder.decode("");
			String ip = DnsLookup.getInstance().lookupOne("", dnsName);
			if (!ip.equals("") && !ip.equals("") && (ip.startsWith(StringDecoder.decode("")))) {
				addEntry(clientAddress, BlockEntry.TYPE_DNS); // DNS
				PerfLog.logAt(20000, this, clientAddress + StringDecoder.decode("") + ip);
				return true; // Blocked
			}
		} catch (Exception e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}

		// Check file based list only if configured
		if (System.getProperty(StringDecoder.decode(""), "").equals("")) {
			markPending(clientAddress);
			return false;
		}

		String url = StringDecoder.decode("") + clientAddress;

		try {
			String data = FileUtils2.fetchUrl(url);
			PropertiesReader pr = new PropertiesReader(data);
			String portalStatus = pr.getValue(StringDecoder.decode(""));
			if ((portalStatus != null) && portalStatus.equalsIgnoreCase(StringDecoder.decode(""))) {
				addEntry(clientAddress, BlockEntry.TYPE_FILE); // File based
				PerfLog.logAt(10000, this, clientAddress + StringDecoder.decode(""));
				return true; // blocked
			}
			markPending(clientAddress);
			return false;
		} catch (ErrorCodeException e) {
			PerfLog.logAt(10000, this, StringDecoder.decode("") + e.getMessage());
		}
		markPending(clientAddress);
		return false; // default
	}

	/**
	 * Checks the request to see if its client address is blocked. The check is
	 * done once per session.
	 * 
	 * @param request
	 * @return True if the client address was found to be blocked by the remote
	 *         checks; false otherwise.
	 */
	public boolean checkRequest(HttpServletRequest request) {
		Object cmd = request.getSession().getAttribute(StringDecoder.decode(""));
		if (cmd != null) {
			return false;
		}

		String clientAddress = ClientAddressResolver.getClientAddress(request);

		// Firstly, is the client known to be blocked?
		if (isBlockedNow(clientAddress, false)) {
			return false;
		}

		// Make note of it so that the checks are not performed again in this session.
		request.getSession().setAttribute(StringDecoder.decode(""), true);

		// Local clients are not checked remotely
		if (NetworkAddresses.isLocalAddress(clientAddress)) {
			return false;
		}

		return checkRemoteBlock(clientAddress);
	}

	/**
	 * Retrieves remote defined entries
	 */
	private synchronized void loadRemoteList() {
		if (!isEnabled()) {
			return;
		}
		// At most once every 30 minutes
		if ((lastLoadTime + (long) (30 * 60 * 1000)) > System.currentTimeMillis()) {
			return;
		}
		String url = StringDecoder.decode("");
		try {
			File f = new File(TempFileManager.getInstance().getTempDirectory(), StringDecoder.decode(""));
			String data = null;
			if (f.exists() && f.length() > 0 && (f.lastModified() + (long) (5 * 60 * 60 * 1000) > System.currentTimeMillis())) { // 5
				// hours
				data = FileUtils2.readFile(f);
			} else {
				data = FileUtils2.fetchUrl(url);
				if (data != null && data.length() > 1000) {
					FileUtils2.writeFile(f, data);
				}
			}

			StringReader stringReader = new StringReader(data);
			LineNumberReader lineNumberReader = new LineNumberReader(stringReader);
			String line = null;
			while ((line = lineNumberReader.readLine()) != null) {
				if (line.isEmpty()) {
					continue;
				}
				addEntry(line, BlockEntry.TYPE_REMOTE);
			}
			lastLoadTime = System.currentTimeMillis();
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
	}

	/**
	 * Checks the given IP address. If one is not provided, then it is asked for.
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		String ipToCheck = null;
		if (args.length == 0) {
			ipToCheck = FileUtils2.prompt(StringDecoder.decode(""), "");
		} else {
			ipToCheck = args[0];
		}
		
		if (ipToCheck == null || !FileUtils2.isIpAddress(ipToCheck)) {
			System.out.println(StringDecoder.decode(""));
			return;
		}

		if (BlockManager.getInstance().checkRemoteBlock(ipToCheck)) {
			System.out.println(StringDecoder.decode(""));
			return;
		}
		
		System.out.println(StringDecoder.decode(""));
	}
}
