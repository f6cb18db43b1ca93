/*
 * Encrypts and decrypts files, streams, byte arrays and strings with AES, using either a key built
 * from the raw password bytes or a 256-bit key derived from the password. File transforms go
 * through transformFile, which writes or reads a small header (algorithm name, password hash, key
 * bits, plain size, algorithm id) in front of the ciphertext; the probe, verify and size methods
 * read only that header through readHeader. In-place operations run transformFile into a temp file
 * and then swap it over the original, and processDirectory applies them file by file after probing
 * each one. The instance keeps the ciphers, buffer, progress counters and last header as shared
 * state, so initCiphers must run (through transformFile or a wrap method) before the token
 * methods, and one instance should run one operation at a time. Static helpers encrypt byte arrays
 * and strings with no header, and main offers the same operations from the command line.
 */
package com.velronia.util;

import com.velronia.callbacks.FileHandler;
import com.velronia.callbacks.StatusListener;
import com.velronia.errors.AppException;
import com.velronia.files.FileInfoTool;
import com.velronia.core.log.Logger2;
import com.velronia.zip.ZipStreams;

import unnamed.StringDecoder;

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

/**
 * AES encryption of files, streams and strings.
 */
public class FileEncryptor2 {
	
	/**
	 * Suffix appended by encodeString and required and stripped by decodeString; it is public,
	 * static and mutable, so both calls must see the same value or decodeString rejects the text.
	 */
	public static String extension 	= "";

    private static final String		ALGORITHM = "AES";

    private static final String 	KEY_ALGORITHM = "AES";
    
    private static final String 	TAG = "";

    private static final String 	NOTE = "";
    /**
     * Counted in read calls, not bytes: with the 4096-byte buffer a report comes after at most 300
     * × 4096 = 1,228,800 bytes.
     */
    private static final long 		PROGRESS_INTERVAL = 300L;			// dictates how frequently we report progress.
    
    /**
     * Scratch buffer shared by encryptStream and decryptStream, which is one reason an instance
     * should run a single transform at a time.
     */
    private byte[] 			buffer = new byte[4096];
    
    /**
     * Built by initCiphers from the current key; transformFile, the wrap methods and
     * encryptToken/decryptToken all use these same two objects.
     */
    private Cipher 			encryptor, decryptor;
    /**
     * Last header stored by readHeader, shown by describeHeader.
     */
    private Header 			session;
    
    int flags = 19;
    
    /*
     * true to derive a 256 bit key from the password, false to use the raw password bytes as a 128 bit key
     */
    private boolean 	use256 = false;
    /**
     * Set by transformFile to the source length; reportProgress divides by it.
     */
    private long 		totalSize = 0;
    /**
     * Running count of bytes written through the streaming loops, reset to zero at each
     * transformFile call.
     */
    private long 		bytesProcessed = 0;
    private StatusListener listener = null;
    /**
     * Set to the exception message when initCiphers fails; transformFile checks it after each
     * initialization and throws it as an AppException.
     */
    private String 		initError = null;

    /*
     * @see deriveKeyPbe(String)
     */
    byte[] 				salt = new byte[]{};	
    			
    /*
     * Header written in front of an encrypted file
     */
    private static class Header
    {
    	private boolean valid = false;	// valid header was found in the stream
    	private boolean match = false;	// supplied password and password in header are the same
    	private int keyHash;			// hashCode() returned by password
    	private int keyBits;			// 128 or 256 
    	private long plainSize = 0;		// original file prior to encryption
    	/**
    	 * Declared long but read with readInt and written with writeInt, so it takes four bytes in
    	 * the header.
    	 */
    	private long algoId 	= 0;		// 1 goes with a 128 bit key, 2 with a 256 bit key
    	
    	/*
    	 * As a debugging aid
    	 */
    	public String describe()
    	{
    		// Joins every field value, each preceded by a label from StringDecoder.
    		return StringDecoder.decode("")+keyHash+StringDecoder.decode("")+keyBits+StringDecoder.decode("")+algoId+StringDecoder.decode("")+plainSize+StringDecoder.decode("")+match;
    	}
    	
    };

    /*
     * As a debugging aid
     */
    public String describeHeader() {
    	
    	// session stays null until readHeader has stored a header.
    	if ( session == null ) return StringDecoder.decode("");
		return session.describe();
		
	}

    /*
     * Read the header and return it to caller. We also maintain it in {@link #session} for future use. 
     */
    private Header readHeader(int hashPassword, InputStream input)
    {
    	Header			header = new Header();
    	// DataInputStream adds no buffering of its own, so every header byte is taken from the
    	// caller's stream and the caller's input ends up positioned exactly at the first
    	// ciphertext byte.
    	DataInputStream	dis = new DataInputStream(input);
    	
    	// readUTF reads a two-byte length and then that many bytes; a short or foreign file
    	// usually fails here with an IOException, which the catch turns into valid = false.
    	try	
    	{
    		/*
    		 * Validate header
    		 */
    		header.valid 	= dis.readUTF().equals( ALGORITHM );
    		
    		/*
    		 * If it is not our file / header, there is no need to perform further processing
    		 */
    		if ( header.valid == false ) return header;
    		
    		/*
    		 * Confirm the password, before we go ahead
    		 */
    		header.keyHash 	= dis.readInt();
    		// Only String.hashCode values are compared: transformFile writes
    		// keyAsString.hashCode(), for example "abc" gives 96354, and callers must pass a hash
    		// made the same way.
    		header.match 	= (hashPassword == header.keyHash); 
    		
    		/*
    		 * Get other pieces of information
    		 */
    		header.keyBits	= dis.readInt();
    		// The read order must match the writes in transformFile: int key bits, long plain
    		// size, int algorithm id.
    		header.plainSize = dis.readLong();
    		header.algoId	= dis.readInt();
    		
    		boolean algo_id_okay = false;
    		
    		// Only 256 with 2 or 128 with 1 pass; for example keyBits 256 with algoId 1 is logged
    		// but the header stays valid.
    		if ( ( header.keyBits == 256 && header.algoId == 2 ) || ( header.keyBits == 128 && header.algoId == 1 ) )
    		{
    			algo_id_okay = true;
    		}
    		
    		/*
    		 * Key size and algorithm id do not fit together; only logged
    		 */
    		if ( algo_id_okay == false )
    		{
    			Logger2.log( 30000, this, StringDecoder.decode("")  + header.keyBits  + StringDecoder.decode("")+ header.algoId );
    		}
    		
    	}
    	catch ( IOException e)
    	{
    		// Any read failure, including end of file partway through the header, marks it
    		// invalid; fields read before the failure keep their values.
    		header.valid = false;
    	}
    	
    	/*
    	 * Also save this session
    	 */
    	session 	= header;
    	
    	// The early return for a foreign header skips the assignment above, so session only
    	// changes when the name check passed or the read failed with an IOException.
    	return header; 
    }
    
