/*
 * Checks that DailyFileWriter keeps every line when 20 threads write to it at once, by counting
 * the lines of its current file afterwards.
 */
package com.velronia.perflog;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class LogFileConcurrencyTest extends TestCase 
{


	public void testConcurrentWrites( )
	{
		final DailyFileWriter writer = new DailyFileWriter( new File(StringDecoder.decode( "" ), StringDecoder.decode( "" ) ), null, null );
		// Deleting the current file first lets the final count start from zero.
		writer.currentFile().delete();
		
		final File [] files = new File(StringDecoder.decode( "" ), StringDecoder.decode( "" )).listFiles();
		
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				for ( File f : files )
				{
					writer.write( Thread.currentThread().getName() + StringDecoder.decode( "" ) + f.getName() );
				}
			}
		};
		
		for ( int j = 0; j < 20; j++ )
		{
			Thread t = new Thread( runnable );
			t.setName( StringDecoder.decode( "" ) + j );
			t.start();
		}

		try
		{
			// The threads are not joined, so all 20 must finish their writes within this
			// one-second wait for the count to match.
			Thread.sleep( 1000 );
		}
		catch ( InterruptedException e )
		{
			e.printStackTrace();
		}
		
		// Each thread writes one line per listed file, so 5 files, for example, give 5 * 20 = 100
		// lines.
		int expectedLines = files.length * 20;

		
		try
		{
			assertEquals( expectedLines, FileUtils2.readLines( writer.currentFile() ).size());
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void tearDown() throws Exception 
	{
		super.tearDown();
	}


	@Override
	protected void setUp() throws Exception 
	{
		super.setUp();
	}
}
