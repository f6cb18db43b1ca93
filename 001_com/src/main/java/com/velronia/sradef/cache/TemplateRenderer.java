package com.velronia.sradef.cache;

import com.velronia.sradef.util.SiteManager;
import com.velronia.throttle.AccessGuard;
import com.velronia.util.FileUtils2;
import com.velronia.util.PatternFilenameFilter;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.records.OptionTreeBuilder;
import com.velronia.sradef.db.NamedRecord;
import com.velronia.sradef.db.TableRecord;
import com.velronia.sradef.db.TrackedRecord;
import com.velronia.sradef.metadata.Options;
import com.velronia.sradef.contract.ActionProvider;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringCipher;

public class TemplateRenderer  implements ActionProvider {
	
	public final  static  String						emptyHeader				= "";
	public final  static  String						emptyFooter				= "";
	public final  static  String						emptyFallback		= "";
	public final  static  String						emptyPrefix				= "";
	public final  static  String						emptySuffix				= "";
	public final  static  String						emptyTitle				= "";
	public final  static  String						blankKeyPrefix		= "";
	public final  static  int								maxCacheFiles			= Integer.parseInt( System.getProperty( StringCipher.decode( "" ), StringCipher.decode( "" ) ) );
	
	private String buildCachePath( String content, boolean groupOrPage ) {
		return replaceAllMatches( content, groupOrPage ? StringCipher.decode( "" ) : StringCipher.decode( "" ), groupOrPage ? FileUtils2.formatDateTime( System.currentTimeMillis() ) : FileUtils2.formatDate( System.currentTimeMillis() ) );
	}
	
	/**
	 * Replaces all occurrences that match the regular expression with the value
	 * passed
	 * 
	 * @param content
	 *          text in which substitution needs to happen
	 * @param regex
	 *          expression whose matches are replaced
	 * @param with
	 *          the literal value that will be used to replace matches
	 * @return returns doctored content
	 */
	public String replaceAllMatches( String content, String regex, String with ) {
		List matchList = new ArrayList( 10 );
		if( RegexUtils.findAll( content, regex, matchList ) == 0 ) {
			return content;
		}
		StringBuffer result = new StringBuffer( content.length() + 4*1024 );
		int lastOffset = 0;
		for( int i = 0; i < matchList.size(); i++ ) {
			RegexMatch tagMatch = (RegexMatch) matchList.get( i );
			result.append( content.substring( lastOffset, tagMatch.getStart() ) );
			result.append( with );
			lastOffset = tagMatch.getEnd();
		}
		result.append( content.substring( lastOffset ) );
		return result.toString();
	}
	
	/**
	 * Replaces tags with request attributes or, when fromAttributes is false,
	 * with escaped request parameters. Missing values become empty.
	 */
	private String substituteVariables( String content, HttpServletRequest req, boolean fromAttributes ) {
		List matchList = new ArrayList( 10 );
		int matches = 0;
		String regex = fromAttributes ? StringCipher.decode( "" ) : StringCipher.decode( "" );
		matches = RegexUtils.findAll( content, regex, matchList );
		if( matches == 0 ) {
			return content;
		}
		StringBuffer result = new StringBuffer( content.length() + 4*1024 );
		int lastOffset = 0;
		for( int i = 0; i < matchList.size(); i++ ) {
			RegexMatch tagMatch = (RegexMatch) matchList.get( i );
			String alias = RegexUtils.findFirst( tagMatch.getText(), StringCipher.decode( "" ) );
			if( alias != null && alias.length() > 2 ) {
				alias = alias.substring( 1, alias.length()-1 );
				String value = fromAttributes ? (String) req.getAttribute( alias ) : FileUtils2.sanitize( req.getParameter( alias ) );
				if( value == null ) {
					value = "";
				}
				result.append( content.substring( lastOffset, tagMatch.getStart() ) );
				result.append( value );
				lastOffset = tagMatch.getEnd();
			}
		}
		result.append( content.substring( lastOffset ) );
		return result.toString();
	}
	