    /*
     * Writes a newly generated AES key to the given file
     */
    public static boolean generateKeyFile(File file)
    {
    	// Returns false only when no AES KeyGenerator is available; otherwise the result of
    	// FileUtils2.writeBytes decides. No init call is made, so the key size is the provider's
    	// default.
    	try
    	{
    		// generate a key
    		KeyGenerator keyGen = KeyGenerator.getInstance(KEY_ALGORITHM);
    		SecretKey sk = keyGen.generateKey();
    		 
    		// get the raw key bytes
    		byte[] rawKey = sk.getEncoded();

    		return FileUtils2.writeBytes(file, rawKey);
    	
    	}
    	catch (NoSuchAlgorithmException e ) 
    	{
    		Logger2.log( 40000, TAG, StringDecoder.decode(""));
    	}
    	
    	return false;
    }
    
    /**
     * @param listener receives the progress of file transformations
     */
	public FileEncryptor2(StatusListener listener)
    {
    	// The listener is notified from reportProgress while transformFile streams data.
    	this.listener = listener;
    }
    
	public FileEncryptor2() {
		/*
		 * Constructor for clients who want all the default values as part of the classes
		 */
	}

	/**
     * Create a new {@link FileEncryptor2} which employs symmetric AES encryption for streams, and 
     * may optionally use a password derived 256 bit key.
     * 
     * @param use256 <code>true</code> if 256 AES should be used
     * @see #FileEncryptor2()
     */
    public FileEncryptor2(boolean use256)
    {
    	this.use256 = use256;
    	
    	/*
    	 * Check if platform supports AES-256
    	 */
    	int level = ZipStreams.getRuntimeLevel(); 
    	// When 256-bit mode is requested but the runtime level is under the threshold, the
    	// instance falls back to the raw 128-bit key path and logs it, so every later key comes
    	// from makeRawKey.
    	if ( use256 && level < 162 )
    	{
    		Logger2.log( 20000, this, StringDecoder.decode("") );
    		this.use256 = false;
    	}    	
    }

    /**
     * Encrypting writes the header and then the ciphertext; decrypting reads the header, checks
     * the password hash, switches key mode if the header asks for the other one, and decrypts the
     * rest. Throws AppException with code 1 for a file without a valid header and code 2 for a
     * hash mismatch.
     */
    public void transformFile(File src, File dest, String keyAsString, boolean encrypt) throws IOException, AppException {
    	
    	// Ciphers are first built in the instance's current mode; the decrypt branch may rebuild
    	// them to fit the header.
    	if ( use256 ) 
    		 initCiphers( deriveKeyPbe(keyAsString) );
    	else 
    		 initCiphers( makeRawKey(keyAsString) );
    	
    	if ( initError != null ) throw new AppException( initError );
    	
    	InputStream 	input 	= new BufferedInputStream( new FileInputStream( src ) );
    	OutputStream 	output  = new BufferedOutputStream( new FileOutputStream( dest ) );
    	
    	// This is the whole source length, which when decrypting includes the header and padding,
    	// so decryption progress stays below 100 percent.
    	totalSize 		= src.length();
    	bytesProcessed 	= 0;
    	
        if (encrypt) 
        {
        	Logger2.log( 10000, TAG, StringDecoder.decode("") + src.getName() );
        	
        	/*
        	 * Header is in the following order:
        	 * 
        	 * 1. Algorithm String 
        	 * 2. KeyHash 
        	 * 3. Key Bits
        	 * 4. Plain size 
        	 * 5. Plain algo id 
        	 */
        	DataOutputStream dos = new DataOutputStream( output );
        	
        	// The DataOutputStream and the cipher stream both write into the same buffered output,
        	// so the header bytes land in front of the ciphertext in order.
        	dos.writeUTF( ALGORITHM );
        	dos.writeInt( keyAsString.hashCode() );
        	dos.writeInt( use256 ? 256 : 128 );
        	// The size is recorded before streaming and compared with the count encryptStream
        	// returns, so a source whose length differs from what was read makes the call throw.
        	dos.writeLong( src.length() );
        	dos.writeInt( use256 ? 2 : 1 );
        	
        	long plainSize = encryptStream(input, output);
        	
        	if ( plainSize != src.length() )
        	{
        		throw new AppException( StringDecoder.decode("") + src.getAbsolutePath() +StringDecoder.decode("")+plainSize );
        	}
        } 
        else 
        {
        	Logger2.log( 10000, TAG, StringDecoder.decode("") + src.getName() );

        	// readHeader has to read from this same input so the cipher stream below starts right
        	// after the header.
        	Header header = readHeader(keyAsString.hashCode(), input );
        	
        	/*
        	 * Is it our file? 
        	 */
        	if ( header.valid == false )
        	{
        		// Each failing branch closes both streams before throwing so the file handles are
        		// released.
        		input.close();
        		output.close();
        		throw new AppException( StringDecoder.decode(""), 1 );
        	}

        	/*
        	 * Password match?
        	 */
        	if ( header.match == false )
        	{
        		input.close();
        		output.close();
        		throw new AppException( StringDecoder.decode("")+keyAsString.hashCode()+StringDecoder.decode("")+header.keyHash, 2 );
        	}

        	/*
        	 * Create a cipher with right mode 
    		 */
        	if ( header.keyBits == 256 && use256 == false )
    		{
    			// Flipping use256 here keeps the instance in the header's mode for later calls
    			// too; for example a 128-bit instance that decrypts a 256-bit file will encrypt
    			// its next file with a derived 256-bit key.
    			use256 = true;
    			initCiphers( deriveKeyPbe( keyAsString ) );
    			if ( initError != null ) 
    			{
    				input.close();
    				output.close();
    				throw new AppException( initError );
    			}
        	}
    		else if ( header.keyBits == 128 && use256 == true )
    		{
    			// Mirror case: a 256-bit instance meeting a 128-bit header switches to the raw key
    			// and stays in that mode.
    			use256 = false;
    			initCiphers( makeRawKey( keyAsString ) );
    			if ( initError != null ) 
    			{
    				input.close();
    				output.close();
    				throw new AppException( initError );
    			}
    		}
        	
    		// decryptStream closes output itself, so the close below runs again on an already
    		// closed stream.
    		decryptStream(input, output);
        }
        

        // A failure while closing is only logged and does not reach the caller.
        try {
            input.close();
            output.close();
        }
        catch (IOException e) {
        	Logger2.log( 40000, this, e.getMessage(), e );
        }
    }

