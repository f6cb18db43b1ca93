package com.velronia.dns.lookup;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.xbill.DNS.Name;
import org.xbill.DNS.ReverseMap;

import strings.StringDecoder;

/**
 * This class does a DNS lookup by querying the server.
 */
public class DnsLookup {
	public static final String NOT_FOUND = "NOTFOUND";
	public static final String ERROR_RESULT = "ERROR";
	public static final String MX_NOTFOUND_PROPERTY = "use.ARec.whenMX.notfound";

	private static DnsLookup instance = null;

	private static RecordComparator comparator = new RecordComparator();

	private static final String LOG_TAG = "com.velronia.w.i.i.v";

	private static final int MODE_NONE = 0;
	private static final int MODE_PUT = 1;
	private static final int MODE_ADD = 2;
	private static final int MODE_REMOVE = 3;

	/**
	 * Given the result of all the queries from various sources, which may return
	 * multiple "viable" strings (some may be "NOTFOUND" others ERROR), this method
	 * returns only one of them.
	 *
	 * @return the first valid value, otherwise the last entry, or an empty string
	 *         if nothing was returned
	 */
	public String firstValid(String domain, String attrib, String[] contains) {
		List<String> list;
		if ((list = lookupAll(domain, attrib, contains)) == null || list.size() == 0) {
			return "";
		}
		String str;
		String tmp = "";
		for (int i = 0; i < list.size(); i++) {
			tmp = str = list.get(i);
			if (!str.equals("ERROR") && !str.equals("NOTFOUND")) {
				return tmp;
			}
		}
		return tmp;
	}

	/**
	 * Converts an IP address to its reverse lookup name.
	 * <p>
	 * In raw mode the full reverse name is returned. Otherwise a known suffix is
	 * removed from it.
	 *
	 * @param host    the IP address
	 * @param rawMode whether the full reverse name is returned
	 * @return the reverse lookup name
	 * @throws CheckedWrapperException if the address is invalid
	 */
	public static String reverseName(String host, boolean rawMode) throws CheckedWrapperException {
		String tmp2;
		try {
			Name reversed = ReverseMap.fromAddress(host);
			tmp2 = reversed.toString(true);
			if (rawMode) {
				return tmp2;
			}

			String suffix_raw = StringDecoder.decode("");
			String suffix_cooked = StringDecoder.decode("");
			if (tmp2.endsWith(suffix_cooked)) {
				tmp2 = tmp2.substring(0, tmp2.length() - suffix_cooked.length());
			} else if (tmp2.endsWith(suffix_raw)) {
				tmp2 = tmp2.substring(0, tmp2.length() - suffix_raw.length());
			}
			return tmp2;
		} catch (UnknownHostException e) {
			tmp2 = StringDecoder.decode("");
			throw (new CheckedWrapperException(host + tmp2 + e.getMessage()));
		}
	}

	/**
	 * Looks up all values for a given domain name. See "queryWithSettings" for
	 * details
	 *
	 * @param contains the attribute ids to query
	 * @return a List containing one or more strings
	 */
	public List<String> lookupAll(String server, String domain, String[] contains) {
		return queryWithSettings(server, domain, contains, true);
	}

	/**
	 * Looks up the domain and returns the first valid value.
	 *
	 * @return the first valid value or a String NOTFOUND or ERROR
	 */
	public String lookupFirstRecord(String server, String domain) {
		return firstValid(server, domain, new String[] { "", StringDecoder.decode("") });
	}

