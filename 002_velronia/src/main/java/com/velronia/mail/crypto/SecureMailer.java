/*
 * Manages one RSA key pair and runs DKIM verification and signing of raw message bytes through the
 * jDKIM library. The privateKey and publicKey2 fields are set in one of two ways:
 * onKeyPairGenerated, which overrides a base-class hook, or loadKeyFile, which reads a versioned
 * binary file that saveKeyFile writes. parseMessage reads sender details from the first header
 * value, streams the message into a DKIMVerifier body hasher and keeps the resulting records for
 * getParts. decryptMessage streams the message into a DKIMSigner hasher and returns the signature
 * text. Most failures go into the inherited errorMessage and exception fields instead of being
 * thrown.
 */
package com.velronia.mail.crypto;

import com.velronia.util.ByteEncoder;

import com.velronia.util.TempFileManager;


import com.velronia.util.FileUtils2;

import com.velronia.util.Tokenizer;

import com.velronia.audit.RsaKeys;
import com.velronia.dns.lookup.DnsLookup;
import com.velronia.mail.HeaderMap;
import com.velronia.mail.SkipPrefixOutputStream;
import com.velronia.perflog.PerfLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.james.jdkim.DKIMSigner;
import org.apache.james.jdkim.DKIMVerifier;
import org.apache.james.jdkim.api.BodyHasher;
import org.apache.james.jdkim.api.SignatureRecord;
import org.apache.james.jdkim.exceptions.FailException;
import org.apache.james.jdkim.exceptions.PermFailException;
import org.apache.james.jdkim.exceptions.TempFailException;

import unnamed.StringDecoder;

/**
 * errorMessage, exception, generateKeyPair, decodePrivateKey and decodePublicKey are all inherited
 * from RsaKeys.
 */
public class SecureMailer extends RsaKeys {

	private PrivateKey privateKey;
	private PublicKey publicKey2;
	/**
	 * Holds the records from the last completed verify in parseMessage, and stays null until one
	 * runs.
	 */
	private List<SignatureRecord> parts;
	/**
	 * Nothing in this class changes this, so both streaming paths always normalize line endings
	 * with CrlfOutputStream before hashing.
	 */
	private boolean useCrlf = true;

	private String email;
	private String alias;
	
	public String formatAddress(String email, String name) {
		return StringDecoder.decode("") + name + StringDecoder.decode("") + email + StringDecoder.decode("");
	}
	