	/**
	 * Returns the storage directory for the given kind, creating it when
	 * missing. With fullPath the absolute directory is returned, otherwise a
	 * relative name.
	 */
	public String resolveStorageDirectory( String kind, boolean fullPath, HttpServletRequest req ) {
		String storageDir = ServerSettings.getInstance().resolveHomePath( fullPath ) + StringCipher.decode( "" );
		boolean currentlyHostedOnVirtualServer = ServerSettings.getInstance().getApiEnabled() && ! SiteManager.getInstance().isSiteActive( req );
		if( currentlyHostedOnVirtualServer ) {
			SiteManager.getInstance().getResourceBase( req );
			String hostedSite = kind.equals( "" ) ? SiteManager.getInstance().getResourceBase( req )	: SiteManager.getInstance().getDownloadBase( req );
			if( hostedSite != null && hostedSite.length() > 0 ) {
				storageDir =  storageDir + hostedSite;
			}
		} else if( kind.equals( "" ) ) {
			storageDir += Settings.getInstance().getValue( StringCipher.decode( "" ) ) + StringCipher.decode( "" );
		} else {
			storageDir += "";
		}
		File dir = new File( storageDir );
		if( ! dir.exists() ) {
			dir.mkdirs();
		}
		if( fullPath ) {
			return dir.getAbsolutePath() + FileUtils2.SEPARATOR;
		}
		if( currentlyHostedOnVirtualServer ) {
			return kind.equals( "" ) ? "" : "";
		}
		return kind.equals( "" ) ? Settings.getInstance().getValue( StringCipher.decode( "" ) ) + StringCipher.decode( "" ) : StringCipher.decode( "" );
	}
	
	/**
	 * Replaces matching tags with the value of the named setting
	 */
	private String appendConfigValues( String content ) {
		List matchList = new ArrayList( 10 );
		if( RegexUtils.findAll( content, StringCipher.decode( "" ), matchList ) == 0 ) {
			return content;
		}
		StringBuffer result = new StringBuffer( content.length() + 4*1024 );
		int lastOffset = 0;
		for( int i = 0; i < matchList.size(); i++ ) {
			RegexMatch tagMatch = (RegexMatch) matchList.get( i );
			String alias = RegexUtils.findFirst( tagMatch.getText(), StringCipher.decode( "" ) );
			if( alias != null && alias.length() > 2 ) {
				alias = alias.substring( 1, alias.length() - 1 );
				String value = AppConfig.getInstance().getSetting( alias );
				result.append( content.substring( lastOffset, tagMatch.getStart() ) );
				result.append( value );
				lastOffset = tagMatch.getEnd();
			}
		}
		result.append( content.substring( lastOffset ) );
		return result.toString();
	}
	
	/**
	 * Replaces include tags with the content of the URL they name, fetched
	 * through the URL cache
	 */
	private String replaceIncludeTags( String content, HttpServletRequest req ) {
		List matchList = new ArrayList( 10 );
		if( RegexUtils.findAll( content, StringCipher.decode( "" ), matchList ) == 0 ) {
			return content;
		}
		StringBuffer result = new StringBuffer( content.length() + 4*1024 );
		int lastOffset = 0;
		for( int i = 0; i < matchList.size(); i++ ) {
			RegexMatch tagMatch = (RegexMatch) matchList.get( i );
			String alias = RegexUtils.findFirst( tagMatch.getText(), StringCipher.decode( "" ) );
			if( alias != null && alias.length() > 2 ) {
				alias = alias.substring( 1, alias.length() - 1 );
				// An optional second token gives the cache timeout
				Tokenizer tokenizer = new Tokenizer( alias, StringCipher.decode( "" ) );
				if( tokenizer.countTokens() >= 1 ) {
					int   urlCacheTimeout = 72; 
					try {
						if( tokenizer.countTokens() >= 2 ) {
							urlCacheTimeout = Integer.parseInt( tokenizer.getToken( 1 ) );
						}
					} catch( NumberFormatException ignore ) {
					}
					String contentString = UrlCache.getInstance().getContent( tokenizer.getToken( 0 ), urlCacheTimeout );
					result.append( content.substring( lastOffset, tagMatch.getStart() ) );
					result.append( contentString );
					lastOffset = tagMatch.getEnd();
				}
			}
		}
		result.append( content.substring( lastOffset ) );
		return result.toString();
	}
	
	private String expandIncludeTags( Connection conn, String content, String groupName,
			HttpServletRequest req ) {
		List matchList = new ArrayList( 10 );
		if( RegexUtils.findAll( content, StringCipher.decode( "" ), matchList ) == 0 ) {
			return content;
		}
		StringBuffer result = new StringBuffer( content.length() + 4*1024 );
		int lastOffset = 0;
		for( int i = 0; i < matchList.size(); i++ ) {
			RegexMatch tagMatch = (RegexMatch) matchList.get( i );
			String alias = RegexUtils.findFirst( tagMatch.getText(), StringCipher.decode( "" ) );
			if( alias != null && alias.length() > 2 ) {
				String contentString = fetchPageContent( conn, alias.substring( 1, alias.length() - 1 ), req );
				result.append( content.substring( lastOffset, tagMatch.getStart() ) );
				result.append( contentString );
				lastOffset = tagMatch.getEnd();
			}
		}
		result.append( content.substring( lastOffset ) );
		return result.toString();
	}

