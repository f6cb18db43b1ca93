package com.velronia.dns;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;
import com.velronia.dns.lookup.DnsCache;
import com.velronia.dns.lookup.ResolverConfig;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;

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

import unnamed.StringDecoder;

/**
 * This class provides utility methods to access a DNS service. It is used to
 * query various records from a DNS server.
 * <p>
 * Results are taken from a native resolver when available, then from a local
 * cache and finally from a JNDI query against the DNS server.
 */
public class DnsResolver
{
	private final  static int CACHE_MODE_FLUSH = 3;
	private final  static int CACHE_MODE_ADD = 1;
	private final  static int CACHE_MODE_REPLACE = 2;

	private  static RecordComparator recordComparator = new RecordComparator();

	public final static String NOT_FOUND = "NOTFOUND"; // If a record is not found, then return this text
	public final static String ERROR_VALUE = "ERROR";
	private final static String LOGGER_CLASS_NAME = "com.velronia.w.z.z.X";

	/**
	 * If the MX is not found, a straight A record lookup is performed to resolve the
	 * host name/IP.
	 */
	public final static String whenMxNotFoundProperty = "use.ARec.whenMX.notfound";
	private final static int MODE_NONE = 0;

	private static DnsResolver instance = null;

	/**
	 * This constructor has been made private to force the API users to
	 * use the getInstance() method.
	 */
	private  DnsResolver(){
	}

	public static DnsResolver getInstance(){
		if (instance == null){
			instance = new DnsResolver();
		}
		return instance;
	}

