package com.velronia.html;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.regex.MatchCursor;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class HtmlLinkRewriter 
{
	public static String sourceName = "";
	
	
	//
	// removes html tags preserving only content. 
	//
	
	public String stripTags(final String i)
	{
		// Remove unwanted blocks first
		String s = FileUtils2.removeTagBlock(i, unnamed.StringDecoder.decode(""), true);
		s = FileUtils2.removeTagBlock(s, unnamed.StringDecoder.decode(""), true);
		s = FileUtils2.removeTagBlock(s, unnamed.StringDecoder.decode(""), true);
		
		StringBuffer sb = new StringBuffer(s.length());
		char [] chars = s.toCharArray();
		int i1 = -1; 	// inside tag
		int i0 = 0; 	// outside tag
		int state = -1;		// -1 - inside, 0 - outside
		
		for(int i2 = 0; i2 < chars.length; i2++)
		{
			switch(chars[i2])
			{
				case '<':
					state = i1; // inside
					sb.append(unnamed.StringDecoder.decode(""));
					break;
				case '>':
					state = i0; // outside
					sb.append(unnamed.StringDecoder.decode(""));
					break;
				default:
					if(state == i0)
						sb.append(chars[i2]);
					else
						sb.append(unnamed.StringDecoder.decode(""));
					break;
			}
		}
		
		String result = sb.toString();
		String oldResult = result; 
		result = FileUtils2.normalize(result, false);
		if(oldResult.length() != result.length())
			PerfLog.logAt(40000, HtmlLinkRewriter.sourceName, unnamed.StringDecoder.decode(""), new Throwable());
		return result;
	}

	//
	// Resolves the link attribute values of several tag kinds against the base URL
	//
	
	public String rewriteLinks(URL protocolHostPort, String hostName, String htmlText)
	{
		String htmlPage = htmlText;
		
		htmlPage = rewriteTag(unnamed.StringDecoder.decode(""),protocolHostPort,htmlPage); 
		htmlPage = rewriteTag(unnamed.StringDecoder.decode(""),protocolHostPort,htmlPage); 
		htmlPage = rewriteTag(unnamed.StringDecoder.decode(""),protocolHostPort,htmlPage); 
 		htmlPage = rewriteTag(unnamed.StringDecoder.decode(""),protocolHostPort,htmlPage); 

		return htmlPage;
	}
	
	//
	// Resolves the attribute value after every occurrence of the tag; stops at the first one that cannot be parsed
	//
	
	private String rewriteTag(final String tagName, URL protocolHostPort,final String htmlText)
	{
		int start = 0;
		StringBuffer data = new StringBuffer(htmlText.length() + 1000);
		String htmlTextLowerCase = htmlText.toLowerCase();
		for(int p0; (( p0 = htmlTextLowerCase.indexOf(tagName, start) ) != -1); )
		{
			data.append(htmlText.substring(start, p0));
			StringBuffer sb = new StringBuffer(512);
			
			// 
			// accept the tag. Now parse the attribute value that follows it
			//
			MatchCursor mc = parseAttributes(tagName,htmlTextLowerCase,p0, sb);
			
			if(mc.isEmpty())
			{
				String toAppend =  htmlText.substring(mc.getStart(), mc.getEnd());
				String toAppendResolved = resolveUrl(protocolHostPort,toAppend);
				
				data.append(htmlText.subSequence(p0, mc.getStart()));
				
				data.append(toAppendResolved);
				
				start = mc.getEnd();
			}
			else
			{
				// Copy rest of the string buffer
				data.append(htmlText.substring(p0));
				
				// dump the text before the unparsable tag to a file
				File file;
				try 
				{
					file = File.createTempFile(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""));
					FileUtils2.writeFile(file, htmlTextLowerCase.substring(0,p0));
					  PerfLog.logAt(40000, this, unnamed.StringDecoder.decode("") + tagName +  unnamed.StringDecoder.decode("") + p0 + unnamed.StringDecoder.decode("") + file);
					
					file.deleteOnExit();
				} 
				catch (IOException ex) 
				{
					PerfLog.logAt(40000, this, ex.getMessage(),ex);					
				}
				
				return data.toString();
			}
		}

		data.append(htmlText.substring(start));
		return data.toString(); 		
	}
	
	/**
     * parse the attribute following the tag and get the value associated with it
     * @param tagName - name of the tag
     * @param textLowerCase - lower-cased html text
     * @param tagLocation - position of the tag in the text
     * @param sb - receives the characters of the value
     */
	private MatchCursor parseAttributes(final String tagName, final String textLowerCase, final int tagLocation, StringBuffer sb)
	{
		MatchCursor mc = new MatchCursor();

		int offset = tagLocation + tagName.length();
		
		int State_WaitingEqual = 1;
		int state_WaitingQuote = 2;
		int state_WaitingValue = 3;
		int state = State_WaitingEqual;
		
		for(int index = offset; (index < textLowerCase.length());)
		{
			int lc = textLowerCase.charAt(index);
			switch(lc)
			{
				case 0x0d:
				case 0x0a:
				case 0x20:
					if(state == state_WaitingValue)
						sb.append((char)lc);
					break;
				case 0x3d:
					if(state == State_WaitingEqual)
						state = state_WaitingQuote;
					else if(state == state_WaitingValue)
						sb.append((char)lc);
					break;
				case 0x22: 
				case 0x27:
					if(state == state_WaitingQuote)
					{
						mc.setStart(index+1);
						state = state_WaitingValue;
					}
					else if(state == state_WaitingValue)
					{
						mc.setEnd(index);
						return mc;
					}
					break;
				
				case 0x3e:
					if(state == state_WaitingValue || state == state_WaitingQuote)
					{
						mc.setEnd(index);
						return mc;
					}
					break;

				default:
					if(state == state_WaitingValue || state == state_WaitingQuote)
					{
						
						if(state == state_WaitingQuote && sb.length() == 0)
							mc.setStart(index);
						
						sb.append((char)lc);
					}
					break;
				
			}
			
			index++;
		}
		
		return mc;
	}
	
	private String resolveUrl(URL protocolHostPort, String text)
	{
		try 
		{
			new URL(text);
			return text;
		} 
		catch (MalformedURLException ex) 
		{
			// not absolute; resolve against the base below
		}
		
		try
		{
			URI baseUri = protocolHostPort.toURI();
			String resolvedPath = baseUri.resolve(text).toString();
			return resolvedPath;
		}
		catch(Exception ex)
		{
			PerfLog.logAt(30000, this, unnamed.StringDecoder.decode("") + text + unnamed.StringDecoder.decode("") + ex.getMessage());
		}
		
		return text;
	}
	
	public String keepTagContent(final String i)
	{
		StringBuffer sb = new StringBuffer(i.length());
		int state = 0;	// 0 Outside, 1 Inside
		
		nextChar:
		for(int index = 0; index < i.length(); index++)
		{
			char c = i.charAt(index);
			switch(c)
			{
				case '<':
					if(state == 0) // outside 
					{
						state = 1; // inside
						sb.append(c);
					}
					else
						sb.append(' ');
					
					continue nextChar; 
					
				case '>':
					if(state == 1) // inside 
					{
						state = 0; // outside
						sb.append(c);
					}
					else
						sb.append(' ');
					continue nextChar; 
					
				case '\r':
				case '\n':
					sb.append(c);
					continue nextChar;
					
				default:
					if(state == 1) // inside 
						sb.append(c);
					else
						sb.append(' ');
			}
		}
		
		return sb.toString();
	}

}
