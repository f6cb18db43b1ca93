/*
 * Encrypts and decrypts strings and byte streams with a pair of javax.crypto Cipher objects that
 * each constructor sets up once and every later call reuses. One constructor derives a
 * password-based key from a pass phrase; the other takes a ready SecretKey and pairs it with an
 * IV. encrypt and decrypt push a whole string through doFinal and convert between cipher bytes and
 * text with ByteEncoder, while encryptStream and decryptStream route a stream through
 * CipherOutputStream or CipherInputStream. main parses flags and then either writes a fresh DES
 * key file through writeNewKeyFile or passes the file names to processFiles, which reads the key
 * bytes and lets processFile build an instance and stream the file in the chosen direction.
 */
package com.velronia.util;

import unnamed.StringDecoder;
import com.velronia.core.log.Logger2;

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
import java.security.spec.InvalidKeySpecException;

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

/**
 * This class uses Java provided encryption/decryption algorithms. Classes Cipher,
 * CipherOutputStream and CipherInputStream provide pretty easy mechanism to encrypt
 * or decrypt. 
 */
public class FileEncryptor3 {

    /**
     * Both constructors set this to an eight-byte array, but only the pass-phrase constructor uses
     * it, passing it to both PBEKeySpec and PBEParameterSpec.
     */
    byte[] salt;
    /**
     * The key spec and the parameter spec must use the same count, and text can only be decrypted
     * with the count it was encrypted with.
     */
    int iterationCount = 19;

    /**
     * Each cipher is initialized once in a constructor and stays in its mode; doFinal returns a
     * cipher to its initialized state, so one instance can handle many strings.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    private static final String CHARSET = ""; // Character set used to decode/encode byte streams 

    private static final String TRANSFORMATION = ""; // Transformation used for key file based ciphers

    /**
     * encryptStream and decryptStream share this one buffer, so two stream calls on the same
     * instance must not run at once.
     */
    private byte[] buffer = new byte[1024];

