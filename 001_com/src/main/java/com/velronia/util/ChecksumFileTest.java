/*
 * JUnit 3 test case for FileEncryptor2. It covers in-place file encryption and decryption round
 * trips, probe and status codes, stream and byte-array round trips, and the static string helpers.
 * Paths, passwords and expected strings are obtained through unnamed.L.m calls.
 */
package com.velronia.util;

import com.velronia.errors.AppException;
import com.velronia.files.FileInfoTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import junit.framework.TestCase;

public class ChecksumFileTest extends TestCase {
	/**
	 * Tests for checksum file.
	 *
	 */

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	
	/**
	 * Records fIn's modification time, size and hash first, so the final assertions can show that
	 * encrypting and decrypting in place restores the file exactly, timestamp included.
	 */
	public void testCompareFiles() {
		File fIn = new File( unnamed.L.m(""), unnamed.L.m("") );
		File fOut = new File( unnamed.L.m(""), unnamed.L.m("") );
		File fSmall1 = new File( unnamed.L.m(""), unnamed.L.m("") );
		File fSmall2 = new File( unnamed.L.m(""), unnamed.L.m("") );
	
		try {
			long lModOrig = fIn.lastModified();
			
			long lSizeOrig = fIn.length();
			String sHashOrig = HashUtil.hashFile( fIn );
			
			FileEncryptor2 fe;
			FileInfoTool.createOperations();
			
			// Deleting and rewriting the small files gives each run known content whatever earlier
			// runs left behind.
			if ( fSmall1.exists() ) {
				fSmall1.delete();
			}
			FileUtils.writeText( fSmall1, unnamed.L.m("") );

			
			if ( fSmall2.exists() ) {
				fSmall2.delete();
			}
			FileUtils.writeText( fSmall2, unnamed.L.m("") );
			
			System.out.println( unnamed.L.m("") + System.getProperty(unnamed.L.m("")) );
			// Captured before encryption; the length checks below compare each decrypted result
			// against this size.
			long fileSize = fSmall1.length();
			// Encrypting with an instance built with true and decrypting with a default one, then
			// the reverse, requires files from either constructor setting to decrypt under the
			// other; 1 is the expected success code.
			assertEquals( 1, (fe = new FileEncryptor2(true)).encryptFile( fSmall1, unnamed.L.m("") ) );
			assertEquals( 1, (fe = new FileEncryptor2()).decryptFile( fSmall1, unnamed.L.m("") ) );
			assertEquals( fileSize, fSmall1.length());	// assert that we have gotten back our original file 
			
			assertEquals( 1, (fe = new FileEncryptor2()).encryptFile( fSmall1, unnamed.L.m("") ) );
			assertEquals( 1, (fe = new FileEncryptor2(true)).decryptFile( fSmall1, unnamed.L.m("") ) );
			assertEquals( fileSize, fSmall1.length());	// assert that we have gotten back our original file 
			
			assertEquals( 1, (fe = new FileEncryptor2()).encryptFile( fSmall2, "" ) );
			
			fe = new FileEncryptor2();
			// fIn stays encrypted through the probe and status checks and is restored only by the
			// last decryptFile call.
			assertEquals( 1, fe.encryptFile( fIn, "" ) );
			// Expected codes: probeFile gives 1 with the password fIn was encrypted with, 2 for
			// the next password argument and 0 for fOut; getFileStatus gives 1 for fIn and 0 for
			// fOut.
			assertEquals( 1, fe.probeFile( fIn, "" ) );
			assertEquals( 2, fe.probeFile( fIn, unnamed.L.m("") ) );
			assertEquals( 0, fe.probeFile( fOut, unnamed.L.m("") ) );
			assertEquals( 1, fe.getFileStatus( fIn ) );
			assertEquals( 0, fe.getFileStatus( fOut ) );
			// The later success and the unchanged hash both require this -4 attempt to leave fIn
			// as it was.
			assertEquals( -4, fe.decryptFile( fIn, unnamed.L.m("") ) );
			
			assertEquals( 1, fe.decryptFile( fIn, "" ) );
			assertEquals( lModOrig, fIn.lastModified() );
			assertEquals( lSizeOrig, fIn.length() );
			assertEquals( sHashOrig, HashUtil.hashFile( fIn ) );
		} catch(Exception e) {
			fail( e.getMessage() );
		}
	}
	
	
	/**
	 * The first decryptFileToString call must return text containing the expected marker; the
	 * second must throw AppException, otherwise fail() is reached.
	 */
	public void testErrorHandling() {
		File fIn = new File( unnamed.L.m("") );
		String sida;
		
		FileEncryptor2 fe = new FileEncryptor2();
		try {
			assertTrue( (sida = fe.decryptFileToString( fIn, unnamed.L.m("") )).contains( unnamed.L.m("") ) );
		} catch(AppException e) {
			e.printStackTrace();
		}
		
		try {
			fe.decryptFileToString( fIn, unnamed.L.m("") );
			fail( unnamed.L.m("") );
		} catch(AppException e) {
			System.out.println( e.getMessage() );
		}
	}
	
	/**
	 * Encrypts text into memory through the output wrapper and reads it back through the input
	 * wrapper; close() runs before toByteArray() so every written byte reaches baos1.
	 */
	public void testStreamRoundTrip() {
		try {
			String sPass = "";
			String sText = FileUtils.readText( new File( unnamed.L.m(""), unnamed.L.m("") ) );

			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			OutputStream oss = new FileEncryptor2(true).wrapEncryptingOutput( baos1, sPass );
			oss.write( sText.getBytes(StandardCharsets.UTF_8));
			oss.close();

			byte[] baW = baos1.toByteArray();
			ByteArrayInputStream bais = new ByteArrayInputStream(baW);
			InputStream iss = new FileEncryptor2(true).wrapDecryptingInput( bais, sPass );

			String sTextProc = FileUtils.readStreamText( iss );
			
			assertEquals( sText, sTextProc );
			
			System.out.println( unnamed.L.m("") + sText.length() + unnamed.L.m("") + baW.length );
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * getBytes() and new String() both use the platform default charset, so the same charset
	 * applies on both sides of the round trip.
	 */
	public void testByteRoundTrip() {
		String sPass = unnamed.L.m("");
		String sText = unnamed.L.m("");
		
		try {
			byte[] baI = sText.getBytes();
			
			byte[] baW = FileEncryptor2.encryptBytes(baI, sPass);
			byte[] baR = FileEncryptor2.decryptBytes(baW, sPass);
			
			String sTextProc = new String(baR); 
			assertEquals( unnamed.L.m(""), sTextProc );
			System.out.println( unnamed.L.m("") + baI.length + unnamed.L.m("") + baW.length );
		} catch(AppException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Comparing against a fixed string requires urlEncodeEncrypted to give the same output for the
	 * same input on every call.
	 */
	public void testStringRoundTrip() {
		String sPass = unnamed.L.m("");
		
		String sRCrypt = FileEncryptor2.urlEncodeEncrypted(sPass);
		
		assertEquals( unnamed.L.m(""), sRCrypt );
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testDecodeString() {
		String sCrypt = unnamed.L.m("");
		try {
			assertEquals( "", FileEncryptor2.decodeString(sCrypt) );
		} catch(AppException e) {
			e.printStackTrace();
		}
	}

}
