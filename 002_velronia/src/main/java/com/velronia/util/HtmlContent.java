/*
 * Parses an HTML string into a Jsoup document once, in the constructor, and then edits that
 * document in place: it drops attributes, tags and nodes, clears tag contents and rewrites link
 * attributes. Other methods read the document back as cleaned body HTML, full HTML, plain text or
 * a list of element HTML. rebaseLinks sets the rewritten flag and getSafeHtml reads it, so
 * rebaseLinks must run first for that extra pass to apply. Most methods catch any Throwable and
 * log it; readers also save the original HTML to the temp directory and return null.
 */
package com.velronia.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.velronia.perflog.PerfLog;

import unnamed.Strings;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;

/**
 * 
 * This is a wrapper, that wraps the Jsoup interface so that we can get stuff out of it.
 *
 */
public class HtmlContent
{
	/**
	 * Set true only after Jsoup.parse returns; if parsing throws, this stays false and document
	 * stays null.
	 */
	protected boolean valid;

	private static final String EMPTY = "";
	/**
	 * Kept unchanged for log messages, saveOriginal and getText's fallback.
	 */
	protected String originalHtml;
	protected org.jsoup.nodes.Document document;
	/**
	 * Set only by rebaseLinks, when sanitizing the base URL changed it.
	 */
	protected boolean rewritten = false;

	/**
	 * This will remove all syntax that can put the code at risk.
	 * @return cleaned html, or null on error
	 */
	public String getSafeHtml()
	{
		try
		{
			final String html = document.body().html();
			// Only the body is cleaned, so head content never reaches the result; the
			// basicWithImages safelist keeps basic text markup and images and drops everything
			// else.
			final String cleaned = Jsoup.clean( html, Safelist.basicWithImages() );
			if ( rewritten )
			{
				// The second sanitize pass runs only when rebaseLinks had to alter the base URL.
				final String rebased = FileUtils2.sanitize( cleaned, EMPTY, Strings.decode( "" ) );
				return rebased;
			} else
			{
				return cleaned;
			}
		} catch ( final Throwable e )
		{
			PerfLog.logAt( 30000, this, Strings.decode( "" ) + e.getMessage() + Strings.decode( "" ) + e.getClass().getName() );
			// The input is written to disk before returning null, so callers must handle null.
			saveOriginal();
			return null;
		}
	}

	public void removeAllAttributes()
	{
		// Visits every element in the document and removes the attribute where present.
		final org.jsoup.select.Elements elements = document.getAllElements();
		for ( final Element element : elements )
		{
			if ( element.hasAttr( EMPTY ) )
			{
				element.removeAttr( EMPTY );
			}
		}
	}

	/**
	 * Sets the given value and copies of the link on matching elements, then removes matching attributes from all elements.
	 * @param filePath value set on matching elements
	 */
	public void rewriteLinks( String filePath )
	{
		try
		{
			// First pass: matching links get the given path, and their old value is copied into
			// two other attributes.
			Elements elements = document.getElementsByTag( Strings.decode( "" ) );
			for ( final Element element : elements )
			{
				final String src = element.attr( Strings.decode( "" ) );
				if ( src == null ) continue;
				if ( src.toLowerCase().startsWith( Strings.decode( "" ) ) || src.toLowerCase().startsWith( Strings.decode( "" ) ) )
				{
					element.attr( Strings.decode( "" ), filePath );
					element.attr( Strings.decode( "" ), src ); // duplicate
					element.attr( Strings.decode( "" ), src ); // duplicate 2
				}
			}

			elements = document.getAllElements();
			for ( final Element element2 : elements )
			{
				String src = element2.attr( Strings.decode( "" ) );
				if ( src == null ) continue;
				if ( !src.isEmpty() && ( src.toLowerCase().indexOf( Strings.decode( "" ) ) >= 0 || src.toLowerCase().indexOf( Strings.decode( "" ) ) >= 0 ) )
				{
					element2.removeAttr( Strings.decode( "" ) );
				}
				// Re-read after the possible removal above, so this check sees the current
				// attribute value.
				src = element2.attr( Strings.decode( "" ) );
				if ( src == null ) continue;
				if ( ( src.isEmpty() ) ) continue;
				if ( src.toLowerCase().indexOf( Strings.decode( "" ) ) >= 0 || src.toLowerCase().indexOf( Strings.decode( "" ) ) >= 0 )
				{
					element2.removeAttr( Strings.decode( "" ) );
				}
			}

			for ( final Element element2 : elements )
			{
				final String src = element2.attr( Strings.decode( "" ) );
				if ( src == null ) continue;
				if ( ( src.isEmpty() ) ) continue;
				if ( src.toLowerCase().indexOf( Strings.decode( "" ) ) >= 0 || src.toLowerCase().indexOf( Strings.decode( "" ) ) >= 0 )
				{
					element2.removeAttr( Strings.decode( "" ) );
				}
			}
		} catch ( final Throwable e )
		{
			// Logs the full original HTML at level 40000 but does not save a file.
			PerfLog.logAt( 40000, this, Strings.decode( "" ) + originalHtml + Strings.decode( "" ) + e.getMessage() + Strings.decode( "" ) + e.getClass().getName() );
		}
	}

	/**
	 * Saves the original HTML to a file in the temp directory.
	 */
	protected void saveOriginal()
	{
		FileUtils2.writeString( new File( TempFileManager.getInstance().getTempDirectory(), Strings.decode( "" ) ), originalHtml );
	}