    /**
     * Both ciphers get the same derived key and the same PBEParameterSpec, so decrypt on an
     * instance built from the same pass phrase reverses encrypt. A null passPhrase fails at
     * toCharArray, outside the try. A checked exception from key or cipher setup is logged at
     * level 40000 and the constructor still returns.
     */
    public FileEncryptor3( String passPhrase ) {
        salt = new byte[]{0,0,0,0,0,0,0,0}; 
        try { 
            PBEKeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, iterationCount);
            SecretKey key = SecretKeyFactory.getInstance(StringDecoder.decode("")).generateSecret(keySpec);
            encryptCipher = Cipher.getInstance(key.getAlgorithm());
            decryptCipher = Cipher.getInstance(key.getAlgorithm());
            PBEParameterSpec pbeParameterSpec = new PBEParameterSpec(salt, iterationCount);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, pbeParameterSpec);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, pbeParameterSpec);
            
        } catch (InvalidAlgorithmParameterException e) {
            Logger2.log(40000, this, e.getMessage(), e );
        } catch (InvalidKeySpecException e) {
            Logger2.log(40000, this, e.getMessage(), e );
        } catch (NoSuchPaddingException e) {
            Logger2.log(40000, this, e.getMessage(), e );
        } catch (NoSuchAlgorithmException e) {
            Logger2.log(40000, this, e.getMessage(), e );
        } catch (InvalidKeyException e) {
            Logger2.log(40000, this, e.getMessage(), e );
        }
    }
    
    /**
     * writeNewKeyFile generates keys for this algorithm and processFile wraps raw key bytes as
     * this algorithm, so key files written and read by main match.
     */
    private static final String ALGORITHM = "DES"; 

    /**
     * The same IvParameterSpec goes to both ciphers, so decrypting with the same key and IV undoes
     * the encryption; eight IV bytes match the eight-byte DES block.
     */
    public FileEncryptor3( SecretKey key ) {
        salt = new byte[]{0,0,0,0,0,0,0,0};

        byte[] iv = { // hardcoded IV
                0, 0, 0, 0,
                0, 0, 0, 0
                };
        IvParameterSpec ivSpec = new IvParameterSpec( iv );

        try {
            encryptCipher = Cipher.getInstance( TRANSFORMATION );
            decryptCipher = Cipher.getInstance( TRANSFORMATION );
            encryptCipher.init( Cipher.ENCRYPT_MODE, key, ivSpec );
            decryptCipher.init( Cipher.DECRYPT_MODE, key, ivSpec );
        } catch (InvalidAlgorithmParameterException e) {
            Logger2.log(40000, this, e.getMessage(), e );
        } catch (NoSuchPaddingException e) {
            Logger2.log(40000, this, e.getMessage(), e );
        } catch (NoSuchAlgorithmException e) {
            Logger2.log(40000, this, e.getMessage(), e );
        } catch (InvalidKeyException e) {
            Logger2.log(40000, this, e.getMessage(), e );
        }
    }

    /**
     * Closing the CipherOutputStream is what runs the final doFinal, which writes the last padded
     * block and closes the wrapped stream; without the close the output would be cut short. The
     * input stream is left open.
     */
    public void encryptStream( InputStream is, OutputStream os ) {
        try {
            os = new CipherOutputStream(os, encryptCipher);
            int count;            
            // read returns -1 only at end of stream; a count of 0 just writes nothing and loops
            // again.
            while ((count = is.read(buffer)) >= 0) {
                os.write(buffer, 0, count);
            }
            os.close();

        } catch (IOException e) {
        }
    }

    /**
     * CipherInputStream decrypts as it is read and releases the final unpadded block when the
     * wrapped stream ends; os is closed afterwards, but is is not.
     */
    public void decryptStream( InputStream is, OutputStream os ) {
        try {

            is = new CipherInputStream( is, decryptCipher);
            int count;
            while ((count = is.read(buffer)) >= 0) {
                os.write(buffer, 0, count);
            }
            os.close();

        } catch (IOException e) {
        }
    }

    /**
     * Returns null if unsuccessful
     * @param str
     * @return
     */
    public String encrypt(String str) {
        // doFinal pads and encrypts the whole byte array in one step. An encoding, block-size or
        // padding exception falls through to the null return.
        try {
            // Encode the string into bytes
            byte[] utf8 = str.getBytes(CHARSET);

            // Encrypt
            byte[] enc = encryptCipher.doFinal(utf8);

            // Encode bytes to get a string
            return new String(ByteEncoder.encode(enc));

        } catch (UnsupportedEncodingException e) {
            
        } catch (IllegalBlockSizeException e) {
            
        } catch (BadPaddingException e) {
        }
        return null;
    }

    /**
     * Returns null if unsuccessful   
     * @param str
     * @return
     */
    public String decrypt(String str) {
        // Reverses encrypt: text to bytes with ByteEncoder, then doFinal, then bytes to a string.
        // A wrong key or altered input usually raises BadPaddingException, which gives null.
        try {
            // Decode the string to get bytes
            byte[] dec = ByteEncoder.decode(str.toCharArray());

            // Decrypt
            byte[] utf8 = decryptCipher.doFinal(dec);

            // Decode the bytes into a string
            return new String(utf8, CHARSET);

        } catch (UnsupportedEncodingException e) {
            
        } catch (IllegalBlockSizeException e) {
            
        } catch (BadPaddingException e) {
        }
        return null;
    }


    public static void main( String[] args ) {
        // Any call with fewer than three arguments prints usage and stops.
        if ( args.length < 3 ) {
            printUsage();
            return;
        }

        String infile = null;
        String outfile = null;
        String keyfile = null;
        boolean encrypt = true;
        boolean generate = false;

        String str;
        // A flag that takes a value consumes the next argument with ++i, so a value is never read
        // as a flag. If that value is missing, the flag falls through to the later branches.
        for( int i = 0; i < args.length; i++ ) {
            str = args[i];
            if ( str.startsWith( "" ) ) {
                if ( str.equals( StringDecoder.decode("") ) && i+1 < args.length) {
                    infile = args[++i];
                } else if ( str.equals( StringDecoder.decode("") ) && i+1 < args.length) {
                    String action = args[++i];
                    if ( action.equals( StringDecoder.decode("") ) ) {
                        encrypt = true;
                    } else if ( action.equals( StringDecoder.decode("") ) ) {
                        encrypt = false;
                    } else {
                        System.err.println( StringDecoder.decode("") );
                        return;
                    }
                } else if ( str.equals( StringDecoder.decode("") ) && i+1 < args.length) {
                    keyfile = args[++i];                    
                } else if ( str.equals( StringDecoder.decode("")) && i+1 < args.length) {
                    outfile = args[++i];
                } else if ( str.equals( StringDecoder.decode("") ) ) {
                    generate = true;
                } else {
                    System.out.println( StringDecoder.decode("") + str);
                    return;
                }
            }
        }

        // The generate flag wins: with a key file name given, a key is written and nothing is
        // encrypted or decrypted, even if an input file was named.
        if ( generate && keyfile != null && keyfile.length() > 0 ) {
            if ( writeNewKeyFile( new File( keyfile ) ) ) {
                System.out.println( StringDecoder.decode("") + keyfile);
            } else {
                System.err.println( StringDecoder.decode("") );
            }            
            return;
        } else {
            processFiles( infile, outfile, keyfile, encrypt );
        }

        System.out.println( StringDecoder.decode("") );

    }

    /**
     * Returns the result of FileUtils.writeBytes, or false when no DES KeyGenerator is available.
     */
    public static boolean writeNewKeyFile( File keyFile ) {
        try {
            SecretKey key = KeyGenerator.getInstance( ALGORITHM ).generateKey();
            return FileUtils.writeBytes( keyFile, key.getEncoded() );
        } catch (NoSuchAlgorithmException e) {
            Logger2.log(40000, "", StringDecoder.decode("") );
        }
        return false;
    }

    /**
     * A missing input file only prints an error. processFile's FileNotFoundException is also an
     * IOException, so an output file that can't be opened reaches the same handler as a key read
     * failure.
     */
    private static void processFiles(String infile, String outfile, String keyfile, boolean encrypt ) {
        File in = new File( infile );
        File key = new File( keyfile );

        if ( ! in.exists() ) {
            System.err.println( StringDecoder.decode("") + infile + StringDecoder.decode("") );
        } else {
            try {
                byte[] keyBytes = FileUtils.readFileBytes(key);
                processFile( in, new File( outfile ), keyBytes, encrypt );

            }  catch (IOException e) {
                System.err.println( StringDecoder.decode("") + keyfile + StringDecoder.decode(""));               
            }            
        }
    }

    /**
     * encryptStream and decryptStream already close os; the close here is needed to release is,
     * which neither of them closes.
     */
    private static void processFile( File infile, File outfile, byte[] keyBytes, boolean encrypt) throws FileNotFoundException {
        SecretKeySpec keySpec = new SecretKeySpec( keyBytes, ALGORITHM );

        FileEncryptor3 encryptor = new FileEncryptor3( keySpec );

        InputStream is = new BufferedInputStream( new FileInputStream( infile ) );
        OutputStream os = new BufferedOutputStream( new FileOutputStream( outfile ) );

        if ( encrypt ) {
            // Encryption direction
            System.out.println( StringDecoder.decode("") + infile.getName() );
            encryptor.encryptStream( is, os );

        } else {
            // Decryption direction
            System.out.println( StringDecoder.decode("") + infile.getName() );
            encryptor.decryptStream( is, os);

        }

        try {
            is.close();
            os.close();
        }  catch (IOException e) {
            System.err.println( e.getMessage() );
        }
    }


	private static void printUsage() {
		System.out.println( StringDecoder.decode("") );
	}
}
