package com.velronia.util;

import com.velronia.w.callbacks.ErrorListener2;
import com.velronia.w.callbacks.FileListener;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.fileops.FileInspector;
import com.velronia.fileops.FileOperations;
import com.velronia.perflog.PerfLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.velronia.zip.ZipStreams;

import unnamed.StringDecoder;

public class FileCipher2 {

	private long bytesDone;
	private ErrorListener2 progressListener;
	
	private static final long PROGRESS_INTERVAL = 300L;

	byte [] salt = new byte[]{};
	
	private String errorMessage;
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	private boolean useAes256;
	
	private long totalBytes;
	
	/**
	 * Default password used by the static text helpers.
	 * 
	 * Warning -- Changing this key value will result in data inaccessibility
	 */
	private static final String DEFAULT_PASSWORD = "";
	/**
	 * The suffix to put on encoded value
	 */
	public static String suffix = "";
	/**
	 * The algorithm to encode with.
	 * Warning -- Changing this key value will result in data inaccessibility
	 */
	private static final String AES_ALGORITHM = "AES";
	private static final String DEFAULT_PREFIX = "";
	
	private static class HeaderInfo {
		private int keyHash;
		private int keyBits;
		private long payloadSize = 0L;
		private long formatVersion;
		private boolean valid;
		private boolean keyMatches = false;
		{
			valid = false;
			formatVersion = 0;
		}
		
		public String describe() {
			StringBuilder sb = new StringBuilder();
			sb.append(StringDecoder.j("")).append(keyHash).append(StringDecoder.j("")).append(keyBits)
					.append(StringDecoder.j("")).append(formatVersion).append(StringDecoder.j(""))
					.append(payloadSize).append(StringDecoder.j(""))
					.append(keyMatches);
			return sb.toString();
		}
	}
	
	/**
	 * Encrypt (or, without header, decrypt) the given file into the output file.
	 * 	
	 * @param 	inputFileStr The full path to the file to be processed.
	 * @param 	outputFileStr	The full path to the file which will hold the result.
	 * @param	key The key to protect this file
	 * @param 	useHeader <code>true</code> to encrypt and write a header, <code>false</code> to decrypt a file that has one
	 */
	public void encryptFile(String inputFileStr, String outputFileStr, String key, boolean useHeader) throws IOException, ErrorCodeException {

		// This process does not override the original file but writes the result to the output file
	    File inputFile = new File (inputFileStr);
	    if (!inputFile.exists()) {
	    	System.err.println(StringDecoder.j("") + inputFileStr + StringDecoder.j("")); //$NON-NLS-1$ //$NON-NLS-2$
	    	return;
	    }
	    
	    File outputFile = new File (outputFileStr);
	    
	    processFile(inputFile, outputFile, key, useHeader);
	}
	
	/**
	 * Decrypt the contents of an encrypted file before over-writing the file.
	 * @param file			The file containing encrypted data before and decrypted data afterwards.
	 * @param 	password	The key associated with this file.
	 * @return				An integer code for status.
	 */
	
	public int decryptInPlace(File file, String password) {
		return transformFile(file, password, false);
	}

	/**
	 * The last header read will have given us information about the file.
	 * Produce a human-readable description.
	 * @return the description.
	 */
	public String describeHeader() {
		if (header == null) {
			return StringDecoder.j("");
		}
		return header.describe();
	}
	
	/**
	 * The argument is an open stream with plain data.
	 * The return value will be a stream where data is read and presented already encrypted.
	 * @param in the stream to be encrypted.
	 * @param keystring the key for derivation.
	 * @return a stream we can read from, to obtain the encrypted data.
	 */
	public InputStream encryptingInputStream(InputStream in, String keystring) { 
		SecretKey encryptKey;
		if (useAes256) {
			encryptKey = deriveKey(keystring);
		} else {
			encryptKey = deriveLegacyKey(keystring);
		}
		initCiphers(encryptKey); 
			
		return new CipherInputStream(in, encryptCipher);
	}

	/**
	 * Copy all data available from the input stream to the output stream, encrypting it.
	 * @param inStr where to read from.
	 * @param outStr where to write to. 
	 * @return the number of bytes read.
	 * @throws IOException
	 */
	private long copyEncrypted(InputStream inStr, OutputStream outStr) throws IOException {
		long bytesIn = 0, bytesOut = 0;
		int n = 0;
	    outStr = new CipherOutputStream(outStr, encryptCipher);
		while ((n = inStr.read(buffer)) >= 0) {
			bytesIn += n;
			outStr.write(buffer, 0, n); // write only what was read
			// update progress info
			bytesDone += n;
			if (++bytesOut % PROGRESS_INTERVAL == 0)
				reportProgress();
		}
		outStr.close();
		return bytesIn;
	}
	
