package com.velronia.util;

import com.velronia.perflog.PerfLog;
import com.velronia.dns.lookup.NetmaskFormatter;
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
import unnamed.StringDecoder;

public class NetworkAddresses {

	/** Entries will remain in the cache for one hour */
	private static final long CACHE_TIME_DIFF = 60 * 60 * 1000;

	/** Whether the address cache is used, as determined by a system property */
	private static final boolean cacheEnabled = System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""));

	private static final String emptyKey = "";
	private static final String emptyText = "";
	private static String[] cachedAddresses = null;

	private static long cacheTimestamp = 0;

	/**
	 * Scan the network interfaces.  Return the array of the addresses assigned to them.
	 * 
	 * @param skipLoopback If true then loopback interfaces are skipped
	 * @param skipDown If true then interfaces that are not up are skipped
	 * @param skipPointToPoint If true then point to point interfaces are skipped
	 * @param networkType 1 returns only the IPv4 addresses, 2 returns only the IPv6 addresses,
	 * any other value returns all the addresses
	 * 
	 * @return Array of the addresses, or null if the interfaces cannot be listed
	 */
	public static String[] listInterfaceAddresses(boolean skipLoopback, boolean skipDown, boolean skipPointToPoint, int networkType) {
		final String nullStr = null;
		List<String> addresses = new ArrayList<String>(10);
		NetworkInterface ni;
		try {
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				ni = (NetworkInterface) interfaces.nextElement();

				if (ni.isLoopback() && skipLoopback) {
					continue;
				}
				if (!ni.isUp() && skipDown) {
					continue;
				}
				if (ni.isPointToPoint() && skipPointToPoint) {
					continue;
				}

				Enumeration ii = ni.getInetAddresses();
				while (ii.hasMoreElements()) {
					InetAddress ai = (InetAddress) ii.nextElement();
					if (networkType == 1) {
						if (ai instanceof Inet4Address) {
							addresses.add(ai.getHostAddress());
						}
					} else if (networkType == 2) {
						if (ai instanceof Inet6Address) {
							addresses.add(ai.getHostAddress());
						}
					} else {
						addresses.add(ai.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			return null;
		}

		String[] list = new String[1];
		list = (String[]) addresses.toArray(list);
		return list;
	}

	/**
	 * Return the cached addresses of all the network interfaces. The cache is
	 * rebuilt when it has expired or when caching is disabled.
	 * 
	 * @return The addresses of all the network interfaces.  Return 
	 * null if the interfaces cannot be listed
	 * 
	 */
	public static String[] getCachedAddresses() {

		if (cachedAddresses != null && cacheEnabled && cacheTimestamp > (System.currentTimeMillis() - CACHE_TIME_DIFF)) {
			return cachedAddresses;
		}

		cachedAddresses = listInterfaceAddresses(false, false, false, 0);
		cacheTimestamp = System.currentTimeMillis();
		return cachedAddresses;

	}
	
	public static void main (String[] args) {
		getCachedAddresses();
	}

	/**
	 * Return the host name of the local machine.
	 *
	 * @return the host name
	 *
	 */
	public static String getLocalHostName() {
		return getHostName2(false);
	}

	/**
	 * Return the IP address of the local host
	 *
	 * @return IP address
	 */
	public static String getIPv4Address() {
		String[] cachedAddresses = listInterfaceAddresses(true, true, true, 1);
		if (cachedAddresses == null) {
			return emptyText;
		}
		for (int i = 0; i < cachedAddresses.length; i++) {
			if (FileUtils2.hasText(cachedAddresses[i])) {
				return cachedAddresses[i];
			}
		} // for
		return emptyText;
	}

	/**
	 * Return the host name of the local host/computer.
	 *
	 * @param printStackTrace If true then a failure is logged
	 * @return the host name
	 *
	 */
	public static String getHostName2(boolean printStackTrace) {
		try {
			InetAddress mm = InetAddress.getLocalHost();
			return mm.getHostName();
		} catch (Exception e) {
			if (printStackTrace) {
				PerfLog.logAt(40000, emptyKey, StringDecoder.decode("") + e.getMessage());
			}
		}
		return emptyText;
	}

	/**
	 * Check to see if the given address is a pointer to the local host running
	 * this thread. It checks against the list of all the addresses that are
	 * built in the cache.
	 *
	 * @param ip The IP address being checked
	 * @return True if localhost.
	 */
	public static boolean isLocalAddress(String ip) {

		if (ip == null || ip.trim().length() < 1) {
			return false;
		}

		// remove the %eth0
		int indexTemp;
		if ((indexTemp = ip.indexOf('%')) > 0) {
			ip = ip.substring(0, indexTemp);
		}

		try {
			InetAddress inetAddress = InetAddress.getByName(ip);
			if (inetAddress.isAnyLocalAddress() || inetAddress.isLoopbackAddress()) {
				return true;
			}
		} catch (UnknownHostException uhe) {
			return false;
		}

		if (ip.equals(emptyKey) || ip.startsWith(StringDecoder.decode(""))) {
			return true;
		}

		String[] cachedAddresses = getCachedAddresses();
		if (cachedAddresses == null) {
			return false;
		}
		for (int i = 0; i < cachedAddresses.length; i++) {
			if (cachedAddresses[i].equals(ip)) {
				return true;
			}

			// Could be IPv6 and it is the "%eth0" kind of thing
			if (cachedAddresses[i].indexOf(':') >= 0) {
				indexTemp = cachedAddresses[i].indexOf('%');
				if (indexTemp > 0) {
					String temp = cachedAddresses[i].substring(0, indexTemp);
					if (temp.equalsIgnoreCase(ip)) {
						return true;
					}
				}
			} // if IPV6
		} // for
		return false;
	}

	/**
	 * Check to see if the given address is a private address.
	 *
	 * @param ip IP address
	 *
	 * @return True or False
	 */
	public static boolean isPrivateAddress(String ip) {

		if (ip == null || ip.trim().length() == 0) {
			return false;
		}

		if (ip.toLowerCase().startsWith(StringDecoder.decode(""))) {
			return true;
		}
		try {
			InetAddress inetAddress = InetAddress.getByName(ip);
			if (inetAddress.isAnyLocalAddress() || inetAddress.isLoopbackAddress()) {
				return true;
			}
		} catch (UnknownHostException uhe) {
			return false;
		}

		// Any one of these texts suffices !!
		if (ip.startsWith(StringDecoder.decode("")) || ip.startsWith(StringDecoder.decode(""))) {
			return true;
		}

		long lRData0 = 0;
		long mask0 = 0;
		long lIP = 0;

		try {
			// Check whether the address lies within the range
			lRData0 = NetworkAddresses.ipToLong(StringDecoder.decode(""));
			mask0 = NetworkAddresses.ipToLong(StringDecoder.decode(""));
			lIP = NetworkAddresses.ipToLong(ip);
			if ((lRData0 <= lIP) && (mask0 >= lIP)) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Return the network masks of all the interface addresses that are not
	 * loopback addresses.
	 */
	public static List<String> getNetworkMasks() {
		List<String> masks = new ArrayList<String>();
		try {
			for (Enumeration enumeration = NetworkInterface.getNetworkInterfaces(); enumeration.hasMoreElements();) {
				Iterator<InterfaceAddress> iterator = ((NetworkInterface) enumeration.nextElement()).getInterfaceAddresses().iterator();
				while (iterator.hasNext()) {
					InterfaceAddress address = iterator.next();
					if (address.getAddress().isLoopbackAddress()) {
						continue;
					}
					short prefixLength = address.getNetworkPrefixLength();
					NetmaskFormatter formatter = new NetmaskFormatter();
					String mask = formatter.prefixToMask(prefixLength).trim();
					if (FileUtils2.hasText(mask) && !mask.equals(StringDecoder.decode(""))) {
						masks.add(formatter.prefixToMask(prefixLength));
					}
				}
			}
		} catch (Exception e) {
			PerfLog.logAt(40000, emptyKey, StringDecoder.decode("") + e.getMessage());
		}
		return masks;
	}

	/**
	 * Return the given MAC address if one of the network interfaces has it,
	 * otherwise return the first usable MAC address.
	 *
	 */
	public static String getMacAddress(String macAddressToLookFor) {
		
		if (macAddressToLookFor == null || macAddressToLookFor.trim().length() == 0) {
			return getFirstMacAddress();
		}
		byte hardwareAddress[];
		String macAddress;
		NetworkInterface ni;
		try {
		  for(Enumeration enumeration = NetworkInterface.getNetworkInterfaces();enumeration.hasMoreElements();) {
		    ni = (NetworkInterface) enumeration.nextElement();
		    if ((hardwareAddress = ni.getHardwareAddress()) != null
		    		&& (macAddress = DigestUtils.toHexString(hardwareAddress)).equalsIgnoreCase(macAddressToLookFor)) {
		    	return macAddress.toUpperCase();
		    }
		  	} // outer for loop
		} catch (SocketException e)
		{
		 	PerfLog.logAt(40000, emptyKey, e.getMessage());
		}
		return getFirstMacAddress();
	}

	public static String getFirstMacAddress() {
		byte hardwareAddress[];
		String macAddress = emptyText;
		NetworkInterface ni;
		try {
		  for(Enumeration enumeration = NetworkInterface.getNetworkInterfaces();enumeration.hasMoreElements();) {
		    ni = (NetworkInterface) enumeration.nextElement();
		    
		    
		    // Skip all the loopbacks
		    if (ni.isLoopback()) {
		        PerfLog.logAt(10000, emptyKey, StringDecoder.decode("") + ni.getName() + StringDecoder.decode(""));
		        continue;
		    }
		    
		    // Skip all the point to point kind of things.
		    if (ni.isPointToPoint()) {
	            PerfLog.logAt(10000, emptyKey, StringDecoder.decode("") + ni.getName() + StringDecoder.decode(""));
	            continue;
	        }
		    
		    if (!ni.isUp()) {
	            PerfLog.logAt(10000, emptyKey, StringDecoder.decode("") + ni.getName() + StringDecoder.decode(""));
	            continue;
	        }
		    
		    if (ni.isVirtual()) {
	            PerfLog.logAt(10000, emptyKey, StringDecoder.decode("") + ni.getName() + StringDecoder.decode(""));
	            continue;
	        }
		   
		    if ((hardwareAddress = ni.getHardwareAddress()) != null) {
		    	// Just return the first one and forget about the rest 
		  		macAddress = DigestUtils.toHexString(hardwareAddress).toUpperCase();
		  		break;
		  	}
		  	} // outer for loop
		} catch (SocketException e)
		{
		 	PerfLog.logAt(40000, emptyKey, e.getMessage());
		}
		return macAddress;
	}

	/**
	 * Return the InetAddress of this local host
	 */
	public static InetAddress getLocalInetAddress() {
		try {
			return InetAddress.getByName(emptyText);
		} catch (UnknownHostException uhe1) {
			PerfLog.logAt(40000, emptyKey, StringDecoder.decode("") + uhe1.getMessage());
			return null;
		}
	}

	/**
	 * Return the IP addresses of this computer, as reported by a system
	 * command that depends upon the operating system.
	 */
	public static List<String> getAddressList() {
		List<String> addressList;

		if (PlatformInfo.isSolaris()) {
		    addressList = parseColonSeparatedLines();
		} else if (PlatformInfo.isWindows() || PlatformInfo.isMacOs()) {
		    addressList = parseAddressLines();
		} else if (PlatformInfo.isUnix()) {
		    addressList = parseAddressLines();
		} else {
		    addressList = new ArrayList<String>(1);
		}
		return addressList;
	}

    /**
     * Obtain a list of IP addresses for the local computer by running a system
     * command and taking the text after the first colon of the matching lines.
     * 
     * @return a List of IP addresses in string format
     */
    private static List<String> parseColonSeparatedLines() {
        ProcessRunner processrunner = new ProcessRunner();
        StringBuffer commandOutput = new StringBuffer();
        if ((processrunner.runCapture(StringDecoder.decode(""), commandOutput, null) < 0) || commandOutput.length() == 0) {
            return new ArrayList<String>(1);
        }

        int intTemp;
        List<String> addressList = new ArrayList<String>();
        LineNumberReader reader = new LineNumberReader(new StringReader(commandOutput.toString()));
        boolean gotException = false;
        Exception exTemp = null;
        while (true) {
            try {
                String aLine = reader.readLine();
                if (aLine == null) {
                    break;
                }

                if ((aLine.toLowerCase().indexOf(StringDecoder.decode("")) >= 0) && (intTemp = aLine.indexOf(':')) > 0) {
                    String ipAddress = aLine.substring(intTemp + 1).trim();
                    addressList.add(ipAddress);
                }
            } catch (Exception ex) {
                gotException = true;
                exTemp = ex;
            }
            if (gotException) {
                PerfLog.logAt(40000, emptyKey, StringDecoder.decode("") + exTemp.getMessage());
                gotException = false;
            }
        }
        return addressList;
    }

	/**
	 * Obtain a list of IP addresses for the local computer by running a system
	 * command and taking the second token of the matching lines.
	 * 
	 * @return a List of IP addresses in string format
	 */
  private static List<String> parseAddressLines()
  {
    ProcessRunner processrunner = new ProcessRunner();
    StringBuffer commandOutput = new StringBuffer();
    if (processrunner.runCaptureArgs(new String[] {
        StringDecoder.decode(""),
        StringDecoder.decode("")
    }, commandOutput, null) < 0 || commandOutput.length() == 0)
      return new ArrayList<String>(1);
    
    Tokenizer aToken;
    List<String> addressList = new ArrayList<String>();
    LineNumberReader reader = new LineNumberReader(new StringReader(commandOutput.toString()));
    boolean gotException = false;
    Exception exTemp = null;
    while (true)
    {
      try
      {
        String aLine = reader.readLine();
        if (aLine == null)
          break;
        
        if ((aLine.toLowerCase().indexOf(StringDecoder.decode("")) >= 0 || aLine.indexOf(StringDecoder.decode("")) >= 0) && 
            FileUtils2.hasText((aToken = new Tokenizer(aLine, StringDecoder.decode(""))).getToken(1)))
        {
          if (aToken.getToken(1).equals(StringDecoder.decode("")))
            continue;
            addressList.add(aToken.getToken(1));
        }
      }
      catch (Exception ex)
      {
        gotException = true;
        exTemp = ex;
      }
      if (gotException)
      {
        PerfLog.logAt(40000, emptyKey, StringDecoder.decode("") + exTemp.getMessage());
        gotException = false;
      }
    }
    return addressList;
  }

    /**
     * Convert an IPv4 address represented in a string format into a long value.
     * 
     * @param ipAddress an IPv4 address in a string format
     * @return a long value representative of the IPv4 address as if it were an
     *         integer.
     */
    public static long ipToLong(String ipAddress) {
        Tokenizer aToken = new Tokenizer(ipAddress, StringDecoder.decode(""));
        return 0x1000000 * Long.parseLong(aToken.getToken(0)) + 0x10000 * Long.parseLong(aToken.getToken(1)) + 0x100 * Long.parseLong(aToken.getToken(2))
                + Long.parseLong(aToken.getToken(3));
    }

    /**
     * Make a formatted text that lists the addresses of this computer, with
     * an empty entry at the top.
     * 
     * @param selectedValue The value that should be marked as selected. If it
     * is not one of the addresses then it is added to the list
     * 
     * @return The list of addresses as a text
     */
    public static String formatAddressOptions(String selectedValue) {
        return buildAddressOptions(selectedValue, true);
    }

	/**
	 * Make a formatted text that lists the addresses of this computer.
	 *
	 * @param selectedValue The value that should be marked as selected. If it
	 * is not one of the addresses then it is added to the list
	 *
	 * @param addEmpty If true then add an empty entry at the top
	 *
	 * @return The list of addresses as a text
	 */
	public static String buildAddressOptions(String selectedValue, boolean addEmpty) {
		boolean found = false;

		String ip;
		ip = null;
		String[] cachedAddresses = getCachedAddresses();
		StringBuffer list = new StringBuffer(512);

		// Add the empty entry 
		if (addEmpty) {
			if (selectedValue == null || selectedValue.trim().length() == 0) {
				list.append(StringDecoder.decode(""));
				found = true;
			} else {
				list.append(StringDecoder.decode(""));
			}
		}

		if (cachedAddresses != null) {
			for (int i = 0; i < cachedAddresses.length; i++) {
				if (selectedValue != null && cachedAddresses[i].equals(selectedValue)) {
					list.append(StringDecoder.decode("")).append(cachedAddresses[i]).append(StringDecoder.decode("")).append(cachedAddresses[i]).append(StringDecoder.decode(""));
					found = true;
				} else {
					list.append(StringDecoder.decode("")).append(cachedAddresses[i]).append(StringDecoder.decode("")).append(cachedAddresses[i]).append(StringDecoder.decode(""));
				}
			} // For
		} // Cached not null

		// We haven't found what we were looking for. So, let's just add it to the list
		if (found == false && selectedValue != null) {
			list.append(StringDecoder.decode("")).append(selectedValue).append(StringDecoder.decode("")).append(selectedValue).append(StringDecoder.decode(""));
		}

		return list.toString();
	}

}
