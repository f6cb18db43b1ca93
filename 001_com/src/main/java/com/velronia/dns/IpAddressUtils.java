package com.velronia.dns;

import com.velronia.util.FileUtils;

import com.velronia.errors.ConfigException;
import com.velronia.http.IpRangeMatcher;
import com.velronia.net.lookup.SubnetInfo;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.StringTokenizer;

public class IpAddressUtils {

    private static final String EMPTY = "";

    public static long ipToLong(final String ipAddress) throws ConfigException {
        String delim;
        long result = 0L;
        if ((ipAddress == null) || (0 == ipAddress.length())) {
            throw new ConfigException(StringDecoder.decode(""));
        }

        // Replace '*' with '0' and complete the address until it is valid
        String normalizedAddress;
        if ( ipAddress.contains(StringDecoder.decode(""))){
            normalizedAddress = ipAddress.replace('*', '0');
            if ( FileUtils.isIpv4Address( normalizedAddress) == false){
                normalizedAddress += StringDecoder.decode("");
            }
            if ( FileUtils.isIpv4Address( normalizedAddress) == false){
                normalizedAddress += StringDecoder.decode("");
            }
            if ( FileUtils.isIpv4Address( normalizedAddress) == false){
                normalizedAddress += StringDecoder.decode("");
            }
            if ( FileUtils.isIpv4Address( normalizedAddress) == false){
                throw new ConfigException( StringDecoder.decode(""));
            }
        }
        else {
            normalizedAddress = ipAddress;
        }
        if ( normalizedAddress.indexOf('/') > 0) {
        	normalizedAddress = normalizedAddress.substring(0, normalizedAddress.indexOf('/'));
        }
        normalizedAddress = normalizedAddress.trim();
        StringTokenizer strTok = new StringTokenizer(normalizedAddress, StringDecoder.decode(""));

        if (strTok.countTokens() != 4) {
            throw new ConfigException(StringDecoder.decode(""));
        }

        for (int i = 3; i >= 0; i--) {
            delim = strTok.nextToken();
            result += Long.parseLong(delim) * Math.pow(256, i);
        }
        return result;
    }

    /**
     * Gets the network address from the given IP Address and prefix
     * @param ipAddress String IP Address in dotted form
     * @param prefix The prefix (i.e. /24, /16) excluding the slash
     * @return String The network address in dotted form, such as 192.168.1.0
     */
    public String getNetworkAddress(String ipAddress, int prefix) {
        String netmask = getNetmask(prefix);
        return getNetworkAddressFromStrings(ipAddress, netmask);
    }

    private long invertMask(long l) {
        l = l ^ 0xffffffffffffffffL; // long XOR
        return l & 0xffffffffL;
    }

    /**
     * Gets the number of addresses from the one after the network address up to the
     * one before the broadcast address; for example 254 for the prefix /24.
     * @param ipAddress String IP address represented by the prefix
     * @return long Number of addresses represented by the prefix
     */
    public long getAddressCount(String ipAddress, int prefix) {
        String startIp = getNextAddress(ipAddress, prefix);
        String lastIp = getLastAddress(ipAddress, prefix);

        try {
            return ipToLong(lastIp) - ipToLong(startIp) + 1;
        } catch (ConfigException e) {
            return 0L;
        }
    }

    /**
     * Like ipToLong, but only the first three octets are counted; the last one is ignored.
     */
    public static long parseIpToLongSkipFirst(String ipAddress) throws ConfigException {
        String delim;
        long result = 0L;
        if ((ipAddress == null) || (0 == ipAddress.length())) {
            throw new ConfigException(StringDecoder.decode(""));
        }
        ipAddress = ipAddress.trim();
        StringTokenizer strTok = new StringTokenizer(ipAddress, StringDecoder.decode(""));

        if (strTok.countTokens() != 4) {
            throw new ConfigException(StringDecoder.decode(""));
        }

        for (int i = 3; i >= 1; i--) {
            delim = strTok.nextToken();
            result += Long.parseLong(delim) * Math.pow(256, i);
        }
        return result;
    }

    /**
     * Converts the standard dot IP format into binary, eight digits per octet,
     * with the given delimiter between the octets.
     */
    public String ipToBinary(String ipAddress, String delim) throws ConfigException {
        if ((ipAddress == null) || (0 == ipAddress.length()))
            throw new ConfigException(StringDecoder.decode(""));
        StringTokenizer strTok = new StringTokenizer(ipAddress, StringDecoder.decode(""));
        if (strTok.countTokens() != 4)
            throw new ConfigException(StringDecoder.decode(""));
        String strBinaryList = "";
        try {
            for (int i = 0; i < 4; i++) {
                int j = Integer.parseInt(strTok.nextToken());
                if (i == 3) {
                    strBinaryList = strBinaryList + FileUtils.padLeft(Integer.toBinaryString(j), 8, '0');
                }
                else {
                    strBinaryList = strBinaryList + FileUtils.padLeft(Integer.toBinaryString(j), 8, '0') + delim;
                }
            }
        } catch (Exception ex) {
            throw new ConfigException(StringDecoder.decode(""));
        }
        return strBinaryList;
    }

