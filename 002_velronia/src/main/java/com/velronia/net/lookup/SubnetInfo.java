package com.velronia.net.lookup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.StringDecoder;

/**
 * Utility class for IPv4 subnet information, built either from a
 * CIDR-notation string or from a dotted decimal address and netmask.
 */
public class SubnetInfo {
	private static final String PREFIX = "";
	private static final String SUFFIX = "";
	private static final Pattern ADDRESS_PATTERN = Pattern.compile("");

    private static final Pattern CIDR_PATTERN = Pattern.compile("");

    private static final int ADDRESS_BITS = 32;

    private boolean inclusive;

    public int netmask = 0;
    public int address = 0;
    public int broadcastAddress = 0;
    public int networkAddress = 0;

    /**
     * Constructor that takes a CIDR-notation string, e.g. "192.168.0.1/16"
     *
     * @param cidrNotation A CIDR-notation string, e.g. "192.168.0.1/16"
     * @throws IllegalArgumentException if the parameter is invalid or the
     *     number of mask bits is not in range 1-32
     */
    public SubnetInfo (String cidrNotation) {
        parseCidr(cidrNotation);
    }

    /**
     * Constructor that takes a dotted decimal address and a dotted
     * decimal mask.
     *
     * @param address An IP address, e.g. "192.168.0.1"
     * @param mask A dotted decimal netmask e.g. "255.255.0.0"
     * @throws IllegalArgumentException if the address or mask is invalid
     *     or the mask is all zeros
     */
    public SubnetInfo (String address, String mask) {
        String cidr = buildCidr(address, mask);
        parseCidr(cidr);
    }

    private void parseCidr(String cidr) {
        final Matcher matcher = CIDR_PATTERN.matcher(cidr);
        if (matcher.matches()) {
            this.address = parseMatcherAddress(matcher);

            //Create a binary netmask from the number of bits specification /x
            int netmaskBits = Integer.parseInt(matcher.group(5));
            netmaskBits = checkRange(netmaskBits, 0, ADDRESS_BITS);

            for (int j = 0; j < netmaskBits; j++) {
                netmask |= (1 << (31-j));
            }

            //Calculate base network address
            networkAddress = (address & netmask);

            //Calculate broadcast address
            broadcastAddress = (networkAddress | (~netmask));
        } else {
            throw new IllegalArgumentException(StringDecoder.decode("") + cidr
                    + StringDecoder.decode(""));
        }
    }

    private int checkRange(int val, int min, int max) {
        if (val <= min || val > max) {
            throw new IllegalArgumentException(StringDecoder.decode("") + val + StringDecoder.decode("")
                    + min + StringDecoder.decode("") + max + StringDecoder.decode(""));
        }
        return val;
    }

	public final String buildCidr(String address, String netmask) {
        final int cidrPart = countBits(parseAddress(netmask));
        return (address + "" + cidrPart);
    }

	// Counts the set bits of val (population count)
    int countBits(int val) {
        val -= val >>> 1 & 0x55555555;
        val = (val & 0x33333333) + (val >>> 2 & 0x33333333);
        val = val + (val >>> 4) & 0x0F0F0F0F;
        val += val >>> 8;
        val += val >>> 16;
        return val & 0x0000003F;
    }

    public final Info getSubnetInfo() {
        return new Info();
    }

    /**
     * Convert a packed integer address into a 4-element array
     *
     * @param addr the address
     * @return the octets of the address
     */
    private int[] splitOctets(int addr) {
        final int[] octets = new int[4];
        for (int i = 3; i >= 0; --i) {
            octets[i] |= (addr >>> ((3-i) * 8)) & 255;
        }

        return octets;
    }