    /**
     * @return 1 file is encrypted (and the password matches, if given), 2 the password failed,
     * 0 file is not encrypted, -1 error.
     */
    public int probeFile(File file, String keyAsString) 
    {
		
    	// A missing file yields -1 before any stream is opened.
    	if ( file.exists() == false ) return -1;
    	
    	try
    	{
    		// With no key the hash is 0 and the match flag is not consulted below.
    		int 	keyHash 	= keyAsString == null ? 0 : keyAsString.hashCode();
        	
    		InputStream 	input 	= new BufferedInputStream( new FileInputStream( file ) );
        	Header 			header 	= readHeader(keyHash, input );
        	
        	input.close();
        	
        	// For example an encrypted file with the same hash gives 1, one with another hash
        	// gives 2 and a file without a header gives 0; with a null key every valid header
        	// gives 1.
        	if ( keyAsString != null )
        	{
        		if ( header.valid == true && header.match == true ) return  1;
        		if ( header.valid == true && header.match == false ) return  2;
        		if ( header.valid == false ) return  0;
        	}
        	else
        	{
        		if ( header.valid == true ) return  1;
        		if ( header.valid == false ) return  0;
        	}
    	}
    	catch (IOException e) 
    	{
    		Logger2.log( 40000, this, e.getMessage(), e );
    		return -1;
    	}
    	
    	return -1;
	}

    public long getPlainSize(File file, int keyHash) 
    {
		
    	// keyHash must be the String.hashCode of the password as written by transformFile.
    	// Results: -1 missing file, -2 no valid header, -3 hash mismatch, -4 read error, otherwise
    	// the plain size stored in the header.
    	if ( file.exists() == false ) return -1;
    	
    	try
    	{
    		InputStream 	input 	= new BufferedInputStream( new FileInputStream( file ) );
        	Header 			header 	= readHeader(keyHash, input );
        	
        	input.close();
        	
            if ( header.valid == false ) return -2;
        	if ( header.match == false ) return -3;
    		if ( header.valid == true && header.match == true ) return header.plainSize;
    	}
    	catch (IOException e) 
    	{
    		Logger2.log( 40000, this, e.getMessage(), e );
    		return -4;
    	}
    	
    	return -1;
	}

    /**
     * Convert text into AES encrypted using the supplied <code>password</code>
     * 
     * @see #decryptText(String, String)
     */
    public static String encryptString(String clearText, String password) 
    	throws AppException
    {
    	// The text is UTF-8 encoded, encrypted by encryptBytes and turned into characters by
    	// ByteEncoder; null text is treated as an empty string.
    	String encryptedText = null;
    	
    	if ( clearText == null ) clearText = "";

    	byte[] clearTextBytes 	= clearText.getBytes( StandardCharsets.UTF_8 );
    	byte[] encryptedBytes 	= encryptBytes(clearTextBytes, password);
    	
    	encryptedText 	= new String( ByteEncoder.encode(encryptedBytes));
    	
    	return encryptedText;
    }

    /**
     * @see #encryptString(String, String)
     */
    public static String decryptText(String text, String password) 
    	throws AppException
    {
    	// Rejects null text and text shorter than the password before any decoding.
    	if ( text == null || text.length() < password.length() ) throw new AppException( StringDecoder.decode("") );
    	
    	byte[] decrypted = decryptBytes( ByteEncoder.decode( text.toCharArray() ), password );
    	
    	// The decrypted bytes become a String in the platform's default charset.
    	return new String( decrypted );
    }

    public int decryptFile(File file, String password)
    {
    	// Passes on the codes of processFileInPlace: 1 success, -2 file not replaced, -3 error, -4
    	// password hash mismatch.
    	return processFileInPlace(file, password, false);
    }

    public void processFile(String srcFilename, String destfilename, String password, boolean encrypt) 
    	throws IOException, AppException 
    {
    	File src = new File( srcFilename );
    	
    	// A missing source only prints to standard error and returns, so callers get no exception
    	// for it.
    	if ( src.exists() == false ) 
    	{
    		System.err.println( StringDecoder.decode("")+ srcFilename +StringDecoder.decode("") );
    		return;
    	}
    	
    	transformFile(src, new File( destfilename ), password, encrypt);
    }
    
    public int encryptFile(File file, String password)
    {
    	// Same codes as decryptFile, with the file encrypted in place.
    	return processFileInPlace(file, password, true);
    }
    
