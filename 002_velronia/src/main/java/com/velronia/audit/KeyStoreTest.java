/*
 * Exercises RsaKeys. testKeyExport creates a key pair in two store files when the private one is
 * absent, then checks an encrypt/decrypt round trip with each value of the logging flag.
 * testKeyStores runs verifyKeyStore for two store names and types. verifyKeyStore opens a store,
 * prints its aliases, key and certificate chain, and checks what RsaKeys returns for the first
 * alias. For one store type only, it goes on to load two more stores and checks which of them
 * yield a private key and a certificate.
 */
package com.velronia.audit;

import com.velronia.core.exceptions.ErrorCodeException;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class KeyStoreTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testKeyExport() {

		File privateStore = new File(StringDecoder.decode(""), StringDecoder.decode(""));

		// Generate the key pair only if it does not exist yet
		File publicStore = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		// Only the private store file is checked; if it exists while the public one is missing,
		// generation is still skipped.
		if (!privateStore.exists()) {
			RsaKeys keys = new RsaKeys();
			keys.generateKeyPair(privateStore, publicStore, 2048);
		}

		// Use the key pair to encrypt and decrypt
		RsaKeys keys = new RsaKeys(privateStore, publicStore);

		String clear = StringDecoder.decode("");
		String enc = null;
		String dec = null;

		// The round trip below runs once with this flag and once with its negation.
		boolean logEncryption_m = false;

		try {
			enc = keys.encrypt(clear, logEncryption_m);
			dec = keys.decrypt(enc, logEncryption_m);
			assertEquals(clear, dec);

			enc = keys.encrypt(clear, !logEncryption_m);
			dec = keys.decrypt(enc, !logEncryption_m);
			assertEquals(clear, dec);

		} catch (ErrorCodeException e) {
			fail(e.getMessage());
		}
	}

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	private void verifyKeyStore(String keyStoreName_p, String type_p) {

		File file = new File(StringDecoder.decode(""), keyStoreName_p);
		RsaKeys keys = new RsaKeys();

		KeyStore keyStore = keys.openKeyStore(file, "", type_p);
		assertNotNull(keyStore);

		Enumeration aliases = keys.getAliases(keyStore);
		assertNotNull(aliases);

		// All aliases are printed but only the first is kept; if the store has none, alias stays
		// null and is passed on as null.
		String alias = null;
		while (aliases.hasMoreElements()) {
			String aliasName = (String) aliases.nextElement();
			if (alias == null) {
				alias = aliasName;
			}
			System.out.println(aliasName);
		}

		try {
			// Any exception while reading the key or chain fails the test with its message instead
			// of ending it as an error.
			Key key = keyStore.getKey(alias, "".toCharArray());
			if (key != null) {
				if (key instanceof PrivateKey) {
					PrivateKey private_p = (PrivateKey) key;
					System.out.println(new StringBuilder(StringDecoder.decode("")).append(private_p.toString()).toString());
				}
				System.out.println(new StringBuilder(StringDecoder.decode("")).append(key.getAlgorithm()).append(StringDecoder.decode("")).append(key.getFormat()).append(StringDecoder.decode("")).append(key.getClass().getName()).toString());
			}

			Certificate[] chain = keyStore.getCertificateChain(alias);
			if (chain != null) {
				for (Certificate cert : chain) {
					PublicKey publicKey = cert.getPublicKey();
					String certAlias = keyStore.getCertificateAlias(cert);
					System.out.println(new StringBuilder().append(StringDecoder.decode("")).append(certAlias).toString());
					System.out.println(new StringBuilder(StringDecoder.decode("")).append(publicKey.getFormat()).append(StringDecoder.decode("")).append(publicKey.getAlgorithm()).toString());
					System.out.println(new StringBuilder(StringDecoder.decode("")).append(cert.toString()).toString());
				}
			}

		} catch (Exception e) {
			fail(e.getMessage());
		}

		PrivateKey privateKey = keys.getPrivateKey(keyStore, alias, "");
		assertNotNull(privateKey);

		Certificate cert = keys.getCertificate(keyStore, alias);
		// The test expects getCertificate to return null for this alias in a store opened with
		// openKeyStore.
		assertNull(cert);

		// The remaining checks only apply to one key store type
		if (!type_p.equals(StringDecoder.decode(""))) {

			return;
		}

		System.out.println(StringDecoder.decode(""));
		File publicStore = new File(StringDecoder.decode(""), StringDecoder.decode(""));

		keys = new RsaKeys();
		// This store is read with loadKeyStore, not openKeyStore, with an empty password.
		KeyStore keyStore1 = keys.loadKeyStore(publicStore, "");
		assertNotNull(keyStore1);

		Enumeration enumer1 = keys.getAliases(keyStore1);
		assertNotNull(enumer1);

		while (enumer1.hasMoreElements()) {
			System.out.println(new StringBuilder().append((String) enumer1.nextElement()).toString());
		}

		assertNotNull(keys.getPrivateKey(keyStore1, StringDecoder.decode(""), ""));

		Certificate cert1 = keys.getCertificate(keyStore1, StringDecoder.decode(""));
		assertNotNull(cert1);

		if (cert1 instanceof X509Certificate) {
			X509Certificate x509Cert1 = (X509Certificate) cert1;
			System.out.println(new StringBuilder(StringDecoder.decode("")).append(x509Cert1.getSubjectX500Principal().getName()).toString());
		}

		System.out.println(StringDecoder.decode(""));
		File emptyStore = new File(StringDecoder.decode(""), StringDecoder.decode(""));

		keys = new RsaKeys();
		KeyStore keyStore2 = keys.loadKeyStore(emptyStore, "");
		assertNotNull(keyStore2);

		Enumeration enumer2 = keys.getAliases(keyStore2);
		assertNotNull(enumer2);

		while (enumer2.hasMoreElements()) {
			System.out.println((String) enumer2.nextElement());
		}

		// No private key can be loaded from this key store
		PrivateKey privateKey1;
		// Passes a null password, unlike the empty one used above.
		assertNull(privateKey1 = keys.getPrivateKey(keyStore2, StringDecoder.decode(""), null));
	}

	public void testKeyStores() {

		// Each call uses a different store name and store type.
		verifyKeyStore("", StringDecoder.decode(""));

		verifyKeyStore(StringDecoder.decode(""), StringDecoder.decode(""));
	}
}