	/**
	 * Looks up a page by id or, if the identifier is not a number, by name and
	 * renders its entries
	 */
	public String fetchPageContent(Connection conn, String identifier, HttpServletRequest req ) {

		if ( identifier == null ) {
			return StringCipher.decode( "" );
		}
		String siteGroup = null;		
		if ( ServerSettings.getInstance().getApiEnabled() ) {
			String group = SiteManager.getInstance().getSiteAlias( req );
			siteGroup = (group.length() == 0 ? null : group);
		} 

		NamedRecord nRecord;
		try {
			int id = Integer.parseInt(identifier);
			nRecord = new NamedRecord(conn);
			if ( !nRecord.findById(id) ) {
				nRecord = null;
			}
		} catch (NumberFormatException e) {
			nRecord = loadPageRecord(conn, identifier, siteGroup);
		} catch ( SQLException e) {
			Logger2.log(40000, this, e.getMessage(), e);
			return StringCipher.decode( "" );
		}
		return buildOutputHtml( conn, nRecord, identifier, siteGroup);

	}

	public NamedRecord loadPageRecord( Connection conn, String name, String siteGroup ) {
		NamedRecord nRecord = new NamedRecord( conn );
		try {
			if( ! nRecord.loadByName( name, siteGroup ) ) {
				return null;
			}
			return nRecord;
		} catch( SQLException e ) {
			Logger2.log( 40000, this, e.getMessage(), e );
			return null;
		}
	}
	
	/**
	 * Renders a group template. When detect is false the template is read but
	 * its tags are left unexpanded.
	 */
	public String renderGroup( Connection conn, TrackedRecord template, boolean detect, HttpServletRequest req, String kindOfCache ) {
		int receivedCount = detect? 0 : 10000;
		return renderGroupPage( conn, template , receivedCount, req, kindOfCache );
	}
	
	
	private String renderGroupPage( Connection conn, TrackedRecord template, int receivedCount, 
			HttpServletRequest req, String kindOfCache ) {
		String cacheDir = resolveCacheDirectory( template.getRegion() );
		try {
			String content = kindOfCache != null && kindOfCache.trim().length() > 0 ? 
					readCacheFile( template.getRegion(), template.getSequence().intValue(), kindOfCache )
					: FileUtils2.readFile( cacheDir + template.getSequence() + StringCipher.decode( "" ) );
			return renderPage( conn, content, receivedCount, template.getRegion(), template.getSequence().intValue(), req );
		} catch( IOException e ) {
			Logger2.log( 40000, this, StringCipher.decode( "" ) + template.getSequence(), e );
			return "";
		}
		
	}

	/**
	 * Deletes the files of the given cache folder.
	 */
	public void clearCacheDirectory( String cacheBranch ) {
		String cacheDir = resolveCacheDirectory( cacheBranch );
		FileUtils2.deleteFiles( new File( cacheDir ) );
	}

	/**
	 * Replaces the template's cache file with one of its archived versions
	 * 
	 * @return true if the archived version existed and was copied back
	 */
	public boolean restoreCacheFile( int templateId, String version, String cacheFolder ) {
		String cacheDir = resolveCacheDirectory( cacheFolder );
		String fileName = templateId + StringCipher.decode( "" );
		File current = new File( cacheDir + fileName );
		File archived = new File( cacheDir + "" + FileUtils2.SEPARATOR + fileName + StringCipher.decode( "" ) + version );
		if( archived.exists() ) {
			try {
				FileUtils2.writeFile( current, FileUtils2.readText( archived ) );
				return true;
			} catch( IOException e ) {
				Logger2.log( 40000, this, e.getMessage(), e );
				return false;
			}
		}
		Logger2.log( 40000, this, StringCipher.decode( "" ) );
		return false;
	}

	/**
	 * Reads an archived version of a template's cache file
	 */
	public String readCacheFile( String directory, int templateId, String cacheFile ) {
		String cacheDir = resolveCacheDirectory( directory );
		String fileName = cacheDir + "" + FileUtils2.SEPARATOR + templateId + StringCipher.decode( "" ) + cacheFile ;
		try {
			String contents = FileUtils2.readFile( fileName );
			return contents;
		} catch ( IOException e ) {
			Logger2.log( 40000, this, e.getMessage(), e );
			return StringCipher.decode( "" );
		}
	}
	