    public static String longToIp( long ipInLong) {
        if ( ipInLong == 0) {
        	return StringDecoder.decode( "");
        }
        String strValue = FileUtils.padLeft(Long.toHexString(ipInLong), 8, '0');
        if (strValue.length() != 8) {
        	return StringDecoder.decode( "");
        }
        else {
            StringBuffer strbuf = new StringBuffer(20);
            strbuf.append(Integer.parseInt(strValue.substring(0, 2), 16)).append(StringDecoder.decode( "")).append(Integer.parseInt(strValue.substring(2, 4), 16)).append(StringDecoder.decode( "")).append(Integer.parseInt(strValue.substring(4, 6), 16)).append(StringDecoder.decode( "")).append(Integer.parseInt(strValue.substring(6, 8), 16));
            return strbuf.toString();
        }
    }

    public String getWildcardMask(int prefix) {
        if (prefix > 32 || prefix <= 0) {
            return prefix + StringDecoder.decode("");
        }
        return getNetworkOf(getNetmask(prefix));
    }

    private long bitwiseAnd(long a, long b) {
        return a & b;
    }

    public String binaryToIp(String ip) {
        if (ip == null || ip.length() != 32) {
            return StringDecoder.decode("");
        }
        StringBuffer strbuf = new StringBuffer(20);
        strbuf.append(Integer.parseInt(ip.substring(0, 8), 2)).append(StringDecoder.decode("")).append(Integer.parseInt(ip.substring(8, 16), 2)).append(StringDecoder.decode("")).append(Integer.parseInt(ip.substring(16, 24), 2)).append(StringDecoder.decode("")).append(Integer.parseInt(ip.substring(24, 32), 2));
        return strbuf.toString();
    }

    /**
     * Checks whether the given address matches the pattern. The pattern may be a prefix
     * followed by '*', a CIDR block, an IP pattern or a plain name.
     */
    public static boolean isAddressMatch(String ipAddress, String pattern) {
		if ( pattern == null || ipAddress == null){
			return false;
		}

		try {
			// Compare against the part before the '*'
			if ( pattern.endsWith(StringDecoder.decode(""))){
				String constantPart = pattern.substring( 0, pattern.indexOf( '*'));
				return ipAddress.startsWith( constantPart);
			}

			// Matching selected by a system property
			else if ( System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals( StringDecoder.decode(""))){
				IpRangeMatcher matcher = new IpRangeMatcher( pattern);
				return matcher.isInRange(ipAddress);
			}

			else {
				if ( pattern.indexOf( '/') <= 0){
					if (FileUtils.isRegexPattern( pattern)){
						return FileUtils.regexMatches( ipAddress, pattern);
					}
					else {
						return ipAddress.equalsIgnoreCase( pattern);
					}
				}
				else {
					// CIDR block
					try {
						SubnetInfo range = new SubnetInfo( pattern);
						range.setInclusive( true);
						return range.getSubnetInfo().isInRange(ipAddress);
					}
					catch ( Exception e){
						Logger2.log( 40000, "",
								new StringBuilder(StringDecoder.decode("")).append(pattern).append(StringDecoder.decode("")).append(e.getMessage()).toString());
						return false;
					}
				}
			}
		}
		catch ( IllegalArgumentException e) {}
		return false;
    }

    public String getBroadcastAddress(String ipAddress, int prefix) {
        try {
            long bcastMask = prefixToMaskLong(prefix);
            return longToIp(ipToLong(ipAddress) | invertMask(bcastMask));

        } catch( Exception e) {
            return StringDecoder.decode("");
        }
    }

    private String getNetworkAddressFromStrings(String ip, String netmask) {
        try {
            return longToIp(bitwiseAnd(ipToLong(ip), ipToLong(netmask)));
        } catch (ConfigException e) {
            return StringDecoder.decode("");
        }
    }

    public String getNetmask(int prefix) {
        return longToIp( prefixToMaskLong(prefix));
    }

    public long prefixToMaskLong(final int prefix) {
        if (prefix > 32 || prefix <= 0) {
            return 0L;
        }
        return ((4294967295L << (32 - prefix)) & 0xFFFFFFFFL);
    }

