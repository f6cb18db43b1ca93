/*
 * Builds, once per process, a text fingerprint from the public keys in a key store whose path,
 * type and password come from system properties. getInstance lazily creates the single instance.
 * getFingerprint caches its result behind the initialized flag, so the store is read on the first
 * call only. Each entry's public-key digest is encoded by ByteEncoder and wrapped in fixed text,
 * and a fixed trailer closes the string.
 */
package com.velronia.sradef.auth;

import com.velronia.util.ByteEncoder;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import unnamed.StringDecoder;

public class CertificateFingerprint {

	private boolean initialized = false;
	private String fingerprint = null;
	
	private static CertificateFingerprint instance = null;
	public static CertificateFingerprint getInstance() {
		if (instance == null) {
			instance = new CertificateFingerprint();
		}
		return instance;
	}

	private CertificateFingerprint() {
	}

	public String getFingerprint() {
		
		if (initialized) {
			return fingerprint;
		}

		// The flag is set before any check, so a missing path, a missing file or a failed load
		// sticks as a null result for every later call.
		initialized = true;
		String keyStorePath = System.getProperty(StringDecoder.decode(""));
		String type = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		String password = System.getProperty(StringDecoder.decode(""), "");

		// The password property has a default, so it is never null here; in practice only a
		// missing path ends the call at this point.
		if (keyStorePath == null || password == null) {
			return null;
		}

		File f = new File(keyStorePath);
		if (!f.exists()) {
			return null;
		}

		try {
			KeyStore keyStore = KeyStore.getInstance(type);
			InputStream is = new FileInputStream(f);
			try {
				keyStore.load(is, password.toCharArray());
			}
			catch (Exception e) {
				Logger2.log(30000, CertificateFingerprint.this, StringDecoder.decode("") + e.getMessage());
				return null;
			}
			finally {
				is.close();
			}

			StringBuffer sb = new StringBuffer();
			Enumeration<String> aliasesEnum = keyStore.aliases();
			while (aliasesEnum.hasMoreElements()) {
				String alias = aliasesEnum.nextElement();
				Certificate cert = keyStore.getCertificate(alias);

				MessageDigest messageDigest = MessageDigest.getInstance("");
				byte[] data = cert.getPublicKey().getEncoded();
				byte[] digest = messageDigest.digest(data);

				sb.append(StringDecoder.decode("")).append(new String(ByteEncoder.encode(digest))).append(StringDecoder.decode(""));
			}
			// TimeUnit.DAYS.toSeconds(1) is 86400, so the string always ends with the fixed text
			// plus 86400, even when the store holds no entries.
			sb.append(StringDecoder.decode("") + (int) TimeUnit.DAYS.toSeconds(1));
			fingerprint = sb.toString();
		}
		catch (Exception e) {
			// Any failure while reading entries or digesting keys is logged, and the method
			// returns null while the cached field keeps its earlier value.
			Logger2.log(40000, CertificateFingerprint.this, StringDecoder.decode("") + e.getMessage());
			return null;
		}
		
		return fingerprint;
	}
}
