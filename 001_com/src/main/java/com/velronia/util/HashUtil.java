/*
 * Computes hex-encoded MessageDigest hashes of strings, byte arrays and files. Every digest comes
 * from getDigest, which asks for a fresh MessageDigest instance on each call, so no digest state
 * is carried between calls. The algorithm names are supplied through StringDecoder. Byte results
 * become text through toHex, which uses unsignedValue to map each byte into 0..255 before
 * formatting.
 */
package com.velronia.util;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.StringDecoder;

/**
 * Generates hashes of string and binary objects
 * 
 */
public class HashUtil {
	private static final String EMPTY = "";

	/**
	 * Turns the checked NoSuchAlgorithmException into an unchecked RuntimeException that carries
	 * only the message, so callers need no throws clause.
	 */
	static MessageDigest getDigest (String algorithm) {
		try {
			return MessageDigest.getInstance (algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new  RuntimeException (e.getMessage());
		} 
	}
	
	private static MessageDigest getDefaultDigest (){
		return getDigest(StringDecoder.decode(""));
	}
	
	public static String hashUtf8(String str) {
		return hashString (str, StandardCharsets.UTF_8);
	}

	public static String hashFile (File f) throws AppException {
		// Elapsed milliseconds are measured around a hash of the file's full current length and
		// logged at level 10000 with the absolute path and the hash.
		long now = System.currentTimeMillis();
		String hash = hashFileBytes (f, f.length());
		Logger2.log (10000, StringDecoder.decode(""), System.currentTimeMillis () -now + StringDecoder.decode("") + f.getAbsolutePath () + StringDecoder.decode("") + ((hash == null)? StringDecoder.decode(""): hash) + StringDecoder.decode(""));
		return hash;
	}

	/**
	 * Given a file, returns the hash of "length" number of bytes
	 * 
	 * @param f is the file to hash
	 * @param length is the number of bytes to hash. Reads up to this many bytes
	 * @return
	 * @throws AppException
	 */
	public static String hashFileBytes (File f, long length) throws AppException {

		long totalBytesRead = 0;
		MessageDigest md = newDigest();
		String retValue = (String) null;
		InputStream fis = null;

		try {
			fis = new BufferedInputStream(new FileInputStream(f));
			// The loop below reads full 4096-byte blocks while a whole block still fits under
			// length, then narrows n to the remainder and stops when that reaches 0. For length
			// 10000, two reads bring the total to 8192, n becomes 1808, a third read reaches
			// 10000, and n becomes 0. A -1 from read ends the loop early when the file is shorter
			// than length.
			int n = 4096;
			byte[] buffer = new byte[n];
			int bytesRead = 0;
			//Shrinks the last read so that no more than length bytes are hashed
			while (length >= totalBytesRead + n || (n = (int) (length - totalBytesRead)) != 0) {
				bytesRead = fis.read(buffer, 0, n);
				if (bytesRead == -1)
					break;
				md.update(buffer, 0, bytesRead);
				totalBytesRead += bytesRead;
			}
			fis.close();
			// Logged at level 30000 only when length equals the file's current size but the number
			// of bytes read differs from it.
			if (f.length() == length && totalBytesRead != length) {
				Logger2.log (30000, "", StringDecoder.decode("") + f + StringDecoder.decode("") + totalBytesRead + StringDecoder.decode("") + length + StringDecoder.decode(""));
			}
			byte md_Bytes[] = md.digest();
			retValue = toHex (md_Bytes);
		} catch (FileNotFoundException e) {
			throw new AppException (StringDecoder.decode("") + f + StringDecoder.decode("") + e.getMessage());
		} catch (IOException e) {
			throw new AppException (StringDecoder.decode("") + f.getAbsolutePath() + StringDecoder.decode("") + length + StringDecoder.decode("") + e.getMessage (), e);
		}
		return retValue;
	}

	/**
	 * Returns a new instance of MessageDigest algorithm
	 * @return
	 */
	private static MessageDigest newDigest() {
		return getDigest (StringDecoder.decode(""));
	}	

	public static byte[] digestBytes(String str) {
		// getBytes() without a charset uses the platform default, so non-ASCII text can hash
		// differently on other machines; hashUtf8 fixes the encoding to UTF-8.
		return digestDefault(str.getBytes());
	}

	public static byte[] digestStringBytes(String str) {
		return digest2(str.getBytes());
	}


	/**
	 * Masks off sign extension, for example byte -1 gives 255 and -128 gives 128.
	 */
	public static int unsignedValue(byte value) {
		return value & 0xff;
	}
	
	public static String hashString(String str, Charset cs) {
		return toHex(digest2(str.getBytes(cs)));
	}

	public static String hashPath(String path) throws AppException {

		String hash = (String) null;

		try {
			File f = new File(path);
			// A missing path becomes an AppException before any read. Otherwise the whole file is
			// read into memory and hashed with the same digest as hashString.
			if (! f.exists()) {
				throw new AppException (StringDecoder.decode("") + path);
			}
			byte[] raw = FileUtils.readBytes(f);
			hash = toHex(digest2(raw));
		} catch (IOException e) {
			throw new AppException (e.getMessage(), e);
		}
		return hash;
	}

	public static String toHex(byte[] byteData) {

		// Null or empty input yields an empty string rather than an exception.
		if (byteData == null || byteData.length == 0) return "";
		StringBuffer sb = new StringBuffer (byteData.length * 2);
		String hex = null;
		for (int i=0; i<byteData.length; i++) {
			hex = Integer.toHexString (unsignedValue (byteData [i]));
			if (hex.length()==1) {
				sb.append ("").append (hex);
			} else sb.append (hex);
		}
		return sb.toString ();
	}

	public static byte[] digest2 (byte[] bytes) {
		return newDigest().digest(bytes);
	}

	public static byte[] digestDefault (byte[] bytes) {
		return getDefaultDigest().digest(bytes);
	}

	public static String hashFilePath(String fn) throws AppException {
		return hashFile(new File (fn));
	}
}
