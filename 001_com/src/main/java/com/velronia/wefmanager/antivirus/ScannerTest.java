/*
 * Integration test against the live antivirus configuration that expects exactly three providers.
 * It writes SocketChecker.buildToken() into a new temp file and asserts that the command-line
 * provider (type 3) and the ClamAv provider (type 1) both report that file infected. A disabled
 * provider is not scanned, and a note is printed instead. Each lookup is cast to Scanner2, so a
 * provider of another kind fails with ClassCastException.
 */
package com.velronia.wefmanager.antivirus;

import com.velronia.util.FileUtils2;
import com.velronia.util.SocketChecker;
import com.velronia.util.TempFileManager;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import com.velronia.wefmanager.scanner.AntiVirusConfig;
import com.velronia.wefmanager.scanner.ScanResult;
import com.velronia.wefmanager.scanner.VirusScanner;

import unnamed.StringDecoder;

public class ScannerTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testScan() {
		List<VirusScanner> scanners = AntiVirusConfig.getInstance().getProviders();
		Assert.assertEquals( 3, scanners.size());
	
		// Get test file
		String dir = StringDecoder.decode( "");
		String name = StringDecoder.decode( "");
		File file = new File( dir, name);
		
		// Command line scanner
		file = TempFileManager.getInstance().newTempFile();
		FileUtils2.writeString( file, SocketChecker.buildToken());
		Scanner2 av = (Scanner2) AntiVirusConfig.getInstance().getProviderByType( 3);
		Assert.assertNotNull( av);
		if( av.isEnabled()) {
			if( file.exists()) {
				ScanResult result = av.scan( file);
				Assert.assertTrue( result.isInfected());
				System.out.println( new StringBuilder( StringDecoder.decode( "")).append( result.getOutput()).toString());
			}
		}else {
			System.out.println( StringDecoder.decode( ""));
		}
		
		// Clam
		av = (Scanner2) AntiVirusConfig.getInstance().getProviderByType( 1);
		Assert.assertNotNull( av);
		if( av.isEnabled()) {
			if( file.exists()) {
				ScanResult result = av.scan( file);
				Assert.assertTrue( result.isInfected());
				System.out.println( new StringBuilder( StringDecoder.decode( "")).append( result.getOutput()).toString());
			}
		}else {
			System.out.println( StringDecoder.decode( ""));
		}
	}

}