    /*
     * Decrypts a copy of the file and returns its content
     */
    public String decryptFileToString(File inputFile, String password) throws AppException 
    {
    	// Works on a copy so the input file stays encrypted; decryptFile rewrites the temp copy in
    	// place.
    	File tempFile = TempFileManager.getInstance().newTempFile();
    	
    	boolean okay = FileInfoTool.createOperations().copyContents(inputFile, tempFile);
    	if ( okay == false ) throw new AppException(StringDecoder.decode(""));

    	int i = decryptFile( tempFile, password );
    	// Only code 1 counts as success; any other code is put into the exception message after
    	// the copy is deleted.
    	if ( i == 1 ) 
    	{
    		/*
    		 * Success: Now read the file, delete and return
    		 */
    		String s;
			try {
				s = FileUtils2.readFileAsString( tempFile );
				tempFile.delete();
				return s;
			} catch (IOException e) {
				throw new AppException(StringDecoder.decode("")+ e.getMessage() );
			}
    		
    	}
    	else
    	{
    		tempFile.delete();
    		throw new AppException(StringDecoder.decode("")+i);
    	}
    	
     }
    
    /**
     * @return 1 file is encrypted. 0 file is not encrypted. -1 error.
     * @see FileEncryptor2#verifyFile(File, int)
     */
    public int getFileStatus(File file) 
    {
    	// With a null key probeFile ignores the password, so 2 is never returned here.
    	return probeFile( file, null );
	}

	/**
     * @param inputFile
     * @param password hash code of the password
     * @return 1 password matches, -1 password failed, -2 missing file, -3 file is not encrypted, -100 unknown error
     * @see #encryptFile(File, String)
     */
    public int verifyFile(File inputFile, int password)
    {
    	try 
    	{
    		// A null or missing file gives -2 before any stream is opened.
    		if ( inputFile == null || inputFile.exists() == false ) return -2;
    		
    		InputStream input 	= new BufferedInputStream( new FileInputStream( inputFile ) );
        	// password is already a hash here, compared directly with the stored header hash.
        	Header 		header 	= readHeader( password, input );
        	
        	input.close();
        	
        	if ( header.valid == false ) return -3;
        	if ( header.match == false ) return -1;
        	return 1;
        	
    	}
    	catch ( Throwable t )
    	{
    		// Throwable is caught, so every failure, runtime errors included, ends as -100.
    		Logger2.log( 40000, this, StringDecoder.decode("")+inputFile+StringDecoder.decode("")+ t.getMessage() );
    		return -100;
    	}
    	
    }

    
    /*
     * @param file
     * @param encrypt 
     * @return 1 success, -2 file could not be replaced, -3 error, -4 password failed
     * @see #encryptFile(File, String)
     */
    private int processFileInPlace(File file, String password, boolean encrypt) 
    {
    	// The result goes to a temp file first, and the original is deleted only after
    	// transformFile finished without throwing.
    	File 	tempFile 		= TempFileManager.getInstance().newTempFile();
    	String 	preposition 	= encrypt ? StringDecoder.decode("") : StringDecoder.decode("");
    	
    	try 
    	{
    		
			transformFile(file, tempFile, password, encrypt);
			
			// Taken before the delete so the replacement keeps the original modification time.
			long lastModified = file.lastModified();
			
			// If the delete or the move fails the method returns -2; after a failed move the
			// original is already gone and the result stays in the temp file.
			boolean success = file.delete();  

			if ( success )  
			{
			    success = FileInfoTool.createOperations().move(tempFile, file);
			    
			    if ( success == true )
			    {
			    	file.setLastModified( lastModified );
			    	
			        Logger2.log( 10000, TAG, StringDecoder.decode("")+preposition+StringDecoder.decode("") + file );
			        return 1;
			    }
			    
				Logger2.log( 10000, TAG, StringDecoder.decode("") + preposition + StringDecoder.decode("") + file );
				return -2;
			}
			
			Logger2.log( 10000, TAG, StringDecoder.decode("") + preposition + StringDecoder.decode("") + file );
			return -2;

		} 
    	catch (IOException e) 
		{
			String message = StringDecoder.decode("")+preposition+StringDecoder.decode("")+file.getAbsolutePath() + StringDecoder.decode("")+e.getMessage();
	    	
			Logger2.log( 40000, this, message );
	    	Logger2.log( 10000, TAG, message );
	    	
	    	return -3;
		}
    	catch (AppException e) 
		{
    		// Code 2 is transformFile's password hash mismatch and maps to -4; every other
    		// AppException, such as code 1 for a file without a header, an init error or a size
    		// mismatch, maps to -3.
    		if ( e.getCode() == 2 )
    		{
    			String message = StringDecoder.decode("")+preposition+StringDecoder.decode("")+file.getAbsolutePath()+StringDecoder.decode("")+e.getMessage();
    			
    			Logger2.log( 40000, this, message );
    			Logger2.log( 10000, TAG, message );
    			
    			return -4;
    		}
    		
			String message = StringDecoder.decode("")+preposition+StringDecoder.decode("")+file.getAbsolutePath() + StringDecoder.decode("")+e.getMessage();
	    	
			Logger2.log( 40000, this, message );
	    	Logger2.log( 10000, TAG, message );
	    	
	    	return -3;
		}
    	catch ( Throwable t)
    	{
			// Anything else, runtime errors included, is logged and mapped to -3.
			String message = StringDecoder.decode("")+preposition+StringDecoder.decode("")+t.getMessage();
	    	
			Logger2.log( 40000, this, message );
	    	Logger2.log( 10000, TAG, message );

    		return -3;
    	}
	}