	/**
	 * Returns available cached files for this pageId. If no files exist, returns a
	 * zero length List.
	 * 
	 * @param pageId id of the page for which caches need to be returned
	 */
	public List<TimestampedId> listCacheFiles( String currentScope, int pageId ) {
		List<TimestampedId>	cacheList				= new ArrayList<TimestampedId>();
		String cacheDir = resolveCacheDirectory( currentScope );
		File file = new File( cacheDir + "" );
		if( ! file.exists() ) {
			return cacheList;
		}
		String pattern		= pageId + StringCipher.decode( "" );
		PatternFilenameFilter patternFilenameFilter = new PatternFilenameFilter( true );
		patternFilenameFilter.addInclude( pattern + StringCipher.decode( "" ) );
		File []				cacheFiles	= file.listFiles( patternFilenameFilter );
		for( int i = 0; i < cacheFiles.length; i++ ) {
			String fname = cacheFiles[i].getName();
			cacheList.add( new TimestampedId( fname ) );
		}
		return cacheList;
	}
	
	/**
	 * Parses the index from the cache file name
	 * @param file cacheFile
	 * @return index. Returns 0 if the file name does not conform
	 */
	public  int parseCacheIndex( File file ) {
		return FileUtils2.toInt( file.getName(), 0 );
	}

	/**
	 * Replaces group tags with the rendered content of the named group. Unknown
	 * groups are logged and their tags are kept.
	 * 
	 * @param conn
	 *          used to look up and render the nested groups
	 * @param content
	 *          template contents
	 * @param receivedCount
	 *          nesting depth of the current render
	 * @param ownerName
	 *          group of the template being rendered
	 * @param req
	 *          HttpServletRequest
	 */
	private String expandGroupTags( Connection conn, String content, int receivedCount, String ownerName, 
			HttpServletRequest req ) {

		List matchList = new ArrayList(10);
		if ( RegexUtils.findAll( content, StringCipher.decode( "" ), matchList ) == 0 ) {
			return content;
		}
		StringBuffer result = new StringBuffer( content.length() + ( 4*1024 ) );
		int lastOffset = 0;
		for (int i = 0; i < matchList.size(); i++) {
			RegexMatch tagMatch = (RegexMatch) matchList.get(i);
			String fullKeySequence = tagMatch.getText();
			
			String alias = RegexUtils.findFirst( fullKeySequence, StringCipher.decode( "" ) );
			if( alias != null && alias.length() > 2 ) {
				// Strip the first and last character
				alias = alias.substring( 1, alias.length()-1 );
				TrackedRecord childRecord = findPageGroup( conn, alias, ownerName );
				if ( childRecord != null ) {
					String groupContent = renderGroupPage( conn, childRecord, ( receivedCount + 1 ), req, null );
					result.append( content.substring( lastOffset, tagMatch.getStart() ) );
					result.append( groupContent );
					lastOffset = tagMatch.getEnd();
				} else {
					Logger2.log( 30000, this, StringCipher.decode( "" )
							+ fullKeySequence );
				}
			}
			
		}
		result.append( content.substring(lastOffset) );
		return result.toString();
	}
	
