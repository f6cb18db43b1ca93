package com.velronia.storage.journal;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class FileBackupTest extends TestCase {

	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	@SuppressWarnings("nls")
	private File createFixture( final String fileName ) {
		
		
		File f = new File( unnamed.A.j(""), fileName );
		if ( f.exists() ) {
			f.delete();
		}
		
		String text = unnamed.A.j("") + fileName + unnamed.A.j("") + FileUtils2.randomString( FileUtils2.randomInt( 1, 50 ) );
		FileUtils2.writeFile( f, text );
		
		return f;
	}
	
	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	@SuppressWarnings("nls")
	public void testTempNameRoundTrip() {
		File f = new File( unnamed.A.j(""), unnamed.A.j("") );
		File g = new FileBackup().tempNameFor( f );
		
		assertTrue( f.getName().length() < g.getName().length() );
		assertEquals( new FileBackup().withoutExtension( g ).getName(), f.getName() );
	}
	
	@SuppressWarnings("nls")
	/**
	 * Tests 2 variations: backup and delete
	 */
	public void testBackupAndDeleteCounts() {
		
		
		File f = createFixture( unnamed.A.j("") ); 
		File g = createFixture( unnamed.A.j("") );
		File h = createFixture( unnamed.A.j("") );
		
		FileBackup fb = new FileBackup();
		assertTrue( fb.backupFile( f ) );
		assertTrue( fb.backupFile( g ) );
		assertTrue( fb.backupFile( h ) );

		// This should make sure that the backup files 
		// ("copies") have been made
		assertFalse( f.exists() );
		assertFalse( g.exists() );
		assertFalse( h.exists() );
		assertEquals( 3, fb.deleteBackups() );

		// Variation 2
		File f2 = createFixture( unnamed.A.j("") ); 
		File g2 = createFixture( unnamed.A.j("") );
		File h2 = createFixture( unnamed.A.j("") );

		FileInputStream fis = null;
		try {
			fis = new FileInputStream( g2 );
			
			// Read so that the file is open
			fis.read();
			
		} catch ( IOException e ) {
			fail( e.getMessage() );
			return;
		}
		
		fb = new FileBackup();
		assertTrue( fb.backupFile( f2 ) );
		assertFalse( fb.backupFile( g2 ) );
		assertTrue( f2.exists() ); 	// Restored by the rollback
		assertTrue( g2.exists() ); 	// Locked 
		assertTrue( h2.exists() );
		
		// The rollback restored the backed up files,
		// so there are no backup files left
		assertEquals( 0, fb.deleteBackups() );

		try {
			fis.close();
		} catch (IOException e) {
			fail( e.getMessage() );
		}
		
		// After closing fis, delete everything
		f2.delete();
		g2.delete();
		h2.delete();
	}
	
	@SuppressWarnings("nls")
	public void testReplaceFile() {
		
		File f = createFixture( unnamed.A.j("") );
		File g = createFixture( unnamed.A.j("") );
		long lastSize = g.length();
		
		FileBackup fb = new FileBackup();
		assertTrue( fb.replaceFile( f, g ) );
		
		assertFalse( g.exists() );
		assertEquals( f.length(), lastSize );
		assertEquals( 1, fb.deleteBackups() );
		f.delete();
		
		
		File f2 = new File( unnamed.A.j(""), unnamed.A.j("") );
		File g2 = createFixture( unnamed.A.j("") );

		fb = new FileBackup();
		assertTrue( fb.replaceFile( f2, g2 ) );
		assertFalse( g2.exists() );
		assertEquals( 0, fb.deleteBackups() );
		f2.delete();

		File f3 = createFixture( unnamed.A.j("") );
		File g3 = createFixture( unnamed.A.j("") );
		File h3 = createFixture( unnamed.A.j("") );
		File i3 = createFixture( unnamed.A.j("") );
		File j3 = createFixture( unnamed.A.j("") );
		File k3 = createFixture( unnamed.A.j("") );
		
		/*
		Replace f3 with g3 and j3 with k3.

		Simulate an error with a locked h3 so that a roll back will be issued.
		Since f3 and j3 were successfully replaced, they will be rolled back.
		*/
		fb = new FileBackup();
		assertTrue( fb.replaceFile( f3, g3 ) );
		assertTrue( fb.replaceFile( j3, k3 ) );
		assertFalse( g3.exists() );
		assertTrue( f3.exists() );
		assertFalse( k3.exists() );
		assertTrue( j3.exists() );
	
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream( h3 );

			// Read so that the file is open
			fis.read();
			
		} catch ( IOException e ) {
			fail( e.getMessage() );
			return;
		}
		
		// This one should simulate the error
		assertFalse( fb.replaceFile( h3, i3 ) );
		
		// The replacement was never moved
		assertTrue( i3.exists() );
		
		assertTrue( f3.exists() );
		assertTrue( g3.exists() );
		assertTrue( h3.exists() );

		assertEquals( unnamed.A.j(""), f3.getName() );
		assertEquals( unnamed.A.j(""), g3.getName() );
		
		// After the roll back no backup files are left
		assertEquals( 0, fb.deleteBackups() );

		try {
			fis.close();
		} catch (IOException e) {
			fail( e.getMessage() );
		}
		
		// After closing fis, delete everything
		f3.delete();
		g3.delete();
		h3.delete();
		i3.delete();
		j3.delete();
		k3.delete();
	}


}
