package com.velronia.store;

import com.velronia.storage.journal.FileBackup;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class FileOperationTest extends TestCase {
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Tests adding files to a file set, including a file that is held open by a stream.
	 */
	public void testFileRemoval(){
		File f1 = createFile( StringDecoder.decode("") );
		File f2 = createFile( StringDecoder.decode("") );
		File f3 = createFile( StringDecoder.decode("") );
		
		FileBackup fs = new FileBackup();
		assertTrue( fs.backupFile( f1 ));
		assertTrue( fs.backupFile( f2 ));
		assertTrue( fs.backupFile( f3 ));

		// The files should be removed from the file system
		assertFalse( f1.exists() );
		assertFalse( f2.exists() );
		assertFalse( f3.exists() );
		
		// Check the summary
		assertEquals( 3, fs.deleteBackups() );
		
		File f4 = createFile( StringDecoder.decode("") );
		File f5 = createFile( StringDecoder.decode("") );
		File f6 = createFile( StringDecoder.decode("") );

		// Keep the second file open while it is added
		FileInputStream in;
		try{
			in = new FileInputStream( f5 );
			in.read();
		}catch( IOException e ){
			fail( e.getMessage() );
			return;
		}
		
		
		fs = new FileBackup(); // reset
		assertTrue( fs.backupFile( f4 ));
		assertFalse( fs.backupFile( f5 ));
		assertTrue( f4.exists() );
		assertTrue( f5.exists() );
		assertTrue( f6.exists() );
		
		// Check the summary
		assertEquals( 0, fs.deleteBackups() );

		// Release the stream
		try{
			in.close();
		}catch( IOException e ){
			fail( e.getMessage() );
		}
		
		f4.delete();
		f5.delete();
		f6.delete();
		
	}

	/**
	 * A marked file gets a longer name, and unmarking it gives back the original name.
	 */
	public void testFileNameConversion(){
		File file = new File( StringDecoder.decode( "" ), StringDecoder.decode( "" ));
		File marked = new FileBackup().tempNameFor( file );
		assertTrue( file.getName().length() < marked.getName().length() );
		assertEquals( new FileBackup().withoutExtension( marked ).getName(), file.getName() );
	}

	/**
	 * Merging of files, including a source that is held open by a stream
	 */
	public void testMergeFiles(){
		File source = createFile( StringDecoder.decode("") );
		File target = createFile( StringDecoder.decode("") );
		long targetLength = target.length();
		
		
		FileBackup fs = new FileBackup();
		assertTrue( fs.replaceFile( source, target )); // Merge to target
		assertFalse( target.exists() );
		assertEquals( source.length(), targetLength );
		
		assertEquals( 1, fs.deleteBackups() ); // One file should have been merged
		source.delete(); // source no longer needed
		
		source = new File( StringDecoder.decode( "" ), StringDecoder.decode( "" ));
		target = createFile( StringDecoder.decode( "" ));
		
		fs = new FileBackup();
		assertTrue( fs.replaceFile( source, target )); // Merge to target
		assertFalse( target.exists() );
		assertEquals( 0, fs.deleteBackups() );
		source.delete(); // source no longer needed

		
		// Merge two pairs of files
		File s1 = createFile( StringDecoder.decode( "" ));
		File t1 = createFile( StringDecoder.decode( "" ));
		
		File s2 = createFile( StringDecoder.decode( "" ));
		File t2 = createFile( StringDecoder.decode( "" ));
		File t3 = createFile( StringDecoder.decode( "" ));
		File t4 = createFile( StringDecoder.decode( "" ));
		
		fs = new FileBackup();
		assertTrue( fs.replaceFile( s1, t1 )); // Merge to target
		assertTrue( fs.replaceFile( t3, t4 )); // Merge to target
		assertFalse( t1.exists() );
		assertTrue( s1.exists() );
		
		assertFalse( t4.exists() );
		assertTrue( t3.exists() );
		
		// Keep the source open while it is merged
		FileInputStream in;
		try{
			in = new FileInputStream( s2 );
			in.read();
		}catch( IOException e ){
			fail( e.getMessage() );
			return;
		}
		assertFalse( fs.replaceFile( s2, t2 )); // Merge to target
		assertTrue( t2.exists() );
		assertTrue( s1.exists() );
		assertTrue( t1.exists() );
		assertTrue( s2.exists() );
		
		assertEquals( StringDecoder.decode( "" ), s1.getName() );
		assertEquals( StringDecoder.decode( "" ), t1.getName() );
		assertEquals( 0, fs.deleteBackups() );
		
		// Release the stream
		try{
			in.close();
		}catch( IOException e ){
			fail( e.getMessage() );
		}
		
		s1.delete();
		t1.delete();
		s2.delete();
		t2.delete();
		t3.delete();
		t4.delete();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * Create a file with a given name and some random content.
	 * @param fileName the name of the file to be created
	 * @return the File object reference to the created file
	 */
	private File createFile( String fileName ){
		File file = new File( StringDecoder.decode( "" ), fileName );
		if( file.exists() ){
			file.delete();
		}
		
		// Write in some arbitrary data
		StringBuffer sb = new StringBuffer( StringDecoder.decode( "" ));
		sb.append( fileName );
		sb.append( StringDecoder.decode( "" ));
		sb.append( FileUtils2.randomString( FileUtils2.randomInt( 1, 50 )));
		FileUtils2.write( file, sb.toString() );
		return file;
	}
}