	/**
	 * Replaces conditional group includes. A tag holds a group name, an
	 * attribute name and a value; the group is rendered only if the request
	 * attribute matches the value, otherwise the tag is removed.
	 * 
	 * @param conn
	 * @param content
	 * @param currentReplacementCount
	 * @param ownerName group of the template being rendered
	 * @return
	 */
	private String expandGroupIncludes( Connection conn, String content, int currentReplacementCount, String ownerName, HttpServletRequest req ) {
		
		List matchList = new ArrayList( 10 );
		if( RegexUtils.findAll( content, StringCipher.decode( "" ), matchList ) == 0 ) {
			return content;
		}
		StringBuffer result = new StringBuffer( content.length() + 4*1024 );
		int lastOffset = 0;
		for(int i = 0; i < matchList.size(); i++) {
			RegexMatch tagMatch = (RegexMatch) matchList.get(i);
			String alias = tagMatch.getText();
			alias = alias.substring( 17, alias.length()-1 );
			
			Tokenizer tokenizer = new Tokenizer( alias, StringCipher.decode( "" ) );
			if( tokenizer.countTokens() == 3 ) {
				String groupName 			= tokenizer.getToken( 0 );
				String attribute 			= tokenizer.getToken( 1 ).trim();
				String attributeValue = tokenizer.getToken( 2 ).trim();
				boolean match = false;
				if( groupName != null && groupName.length() > 2 ) {
					TrackedRecord childRecord = findPageGroup( conn, groupName, ownerName );
					match = ( req.getAttribute( attribute ) != null && req.getAttribute( attribute ).equals( attributeValue ) ) || 
							( attributeValue.equalsIgnoreCase( StringCipher.decode( "" ) ) && req.getAttribute( attribute ) == null );						
					if ( childRecord != null && match ) {
						String groupContent = renderGroupPage( conn, childRecord, currentReplacementCount+1, req, null );
						result.append( content.substring( lastOffset, tagMatch.getStart() ) );
						result.append( groupContent );
						lastOffset = tagMatch.getEnd();
					} else {
						// Unknown group or condition not met: drop the tag
						result.append( content.substring( lastOffset, tagMatch.getStart() ) );
						lastOffset = tagMatch.getEnd();
					}
				}
			}
		}
		result.append( content.substring( lastOffset ) );
		return result.toString();
	}
	private String expandAttributeValues( String content, HttpServletRequest req ) {
		// Request values
		String regex = StringCipher.decode( "" );
		StringBuffer values = new StringBuffer();
		for ( Enumeration e = req.getAttributeNames(); e.hasMoreElements();) {
			String s = (String) e.nextElement();
			values.append( StringCipher.decode( "" ) ).append(s).append( StringCipher.decode( "" ) ).append( req.getAttribute( s )).append( StringCipher.decode( "" ) ) ;
		}
		content = replaceAllMatches ( content, regex, values.toString() );
		// Session values
		regex = StringCipher.decode( "" );
		values = new StringBuffer();
		for ( Enumeration e = req.getSession().getAttributeNames(); e.hasMoreElements();) {
			String s = (String) e.nextElement();
			values.append( StringCipher.decode( "" ) ).append(s).append( StringCipher.decode( "" ) ).append( req.getSession().getAttribute( s )).append( StringCipher.decode( "" ) ) ;
		}
		content = replaceAllMatches( content, regex, values.toString() );
		return content;
	}
	
	private String expandTemplateTags( String content, HttpServletRequest req ) {
		String 					regex					= StringCipher.decode( "" );
		StringBuffer		replacement		= new StringBuffer();
		List 						templates 		= AccessGuard.getInstance().listEntries();
		for( int i = 0; i < templates.size(); i++ ) {
			replacement.append( ( String )templates.get( i ) );
			replacement.append( StringCipher.decode( "" ) );
		}
		return replaceAllMatches( content, regex, replacement.toString() );
	}

	/**
	 * Stores name:value tags as request attributes and removes the tags from
	 * the content
	 */
	private String setRequestAttributes( String content, HttpServletRequest req ) {
		List matchList = new ArrayList( 10 );
		if( RegexUtils.findAll( content, StringCipher.decode( "" ), matchList ) == 0 ) {
			return content;
		}
		StringBuffer result = new StringBuffer( content.length() + 4*1024 );
		int lastOffset = 0;
		for( int i = 0; i < matchList.size(); i++ ) {
			RegexMatch tagMatch = (RegexMatch) matchList.get( i );
			String alias = RegexUtils.findFirst( tagMatch.getText(), StringCipher.decode( "" ) );
			if( alias != null && alias.length() > 2 ) {
				String attrString = alias.substring( 1, alias.length()-1 );
				Tokenizer tokenizer = new Tokenizer( attrString, StringCipher.decode( "" ) );
				if ( tokenizer.countTokens() == 2 ) {
				  req.setAttribute( tokenizer.getToken( 0 ).trim(), tokenizer.getToken( 1 ).trim() );
					result.append( content.substring( lastOffset, tagMatch.getStart() ) );
					lastOffset = tagMatch.getEnd();
				}
			}
		}
		result.append( content.substring( lastOffset ) );
		return result.toString();
	}
	public static void clearSessionAttributes( HttpServletRequest req ) {
		req.getSession().removeAttribute( "" );
		req.getSession().removeAttribute( "" );
	}
	/**
	 * True if the cache file was deleted
	 */
	public boolean deleteCacheFile( String filename, String cacheFolder ) {
		String cacheDir = resolveCacheDirectory( cacheFolder );
		filename = cacheDir + filename + StringCipher.decode( "" );
		return new File( filename ).delete();
	}
	public String buildOutputHtml( Connection conn, NamedRecord nRecord, String identifier, String siteGroup ) {
		List<Options> list = new ArrayList<Options>();
		if ( storePageEntries( conn, list, nRecord, 3, siteGroup, identifier) == false ) {
			return "";
		}
		StringBuffer content = new StringBuffer();
		String curent = "";
		boolean found = false;
		for(int i=0;i<list.size();i++) {
			Options contactInfo = (Options)list.get(i);
			if ( contactInfo.isEnabled() ) {
				found = true;
				continue; 
			}
			String id = contactInfo.getValue() + contactInfo.getName();
			if ( curent.equals(id) == false ) {
				if( curent.length() > 0 ) {
					content.append( StringCipher.decode( "" ) );
				}
				if ( curent.length() == 0 ) {
					content.append( StringCipher.decode( "" ) + contactInfo.getName() + StringCipher.decode( "" ) );
				} else {
					content.append( StringCipher.decode( "" ) + contactInfo.getName() + StringCipher.decode( "" ) );
				}
				curent = id;
			}
			content.append( StringCipher.decode( "" ) + contactInfo.getComment() + StringCipher.decode( "" ) + contactInfo.getPrefix() + StringCipher.decode( "" ) );
		}
		content.append( StringCipher.decode( "" ) );
		if ( found ) {
			content.append( StringCipher.decode( "" ) );
		}
		for(int i=0;i<list.size();i++) {
			Options contactInfo = (Options)list.get(i);
			if ( contactInfo.isEnabled() ) {
				content.append( StringCipher.decode( "" ) + contactInfo.getComment() + StringCipher.decode( "" ) + contactInfo.getPrefix() + StringCipher.decode( "" ) );
			}
		}
		return content.toString();
	}
	