	/**
	 * Looks up the reverse name of the given address with a suffix appended and
	 * checks the prefix of the answer.
	 *
	 * @param address
	 * @return false if the address is null, the lookup fails or the answer does not match
	 */
	public boolean checkReverseEntry(String address){
		if (address == null){
			return false;
		}
		try {
			address = toPtrName(address) + StringDecoder.decode("");
			String out;
			if ((out = getInstance().lookupHost("", address)) == null || !out.startsWith(StringDecoder.decode(""))){
				return false;
			}
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public boolean isValidHost(String string){
		if (string == null || string.isEmpty()){
			return false;
		}

		String out = lookupHost(null, string);
		if (out == null || out.isEmpty() || out.equals(ERROR_VALUE) || out.equals(NOT_FOUND)){
			out = lookupFirst(null, string);
			if (out == null || out.isEmpty() || out.equals(ERROR_VALUE) || out.equals(NOT_FOUND)){
				return false;
			}
		}
		return true;
	}
	/**
	 * Builds the provider URL which covers the given servers and the default DNS server.
	 *
	 * @param dnsServer
	 * @param host
	 * @return
	 */
	private String buildQuery(String dnsServer, String host){
		if (dnsServer == null){
			dnsServer = "";
		}
		StringTokenizer tokens = new StringTokenizer(dnsServer, StringDecoder.decode(""));
		StringBuffer s = new StringBuffer(64);
		try {
			while (tokens.hasMoreTokens()){
				String t = ((String) tokens.nextToken()).trim();
				s.append(StringDecoder.decode("")).append(t).append("").append(host).append(StringDecoder.decode(""));
			}
		} catch (Exception e) {
			Logger2.log(40000, this, StringDecoder.decode("") + dnsServer + StringDecoder.decode("") + host + e.getMessage());
			s.setLength(0);
		}
		s.append(StringDecoder.decode("")).append("").append("").append(host);
		return s.toString();
	}
	/**
	 * Returns the first valid record for the specified host name.
	 *
	 * @param objDnsServer
	 * @param host
	 * @return
	 */
	public String lookupHost(String objDnsServer, String host){
		return lookupFirstValid(objDnsServer, host, new String[]{""});
	}
	/**
	 * Returns the first valid record for the given value.
	 *
	 * @param objDnsServer
	 * @param ip
	 * @return
	 */
	public String lookupValue(String objDnsServer, String ip){
		return lookupFirstValid(objDnsServer, ip, new String[]{StringDecoder.decode("")});
	}
	/**
	 * Returns the first valid record for the given host.
	 *
	 * @param objDnsServer
	 * @param host
	 * @return
	 */
	public String lookupRecord(String objDnsServer, String host){
		return lookupFirstValid(objDnsServer, host, new String[]{StringDecoder.decode("")});
	}
	/**
	 * Returns the first valid record of two record types.
	 *
	 * @param objDnsServer
	 * @param host
	 */
	public String lookupNames(String objDnsServer, String host){
		return lookupFirstValid(objDnsServer, host, new String[]{"",StringDecoder.decode("")} );
	}
	/**
	 * Returns the first record which contains $subPart. Enclosing quotes are stripped.
	 *
	 * @param host
	 * @param queriedValue
	 * @param subPart
	 * @return
	 */
	public String lookupContaining(String host, String queriedValue, String subPart){
		List records = null;
		String[] types = new String[]{StringDecoder.decode("")};
		records = queryAll(host, queriedValue, types);

		if (records == null || records.size() == 0){
			return "";
		}
		int found=0;
		String value;
		for (Iterator iter = records.iterator() ; iter.hasNext(); ){
			value = (String) iter.next();
			found = value.indexOf(subPart);
			if (found >= 0){
				if (value.startsWith("") && value.endsWith("")){
					value = FileUtils2.strip(value, (char)0x00022, (char)0x00022, true);
				}
				return value;
			}
		}
		return "";
	}
	/**
	 * This is a convenience function at the moment
	 *
	 * @param inDnsServer
	 * @param queriedValue
	 * @return
	 */
	public String lookupDefault(String inDnsServer, String queriedValue){
		return lookupFirstValid(inDnsServer, queriedValue, new String[]{StringDecoder.decode("")} );
	}
	/**
	 * Returns the first valid record for the given value.
	 *
	 * @param objDnsServer
	 * @param queriedValue
	 * @return
	 */
	public String lookupFirst(String objDnsServer, String queriedValue){
		return lookupFirstValid(objDnsServer, queriedValue, new String[]{StringDecoder.decode("")});
	}
	/**
	 * Returns the first record which is neither an error nor "not found". If there
	 * is none, the last such marker is returned, or an empty string when nothing came back.
	 *
	 * @param host
	 * @param queriedValue
	 * @return
	 */
	public String lookupFirstValid(String host, String queriedValue, String[] dnsTypes){
		List records = queryAll(host, queriedValue, dnsTypes);
		String out = "";
		if (records == null || records.size() == 0){
			return "";
		}
		String value = "";

		for (int i = 0 ; i< records.size() ; i++){
			out = (String) records.get(i);
			if (out.equals(ERROR_VALUE) || out.equals(NOT_FOUND)){
				value = out;
			}else {
				return out;
			}
		}
		return value;
	}

	
	/**
	 * This function returns the first record whose lower case form starts with a given prefix.
	 *
	 * @param host
	 * @param queriedValue
	 * @return
	 */
	public String findFirstMatch(String host, String queriedValue){

		List records = queryAll(host, queriedValue, new String[]{StringDecoder.decode("")});
		String out = "";
		if (records == null || records.size() == 0){
			return "";
		}

		for (int i = 0 ; i< records.size() ; i++){
			out = (String) records.get(i);
			if (out.toLowerCase().startsWith(StringDecoder.decode(""))){
				return out;
			}
		}
		return "";
	}
	/**
	 * Returns the list of default servers, each with its six character prefix removed.
	 *
	 * @param delimiter String placed between multiple servers.
	 * @return
	 */
	public static String formatServers(String delimiter){

		String def = getDefaultDnsServer();

		if (def == null || def.trim().length() == 0){
			return def;
		}
		StringBuffer s = new StringBuffer();
		Tokenizer t = new Tokenizer(def, StringDecoder.decode(""));
		for (int i = 0 ; i < t.count() ; i++){
			if (i > 0){
				s.append(delimiter);
			}

			s.append(t.get(i).substring(6));
		}
		return	s.toString();
	}
	/**
	 * This method returns the default DNS servers as reported by the JNDI environment.
	 *
	 * @return an empty string if the lookup fails
	 */
	public static String getDefaultDnsServer(){
		Hashtable env = new Hashtable();
		env.put(StringDecoder.decode(""), StringDecoder.decode(""));
		String out = "";
		try {
			DirContext ictx = new InitialDirContext(env);
			out = (String)ictx.getEnvironment().get(StringDecoder.decode(""));
		} catch (NamingException e) {
			Logger2.log(40000, LOGGER_CLASS_NAME, e.getMessage(), e);
		}
		return out;
	}
	/**
	 * A convenience method which queries the records with the cache enabled.
	 *
	 * @param server
	 * @param query
	 * @param types
	 * @return
	 */
	public List<String> queryAll(String server, String query, String types[]){
		return queryRecords(server, query, types, true);
	}
	/**
	 * Queries the records of the given host and returns them sorted.
	 *
	 * @param objDnsServer
	 * @param host
	 * @return
	 */
	public List<String> lookupSorted(String objDnsServer, String host){
		List list = queryAll(objDnsServer, host, new String[]{StringDecoder.decode("")});
		Collections.sort(list, recordComparator);
		return list;
	}
	/**
	 * This is a full-fledged DNS query method. It queries the cache to see if
	 * data is available there. If not, it would query the DNS server itself.
	 *
	 * @param server DNS Server on which the query will be made.
	 * @param query Query to be made if cache does not have data.
	 * @param types List of types needed as return value
	 * @param checkCache Set this true to check the cache.
	 * @return
	 */
	public List<String> queryRecords(String server, String query, String[] types, boolean checkCache){

		List<String> result = new ArrayList<String>(10);

		// Alternative to JNDI
		if (ResolverConfig.getInstance().isDnsAvailable() && System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))){
			String singleType;
			List tempOut;
			for (String type : types) {
				singleType = type;
				if ((tempOut = ResolverConfig.getInstance().lookup(server, query, singleType)) != null){
					if (tempOut.size() > 0){
						Iterator iter;
						String s;
						for (iter = tempOut.iterator() ; iter.hasNext();){
							if ((s = (String) iter.next()).equals(DnsResolver.ERROR_VALUE)){
								continue;
							}else if (s.equals(DnsResolver.NOT_FOUND)){
								continue;
							}
							result.add(s);
						}
					}
				}
			}
			if (result.size() > 0){
				return result;
			}
		}

		if (query.equalsIgnoreCase(StringDecoder.decode(""))){
			result.add(StringDecoder.decode(""));
			return result;
		}

		String tempOut;
		int cacheMode = MODE_NONE;
		if (types != null && types.length > 0){
			if (types[0].equals(StringDecoder.decode("")) && checkCache){
				cacheMode = CACHE_MODE_ADD;
				List tempOutL = DnsCache.getInstance().getValues(query);
				if (tempOutL != null){
					return tempOutL;
				}
			}else if (types[0].equals("") && checkCache){
				cacheMode = CACHE_MODE_REPLACE;
				tempOut =  DnsCache.getInstance().getNote(query);
				if (tempOut != null){
					result.add(tempOut);
					return result;
				}
			}else if (types[0].equals(StringDecoder.decode("")) && checkCache){
				cacheMode = CACHE_MODE_FLUSH;
				tempOut =  DnsCache.getInstance().getKind(query);
				if (tempOut != null){
					result.add(tempOut);
					return result;
				}
			}
		}

		// If the entry is not found in the cache, query the DNS server itself
		//
		return queryWithMode(server, query, types, checkCache, cacheMode);
	}
	/**
	 * This function does the actual job of running the query on the DNS
	 * server. Every value found is also passed to the cache according to
	 * the $cacheMode when $checkCache is set.
	 *
	 * @param inDnsServer
	 * @param host
	 * @param types
	 * @param checkCache
	 * @param cacheMode This can be FLUSH/ADD/REPLACE
	 * @return
	 */
	private List<String> queryWithMode(String inDnsServer, String host, String[] types,
	boolean checkCache, int cacheMode){

		String out = "";

		List list = new ArrayList();
		try
		{
			if (inDnsServer == null || inDnsServer.trim().length() == 0){
				inDnsServer = System.getProperty(StringDecoder.decode(""), "");
			}
			Logger2.log(10000, this, StringDecoder.decode("") + inDnsServer);

			// Set up the environment for creating the initial context
			Hashtable env = new Hashtable();
			env.put(StringDecoder.decode(""), StringDecoder.decode(""));
			env.put(StringDecoder.decode(""), buildQuery(inDnsServer,
			host));
			String xyz = System.getProperty(StringDecoder.decode(""));
			String abc = System.getProperty(StringDecoder.decode(""));

			if (xyz != null) {
				env.put(StringDecoder.decode(""), xyz);
			}
			if (abc != null) {
				env.put(StringDecoder.decode(""), abc);
			}

			// Create the initial context
			DirContext ictx = new InitialDirContext(env);

			// Get the attributes of requested to type
			Attributes answer = ictx.getAttributes("", types);
			NamingEnumeration ne = answer.getAll();
			Attribute att;
			NamingEnumeration inner;
			String innerString;
			while (ne.hasMore())
			{
				att = (Attribute)ne.next();
				inner = att.getAll();
				while (inner.hasMore()){
					

					innerString = inner.next().toString();
					list.add(innerString);

					if (checkCache){
						if (cacheMode == CACHE_MODE_ADD){
							DnsCache.getInstance().addValue(host, innerString);
						}else if (cacheMode == CACHE_MODE_REPLACE){
							DnsCache.getInstance().setNote(host, innerString);
						}else if (cacheMode == CACHE_MODE_FLUSH){
							DnsCache.getInstance().setKind(host, innerString);
						}
					}
				}
			}
			if (list.size() == 0){
				list.add(NOT_FOUND);
			}
		} catch (NamingException e){
			list.add(NOT_FOUND);
		} catch (Exception e){
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			list.add(ERROR_VALUE);
		}
		return list;
	}
	/**
	 * Prints all attributes of the given type for the given name.
	 *
	 * @param commands the name followed by the attribute type
	 */
	public static void printAttributes(String[] commands){
		String host = "";
		String type = "";
		if (commands.length > 0){
			host = commands[0];
		}
		if (commands.length > 1){
			type = commands[1];
		}
		try
		{
			// Set up the environment for creating the initial context
			Hashtable env = new Hashtable();
			env.put(StringDecoder.decode(""), StringDecoder.decode(""));
			env.put(StringDecoder.decode(""), StringDecoder.decode(""));

			// Create the initial context
			DirContext ictx = new InitialDirContext(env);

			// Get the attributes
			Attributes answer = ictx.getAttributes(host, new String[]{type});
			// Print the answer
			NamingEnumeration ne = answer.getAll();
			Attribute att;
			NamingEnumeration all;
			while (ne.hasMore())
			{

				att = (Attribute)ne.next();
				System.out.println(StringDecoder.decode("") + att.getID());
				// Print each value
				for (all = att.getAll(); all.hasMore();)
				{
					System.out.println(StringDecoder.decode("") + all.next());
				}

			}
		} catch (Exception e){
			System.out.println(StringDecoder.decode("") + e);
		}
	}

