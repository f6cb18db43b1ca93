package com.velronia.util;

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

import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

//~--- classs ---------------------------------------------------------------------------------

/**
 * Encrypts files with Blowfish and writes random Blowfish key files.
 */
public class BlowfishCrypter {
    private static final String ALGORITHM     = "Blowfish";
    private static final String LOGGER_SOURCE = "com.velronia.w.i.rC";

    //~--- methods ------------------------------------------------------------------------------

    /**
     * Returns a key based on the given string.
     *
     * The bytes of the string are used as the key material.
     *
     * @param str Base string to use for encryption.
     * @return secret key used by Cypher.
     */
    private SecretKey buildKey(String str) {
        return new SecretKeySpec(str.getBytes(), ALGORITHM);
    }

    private void encryptFile(File fileToEncrypt, File encryptedFile, String key) {
        SecretKey    secretKey = buildKey(key);
        byte[]       encoded   = secretKey.getEncoded();
        SecretKeySpec skeySpec = new SecretKeySpec(encoded, ALGORITHM);

        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            InputStream  is  = new BufferedInputStream(new FileInputStream(fileToEncrypt));
            OutputStream out = new BufferedOutputStream(new FileOutputStream(encryptedFile));

            copyThrough(cipher, is, out);
            System.out.println(StringDecoder.decode(""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        BlowfishCrypter pe = new BlowfishCrypter();

        pe.encryptFile(new File(StringDecoder.decode("")), new File(StringDecoder.decode("")),
                       StringDecoder.decode(""));
    }

    /**
     * Creates a random secret key for blowfish encyption and saves it in the given file.
     *
     * @return false in case the file was not written or the algorithm not supported.
     */
    public static boolean writeKeyFile(File file) {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
            SecretKey    skey = kgen.generateKey();

            return FileUtils2.writeBytes(file, skey.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            PerfLog.logAt(40000, LOGGER_SOURCE, StringDecoder.decode(""));

            return false;
        }
    }

    /**
     * Encrypts all bytes from the input stream into the output stream and then
     * closes the output stream. An I/O error ends the transfer silently.
     *
     * @param cipher
     *            the initialized cipher
     * @param is
     *            the input stream to read from
     * @param os
     *            the output stream to write to
     */
    public void copyThrough(Cipher cipher, InputStream is, OutputStream os) {
        byte[] buffer = new byte[1024];
        int    len;

        try {
            os = new CipherOutputStream(os, cipher);

            while ((len = is.read(buffer)) >= 0) {
                os.write(buffer, 0, len);
            }

            os.close();
        } catch (IOException e) {

            // The exception ends the transfer.
        }
    }
}
