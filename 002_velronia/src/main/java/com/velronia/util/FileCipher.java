/*
 * Holds two `Cipher` objects, one set up to encrypt and one to decrypt, built either from a raw
 * `SecretKey` with an IV or from a passphrase by password-based key derivation. The stream methods
 * pipe bytes through `CipherOutputStream` or `CipherInputStream` using one shared buffer.
 * `encrypt` turns text into bytes, encrypts them and Base64-encodes the result, and `decrypt`
 * reverses those steps. The static `main` parses flags and then either writes a newly generated
 * DES key to a key file or, through `processFiles` and `processFile`, encrypts or decrypts one
 * file with a key read from a file.
 */
package com.velronia.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.velronia.perflog.PerfLog;

import strings.StringDecoder;

// With FileCipher, any string of text can be encrypted with an assumed key and
// the results can be decrypted back. 
public class FileCipher {
	/**
	 * Both ciphers are set up once in a constructor and reused; if setup fails they stay null, and
	 * later cipher calls throw `NullPointerException`.
	 */
	private Cipher encryptCipher, decryptCipher;
	int iterationCount = 19;	//prime number
	/**
	 * `encryptStream` and `decryptStream` share this buffer, so one instance must not run two
	 * streams at the same time.
	 */
	private byte[] buffer = new byte[1024]; // Byte array buffer
	private static final String ALGORITHM = "DES";
	private static final String CHARSET = "";
	byte[] salt = {};
	private static final String TRANSFORMATION = "";
	
	// This constructor is used when encrypting a block of bytes, such as when encrypting a file.
    public FileCipher(SecretKey key) {
        // Initialization vector
        byte[] iv = {};

        // One IV spec starts both ciphers, so the decrypt cipher only reverses data encrypted with
        // this same key and IV.
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);

