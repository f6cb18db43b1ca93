package com.velronia.dns.lookup;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.net.lookup.IpRange;
import com.velronia.net.lookup.SubnetInfo;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.StringDecoder;

public class NetmaskFormatter {

	private static final String EMPTY = "";

	/**
	 * 
	 * @param ipAddress
	 *            <code>java.lang.String</code> e.g. 99.22.111.0
	 * @param maskSize
	 *            <code>integer</code> e.g. 22
	 * 
	 * @return <code>java.lang.String</code> the first host address
	 * 
	 * 
	 */
	public String firstHostAddress(String ipAddress, int maskSize) {
		if (maskSize == 32) {
			return ipAddress;
		}
		String firstHost = "";
		try {
			firstHost = longToAddress(and(ipToLong(ipAddress), prefixToMaskLong(maskSize)) + 1);
		} catch (CheckedWrapperException e) {
			firstHost = StringDecoder.decode("");
		}
		return firstHost;
	}

	/**
	 * 
	 * @param ipAddress
	 *            <code>java.lang.String</code> e.g. 99.22.111.0
	 * @param maskSize
	 *            <code>integer</code> e.g. 22
	 * 
	 * @return <code>java.lang.String</code> the last host address
	 * 
	 * 
	 */
	public String lastHostAddress(String ipAddress, int maskSize) {
		if (maskSize == 32) {
			return ipAddress;
		}
		String firstHost = "";
		try {
			long mask;
			mask = prefixToMaskLong(maskSize);
			long netWork = ipToLong(ipAddress) | invert(mask);
			firstHost = longToAddress(netWork - 1);
		} catch (CheckedWrapperException e) {
			firstHost = StringDecoder.decode("");
		}
		return firstHost;
	}

	/**
	 * Number of addresses from the first to the last host address, or 0 when
	 * either can't be parsed.
	 */
	public long hostCount(String ipAddress, int maskSize) {
		String firstHost = firstHostAddress(ipAddress, maskSize);
		ipAddress = lastHostAddress(ipAddress, maskSize);
		try {
			return ipToLong(ipAddress) - ipToLong(firstHost) + 1;
		} catch (CheckedWrapperException e) {
			return 0;
		}
	}

	/**
	 * Picks the address to use for the given host. An optional ":port" suffix
	 * is kept, a comma separated list yields a random entry and a host name is
	 * resolved when possible.
	 */
	public String resolveAddress(String host) {
		if (host == null) {
			return null;
		}
		String port = "";
		if (FileUtils2.countOccurrences(host, ':') == 1) {
			int loc = host.indexOf(':');
			port = host.substring(loc);
			host = host.substring(0, loc);
		}
		if (FileUtils2.isIpAddress(host, true)) {
			return host + port;
		}
		if (host.indexOf(',') > 0) {
			List list = FileUtils2.splitByComma(host);
			return (String) list.get(FileUtils2.randomInRange(0, list.size() - 1)) + port;
		}
		if (FileUtils2.countOccurrences(host, ':') > 1) {
			return host;
		}
		String resolved = DnsLookup.getInstance().lookupOne(null, host);
		if (FileUtils2.isIpAddress(resolved)) {
			return resolved + port;
		}
		return host + port;
	}

	/**
	 * 
	 * @param ipAddress
	 *            <code>java.lang.String</code> e.g. 99.0.0.0
	 * @param mask
	 *            <code>java.lang.String</code> e.g. 255.255.0.0
	 * 
	 * @return <code>java.lang.String</code> network address, e.g. 99.0.0.0
	 * 
	 * 
	 */
	private String networkOf(String ipAddress, String mask) {
		String netWork;
		try {
			netWork = longToAddress(and(ipToLong(ipAddress), ipToLong(mask)));
		} catch (CheckedWrapperException e) {
			netWork = StringDecoder.decode("");
		}
		return netWork;
	}

	/**
	 * 
	 * @param maskSize
	 *            <code>integer</code> e.g. 22
	 * 
	 * @return <code>java.lang.String</code> mask, e.g. 255.255.255.0 for
	 *         maskSize 24
	 */
	public String prefixToMask(int maskSize) {
		long longValue = 0;
		longValue = prefixToMaskLong(maskSize);
		return longToAddress(longValue);
	}

	/**
	 * 
	 * @param maskSize
	 *            <code>integer</code> e.g. 22
	 * 
	 * @return <code>long</code> mask, e.g. the value of 255.255.255.0 for
	 *         maskSize 24; 0 for sizes outside 1..32
	 */
	public long prefixToMaskLong(int maskSize) {
		long longValue = 0;
		if (maskSize > 32 || maskSize <= 0) {
			return 0;
		}
		long allBits = 0xFFFFFFFFL;
		longValue = allBits << (32 - maskSize);
		longValue = longValue & 0xFFFFFFFFL;
		return longValue;
	}