	public static void dumpAttributes(String args[]) {
		String req = "";
		String search = "";
		if (args.length > 0) {
			req = args[0];
		}

		if (args.length > 1) {
			search = args[1];
		}

		try {
			Hashtable<String, String> naming = new Hashtable<>();

			String propname_2 = StringDecoder.decode("");
			String propvalue_2 = StringDecoder.decode("");
			String propname_2b = StringDecoder.decode("");
			String propvalue_2b = StringDecoder.decode("");
			naming.put(propname_2, propvalue_2);
			naming.put(propname_2b, propvalue_2b);

			DirContext root = new InitialDirContext(naming);
			Attributes attrset = root.getAttributes(req, new String[] { search });
			NamingEnumeration<? extends Attribute> attrs = attrset.getAll();
			while (attrs.hasMore()) {
				Attribute attr = attrs.next();

				String lbl = StringDecoder.decode("");
				String lbl2 = StringDecoder.decode("");

				lbl = lbl + attr.getID();
				System.out.println(lbl);

				NamingEnumeration<?> attemp = attr.getAll();
				while (attemp.hasMore()) {
					Object obj = attemp.next();
					lbl = lbl2 + obj;
					System.out.println(lbl);
				}
			}
		} catch (Exception e) {
			System.out.println(StringDecoder.decode("") + e);
		}
	}

	public static DnsLookup getInstance() {
		if (instance == null) {
			instance = new DnsLookup();
		}
		return instance;
	}

	/**
	 * Looks up the domain and returns the first valid value.
	 *
	 * @return the first valid value or a String NOTFOUND or ERROR
	 */
	public String lookupMailRecord(String server, String domain) {
		return firstValid(server, domain, new String[] { StringDecoder.decode("") });
	}

	/**
	 * Low level DNS query routine (internal).
	 *
	 * @param mode which cache entry is updated with the results
	 */
	private List<String> queryDns(String servers, String domain, String[] contains, boolean cached, int mode) {
		List<String> list = new ArrayList<>();
		try {

			// The domain is part of the provider URLs
			String name = "";

			if ((servers == null) || (servers.trim().length() == 0)) {
				servers = System.getProperty(StringDecoder.decode(""), "");
			}

			PerfLog.logAt(10000, this, StringDecoder.decode("") + servers);
			servers = this.buildServerList(servers, domain);

			Hashtable<String, String> naming = new Hashtable<>();

			String propname_1 = StringDecoder.decode("");
			String propvalue_1 = StringDecoder.decode("");

			naming.put(propname_1, propvalue_1);
			naming.put(StringDecoder.decode(""), servers);

			String username = System.getProperty(StringDecoder.decode(""));
			String password = System.getProperty(StringDecoder.decode(""));
			if (username != null) {
				naming.put(StringDecoder.decode(""), username);
			}

			if (password != null) {
				naming.put(StringDecoder.decode(""), password);
			}

			DirContext root = new InitialDirContext(naming);
			Attributes attrset = root.getAttributes(name, contains);
			NamingEnumeration<? extends Attribute> attrs = attrset.getAll();

			while (attrs.hasMore()) {
				Attribute attr = attrs.next();
				NamingEnumeration<?> attemp = attr.getAll();
				while (attemp.hasMore()) {
					Object obj = attemp.next();
					String qfigure = obj.toString();
					list.add(qfigure);

					if (cached) {
						if (mode == MODE_PUT) {
							DnsCache.getInstance().addValue(domain, qfigure);
						} else if (mode == MODE_ADD) {
							DnsCache.getInstance().setNote(domain, qfigure);
						} else if (mode == MODE_REMOVE) {
							DnsCache.getInstance().setKind(domain, qfigure);
						}
					}
				}
			}
			if (list.size() == 0) {
				list.add(NOT_FOUND);
			}
			return list;
		} catch (NamingException e) {
			// Naming failures are reported as "not found"
			list.add(NOT_FOUND);
			return list;
		} catch (Exception e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
			list.add(ERROR_RESULT);
			return list;
		}
	}

	/**
	 * Quick function to tell if a given domain name is resolvable
	 */
	public boolean isResolvable(String server) {
		if ((server == null) || (server.isEmpty())) {
			return false;
		}

		String cnameRecord = lookupOne(null, server);
		if ((cnameRecord != null) && (!cnameRecord.isEmpty()) && !cnameRecord.equals(ERROR_RESULT)
				&& !cnameRecord.equals(NOT_FOUND)) {
			return true;
		}

		String ptrRecord = lookupPtr(null, server);
		if ((ptrRecord != null) && (!ptrRecord.isEmpty()) && !ptrRecord.equals(ERROR_RESULT)
				&& !ptrRecord.equals(NOT_FOUND)) {
			return true;
		}

		return false;
	}

