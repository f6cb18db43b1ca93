/*
 * Tests EmailAttachmentParser by parsing message files from a decoded directory and transforming
 * each one twice. The first pass uses a rewriter that returns every line unchanged and must report
 * no change. The second rewrites HTML links and must report a change, after which the message is
 * written next to its source under a suffixed name. A second test copies a seed file and checks
 * that insertIntoFile grows it by exactly the inserted length.
 */
package com.velronia.mail.attach;

import com.velronia.core.mail.attach.EmailAttachmentParser;
import com.velronia.core.mail.attach.LineRewriter;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.util.HtmlLinkRewriter;
import com.velronia.util.StringConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class MessageFileTest extends TestCase
{

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    /**
     * The same MimeMessage object is transformed by both passes, so the second pass starts from
     * the output of the first.
     */
    private void checkMessage(String fileName)
    {
        // Verify we have the file
        File f = new File(StringDecoder.decode(""), fileName);
        assertTrue(f.exists());

        // Parse file
        try
        {
            InputStream fis = new FileInputStream(f);
            final EmailAttachmentParser mmp = new EmailAttachmentParser();
            
            // Check with default transformer to verify nothing changes
            MimeMessage msg = mmp.parseMessage(fis);
            // transformMessage returns whether anything changed; with identity rewriters for both
            // plain and HTML text it must return false.
            boolean bChanged = mmp.transformMessage(msg,
                    new LineRewriter()
                    {
                        @Override
                        public String rewritePlain(String str)
                        {
                            return str;
                        }
                        @Override
                        public String rewriteHtml(String str)
                        {
                            return str;
                        }                   
                    });
            fis.close();
            assertFalse(bChanged);
                                
            // That passed, now check with a message that should change (by rewriting links)
            final StringConverter sc = new StringConverter()
            {
                @Override
                public String convert(String s)
                {
                    // A null link becomes an empty string.
                    if (s == null) return "";
                    // Only links that start with one of the two decoded prefixes, compared in
                    // lower case, are candidates. new URL only checks the form: a malformed link
                    // is printed and kept, and a well-formed one is replaced by a fixed decoded
                    // value.
                    if (s.toLowerCase().startsWith(StringDecoder.decode("")) || s.toLowerCase().startsWith(StringDecoder.decode("")))
                    {
                        try
                        {
                            new URL(s);
                        } catch (MalformedURLException e)
                        {
                            System.out.println(new StringBuilder(StringDecoder.decode(""))
                                    .append(e.getMessage()).toString());
                            return s;
                        }
                        return StringDecoder.decode("");
                    }
                    return s;
                }
            };

            // Transform message now
            bChanged = mmp.transformMessage(msg,
                    new LineRewriter()
                    {
                        @Override
                        public String rewritePlain(String str)
                        {
                            return str;
                        }
                        
                        @Override
                        public String rewriteHtml(String str)
                        {
                            // Only HTML text is rewritten and plain text passes through, so a
                            // change can only come from links in HTML parts.
                            return new HtmlLinkRewriter().rewriteLinks(str, sc);

                        }                   
                    });
            // Passes only if at least one HTML link was replaced.
            assertTrue(bChanged);

            // Write out file
            MimeParser.writeMessage(msg, new File(StringDecoder.decode(""), new StringBuilder(String.valueOf(fileName)).append(StringDecoder.decode("")).toString()));
      
        } catch (Exception e)
        {
            // Any parse, transform or write error is printed, and the method returns without
            // failing the test.
            e.printStackTrace();
        }
    }

    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Runs the unchanged-then-rewritten round trip on four message files.
     */
    public void testFiles()
    {
        checkMessage(StringDecoder.decode(""));
        checkMessage(StringDecoder.decode(""));
        checkMessage(StringDecoder.decode(""));
        checkMessage(StringDecoder.decode(""));
    }
    
    public void testAppend()
    {
		String sBufToAppend = StringDecoder.decode("");
		File f = new File(StringDecoder.decode(""), StringDecoder.decode(""));
    	File tmpF = new File(StringDecoder.decode(""), StringDecoder.decode(""));
    	// The seed is written only when absent, so an existing seed keeps its content.
    	if (!tmpF.exists())
		{
			FileUtils2.writeString(tmpF, sBufToAppend);
		}
		
		// Now create in new location
    	if (f.exists())
		{
			// The target is deleted first so that the copy starts from the seed alone.
			f.delete();
		}
    	try
		{
			FileUtils2.copyFile(tmpF, f);
		} catch (IOException e)
		{
			e.printStackTrace();
		}

	    // Note length
		long len = f.length();

		// Append junk
		EmailAttachmentParser mp = new EmailAttachmentParser();
		String sAppend = StringDecoder.decode("");
		long appendLen = sAppend.length();
		try
		{
			boolean b = mp.insertIntoFile(f, sAppend);
			// A false result, or an AppException below, ends the test without checking the length.
			if (!b) return;
			// The file must grow by exactly the appended character count; for example, a 100-unit
			// file with 20 appended must measure 120.
			assertTrue(StringDecoder.decode(""), f.length() == len + appendLen);
		} catch (AppException e)
		{
			return;
		}
    }
}