        try {
			encryptCipher = Cipher.getInstance(TRANSFORMATION);
	        decryptCipher = Cipher.getInstance(TRANSFORMATION);
	        encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
	        decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);				
		} catch (InvalidAlgorithmParameterException e) {
			// Setup failures are only logged and the constructor still returns normally.
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} catch (NoSuchPaddingException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} catch (InvalidKeyException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}    
    }
    
	// This constructor is used when encrypting a string of text. It is not very secure because
	// anyone looking at the class definition will have the salt and iteration count at hand 
	public FileCipher(String passPhrase){//passPhrase is the question, the PBEParameterSpec is the answer
		try {
			// The key is derived from the passphrase, the fixed salt and the iteration count, so
			// the same passphrase gives the same key each time.
			KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, iterationCount);
			SecretKey key = SecretKeyFactory.getInstance(StringDecoder.decode("")).generateSecret(keySpec);
	    	// The transformation is taken from the derived key's algorithm so that each cipher
	    	// fits the key.
	    	encryptCipher = Cipher.getInstance(key.getAlgorithm());
	    	decryptCipher = Cipher.getInstance(key.getAlgorithm());
	    	
	    	//PBE parameters
	    	AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);
    	    encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
	       	decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

		} catch (InvalidAlgorithmParameterException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} catch (InvalidKeySpecException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} catch (NoSuchPaddingException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} catch (InvalidKeyException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
	}
	
	public void encryptStream(InputStream in, OutputStream out) {
	    // An `IOException` ends the copy with no message, and the caller gets no sign that it
	    // happened.
	    try {
		    // Bytes written to out will be encrypted
		    out = new CipherOutputStream(out, encryptCipher);
	
		    // Read in the cleartext bytes and write to out to encrypt
		    int numRead = 0;
		    // `read` returns -1 at end of input; a read of zero bytes writes nothing and the loop
		    // goes on.
		    while ((numRead = in.read(buffer)) >= 0) {
		        out.write(buffer, 0, numRead);
		    }
		    // Closing the wrapper finishes the last cipher block and also closes the caller's
		    // stream.
		    out.close();
	    } catch (java.io.IOException e) {
	    	
	    }
	}
	
	public void decryptStream(InputStream in, OutputStream out) {
	    try {
		    // Bytes read from in will be decrypted
		    in = new CipherInputStream(in, decryptCipher);
	
		    // Read in the decrypted bytes and write to out to decrypt
		    int numRead = 0;
		    while ((numRead = in.read(buffer)) >= 0) {
		        out.write(buffer, 0, numRead);
		    }
		    out.close();
	    } catch (java.io.IOException e) {
	    	
	    }
	}
	
	public String encrypt(String str) {
		try {
			// Encode the string into bytes
			byte[] utf8 = str.getBytes(CHARSET);
			
			// Encrypt
			byte[] enc = encryptCipher.doFinal(utf8);
			
			// Encode bytes to base64 to get a string
			return new String(Base64Files.encode(enc));		    
		} catch (BadPaddingException e) {
	    } catch (IllegalBlockSizeException e) {
	    } catch (UnsupportedEncodingException e) {
	    }
	    // Null is returned when encoding or finishing the cipher fails, so callers must check for
	    // it.
	    return null;		
	}

	public String decrypt(String str) {
		try {
			// The input must be Base64 text such as `encrypt` produces; the decoded bytes go
			// through `doFinal` in a single call.
			byte[] dec = Base64Files.decode(str.toCharArray());
			byte[] utf8 = decryptCipher.doFinal(dec);
			return new String(utf8, CHARSET);
		} catch (BadPaddingException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (UnsupportedEncodingException e) {
		}
		// Null stands for a wrong key, damaged text or a padding failure.
		return null;
	}	
	
	private static void processFile(File from, File to, byte[] key, boolean encryptMode) throws FileNotFoundException {

		// The raw bytes from the key file become a DES key for the constructor that uses an IV.
		SecretKeySpec desKey = new SecretKeySpec(key, ALGORITHM);
		FileCipher dc = new FileCipher(desKey);
    	// The input is opened before the output, so a missing source throws
    	// `FileNotFoundException` before the target file is created.
    	BufferedInputStream bis = new BufferedInputStream(new FileInputStream(from));
    	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(to));		
		if (encryptMode) {
			System.out.println(StringDecoder.decode("")+from.getName());
	    	dc.encryptStream(bis, bos);
		} else {
			System.out.println(StringDecoder.decode("")+from.getName());
	    	dc.decryptStream(bis, bos);			
		}
    	// Closing runs again after the stream methods have already closed their output; errors are
    	// only printed.
    	try {
			bis.close();
			bos.close();			
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}		
	}
	
	public static boolean encryptFileWithNewKey(File keyFile) {
		try {
			// A new random DES key is generated and its encoded bytes are written to `keyFile`;
			// the result is whatever `writeKeyFile` reports.
			KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
			SecretKey skey = kgen.generateKey();
			byte[] key = skey.getEncoded();
			return FileUtils2.writeKeyFile(keyFile, key);
		} catch (NoSuchAlgorithmException e) {
			PerfLog.logAt(40000, CHARSET, StringDecoder.decode(""));
		}
		return false;
	}
	
	private static void processFiles(String src, String target, String keyFile, boolean encryptMode) {

		File fs = new File(src);
		File fk = new File(keyFile);
		// A missing source stops here with a message; if the key file can't be read, that shows up
		// as the `IOException` below.
		if (!fs.exists()) {
			System.err.println(StringDecoder.decode("")+src+StringDecoder.decode(""));
			return;
		}
		try {
			byte [] key = FileUtils2.readFileBytes(fk);
			processFile(fs, new File(target), key, encryptMode);
		} catch (java.io.IOException e) {
			// Both a failed key read and any `IOException` from `processFile`, including
			// `FileNotFoundException`, end here and print the key file name.
			System.err.println(StringDecoder.decode("")+keyFile+StringDecoder.decode(""));
		}
	}	
	
	private static void printUsage() {
		System.out.println(StringDecoder.decode(""));
	}
	
    public static void main(String[] args) {
    	// With fewer than three arguments, only the usage text is printed.
    	if (args.length <3) {
    		printUsage();
    		return;
    	}
    	String in = null;
    	String out = null;
    	String key = null;
    	boolean encryptMode = true;
		boolean createKey = false;
    	for(int i=0; i<args.length; i++) {
    		String s = args[i];
    		if (s.startsWith("")) {
    			// Each flag that takes a value needs one more argument, and the index moves past
    			// that value so it is not read as a flag.
    			if (s.equals(StringDecoder.decode("")) && i+1<args.length) {
    				in = args[++i];
    			} else if (s.equals(StringDecoder.decode("")) && i+1<args.length) {
    				// The mode value is looked at first and only consumed once it is accepted; an
    				// unknown value stops the program.
    				String s1 = args[i+1];
    				if (s1.equals(StringDecoder.decode(""))) {
    					encryptMode = true;
    				} else if (s1.equals(StringDecoder.decode(""))) {
    					encryptMode = false;
    				} else {
    					System.err.println(StringDecoder.decode(""));
    					return;
    				}
    				++i;
    			} else if (s.equals(StringDecoder.decode("")) && i+1<args.length) {
    				key = args[++i];
    			} else if (s.equals(StringDecoder.decode("")) && i+1<args.length) {
    				out = args[++i];
    			} else if (s.equals(StringDecoder.decode(""))) {
    				createKey = true;
    			} else {
    				System.out.println(StringDecoder.decode("")+s);
    				return;
    			}
    		}
    	}
    	
    	// A key is created only when the flag was given and a non-empty key path was set;
    	// otherwise the file is processed.
    	if (createKey && key!=null && key.length()>0) {
    		if (encryptFileWithNewKey(new File(key))) {
    			System.out.println(StringDecoder.decode("")+key);
    		} else {
    			System.err.println(StringDecoder.decode(""));
    		}
    	} else {
			processFiles(in, out, key, encryptMode);
			// This message is printed even when processing reported an error.
			System.out.println(StringDecoder.decode(""));    		
    	}
    }
	

}