	/**
	 * This mainly for testing
	 *
	 * @param args
	 */
	public static void main(String[] args) {

		System.out.println(formatServers(StringDecoder.decode("")));

		if (System.currentTimeMillis() > 0) {
			return;
		}

		System.out.println(StringDecoder.decode(""));
		System.out.println(resolveNames(StringDecoder.decode("")));
		System.out.println(StringDecoder.decode(""));
		System.out.println(StringDecoder.decode("") + getDnsServers());

		String addr = resolveHost("", StringDecoder.decode(""));
		System.out.println(StringDecoder.decode("") + addr);

		List<DnsRecord> rr = resolveRecords("", StringDecoder.decode(""));
		System.out.println(StringDecoder.decode(""));
		for (int i = 0; i < rr.size(); i++) {
			System.out.println(rr.get(i).toString());
		}
		String entry = StringDecoder.decode("");
		while (!((entry = FileUtils2.prompt(StringDecoder.decode(""), entry)).equals(StringDecoder.decode("")))) {
			List<DnsRecord> rrl = resolveRecords("", entry);
			for (int k = 0; k < rrl.size(); k++) {
				DnsRecord rec = rrl.get(k);
				System.out.println(StringDecoder.decode("") + (k + 1) + StringDecoder.decode("") + rrl.size() + StringDecoder.decode("") + entry);
				System.out.println(StringDecoder.decode("") + rec.getName());
				System.out.println(StringDecoder.decode("") + rec.getValue());
				System.out.println(StringDecoder.decode("") + rec.getComment());
				System.out.println(StringDecoder.decode("") + rec.getPriority());
			}
		}
	}

	/**
	 * Given a domain or host name, it looks up its associated IP address.
	 *
	 * @param servers a list of DNS servers to be used for lookup, can be null
	 * @param domain  the domain or host name
	 * @return IP address associated with a domain name. Can be blank.
	 */
	public static String resolveHost(String servers, String domain) {

		// Check the cache directly
		String cached_host_result = LookupCache.getInstance().lookupHost(domain);
		if (cached_host_result.length() > 0) {
			return cached_host_result;
		}

		List<String> result = getInstance().lookupSorted(servers, domain);

		if ((result.size() == 1) && (result.get(0)).equals(NOT_FOUND)) {
			// Fall back to the domain itself when so configured
			boolean use_ARec = System.getProperty(MX_NOTFOUND_PROPERTY, StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""));
			if (use_ARec) {
				result.clear();
				result.add(domain);
			}
		}
		Iterator<String> it = result.iterator();

		String one_record;
		String addr = "";
		while (it.hasNext()) {
			one_record = (String) it.next();
			if ((one_record == null) || (one_record.isEmpty())) {
				continue;
			}
			addr = one_record.substring(one_record.indexOf(StringDecoder.decode("")) + 1, one_record.length());
			PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("") + addr);