    /**
     * Inverts the given netmask. For example, if a standard
     * 255.255.255.0 netmask is given, then 0.0.0.255 is returned.
     */
    private String getNetworkOf(String netmask) {
        try {
        	long ip = ipToLong(netmask);
        	ip = invertMask(ip);
            return longToIp(ip);
        } catch (ConfigException e) {
            return "";
        }
    }

    public String getNextAddress(String ipAddress, int prefix) {
        if ( prefix == 32){
            return ipAddress;
        }
        else {
            try {
                return longToIp(bitwiseAnd(ipToLong(ipAddress), prefixToMaskLong(prefix)) + 1);
            } catch (ConfigException e) {
                return StringDecoder.decode("");
            }
        }
    }

    /**
     * Expands a partial address or converts a CIDR block into its address form;
     * any other host is returned unchanged.
     */
    public static String normalizeHost( String host, boolean skipFirstDot){
        if ( host == null){
            return null;
        }

        if ( host.endsWith(StringDecoder.decode(""))){
            Tokenizer t = new Tokenizer( host.substring( 0, host.length() - 1), '.', true);
            StringBuffer strbuf = new StringBuffer();
            for ( int i=0; i<4; i++){
                if ( i > 0){
                    strbuf.append( StringDecoder.decode(""));
                }
                String oct;
                if ( (oct = t.getToken( i)).isEmpty()){
                    strbuf.append( skipFirstDot == true? "" : StringDecoder.decode(""));
                }
                else {
                    strbuf.append( oct);
                }
            }
            return strbuf.toString();
        }
        else if ( host.indexOf( '/') > 0){
            try {
                SubnetInfo range = new SubnetInfo( host);
                range.setInclusive( true);
                SubnetInfo.Info m = range.getSubnetInfo();
                if ( skipFirstDot == true){
                    return m.getBroadcastAddress();
                }
                else {
                    return m.getNetworkAddress();
                }
            } catch (Exception e) {
                Logger2.log( 40000, "",
                        new StringBuilder(StringDecoder.decode("")).append(host).append(StringDecoder.decode("")).append(e.getMessage()).toString());
                return StringDecoder.decode("");
            }
        }
        else {
            return host;
        }
    }

    public String getLastAddress( String ipAddress, int prefix) {
        if (prefix == 32) {
            return ipAddress;
        }
        else {
            try {
                long mask = prefixToMaskLong( prefix);
                return longToIp( (ipToLong(ipAddress) | invertMask(mask)) - 1);
            }
            catch (ConfigException e) {
                return StringDecoder.decode( "");
            }
        }
    }

    /**
     * Resolves the given host to an IP address. A port given after a single colon is
     * kept and appended to the result. IP addresses, IPv6 addresses and names that do
     * not resolve are returned as given; from a comma separated list one entry is picked
     * at random.
     *
     * @param hostSpec
     * @return
     */
    public String resolveHostSpec( String hostSpec){
        if ( hostSpec == null){
            return null;
        }

        // Port number if found will be appended at the end; else a blank string will be appended
        final String PORT;
        if ( FileUtils.countChar( hostSpec, ':') == 1){
            PORT = hostSpec.substring( hostSpec.indexOf( ':'));
            hostSpec = hostSpec.substring( 0, hostSpec.indexOf( ':'));
        }
        else {
            PORT = "";
        }

        if ( FileUtils.isIpAddress( hostSpec, true) == true){
            // Host specification is an IP address
            return hostSpec + PORT;
        }
        else if ( hostSpec.indexOf( ',') > 0) {
            List<String> list = FileUtils.splitList( hostSpec);
            // Randomly pick an IP address from the list
            int index = FileUtils.randomInt( 0, list.size() - 1);
            return list.get( index) + PORT;
        }
        else if ( FileUtils.countChar( hostSpec, ':') > 1){
            // Multiple colons, probably an IPv6 address; returned "as is"
            return hostSpec;
        }
        else {
            // Resolve using DNS
            final String RESOLVED_DNS = DnsResolver.getInstance().lookupHost(null, hostSpec);
            if ( FileUtils.isIpv4Address(RESOLVED_DNS )) {
                return RESOLVED_DNS + PORT;
            }
            else {
                return hostSpec + PORT;
            }
        }
    }

    /**
     * 	Returns IPv4 address of the given hostIp and null in case hostIp is an IPv6 or invalid
     * @param hostIp
     * @return IPv4 address in String form or null in case hostIp is an IPv6 or invalid
     */
    public static String getIpv4Address( String hostIp) {
        try {
            InetAddress address;
            if ((address = Inet6Address.getByName( hostIp)) instanceof Inet6Address) {
                // is IPv6 address
                return null;
            }
            else if (address instanceof Inet4Address) {
                // is IPv4 address
                return address.getHostAddress();
            }
            else {
                // invalid address
                return null;
            }
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