    /*
     * Encrypts or decrypts the files of a directory in place and reports each result to the handler
     */
    public void processDirectory(FileHandler handler, File dir, boolean encrypt, String password, boolean recursive)
    {
    	// listFiles returns null when dir is not a readable directory, which ends the call without
    	// notifying the handler.
    	File[] files = dir.listFiles();
    	if ( files == null ) return;
    	
    	for ( int i=0; i < files.length; i++ )
    	{
    		if ( files[i].isDirectory() )
    		{
    			// Subdirectories are skipped entirely when recursive is false.
    			if ( recursive )
    			{
    				processDirectory( handler, files[i], encrypt, password, recursive );
    			}
    		}
    		else
    		{
    			File 	file 	= files[i];
    			// The probe with the password picks the action: encrypting a plain file (0) or
    			// decrypting a matching one (1) runs processFileInPlace; a file encrypted with
    			// another password (2) gets -6 in either direction; encrypting an already matching
    			// file (1), decrypting a plain one (0) or a read error (-1) gets -5.
    			int 	status 	= probeFile( file, password );
    			int 	result;
    			
    			if ( ( encrypt && status == 0 ) || ( !encrypt && status == 1 ) )
    			{
    				result = processFileInPlace( file, password, encrypt );
    			}
    			else if ( status == 2 )
    			{
    				result = -6;
    			}
    			else
    			{
    				result = -5;
    			}
    			
    			// Every regular file is reported with its result, skipped ones included.
    			if ( handler != null ) handler.handle( file, result );
    		}
    	}
    }

    /*
     * Pads the key and uses its first 16 bytes as the AES key
     */
    private SecretKey makeRawKey(String key) 
    {
    	// 16 bytes make a 128-bit AES key.
    	int KEY_SIZE = 16;
    	
    	// A null key returns null, and Cipher.init then throws inside initCiphers, which records
    	// initError.
    	if ( key == null ) return null;
    	
    	if ( key.length() < KEY_SIZE ) 
    	{
    		key = FileUtils2.pad(key, KEY_SIZE, '0');
    	}
    	
    	// getBytes uses the platform default charset, and only the first 16 bytes are copied, so
    	// "abcdefghijklmnopqrst" uses "abcdefghijklmnop" and ignores the rest.
    	byte[] keyBytes = key.getBytes();

    	byte[] temp = new byte[KEY_SIZE];
    	
    	for ( int i=0; i< KEY_SIZE; i++) temp[i] = keyBytes[i];
    	
    	return new SecretKeySpec( temp, ALGORITHM );
    }

    /*
     * Derives a 256 bit AES key from the password
     */
    private SecretKey deriveKeyPbe(String password)
    {
    	SecretKeyFactory 	factory = null;
    	
    	try 
    	{
        	factory 	= SecretKeyFactory.getInstance(StringDecoder.decode(""));
        	// PBEKeySpec takes the salt field, an iteration count of 65536 and a 256-bit key
        	// length; the factory algorithm name comes from StringDecoder.
        	SecretKey secretKey = factory.generateSecret(new PBEKeySpec( password.toCharArray(), salt, 65536, 256 ));
        	
    		// The derived bytes are rewrapped as an AES SecretKeySpec so Cipher accepts them as an
    		// AES key.
    		return new SecretKeySpec( secretKey.getEncoded(), FileEncryptor2.ALGORITHM );
    	}
    	catch ( InvalidKeySpecException e) 
    	{
    		Logger2.log( 40000, this, StringDecoder.decode("")+ e.getMessage() );
    	}
    	catch ( NoSuchAlgorithmException e) 
    	{
    		Logger2.log( 40000,this, StringDecoder.decode("")+ e.getMessage() );
    	} 
    	
    	// null on failure; initCiphers then fails on it and sets initError.
    	return null;
    }

    private void initCiphers(SecretKey key)
    {
		try 
    	{
    		/*
    		 * Add IV (all zero bytes)
    		 */
    		if ( use256 )
    		{
				// 16 bytes is the AES block size; the same spec goes to both ciphers so decryption
				// mirrors encryption.
				byte[] 					ivBytes = new byte[16];
				IvParameterSpec 		ivSpec = new IvParameterSpec(ivBytes);
				
		        encryptor = Cipher.getInstance(StringDecoder.decode("") );
		        decryptor = Cipher.getInstance(StringDecoder.decode("") );    
		        
		        encryptor.init(Cipher.ENCRYPT_MODE, key, ivSpec);
		        decryptor.init(Cipher.DECRYPT_MODE, key, ivSpec);
    		}
    		else 
    		{
		        // "AES" alone leaves mode and padding to the provider's defaults, and no IV is
		        // supplied here.
		        encryptor = Cipher.getInstance(ALGORITHM);
		        decryptor = Cipher.getInstance(ALGORITHM);    
		        
		        encryptor.init(Cipher.ENCRYPT_MODE, key);
		        decryptor.init(Cipher.DECRYPT_MODE, key);
    		}
			
	        // The rest only logs cipher details and runs only when debug logging is on.
	        if ( Logger2.isDebugEnabled(this) == false ) return;
	        
	        // getIV returns null when the cipher's mode uses no IV, which the else branch below
	        // reports.
	        byte[] iv = encryptor.getIV();

	        Logger2.log( 10000, TAG, StringDecoder.decode("") + ( encryptor.getAlgorithm() ) +StringDecoder.decode(""));
	        Logger2.log( 10000, TAG, StringDecoder.decode("") + ( encryptor.getBlockSize() ) );
	        
	        if ( iv != null )
	        {
	        	FileUtils2.dumpBytes(StringDecoder.decode(""), iv);
	        }
	        else
	        {
	        	Logger2.log( 10000, TAG, StringDecoder.decode("") );
	        }
	        
    	}
    	catch ( Exception e )
    	{
    		Logger2.log( 40000, this, e.getMessage(), e );
    		// Any exception, a null key included, is recorded; the cipher fields may then still
    		// hold objects from an earlier call.
    		initError = e.getMessage();
    	}
    }

