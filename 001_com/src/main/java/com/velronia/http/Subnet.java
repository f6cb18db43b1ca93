package com.velronia.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.StringDecoder;

/**
 * For IP addresses. Supports CIDR notation
 * Exposes several useful methods such as network address, broadcast address, subnet prefix, enumeration of hosts etc 
 */

public class Subnet {

	private static final int ADDRESS_BITS = 0x20;
	private static final String SEPARATOR = "";
	private static final String TERMINATOR = "";
	private static final Pattern IP_PATTERN = Pattern.compile( "" ) ;
	private static final Pattern CIDR_PATTERN = Pattern.compile( ""
															   + SEPARATOR + "" + TERMINATOR);

	private int address = 0 ;
	private int mask = 0 ;
	private int network = 0 ;
	private int broadcast = 0 ;
	private boolean enabled = false ;

	private class Range {

		/**
		 * Returns the address as a 32-bit integer.
		 */
		private int getAddress(){
			return address ;
		}

		private int getNetwork(){
			return network ;
		}

		private int getBroadcast(){
			return broadcast ;
		}

		/**
		 * Returns the address in dotted-decimal format, for example 192.0.2.0
		 *
		 */
		public String addressText() {
			return formatAddress( toOctets( getAddress() ) );
		}

		private int getMask(){
			return mask ;
		}

		/**
		 * Returns the mask in dotted-decimal format, for example 255.255.255.0
		 */
		public String maskText() {
			return formatAddress( toOctets( getMask() ) );
		}

		/**
		 * Returns the CIDR signature of this subnet, for example 192.0.2.0/24
		 */
		public String cidrText() {
			return joinAddress( formatAddress( toOctets( getAddress() ) ), formatAddress( toOctets( getMask() ) ) );
		}

		/**
		 * Returns the network address of this subnet, for example 192.0.2.0
		 */
		public String networkText() {
			return formatAddress( toOctets( getNetwork() ) );
		}

		/**
		 * Returns the broadcast address of this subnet, for example 192.0.2.255
		 */
		public String broadcastText() {
			return formatAddress( toOctets( getBroadcast() ) );
		}

		private int firstUsable(){
			if( getEnabled() ) {
				return getNetwork();
			} else {
				if( getBroadcast() - getNetwork() > 1 ){
					return getNetwork() + 1;
				} else {
					return 0 ;
				}
			}
		}

		/**
		 * Returns the first address usable by hosts in this subnet, for example 192.0.2.1 (as
		 * distinct from the network address)
		 */
		public String firstUsableText(){
			return formatAddress( toOctets( firstUsable() ) ) ;
		}

		private int lastUsable() {
			if( getEnabled() ) {
				return getBroadcast();
			} else {
				if( getBroadcast() - getNetwork() > 1 ){
					return getBroadcast() - 1 ;
				} else {
					return 0 ;
				}
			}
		}

		/**
		 * Returns the last address usable by hosts in this subnet, for example 192.0.2.254 (as
		 * distinct from the broadcast address)
		 */
		public String lastUsableText() {
			return formatAddress( toOctets( lastUsable() ) );
		}

		/**
		 * Returns the count of usable addresses in this subnet. The network and broadcast
		 * addresses are counted only when the subnet is enabled; a negative result becomes 0.
		 */
		public int hostCount(){
			int result = getBroadcast() - getNetwork() + (getEnabled() ? 1 : -1);
			result = (result < 0) ? 0 : result;
			return result;
		}

		public boolean contains( String address ){
			return inRange( Subnet.this.parseAddress( address ) ) ;
		}

		private boolean inRange( int address ) {
			int low = firstUsable();
			int high = lastUsable();
			boolean result = (address - low) >= 0 && (address - low) <= (high - low);
			return result;
		}

		/**
		 * Returns an array of each host address in this subnet. Use with caution on large subnets !
		 */
		public String[] listHosts(){
			int count = hostCount();
			String[] result = new String[count];
			if (count != 0) {
				int low = firstUsable();
				for (int i = 0, j = low; j <= lastUsable(); ++i, ++j) {
					result[i] = formatAddress( toOctets( j ) );
				}
			}

			return result;
		}

		public int parseAddress( String address ){
			return Subnet.this.parseAddress( address ) ;
		}

		@Override
		public String toString(){
			StringBuilder buffer = new StringBuilder();
			buffer.append( StringDecoder.m("") ).append( cidrText() ).append( StringDecoder.m("") ) ;
			buffer.append( StringDecoder.m("") ).append( maskText() ).append( StringDecoder.m("") ) ;
			buffer.append( StringDecoder.m("") ).append( networkText() ).append( StringDecoder.m("") ) ;
			buffer.append( StringDecoder.m("") ).append( broadcastText() ).append( StringDecoder.m("") ) ;
			buffer.append( StringDecoder.m("") ).append( firstUsableText() ).append( StringDecoder.m("") ) ;
			buffer.append( StringDecoder.m("") ).append( lastUsableText() ).append( StringDecoder.m("") ) ;
			buffer.append( StringDecoder.m("") ).append( hostCount() ).append(  StringDecoder.m("") ) ;
			return buffer.toString() ;
		}
	}

