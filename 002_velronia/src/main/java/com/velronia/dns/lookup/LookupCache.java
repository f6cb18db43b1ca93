package com.velronia.dns.lookup;

import com.velronia.w.callbacks.FileStoreListener;
import com.velronia.w.callbacks.Transformer2;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Holds local host mappings read from the hosts file and locally configured MX records. A host can be given by its
 * domain or ip address followed by a colon and a port number. This is used to map one domain to another during
 * lookups. See getMapping()
 */
public class LookupCache {

	static final String DEFAULT_MX_FILE = "config/localMXRecs.txt";
	private Hashtable<String, String> hostMappings;
	private static LookupCache instance = null;
	private List<DnsRecord> cachedRecords = null;
	private long lastLoadTime = 0;
	private static final String HOSTS_FILE = "hosts.txt";
	private FileStoreListener persistenceCallback;
	public static final String ALL_DOMAINS = "ALLDOMAINS";
	private List<Transformer2> resolvers = new ArrayList<Transformer2>();
	public static final String LOG_SOURCE = "LocalDNS";

	public void remove(String name) {
		hostMappings.remove(name);
		saveHosts();
	}

	/**
	 * Returns the locally configured MX records for the domain, sorted. Returns null if the MX file is missing or
	 * could not be read.
	 */
	public List<DnsRecord> findMxRecords(String domain) {

		// Locate the file
		String fileName = System.getProperty(unnamed.A.j(""), DEFAULT_MX_FILE);
		File file = new File(fileName);
		if (file.exists() == false) {
			return null;
		}

		// Load from file only if updated
		if (lastLoadTime < file.lastModified() || cachedRecords == null) {
			cachedRecords = parseMxFile(file);
			lastLoadTime = System.currentTimeMillis();
		}
		if (cachedRecords == null) {
			return null;
		}

		// Collect records that match
		List<DnsRecord> matches = new ArrayList<DnsRecord>();
		for (Iterator<DnsRecord> iterator = cachedRecords.iterator(); iterator.hasNext();) {
			DnsRecord record = (DnsRecord) iterator.next();
			if (record.getName().equalsIgnoreCase(domain)) {
				record.setEnabled(true); // Record matching the domain is enabled
				matches.add(record);
			}
		}

		// Sort them
		Collections.sort(matches);
		return matches;

	}

	/**
	 * Returns the port of a host:port address, or 25 when there is none or it cannot be parsed.
	 */
	public int parsePort(String s) {

		// No port provided
		if (s == null || s.isEmpty()) {
			return 25;
		}

		// Parse the port provided
		Tokenizer t = new Tokenizer(s, unnamed.A.j(""));
		if (t.countTokens() != 2) {
			return 25;
		}
		try {
			return Integer.parseInt(t.tokenAt(1));
		} catch (Throwable th) {
			return 25;
		}
	}

	/**
	 * Adds a transformer to the DNS lookup pipeline
	 */
	public void addResolver(Transformer2 t2) {
		resolvers.add(t2);
	}

	/**
	 * Resolves host addresses to IP addresses. Input address can be addresses including the port number.
	 */
	String resolveHostAddress(String address) {

		int p = address.lastIndexOf(':');
		String numericPart = address;
		if (p > 0) {
			numericPart = address.substring(0, p);
		}
		if (FileUtils2.isIpAddress(numericPart, true)) {
			return address;
		}

		// Resolve
		try {
			InetAddress inetAddress = InetAddress.getByName(numericPart);
			numericPart = inetAddress.getHostAddress();
			if (p > 0) {
				numericPart = numericPart + address.substring(p);
			}
		} catch (UnknownHostException e) {
			return address;
		}
		return numericPart;
	}

	/**
	 * Puts a host address to the map replacing any values already existing for the specified domain.
	 */
	public String putMapping(String domain, String hostAddress) {

		String previousValue = hostMappings.put(domain, hostAddress);
		return previousValue;
	}

	/**
	 * Sets the callback for persisting the hosts file, if this class changes it, that is.
	 */
	public void setCallback(FileStoreListener persistenceCallBack) {
		this.persistenceCallback = persistenceCallBack;
	}

	/**
	 * Loads host records to an internal hash table.
	 */
	public void loadHosts() {

		String fileName = System.getProperty(unnamed.A.j(""), HOSTS_FILE);
		File file = new File(fileName);
		if (file.exists() == false) {
			PerfLog.logAt(10000, this, unnamed.A.j(""));
			return;
		}
		Properties props = new Properties();

		try {

			InputStream istrm = new BufferedInputStream(new FileInputStream(file));
			props.load(istrm);

			// Copy them across into a hash table
			Enumeration<?> keys = props.propertyNames();

			String clean = System.getProperty(unnamed.A.j(""), "false");
			if (clean.equalsIgnoreCase(unnamed.A.j(""))) {
				hostMappings.clear();
			}
			while (keys.hasMoreElements()) {
				String domain = (String) keys.nextElement();
				if (domain.trim().length() == 0) {
					continue;
				}
				String hostAddress = props.getProperty(domain);

				// Support the all-domains pattern
				if (domain.equalsIgnoreCase(ALL_DOMAINS)) {
					domain = ALL_DOMAINS;
				}

				hostMappings.put(domain, hostAddress); // Always overwrite
			}

			istrm.close();
		} catch (IOException e) {
			PerfLog.logAt(30000, this, unnamed.A.j(""));
		}
	}

