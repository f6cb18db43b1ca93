/*
 * Registers this test with the shared DirectoryWatcher instance as a FileVisitCallback, then has
 * runCleanup start watching a path and write a file, so that each visit the watcher reports is
 * printed with its kind.
 */
package com.velronia.fileops;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import unnamed.StringDecoder;

import junit.framework.TestCase;

public class FileCleanupTest extends TestCase implements FileVisitCallback
{

    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        
        DirectoryWatcher watcher = DirectoryWatcher.getInstance();
        // Registration happens in setUp, before the test body, so the listener is already in place
        // when runCleanup starts watching.
        watcher.addListener(this);
    }

    @Override
    public void visit(Path file, VisitKind kind)
    {
        System.out.println(file + StringDecoder.decode("") + kind);
    }
    
    public void runCleanup()
    {
        
        final File fileToWatch = new File(StringDecoder.decode("")); 
        try
        {
            DirectoryWatcher.getInstance().watch(fileToWatch.toPath());
        }
        catch (IOException e)
        {
            // An IOException from watch fails the test with its message instead of propagating.
            fail(e.getMessage());
        }
        
        FileUtils2.writeFile(StringDecoder.decode(""), "");
        
        
    }
}