	/**
	 * Converts an IP address to it Reverse Look Up name.
	 * 
	 * @param ip
	 * @return
	 */
	public static String toPtrName(String ip) throws ConfigException{
		try {
			return reverseName(ip, false);
		} catch (Throwable e) {
			throw new ConfigException(e.getMessage());
		}
	}

	/**
	 * Given an IP address, this function returns the resolved host name
	 * provided it can be resolved by DNS. If it cannot be resolved, then
	 * the address itself is returned.
	 *
	 * @param address
	 * @return
	 */
	public static String resolveAddress(String address){

		if (address == null){
			return "";
		}

		address = address.trim();

		String host = null;

		String[] types = new String[]{StringDecoder.decode("")};
		List names = null;

		try {
			host = reverseName(address, true);
		} catch (ConfigException e) {
			return address;
		}

		names = getInstance().queryRecords("",host, types, false);
		if (names == null || names.size() == 0){
			return address;
		}

		StringBuffer out = new StringBuffer(512);
		String singleName;
		for (int i = 0 ; i < names.size() ; i++){
			if (((String)names.get(i)).equals(DnsResolver.NOT_FOUND) || ((String)names.get(i)).equals(DnsResolver.ERROR_VALUE)){
				return address;
			}
			if (i > 0){
				out.append(FileUtils2.SEPARATOR);
			}

			singleName = (String) names.get(i);
			if (singleName != null && singleName.endsWith(StringDecoder.decode(""))){
				singleName = singleName.substring(0, singleName.length() - 1);
			}
			out.append(singleName);
		}
		return out.toString();
	}