	/**
	 * Returns a mapped domain. When isDnsQuery is set, the registered resolvers are asked first; otherwise, or when
	 * none of them answers, the hosts mappings are used. A mapping listing several comma-separated addresses picks one
	 * of them at random.
	 * 
	 * @param domain
	 *                  The domain to resolve
	 * @param isDnsQuery
	 *                  If not DNS query type, does not query resolver transformers
	 * @return The address used for the network call. Returns empty string if no mapping exists.
	 */
	public String lookup(String domain, boolean isDnsQuery) {

		// Try user configured resolvers
		if (isDnsQuery == true) {
			for (int i = 0; i < resolvers.size(); i++) {
				Transformer2 r = resolvers.get(i);
				String result = r.transform(domain);
				if (result != null) {
					if (PerfLog.isDebugEnabled2(LOG_SOURCE)) {
						PerfLog.logAt(10000, LOG_SOURCE, unnamed.A.j("") + domain + unnamed.A.j("") + result);
					}
					return result;
				}
			}
		}

		// Check the hosts mappings
		String address = hostMappings.get(domain.toLowerCase());
		if (address == null) {
			address = hostMappings.get(ALL_DOMAINS);

		}

		// Mapping could not be found
		if (address == null) {
			return "";
		}

		// Several addresses: pick one of them at random
		if (address.indexOf(unnamed.A.j("")) > 0) {
			Tokenizer t = new Tokenizer(address, unnamed.A.j(""));
			int index = FileUtils2.randomInt(0, t.countTokens() - 1);
			PerfLog.logAt(10000, LOG_SOURCE, unnamed.A.j("") + index + unnamed.A.j("") + domain);
			address = t.tokenAt(index);
			address = address.trim();
			return resolveHostAddress(address);

		} else {
			address = resolveHostAddress(address);
			return address;
		}
	}

	/**
	 * Gets a mapped domain
	 * 
	 * @param domain
	 *                  The domain to resolve
	 * @return The address used for the network call
	 */
	public String lookupHost(String domain) {

		return lookup(domain, true);
	}

	/**
	 * Returns the mapping stored for a domain, or null if the domain is null.
	 */
	public String getMapping(String domain) {

		// Special key
		if (domain == null) {
			return null;
		}
		if (domain.equals(ALL_DOMAINS)) {
			return hostMappings.get(domain);
		}

		return hostMappings.get(domain.toLowerCase());
	}

	// ======================================================
	// PRIVATE VERSIONS
	// ======================================================

	/**
	 * Parses the MX records in the specified file. Returns null if the file cannot be read.
	 */
	private List<DnsRecord> parseMxFile(File file) {

		try {
			List<String> lines = FileUtils2.readLines(file, true);
			List<DnsRecord> results = new ArrayList<DnsRecord>();
			for (Iterator<String> iterator = lines.iterator(); iterator.hasNext();) {
				String line = iterator.next();
				DnsRecord rec = new DnsRecord();
				if (rec.parseLine(line)) {
					results.add(rec);
				}
			}
			return results;
		} catch (IOException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
			return null;
		}
	}

	/**
	 * Only wants to be called by static getInstance()
	 */
	private LookupCache() {

		hostMappings = new Hashtable<String, String>();
		loadHosts();
	}

	/**
	 * Returns the domains that have a mapping.
	 */
	public Enumeration<String> getDomainKeys() {

		return hostMappings.keys();
	}

	/**
	 * Writes the mappings to the hosts file. Returns false if IO exception occurs
	 */
	public boolean saveHosts() {

		String fileName = System.getProperty(unnamed.A.j(""), HOSTS_FILE);
		File file = new File(fileName);
		try {

			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			String domain;
			String hostAddress;
			Enumeration<String> e = hostMappings.keys();

			// Write header
			writer.println(unnamed.A.j(""));
			writer.println(unnamed.A.j(""));
			writer.println(unnamed.A.j(""));
			writer.println(unnamed.A.j(""));
			writer.println(unnamed.A.j(""));
			writer.println(unnamed.A.j(""));
			writer.println(unnamed.A.j(""));
			writer.println(unnamed.A.j(""));

			// Write contents
			for (; e.hasMoreElements();) {
				domain = (String) e.nextElement();
				hostAddress = (String) hostMappings.get(domain);
				writer.println(domain + unnamed.A.j("") + hostAddress);
			}
			writer.flush();
			writer.close();

			// Notify
			if (persistenceCallback != null) {
				persistenceCallback.onStore(file, 1);
			}

			return true;

		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
			return false;
		}
	}

	/**
	 * Returns reference to singleton.
	 */
	public static LookupCache getInstance() {

		if (instance == null) {
			instance = new LookupCache();
		}
		return instance;
	}

	/**
	 * Crops the port out of an address of a given service
	 * 
	 * @param address
	 *                  Service address of the format host:port
	 * @return Host name portion of a service
	 */
	public String getAddress(String address) {

		Tokenizer t = new Tokenizer(address, unnamed.A.j(""));
		if (t.countTokens() != 2) {
			return address;
		}
		return t.tokenAt(0);
	}

	public static void main(String[] args) {

	}
}