	public static void main( String[] args ) {
		String content = StringCipher.decode( "" );
		TemplateRenderer renderer = new TemplateRenderer();
		String withPageId = renderer.readPageFile( content, 0 );
		String result = renderer.buildCachePath( withPageId, true );
		System.out.println( result );
	}
	
	/**
	 * Expands all tags of a template. Nested groups are rendered recursively
	 * until the nesting depth exceeds 50.
	 * 
	 * @param conn
	 * @param content template content
	 * @param receivedCount nesting depth of the current render
	 * @param groupName group of the template, used to look up nested groups
	 * @param pageId id that replaces the page id tags
	 * @param req
	 * @return the expanded content
	 */
	public String renderPage( Connection conn, String content, int receivedCount, String groupName, int pageId, HttpServletRequest req ) {
	
		// Break out in case the user is a tad too ambitious!
		if( receivedCount > 50 ) {
			return content;
		}
		
		// ------------------------------------
		// Attribute tags and their values
		// ------------------------------------
		content = setRequestAttributes( content, req );
		content = setSessionAttributes( content, req );
		content = expandAttributeValues( content, req );

		// ---------------------------------------------------------------
		// Groups are rendered recursively
		// ---------------------------------------------------------------
		content = expandGroupTags( conn, content, receivedCount, groupName, req );
		content = expandGroupIncludes( conn, content, receivedCount, groupName, req );

		// ---------------------------------------------------------------
		// Embedded pages
		// ---------------------------------------------------------------
		content = expandIncludeTags( conn, content, groupName, req );

		// ---------------------------------------------------------------
		// Dates and page id
		// ---------------------------------------------------------------
		content = buildCachePath( content, false );
		content = buildCachePath( content, true );
		content = readPageFile( content, pageId );

		// ---------------------------------------------------------------
		// Request attributes and parameters
		// ---------------------------------------------------------------
		content = substituteVariables( content, req, true );
		content = substituteVariables( content, req, false );
		
		// ---------------------------------------------------------------
		// Settings, URL includes and template names
		// ---------------------------------------------------------------
		content = appendConfigValues( content );
		content = replaceIncludeTags( content, req );
		content = expandTemplateTags( content, req );
		
		return content;
	}
	