    /**
     * Transform the given <code>fileContent</code> to an encrypted, encoded format.
     *   
     * @param fileContent
     * @return The encoded content.
     * @throws AppException
     * @see #decodeString(String)
     */
    public static String encodeString(String fileContent)
    	throws AppException
    {
    	// null in gives null out.
    	if ( fileContent == null ) return null;
    	
    	String enc64 = new String( ByteEncoder.encode( fileContent.getBytes( StandardCharsets.UTF_8 ) ) );
    	// The password passed here must be the one decodeString passes to decryptText, or the text
    	// cannot be read back.
    	String encrypted = encryptString(enc64, "");
    	
    	return encrypted + extension;
    }
    
    /**
     * Transform the given <code>fileContent</code> in encoded format previously encoded with {@link #encodeString(String)}
     * 
     * @param fileContent
     * @return The decoded content.
     * @throws AppException
     */
    public static String decodeString(String fileContent)
    	throws AppException
    {
    	if ( fileContent == null ) return null;
    	
    	// Text without the suffix is rejected with code 5006.
    	if ( fileContent.endsWith(extension) == false ) throw new AppException(StringDecoder.decode(""),5006);
    	
    	// For example with a four-character extension and 30 characters of text, the first 26
    	// characters are kept.
    	String withoutSuffix = fileContent.substring(0, fileContent.length() - extension.length());
    	
    	String decodeDecrypted = decryptText( withoutSuffix, "" );
    	
    	// Reverses encodeString: decryptText yields the ByteEncoder text, which is decoded back to
    	// bytes and read as UTF-8.
    	return new String( ByteEncoder.decode( decodeDecrypted.toCharArray() ), StandardCharsets.UTF_8 );
    }

    /**
     * Transform the given <code>url</code> to an encrypted, encoded and url encoded format.
     *   
     * @param url
     * @return The encoded content.
     * 
     * @see #decodeString(String)
     * @see #encodeString(String)
     */
    public static String urlEncodeEncrypted(String url)
    {
    	try {
    		String enc 		= encodeString(url);
    		// Any failure is logged and the method returns an empty string instead of throwing.
    		return URLEncoder.encode(enc, "");
    	}
    	catch ( UnsupportedEncodingException e)
    	{
    		Logger2.log( 40000, TAG, StringDecoder.decode("") + e.getMessage() );
    	}
    	catch ( AppException e)
    	{
    		Logger2.log( 40000, TAG, StringDecoder.decode("") + e.getMessage() );
    	}
    	
    	return "";
    }
    
	public InputStream wrapDecryptingInput(InputStream input, String password) 
    {
    	// Both shared ciphers are rebuilt from this password in the current mode, so a stream
    	// returned earlier by any wrap method uses the same Cipher objects this call resets.
    	if ( use256 )
    		 initCiphers( deriveKeyPbe(password) );
    	else 
    		 initCiphers( makeRawKey(password) );
    	
        // Bytes read from the returned stream are decrypted as they pass through.
        return new CipherInputStream(input, decryptor);
    }

     public OutputStream wrapEncryptingOutput(OutputStream output, String password) {
    	if ( use256 )
    		 initCiphers( deriveKeyPbe(password) );
    	else 
    		 initCiphers( makeRawKey(password) );
    	
        // Bytes written to the returned stream are encrypted; closing it writes the final block.
        return new CipherOutputStream(output, encryptor);
    }

    public InputStream wrapEncryptingInput(InputStream input, String password) 
    {
    	if ( use256 )
    		 initCiphers( deriveKeyPbe(password) );
    	else 
    		 initCiphers( makeRawKey(password) );
    	
        // Reading from the returned stream yields the ciphertext of the plain input.
        return new CipherInputStream(input, encryptor);
    }

    public OutputStream wrapDecryptingOutput(OutputStream output, String password) {
    	if ( use256 )
    		 initCiphers( deriveKeyPbe(password) );
    	else 
    		 initCiphers( makeRawKey(password) );
        // Writing ciphertext to the returned stream sends plaintext to output.
        return new CipherOutputStream(output, decryptor);
    }

    public String encryptToken(String token) {
        // Uses the encryptor from the last initCiphers call, so transformFile or a wrap method
        // must have run first; crypto and encoding failures return null.
        String encodedToken = null;
        byte[] cleartext = null;
        byte[] ciphertext = null;
        try {
            cleartext = token.getBytes("");
            ciphertext = encryptor.doFinal(cleartext);
            encodedToken = new String(ByteEncoder.encode(ciphertext));
        } catch (BadPaddingException e) {
            encodedToken = null;
        } catch (IllegalBlockSizeException e) {
            encodedToken = null;
        } catch (UnsupportedEncodingException e) {
            encodedToken = null;
        }
        return encodedToken;
    }

    public String decryptToken(String encodedToken) {
        // Uses the decryptor from the last initCiphers call; crypto and encoding failures return
        // null.
        String decryptedToken = null;
        byte[] text = ByteEncoder.decode(encodedToken.toCharArray());
        byte[] deciphered = null;
        try {
            deciphered = decryptor.doFinal(text);
            decryptedToken = new String(deciphered, "");
        } catch (BadPaddingException e) {
            decryptedToken = null;
        } catch (IllegalBlockSizeException e) {
            decryptedToken = null;
        } catch (UnsupportedEncodingException e) {
            decryptedToken = null;
        }
        return decryptedToken;
    }

    /**
     * Decrypt the <code>input</code> stream and write plain byte to <code>output</code>
     */
    private void decryptStream(InputStream input, OutputStream output) throws IOException
    {
    	try 
    	{

    		// CipherInputStream decrypts while reading and returns -1 at the end, which ends the
    		// loop; totalRead counts read calls, not bytes.
    		InputStream 	decryptingInput = new CipherInputStream(input, decryptor);
        	int 			numberOfRead;
        	
        	long 			totalRead = 0L;
            while ((numberOfRead = decryptingInput.read(buffer)) >= 0) {
                output.write(buffer, 0, numberOfRead);
                
                bytesProcessed += numberOfRead;
                
                totalRead++;
                // A progress report every 300th read.
                if ( totalRead % PROGRESS_INTERVAL  == 0 )
                {
                	reportProgress();
                }
            }
            // Closing here flushes the buffered plaintext out to the destination.
            output.close();

        }
    	catch ( IOException e ) 
        {
        	// The IOException is passed on unchanged to transformFile's caller.
        	throw e;
        }
    }

