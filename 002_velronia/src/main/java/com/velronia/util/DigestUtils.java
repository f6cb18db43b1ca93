package com.velronia.util;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.perflog.PerfLog;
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
 * Utilities for digest manipulation for strings and files.
 *
 */
public class DigestUtils {
	private static final String EMPTY = "";

	/**
	 * Returns a hex hash of the supplied string.
	 *
	 * @param stringToDigest the string to hash.
	 * @return a hex hash.
	 */
	public static String hexDigestUtf8( String stringToDigest) {
		return hexDigest( stringToDigest, StandardCharsets.UTF_8);
	}

	/**
	 * Returns the default digest of the supplied string.
	 *
	 * @param stringToDigest the string to digest
	 * @return the default digest of the supplied string
	 */
	public static byte[] rawDigestOfString( String stringToDigest) {
		return digestWithDefault( stringToDigest.getBytes());
	}

	public static byte[] digestWithDefault( byte[] bytes) {
		MessageDigest defaultDigester = defaultDigester();
		return defaultDigester.digest( bytes);
	}

	public static byte[] digestWithAlternate( byte[] bytes) {
		MessageDigest digester = alternateDigester();
		return digester.digest( bytes);
	}

	/**
	 * Returns the default digest of a file and logs how long it took.
	 *
	 * @param file the file to digest
	 * @return the digest as a hex string
	 */
	public static String hashFile( File file) throws ErrorCodeException {
		long startTime = System.currentTimeMillis();
		String outcome = hashFilePrefix( file, file.length());
		PerfLog.logAt(
			10000,
			StringDecoder.decode( ""),
			(System.currentTimeMillis() - startTime) + StringDecoder.decode( "") +
				file.getAbsolutePath() +
				StringDecoder.decode( "") +
				(outcome == null ? StringDecoder.decode( "") : outcome) +
				StringDecoder.decode( ""));
		return outcome;
	}

	/**
	 * Returns a hex hash of the supplied string, encoded with the given charset.
	 *
	 * @param stringToDigest the string to hash.
	 * @return a hex hash.
	 */
	public static String hexDigest( String stringToDigest, Charset charset) {
		byte[] encodedBytes = stringToDigest.getBytes(charset);
		byte[] digest = digestWithDefault( encodedBytes);

		return toHexString( digest);
	}

	private static MessageDigest alternateDigester() {
		return getDigestInstance( StringDecoder.decode( ""));
	}

	private static MessageDigest defaultDigester() {
		return getDigestInstance( StringDecoder.decode( ""));
	}

	public static int toUnsigned(byte b) {
		return b & 0xff;
	}

	/**
	 * Return a hash of the specified file path
	 *
	 * @param filePath, a file path
	 * @return a hex hash of the file
	 */
	public static String hashFilePath( String filePath) throws ErrorCodeException {
		return hashFile( new File( filePath));
	}

	/**
	 * Returns a hex hash of the first length bytes of the specified file.
	 *
	 * @param targetFile the file to hash.
	 * @param length the number of bytes to include in our hash
	 * @return a hexidecimal representation of the file's content's hash.
	 * @throws ErrorCodeException if this function is unable to properly
	 *     read targetFile.
	 */
	public static String hashFilePrefix( File targetFile, long length) throws ErrorCodeException {
		MessageDigest messageDigest = defaultDigester();

		try {
			InputStream in = new BufferedInputStream(new FileInputStream(targetFile));
			byte[] buffer = new byte[1024 * 4];
			int chunkSize = buffer.length;
			long totalByteCount = 0;
			
			while (true) {
				// Shrink the last chunk so no more than length bytes are read.
				if (length < totalByteCount + chunkSize) {
					chunkSize = (int) (length - totalByteCount);
					if (chunkSize == 0) {
						break;
					}
				}
				int byteCount = in.read(buffer, 0, chunkSize);
				if (byteCount == -1) {
					break;
				}
				messageDigest.update(buffer, 0 /* offset */, byteCount);
				totalByteCount += byteCount;
			}
			in.close();

			// The whole file was requested but fewer bytes were read.
			if (targetFile.length() == length && totalByteCount != length) {
				PerfLog.logAt(30000,
						EMPTY,
						(new StringBuilder(StringDecoder.decode( ""))
							.append(targetFile)
							.append( StringDecoder.decode( "")) 
							.append( totalByteCount) 
							.append( StringDecoder.decode( "")) 
							.append( length) 
							.append( StringDecoder.decode( "")))
							.toString());
			}

			byte[] digestBytes = messageDigest.digest();
			return toHexString( digestBytes);

		} catch( FileNotFoundException ex) {
			throw new ErrorCodeException(
					(new StringBuilder( StringDecoder.decode( ""))
						.append( targetFile)
						.append( StringDecoder.decode( ""))
						.append( ex.getMessage()))
						.toString());
		} catch ( IOException ex) {
			throw new ErrorCodeException(
					(new StringBuilder( StringDecoder.decode( ""))
						.append( targetFile.getAbsolutePath()) 
						.append( StringDecoder.decode( ""))
						.append( length) 
						.append( StringDecoder.decode( "")) 
						.append( ex.getMessage()))
						.toString(),
					ex);
		}
	}

	static MessageDigest getDigestInstance(String type) {
		try {
			return MessageDigest.getInstance( type);
		} catch ( NoSuchAlgorithmException ex) {
			throw new RuntimeException( ex.getMessage());
		}
	}

	/**
	 * Returns a hex hash of the contents of the specified file.
	 *
	 * @param filePath, path to a file
	 * @return the hex of the default hash of the file.
	 */
	public static String hashFileContents( String filePath) throws ErrorCodeException {
		byte[] fileContents = null;
		try {
			File file = new File( filePath);
			if ( !file.exists()) {
				throw new ErrorCodeException( StringDecoder.decode( "") + filePath);
			}

			fileContents = FileUtils2.readFileBytes( file);

			byte[] digest = digestWithDefault( fileContents);
			return toHexString( digest);
		} catch( IOException ex) {
			throw new ErrorCodeException( ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the alternate hash of the bytes of the string.
	 *
	 * @param toDigest, the string to digest.
	 * @return the digest represented as bytes.
	 */
	public static byte[] digestStringBytes( String toDigest) {
		MessageDigest digest = alternateDigester();
		byte[] digestBytes = digest.digest( toDigest.getBytes());
		return digestBytes;
	}

	/**
	 * Converts bytes into their hexadecimal representation.
	 *
	 * @param bytes, the bytes to encode as a string.
	 * @return a String of the bytes represented as unsigned hex values, or
	 *       an empty string for null or empty input.
	 */
	public static String toHexString( byte[] bytes) {
		if ( bytes == null || bytes.length == 0) {
			return EMPTY;
		}

		StringBuffer buf = new StringBuffer( bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			String unsignedHex = Integer.toHexString( toUnsigned( bytes[i]));
			if (unsignedHex.length() == 1) {
				buf.append( "")
					.append( unsignedHex);
			} else {
				buf.append( unsignedHex);
			}
		}
		return buf.toString();
	}
}
