/*
 * Makes Blowfish keys and encrypts a file by streaming it through a Cipher in encrypt mode.
 * encryptWithNewKey generates a fresh random key and hands its encoded bytes to
 * FileUtils2.writeToFile. encryptFile turns a string into key bytes, initializes the cipher and
 * passes buffered file streams to copyThrough, which does the actual transformation. main runs
 * encryptFile on fixed arguments.
 */
package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import unnamed.StringDecoder;

/**
 * Encrypts text and binary files using Blowfish algorithm
 * 
 */
public class FileEncryptor {

	private static final String CIPHER_ALGORITHM = "Blowfish"; //$NON-NLS-1$
	private static final String logSource = "com.velronia.w.z.fd"; //$NON-NLS-1$

	/**
	 * Returns false only when no Blowfish key generator is available; otherwise it returns
	 * whatever writeToFile reports.
	 */
	public static boolean encryptWithNewKey(File f) {
		try {
			// creates a new Blowfish encryption key
			KeyGenerator blowfishGenerator = KeyGenerator.getInstance(CIPHER_ALGORITHM);
			SecretKey secretKey = blowfishGenerator.generateKey();
			return FileUtils2.writeToFile(f, secretKey.getEncoded());

		} catch (NoSuchAlgorithmException e) {
			Logger2.log(40000, logSource, StringDecoder.decode("")); //$NON-NLS-1$
			return false;
		}
	}

	
	private void encryptFile(File in, File out, String key) {

		// String.getBytes uses the platform default charset, so a key string with non-ASCII
		// characters can give different key bytes on machines with different default charsets.
		SecretKey sk = keyFromString(key);
		byte[] encod = sk.getEncoded();
		SecretKeySpec skeySpec = new SecretKeySpec(encod, CIPHER_ALGORITHM);
		// Instantiate the cipher
		try {

			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			// A bare algorithm name with no mode or padding lets the provider pick its defaults,
			// and decryption must use the same ones.
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			
			InputStream is = new BufferedInputStream(new FileInputStream(in));
			OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
			copyThrough(cipher, is, os);
			System.out.println(StringDecoder.decode(""));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the output in a CipherOutputStream and copies the input through it in 1024-byte
	 * chunks.
	 */
	public void copyThrough(Cipher c, InputStream in, OutputStream out)

	{
		int numRead = 0;
		byte[] buf = new byte[1024];

		try {

			out = new CipherOutputStream(out, c);

			while ((numRead = in.read(buf)) >= 0) {

				out.write(buf, 0, numRead);
			}

			// Closing the CipherOutputStream runs the cipher's final step, which writes the last
			// padded block and closes the wrapped stream; without it the output file would be cut
			// short.
			out.close();
		}

		catch (IOException e) {
		}
	}

	private SecretKey keyFromString(String rawKey) {
		SecretKeySpec key = new SecretKeySpec(rawKey.getBytes(), CIPHER_ALGORITHM);

		return key;
	}

	public static void main(String[] args) throws Exception {

		FileEncryptor o = new FileEncryptor();
		File in = new File(StringDecoder.decode(""));
		File out = new File(StringDecoder.decode(""));
		String key = StringDecoder.decode("");

		o.encryptFile(in, out, key);
	}

}
