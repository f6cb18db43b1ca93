package com.velronia.util;

import com.velronia.core.log.Logger2;
import com.velronia.dns.IpAddressUtils;

import unnamed.StringDecoder;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class NetworkUtils {
	private static final String empty = "";
	private static String[] cachedAddresses = null;
	private static final String emptyValue = "";
	
	/**
	 * Whether the address list returned by <code>getCachedAddresses()</code> is
	 * reused for up to an hour.
	 */
	private static final boolean cacheEnabled = (System.getProperty(StringDecoder.m(""), StringDecoder.m(""))).equalsIgnoreCase(StringDecoder.m(""));
	private static long cacheTime = 0;
	
	public static void main (String args[]) {
		NetworkUtils.getCachedAddresses();
	}

	/**
	 * Calls <code>listAddresses(true, true, true, 1)</code> for the IPv4 addresses of this system
	 * and returns the first one that passes <code>FileUtils.hasValue(String)</code>.
	 * @return	local IP address or "" if none is found
	 */
	public static String getLocalIpAddress() {
		String[] addresses = listAddresses(true, true, true, 1);
		if (addresses == null) {
			return empty;
		}
		for (int i = 0; i < addresses.length; i++) {
			if (FileUtils.hasValue(addresses[i])) {
				return addresses[i];
			}
		}
		return empty;
	}

	/**
	 * Looks up the machine's host name
	 * @return	the local host name, "" if name cannot be retrieved
	 */
	public static String getHostName2 () {
		return lookupHostName(false);
	}

	/**
	 * 
	 * @return	MAC address of the first active, non-loopback, non-point-to-point and non-virtual adapter
	 */
	public static String getMacAddress() {

		String macAddress = empty;

		try {
			for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {

				NetworkInterface netInt = (NetworkInterface) e.nextElement();
				
				if (netInt.isLoopback()) {
					Logger2.log(10000, empty, StringDecoder.m("") + netInt.getName() + StringDecoder.m(""));
					continue;
				}
				
				if (netInt.isPointToPoint()) {
					Logger2.log(10000, empty, StringDecoder.m("") + netInt.getName() + StringDecoder.m(""));
					continue;
				}


				if (! netInt.isUp()) {
					Logger2.log(10000, empty, StringDecoder.m("") + netInt.getName() + StringDecoder.m(""));
					continue;					
				}
					
				if (netInt.isVirtual()) {
					Logger2.log(10000, empty, StringDecoder.m("") + netInt.getName() + StringDecoder.m(""));
					continue;
				}
				
				byte[] mac = netInt.getHardwareAddress();
				if (mac != null) {

					//Format to hex String
					macAddress = HashUtil.toHex(mac).toUpperCase();
					break;
				}	
			}	

		} catch (SocketException e) {
			Logger2.log(40000, empty, e.getMessage());
		}
		

		return macAddress;
	}


	/**
	 * Checks whether the address is an any-local, loopback or private-range address.
	 * 
	 * @param addressOriginal
	 * @return Returns true if the IP address is in private range.
	 */
	public static boolean isPrivateAddress(String addressOriginal) {

		// Verify if the address is blank
		if (addressOriginal == null || addressOriginal.trim().length() == 0) {
			return false;
		}

		String address = addressOriginal.toLowerCase();
		if (address.startsWith(StringDecoder.m(""))) {
			return true;
		}

		// Any-local and loopback addresses count as private
		try {
			InetAddress h = InetAddress.getByName(addressOriginal);
			if (h.isAnyLocalAddress() || h.isLoopbackAddress()) {
				return true;
			}
		} catch (UnknownHostException ex) {
			return false;
			// Not a valid IP address
		}

		if (addressOriginal.startsWith(StringDecoder.m("")) || addressOriginal.startsWith(StringDecoder.m(""))) {
			return true;
		}

		try {
			// Parse the address into long
			long addr = ipToLong(addressOriginal);

			// See if it falls into the private range
			long min = ipToLong(StringDecoder.m(""));
			long max = ipToLong(StringDecoder.m(""));

			if (min <= addr && max >= addr) {
				return true;
			}
		} catch (Throwable ex) {
			// Ignore
		}

		return false;
	}
	

	/**
	 * 
	 * @return	A list of IP addresses in this machine. The list is empty
	 * 				if the command that retrieves the IPs fails or the
	 * 				platform is not recognized.
	 */
	public static List<String> getAllIpAddresses() {
		if (PlatformInfo.isSolaris()) {
			return getAddressesFromIpConfig();
		
		} else if (PlatformInfo.isWindows() || PlatformInfo.isMacOs()) {
			return getAddressesFromCommand();
		}
		
		else if (PlatformInfo.isUnix()) {
			return getAddressesFromCommand();
		}
		
		return new ArrayList<String>(1);
	}

	
	/**
	 * Converts an IP to long
	 */
	public static long ipToLong(String ipAddress) {

		Tokenizer st = new Tokenizer(ipAddress, StringDecoder.m(""));

		long result = 0x1000000L * Long.parseLong(st.getToken(0));
		result += 0x10000 * Long.parseLong(st.getToken(1));
		result += 0x100 * Long.parseLong(st.getToken(2));
		result += Long.parseLong(st.getToken(3));

		return result;
	}
	
	/**
	 * Determines if the IP belongs to localhost.
	 * 
	 * @param addressOriginal
	 *            can be an IP address, or a host name
	 * @return true if the address is any-local, loopback or one of this machine's addresses
	 */
	public static boolean isLocalAddress(String addressOriginal) {

		// Verify if the address is blank
		if (addressOriginal == null || addressOriginal.trim().length() < 1) {
			return false;
		}

		String address = addressOriginal;
		int i = addressOriginal.indexOf('%');	// strip an IPv6 zone index
		if (i > 0) {
			address = addressOriginal.substring(0, i);
		}
		
		// Any-local and loopback addresses are local
		try {
			InetAddress h = InetAddress.getByName(address);
			if (h.isAnyLocalAddress() || h.isLoopbackAddress()) {
				return true;
			}
		} catch (UnknownHostException ex) {
			return false;
			// Not a valid IP address
		}

		if (address.equals(empty) || address.startsWith(StringDecoder.m(""))) {
			return true;
		}

		// Any IP address in the system that matches
		String[] ips = getCachedAddresses();
		if (ips == null) {
			return false;
		}
		for (i = 0; i < ips.length; i++) {
			if (ips[i].equals(address)) {
				return true;
			}

			// Compare IPv6 addresses without their zone index
			if (ips[i].indexOf(':') >= 0) {
				int j = ips[i].indexOf('%');
				
				if (j > 0 && ips[i].substring(0, j).equalsIgnoreCase(address)) {
					return true;
				}
			}

		}
		return false;
	}
	

	/**
	 * If cache is enabled and less than an hour old, returns cached values, otherwise makes a call to 
	 * <code>listAddresses(boolean, boolean, boolean, int)</code> to 
	 * return list of IP addresses associated with this machine.
	 * @return	String array of available addresses on this machine
	 */
	public static String[] getCachedAddresses () {
		if ((cachedAddresses != null) && cacheEnabled
				&& (cacheTime > (System.currentTimeMillis() - 3600000))) {
			return cachedAddresses;
		}
		cachedAddresses = listAddresses(false, false, false, 0);
		cacheTime = System.currentTimeMillis();
			
		return cachedAddresses;
	}

	/**
	 * @param logErrors whether a failed lookup is logged
	 * @return the local host name, "" if name cannot be retrieved
	 */
	public static String lookupHostName (boolean logErrors) {
		try {
			String address = InetAddress.getLocalHost().getHostName();
			return address;
		} catch (Exception ex) {
			if (logErrors) {
				Logger2.log (40000, empty, StringDecoder.m("") + ex.getMessage());
			}
		}

		return empty;
	}
	
	/**
	 * Loops through all the IP addresses configured by this system to retrieve subnet masks
	 * @return	list of subnet masks as they appear in each interface's IP address configuration
	 */
	public static List<String> getSubnetAddresses() {
		List<String> addresses = new ArrayList<String>();
		try {
			for (Enumeration<NetworkInterface> networkEnum = 
				NetworkInterface.getNetworkInterfaces(); networkEnum.hasMoreElements();) {
				NetworkInterface network = networkEnum.nextElement();
				for (Iterator<InterfaceAddress> iter = 
					network.getInterfaceAddresses().iterator();iter.hasNext();) {
					InterfaceAddress address = iter.next();
					if (address.getAddress().isLoopbackAddress()) {
						continue;
					}
					IpAddressUtils prefixLen = new IpAddressUtils();
					String netmask = prefixLen.getNetmask(address.getNetworkPrefixLength()).trim();
					if (FileUtils.hasValue(netmask) && !netmask.equals(StringDecoder.m(""))) {
						addresses.add(prefixLen.getNetmask(address.getNetworkPrefixLength()));
					}
				}
			}
			
		} catch (Exception e) {
			Logger2.log(40000, empty, StringDecoder.m("") + e.getMessage());
		}
		return addresses;
	}
	
	/**
	 * 
	 * @return	the given MAC address in upper case if an interface has it,
	 * 			otherwise the result of <code>getMacAddress()</code>
	 */
	public static String findMacAddress(String ip) {
		if (ip == null || ip.trim().length() == 0) {
			return getMacAddress();
		}
		
		try {
			for (Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces(); 
				enumeration.hasMoreElements();) {
				NetworkInterface network = enumeration.nextElement();
				byte[] mac = network.getHardwareAddress();
				if (mac != null) {
					String value = HashUtil.toHex(mac);
					if (value.equalsIgnoreCase(ip)) {
						return value.toUpperCase();
					}
				}	
			}
		} catch (SocketException e) {
			Logger2.log(40000, empty, e.getMessage());			
		}
		return getMacAddress();
	}
	
	/**
	 * Runs a system command and collects the text after the first colon of
	 * every output line that contains the search text.
	 * @return	list of addresses parsed from the command output, empty if the
	 * 			command fails or prints nothing
	 */
	private static List<String> getAddressesFromIpConfig() {
		ProcessRunner pr = new ProcessRunner();
		StringBuffer out = new StringBuffer();
		
		int errLevel = pr.execute(StringDecoder.m(""), out, null);
		List<String> list;
		if (errLevel >= 0 && out.length() != 0) {
			list = new ArrayList<String>();
			String line;
			LineNumberReader reader = new LineNumberReader(new StringReader(
					out.toString()));
			do {
				try {
					line = reader.readLine();
					if (line == null) {
						return list ;
					}
					int j = line.toLowerCase().indexOf(StringDecoder.m(""));
					if (j >= 0) {
						int k = line.indexOf(':');
						if (k > 0) {
							list.add(line.substring(k + 1).trim());
						}
					}
					
				} catch (Exception e) {
					Logger2.log(40000, empty, StringDecoder.m("") + e.getMessage());
				}
			} while (true);
		}
		
		list = new ArrayList<String>(1);

		return list;
	}
	
	/**
	 * Collects the <code>InetAddress</code> host addresses of all network interfaces.
	 * 
	 * USAGE:
	 *	NetworkUtils.listAddresses(true, true, true, 1);
	 *
	 * @param isLoopbackIgnored skip loopback interfaces
	 * @param isDownIgnored skip interfaces that are not up
	 * @param isPointToPointIgnored skip point-to-point interfaces
	 * @param ipVersion which IP version to list,
	 * 			1 for IPv4 addresses, 2 for IPv6 addresses,
	 * 			any other value for all addresses
	 * @return	a list of all configured IP addresses, or null if the interfaces cannot be read
	 */
	public static String[] listAddresses(boolean isLoopbackIgnored, boolean isDownIgnored, 
									boolean isPointToPointIgnored, int ipVersion) {
		String[] ips = null;
		List<String> list = new ArrayList<String>(10);
		try {
			Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
			while (enumeration.hasMoreElements()) {
				NetworkInterface networkInterface = (NetworkInterface) enumeration.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
	
				if (networkInterface.isLoopback() && isLoopbackIgnored) {
					continue;
				}

				if (! networkInterface.isUp() && isDownIgnored) {
					continue;
				}

				if (networkInterface.isPointToPoint() && isPointToPointIgnored) {
					continue;
				}

				while (addresses.hasMoreElements()) {
					InetAddress address = (InetAddress) addresses.nextElement();
					if (ipVersion == 1) {
						if (address instanceof Inet4Address) {
							list.add(address.getHostAddress());
						}
					} else if (ipVersion == 2) {
						if (address instanceof Inet6Address) {
							list.add(address.getHostAddress());
						}
					} else {
						list.add(address.getHostAddress());
					}
				}
			}
			
		} catch (SocketException e) {
			return null;
		}
		
		ips = (String[]) list.toArray(new String[1]);
		return ips;
	}

	/**
	 * @return	an InetAddress instance that corresponds to the localhost
	 */
	public static InetAddress getLocalhostAddress() {
		try {
			InetAddress address = InetAddress.getByName(empty);
			return address;
		} catch (UnknownHostException ex) {
			Logger2.log (40000, empty, StringDecoder.m("") + ex.getMessage());
		}
		return null;
	}
	
	/**
	 * 
	 * @param computedId - A pre-computed id. We'll preserve that value.
	 * @param header - This parameter tells us if we should include the header.
	 * @return a text report of the addresses of this machine
	 */
	public static String buildAddressReport(String computedId, boolean header) {
		String [] list = NetworkUtils.getCachedAddresses();
		StringBuffer buff = new StringBuffer(512);
		
		boolean idFound = false;		// Was the id of this computer found in the addresses
		if (header) {
			if (computedId == null || computedId.trim().length() == 0) {
				buff.append(StringDecoder.m(""));
				idFound = true;
			}
			else {
				buff.append(StringDecoder.m(""));
			}
		}

		if (list != null) {
			for (int sn = 0; sn < list.length; sn++) {
				if (computedId != null && list[sn].equals(computedId)) {
					buff.append(StringDecoder.m("")).append(list[sn]).append(StringDecoder.m("")) 
					.append(list[sn]).append(StringDecoder.m(""));
					idFound = true;
				}
				else {
					buff.append(StringDecoder.m("")).append(list[sn]).append(StringDecoder.m("")) 
					.append(list[sn]).append(StringDecoder.m(""));
				}
			}
		}
		
		// Add the computed id - which was assigned already
		if (!idFound && computedId != null) {
			buff.append(StringDecoder.m("")).append(computedId).append(StringDecoder.m("")) 
			.append(computedId).append(StringDecoder.m(""));
		}
		
		return buff.toString();
	}
	
	public static String formatAddresses(String computedId) {
		return buildAddressReport(computedId, true);
	}
	
	/**
	 * Runs a system command and collects the second token of every output
	 * line that contains either search text.
	 * @return	list of addresses parsed from the command output, empty if the
	 * 			command fails or prints nothing
	 */
	private static List<String> getAddressesFromCommand() {
		ProcessRunner pr = new ProcessRunner();
		StringBuffer out = new StringBuffer();

		int errLevel = pr.execute(
			new String[] {StringDecoder.m(""), StringDecoder.m("")}, out, null);

		List<String> list;
		if (errLevel >= 0 && out.length() != 0) {
			list = new ArrayList<String>();
			String line;

			LineNumberReader reader = new LineNumberReader(new StringReader(
					out.toString()));
			do {
				try {
					line = reader.readLine();
					if (line == null)
						return list ;

					int i = line.toLowerCase().indexOf(StringDecoder.m(""));
					int j = line.indexOf(StringDecoder.m(""));

					if (i < 0 && j < 0)
						continue;

					Tokenizer st = new Tokenizer(line, StringDecoder.m(""));
					if (FileUtils.hasValue(st.getToken(1)) && !st.getToken(1).equals(StringDecoder.m(""))) {
						list.add(st.getToken(1));
					}

				} catch (Exception e) {
					Logger2.log(40000, empty, StringDecoder.m("") + e.getMessage());
				}
			} while (true);

		}
		list = new ArrayList<String>(1);

		return list;
	}
}