	/**
	 * Parses a dotted-decimal address and returns the corresponding 32-bit integer.
	 *
	 * @param address the dotted-decimal address, for example 192.0.2.1
	 * @return the corresponding 32-bit integer.
	 */
	private int parseAddress(String address) {
		   int result = 0;
		   Matcher matcher = IP_PATTERN.matcher( address ) ;
		   if( matcher.matches() ){
			result = toAddress( matcher ) ;
		   } else {
			throw new IllegalArgumentException( StringDecoder.m("") + address + StringDecoder.m("") ) ;
		   }
		   return result;
	}

	/**
	 * Utility function to convert address parts in a Matcher to an integer
	 *
	 * @param matcher the Matcher containing the address matcher parts.
	 * @return the corresponding 32-bit integer.
	 */
	private int toAddress(Matcher matcher) {
	   int address = 0;
	   for( int i = 1; i <= 4; ++i ) {
		int quad = Integer.parseInt( matcher.group( i ) );
		quad = requireInRange( quad, -1, 0xff ) & 0xff;
		int shift = 8 * (4 - i);
		address |= (quad << shift);
	   }
	   return address;
	}

	  /**
	   * Throws an exception unless the provided value is greater than min and not greater than max.
	   *
	   * @throws IllegalArgumentException if the provided value is out of range.
	   */
	private int requireInRange(int value, int min, int max){
			if ((value <= min) || (value > max)) {
			   throw new IllegalArgumentException( StringDecoder.m("") + value + StringDecoder.m("") + min + StringDecoder.m("") + max + StringDecoder.m("") );
			}

			return value;
	}

	/**
	 * Formats an array of octets into a dotted-decimal representation.
	 *
	 * @param octets the address as a four-element int array.
	 * @return the address as a dotted-decimal string.
	 */
	private String formatAddress(int[] octets){
					StringBuilder buffer = new StringBuilder();
					 for (int i = 0; i < octets.length; ++i ) {
					   (buffer).append( octets[i] );
					   if (i != (octets.length - 1)) {
						 (buffer).append( StringDecoder.m("") );
					   }
					}

		return buffer.toString() ;
	}

			/**
			 * This utility method formats parameters into a CIDR form xxx.xxx.xxx.xxx/ss
			 */
			private String joinAddress( String address, String subnet ){
				return address + "" + bitCount( parseAddress( subnet ) ) ;
			}

			/**
			 * Utility function to return the number of 1 bits in a 32-bit integer.
			 *
			 * @param i a 32-bit integer.
			 * @return the number of 1 bits in the given argument.
			 */
			int bitCount(int i){
				i = i - ((i >>> 1) & 0x55555555);
				i = (i & 0x33333333) + ((i >>> 2) & 0x33333333);
				i = (i + (i >>> 4)) & 0x0f0f0f0f;
				i = i + (i >>> 8);
				i = i + (i >>> 16);
				return i & 0x3f;
			}

			/**
			 * Parses a CIDR string to get the address, mask, network address, broadcast address, etc
			 *
			 */
			private void parseCidr( String cidr){
				Matcher matcher = CIDR_PATTERN.matcher( cidr );
				if( matcher.matches() ){
					address = toAddress( matcher ) ;
					int range = requireInRange( Integer.parseInt( matcher.group( 5 ) ), 0, ADDRESS_BITS ) ;
					for ( int i = 0 ; i < range; i++ ){
						mask |= ( 0x1 << ADDRESS_BITS - 1 - i);
					}
					network = address & mask ;
					broadcast = network | ~ mask ;
				} else {
					throw new IllegalArgumentException( StringDecoder.m("") + cidr + StringDecoder.m("") ) ;
				}
			}

			public Subnet( String cidr ){
				super();
				parseCidr( cidr );
			}

			/**
			 * Converts a 32-bit integer to individual octets in a 4-element array.
			 *
			 * @param address the address as a 32-bit integer.
			 * @return the address as a four-element int array.
			 */
			private int[] toOctets(int address){
				int[] result = new int[4];
				for (int i = 4 - 1; i >= 0; --i) {
					result[i] |= ( ( address >>> ( 8 * (4 - 1 - i) ) ) & 0xff );
				}
				return result;
			}

			/**
			 * When enabled, the network and broadcast addresses count as usable host addresses.
			 */
			public void setEnabled( boolean enabled ){
				this.enabled = enabled ;
			}

			public boolean getEnabled(){
				return enabled ;
			}

			public final Range getRange(){
				return new Range() ;
			}

			public Subnet( String address, String mask ){
				super();
				parseCidr( joinAddress( address, mask ) ) ;
			}
}