	/**
	 * Use this method to decrypt a file that was previously encrypted with a header. The
	 * input value of this method is the encrypted file and the output value of this method is the file which
	 * will be the result of its decryption. 
	 *  
	 * @param	inputFile The file to be decrypted.
	 * @param	decFile The file which is the result of the decryption.
	 * @param 	password The password used to encrypt the file. 
	 */

	public int decryptFile(File inputFile, File decFile, String password) {
		return runFileCipher(inputFile, decFile, password, false);
	}
	
	/**
	 * Encrypt the incoming byte array data and return the encrypted data in a byte 
	 * array.
	 * @param bytes - byte array.
	 * @param encryptionKey - the encryption key.
	 * @return the encrypted data.
	 * @throws ErrorCodeException
	 */
	public static byte[] encryptBytes(byte[] bytes, String encryptionKey) throws ErrorCodeException {
		try { 
			//get the configurable cipher suite
			String cipherSuite = System.getProperty(StringDecoder.j(""), StringDecoder.j(""));
			//get the configurable algorithm
			String algo = System.getProperty(StringDecoder.j(""), AES_ALGORITHM);
			final SecretKeySpec cryptoKey = new SecretKeySpec(encryptionKey.getBytes(""), algo);  //$NON-NLS-1$
			Cipher c = Cipher.getInstance(cipherSuite);
			c.init(Cipher.ENCRYPT_MODE, cryptoKey);      
			return c.doFinal(bytes);    
		} catch (Exception e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}

	/**
	 * Fill in the encryption key with a '0' char if its length is shorter
	 * than 16 chars.
	 * @param key
	 * @return a 128-bit AES key made of the first 16 bytes, or null if the key is null.
	 */
	private SecretKey deriveLegacyKey(String key) {
		
		final int KEY_LENGTH = 16; // AES key length is 16 chars or 128 bits
		if (key == null) return null;
		if (key.length() < KEY_LENGTH) {
			key = FileUtils2.padString(key, KEY_LENGTH, '0');
		}
		byte[] k = key.getBytes();
		byte[] bits = new byte[KEY_LENGTH];

		// trim-off extra bytes > 16
	    for (int i = 0; i < KEY_LENGTH; i++) bits[i] = k[i];
	   
		SecretKey sk = new SecretKeySpec(bits, AES_ALGORITHM);
		return sk;
	}

	/**
	 * Decrypt a copy of the file and return its text.
	 * @return the decrypted file contents.
	 * @param inputFile the file to decrypt.
	 * @param password the key for derivation.
	 * @throws ErrorCodeException if the copy or the decryption fails.
	 */
	public String decryptFileToString(File inputFile, String password) throws ErrorCodeException {
		// create a new temp file
		File temp = TempFileManager.getInstance().createUniqueTempFile();
		
		// get a file inspector; obj for manipulating file objs
		FileOperations fileInspector = FileInspector.selectImplementation();

		// copy the file
		if (!fileInspector.copyFile(inputFile, temp)) {
			throw new ErrorCodeException(StringDecoder.j("")); //$NON-NLS-1$
		}
		
		// now decrypt in place
		int retCode = decryptInPlace(temp, password);
		
		// if decrypted, read decrypted file and return
		if (retCode == 1) {
			try {
				String result = FileUtils2.readFileText(temp);
				temp.delete();
				return result;
			} catch (IOException e) {
				throw new ErrorCodeException(StringDecoder.j("") + e.getMessage()); //$NON-NLS-1$
			} 			
		} 
		

		// decryption failed
		temp.delete();
		throw new ErrorCodeException(StringDecoder.j("") + retCode); //$NON-NLS-1$

	}

	/**
	 * Encrypt text with the default password and append the suffix.
	 * @param text the text to encrypt.
	 * @return the encrypted text.
	 * @throws ErrorCodeException on errors.
	 */
	public static String encryptText(String text)  throws ErrorCodeException {
		if (text == null) {
			return null;
		}
		String result = encryptWithPassword(new String(Base64Files.encode(text.getBytes(StandardCharsets.UTF_8))), DEFAULT_PASSWORD);
		return result + suffix;
	}
	
	private void decryptStream(InputStream inStr, OutputStream outStr) throws IOException {
		try {
			InputStream is = new CipherInputStream(inStr, decryptCipher);

			long bytesOut = 0;
			int n = 0;
			while ((n = is.read(buffer)) >= 0) {
				outStr.write(buffer, 0, n); // write only what was read
				// update progress info
				bytesDone += n;
				if (++bytesOut % PROGRESS_INTERVAL == 0)
					reportProgress();
			}
			outStr.close();

		} catch (IOException e) {
			throw e;
		}
	}
	
	/**
	 * The argument is an open stream.
	 * The return value will be a stream where data is written, and is encrypted in the stream. Final encrypted data
	 * is in the original stream provided in the argument.
	 * @param outStr the stream to which to write the encrypted data.
	 * @param keystring the key for derivation.
	 * @return a stream to write to.
	 */
	public OutputStream encryptingOutputStream(OutputStream outStr, String keystring) { //$NON-NLS-1$
		SecretKey encryptKey;
		if (useAes256) {
			encryptKey = deriveKey(keystring);
		} else {
			encryptKey = deriveLegacyKey(keystring);
		}
		initCiphers(encryptKey); 
		
		return new CipherOutputStream(outStr, encryptCipher);
	}

	/**
	 * Run processFile and map the outcome to a status code.
	 * @param source the file to read.
	 * @param temp the file to write.
	 * @param encryptionKey the key to use.
	 * @param useHeader <code>true</code> to encrypt, <code>false</code> to decrypt.
	 * @return 1 on success, -4 if the key does not match, -3 on any other failure.
	 */
	private int runFileCipher(File source, File temp, String encryptionKey, boolean useHeader) {
		
		String msgOperation = useHeader ? StringDecoder.j("") : StringDecoder.j(""); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			processFile(source, temp, encryptionKey, useHeader);
			return 1;
		} catch (IOException e) {
			String msg = StringDecoder.j("") + msgOperation + StringDecoder.j("") + source.getAbsolutePath() + StringDecoder.j("") + e.getMessage();//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			PerfLog.logAt(40000, this, msg);
			PerfLog.logAt(10000, "", msg);
			return -3;
		} catch (ErrorCodeException e) {
			if (e.getErrorCode() == 2) {
				String msg = StringDecoder.j("") + msgOperation + StringDecoder.j("") + source.getAbsolutePath() + StringDecoder.j("") + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
				PerfLog.logAt(40000, this, msg);
				PerfLog.logAt(10000, "", msg);
				return -4;
			}
			String msg = StringDecoder.j("") + msgOperation + StringDecoder.j("") + source.getAbsolutePath() + StringDecoder.j("") + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
			PerfLog.logAt(40000, this, msg);
			PerfLog.logAt(10000, "", msg);
			return -3;
			
		} catch (Throwable t) {
			String msg = StringDecoder.j("") + msgOperation + StringDecoder.j("") + t.getMessage();//$NON-NLS-1$
			PerfLog.logAt(40000, this, msg);
			PerfLog.logAt(10000, "", msg);
			return -3;
		}
	}
	
