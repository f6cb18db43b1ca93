/*
 * Runs a fixed list of sample message files through one PlainToHtmlConverter, asserting for each
 * whether a result is expected. Cases expected to convert are written out through
 * FileUtils2.writeFile; cases expected to yield null are only asserted.
 */
package com.velronia.mail.attach;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;

public class MessageFileTest2 extends TestCase {

    public MessageFileTest2() {
    }

    
    /**
     * Converts a set of sample messages and writes each non-null result to the output file.
     */
    public void generateTestFiles() {
        File input = null;
        File output = null; 
        
        new File(unnamed.L.m(""), unnamed.L.m(""));
        output = new File(unnamed.L.m(""), unnamed.L.m(""));

        // One converter instance serves every case below, so any state it keeps carries from one
        // conversion to the next.
        PlainToHtmlConverter converter = new PlainToHtmlConverter();
        try {
            
            System.out.println(unnamed.L.m(""));
            input = new File(unnamed.L.m(""), unnamed.L.m(""));
            // Each MailMessage is built from the file just named in input, and the converted bytes
            // must be non-null before they are written.
            byte[] data = converter.convert(new MailMessage(input));
            assertNotNull(data);
            // Every write in this method is given the same output File.
            FileUtils2.writeFile(output, data);
 
            System.out.println(unnamed.L.m(""));
            input = new File(unnamed.L.m(""), unnamed.L.m(""));
            data = converter.convert(new MailMessage(input));
            assertNotNull(data);
            FileUtils2.writeFile(output, data);

            System.out.println(unnamed.L.m(""));
            input = new File(unnamed.L.m(""), unnamed.L.m(""));
            data = converter.convert(new MailMessage(input));
            assertNotNull(data);
            FileUtils2.writeFile(output, data);

            System.out.println(unnamed.L.m(""));
            input = new File(unnamed.L.m(""), unnamed.L.m(""));
            data = converter.convert(new MailMessage(input));
            assertNotNull(data);
            FileUtils2.writeFile(output, data);

            System.out.println(unnamed.L.m(""));
            input = new File(unnamed.L.m(""), unnamed.L.m(""));
            // From here these inputs are expected to give null; data takes the null result but is
            // not written.
            assertNull(data = converter.convert(new MailMessage(input)));

            System.out.println(unnamed.L.m(""));
            input = new File(unnamed.L.m(""), unnamed.L.m(""));
            assertNull(data = converter.convert(new MailMessage(input)));

            System.out.println(unnamed.L.m(""));
            input = new File(unnamed.L.m(""), unnamed.L.m(""));
            assertNull(data = converter.convert(new MailMessage(input)));

            System.out.println(unnamed.L.m(""));
            input = new File(unnamed.L.m(""), unnamed.L.m(""));
            assertNull(data = converter.convert(new MailMessage(input)));

            System.out.println(unnamed.L.m(""));
            input = new File(unnamed.L.m(""), unnamed.L.m(""));
            // This case is expected to convert again, so its result is written like the first
            // four.
            data=converter.convert(new MailMessage(input));
            assertNotNull(data);
            FileUtils2.writeFile(output, data);
            
            System.out.println(unnamed.L.m(""));
            input = new File(unnamed.L.m(""), unnamed.L.m(""));
            assertNull(data = converter.convert(new MailMessage(input)));
            
            
        } catch (IOException e) {
            // Any IOException raised in the block ends the test as a failure carrying its message,
            // and the remaining cases are not run.
            fail(e.getMessage());
        }
    }
 
    /**
     * Only delegates to TestCase; no fixture is prepared or released.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

}
