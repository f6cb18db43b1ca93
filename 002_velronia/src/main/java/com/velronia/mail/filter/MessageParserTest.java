/*
 * Tests MimeRewriter in two ways. testCopyAndCompare copies a reference file to an input file,
 * inserts a decoded name after a marker and expects the file to grow by exactly that name's
 * length. testParseFiles runs four decoded sample files through parseMessageFile, which checks
 * that an identity transform changes nothing, rewrites links and saves the result through
 * EmailValidator.
 */
package com.velronia.mail.filter;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.HtmlLinkRewriter;
import com.velronia.util.FileUtils2;
import com.velronia.util.TextTransform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

import unnamed.StringDecoder;

/**
 * Test cases for <code>MimeRewriter</code> class.
 */
public class MessageParserTest extends TestCase 
{
	
	protected void setUp() throws Exception 
	{
		super.setUp();
	}
	
	protected void tearDown() throws Exception 
	{
		super.tearDown();
	}

	public void testCopyAndCompare()
	{
		String attachmentData = StringDecoder.decode("");

		File fin = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		
		// Ensure that the data file exists
		File fref = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		// The reference file is written only when it is absent, so an existing file is kept and
		// used as it is.
		if ( !fref.exists())
			FileUtils2.writeFile(fref, attachmentData);
		
		// Delete the input file if it already exists		
		if ( fin.exists())
			fin.delete();
		
		// Now copy the data file to the input file. 
		try {
			// A copy failure is printed but not raised, so the test continues with whatever the
			// input file holds.
			FileUtils2.copyFile(fref, fin);
		} catch (IOException e) {
			e.printStackTrace();
			
		}

		long lengthBeforeRewriting = fin.length();

		// Rewrite the file now
		MimeRewriter mimeTester = new MimeRewriter();
		String attachmentName = StringDecoder.decode("");
		long lengthOfAttachment = attachmentName.length();
		
		try {
			// A false result or an ErrorCodeException ends the test early without failing; the
			// length assertion runs only after a reported insertion.
			if ( !mimeTester.insertAfterMarker(fin, attachmentName))
				return;
		} catch (ErrorCodeException e) {
			return;
		}
		
		long lengthAfterRewrite = fin.length();
		
		assertTrue( StringDecoder.decode(""), lengthAfterRewrite == ( lengthBeforeRewriting + lengthOfAttachment));
	}
	
	/**
	 * Parses the given message file, rewrites its text and saves the result.
	 */
	private void parseMessageFile(String s)
	{
		final String fn = s;
		File f = new File(StringDecoder.decode(""), fn);
		assertTrue(f.exists());
		
		try {

			// Parse the file...
			InputStream is = new FileInputStream(f);
			MimeRewriter rewriter = new MimeRewriter();

			MimeMessage mm = rewriter.parseMessage( is);
			// Both directions return their input unchanged, so rewriteContent has to report false
			// for this pass.
			boolean changed = rewriter.rewriteContent(mm, new TextTransformer() {
				@Override
				public String decode(String s) {
					return s;
				}
				@Override
				public String encode(String s) {
					return s;
				}
			});
			
			is.close();
			assertFalse( changed);

			// Text starting with either of two decoded prefixes that also parses as a URL is
			// replaced by a fixed decoded string; a malformed URL is printed and kept, null
			// becomes empty, and all other text passes through.
			final TextTransform websiteLinkTransform = new TextTransform( ) {
				@Override
				public String transform(String text) {
					if (text == null) return "";
					
					if ( text.toLowerCase().startsWith(StringDecoder.decode("")) ||
						 text.toLowerCase().startsWith(StringDecoder.decode(""))) 
					{
						try { 
							URL url = new URL( text );
						} catch (MalformedURLException e) {
							System.out.println( StringDecoder.decode("") + e.getMessage());
							return text;
						}
						return StringDecoder.decode("");
					}

					return text;
				}} ;
				
			// Only decode applies the link transform through HtmlLinkRewriter, while encode stays
			// the identity, and this pass has to report a change.
			changed = rewriter.rewriteContent(mm, new TextTransformer() {
				@Override
				public String encode(String s) {
					return s;
				}
				@Override
				public String decode(String s) {
					return new HtmlLinkRewriter().rewriteLinks(s, websiteLinkTransform::transform); 
				}
			});
			assertTrue( changed);
			
			EmailValidator.saveMessage(mm, new File( StringDecoder.decode(""), fn + StringDecoder.decode("")));
			
			
		} catch (Exception e) {
			// Checked failures are printed, not rethrown; assertion failures are Errors, so they
			// still escape this catch and fail the test.
			e.printStackTrace();
		}
	
	}
	/**
	 * Parse and save a couple of sample messages
	 */
	public void testParseFiles()
	{
		parseMessageFile( StringDecoder.decode(""));
		parseMessageFile( StringDecoder.decode(""));
		parseMessageFile( StringDecoder.decode(""));
		parseMessageFile( StringDecoder.decode(""));
	}
}