	public int encryptInPlace(File file, String password) {
		return transformFile(file, password, true);
	}

	public String decryptToken(String token) {
		try {
			byte[] decoded = Base64Files.decode(token.toCharArray());
			byte[] data = decryptCipher.doFinal(decoded);
			return new String(data,""); //$NON-NLS-1$
		} catch (BadPaddingException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	public FileCipher2() {
		progressListener = null;
	}

	public FileCipher2(boolean useAes256) {
		progressListener = null;
		this.useAes256 = useAes256;
		int runtimeVersion = ZipStreams.getRuntimeLevel();
		if (useAes256 && runtimeVersion < 162) {
			PerfLog.logAt(20000, this, StringDecoder.j(""));
			this.useAes256 = false;
		}
	}
	
	/**
	 * This opens a file and reads the header to determine if the file has a header at all.
	 * @param f the file to be checked.
	 * @return one of:
	 * 		-1 means file does not exist or could not be read,
	 * 		0 means file has no header,
 	 *		1 means file has a header.
	 */
	public int probeFile(File f) {
		return probeFileWithKey(f, null);
	}
	
	int version = 19;
	
	public FileCipher2(ErrorListener2 listener) {
		progressListener = null;
		this.progressListener = listener;
	}	

	/**
	 * Encrypt or decrypt a file.
	 * With a header requested, the standard header block is written and the data encrypted.
	 * Without, the header of the input file is read and the data decrypted.
	 * @param inputFile the input file.
	 * @param targetFile the output file.
	 * @param key the key for derivation.
	 * @param useHeader <code>true</code> to encrypt with a header, <code>false</code> to decrypt.
	 * @throws IOException
	 * @throws ErrorCodeException
	 */
	public void processFile(File inputFile, File targetFile, String key, boolean useHeader) throws IOException, ErrorCodeException  {
		SecretKey encryptKey;
		if (useAes256) {
			encryptKey = deriveKey(key);
		} else {
			encryptKey = deriveLegacyKey(key);
		}
		
		initCiphers(encryptKey); 
		if (errorMessage != null) {
			throw new ErrorCodeException(errorMessage);
		}
		
		// Open the files
		BufferedInputStream inStr = new BufferedInputStream(new FileInputStream(inputFile));
		BufferedOutputStream outStr = new BufferedOutputStream(new FileOutputStream(targetFile));
		
		// progress counters
		totalBytes = inputFile.length();
		bytesDone = 0L; // count for progress
		if (useHeader) {
			// header format: AES, key hash, key size, length, format version
			PerfLog.logAt(10000, "", StringDecoder.j("") + inputFile.getName());
			DataOutputStream dos = new DataOutputStream(outStr);
			// write header
			dos.writeUTF(AES_ALGORITHM);
			dos.writeInt(key.hashCode());
			dos.writeInt(useAes256 ? 256 : 128);
			dos.writeLong(inputFile.length());
			dos.writeInt(useAes256 ? 2 : 1);
			long payloadLen = copyEncrypted(inStr, outStr);
			if (payloadLen != inputFile.length()) {
				throw new ErrorCodeException(StringDecoder.j("") + inputFile.getAbsolutePath() + StringDecoder.j("") + payloadLen);
			}
		} else {
			PerfLog.logAt(10000, "", StringDecoder.j("") + inputFile.getName());
			// assume incoming file is encrypted
			HeaderInfo info = readHeader(key.hashCode(), inStr);
			// no header: the file is not encrypted
			if (!info.valid) {
				inStr.close(); outStr.close(); 
				throw new ErrorCodeException(StringDecoder.j(""), 1);
			}
			// header present, but written under a different key
			if (!info.keyMatches) {
				inStr.close(); outStr.close(); 
				throw new ErrorCodeException(StringDecoder.j("") + key.hashCode() + StringDecoder.j("") + (info.keyHash), 2);
			}
			if (info.keyBits == 256 && !useAes256) {
				useAes256 = true;
				initCiphers(deriveKey(key)); 
				if (errorMessage != null) {
					inStr.close(); outStr.close(); 
					throw new ErrorCodeException(errorMessage);
				}
			} else if (info.keyBits == 128 && useAes256) {
				useAes256 = false;
				initCiphers(deriveLegacyKey(key)); 
				if (errorMessage != null) {
					inStr.close(); outStr.close(); 
					throw new ErrorCodeException(errorMessage);
				}
			}
			decryptStream(inStr, outStr);
		}
		try {
			inStr.close(); 
			outStr.close();
	    } catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
	}

	/**
	 * Derive a 256-bit AES key from the given password and the salt.
	 * @param key the password.
	 * @return the key, or null if it could not be derived.
	 */
	private SecretKey deriveKey(String key) { 
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(StringDecoder.j(""));
			PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt, 65536, 256); //use 256 bit key //$NON-NLS-1$
			SecretKey tmp = factory.generateSecret(spec);
			SecretKey encryptKey = new SecretKeySpec(tmp.getEncoded(), AES_ALGORITHM);
			return encryptKey;
		} catch (InvalidKeySpecException e) {
			PerfLog.logAt(40000, this, StringDecoder.j("") + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			PerfLog.logAt(40000, this, StringDecoder.j("") + e.getMessage());
		}
		return null;
	}

	/**
	 * Check the header of a file for encryption status. <br>
	 * Error Code == 1: file is encrypted, and key matches <br>
	 * Error Code == -1: file is encrypted, but key does not match <br>
	 * Error Code == -2: file does not exist <br>
	 * Error Code == -3: file is not encrypted <br>
	 * Error Code == -100: exception occurred <br>
	 * @param file the file to examine.
	 * @param keyHash the hash of the key.
	 * @return one of the error codes displayed above.
	 */
	public int checkFileStatus(File file, int keyHash) { 
		try {
			if (file == null) {
				return -2;
			}
			if (!file.exists()) {
				return -2;
			}
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
			HeaderInfo info = readHeader(keyHash, in);
			in.close();

			if (info.valid) {
				if (info.keyMatches) {
					return 1;
				}
				return -1;
			} 
			return -3;
		} catch (Throwable t) {
			PerfLog.logAt(40000, this, StringDecoder.j("") + file + StringDecoder.j("") + t.getMessage());
			return -100;
		}
	
	}

	private static final String ALGORITHM = "AES";//$NON-NLS-1$
	private void initCiphers(SecretKey key) {
		try {
			IvParameterSpec ivSpec = null;
			if (useAes256) {
				// all-zero IV
        		byte[] iv = new byte[16];
        		ivSpec = new IvParameterSpec(iv);
			}

			if (useAes256) {
				encryptCipher = Cipher.getInstance(StringDecoder.j(""));
				decryptCipher = Cipher.getInstance(StringDecoder.j(""));
				encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
				decryptCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			} else {
				encryptCipher = Cipher.getInstance(ALGORITHM);
				decryptCipher = Cipher.getInstance(ALGORITHM);
				encryptCipher.init(Cipher.ENCRYPT_MODE, key);
				decryptCipher.init(Cipher.DECRYPT_MODE, key);
			}
			
			if (PerfLog.isDebugEnabled2(this)) {
				byte[] iv = encryptCipher.getIV();
				PerfLog.logAt(10000, "", StringDecoder.j("") + encryptCipher.getAlgorithm() + StringDecoder.j(""));
				PerfLog.logAt(10000, "", StringDecoder.j("") + encryptCipher.getBlockSize());
				if (iv != null) {
					FileUtils2.writeIv(StringDecoder.j(""), iv);
				} else {
					PerfLog.logAt(10000, "", StringDecoder.j(""));
				}
			}
		} catch (Exception e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			errorMessage = e.getMessage();
		}
	}

	/**
	 * Report progress to the progress listener.
	 */
	private void reportProgress() {
		if (totalBytes == 0) {
			PerfLog.logAt(10000, "", StringDecoder.j(""));
			return;
		}
		double rc = (100L * bytesDone)/totalBytes;
		PerfLog.logAt(10000, "", StringDecoder.j("") + rc);
		
		if (progressListener == null) return;
		
		progressListener.onCode(0, (int)rc);
	}

	/**
	 * The argument is an open stream with encrypted data.
	 * The return value is a stream that produces raw data that came from the argument, after de-ciphering.
	 * @param inputStream the stream to read encrypted data from.
	 * @param keystring the key for derivation.
	 * @return a stream that produces the decrypted data.
	 */
	public InputStream decryptingInputStream(InputStream inputStream, String keystring) {
		SecretKey encryptKey;
		if (useAes256) {
			encryptKey = deriveKey(keystring);
		} else {
			encryptKey = deriveLegacyKey(keystring);
		}
		initCiphers(encryptKey);
		return new CipherInputStream(inputStream, decryptCipher);
	}
	
	/**
	 * The argument is an open stream.
	 * The return value will be a stream where encrypted data is written, and is de-ciphered into the
	 * original stream provided in the argument.
	 * @param outStr the stream to which to write the decrypted data.
	 * @param keystring the key for derivation.
	 * @return a stream to write to.
	 */
	public OutputStream decryptingOutputStream(OutputStream outStr, String keystring) {
		SecretKey encryptKey;
		if (useAes256) {
			encryptKey = deriveKey(keystring);
		} else {
			encryptKey = deriveLegacyKey(keystring);
		}
		initCiphers(encryptKey);
		return new CipherOutputStream(outStr, decryptCipher);
	}
	
	/**
	 * Encrypt the string, URL-encode it, and return the result.
	 * Avoid exposing any error; an empty string is returned on failure.
	 * @param orig the data original.
	 * @return the encrypted, URL-encoded data.
	 */
	public static String encryptForUrl(String orig) {
		try {
			String enc = encryptText(orig);
			return URLEncoder.encode(enc, ""); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			PerfLog.logAt(40000, "", StringDecoder.j("") + e.getMessage()); //$NON-NLS-1$
		} catch (ErrorCodeException ex) {
			PerfLog.logAt(40000, "", StringDecoder.j("") + ex.getMessage()); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Given a password, encrypt text and return it Base64-encoded.
	 * @param text the text to encrypt.
	 * @param password the password to use.
	 * @return the encrypted text.
	 * @throws ErrorCodeException on errors.
	 */
	public static String encryptWithPassword(String text, String password)  throws ErrorCodeException {
		if (text == null)
			text = ""; //$NON-NLS-1$
		byte[] bytes = encryptBytes(text.getBytes(StandardCharsets.UTF_8), password);
		return new String(Base64Files.encode(bytes));
	}

	/**
	 * Inspects the file to read the length of the payload part of the file.
	 * This is captured in the header of the file.
	 * @param file the file being examined.
	 * @param keyHash the hash of the key used.
	 * @return the length, or
	 *		-1 if file does not exist,
	 *		-2 if file has no header,
	 * 		-3 if file is not valid under this key,
	 * 		-4 if the file could not be read.
	 */
	public long readPayloadLength(File file, int keyHash) {
		if (!file.exists())
			return -1;
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(file));
			HeaderInfo info = readHeader(keyHash, is);
			is.close();
			
			if (!info.valid) {
				return -2;
			}
			if (!info.keyMatches) {
				return -3;
			}
			return info.payloadSize;
			
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
		// something broke.
		return -4;
	}

	private HeaderInfo header;

	private byte[] buffer = new byte[4096];
	
	/**
	 * Encrypt a string with the current ciphers. If there is a problem, return null.
	 * @param inStr the string to be encrypted.
	 * @return the encrypted data, Base64-encoded.
	 */
	public String encryptToken(String inStr) {
		byte[] orig;
		try {
			orig = inStr.getBytes(""); //$NON-NLS-1$
			byte[] encrypted = encryptCipher.doFinal(orig);
			return new String(Base64Files.encode(encrypted));
		} catch (BadPaddingException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}
	
	
	/**
	 * Decrypt a string made by encryptText.
	 * @param orig the encrypted string, ending with the suffix.
	 * @return the decrypted string (UTF-8).
	 * @throws ErrorCodeException if the suffix is missing or decryption fails
	 */
	public static String decryptText(String orig) throws ErrorCodeException {
		if (orig == null)
			return null;
		
		if (!orig.endsWith(suffix)) {
			throw new ErrorCodeException(StringDecoder.j(""), 5006);
		}
		
		orig = orig.substring(0, orig.length() - suffix.length());
		
		String decrypted = decryptWithPassword(orig, DEFAULT_PASSWORD);
		String rc = new String(Base64Files.decode(decrypted.toCharArray()),StandardCharsets.UTF_8);
		return rc;
	}

	
	public static String decryptWithPassword(String orig, String password) throws ErrorCodeException {
		if (orig != null && orig.length() >= password.length()) {
			byte[] decoded = Base64Files.decode(orig.toCharArray());
			byte[] decrypted = decryptBytes(decoded, password);
			return new String(decrypted);
		}
		throw new ErrorCodeException(StringDecoder.j(""));
	}

	/**
	 * Decrypt the incoming byte array data and return the decrypted data in a byte 
	 * array.
	 * @param bytes - byte array.
	 * @param decryptionKey - the decryption key.
	 * @return the decrypted data.
	 * @throws ErrorCodeException
	 */
	public static byte[] decryptBytes(byte[] bytes, String decryptionKey) throws ErrorCodeException {
		
		try 
		{ 
			final SecretKeySpec cryptoKey = new SecretKeySpec(decryptionKey.getBytes(""), AES_ALGORITHM); //$NON-NLS-1$
			Cipher c = Cipher.getInstance(StringDecoder.j(""));
			c.init(Cipher.DECRYPT_MODE, cryptoKey);      
			byte [] b =c.doFinal(bytes);   
			return b;
		} catch (Exception e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}      
	}

	public static void main(String[] args) {
		
		if (args.length < 2) {
			printUsage();
			return;
		}
		String inputFile = null;
		String outputFile = null;
		String keyFile = null;
		String key = null;
		boolean useHeader = true;
		boolean makeKeyFile = false;
		boolean readHeader = false;
		boolean decryptString = false;
		boolean encryptString = false;
		int radix = 16;
		for (int i = 0; i < args.length; ++i) {
			String param = args[i];
			if (param.startsWith("")) { //$NON-NLS-1$
				if (param.equals(StringDecoder.j("")) && i+1 < args.length) { //$NON-NLS-1$
					inputFile = args[++i];
				} else if (param.equals(StringDecoder.j("")) && i+1 < args.length){ //$NON-NLS-1$
					String flag = args[i+1];
					if (flag.equals(StringDecoder.j(""))) { //$NON-NLS-1$
						useHeader = true;
						++i;
					} else if (flag.equals(StringDecoder.j(""))) { //$NON-NLS-1$
						useHeader = false;
						++i;
					} else {
						System.err.println(StringDecoder.j("")); //$NON-NLS-1$
						return;
					}
				} else if (param.equals(StringDecoder.j("")) && i+1 < args.length){ //$NON-NLS-1$
					keyFile = args[++i];
				} else if (param.equals(StringDecoder.j("")) && i+1 < args.length){ //$NON-NLS-1$
					key = args[++i];
				} else if (param.equals(StringDecoder.j("")) && i+1 < args.length){ //$NON-NLS-1$
					inputFile = args[++i];
					readHeader = true;
				} else if (param.equals(StringDecoder.j("")) && i+1 < args.length){ //$NON-NLS-1$
					key = args[++i];
					decryptString = true;
				}  else if (param.equals(StringDecoder.j("")) && i+1 < args.length){ //$NON-NLS-1$
					key = args[++i];
					encryptString = true;
				}  else if (param.equals(StringDecoder.j("")) && i+1 < args.length) { //$NON-NLS-1$
					outputFile = args[++i];
				} else if (param.equals(StringDecoder.j("")) && i+1 < args.length) {
					String encode = args[++i];
					radix = FileUtils2.parseRadix(encode, 16);
				} else if (param.equals(StringDecoder.j(""))) { //$NON-NLS-1$
					makeKeyFile = true;
				} else {
					System.out.println(StringDecoder.j("") + param); //$NON-NLS-1$
					return;
				}
			}
		}
		
		if (encryptString && key != null && key.length() > 0) {
			System.out.println(FileUtils2.encodeRadix(key, radix));
			return;
		}
		if (decryptString && key != null && key.length() > 0) {
			System.out.println(FileUtils2.decodeRadix(key, radix));
			return;
		}
		if (readHeader && inputFile != null && inputFile.length() > 0) {
			FileCipher2 cipher = new FileCipher2();
			try {
				HeaderInfo info = cipher.readHeader(0, new BufferedInputStream(new FileInputStream(inputFile)));
				if (info.valid) {
					System.out.println(StringDecoder.j("") + info.keyHash); //$NON-NLS-1$
					System.out.println(StringDecoder.j("") + info.keyBits); //$NON-NLS-1$
					System.out.println(StringDecoder.j("") + info.payloadSize); //$NON-NLS-1$
					System.out.println(StringDecoder.j("") + info.formatVersion); //$NON-NLS-1$
				} else {
					System.out.println(StringDecoder.j("")); //$NON-NLS-1$
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			
			return;
		}
		if (makeKeyFile && keyFile != null && keyFile.length() > 0) {
			if (verifyKeyFile(new File(keyFile))) {
				System.out.println(StringDecoder.j("") + keyFile); //$NON-NLS-1$
			} else {
				System.err.println(StringDecoder.j("")); //$NON-NLS-1$
			}
			return;
		}
		if (key == null && keyFile != null) {
			try {
				key = FileUtils2.readKeyFile(keyFile);
			} catch (IOException e) {
				System.err.println(e.getMessage());
				return;
			}
		}
		try {
			File tempFile = null;

			if (outputFile == null || outputFile.isEmpty()) {
				tempFile = TempFileManager.getInstance().createUniqueTempFile();
				outputFile = tempFile.getAbsolutePath();				
			}

			FileCipher2 cipher = new FileCipher2();
			cipher.encryptFile(inputFile, outputFile, key, useHeader);
			if (tempFile != null && tempFile.exists()) {
				String result = FileUtils2.readFileText(tempFile);
				System.out.println();
				System.out.println(result);
				System.out.println();
			}
			System.out.println(StringDecoder.j("")); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ErrorCodeException e) {
			switch (e.getErrorCode()) {
			case 0:
				System.err.println(inputFile + StringDecoder.j("")); //$NON-NLS-1$
				break;
			case 1:
				System.err.println(StringDecoder.j("")); //$NON-NLS-1$
				break;
			default:
				System.err.println(e.getMessage());	
			}
			
		}
		
		return;
	}

	private static void printUsage() {
		System.out.println(StringDecoder.j(""));
		System.out.println();
		System.out.println(StringDecoder.j(""));
		System.out.println(StringDecoder.j(""));
		System.out.println(StringDecoder.j(""));
		System.out.println(StringDecoder.j(""));
		System.out.println();
		System.out.println(StringDecoder.j(""));
		System.out.println(StringDecoder.j(""));
		System.out.println();
		System.out.println(StringDecoder.j(""));
		System.out.println(StringDecoder.j(""));
		System.out.println();
		System.out.println(StringDecoder.j(""));
		System.out.println(StringDecoder.j(""));
		System.out.println();
		System.out.println(StringDecoder.j(""));
		System.out.println(StringDecoder.j(""));
		System.out.println();
		System.out.println(StringDecoder.j(""));
		System.out.println(StringDecoder.j(""));
	}

	/**
	 * Generate an encryption key and store it under the given file name.
	 * @param file the file where to store the key.
	 * @return <code>true</code> if key update succeeds. <code>false</code> otherwise.
	 */
	public static boolean verifyKeyFile(File file) {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
			SecretKey key = kgen.generateKey();
			if (!FileUtils2.writeKey(file, key.getEncoded())) return false;
			return true;
		}  catch (NoSuchAlgorithmException e) {
			PerfLog.logAt(40000, "", StringDecoder.j(""));
		}
		return false;
	}

	/**
	 * Read an optional header.
	 * 
	 * @param keyHash the hash of the key expected to have been used when writing the file.
	 * @param in the stream we will read from.
	 * @return the header; valid true means the header is present, keyMatches true means the key hash matches.
	 * A complete header read is also put into the 'header' field.
	 */
	private HeaderInfo readHeader(int keyHash, InputStream in) {
		HeaderInfo info = new HeaderInfo();
		DataInputStream dis = new DataInputStream(in);
		try {
			// the header starts with the algorithm name
			info.valid = (dis.readUTF().equals(AES_ALGORITHM));
			if (!info.valid) return info;
			
			info.keyHash = dis.readInt();
			
			info.keyMatches = (keyHash == info.keyHash);
			
			info.keyBits = dis.readInt();
			info.payloadSize = dis.readLong();
			info.formatVersion = dis.readInt();
			
			boolean ok = true;
			if (info.keyBits == 256) {
				if (info.formatVersion != 2) { ok = false; }
			} else if (info.keyBits == 128) {
				if (info.formatVersion != 1) { ok = false; }
			} else ok = false;
			
			if (!ok) {
				PerfLog.logAt(30000, this, StringDecoder.j("") + info.keyBits + StringDecoder.j("") + info.formatVersion);
			}
			
		} catch (IOException e) {
			info.valid = false;
		}
		header = info; // make available in case a caller wants more information
		return info;
	}

	/**
	 * Encrypt or decrypt a file in place, through a temporary file.
	 * @param inFile the file to transform.
	 * @param password the key to use to determine the cryptographic keys.
	 * @param encrypt <code>true</code> to encrypt, <code>false</code> to decrypt.
	 * @return 1 on success, -2 if the file could not be replaced, -4 if the key does not match, -3 on any other failure.
	 */
	private int transformFile(File inFile, String password, boolean encrypt) { 
		File temp = TempFileManager.getInstance().createUniqueTempFile();
		String operation = encrypt ? StringDecoder.j("") : StringDecoder.j(""); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			this.processFile(inFile, temp, password, encrypt);
			long savedTime = inFile.lastModified();
			if (inFile.delete()) {
				FileOperations inspector = FileInspector.selectImplementation();
				if (inspector.moveFile(temp, inFile)) {
					inFile.setLastModified(savedTime);
					PerfLog.logAt(10000, "", StringDecoder.j("") + operation + StringDecoder.j("") + inFile);//$NON-NLS-1$ //$NON-NLS-2$
					return 1;
				}
				PerfLog.logAt(10000, "", StringDecoder.j("") + operation + StringDecoder.j("") + inFile); //$NON-NLS-1$ //$NON-NLS-2$
				return -2;
			} else {
				PerfLog.logAt(10000, "", StringDecoder.j("") + operation + StringDecoder.j("") + inFile);//$NON-NLS-1$ //$NON-NLS-2$
				return -2;
			}
		} catch (IOException e) {
			String msg = StringDecoder.j("") + operation + StringDecoder.j("") + inFile.getAbsolutePath() + StringDecoder.j("") + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			PerfLog.logAt(40000, this, msg);
			PerfLog.logAt(10000, "", msg);
			return -3;
		} catch (ErrorCodeException e) {
			if (e.getErrorCode() == 2) {
				String msg = StringDecoder.j("") + operation + StringDecoder.j("") + inFile.getAbsolutePath() + StringDecoder.j("") + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				PerfLog.logAt(40000, this, msg);
				PerfLog.logAt(10000, "", msg);
				return -4;
			}
			String msg = StringDecoder.j("") + operation + StringDecoder.j("") + inFile.getAbsolutePath() + StringDecoder.j("") + e.getMessage();//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			PerfLog.logAt(40000, this, msg);
			PerfLog.logAt(10000, "", msg);
			return -3;
		} catch (Throwable t) {
			String msg = StringDecoder.j("") + operation + StringDecoder.j("") + t.getMessage();//$NON-NLS-1$ //$NON-NLS-2$
			PerfLog.logAt(40000, this, msg);
			PerfLog.logAt(10000, "", msg);
			return -3;		
		}
	}

	/**
     * Recursively descend through a directory encrypting or decrypting each file in place.
     * @param inCallback the call-back to invoke per file with its result code; may be null.
     * @param dir the directory from which to start.
     * @param encrypt true if we are encrypting.
     * @param password the password to use.
     * @param recurse should this recurse through a hierarchy?
     */
    public void processDirectory(FileListener inCallback, File dir, boolean encrypt, String password, boolean recurse) {
    	File [] files = dir.listFiles();
    	if (files == null) return; // not a directory, or not readable
    	
    	for (int i = 0; i < files.length; i++) {
    		if (files[i].isDirectory()) {
    			if (recurse) {
    				processDirectory(inCallback, files[i], encrypt, password, recurse);
    			}
    		} else {
    			// check if already encrypted
    			File file = files[i];
    			int status = probeFileWithKey(file, password);
    			
    			int rc; FileListener listener;
    			if (encrypt && status == 0 || !encrypt && status == 1) {
    				// can encrypt
    				rc = transformFile(file, password, encrypt);
    				listener = inCallback;
    			} else if (status == 2) {
    				rc = -6;
    				listener = inCallback;
    			} else {
    				rc = -5;
    				listener = inCallback;
    			}
    			if (listener != null)
    				listener.onFile(file, rc);
    		}
    	}
    }

	/**
	 * Probe the header of a file.
	 * @param f the file to probe.
	 * @param keystring the key to compare against, or null to only check for a header.
	 * @return the result:
	 * 		-1 if the file does not exist or could not be read,
	 *		0 if the file has no header,
	 *		1 if the file has a header (and, with a key given, the key matches),
	 *		2 if the file has a header but a key was given that does not match.
	 */
	public int probeFileWithKey(File f, String keystring) {
		if (!f.exists()) {
			return -1;
		}
		try {
			int khash = keystring == null ? 0 : keystring.hashCode(); // 0 when no key is given
			InputStream ins = new BufferedInputStream(new FileInputStream(f));
			HeaderInfo info = readHeader(khash, ins);
			ins.close();
			if (keystring != null) {
				if (info.valid) {
					if (info.keyMatches) {
						return 1;
					} else {
						return 2;
					}
				} else {
					return 0;
				}
			} else {
				return info.valid ? 1 : 0;
			}
				
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			return -1;
		}

	}
}