			String alias_without_trailing_dot = addr;
			if (addr.endsWith(StringDecoder.decode(""))) {
				alias_without_trailing_dot = addr.substring(0, addr.length() - 1);
			}
			if (alias_without_trailing_dot.equals(StringDecoder.decode("")) || alias_without_trailing_dot.equals("")) {
				PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("") + addr + StringDecoder.decode("") + alias_without_trailing_dot);
				continue;
			}

			if (FileUtils2.isIpAddress(alias_without_trailing_dot)) {
				return alias_without_trailing_dot;
			}

			// The entry might be a host name, resolve it to an IP address
			String refined_inc_trailing_dot = DnsLookup.getInstance().lookupOne(servers, addr);
			if ((refined_inc_trailing_dot == null) || (refined_inc_trailing_dot.length() == 0) || refined_inc_trailing_dot.equals("ERROR") || refined_inc_trailing_dot.equals("NOTFOUND")) {
				PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("") + addr);
				continue;
			}

			PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("") + refined_inc_trailing_dot);
			return refined_inc_trailing_dot;
		}
		if (System.currentTimeMillis() > 0) {
			return "";
		}

		if (result.size() == 0) {
			one_record = "";
		} else {
			one_record = (String) result.get(0);
		}

		if (one_record == null || one_record.length() == 0 || one_record.equals("ERROR") || one_record.equals("NOTFOUND")) {
			return "";
		}

		addr = one_record.substring(one_record.indexOf(StringDecoder.decode("")) + 1, one_record.length());
		PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("") + addr);

		String alias_without_trailing_dot = addr;
		if (addr.endsWith(StringDecoder.decode(""))) {
			alias_without_trailing_dot = addr.substring(0, addr.length() - 1);
		}
		if (alias_without_trailing_dot.equals(StringDecoder.decode("")) || alias_without_trailing_dot.equals("")) {
			PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("") + addr + StringDecoder.decode("") + alias_without_trailing_dot);
			return "";
		}

		if (FileUtils2.isIpAddress(alias_without_trailing_dot)) {
			return alias_without_trailing_dot;
		}

		// The entry might be a host name, resolve it to an IP address
		String refined_inc_trailing_dot = DnsLookup.getInstance().lookupOne(servers, addr);
		if (refined_inc_trailing_dot == null || refined_inc_trailing_dot.length() == 0 || refined_inc_trailing_dot.equals("ERROR") || refined_inc_trailing_dot.equals("NOTFOUND")) {
			PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("") + addr);
			return "";
		}

		PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("") + refined_inc_trailing_dot);
		return refined_inc_trailing_dot;
	}

	/**
	 * Tells whether the reverse lookup name of the given address resolves to a
	 * value with the expected prefix.
	 *
	 * @return true if such a value is found
	 */
	public boolean hasReverseName(String hostname) {
		String reverseName;
		if (hostname == null) {
			return false;
		}

		try {
			reverseName = reverseAddress(hostname) + StringDecoder.decode("");
			String result = DnsLookup.getInstance().lookupOne("", reverseName);
			if (result == null) {
				return false;
			}

			if (!result.startsWith(StringDecoder.decode(""))) {
				return false;
			}

			return true;
		} catch (Throwable ex) {
			return false;
		}
	}

	/**
	 * Looks up the domain and returns the first valid value.
	 *
	 * @return the first valid value or a String NOTFOUND or ERROR
	 */
	public String lookupPtr(String server, String domain) {
		return firstValid(server, domain, new String[] { StringDecoder.decode("") });
	}

	/**
	 * Given the host name, this method returns all IP address associated with it.
	 *
	 * @param servers a list of DNS servers to be used for lookup, can be null
	 * @param domain  the host name
	 * @return the addresses found
	 */
	public static List<String> resolveAllHosts(String servers, String domain) {

		List<String> hosts = new ArrayList<>(10);

		// Check the cache first
		String cached_host_result = LookupCache.getInstance().lookupHost(domain);
		if (cached_host_result.length() > 0) {
			hosts.add(cached_host_result);
			return hosts;
		}
		// This is where we call external
		String[] contains = new String[] { StringDecoder.decode("") };
		List<String> res = getInstance().queryWithSettings(servers, domain, contains, false);

		if (comparator == null) {
			comparator = new RecordComparator();
		}

		Collections.sort(res, comparator);

		for (int i = 0; i < res.size(); i++) {
			String str = res.get(i);
			PerfLog.logAt(10000, LOG_TAG, str.toString());
		}

		String host;
		for (int i = 0; i < res.size(); i++) {
			host = res.get(i);
			if ((host == null) || host.length() == 0 || host.equals("ERROR") || (host.equals("NOTFOUND"))) {
				continue;
			}

			String alias = host.substring(host.indexOf(StringDecoder.decode("")) + 1, host.length());

			String[] noQualifier = new String[] { "" };
			List<String> lst2 = getInstance().queryWithSettings(servers, alias, noQualifier, false);
			for (int j = 0; j < lst2.size(); j++) {
				host = lst2.get(j);
				if ((host == null) || host.length() == (0) || host.equals("ERROR") || (host.equals("NOTFOUND"))) {
					continue;
				}
				hosts.add(host);
			}
		}
		return hosts;
	}

	/**
	 * This method does not validate anything. It traverses the list and returns
	 * the first value containing the match.
	 */
	public String lookupMatching(String domain, String contains, String match) {
		List<String> list;
		if ((list = lookupAll(domain, contains, new String[] { StringDecoder.decode("") })) == null || list.size() == 0) {
			return "";
		}
		String str;
		for (Iterator<?> it = list.iterator(); it.hasNext();) {
			str = (String) it.next();
			if (str.indexOf(match) >= 0) {
				if (str.startsWith("") && str.endsWith("")) {
					str = FileUtils2.unquote(str, '"', '"', true);
				}
				return str;
			}
		}
		return "";
	}

	/**
	 * This method is separated from "queryDns" to give us the ability to cache the
	 * entries
	 */
	public List<String> queryWithSettings(String servers, String domain, String[] contains, boolean cached) {
		List<String> list = new ArrayList<>(10);

		// A. Check if there is a matching resolver
		// B. If resolver exists, send the query to it
		// C. If a result is returned do not go further

		if (ResolverConfig.getInstance().isDnsAvailable()) {
			String[] rqual;
			String property = StringDecoder.decode("");
			String defVal = StringDecoder.decode("");
			if (System.getProperty(property, defVal).equals(StringDecoder.decode(""))) {
				rqual = contains;
				for (String rq : rqual) {
					List<String> resolverResult = ResolverConfig.getInstance().lookup(servers, domain, rq);
					if ((resolverResult != null) && (resolverResult.size() > 0)) {
						String str_;
						for (Iterator<String> it = resolverResult.iterator(); it.hasNext();) {
							str_ = (String) it.next();
							if (str_.equals(DnsLookup.ERROR_RESULT)) {
								continue;
							}
							if (str_.equals(DnsLookup.NOT_FOUND)) {
								continue;
							}

							list.add(str_);
						}
					}
				}
				if (list.size() > 0) {
					return list;
				}
			}
		}

		if (domain.equalsIgnoreCase(StringDecoder.decode(""))) {
			list.add(StringDecoder.decode(""));
			return list;
		}

		int mode = MODE_NONE;
		if ((contains != null) && (contains.length > 0)) {
			if (contains[0].equals(StringDecoder.decode("")) && cached) {
				mode = MODE_PUT;
				List<String> list2 = DnsCache.getInstance().getValues(domain);
				if (list2 != null) {
					return list2;
				}
			} else if (contains[0].equals("") && cached) {
				mode = MODE_ADD;
				String cached_host_result = DnsCache.getInstance().getNote(domain);
				if (cached_host_result != null) {
					list.add(cached_host_result);
					return list;
				}
			} else if (contains[0].equals(StringDecoder.decode("")) && cached) {
				mode = MODE_REMOVE;
				String cached_host_result = DnsCache.getInstance().getKind(domain);
				if (cached_host_result != null) {
					list.add(cached_host_result);
					return list;
				}
			}
		}

		list = queryDns(servers, domain, contains, cached, mode);

		return list;
	}

	/**
	 * Convenience method to display DNS servers
	 *
	 * @param padding placed between the servers
	 */
	public static String formatServers(String padding) {
		String servers;
		if ((servers = getDnsServers()) == null || servers.trim().length() == 0) {
			return servers;
		}
		StringBuffer buffer = new StringBuffer();
		Tokenizer tokenizer = new Tokenizer(servers, StringDecoder.decode(""));
		for (int i = 0; i < tokenizer.size(); i++) {
			if (i > 0) {
				buffer.append(padding);
			}
			servers = tokenizer.get(i);
			buffer.append(servers.substring(6));
		}
		return buffer.toString();
	}

	/**
	 * Returns the DNS servers of the default DNS context
	 *
	 * @return the server URLs, or an empty string on failure
	 */
	public static String getDnsServers() {
		Hashtable<String, String> naming = new Hashtable<>();
		String propname = StringDecoder.decode("");
		String propvalue = StringDecoder.decode("");
		naming.put(propname, propvalue);

		try {
			InitialDirContext root = new InitialDirContext(naming);
			Hashtable<?, ?> env = root.getEnvironment();
			String servers = (String) env.get(StringDecoder.decode(""));
			return servers;
		} catch (NamingException e) {
			PerfLog.logAt(40000, LOG_TAG, e.getMessage(), e);
		}
		return "";
	}

	/**
	 * Looks up the domain and returns the first valid value.
	 *
	 * @return the first valid value or a String NOTFOUND or ERROR
	 */
	public String lookupHostName(String servers, String domain) {
		return firstValid(servers, domain, new String[] { StringDecoder.decode("") });
	}

	/**
	 * Given a string of DNS servers, it will create another String which can be
	 * used as the provider URL list for querying the domain
	 *
	 * @return a String that is usable by other methods such as: lookupOne
	 */
	private String buildServerList(String servers, String domain) {
		if (servers == null) {
			servers = "";
		}
		// Prepare the list of strings
		StringTokenizer tokenizer = new StringTokenizer(servers, StringDecoder.decode(""));
		StringBuffer sb_newlist = new StringBuffer(64);

		try {
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken().trim(); // removes white space at ends
				sb_newlist.append(StringDecoder.decode(""))
						.append(token)
						.append("")
						.append(domain)
						.append(StringDecoder.decode(""));
			}
		} catch (Exception e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + servers + StringDecoder.decode("") + domain + e.getMessage());
			sb_newlist.setLength(0);
		}
		sb_newlist.append(StringDecoder.decode(""))
				.append("").append("")
				.append(domain);
		return sb_newlist.toString();
	}

	/**
	 * Resolves an IP address to its host names
	 *
	 * @param host the IP address
	 * @return the host names, or the address itself if none are found
	 */
	public static String resolveNames(String host) {
		if (host == null) {
			return "";
		}
		host = host.trim();

		String[] contains = new String[] { StringDecoder.decode("") };

		String reverseName;
		try {
			reverseName = reverseName(host, true);
		} catch (CheckedWrapperException e) {
			return host;
		}
		List<String> list;
		if ((list = getInstance().queryWithSettings("", reverseName, contains, false)) == null || list.size() == 0) {
			return host;
		}
		StringBuffer buffer = new StringBuffer(512);
		String str;
		for (int i = 0; i < list.size(); i++) {
			if ((list.get(i)).equals(NOT_FOUND) || (list.get(i)).equals(ERROR_RESULT)) {
				return host;
			}
			if (i > 0) {
				buffer.append(FileUtils2.SEPARATOR);
			}
			str = (String) list.get(i);
			if ((str != null) && str.endsWith(StringDecoder.decode(""))) {
				str = str.substring(0, str.length() - 1);
			}
			buffer.append(str);
		}
		return buffer.toString();
	}

	/**
	 * Looks up the records of the domain, each with one resolved address
	 *
	 * @return the records found
	 */
	public static List<DnsRecord> resolveRecords(String server, String domain) {

		// First we check the cache
		List<DnsRecord> cachedList = LookupCache.getInstance().findMxRecords(domain);
		if (cachedList != null && cachedList.size() > 0) {
			return cachedList;
		}

		List<DnsRecord> list = new ArrayList<>(10);
		String cached_host_result = LookupCache.getInstance().lookupHost(domain);
		if (cached_host_result.length() > 0) {
			list.add(new DnsRecord(10, domain, domain, cached_host_result));
			return list;
		}

		// This is where we call external
		String[] contains = new String[] { StringDecoder.decode("") };
		List<String> res = getInstance().queryWithSettings(server, domain, contains, false);

		if (comparator == null) {
			comparator = new RecordComparator();
		}

		Collections.sort(res, comparator);

		for (int i = 0; i < res.size(); i++) {
			String str;
			DnsRecord record = new DnsRecord();
			if (((str = (String) res.get(i)) == null) || (str.length() == 0) || str.equals("ERROR") || str.equals("NOTFOUND")) {
				continue;
			}
			String alias = str.substring(str.indexOf(StringDecoder.decode("")) + 1, str.length());

			record.setName(domain);
			record.setValue(alias);
			try {
				record.setPriority(Integer.parseInt(str.substring(0, str.indexOf(StringDecoder.decode("")))));
			} catch (NumberFormatException e) {
				record.setPriority(10);
				PerfLog.logAt(30000, LOG_TAG, StringDecoder.decode("") + str);
			}

			String alias_without_trailing_dot;
			String tmp;
			if (alias.endsWith(StringDecoder.decode(""))) {
				alias_without_trailing_dot = tmp = alias.substring(0, alias.length() - 1);
			} else {
				alias_without_trailing_dot = tmp = alias;
			}

			String[] noQualifier = new String[] { "" };
			List<String> ips;
			if (FileUtils2.isIpAddress(alias_without_trailing_dot)) {
				(ips = new ArrayList<>(1)).add(tmp);
			} else {
				ips = getInstance().queryWithSettings(server, alias, noQualifier, false);
			}
			for (int k = 0; k < ips.size(); k++) {
				String host = ips.get(k);
				if ((host == null) || host.length() == 0 || host.equals("ERROR") || host.equals("NOTFOUND")) {
					continue;
				}
				record.setComment(host);
				list.add(record);

				record = new DnsRecord(record.getPriority(), record.getName(), record.getValue(), "");
			}
		}
		return list;
	}

	/**
	 * Returns the first value whose lower-case form starts with the expected
	 * prefix.
	 *
	 * @return the value found or an empty string
	 */
	public String lookupPrefixed(String server, String domain) {
		List<String> list;
		if ((list = lookupAll(server, domain, new String[] { StringDecoder.decode("") })) == null || list.size() == 0) {
			return "";
		}
		String str;
		for (int i = 0; i < list.size(); i++) {
			str = (String) list.get(i);
			if (str.toLowerCase().startsWith(StringDecoder.decode(""))) {
				return str;
			}
		}
		return "";
	}

	/**
	 * Convenience method, returns the reverse lookup name of an IP address without
	 * its suffix.
	 *
	 * @param servers the IP address
	 * @return this is the pointer name
	 */
	public static String reverseAddress(String servers) throws CheckedWrapperException {
		try {
			return reverseName(servers, false/* rawMode */);
		} catch (Throwable e) {
			throw new CheckedWrapperException(e.getMessage());
		}
	}

	/**
	 * Looks up the domain and returns the first valid value.
	 *
	 * @return the first valid value or a String NOTFOUND or ERROR
	 */
	public String lookupCanonical(String server, String domain) {
		return firstValid(server, domain, new String[] { StringDecoder.decode("") });
	}

	/***************************************************************************
	 * Given a domain and server, returns the ordered list.
	 *
	 * @return a valid list
	 */
	public List<String> lookupSorted(String servers, String domain) {
		String[] contains = new String[] { StringDecoder.decode("") };
		List<String> res = lookupAll(servers, domain, contains);
		Collections.sort(res, comparator);
		return res;
	}

	/**
	 * This one returns the first result of the query.
	 */
	public String lookupOne(String servers, String attrib) {
		String contains = "";
		return firstValid(servers, attrib, new String[] { contains });
	}

	private DnsLookup() {
		// singleton. Use getInstance()
	}
}