	/**
	 * Walks the tree depth-first; removed nodes' subtrees are never visited.
	 */
	private void removeNodes( final Node node )
	{
		int i = 0;

		while ( i < node.childNodeSize() )
		{
			final Node childNode = node.childNode( i );
			final String nodeName = childNode.nodeName();
			if ( nodeName.equals( Strings.decode( "" ) ) )
			{
				// The index is not advanced, because removal shifts the next sibling into slot i.
				// For children [a, x, b] with x matching: a is kept at i=0, x is removed at i=1,
				// then b, now at index 1, is checked next.
				childNode.remove(); // position is now the next element
			} else
			{
				i++;
				removeNodes( childNode );
			}
		}
	}

	/**
	 * Empties the content of all elements with a given tag.
	 */
	public void emptyTags()
	{
		try
		{
			final Elements elements = document.getElementsByTag( Strings.decode( "" ) );
			for ( final Element element : elements )
			{
				// Clears the children but keeps the element and its attributes.
				element.html( EMPTY );
			}
		} catch ( final Throwable e )
		{
			PerfLog.logAt( 30000, this, Strings.decode( "" ) + e.getMessage() + Strings.decode( "" ) + e.getClass().getName() );
			saveOriginal();
		}
	}

	public String toHtml()
	{
		try
		{
			// Unlike getSafeHtml, this returns the whole document, head included, with no
			// cleaning.
			return document.outerHtml();
		} catch ( final Throwable e )
		{
			PerfLog.logAt( 30000, this, Strings.decode( "" ) + e.getMessage() + Strings.decode( "" ) + e.getClass().getName() );
			saveOriginal();
			return null;
		}
	}

	public HtmlContent( final String htmlText )
	{
		try
		{
			this.originalHtml = htmlText;
			document = Jsoup.parse( htmlText );
			valid = true;
		} catch ( final Exception e )
		{
			valid = false;
		}
	}

	public void rebaseLinks( String baseUrl )
	{
		try
		{
			// If sanitizing changed the URL, the sanitized form is used and rewritten is set.
			final String sanitized_url = FileUtils2.sanitize( baseUrl, Strings.decode( "" ), EMPTY );
			if ( !sanitized_url.equals( baseUrl ) )
			{
				rewritten = true;
				baseUrl = sanitized_url;
			}
			final Elements elements = document.getElementsByTag( Strings.decode( "" ) );
			for ( final Element element : elements )
			{
				final String src = element.attr( Strings.decode( "" ) );
				if ( src == null ) continue;
				// The prefix test is on lowercase text, but the substring below keeps the original
				// case of the rest. When the prefix has n characters, the first n are replaced by
				// baseUrl.
				if ( src.toLowerCase().startsWith( Strings.decode( "" ) ) )
				{
					final String newUrl = baseUrl + src.substring( Strings.decode( "" ).length() );
					element.attr( Strings.decode( "" ), newUrl );
				}
			}
		} catch ( final Throwable e )
		{
			PerfLog.logAt( 40000, this, Strings.decode( "" ) + originalHtml + Strings.decode( "" ) + e.getMessage() );
		}
	}

	/**
	 * Gets the outer HTML of all elements with a given tag.
	 * @return list of element html
	 */
	public List<String> getElementHtmls()
	{
		try
		{
			// A new list is built on each call; it is empty when no element matches.
			final List<String> elementHtmls = new ArrayList<String>();
			final Elements elements = document.getElementsByTag( Strings.decode( "" ) );
			for ( final Element element : elements )
			{
				elementHtmls.add( element.outerHtml() );
			}
			return elementHtmls;
		} catch ( final Throwable e )
		{
			PerfLog.logAt( 30000, this, Strings.decode( "" ) + e.getMessage() + Strings.decode( "" ) + e.getClass().getName() );
			saveOriginal();
			return null;
		}
	}

	/**
	 * Removes all elements of several tags.
	 */
	public void removeUnwantedTags()
	{
		try
		{
			// Five passes, one tag each, run in order. Removing an element removes its subtree, so
			// a later tag nested inside an earlier removed one is already gone before its own
			// query runs.
			Elements elements = document.getElementsByTag( Strings.decode( "" ) );
			for ( final Element element : elements )
			{
				element.remove();
			}

			elements = document.getElementsByTag( Strings.decode( "" ) );
			for ( final Element element : elements )
			{
				element.remove();
			}

			elements = document.getElementsByTag( Strings.decode( "" ) );
			for ( final Element element : elements )
			{
				element.remove();
			}

			elements = document.getElementsByTag( Strings.decode( "" ) );
			for ( final Element element : elements )
			{
				element.remove();
			}

			elements = document.getElementsByTag( Strings.decode( "" ) );
			for ( final Element element : elements )
			{
				element.remove();
			}

		} catch ( final Throwable e )
		{
			PerfLog.logAt( 40000, this, Strings.decode( "" ) + originalHtml + Strings.decode( "" ) + e.getMessage() + Strings.decode( "" ) + e.getClass().getName() );
		}
	}

	public String getText()
	{
		try
		{
			// Jsoup's text() joins the body text with whitespace normalized.
			return document.body().text();
		} catch ( final Throwable e )
		{
			PerfLog.logAt( 30000, this, Strings.decode( "" ) + e.getMessage() + Strings.decode( "" ) + e.getClass().getName() );
			saveOriginal();
			// Unlike the other readers, this falls back to the raw input instead of null.
			return originalHtml;
		}
	}

	/**
	 * Recursively removes all nodes with a given name from the document.
	 */
	public void stripUnsafeNodes()
	{
		// Starts at the document root, so both head and body are walked.
		removeNodes( document );
	}
}