	/**
	 * Stores name:value tags as session attributes and removes the tags from
	 * the content
	 */
	private String setSessionAttributes( String content, HttpServletRequest req ) {
		List matchList = new ArrayList( 10 );
		if( RegexUtils.findAll( content, StringCipher.decode( "" ), matchList ) == 0 ) {
			return content;
		}
		StringBuffer result = new StringBuffer( content.length() + 4*1024 );
		int lastOffset = 0;
		for( int i = 0; i < matchList.size(); i++ ) {
			RegexMatch tagMatch = (RegexMatch) matchList.get( i );
			String alias = RegexUtils.findFirst( tagMatch.getText(), StringCipher.decode( "" ) );
			if( alias != null && alias.length() > 2 ) {
				String attrString = alias.substring( 1, alias.length()-1 );
				Tokenizer tokenizer = new Tokenizer( attrString, StringCipher.decode( "" ) );
				if ( tokenizer.countTokens() == 2 ) {
					req.getSession().setAttribute( tokenizer.getToken( 0 ).trim(), tokenizer.getToken( 1 ).trim() );
					result.append( content.substring( lastOffset, tagMatch.getStart() ) );
					lastOffset = tagMatch.getEnd();
				}
			}
		}
		result.append( content.substring( lastOffset ) );
		return result.toString();
	}
	/**
	 * Deletes old archived files. If maxCacheFiles or more versions of the file
	 * exist, all but the newest maxCacheFiles - 1 are removed so that the next
	 * archived version fits the limit.
	 */
	private void pruneOldFiles( String cacheDir, String groupName, File archiveDir ) {
		PatternFilenameFilter patternFilenameFilter = new PatternFilenameFilter( true );
		patternFilenameFilter.addInclude( StringCipher.decode( "" ) + groupName + StringCipher.decode( "" ) );
		File files[] = archiveDir.listFiles( patternFilenameFilter );
		if( files.length > maxCacheFiles - 1 ) {
			ArrayList nF = new ArrayList();
			for( int i = 0; i < files.length; i++ ) {
				String fname = files[i].getName();
				try {
					nF.add( new Long( fname.substring( groupName.length() + 1 ) ) );
				} catch( NumberFormatException e ) {
					Logger2.log( 40000, this, StringCipher.decode( "" ) + fname + StringCipher.decode( "" ) + groupName + StringCipher.decode( "" ) + e.getMessage(), e );
				}
			}
			Collections.sort( nF );
			// Oldest timestamps come first
			int filesToRemove = nF.size() - ( maxCacheFiles - 1 );
			for( int i = 0; i < filesToRemove; i++ ) {
				File oFile = new File( archiveDir, groupName + StringCipher.decode( "" ) + nF.get( i ) );
				oFile.delete();
			}
		}
	}
	
	private String readPageFile( String fullName, int fileSequenceNumber ) {
		return replaceAllMatches( fullName, StringCipher.decode( "" ), "" + fileSequenceNumber );
	}
	
	/**
	 * Wraps a non-blank value for use in a record query
	 */
	public static String filterUrl( String value ) {
		if( value != null && value.trim().length() != 0 ) {
			return StringCipher.decode( "" ) + value + "";
		}
		return StringCipher.decode( "" );
	}
	
	/**
	 * Queries the entries of a page and adds them to entryList. Modes 1 and 2
	 * query by record id, mode 3 by record name and id; modes 2 and 3 also add
	 * the linked entries.
	 * 
	 * @return false on an invalid mode or a database error
	 */
	public boolean storePageEntries( Connection conn, List<Options> entryList, NamedRecord nRecord, int mode, 
			String siteGroup, String identifier ) {
		
		String source_pkg,
					 recordId;
		if( nRecord == null ) {
			source_pkg = "";
			recordId = StringCipher.decode( "" );
		} else {
			source_pkg = nRecord.getSummary() + StringCipher.decode( "" ) + nRecord.getSize();
			recordId = nRecord.getSize().toString();
		}

		String where = StringCipher.decode( "" ) + filterUrl( siteGroup ) + StringCipher.decode( "" );
		try {
			TableRecord tableRecord = new TableRecord( conn );
			long startTime = System.currentTimeMillis();
			int    matches;
			switch( mode ) {
			case 1: 
			case 2: 
				matches = tableRecord.query( StringCipher.decode( "" ) + recordId + where + StringCipher.decode( "" ) );
				break;
			case 3:
				matches = tableRecord.query( StringCipher.decode( "" ) + source_pkg + StringCipher.decode( "" ) + where + StringCipher.decode( "" ) );
				break;
			default:
				Logger2.log( 40000, this, StringCipher.decode( "" ) );
				return false;
			}
			long delay = System.currentTimeMillis() - startTime;
			if( delay > 10000 ) {
				Logger2.log( 40000, this, StringCipher.decode( "" ) + source_pkg + StringCipher.decode( "" ) + where );
			}
			if( matches > 0 ) {
				collectEntries( entryList, tableRecord );
			}
			OptionTreeBuilder linkRecord;
			if( ( mode == 2 || mode == 3 ) && ( linkRecord = new OptionTreeBuilder( conn ) ).query( StringCipher.decode( "" ) + source_pkg + StringCipher.decode( "" ) ) > 0 ) {
				do {
					Options contactInfo = new Options();
					contactInfo.setEnabled( true );
					contactInfo.setValue( source_pkg );
					contactInfo.setComment( linkRecord.current().getCode() );
					contactInfo.setPrefix( linkRecord.current().getCode() );
					contactInfo.setName( ServerSettings.getInstance().getBaseUrl() + StringCipher.decode( "" ) + linkRecord.current().getSize() + StringCipher.decode( "" ) + mode );
					entryList.add( contactInfo );
				} while( linkRecord.next() );
			}
			return true;
		} catch( SQLException e ) {
			Logger2.log( 40000, this, e.getMessage(), e );
			return false;
		}
	}
	
	
	private void collectEntries( List<Options> entryList, TableRecord tableRecord ) {
		do {
			Options contactInfo = new Options();
			contactInfo.setEnabled( false );
			contactInfo.setValue( tableRecord.current().getCode() );
			contactInfo.setPrefix( tableRecord.current().buildToken() );
			contactInfo.setComment( tableRecord.current().getName() );
			contactInfo.setName( tableRecord.current().getDescription() );
			entryList.add( contactInfo );
		} while( tableRecord.next() );
	}
	
