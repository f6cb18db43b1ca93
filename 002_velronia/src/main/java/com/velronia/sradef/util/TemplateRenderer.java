package com.velronia.sradef.util;

import com.velronia.report.BlockManager;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.util.WildcardFileFilter;
import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.cache.TimestampedId;
import com.velronia.sradef.contract.ActionProvider;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.metadata.Options;
import com.velronia.sradef.records.Account;
import com.velronia.sradef.records.EntityRecord;
import com.velronia.sradef.records.OptionTreeBuilder;
import com.velronia.sradef.records.SqlRecord2;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class TemplateRenderer implements ActionProvider {
	
	public static final String BACKUP = "";
	public static final String DATA = "";
	public static final String PUBLIC = "";
	/**
	 * Represents the maximum number of backups to keep
	 */
	public static final int maxBackupCount = Integer.parseInt (System.getProperty (StringDecoder.decode (""), StringDecoder.decode ("")));
	public static final String HEADER = "";
	public static final String FOOTER = "";
	public static final String SR_DIRECTORY = "";
	public static final String ROOT = "";

	/**
	 * Renders the referenced page for each conditional tag whose request attribute matches the expected value.
	 * A matching tag whose condition fails is removed.
	 * @param conn
	 * @param template
	 * @param level
	 * @param currentDir
	 * @param request
	 * @return
	 */
	private String renderConditionals (Connection conn, String template, int level, String currentDir, HttpServletRequest request) {
		
		List entries = new ArrayList (10);
		
		if (RegexUtils.findAll (template, StringDecoder.decode (""), entries) == 0)
			return template;
		
		StringBuffer buffer = new StringBuffer (template.length () + 4096);
	
		int at = 0;
		Account obj;
		RegexMatch match;
		String raw;
		String content;
		for (int i = 0, j = 0; i < entries.size (); j = ++i) {
			match = (RegexMatch) entries.get (j);
			raw = match.getText ();
			// Skip the fixed-length opening of the tag and the closing character
			raw = raw.substring (17, raw.length () - 1);
			Tokenizer tk = new Tokenizer (raw, StringDecoder.decode (""));
			if (tk.countTokens () != 3)
				continue;
				
			String tag = tk.getToken (0);
			String field = tk.getToken (1).trim ();
			String response = tk.getToken (2).trim ();
			if (tag == null || tag.length () <= 2)
				continue;
			
			obj = findPage (conn, tag, currentDir);
			boolean takeAction = false;
			if (
					(request.getAttribute (field) != null && request.getAttribute (field).equals (response)) ||
					(response.equalsIgnoreCase (StringDecoder.decode ("")) && request.getAttribute (field) == null)
					)
				takeAction = true;
			
			if (obj != null && takeAction) {
				content = renderAccount (conn, obj, level + 1, request, null);
				
				buffer.append (template.substring (at, match.getStart ()));

				// Replace the conditional statement with rendered content
				buffer.append (content);
				at = match.getEnd ();
			} else {
				buffer.append (template.substring (at, match.getStart ()));
				at = match.getEnd ();
			}
		}
		
		buffer.append (template.substring (at));
		return buffer.toString ();
	}

	/**
	 * Load and render the specified object and return the content.
	 * @param conn
	 * @param obj
	 * @param level
	 * @param request
	 * @param originalContent If not blank, the suffix of the stored backup version that is rendered instead of the current data
	 * @return
	 */
	private String renderAccount (Connection conn, Account obj, int level, HttpServletRequest request, String originalContent) {
		String template;
		String dir = resolveDirectory (obj.getRegion ());
		try {
			if (originalContent != null && originalContent.trim ().length () > 0) {
				template = readVersion (obj.getRegion (), obj.getSequence ().intValue (), originalContent);
			} else {
				String fileName = dir + obj.getSequence () + StringDecoder.decode ("");
				template = FileUtils2.readFile (fileName);
			}
			
			return renderTemplate (conn, template, level, obj.getRegion (), obj.getSequence ().intValue (), request);
		} catch (IOException e) {
			PerfLog.logAt (40000, this, StringDecoder.decode ("") + obj.getSequence (), e);
			return "";
		}
	}
	
	/**
	 * Load the specified object and return rendered option list
	 * @param conn
	 * @param name
	 * @param request
	 * @return
	 */
	public String resolvePage (Connection conn, String name, HttpServletRequest request) {
		String rendered;
		
		if (name == null)
			return StringDecoder.decode ("");
		
		String siteName = null;
		if (ServerConfig.getInstance ().isSecureMode ()) {
			siteName = SiteManager.getInstance ().getSiteAlias (request);
			
			// If the site alias is empty string, it is not valid
			if (siteName.length () == 0)
				siteName = null;
		}
		
		SqlRecord2 record1;
		try {
			// See if the page is being resolved by ID number
			int id;
			id = Integer.parseInt (name);
			record1 = new SqlRecord2 (conn);
			if (record1.loadById (id) == false)
				record1 = null;
		} catch (NumberFormatException e) {
			record1 = loadRecord (conn, name, siteName);
		} catch (SQLException e) {
			PerfLog.logAt (40000, this, e.getMessage (), e);
			return StringDecoder.decode ("");
		}
		
		rendered = renderOptionList (conn, record1, name, siteName);
		
		return rendered;
	}
	
	/**
	 * Replaces lookup tags with the rendered option list of the referenced record
	 * @param conn
	 * @param template
	 * @param currentDir
	 * @param request
	 * @return
	 */
	private String expandLookups (Connection conn, String template, String currentDir, HttpServletRequest request) {
		List entries = new ArrayList (10);
		
		if (RegexUtils.findAll (template, StringDecoder.decode (""), entries) == 0)
			return template;
		
		StringBuffer buffer = new StringBuffer (template.length () + 4096);
		
		int at = 0;
		
		RegexMatch match;
		String tag;
		String rendered;
		for (int i = 0, j = 0; i < entries.size (); j = ++i) {
			match = (RegexMatch) entries.get (j);
			tag = RegexUtils.findFirstMatch (match.getText (), StringDecoder.decode (""));
			if (tag == null || tag.length () <= 2)
				continue;
			
			rendered = resolvePage (conn, tag.substring (1, tag.length () - 1), request);
			buffer.append (template.substring (at, match.getStart ()));
			buffer.append (rendered);
			at = match.getEnd ();
		}
		
		buffer.append (template.substring (at));
		return buffer.toString ();
	}
	
	/**
	 * Private method, tokenizes a tag to extract tokens and replaces the tag with the cached value
	 * @param template
	 * @param request
	 * @return
	 */
	private String expandTags (String template, HttpServletRequest request) {
		String tag;
		
		List entries = new ArrayList (10);
		
		if (RegexUtils.findAll (template, StringDecoder.decode (""), entries) == 0)
			return template;
		
		StringBuffer buffer = new StringBuffer (template.length () + 4096);
			
		int at = 0;
		
		RegexMatch match;
		String stored;
		for (int i = 0, j = 0; i < entries.size (); j = ++i) {
			match = (RegexMatch) entries.get (j);
			tag = RegexUtils.findFirstMatch (match.getText (), StringDecoder.decode (""));
			if ((tag == null) || (tag.length () <= 2))
				continue;
			
			tag = tag.substring (1, tag.length () - 1);
			Tokenizer tokens = new Tokenizer (tag, StringDecoder.decode (""));
				
			if (tokens.countTokens () >= 1) {
				// Default width, can be overridden by an optional second token
				int justification = 72;
				try {
					if (tokens.countTokens () >= 2) {
						justification = Integer.parseInt (tokens.getToken (1));
					}
				} catch (NumberFormatException e) {
				}
				
				stored = UrlRewriteCache.getInstance ().fetchCached (tokens.getToken (0), justification);
							
				buffer.append (template.substring (at, match.getStart ()));
				buffer.append (stored);
							
				at = match.getEnd ();
			}
		}
			
		buffer.append (template.substring (at));
		return buffer.toString ();
	}
	
	public String renderPage (Connection conn, Account obj, boolean topLevel, HttpServletRequest request, String originalContent) {
		int level;
		if (topLevel == true) {
			level = 0;
		} else {
			level = 10000;
		}
		return renderAccount (conn, obj, level, request, originalContent);
	}
	
	/**
	 * Load the record with the given name
	 * @param conn
	 * @param name
	 * @param siteName
	 * @return
	 */
	public SqlRecord2 loadRecord (Connection conn, String name, String siteName)  {
		SqlRecord2 obj = new SqlRecord2 (conn);
		
		try {
			if (obj.loadByKey (name, siteName) == false) {
				return null;
			}
		} catch (SQLException e) {
			PerfLog.logAt (40000, this, e.getMessage (), e);
			return null;
		}
		
		return obj;
	}
	
	/**
	 * Replaces every match of the given pattern with the replacer
	 * @param original
	 * @param replacee
	 * @param replacer
	 * @return
	 */
	public String replaceMatches (String original, String replacee, String replacer) {
		List entries = new ArrayList (10);
		
		// How many matches
		if (RegexUtils.findAll (original, replacee, entries) == 0)
			return original;
		
		// Create a new StringBuffer that is larger than the current string
		StringBuffer buffer = new StringBuffer (original.length () + 4096);
			
		int at = 0;
			
		RegexMatch match;
		
		for (int i = 0, j = 0; i < entries.size (); j = ++i) {
			match = (RegexMatch) entries.get (j);
				
			buffer.append (original.substring (at, match.getStart ()));
			buffer.append (replacer);
			at = match.getEnd ();
		}
		
		buffer.append (original.substring (at));
		return buffer.toString ();
	}
	
	/**
	 * Delete the oldest backups of the given file
	 * @param directory
	 * @param fileName
	 * @param path
	 */
	private void pruneBackups (String directory, String fileName, File path) {
		WildcardFileFilter filter = new WildcardFileFilter (true);
		filter.addInclude (StringDecoder.decode ("") + fileName + StringDecoder.decode (""));
		
		File files[] = path.listFiles (filter);
	
		if (files.length > (maxBackupCount - 1)) {
				
			// Cull the backups 
			ArrayList list = new ArrayList ();
			
			String string;
			int i = 0;
			int j;
			while (i < files.length) {
				j = i;
				string = files[j].getName ();
				try {
					list.add (new Long (string.substring (fileName.length () + 1)));
				} catch (NumberFormatException e) {
					PerfLog.logAt (40000, this, StringDecoder.decode ("") + string + StringDecoder.decode ("") + fileName + StringDecoder.decode ("") + e.getMessage (), e);
				}
				
				i = ++j;
			}

			// The (maxBackupCount - 1) below accounts for the current backup just about to be added
			Collections.sort (list);
			
			// Determine how many files we must delete
			int tobeDeleted = list.size () - (maxBackupCount - 1);
			for (i = 0; i < tobeDeleted; i++) {
				File deleteMe = new File (path, fileName + StringDecoder.decode ("") + list.get (i));
				deleteMe.delete ();
			}
		}
	}
	
	/**
	 * For a given site, returns the resolved directory for saving and retrieving SRADEF records.
	 * The output always ends with file separator
	 * @param name
	 * @return
	 */
	public String resolveDirectory (String name) {
		String dir = ServerConfig.getInstance ().getAuthToken ();
		if (name != null && name.length () > 0)
			dir += FileUtils2.FILE_SEPARATOR + "" + FileUtils2.FILE_SEPARATOR + name;
		
		File file = new File (dir); 
		
		if (file.exists () == false)
			file.mkdirs ();
		if (file.exists () == false)
			 PerfLog.logAt (40000, this, StringDecoder.decode ("") + dir);
		
		return file.getAbsolutePath () + FileUtils2.FILE_SEPARATOR;
	}
	
	/**
	 * Delete specified SRADEF version record
	 * @param id
	 * @param siteName
	 * @return
	 */
	public boolean deleteFile (String id, String siteName) {
		String fileName = resolveDirectory (siteName) + id + StringDecoder.decode ("");
		return new File (fileName).delete ();
	}
	
	/**
	 * Returns resolved SRADEF site directory. This is used for selecting alternate source or download directories.
	 * When absolute is set, the output is an absolute path that ends with file separator; otherwise a relative path is returned
	 * @param which
	 * @param absolute
	 * @param request
	 * @return
	 */
	public String resolveSiteDirectory (String which, boolean absolute, HttpServletRequest request) {
		String path;
		
		path = ServerConfig.getInstance ().getResolvedProperty (absolute) + StringDecoder.decode ("");
		boolean secureMode = ServerConfig.getInstance ().isSecureMode () && !SiteManager.getInstance ().isSiteActive (request);
		if (secureMode) {
			SiteManager.getInstance ().getResourceBase (request);
			String siteDir;
			if (which.equals (""))
				siteDir = SiteManager.getInstance ().getResourceBase (request);
			else siteDir = SiteManager.getInstance ().getDownloadBase (request);
			
			if (siteDir != null && siteDir.length () > 0)
				path += siteDir;
		} else {
			if (which.equals (""))
				path += ServerSettings.getInstance ().getRawString (StringDecoder.decode ("")) + StringDecoder.decode ("");
			else path += "";
		}
		
		File file = new File (path);
		if (file.exists () == false)
			file.mkdirs ();

		if (absolute) {
			return file.getAbsolutePath () + FileUtils2.FILE_SEPARATOR;
		} else {
			if (secureMode) {
				if (which.equals (""))
					return "";
				else return "";
			}
			
			if (which.equals ("")) {
				return ServerSettings.getInstance ().getRawString (StringDecoder.decode ("")) + StringDecoder.decode ("");
			} else return StringDecoder.decode ("");
		}
	}

	/**
	 * Render include tags within the template
	 * @param conn
	 * @param template
	 * @param level
	 * @param currentDir
	 * @param request
	 * @return
	 */
	private String renderIncludes (Connection conn, String template, int level, String currentDir, HttpServletRequest request) {
		List entries = new ArrayList (10);
		
		if (RegexUtils.findAll (template, StringDecoder.decode (""), entries) == 0)
			return template;
		
		StringBuffer buffer = new StringBuffer (template.length () + 4096);
		
		int at = 0;
		Account obj;
		RegexMatch match;
		String raw, tag;
		String replacement;
		String attrName;
		for (int i = 0, j = 0; i < entries.size (); j = ++i) {
			match = (RegexMatch) entries.get (j);
			raw = match.getText ();
			tag = RegexUtils.findFirstMatch (raw, StringDecoder.decode (""));
			if (tag == null || tag.length () <= 2) continue;
			
			attrName = tag.substring (1, tag.length () - 1);
			
			obj = findPage (conn, attrName, currentDir);
		
			// Expand the page's token
			if (obj != null) {
				replacement = renderAccount (conn, obj, level + 1, request, null);
			
				// Replace the include tag with rendered content
				buffer.append (template.substring (at, match.getStart ()));
				buffer.append (replacement);
				
				at = match.getEnd ();
			} else PerfLog.logAt (30000, this, StringDecoder.decode ("") + raw);
		}
			
		buffer.append (template.substring (at));
		return buffer.toString ();
	}
	
	/**
	 * Replaces the listing tags with the names and values of the request attributes and of the session attributes
	 * @param template
	 * @param request
	 * @return
	 */
	private String loadRequestAttributes (String template, HttpServletRequest request) {
		StringBuffer strBuf;
		String pattern;
			
		pattern = StringDecoder.decode ("");
		strBuf = new StringBuffer ();
		
		Enumeration enu;
		enu = request.getAttributeNames ();
		String name;
		while (enu.hasMoreElements ()) {
			name = (String) enu.nextElement ();
			strBuf.append (StringDecoder.decode (""))
				.append (name)
				.append (StringDecoder.decode (""))
				.append (request.getAttribute (name))
				.append (StringDecoder.decode (""));
		}
			
		
		template = replaceMatches (template, pattern, strBuf.toString ());
		
		pattern = StringDecoder.decode ("");
		strBuf = new StringBuffer ();
		
		enu = request.getSession ().getAttributeNames ();
		while (enu.hasMoreElements ()) {
			name = (String) enu.nextElement ();
			strBuf.append (StringDecoder.decode (""))
				.append (name)
				.append (StringDecoder.decode (""))
				.append (request.getSession ().getAttribute (name))
				.append (StringDecoder.decode (""));
		}
			
		template = replaceMatches (template, pattern, strBuf.toString ());
		
		return template;
		
	}
	
	/**
	 * Replaces the block list tag with the names of all blocks
	 * @param template
	 * @param request
	 * @return
	 */
	private String substituteBlockList (String template, HttpServletRequest request) {
		StringBuffer strBuf;
		String pattern;
			
		pattern = StringDecoder.decode ("");
		strBuf = new StringBuffer ();
		
		List names = BlockManager.getInstance ().listEntries ();
		for (int i = 0; i < names.size (); i++) {
			strBuf.append ((String) names.get (i)).append (StringDecoder.decode (""));
		}
			
		
		template = replaceMatches (template, pattern, strBuf.toString ());
				
		return template;
	}

	/**
	 * Replaces date tags with the current date, in full form when fulldate is set
	 * @param template
	 * @param fulldate
	 * @return
	 */
	private String replaceDateTags (String template, boolean fulldate) {
		String replacer;
		String replacee;
		replacee = fulldate ? StringDecoder.decode ("") : StringDecoder.decode ("");
		
		replacer = fulldate ? FileUtils2.formatFullDate (System.currentTimeMillis ()) : FileUtils2.formatShortDate (System.currentTimeMillis ());
	
		return replaceMatches (template, replacee, replacer);
	}
	
	private String replaceWithValue (String template, int replacer) {
		String replacee;
		
		replacee = StringDecoder.decode (""); 
		
		return replaceMatches (template, replacee, replacer + "");
	}
	
	/**
	 * Replaces tags in the stored template with values of request attributes (doParam set)
	 * or with decoded, HTML-escaped request parameters (doParam not set)
	 * @param template
	 * @param request
	 * @param doParam
	 * @return
	 */
	private String replaceRequestValues (String template, HttpServletRequest request, boolean doParam) {
		List list = new ArrayList (10);
		
		int numMatches = -1;
		
		if (doParam)
			numMatches = RegexUtils.findAll (template, StringDecoder.decode (""), list);
		else numMatches = RegexUtils.findAll (template, StringDecoder.decode (""), list);
		
		if (numMatches == 0)
			return template;
		
		StringBuffer buffer = new StringBuffer (template.length () + 4096);
		
		int at = 0;
		
		RegexMatch match;
		
		String value;
		String param;
		
		for (int i = 0, j = 0; i < list.size (); j = ++i) {
			match = (RegexMatch) list.get (j);
			
			param = RegexUtils.findFirstMatch (match.getText (), StringDecoder.decode (""));
			if (param == null || param.length () <= 2) continue;
			
			// Strip the enclosing characters from the parameter
			param = param.substring (1, param.length () - 1);
				
			if (doParam) {
				value = (String) request.getAttribute (param);
			} else {
				value = FileUtils2.decodeText (request.getParameter (param), true);
			}
			
			if (value == null)
				value = "";
				
			buffer.append (template.substring (at, match.getStart ()));
			buffer.append (value);
			at = match.getEnd ();
		}
			
		buffer.append (template.substring (at));
		return buffer.toString ();
	}
	
	/**
	 * Replaces value tags with the value looked up for the enclosed key
	 * @param template
	 * @return
	 */
	private String resolveValueTags (String template) {
		List list = new ArrayList (10);
		
		if (RegexUtils.findAll (template, StringDecoder.decode (""), list) == 0)
			return template;
		
		StringBuffer buffer = new StringBuffer (template.length () + 4096);
		
		int at = 0;
		
		RegexMatch match;
		
		String key;
		String value;
		
		for (int i = 0, j = 0; i < list.size (); j = ++i) {
			match = (RegexMatch) list.get (j);
			
			key = RegexUtils.findFirstMatch (match.getText (), StringDecoder.decode (""));
			if (key == null || key.length () <= 2) continue;
			
			key = key.substring (1, key.length () - 1);
			value = AppConfig.getInstance ().getProperty (key);
			
			buffer.append (template.substring (at, match.getStart ()));
			buffer.append (value);
			at = match.getEnd ();
		}
		
		buffer.append (template.substring (at));
		return buffer.toString ();
	}
	
	/**
	 * Renders the option entries of the given record grouped by prefix, followed by the default entries
	 * @param conn
	 * @param obj
	 * @param recordName
	 * @param siteName
	 * @return
	 */
	public String renderOptionList (Connection conn, SqlRecord2 obj, String recordName, String siteName) {
		List options = new ArrayList ();
		
		boolean status = buildOptionEntries (conn, options, obj, 3, siteName, recordName);
		
		if (status == false) {
			return "";
		}
		
		StringBuffer buffer = new StringBuffer ();
		String currentPrefix = "";
		
		boolean defaultRegionStarted = false;

		Options entry;
		for (int i = 0, j = 0; i < options.size (); j = ++i) {
			entry = (Options) options.get (j);
		
			// If this is a Default value, we will process it later
			if (entry.isEnabled ()) {
				defaultRegionStarted = true;
			} else {
				String prefix = entry.getPrefix () + entry.getValue ();
				
				if (currentPrefix.equals (prefix) == false) {
					if (currentPrefix.length () > 0)
						buffer.append (StringDecoder.decode (""));
					
					if (currentPrefix.length () == 0) {
						buffer.append (StringDecoder.decode ("") + entry.getValue () + StringDecoder.decode (""));
					} else {
						buffer.append (StringDecoder.decode ("") + entry.getValue () + StringDecoder.decode (""));
					}
					
					currentPrefix = prefix;
				}
				
				buffer.append (StringDecoder.decode ("") + entry.getComment () + StringDecoder.decode ("") + entry.getName () + StringDecoder.decode (""));
			}
		}
		
		buffer.append (StringDecoder.decode (""));
		
		// We now bring in the default list
		if (defaultRegionStarted == true) {
			buffer.append (StringDecoder.decode (""));
		}
		

		for (int i = 0, j = 0; i < options.size (); j = ++i) {
			entry = (Options) options.get (j);
			
			if (entry.isEnabled ()) {
				buffer.append (StringDecoder.decode ("") + entry.getComment () + StringDecoder.decode ("") + entry.getName () + StringDecoder.decode (""));
			}
		}
		
		return buffer.toString ();
	}
	
	/**
	 * Given the name return associated account object
	 * @param name Either record ID or a 'link' name
	 * @return
	 */
	public Account findPage (Connection conn, String name, String siteName) {
		Account obj = new Account (conn);
		
		try {
			boolean status = false;
			// See if the page is being resolved by ID number
			if (FileUtils2.isNumeric (name)) {
				if (obj.load (Integer.parseInt (name)) == true) {
					if (obj.getRegion () == null) {
						status = (siteName == null || siteName.isEmpty () == true);
					} else status = obj.getRegion ().equalsIgnoreCase (siteName); 
				}
			}
				
			// If the record is not found by ID, search by name
			if (status == false && name.length () <= 50 && name.length () > 0) {
				if (obj.loadByName (name, siteName) == true)
					status = true;
			}
				
			if (status == false) return null;
		} catch (SQLException e) {
			PerfLog.logAt (40000, this, StringDecoder.decode ("") + name, e);
			return null;
		}
		
		return obj;
	}
	
	/**
	 * Collects the option entries of the given record. Modes 2 and 3 also add the default entries.
	 * @param conn
	 * @param options
	 * @param obj
	 * @param mode
	 * @param siteName
	 * @param recordName
	 * @return
	 */
	public boolean buildOptionEntries (Connection conn, List<Options> options, SqlRecord2 obj, int mode, String siteName, String recordName) {
		String version;
		
		if (obj == null) {
			recordName = "";
			version = StringDecoder.decode ("");
		} else {
			recordName = obj.getSize () + StringDecoder.decode ("") + obj.getCode ();
			version = obj.getCode ().toString ();
		}
		
		String siteClause = StringDecoder.decode ("") + wrapValue (siteName) + StringDecoder.decode ("");
		try {
			EntityRecord record = new EntityRecord (conn);
			
			int ret; 
			long start = System.currentTimeMillis ();
			switch (mode) {
				case 3:
					ret = record.execute (StringDecoder.decode ("") + recordName + StringDecoder.decode ("") + siteClause + StringDecoder.decode (""));
					break;
				case 1:
				case 2:
					ret = record.execute (StringDecoder.decode ("") + version + siteClause + StringDecoder.decode (""));
					break;
				default:
					PerfLog.logAt (40000, this, StringDecoder.decode (""));
					return false;
			}
			
			if (System.currentTimeMillis () - start > 10000) {
				PerfLog.logAt (40000, this, StringDecoder.decode ("") + recordName + StringDecoder.decode ("") + siteClause);
			}
				
			if (ret > 0) {
				collectOptions (options, record);
			}
			
			// Modes 2 and 3 also add the default entries
			if (mode == 2 || mode == 3) {
				OptionTreeBuilder builder = new OptionTreeBuilder (conn);
				int definitions = builder.query (StringDecoder.decode ("") + recordName + StringDecoder.decode (""));
				if (definitions > 0) {
					do {
						Options lst = new Options ();
						
						lst.setEnabled (true);
						lst.setValue (recordName);
						lst.setComment (builder.current ().getCode ());
						lst.setPrefix (builder.current ().getCode ());
						lst.setName (ServerConfig.getInstance ().getConfigDir () + StringDecoder.decode ("") + builder.current ().getSize () + StringDecoder.decode ("") + mode);
						options.add (lst);
					} while (builder.next ());
				}
			}
			
			// If we reached here, everything went fine
			return true;
		} catch (SQLException e) {
			PerfLog.logAt (40000, this, e.getMessage (), e);
			return false;
		}
	}
	
	public void saveVersion (int versionNumber, String template, String siteName) {
		if (template == null)
			template = StringDecoder.decode ("");
		
		String dataDir = resolveDirectory (siteName);
		String fullPath = dataDir + versionNumber + StringDecoder.decode ("");
		backupFile (dataDir, versionNumber + StringDecoder.decode (""));
		FileUtils2.writeText (new File (fullPath), template);
	}
	
	
	public void backupFile (String dir, String backupFile) {
		File file = new File (dir, "");
			
		// If the directory doesn't exist, create it
		if (file.exists () == false) file.mkdirs ();
		
		// Prune the backup directory for stale backups
		pruneBackups (dir, backupFile, file);
	
		new File (dir, backupFile).renameTo (new File (file, backupFile + StringDecoder.decode ("") + System.currentTimeMillis ()));
	}
	
	/**
	 * Deletes the data directory of the given site
	 * @param siteName
	 */
	public void clearCache (String siteName) {
		String directory = resolveDirectory (siteName);
		File fd = new File (directory);
		
		FileUtils.deleteTree (fd);
	}
	
	public static void clearSessionAttributes (HttpServletRequest request) {
		request.getSession ().removeAttribute ("");
		request.getSession ().removeAttribute ("");
	}

	public static String wrapValue (String value) {
		if (value != null && value.trim ().length () != 0)
			return StringDecoder.decode ("") + value + "";
		return StringDecoder.decode ("");
	}

	/**
	 * Recursively traverse the template hierarchy and replace tags with real values
	 * @param conn
	 * @param template
	 * @param level
	 * @param dirName
	 * @param entryId
	 * @param request
	 * @return
	 */
	public String renderTemplate (Connection conn, String template, int level, String dirName, int entryId, HttpServletRequest request) {
		// Limit recursion to 50 levels max
		if (level > 50) {
			return template;
		}
		
		template = applySetTags (template, request);
		template = applySessionSetTags (template, request);
		template = loadRequestAttributes (template, request);
		
		template = renderIncludes (conn, template, level, dirName, request);
		template = renderConditionals (conn, template, level, dirName, request);
		
		template = expandLookups (conn, template, dirName, request);
		
		template = replaceDateTags (template, false);
		template = replaceDateTags (template, true);
		
		template = replaceWithValue (template, entryId);
		template = replaceRequestValues (template, request, true);
		template = replaceRequestValues (template, request, false);
		
		template = resolveValueTags (template);
		template = expandTags (template, request);
		template = substituteBlockList (template, request);
		
		return template;
	}
	
	public static void main (String[] args) {
		String template = StringDecoder.decode ("");
		TemplateRenderer renderer = new TemplateRenderer ();
		String result = renderer.replaceDateTags (renderer.replaceWithValue (template, 0), true);
		System.out.println (result);
	}
	
	/**
	 * Lists the backups of the given version
	 * @param siteName
	 * @param versionNumber
	 * @return
	 */
	public List<TimestampedId> listBackups (String siteName, int versionNumber) {
		List<TimestampedId> list = new ArrayList<> ();
		String dir = resolveDirectory (siteName);
		
		File file = new File (dir + "");
		if (file.exists () == false)
			return list;
		
		String prefix = versionNumber + StringDecoder.decode ("");
		WildcardFileFilter filter = new WildcardFileFilter (true);
		filter.addInclude (prefix + StringDecoder.decode (""));
		
		File files[] = file.listFiles (filter);
		for (int i = 0; i < files.length; i++) {
			list.add (new TimestampedId (files[i].getName ()));
		}
		return list;
	}
	
	/**
	 * Overwrites the given version with one of its backups
	 * @param versionNumber
	 * @param suffix
	 * @param siteName
	 * @return
	 */
	public boolean restoreVersion (int versionNumber, String suffix, String siteName) {
		String dir = resolveDirectory (siteName);
		String fileName = versionNumber + StringDecoder.decode ("");
		File file = new File (dir + fileName);
		File backup = new File (dir + "" + FileUtils2.FILE_SEPARATOR + fileName + StringDecoder.decode ("") + suffix);
		
		if (backup.exists ()) {
			try {
				FileUtils2.writeText (file, FileUtils2.readFile (backup));
				return true;
			} catch (IOException e) {
				PerfLog.logAt (40000, this, e.getMessage (), e);
				return false;
			}
		}
		
		PerfLog.logAt (40000, this, StringDecoder.decode (""));
		return false;
	}
	
	public int getVersionNumber (File file) {
		return FileUtils2.toInt (file.getName (), 0);
	}
	
	/**
	 * Reads the content of a backup of the given version
	 * @param siteName
	 * @param versionNumber
	 * @param suffix
	 * @return
	 */
	public String readVersion (String siteName, int versionNumber, String suffix) {
		String dir = resolveDirectory (siteName);
		String fileName = dir + "" + FileUtils2.FILE_SEPARATOR + versionNumber + StringDecoder.decode ("") + suffix;
		try {
			return FileUtils2.readFile (fileName);
		} catch (IOException e) {
			PerfLog.logAt (40000, this, e.getMessage (), e);
			return StringDecoder.decode ("");
		}
	}
	
	//Set method for setting request values
	private String applySetTags (String template, HttpServletRequest session) {
		Tokenizer tk;
		
		List entries = new ArrayList (10);
		
		if (RegexUtils.findAll (template, StringDecoder.decode (""), entries) == 0) {
			return template;
		}
		
		StringBuffer buffer = new StringBuffer (template.length () + 4096);
			
		int at = 0;
			
		RegexMatch match;
		
		String raw;
		String tag;
		
		for (int i = 0, j = 0; i < entries.size (); j = ++i) {
			match = (RegexMatch) entries.get (j);
			tag = RegexUtils.findFirstMatch (match.getText (), StringDecoder.decode (""));
			if (tag == null || tag.length () <= 2) continue;
			raw = tag.substring (1, tag.length () - 1);
			
			tk = new Tokenizer (raw, StringDecoder.decode (""));
			if (tk.countTokens () == 2) {
				session.setAttribute (tk.getToken (0).trim (), tk.getToken (1).trim ());
				buffer.append (template.substring (at, match.getStart ()));
				at = match.getEnd ();
			}
		}
		
		buffer.append (template.substring (at));
		
		return buffer.toString ();
	}
	
	//Set method for setting session values
	private String applySessionSetTags (String template, HttpServletRequest session) {
		Tokenizer tk;
		
		List entries = new ArrayList (10);
		
		if (RegexUtils.findAll (template, StringDecoder.decode (""), entries) == 0) {
			return template;
		}
		
		StringBuffer buffer = new StringBuffer (template.length () + 4096);
			
		int at = 0;
			
		RegexMatch match;
		
		String raw;
		String tag;
		
		for (int i = 0, j = 0; i < entries.size (); j = ++i) {
			match = (RegexMatch) entries.get (j);
			tag = RegexUtils.findFirstMatch (match.getText (), StringDecoder.decode (""));
			if (tag == null || tag.length () <= 2) continue;
			raw = tag.substring (1, tag.length () - 1);
			
			tk = new Tokenizer (raw, StringDecoder.decode (""));
			if (tk.countTokens () == 2) {
				session.getSession ().setAttribute (tk.getToken (0).trim (), tk.getToken (1).trim ());
				buffer.append (template.substring (at, match.getStart ()));
				at = match.getEnd ();
			}
		}
		
		buffer.append (template.substring (at));
		
		return buffer.toString ();
	}
	
	// Private method, copies every row of the record into the list of options
	private void collectOptions (List<Options> options, EntityRecord record) {
		Options entry;
		do {
			entry = new Options ();
			
			entry.setEnabled (false);
			entry.setValue (record.getCurrent ().getDescription ());
			entry.setPrefix (record.getCurrent ().getPrefix ());
			entry.setComment (record.getCurrent ().getLabel ());
			entry.setName (record.getCurrent ().getName ());
			options.add (entry);
		} while (record.moveNext ());
	}
	

}