    /**
     * Encrypt all the byte from <code>input</code> stream and write to <code>output</code>
     */
    private long encryptStream(InputStream input, OutputStream output) throws IOException 
    {
        long 				totalRead 			= 0;
       
        // CipherOutputStream holds back partial blocks; its close below runs the final cipher
        // step, writing the last block with padding, and closes output too.
        OutputStream 		encryptingOutput 	= new CipherOutputStream(output, encryptor);
    	int 				numberOfRead;
    	
    	long 				counter 			= 0L;
        while ((numberOfRead = input.read(buffer)) >= 0) {
            // Counts plaintext bytes, returned to transformFile for its size check.
            totalRead += numberOfRead;
            encryptingOutput.write(buffer, 0, numberOfRead);
            
            bytesProcessed += numberOfRead;
            
            counter++;
            if ( counter % PROGRESS_INTERVAL  == 0 )
            {
            	reportProgress();
            }

        }
        encryptingOutput.close();
        
        return totalRead;
    }
    
    /**
     * Convert text into AES encrypted using the supplied <code>password</code>
     * 
     * @see #decryptBytes(byte[], String)
     */
    public static byte[] encryptBytes(byte[] clearTextBytes, String password) 
    	throws AppException
    {
    	byte[] encryptedTextBytes = null;
    	
        try 
        {
            // Transformation and algorithm can be overridden through system properties, with
            // defaults otherwise.
            String transformation 	= System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            String algorithm 		= System.getProperty(StringDecoder.decode(""), ALGORITHM);
        	// The key is the raw password bytes, so their count must be a valid AES key length
        	// (16, 24 or 32) or init throws.
        	SecretKeySpec key 		= new SecretKeySpec(password.getBytes(""), algorithm);
        	
            Cipher 			cipher 	= Cipher.getInstance(transformation);

            cipher.init(Cipher.ENCRYPT_MODE, key);
            // doFinal encrypts the whole array in one step, padding included.
            encryptedTextBytes = cipher.doFinal(clearTextBytes);
            
        }
        catch (java.lang.Exception e) {
        	// Any exception becomes an AppException carrying its message and cause.
        	throw new AppException(e.getMessage(), e);
        }
        
        return encryptedTextBytes;
    }

    /**
     * @see #encryptBytes(byte[], String)
     */
    public static byte[] decryptBytes(byte[] encryptedTextBytes, String password)
        	throws AppException
        {
        	byte[] clearTextBytes = null;
        	
            try 
            {
                // Unlike encryptBytes, transformation and algorithm here are fixed and not read
                // from system properties.
                String transformation 	= StringDecoder.decode("");
                String algorithm 		= ALGORITHM;
            	SecretKeySpec key 		= new SecretKeySpec(password.getBytes(""), algorithm);
            	
                Cipher 			cipher 	= Cipher.getInstance(transformation);

                cipher.init(Cipher.DECRYPT_MODE, key);
                // Wrong keys or damaged input usually fail here, surfacing as AppException.
                clearTextBytes = cipher.doFinal(encryptedTextBytes);
            }
            catch (java.lang.Exception e) {
            	throw new AppException(e.getMessage(), e);
            }
            
            return clearTextBytes;
        }