	/**
	 * Given an address, this returns a list of all addresses that its
	 * records resolve to.
	 *
	 * The records are looked up and sorted first; the host part of each
	 * record is then resolved to its address(es).
	 *
	 * @param address
	 * @return
	 */
	public  static List<String> resolveAll(String objDnsServer, String address){

		List allHosts = new ArrayList(10);

		String entry = LocalDns.getInstance().lookup(address);
		if (entry.length() > 0){
			allHosts.add(entry);
			return allHosts;
		}

		String resolvedHost = null;

		String[] types = new String[]{StringDecoder.decode("")};
		List names = getInstance().queryRecords(objDnsServer, address, types, false);
		if (recordComparator == null){
			recordComparator = new RecordComparator();
		}
		Collections.sort(names, recordComparator);
		for (int i =0 ; i < names.size() ; i ++){
			Logger2.log(10000, LOGGER_CLASS_NAME, ((String)names.get(i)).toString());
		}

		for (int i = 0 ; i < names.size() ; i++){

			resolvedHost = (String) names.get(i) ;

			if (resolvedHost == null || resolvedHost.length() == 0
			|| resolvedHost.equals(DnsResolver.ERROR_VALUE)
			|| resolvedHost.equals(DnsResolver.NOT_FOUND)){
				continue;
			}
			resolvedHost = resolvedHost.substring(resolvedHost.indexOf(StringDecoder.decode("")) + 1, resolvedHost.length());

			types = new String[]{""};
			List ips = getInstance().queryRecords(objDnsServer, resolvedHost, types, false);
			String resolvedIp;
			for (int j = 0 ; j < ips.size() ; j++){
				resolvedIp = (String) ips.get(j) ;
				if (resolvedIp == null || resolvedIp.length() == 0
				|| resolvedIp.equals(DnsResolver.ERROR_VALUE)
				|| resolvedIp.equals(DnsResolver.NOT_FOUND)){
					continue;
				}
				allHosts.add(resolvedIp);
			}
		}
		return allHosts;
	}
	/**
	 * Returns back list of all records associated with the host / domain in question.
	 *
	 * @param objDnsServer
	 * @param address
	 * @return
	 */
	public static List<ServiceEntry> resolveRecords(String objDnsServer, String address){

		List tempList = LocalDns.getInstance().getMxRecords(address);
		if (tempList != null && tempList.size()>0){
			return tempList;
		}

		List allHosts = new ArrayList(10);

		String entry = LocalDns.getInstance().lookup(address);
		if (entry.length() > 0){
			allHosts.add(new ServiceEntry(10, address, address, entry));
			return allHosts;
		}
		String type[] = new String[]{StringDecoder.decode("")};
		List names = getInstance().queryRecords(objDnsServer, address, type, false);
		if (recordComparator == null){
			recordComparator = new RecordComparator();
		}
		Collections.sort(names, recordComparator);
		String resolvedHost = null;
		ServiceEntry a;
		for (int i = 0 ; i < names.size() ; i++){

			a = new ServiceEntry();

			String record = (String) names.get(i);
			if (record != null && record.length() != 0 && !record.equals(DnsResolver.ERROR_VALUE) && !record.equals(DnsResolver.NOT_FOUND)){

				String ip;

				resolvedHost = record.substring(record.indexOf(StringDecoder.decode("")) + 1, record.length());

				ip = resolvedHost;

				a.setName(address);
				a.setValue(ip);
				try {
					a.setOrder(Integer.parseInt(record.substring(0,
					record.indexOf(StringDecoder.decode("")))));
				} catch (NumberFormatException e) {
					a.setOrder(10);
					Logger2.log(30000, LOGGER_CLASS_NAME, StringDecoder.decode("") + record);
				}


				type = new String[]{""};

				List ips = null;

				String ipCmp;
				if (resolvedHost.endsWith(StringDecoder.decode(""))){
					ipCmp = resolvedHost.substring(0, resolvedHost.length() - 1);
				}else {
					ipCmp = resolvedHost;
				}
				if (FileUtils2.isIpAddress(ipCmp)){
					ips = new ArrayList(1);
					ips.add(ipCmp);
				}else {
					ips = getInstance().queryRecords(objDnsServer, resolvedHost, type, false);
				}
				String resolvedIp;
				for (int j = 0 ; j < ips.size() ; j++){
					resolvedIp = (String) ips.get(j) ;
					if (resolvedIp == null || resolvedIp.length() == 0
					|| resolvedIp.equals(DnsResolver.ERROR_VALUE)
					|| resolvedIp.equals(DnsResolver.NOT_FOUND)){
						continue;
					}
					a.setDescription(resolvedIp);
					allHosts.add(a);
					a = new ServiceEntry(a.getOrder(), a.getName(), a.getValue(), "");
				}
			}
		}
		return allHosts;
	}
	/**
	 * Resolves the sorted records of the given host to an address. The local
	 * entries are checked first. If no record is found and the property
	 * $whenMxNotFoundProperty allows it, the host itself is resolved.
	 *
	 * @param objDnsServer
	 * @param ipAddress
	 * @return an empty string if nothing could be resolved
	 */
	public static String resolveHost(String objDnsServer, String ipAddress){

		String mailServer;
		
		// First try the local entries
		//
		mailServer = LocalDns.getInstance().lookup(ipAddress);
		if (mailServer.length() > 0){
			return mailServer;
		}

		List<String> allHosts = getInstance().lookupSorted(objDnsServer, ipAddress);

		if (allHosts.size() == 1 && ((String)allHosts.get(0)).equals(NOT_FOUND) && System.getProperty(whenMxNotFoundProperty, StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""))){
			allHosts.clear();
			allHosts.add(ipAddress);
		}
		Iterator iter;
		for (iter = allHosts.iterator() ; iter.hasNext();){
			String ip = (String) iter.next();
			if (ip == null || ip.isEmpty()){
				continue;
			}
			String dName = ip.substring(ip.indexOf(StringDecoder.decode("")) + 1, ip.length());
			Logger2.log(10000, LOGGER_CLASS_NAME, StringDecoder.decode("") + dName);

			String dn = dName.endsWith(StringDecoder.decode(""))?dName.substring(0, dName.length() - 1):dName;
			if (dn.equals(StringDecoder.decode("")) || dn.equals("")){
				Logger2.log(10000, LOGGER_CLASS_NAME, StringDecoder.decode("") + dName + StringDecoder.decode("") + dn);
				continue;
			}

			if (FileUtils2.isIpAddress(dn)){
				return dn;
			}

			if ((mailServer = getInstance().lookupHost(objDnsServer, dName)) == null || mailServer.length() == 0
			|| mailServer.equals(ERROR_VALUE) || mailServer.equals(NOT_FOUND)){
				Logger2.log(10000, LOGGER_CLASS_NAME, StringDecoder.decode("") + dName);
				continue;
			}
			Logger2.log(10000, LOGGER_CLASS_NAME, StringDecoder.decode("") + mailServer);
			return mailServer;
		}

