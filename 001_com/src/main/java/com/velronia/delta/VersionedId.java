/*
 * Holds an integer version together with a 16-byte identifier array, which is rendered as hex on
 * its own or with the version.
 */
package com.velronia.delta;

import com.velronia.util.HashUtil;

import java.io.Serializable;

import unnamed.StringDecoder;

	/**
	 * <p>This class holds a version number along with a 16 byte GUID.</p>
	 */
	public class VersionedId implements Serializable {

		int version;
		byte[] guid;
		
		public VersionedId() {
			version = 0;
			guid = new byte[16];
		}
		
		public void setVersion (int v) {
			version = v;
		}
		
		public int getVersion() {
			return version;
		}
		
		public String toHexString() {
			return HashUtil.toHex(guid);
		}
		
		void setGuid (byte[] b) {
			// Copies exactly 16 bytes into the existing array, so a shorter source throws
			// IndexOutOfBoundsException.
			System.arraycopy(b, 0, guid, 0, 16);
		}
		
		public byte[] getGuid() {
			// Returns the internal array itself, so caller edits change this object.
			return guid;
		}
		
		@Override
		public String toString() {
			return StringDecoder.decode("")+version+StringDecoder.decode("")+HashUtil.toHex (guid);
		}
	}