	/**
	 * 
	 * @param ipAddress
	 *            <code>java.lang.String</code> e.g. 99.0.0.0
	 * @param maskSize
	 *            <code>integer</code> e.g. 24
	 * 
	 * @return <code>java.lang.String</code> network address, e.g. 99.0.0.0
	 * 
	 *         NOTE: 32 bit mask returns the ipAddress as is
	 * 
	 */
	public String networkAddress(String ipAddress, int maskSize) {
		String mask = prefixToMask(maskSize);
		return networkOf(ipAddress, mask);
	}

	/**
	 * 
	 * @param ipAddress
	 *            <code>java.lang.String</code> e.g. 99.22.111.0
	 * @param maskSize
	 *            <code>integer</code> e.g. 22
	 * 
	 * @return <code>java.lang.String</code> broadcast address
	 * 
	 * 
	 */
	public String broadcastAddress(String ipAddress, int maskSize) {
		try {
			long mask;
			mask = prefixToMaskLong(maskSize);
			long netWork = ipToLong(ipAddress) | invert(mask);
			return longToAddress(netWork);
		} catch (Exception e) {
			return StringDecoder.decode("");
		}
	}

	/**
	 * 
	 * @param bitMask
	 *            <code>integer</code> e.g. 22
	 * 
	 * @return <code>java.lang.String</code> wildcard address, e.g. 0.0.0.63 for
	 *         bitMask 26
	 */
	public String prefixToWildcard(int bitMask) {
		if (bitMask > 32 || bitMask <= 0) {
			return bitMask + StringDecoder.decode("");
		}
		return wildcard(prefixToMask(bitMask));
	}

	/**
	 * Inverts a dotted mask, e.g. 255.255.255.192 becomes 0.0.0.63
	 */
	private String wildcard(String mask) {
		try {
			return longToAddress(invert(ipToLong(mask)));
		} catch (CheckedWrapperException e) {
			return EMPTY;
		}
	}

	/**
	 * 
	 * @param binary
	 *            <code>java.lang.String</code> of 32 binary digits
	 * @return <code>java.lang.String</code> dotted decimal equivalent of binary
	 */
	public String binaryToDotted(String binary) {
		if (binary == null || binary.length() != 32) {
			return StringDecoder.decode("");
		}

		StringBuffer dotted = new StringBuffer(20);
		dotted.append(Integer.parseInt(binary.substring(0, 8), 2)).append(StringDecoder.decode("")).append(Integer.parseInt(binary.substring(8, 16), 2)).append(StringDecoder.decode("")).append(Integer.parseInt(binary.substring(16, 24), 2)).append(StringDecoder.decode("")).append(Integer.parseInt(binary.substring(24, 32), 2));
		return dotted.toString();
	}

	/**
	 * Returns the IPv4 address of the given host, or null if it is not an IPv4
	 * address or can't be resolved.
	 */
	public static String toIpv4Address(String host) {
		try {
			InetAddress address = Inet6Address.getByName(host);
			if (address instanceof Inet6Address) {
				return null;
			}
			if (!(address instanceof Inet4Address)) {
				return null;
			}
			return address.getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public static String longToAddress(long longIpAddress) {
		if (longIpAddress == 0) {
			return StringDecoder.decode("");
		}
		String s = FileUtils2.padLeft(Long.toHexString(longIpAddress), 8, '0');
		if (s.length() != 8) {
			return StringDecoder.decode("");
		}
		StringBuffer ipAddress = new StringBuffer(20);
		ipAddress.append(Integer.parseInt(s.substring(0, 2), 16)).append(StringDecoder.decode("")).append(Integer.parseInt(s.substring(2, 4), 16)).append(StringDecoder.decode("")).append(Integer.parseInt(s.substring(4, 6), 16)).append(StringDecoder.decode("")).append(Integer.parseInt(s.substring(6, 8), 16));
		return ipAddress.toString();
	}

	/**
	 * 
	 * @param ipAddress
	 *            <code>java.lang.String</code> e.g. 99.22.111.0
	 * 
	 * @return <code>long</code> value for tokens matching W, X, Y and Z, e.g.
	 *         W=99, X=22, Y=111, Z=0
	 * 
	 * throws CheckedWrapperException
	 * 
	 * 
	 */
	public static long ipToLong(String ipAddress) throws CheckedWrapperException {
		if (ipAddress == null || ipAddress.length() == 0) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}

		if (ipAddress.contains(StringDecoder.decode(""))) {
			ipAddress = ipAddress.replace('*', '0');
			if (!FileUtils2.isNotEmpty(ipAddress)) {
				ipAddress = ipAddress + StringDecoder.decode("");
			}
			if (!FileUtils2.isNotEmpty(ipAddress)) {
				ipAddress = ipAddress + StringDecoder.decode("");
			}
			if (!FileUtils2.isNotEmpty(ipAddress)) {
				ipAddress = ipAddress + StringDecoder.decode("");
			}
			if (!FileUtils2.isNotEmpty(ipAddress)) {
				throw new CheckedWrapperException(StringDecoder.decode(""));
			}
		}

		if (ipAddress.indexOf('/') > 0) {
			ipAddress = ipAddress.substring(0, ipAddress.indexOf('/'));
		}

		ipAddress = ipAddress.trim();
		StringTokenizer tokenizer = new StringTokenizer(ipAddress, StringDecoder.decode(""));

		if (tokenizer.countTokens() != 4) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}

		long longValue = 0;
		for (int i = 3; i >= 0; i--) {
			longValue += Long.parseLong(tokenizer.nextToken()) * Math.pow(256, i);
		}
		return longValue;
	}