		if (System.currentTimeMillis() > 0L) return "";

		mailServer = allHosts.size() == 0?"":(String) allHosts.get(0);

		if (mailServer == null || mailServer.length() == 0
		|| mailServer.equals(ERROR_VALUE) || mailServer.equals(NOT_FOUND)){
			return "";
		}
		String out = mailServer.substring(mailServer.indexOf(StringDecoder.decode("")) + 1, mailServer.length());

		Logger2.log(10000, LOGGER_CLASS_NAME, StringDecoder.decode("") + out);

		String dn = out.endsWith(StringDecoder.decode(""))?out.substring(0, out.length() - 1):out;
		if (dn.equals(StringDecoder.decode("")) || dn.equals("")){
			Logger2.log(10000, LOGGER_CLASS_NAME, StringDecoder.decode("") + out + StringDecoder.decode("") + dn);
			return "";
		}

		if (FileUtils2.isIpAddress(dn)){
			return dn;
		}

		String resolvedReverse;
		if ((resolvedReverse = getInstance().lookupHost(objDnsServer, out)) == null
				|| resolvedReverse.length() == 0
						|| resolvedReverse.equals(ERROR_VALUE)
						|| resolvedReverse.equals(NOT_FOUND)){
			Logger2.log(10000, LOGGER_CLASS_NAME, StringDecoder.decode("") + out);
			return "";
		}
		Logger2.log(10000, LOGGER_CLASS_NAME, StringDecoder.decode("") + resolvedReverse);
		return resolvedReverse;
	}
	/**
	 * Returns the REVERSE name for a given IP given.
	 *
	 * @param ip A valid IP address.
	 * @param fullName If the full name is to be returned, set this to true. Otherwise one of two
	 * 					known suffixes is stripped off when present.
	 * @return
	 * @throws ConfigException
	 */
	public static String reverseName(String ip, boolean fullName) throws ConfigException{
		try {
			Name name = ReverseMap.fromAddress(ip);

			String out = name.toString(true);

	    	if (fullName){
	    		return out;
	    	}

			String guessSuffix1 = StringDecoder.decode("");
			String guessSuffix = StringDecoder.decode("");

			if (out.endsWith(guessSuffix)){
				return out.substring(0, out.length() - guessSuffix.length());
			}else if (out.endsWith(guessSuffix1)){
				return out.substring(0, out.length() - guessSuffix1.length());
			}else {
				return out;
			}
		} catch (UnknownHostException e) {
			throw new ConfigException(ip + StringDecoder.decode("") + e.getMessage());
		}
	}

	public static void main(String[] args){

		System.out.println(DnsResolver.formatServers(StringDecoder.decode("")));

		if (System.currentTimeMillis() > 0 ){
			return;
		}
		System.out.println(StringDecoder.decode(""));
		System.out.println(resolveAddress(StringDecoder.decode("")));

		System.out.println(StringDecoder.decode(""));
		System.out.println(StringDecoder.decode("") + getDefaultDnsServer());

		String result = resolveHost("",  StringDecoder.decode(""));
		System.out.println(StringDecoder.decode("") + result);

		List ss = resolveRecords("",StringDecoder.decode(""));
		System.out.println(StringDecoder.decode(""));
		for (int i=0 ; i<ss.size() ; i++){
			System.out.println(((ServiceEntry)ss.get(i)).toString());
		}

		String domainName = StringDecoder.decode("");

	    while (!(domainName = FileUtils2.prompt(StringDecoder.decode(""), domainName)).equals(StringDecoder.decode(""))){
	    	List services = resolveRecords("", domainName);
			for (int i=0 ; i< services.size() ; i++){
				ServiceEntry a = (ServiceEntry) services.get(i);
				System.out.println(StringDecoder.decode("") + (i+1) + StringDecoder.decode("") + services.size() + StringDecoder.decode("") + domainName);
				System.out.println(StringDecoder.decode("") + a.getName());
				System.out.println(StringDecoder.decode("") + a.getValue()) ;
				System.out.println(StringDecoder.decode("") + a.getDescription()) ;
				System.out.println(StringDecoder.decode("") + a.getOrder()) ;
			}
	    }

	}
}