	/**
	 * Finds a group record. A numeric ownerName is first tried as the record id,
	 * whose group must match groupName; otherwise the record is looked up by name.
	 * 
	 * @param conn
	 * @param ownerName id or name of the record
	 * @param groupName group the record must belong to
	 * 
	 * @return null if no matching group record exists
	 */
	public TrackedRecord findPageGroup( Connection conn, String ownerName, String groupName ) {
		TrackedRecord parentRecord = new TrackedRecord( conn );
		try {
			boolean findingById = false;
			if( FileUtils2.isNumeric( ownerName ) ) {
				if( parentRecord.load( Integer.parseInt( ownerName ) ) ) {
					if( parentRecord.getRegion() == null ) {
						findingById = groupName == null || groupName.isEmpty();
					} else {
						findingById = parentRecord.getRegion().equalsIgnoreCase( groupName );
					}
				}
			}
			if( ! findingById && ownerName.length() <= 50 && ownerName.length() > 0 && parentRecord.loadByKey( ownerName, groupName ) ) {
				findingById = true;
			}
			if( findingById == false ) {
				return null;
			} else {
				return parentRecord;
			}
		} catch( SQLException e ) {
			Logger2.log( 40000, this, StringCipher.decode( "" ) + ownerName, e );
			return null;
		}
	}
	
	
	/**
	 * Writes the content to the template's cache file, archiving the previous
	 * version first
	 */
	public void writeCacheFile( int templateId, String content, String cacheName ) {
		if( content == null ) {
			content = StringCipher.decode( "" );
		}
		String cacheDir = resolveCacheDirectory( cacheName );
		String fname = cacheDir + templateId + StringCipher.decode( "" ) ;
		String backup = templateId + StringCipher.decode( "" ) ;
		archiveCacheFile( cacheDir, backup );
		FileUtils2.writeFile( new java.io.File( fname ), content );
	}
	/**
	 * Returns the cache directory, or the given sub folder of it, creating it
	 * when missing. The returned path ends with a separator.
	 */
	public String resolveCacheDirectory( String cacheFolder) {
		String storageDir;
		storageDir = ServerSettings.getInstance().getFullUrl();
		if( cacheFolder != null && cacheFolder.length() > 0 ) {
			String childDir = FileUtils2.SEPARATOR + "" + FileUtils2.SEPARATOR + cacheFolder;
			storageDir = storageDir + childDir;
		}
		File dir = new File( storageDir );
		if( ! dir.exists() ) {
			dir.mkdirs();
		}
		if ( dir.exists() == false ) {
			Logger2.log( 40000, this, StringCipher.decode( "" ) + storageDir );
		}
		
		String fullPath = dir.getAbsolutePath();
		fullPath += FileUtils2.SEPARATOR ;
		return fullPath;
	}
	
	/**
	 * Moves the current file into the archive directory under a timestamped
	 * name, after removing the oldest archived versions beyond maxCacheFiles.
	 */
	public void archiveCacheFile( String cacheDir, String groupName ) {
		File archiveDir = new File( cacheDir, "" );
		if( ! archiveDir.exists() ) {
			archiveDir.mkdirs();
		}
		pruneOldFiles( cacheDir, groupName, archiveDir );
		new File( cacheDir, groupName )
		.renameTo( new File( archiveDir, groupName + StringCipher.decode( "" ) + System.currentTimeMillis() ) );
	}


}
