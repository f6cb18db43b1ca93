/*
 * Handles RSA keys through the standard Java security API. It loads DER-encoded key files,
 * generates and writes key pairs, opens keystores to read certificates or private keys, and
 * encrypts or decrypts Base64 text. Most methods catch failures, store the message and throwable
 * in errorMessage and exception, and return null or false. Callers check the return value before
 * reading getErrorMessage or getException. encrypt and decrypt throw ErrorCodeException instead.
 * Only the two-file constructor fills the key fields that encrypt and decrypt use.
 */
package com.velronia.audit;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.Base64Files;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;

import javax.crypto.Cipher;

import unnamed.StringDecoder;

public class RsaKeys {
	private PublicKey publicKey;
	private PrivateKey privateKey;
	/**
	 * Holds the most recent failure only. Nothing clears it on success, so it may describe an
	 * earlier call.
	 */
	protected String errorMessage;
	protected String provider = ""; //$NON-NLS-1$
	protected String algorithm = "RSA"; //$NON-NLS-1$
	protected Throwable exception;

	public Throwable getException() {
		return exception;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public RsaKeys() {
	}

	/**
	 * Expects X.509 SubjectPublicKeyInfo bytes and returns null on any failure.
	 */
	public PublicKey decodePublicKey(byte[] data) {
		try {
			X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(data);
			PublicKey key = KeyFactory.getInstance(algorithm).generatePublic(
					pubSpec);
			return key;
		} catch (Throwable t) {
			errorMessage = t.getMessage();
			exception = t;
		}
		return null;
	}

	public PublicKey loadPublicKey(File file) {
		try {
			byte[] data = FileUtils2.readBytes(file);
			return decodePublicKey(data);
		} catch (Throwable t) {
			errorMessage = t.getMessage();
			exception = t;
		}
		return null;
	}

	/**
	 * Returns null for a null keystore, or when the store refuses to list aliases, for example
	 * because it was never loaded.
	 */
	public Enumeration<String> getAliases(KeyStore keystore) {
		if (keystore == null) {
			return null;
		}
		try {
			return keystore.aliases();
		} catch (KeyStoreException e) {
			exception = e;
			errorMessage = e.getMessage();
		}
		return null;
	}

	/**
	 * The flag picks the opposite key to encrypt: true decrypts with the private key, which undoes
	 * encrypt(text, true), and false uses the public key.
	 */
	public String decrypt(String text, boolean public1)
			throws ErrorCodeException {
		try {
			byte[] data = Base64Files.decode(text.toCharArray());
			Cipher cipher = Cipher.getInstance("RSA"); //$NON-NLS-1$
			cipher.init(Cipher.DECRYPT_MODE, public1 ? privateKey : publicKey);
			return new String(cipher.doFinal(data), ""); //$NON-NLS-1$
		} catch (Exception e) {
			throw new ErrorCodeException(e.getClass().getName()
					+ StringDecoder.decode("") + e.getMessage(), e);
		}
	}

	/**
	 * The private key is loaded first. If both loads fail, errorMessage and exception only
	 * describe the public-key failure.
	 */
	public RsaKeys(File publicKeyFile, File privateKeyFile) {
		privateKey = loadPrivateKey(privateKeyFile);
		publicKey = loadPublicKey(publicKeyFile);
	}

	/**
	 * The text goes to bytes, through a single doFinal, then to Base64. The text must therefore
	 * fit in one RSA block for the key's size.
	 */
	public String encrypt(String text, boolean public1)
			throws ErrorCodeException {
		try {
			Cipher cipher = Cipher.getInstance("RSA"); //$NON-NLS-1$
			cipher.init(Cipher.ENCRYPT_MODE, public1 ? publicKey : privateKey);

			byte[] data = cipher.doFinal(text.getBytes("")); //$NON-NLS-1$
			return new String(Base64Files.encode(data));
		} catch (Exception e) {
			throw new ErrorCodeException(e.getClass().getName()
					+ StringDecoder.decode("") + e.getMessage(), e);
		}
	}

	/**
	 * Expects PKCS#8 bytes and returns null on any failure.
	 */
	public PrivateKey decodePrivateKey(byte[] data) {
		try {
			PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(data);
			java.security.KeyFactory factory = KeyFactory.getInstance(
					algorithm, provider);
			return factory.generatePrivate(ks);
		} catch (Throwable t) {
			errorMessage = t.getMessage();
			exception = t;
		}
		return null;
	}

	/**
	 * Always uses the platform's default keystore type. The stream is closed in finally, on
	 * success and on failure alike.
	 */
	public KeyStore openKeyStore(File file, String password, String type) {
		KeyStore ks = null;
		FileInputStream fis = null;
		try {
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			fis = new FileInputStream(file);
			ks.load(fis, password.toCharArray());
			return ks;
		} catch (KeyStoreException kse) {
			exception = kse;
			errorMessage = kse.getMessage();
		} catch (IOException e) {
			exception = e;
			errorMessage = e.getMessage();
		} catch (CertificateException e) {
			exception = e;
			errorMessage = e.getMessage();
		} catch (NoSuchAlgorithmException e) {
			exception = e;
			errorMessage = e.getMessage();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignore) {
				}
			}
		}
		return null;
	}

	public Certificate getCertificate(KeyStore ks, String alias) {
		try {
			// Returns null with a message and a null exception when the alias is not a
			// trusted-certificate entry. This also happens for an alias that does not exist.
			if (!ks.isCertificateEntry(alias)) {
				errorMessage = StringDecoder.decode("") + alias
						+ StringDecoder.decode("");
				exception = null;
				return null;
			}
			// Trusted-certificate entries carry no password, so no protection parameter is passed.
			KeyStore.Entry keyEntry = ks.getEntry(alias, null);
			KeyStore.TrustedCertificateEntry pkEntry = (KeyStore.TrustedCertificateEntry) keyEntry;
			if (pkEntry == null) {
				errorMessage = StringDecoder.decode("")
						+ alias;
				return null;
			}
			return pkEntry.getTrustedCertificate();
		} catch (Throwable t) {
			errorMessage = t.getMessage();
			exception = t;
		}
		return null;
	}

	/**
	 * A null password means no protection parameter. Certificate entries and non-key aliases are
	 * turned away before getEntry is called.
	 */
	public PrivateKey getPrivateKey(KeyStore ks, String alias, String password) {
		try {
			KeyStore.ProtectionParameter protParam = null;
			if (password != null) {
				protParam = new KeyStore.PasswordProtection(
						password.toCharArray());
			}
			if (ks.isCertificateEntry(alias)) {
				errorMessage = StringDecoder.decode("") + alias;
				exception = null;
				return null;
			}
			if (!ks.isKeyEntry(alias)) {
				errorMessage = StringDecoder.decode("") + alias;
				exception = null;
				return null;
			}

			KeyStore.Entry keyEntry = ks.getEntry(alias, protParam);
			// A key entry that holds a secret key fails this cast. The cast failure is caught
			// below and recorded like any other error.
			KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) keyEntry;
			if (pkEntry == null) {
				errorMessage = StringDecoder.decode("")
						+ alias;
				return null;
			}
			return pkEntry.getPrivateKey();
		} catch (Throwable t) {
			errorMessage = t.getMessage();
			exception = t;
		}
		return null;
	}

	public PrivateKey loadPrivateKey(File file) {
		try {
			byte[] data = FileUtils2.readBytes(file);
			return decodePrivateKey(data);
		} catch (Throwable t) {
			errorMessage = t.getMessage();
			exception = t;
		}
		return null;
	}

	/**
	 * The key size comes from a system property, read through FileUtils2.parseInt with a fallback
	 * of 2048. The generated keys live in locals that shadow the fields, so this instance's
	 * publicKey and privateKey stay unchanged.
	 */
	public boolean generateKeyPair(File pubPath, File privPath, int pubsize) {
		try {
			KeyPairGenerator kpgen = KeyPairGenerator.getInstance(algorithm,
					provider);

			String p = System.getProperty(StringDecoder.decode(""),
					StringDecoder.decode(""));
			int keysize = FileUtils2.parseInt(p, 2048);
			kpgen.initialize(keysize);
			KeyPair keyPair = kpgen.generateKeyPair();
			PrivateKey privateKey = keyPair.getPrivate();
			PublicKey publicKey = keyPair.getPublic();
			// The hook runs before either file is written, so a subclass sees the keys even when
			// writing fails.
			onKeyPairGenerated(privateKey, publicKey);
			// The public key is written first. If writing the private key then fails, the public
			// file is left on disk.
			if (!FileUtils2.writeBytes(pubPath, publicKey.getEncoded())) {
				errorMessage = StringDecoder.decode("") + pubPath;
				exception = null;
				return false;
			}
			if (!FileUtils2.writeBytes(privPath, privateKey.getEncoded())) {
				errorMessage = StringDecoder.decode("") + privPath;
				exception = null;
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			errorMessage = e.getMessage();
			exception = e;
		} catch (InvalidParameterException e) {
			errorMessage = e.getMessage();
			exception = e;
		} catch (Throwable t) {
			errorMessage = StringDecoder.decode("") + t.getClass().getName()
					+ StringDecoder.decode("") + t.getMessage();
			exception = t;
		}
		return false;
	}

	/**
	 * Empty by default. Subclasses override it to receive each newly generated pair.
	 */
	protected void onKeyPairGenerated(PrivateKey privateKey,
			PublicKey publicKey) {
	}

	public KeyStore loadKeyStore(File file, String password) {
		return openKeyStore(file, password, StringDecoder.decode(""));
	}
}