	@Override
	protected void onKeyPairGenerated(PrivateKey privateKey, PublicKey publicKey) {
		this.publicKey2 = publicKey;
		this.privateKey = privateKey;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getAlias() {
		return alias;
	}
	
	/**
	 * Key generation writes to two temp files first, and returns false before the target file is
	 * opened if it fails. The layout is: int version, UTF description, UTF alias, UTF email, int
	 * bit count, then a long length plus bytes for the private key and the same for the public
	 * key. loadKeyFile reads the fields in this order.
	 */
	public boolean saveKeyFile(File f, String alias, String email, int numBits) {
	
		File tempPublic = TempFileManager.getInstance().createUniqueTempFile();
		File tempPrivate = TempFileManager.getInstance().createUniqueTempFile();
		
		if ( ! generateKeyPair(tempPublic, tempPrivate, numBits) )
			return false;
		
		try {
			
			// These are set before writing, so they keep their new values even when the write
			// fails.
			this.alias = alias; // Save alias
			this.email = email; // Save email
			
			FileOutputStream fos = new FileOutputStream(f);
			DataOutputStream dos = new DataOutputStream( fos );

			// 01 is an octal literal equal to 1, and loadKeyFile rejects any other value.
			dos.writeInt( 01 ); // file format version

			String description = "";
			dos.writeUTF( description );
			dos.writeUTF( alias );
			dos.writeUTF( email );
			dos.writeInt( numBits );

			// Each length comes from the same temp file whose bytes follow, so the reader can size
			// its buffer from it.
			dos.writeLong( tempPrivate.length() );
			dos.write( FileUtils2.readFileBytes(tempPrivate) );

			dos.writeLong( tempPublic.length() );
			dos.write( FileUtils2.readFileBytes(tempPublic) );
			
			// Close
			dos.close();
			fos.close();
			
			return true;
			
		} catch ( IOException e ) {
			this.errorMessage = StringDecoder.decode("") + f + StringDecoder.decode("") + e.getMessage();
			this.exception = e;
		}
		
		return false;
	}

	/**
	 * Returns true only after both keys have been decoded. A wrong version, a mismatched email, an
	 * oversized private key or an IOException each leave a message in errorMessage and return
	 * false.
	 */
	public boolean loadKeyFile(File f, String email) {
		
		this.exception = null;
		
		InputStream is = null;
		DataInputStream dis = null;
		try {
			is = new BufferedInputStream( new FileInputStream( f ) );
			dis = new DataInputStream(is);
		
			int formatVersion = dis.readInt();
			if ( formatVersion != 01 ) {
				this.errorMessage = StringDecoder.decode("") + f;
				return false;
			}
			
			dis.readUTF(); // description
			// alias is assigned before the email check, so a mismatch still leaves it changed.
			this.alias = dis.readUTF();  	// alias address
			String emailAddr = dis.readUTF();	// email address
			
			// Check if the email address passed matches the one in the file
			if ( ! emailAddr.equalsIgnoreCase(email)) {
				this.errorMessage = StringDecoder.decode("") + email + StringDecoder.decode("")  + emailAddr;
				return false;
			}
			
			this.email = emailAddr;	// email address

			dis.readInt(); // key size

			// Decode the primary private key
			int len = (int) dis.readLong();
			// Caps the private key at 1024*1024 = 1,048,576 bytes before allocating the buffer.
			if ( len > 1024*1024 ) {
				this.errorMessage = StringDecoder.decode("") + len + StringDecoder.decode("") + f;
				return false;
			}
			
			byte[] buff = new byte[len];
			dis.read(buff, 0, len);
			privateKey = decodePrivateKey(buff);
			
			// Decode the primary public key
			len = (int) dis.readLong();
			buff = new byte[len];
			dis.read(buff, 0, len);
			publicKey2 = decodePublicKey(buff);
		
		} catch ( IOException e ) {
			this.errorMessage = StringDecoder.decode("") + f + StringDecoder.decode("") + e.getMessage();
			this.exception = e;
			return false;
		}
		
		finally {
			// Closing dis also closes the wrapped stream, and errors from closing are ignored.
			try {
				if ( dis != null )
					dis.close();
				if ( is != null )
					is.close();
			} catch ( IOException e ) {
				;
			}
		}
		
		return true;
	}
	
	public List<SignatureRecord> getParts() {
		return parts;
	}
	
	/**
	 * Uses identity checks, so a null or unlisted value falls through to the final branch.
	 */
	public static String describe(ProcessResult r) {
		
		if ( r == ProcessResult.INVALID_MESSAGE )
			return StringDecoder.decode("");
		else if ( r == ProcessResult.SUCCESS )
			return StringDecoder.decode("");
		else if ( r == ProcessResult.UNKNOWN_ALGORITHM )
			return StringDecoder.decode("");
		else if ( r == ProcessResult.BAD_KEY )
			return StringDecoder.decode("");
		else if ( r == ProcessResult.ERROR )
			return StringDecoder.decode("");
		else 
			return StringDecoder.decode("");
	}
	
	public ProcessResult parseMessage(byte[] message) {
		
		try {
			
			HeaderMap raw = new HeaderMap(message);
			
			// Extract headers
			String headers = raw.getFirstValue();
			// A missing or empty first value rejects the message before any hashing.
			if ( headers == null || headers.isEmpty() )
				return ProcessResult.INVALID_MESSAGE;
				
			if ( ! parseHeaders(headers)  )
				return ProcessResult.INVALID_MESSAGE;

			// Parse message
			DKIMVerifier mp = new DKIMVerifier();
			BodyHasher rootPart = mp.newBodyHasher(raw);

			// Stream the message into the root part
			OutputStream fos = null;
			try {
				if ( rootPart != null ) {
					// Bytes go through CrlfOutputStream first, then SkipPrefixOutputStream, then
					// into the hasher, and the whole message is written.
					fos = new SkipPrefixOutputStream( rootPart.getOutputStream() );
					if ( useCrlf ) 
						fos = new CrlfOutputStream(fos);
					fos.write( message );
					// The hasher's own stream is closed before verify is called, and the wrapper
					// chain is closed only afterwards.
					rootPart.getOutputStream().close();
				}
			} catch ( IOException e ) {
				this.errorMessage = StringDecoder.decode("") + e.getMessage();
				if ( fos != null ) { try { fos.close(); } catch ( IOException e1 ) { ; } }
				return ProcessResult.ERROR;
			}
			
			this.parts = mp.verify(rootPart);
			
			if ( fos != null ) { try { fos.close(); } catch ( IOException e ) { ; } }
			
			return ProcessResult.SUCCESS;

		} catch ( MessagingException e ) {
			this.errorMessage = StringDecoder.decode("") + e.getMessage();
			return ProcessResult.ERROR;
		} catch ( PermFailException e ) {
			this.errorMessage = StringDecoder.decode("") + e.getMessage();
			return ProcessResult.UNKNOWN_ALGORITHM;
		} catch ( TempFailException e ) {
			this.errorMessage =  StringDecoder.decode("") + e.getMessage();
			return ProcessResult.BAD_KEY;
		} catch ( FailException e ) {
			this.errorMessage =  StringDecoder.decode("") + e.getMessage();
			return ProcessResult.BAD_KEY;
		}
	}
	
	public PublicKey getPublicKey() {
		return publicKey2;
	}
	
	/**
	 * Clears exception, returns null when no public key is loaded, and otherwise encodes the key's
	 * standard encoded bytes, folds them into lines and adds a prefix.
	 */
	public String exportPublicKey() {
		this.exception = null;
		
		if ( publicKey2 == null ) {
			this.errorMessage = "";
			return null;
		}
		
		String pK = new String( ByteEncoder.encode( publicKey2.getEncoded() ) );
		return StringDecoder.decode("") + FileUtils2.foldLines(pK,true);
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}
	
	/**
	 * Returns true without touching fields unless both values are found. When both are found, it
	 * stores them and fails on a DNS mail-record lookup result for the combined address. Any
	 * Throwable, such as a null lookup result, yields false.
	 */
	private boolean parseHeaders(String headers) {
		Tokenizer headerCl = new Tokenizer(headers, StringDecoder.decode(""));
		String emailAddress = null;
		String alias = null;
		try {
			for (int i = 0; i < headerCl.getCount(); i++ ) {
				// Tokens are lower-cased before matching, so the stored alias is lower-case too,
				// and each kept value is the token without its first two characters.
				String token = headerCl.getToken(i).toLowerCase().trim();
				
				if ( token.startsWith(StringDecoder.decode("")) )
					emailAddress = token.substring(2);
				
				if ( token.startsWith(StringDecoder.decode("")) )
					alias = token.substring(2);
			}
			
			if ( emailAddress != null && alias != null) {
				this.email = emailAddress.toLowerCase();
				this.alias = alias;
				
				String fromAddress = alias + StringDecoder.decode("") + emailAddress;
				String publicKey = DnsLookup.getInstance().lookupMailRecord(null, fromAddress);
				
				if ( publicKey.equals("") || publicKey.equals("") )
					return false;
			}
			
		} catch ( Throwable t ) {
			return false;
		}
		
		return true;
	}
	
	public String decryptMessage(byte[] message, String userName) {
		
		// Passes alias as the email argument and userName as the name argument.
		String address = formatAddress(this.alias, userName);
		
		// Signs with the loaded private key, so loadKeyFile or key generation must have run first.
		DKIMSigner decipher = new DKIMSigner(address, privateKey);
		SignatureRecord part = decipher.newSignatureRecordTemplate(address);
		
		try {
			BodyHasher rp = decipher.newBodyHasher(part);
			HeaderMap rm = new HeaderMap(message);

			try {
				OutputStream fos = new SkipPrefixOutputStream( rp.getOutputStream() );
				
				if ( useCrlf )
					fos = new CrlfOutputStream(fos);

				fos.write( message );
				rp.getOutputStream().close();
				
				// The hasher stream has been closed above, so sign can read the finished body
				// hash.
				String decrypted = decipher.sign(rm, rp);
				fos.close();
				
				return decrypted;
			
			} catch ( IOException e ) {
				// Rewrapping the IOException lets the MessagingException handler below log it.
				throw new MessagingException( StringDecoder.decode("") + e.getMessage(), e);				
			}
		
		} catch ( PermFailException e ) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		} catch ( MessagingException e ) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		
		// Every logged failure ends here, so callers see an empty string instead of an exception.
		return "";
	}

}
