/*
 * Substitutes property values for keys in text files, either inside regex-matched words across the
 * whole text or inside the values of one attribute found on HTML elements parsed with jsoup.
 * replaceAllInFile and replaceInFile read the file, run replaceTokens once per key, and write only
 * when the text changed; a failed write becomes an IOException naming the file. replaceTokens
 * makes two regex passes: the first finds words, the second finds token candidates inside each
 * word, and only those candidates have the key replaced. extractRootAttribute parses XML with
 * external entities and external DTD loading turned off, and returns an empty string after logging
 * a SAX, I/O or parser configuration failure.
 */
package com.velronia.util;

import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import unnamed.StringDecoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class FileTemplateUpdater
{
	public void replaceAllInFile( File f, Properties props) throws IOException
	{
		// Null properties mean there is nothing to substitute, so the file is not even read.
		if ( props == null)
			return;
		String input = FileUtils2.readFile( f);
		// The unchanged text is kept so that a file no key altered is never rewritten.
		String before = input;
    	// Keys are applied one after another to the running result, so a value inserted for one
    	// key can be matched by a later key, and Hashtable enumeration order is unspecified.
    	for (Enumeration<?> e = props.keys(); e.hasMoreElements();)
    	{
    		// keys() yields Objects, hence toString rather than a cast.
    		String key = e.nextElement().toString();
    		String value = props.getProperty( key);
    		input = replaceTokens( input, key, value);
    	}
    	if ( before.equals( input))
    		return;
		// writeFile reports failure through its boolean, which is turned into an exception here.
		if ( !FileUtils2.writeFile( f, input))
			throw new IOException( StringDecoder.decode("") + f.getName());
	}

	private String extractRootAttribute( String xml)
	{
    	Element root;
    	try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External general and parameter entities and external DTD loading are off, so the
			// parser does not fetch or expand content from outside the given string.
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			root = factory
					.newDocumentBuilder()
					.parse( new ByteArrayInputStream( xml.getBytes()))
					.getDocumentElement();

			String name = root.getAttribute( "");
			// DOM returns an empty string, not null, for a missing attribute; both cases give an
			// empty result.
			if ( name == null || name.isEmpty())
				return "";
			return name;
		}
		catch (SAXException e)
		{
			// Each parse failure is logged at level 40000 and mapped to an empty string, so
			// callers never see these exceptions.
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + xml + StringDecoder.decode("") + e.getMessage());
			return "";
		}
		catch (IOException e)
		{
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + e.getMessage());
			return "";
		}
		catch (ParserConfigurationException e)
		{
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + e.getMessage());
			return "";
		}
	}
	
		
	public void replaceHtmlAttributes( File f, Properties props) throws IOException
	{
		if ( props == null)
			return;
		String input = FileUtils2.readFile( f);
		Document doc = org.jsoup.Jsoup.parse( input);
		try
		{
			doc = Jsoup.parse( input);
	  		String attr = "";
			boolean match = false;
	  		// getAllElements walks the whole tree, root included, and elements without the
	  		// attribute are skipped.
	  		for ( org.jsoup.nodes.Element elem : doc.getAllElements())
	  		{
				if ( !elem.hasAttr( attr))
					continue;
				
				String oldValue = elem.attr( attr);
				for ( Enumeration<?> e = props.propertyNames(); e.hasMoreElements();)
				{
					String key   = (String) e.nextElement();
					String after = props.getProperty( key);
					if ( oldValue.indexOf( key) < 0)
						continue;
					// The substitution edits the raw file text rather than the jsoup tree, so text
					// outside the replaced spans is written back as it was read.
					String oldTag = StringDecoder.decode("") + oldValue + "";
					String newTag = FileUtils2.replace( oldTag, key, after);
					input = FileUtils2.replace( input, oldTag, newTag);
					// Set once any key occurs in any attribute value; the file is written only
					// then.
					match = true;
				}
	  		}
	  		if ( !match)
	  			return;
	  		
	  		// Here, unlike the other writers, a false result from writeFile is not turned into an
	  		// exception.
	  		FileUtils2.writeFile( f, input);
		}
		catch ( Throwable e)
		{
			// Any Throwable inside the try is logged at level 10000 and swallowed; only reading
			// the file, before the try, can still throw.
			PerfLog.logAt( 10000, this, StringDecoder.decode("") + e.getMessage());
		}
	}
	
	// look for token inside a word - translate just the token
	void replaceInFile( File f, String token, String replaceWith) throws FileNotFoundException, IOException 
	{
		// Checking up front makes a missing file fail with a FileNotFoundException that names it.
		if ( !f.exists())
			throw new FileNotFoundException( StringDecoder.decode("") + f.getName() + StringDecoder.decode(""));
		String before = FileUtils2.readFile( f);
		String after = replaceTokens( before, token, replaceWith);
		if ( before.equals( after))
			return;
				
		if ( !FileUtils2.writeFile( f, after))
			throw new IOException( StringDecoder.decode("") + f.getName());
	}
	
	// finds matching words, then replaces the token inside each of them with replaceMe
	String replaceTokens( String s, final String token, final String replaceMe)
	{
		String pattern = StringDecoder.decode("");
		
		List<RegexMatch> wordMatches = new ArrayList<RegexMatch>();
		// findAll fills wordMatches and returns the count; with no words the input is returned as
		// is.
		int wordCount = RegexUtils.findAll( s, pattern, wordMatches);
		if ( wordCount == 0)
			return s;
		
		// last is the offset in s up to which text has been copied to buf; each word first copies
		// the gap before it.
		int last = 0;
		StringBuffer buf = new StringBuffer();
		for ( RegexMatch rm : wordMatches)
		{
			String pattern2 = StringDecoder.decode("");
			String word = rm.getText();
			buf.append( s.substring( last, rm.getStart()));

			List<RegexMatch> tokenMatches = new ArrayList<RegexMatch>();
			int tknMatchCount = RegexUtils.findAll( word, pattern2, tokenMatches);
			// A word without a token candidate is copied unchanged.
			if ( tknMatchCount == 0)
			{
				buf.append( s.substring( rm.getStart(), rm.getEnd()));
				last = rm.getEnd();
				continue;
			}
			for ( RegexMatch tokenRm : tokenMatches)
			{
				String token1 = tokenRm.getText();
				// The token sits inside a regex and replaceAll is used, so regex metacharacters in
				// token, and $ or \ in replaceMe, take their regex meaning.
				token1 = token1.replaceAll( StringDecoder.decode("") + token + StringDecoder.decode(""), replaceMe);
				// Each candidate appends the word's prefix, the rewritten candidate and the word's
				// suffix.
				buf.append( word.substring( 0, tokenRm.getStart())).append( token1).append( word.substring( tokenRm.getEnd()));
				if ( buf.length() > 1*1024*1024)
					System.out.println( StringDecoder.decode(""));
				last = rm.getEnd();
			}
		}
		// Copies the tail after the final word.
		buf.append( s.substring( last));
		return buf.toString();
	}
}