	/**
	 * Converts the first three octets of the address into a long; the last
	 * octet is ignored.
	 * 
	 * throws CheckedWrapperException
	 * 
	 * 
	 */
	public static long parseOctets(String ipAddress) throws CheckedWrapperException {
		if (ipAddress == null || ipAddress.length() == 0) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}

		ipAddress = ipAddress.trim();
		StringTokenizer tokenizer = new StringTokenizer(ipAddress, StringDecoder.decode(""));

		if (tokenizer.countTokens() != 4) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}

		long longValue = 0;
		for (int i = 3; i >=1; i--) {
			longValue += Long.parseLong(tokenizer.nextToken()) * Math.pow(256, i);
		}
		return longValue;
	}
	
	
	/**
	 * Converts an address into binary, each octet padded to 8 digits and
	 * followed by groupSep except the last one.
	 * 
	 * @throws CheckedWrapperException 
	 */
	public String toBinary(String ipAddress, String groupSep) throws CheckedWrapperException {
		if (ipAddress == null || ipAddress.length() == 0) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}
		StringTokenizer tokenizer = new StringTokenizer(ipAddress, StringDecoder.decode(""));

		if (tokenizer.countTokens() != 4) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}
		String bitStream = "";

		try {
			for (int i = 0; i < 4; i++) {
				int octet = Integer.parseInt(tokenizer.nextToken());
				String binaryOctet = Integer.toBinaryString(octet);
				if (i == 3) {
					bitStream += FileUtils2.padLeft(binaryOctet, 8, '0');
				} else {
					bitStream += FileUtils2.padLeft(binaryOctet, 8, '0') + groupSep;
				}
			}
		} catch (Exception e) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}
		return bitStream;
	}

	private long invert(long src) {
		src = ~src;
		src = src & 0xFFFFFFFFL;
		return src;
	}

	private long and(long l1, long l2) {
		return l1 & l2;
	}

	
	/**
	 * Expands a wildcard or subnet address to the start of its range, or to
	 * its end when endOfRange is set. Other values are returned as is.
	 */
	public static String resolveHost(String host, boolean endOfRange) {
		if (host == null){
			return null;
		}
		
		if (host.endsWith(StringDecoder.decode(""))) {
			int numSegments = 4;
			Tokenizer tokenizer = new Tokenizer(host.substring(0, host.length() - 1), '.', true);

			StringBuffer sb = new StringBuffer();
			
			for (int i = 0; i < numSegments; i++) {
				if (i > 0){
					sb.append(StringDecoder.decode(""));
				}
				
				String str = tokenizer.tokenAt(i);
				if (str.isEmpty()){
					sb.append(endOfRange ? "" : StringDecoder.decode(""));
				}else{
					sb.append(str);
				}
			}
			
			return sb.toString();
			
		} else if (host.indexOf('/') > 0) {
			SubnetInfo si;

			try {
				si = new SubnetInfo(host);
				si.setInclusive(true);
				SubnetInfo.Info ipRange = si.getSubnetInfo();
				if (endOfRange) {
					return ipRange.getBroadcastAddress();
				}
				return ipRange.getNetworkAddress();
				
			} catch (Exception e) {
				PerfLog.logAt(40000, EMPTY, StringDecoder.decode("") + host + StringDecoder.decode("") + e.getMessage());
				return StringDecoder.decode("");
			}

		}
		return host;
	}
	
	public static boolean matches(String ip, String pattern){
		if (pattern == null || ip == null){
			return false;
		}
		
		try{
			if (pattern.endsWith(StringDecoder.decode(""))){
				int loc = pattern.indexOf('*');
				return ip.startsWith(pattern.substring(0, loc ));
			}else if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))){
					IpRange ipRange = new IpRange(pattern);
					return ipRange.matches(ip);
			}else if (pattern.indexOf('/') > 0){
				try {
					SubnetInfo si = new SubnetInfo(pattern);
					si.setInclusive(true);					
					SubnetInfo.Info ipRange = si.getSubnetInfo();
					return ipRange.isInRange(ip);
				}catch (Exception e){
					PerfLog.logAt(40000, EMPTY, StringDecoder.decode("") + pattern + StringDecoder.decode("") + e.getMessage());
					return false;
				}
			}else{
				if (FileUtils2.isRegexPattern(pattern)){
					return FileUtils2.regexMatches(ip, pattern);
				}
				return ip.equalsIgnoreCase(pattern);					
			}
		}catch (IllegalArgumentException iae){
			return false;
		}
	}
	
}