	public static void main(String[] args) 
	{
		// Fewer than two arguments only print the usage text.
		if ( args.length < 2 )
		{
			printUsage();
			return;
		}
		
		boolean 	encrypt = true, getInfoMode = false, createKeyMode = false, encodeKeyMode = false, decodeKeyMode = false;
		// Default length of 16 passed to encodeRadix and decodeRadix unless overridden by an
		// option.
		int 		bytesLen = 0x10;
		String 		keyFilename = null, passwordString = null, srcFilename = null, dstFilename = null;
		
		int i=0; 
		// Each option that takes a value consumes the next argument with ++i; when no value
		// follows, the option drops through to the final else and main ends.
		while ( i < args.length )
		{
			String arg = args[i];
			
			if ( arg.startsWith( "" ))
			{

				if ( arg.equals( StringDecoder.decode("") ) && ( i+1 < args.length ) )
				{
					srcFilename = args[ ++i ];
				}
				else if ( arg.equals( StringDecoder.decode("") ) && ( i+1 < args.length ) )				
				{	
					String mode = args[ ++i ];
					if ( mode.equals( StringDecoder.decode("") ) )
					{
						encrypt 	= true;
					}
					else if ( mode.equals( StringDecoder.decode("") ) )
					{
						encrypt 	= false;
					}
					else 
					{
						System.err.println( StringDecoder.decode("") );
						return;
					}
				}
				else if ( arg.equals( StringDecoder.decode("") ) && ( i+1 < args.length ) )
				{
					keyFilename 	= args[ ++i ];
				}
				else if ( arg.equals( StringDecoder.decode("") ) && ( i+1 < args.length ) )
				{
					passwordString 	= args[ ++i ];
				}
				else if ( arg.equals( StringDecoder.decode("") ) && ( i+1 < args.length ) )
				{
					srcFilename 	= args[ ++i ];
					getInfoMode 	= true;
				}
				else if ( arg.equals( StringDecoder.decode("") ) && ( i+1 < args.length ) )
				{
					passwordString 	= args[ ++i ];
					decodeKeyMode 	= true;
				}
				else if ( arg.equals( StringDecoder.decode("") ) && ( i+1 < args.length ) )
				{
					passwordString 	= args[ ++i ];
					encodeKeyMode 	= true;
				}
				else if ( arg.equals( StringDecoder.decode("") ) && ( i+1 < args.length ) )
				{
					dstFilename 	= args[ ++i ];
				}
				else if ( arg.equals( StringDecoder.decode("") ) && ( i+1 < args.length ) )
				{
					String str = args[ ++i ];
					bytesLen = FileUtils2.toInt(str, 16);
				}
				else if ( arg.equals( StringDecoder.decode("") ) )
				{
					createKeyMode 	= true;
				}
				else 
				{
					// Unknown options print a message and end the program.
					System.out.println( StringDecoder.decode("")+ arg );
					return;
				}
			}
			i++;
		}
		
		/*
		 * Check for key encoding mode
		 */
		if ( encodeKeyMode && passwordString != null && passwordString.length() > 0 )
		{
			// Modes are checked in a fixed order, encode, decode, info, key creation and then
			// transform, and the first whose inputs are present wins.
			String str = FileUtils2.encodeRadix(passwordString, bytesLen);
			System.out.println( str );
			return;
		}

		/*
		 * Check for key decoding mode
		 */
		if ( decodeKeyMode && passwordString != null && passwordString.length() > 0 )
		{
			String str = FileUtils2.decodeRadix(passwordString, bytesLen);
			System.out.println( str );
			return;		
		}

		/*
		 * Check for getInfo mode
		 */
		if ( getInfoMode && srcFilename != null && srcFilename.length() > 0 )
		{
			FileEncryptor2 		fs = new FileEncryptor2();
	    	FileInputStream 	fis = null;
			
			try
			{
    			fis = new FileInputStream(srcFilename);
    	    	// Hash 0 is passed because only the header fields are printed and the match flag
    	    	// is not used.
    	    	Header header = fs.readHeader( 0, new BufferedInputStream(fis) );

    	    	if ( header.valid )
    	    	{
    	    		System.out.println( StringDecoder.decode("")+header.keyHash );
    	    		System.out.println( StringDecoder.decode("")+header.keyBits );
    	    		System.out.println( StringDecoder.decode("")+header.plainSize );
    	    		System.out.println( StringDecoder.decode("")+header.algoId );
    	    	}
    	    	else
    	    	{
    	    		System.out.println( StringDecoder.decode("") ); 
    	    	}
			}
			catch ( Exception e)
			{
				System.out.println( e.getMessage() );
			}
	    	
	    	return;
		}
		
		/*
		 * Check for key generation mode
		 */
		if ( createKeyMode && keyFilename != null && keyFilename.length() > 0 )
		{
			// Key creation needs a key file name; otherwise control falls through to the transform
			// step.
			boolean okay = generateKeyFile( new File( keyFilename ) );
			if ( okay )
				System.out.println( StringDecoder.decode("")+keyFilename );
			else
				System.err.println( StringDecoder.decode("") );
			
			return;
		}

		/*
		 * Get key from supplied file name
		 */
		if ( passwordString == null && keyFilename != null )
		{
			try {
				// The key file is read only when no password option was given.
				passwordString = FileUtils2.readKeyFile(keyFilename);
			}
			catch ( IOException e) 
			{
				System.err.println( e.getMessage() );
				return;
			}
		}


		try 
		{
			File f = null;
			
			// Without a destination the output goes to a temp file whose content is printed
			// afterwards.
			if ( dstFilename == null || dstFilename.isEmpty() )
			{
				f  = TempFileManager.getInstance().newTempFile();
				dstFilename = f.getAbsolutePath();
			}
			
			FileEncryptor2 		fs = new FileEncryptor2();
			fs.processFile(srcFilename, dstFilename, passwordString, encrypt);
		
			/*
			 * Show output if it's a temp file
			 */
			if ( f != null && f.exists() )
			{
				String outputText =  FileUtils2.readFileAsString(f);
				System.out.println();
				System.out.println( outputText );
				System.out.println();
			}
			
			System.out.println( StringDecoder.decode("") );
		}
		catch ( IOException e ) 
		{
			e.printStackTrace();
		}
		catch (AppException e ) 
		{
			// Codes 0 and 1 get their own messages; others, such as code 2 for a hash mismatch,
			// print the exception message.
			if ( e.getCode() == 0 )
			{
				System.err.println( srcFilename + StringDecoder.decode("") ); 
			}
			else if ( e.getCode() == 1 )
			{
				System.err.println( StringDecoder.decode("") ); 
			}
			else
			{
				System.err.println( e.getMessage() );
			}
		}

	}

	private static void printUsage()
	{
		// Prints a fixed set of usage lines, all taken from StringDecoder.
		System.out.println( StringDecoder.decode("") );
		System.out.println();
		System.out.println( StringDecoder.decode("") );
		System.out.println( StringDecoder.decode("") );
		System.out.println( StringDecoder.decode("") );
		System.out.println( StringDecoder.decode("") );
		System.out.println();
		System.out.println( StringDecoder.decode("") );
		System.out.println( StringDecoder.decode("") );
		System.out.println();
		System.out.println( StringDecoder.decode("") );
		System.out.println( StringDecoder.decode("") );
		System.out.println();
		System.out.println( StringDecoder.decode("") );
		System.out.println( StringDecoder.decode("") );
		System.out.println();
		System.out.println( StringDecoder.decode("") );
		System.out.println( StringDecoder.decode("") );
	}

	/**
	 * Compute the % done and report the work to client GUI and dump it to log file.
	 */
	private void reportProgress()
	{
		// A zero-length source only logs and returns, which avoids dividing by zero.
		if ( totalSize == 0 )
		{
			Logger2.log( 10000, TAG, StringDecoder.decode("") );
			return;
		}
		
		// The division is done in long arithmetic, so percent is whole before widening to double:
		// 1,228,800 bytes of 4,915,200 gives 122,880,000 / 4,915,200 = 25, so 25.0.
		double percent = ( bytesProcessed * 100 ) / totalSize;		
		Logger2.log( 10000, TAG, StringDecoder.decode("") + percent );
		
		if ( listener == null ) return;
		
		// The listener receives code 0 and the whole-number percent.
		listener.notifyCode(0, (int) percent);
	}
}