    private String toDottedString(int[] array) {
        final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			builder.append(array[i]);
			if (i != array.length-1) {
				builder.append(StringDecoder.decode(""));
            }
        }
        return builder.toString();
    }

    private int parseMatcherAddress(Matcher matcher) {
        int addr = 0;
		for (int i = 1; i <= 4; ++i) {
			int n = (checkRange(Integer.parseInt(matcher.group(i)), -1, 255));
            addr |= ((n & 0xff) << (8 * (4 - i)));
        }
        return addr;
    }

    public final int parseAddress(String address) {
        final Matcher matcher = ADDRESS_PATTERN.matcher(address);
        if (matcher.matches()) {
            return parseMatcherAddress(matcher);
        } else {
            throw new IllegalArgumentException(StringDecoder.decode("") + address + StringDecoder.decode(""));
        }
    }

    /**
     * Returns true if the return value of the subnet query should be inclusive
     * of the min and max values
     * @return true if the return value of the subnet query is inclusive
     */
    public boolean isInclusive() {
        return inclusive;
    }

    /**
     * Set to true if you want the return value to be inclusive of the normally
     * excluded min and max addresses.
     *
     * @param inclusive Set to true if you want the return value to be inclusive
     */
    public void setInclusive(boolean inclusive) {
        this.inclusive = inclusive;
    }

    /**
     * Inner class for subnet properties.
     */
    public class Info {
        /**
         * Returns the address and netmask in CIDR notation
         */
        public String getCidr() {
                return buildCidr(getAddress(), getNetmask());
            }
        /**
         * Return the broadcast address of the subnet
         */
        public String getBroadcastAddress() {
            return toDottedString(splitOctets(getBroadcastAddressInt()));
        }
        /**
         * Returns the network address for the subnet
         */
        public String getNetworkAddress() {
            return toDottedString(splitOctets(getNetworkAddressInt()));
        }
        /**
         * Return the netmask address
         */
        public String getNetmask() {
            return toDottedString(splitOctets(getNetmaskInt()));
        }
        /**
         * Parses a dotted decimal address into a packed integer
         */
        public int parseAddress(String address) {
            return SubnetInfo.this.parseAddress(address);
        }

        /**
         * Return whether an address is in the range of the CIDR
         *
         * @param address the address to check
         * @return true if it is in the range, false if not
         */
        public boolean isInRange(String address) {
            return isInRange(SubnetInfo.this.parseAddress(address));
        }

        private boolean isInRange(int address) {
            final int diff = address-getLowAddressInt();
            return (diff >= 0 && diff <= getHighAddressInt()-getLowAddressInt());
        }
        private int getHighAddressInt() {
            return (isInclusive() ? getBroadcastAddressInt() : getBroadcastAddressInt()-getNetworkAddressInt() > 1 ? getBroadcastAddressInt()-1 : 0);
        }
        /**
         * Return the address
         */
        public String getAddress() {
            return toDottedString(splitOctets(getAddressInt()));
        }
        private int getAddressInt() {
            return address;
        }
        /**
         * Return the lowest usable address
         */
        public String getLowAddress() {
            return toDottedString(splitOctets(getLowAddressInt()));
        }
        /**
         * Return the highest usable address
         */
        public String getHighAddress() {
            return toDottedString(splitOctets(getHighAddressInt()));
        }
        private int getNetworkAddressInt() {
            return networkAddress;
        }
        /**
         * Return the count of available addresses
         */
        public int getAddressCount() {
            final int count = (getBroadcastAddressInt()-getNetworkAddressInt()+(isInclusive() ? 1 : -1));
            return (count < 0 ? 0 : count);
        }
        private int getBroadcastAddressInt() {
            return broadcastAddress;
        }
        /**
         * Returns all usable addresses from the lowest to the highest address.
         */
        public String[] getAddresses() {
            final String[] addresses = new String[getAddressCount()];
            if (addresses.length == 0) {
                return addresses;
            }
            int low = getLowAddressInt();
			for (int addr = low, i = 0; addr <= getHighAddressInt(); addr = low, i++) {
				addresses[i] = toDottedString(splitOctets(low++));
            }
            return addresses;
        }
        /**
         * Return the lowest usable address, or 0 if there is none
         */
        private int getLowAddressInt() {
            return (isInclusive() ? getNetworkAddressInt() : getBroadcastAddressInt()-getNetworkAddressInt() > 1 ? getNetworkAddressInt()+1 : 0);
        }
        private int getNetmaskInt() {
            return netmask;
        }
        @Override
        public String toString() {
            final StringBuilder buf = new StringBuilder();
            buf.append(StringDecoder.decode("")).append(getCidr()).append(StringDecoder.decode(""));
            buf.append(StringDecoder.decode("")).append(getNetmask()).append(StringDecoder.decode(""));
            buf.append(StringDecoder.decode("")).append(getNetworkAddress()).append(StringDecoder.decode(""));
            buf.append(StringDecoder.decode("")).append(getBroadcastAddress()).append(StringDecoder.decode(""));
            buf.append(StringDecoder.decode("")).append(getLowAddress()).append(StringDecoder.decode(""));
            buf.append(StringDecoder.decode("")).append(getHighAddress()).append(StringDecoder.decode(""));
            buf.append(StringDecoder.decode("")).append(getAddressCount()).append(StringDecoder.decode(""));
            return buf.toString();
        }
    }
}
