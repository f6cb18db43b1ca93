/*
 * Checks that twenty threads writing through one DatedFileLogger at once lose no lines. Each
 * thread writes one line per entry of a directory listing, and after a one-second wait the current
 * file must hold exactly the listing length times twenty lines.
 */
package com.velronia.core.log;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;

import unnamed.StringDecoder;

/**
 * This class tests to see if multiple threads can sucessfully write to
 * the file at the same time
 *
 */
public class ConcurrentWriteTest extends TestCase 
{
	public void testConcurrentWrites()
	{
		File file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		final DatedFileLogger x = new DatedFileLogger(file,null, null);
		// The current file is deleted first so the line count starts from zero.
		x.currentFile().delete();
		final File[] files = new File(StringDecoder.decode(""), StringDecoder.decode("")).listFiles();
	
		Runnable r = new Runnable()
		{
			public void run() 
			{
				for ( File f : files )
				{
					x.write(Thread.currentThread().getName() + StringDecoder.decode("") + f.getName());
				}
			}
		};
		
		int counter = 0;
		while ( counter < 20)
		{
			Thread t = new Thread(r);
			t.setName(StringDecoder.decode("") + (counter++));
			t.start();
		}
		
		try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		
		try {
			// With, say, 5 listed files, 20 threads each write 5 lines, so 100 lines are expected;
			// a read failure is only printed.
			assertEquals(files.length*20, FileUtils2.readLines(x.currentFile()).size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
