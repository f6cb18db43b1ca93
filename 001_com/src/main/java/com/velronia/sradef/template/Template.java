package com.velronia.sradef.template;

import com.velronia.errors.AppException;
import com.velronia.http2.UrlFetcher;
import com.velronia.util.FileUtils;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.export.XmlImporter;
import com.velronia.sradef.cache.ContentItem;
import unnamed.StringDecoder;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This class is responsible to load, validate and process the variables defined in the header
 * and footer files for each template.
 */
public class Template implements Comparable<Template>
{
	/** Pattern of the template variables, which start with $SYN_VAR( */
	private static final String SYN_VAR_PATTERN = "\\$SYN_VAR\\([^\\)][^\\$]*";

	/** Template's root name or folder that keeps all it's files */
	private File templateDir;
	
	/** Whether the template metafile is loaded or not */
	private boolean loaded = false;
	
	/** The name of the template to display to the user */
	private String templateName;
	
	/** Main category or folder */
	private String mainCategory;
	
	/** Sub category or folder */
	private String subCategory;
	
	/** a description of the template */
	private String description;
	
	/** Whether the template files are available in the template folder. If not, they are extracted on first use */
	private boolean ready;
	
	/** Error message, if all is not well, that shall be displayed to the developer */
	private String errorMessage;
	
	/** Whether the files of a template that is not ready have already been extracted */
	private boolean extracted;
	
	/** Whether the .bak files are used instead of the .jsp files */
	private boolean backupMode;
	
	/** Template name key in Template.meta */
	public static final String TEMPLATE_NAME_KEY = "TemplateName";
	/** Main category key in Template.meta */
	public static final String MAIN_CATEGORY_KEY = "MainCategory";
	/** Subcategory key in Template.meta */
	public static final String SUB_CATEGORY_KEY = "SubCategory";
	/** Description key in Template.meta */
	public static final String DESCRIPTION_KEY = "Description";
	
	/**
	 * Must have constructor that sets the template as ready
	 */
	public Template ()
	{
		backupMode = false;
		ready = true;
		extracted = false;
	} 
	
	/**
	 * Copies extendedStyles.css from the base directory into the template's resources folder,
	 * unless it is already there.
	 */
	private void copyExtendedStyles ()
	{
		File cssNew = new File (templateDir.getPath () + FileUtils.SEPARATOR + "resources/" + "extendedStyles.css");
		if (cssNew.exists ())
		{
			return;
		}
		
		File cssOriginal = new File (ServerSettings.getInstance ().getBaseDir () + StringDecoder.decode("") + FileUtils.SEPARATOR + "extendedStyles.css");				
		if (cssOriginal.exists ())
		{
			try
			{
				FileUtils.copyFile (cssOriginal, cssNew);
				Logger2.log(20000, this, StringDecoder.decode("") + templateDir.getPath ());
			}
			catch (IOException e)
			{	
				Logger2.log(40000, this, e.getMessage (), e);
			}
		}
		else
		{
			Logger2.log(40000, this, StringDecoder.decode(""));
		}
	}

	/**
	 * Gets full absolute path of this template's URL
	 * @return Full path of the template
	 */
	public String getFullPath ()
	{
		if (ready)
		{
			return ServerSettings.getInstance ().getBaseUrl () + StringDecoder.decode("") + getTemplateDir ().getName ();
		}
		else
		{
			return XmlImporter.getBasePath () + ServerSettings.getInstance ().getBaseUrl () + StringDecoder.decode("") + getTemplateDir ().getName ();			
		}
	}
	
	/**
	 * Gets the URL of this template
	 * @return URL of the template
	 */
	public String getTemplateUrl ()
	{
		if (ready)
		{
			return ServerSettings.getInstance ().getBaseUrl () + StringDecoder.decode("") + getTemplateDir ().getName ();
		}
		else
		{
			return XmlImporter.getBasePath () + ServerSettings.getInstance ().getBaseUrl () + StringDecoder.decode("") + getTemplateDir ().getName ();			
		}
	}
	
	/**
	 * Gets file object that points to this template's header file
	 * @return
	 */
	public File getHeaderFile ()
	{
		if (!ready)
		{
			extract ();
		}
		
		if (backupMode)
		{
			return new File (templateDir.getPath () + FileUtils.SEPARATOR + "Header.bak");
		}
		else
		{
			return new File (templateDir.getPath () + FileUtils.SEPARATOR + "Header.jsp");
		}
	}

	/**
	 * Gets file object that points to this template's Footer file
	 * @return
	 */
	public File getFooterFile ()
	{
		if (!ready)
		{
			extract ();
		}
		
		if (backupMode)
		{
			return new File (templateDir.getPath () + FileUtils.SEPARATOR + "Footer.bak");
		}
		else
		{
			return new File (templateDir.getPath () + FileUtils.SEPARATOR + "Footer.jsp");
		}
	}
	
	/**
	 * Gets file object that points to this template's center body file
	 * @return
	 */
	public File getCenterBodyFile ()
	{
		if (!ready)
		{
			extract ();
		}
		
		if (backupMode)
		{
			return new File (templateDir.getPath () + FileUtils.SEPARATOR + "CenterBody.bak");
		}
		else
		{
			return new File (templateDir.getPath () + FileUtils.SEPARATOR + "CenterBody.jsp");
		}
	}

	/**
	 * Gets file object that points to this template folder
	 * @return
	 */
	public File getTemplateDir ()
	{
		return templateDir;
	}
	
	/**
	 * Sets the template directory
	 * @param dir Template dir
	 */
	public void setTemplateDir (File dir)
	{
		templateDir = dir;
	}
	
	/**
	 * Gets file object that points to this template's resource folder
	 * @return
	 */
	public File getResourcesDir ()
	{
		if (!ready)
		{
			extract ();
		}
		
		return new File (templateDir.getPath () + FileUtils.SEPARATOR + "resources/");		
	}

	/**
	 * If the template is not ready, extract its files into a local folder such that it can be used
	 */
	private void extract ()
	{
		if (extracted)
		{
			return;
		}
		templateDir = new File (System.getProperty (StringDecoder.decode(""), "") + FileUtils.SEPARATOR + StringDecoder.decode("") + FileUtils.SEPARATOR + templateDir.getName ());
		if (!templateDir.exists ())
		{
			templateDir.mkdirs ();
		}
		String file = XmlImporter.getBasePath () + ServerSettings.getInstance ().getBaseUrl () + StringDecoder.decode("") + templateDir.getName ();
		try
		{
			String os = FileUtils.readUrl (file);
			List<String> listCss = new ArrayList<String> (20);
			StringBuffer sb1 = new StringBuffer ();
			StringBuffer sb2 = new StringBuffer ();
			StringBuffer sb3 = new StringBuffer ();
			StringBuffer sb4 = new StringBuffer ();

			XmlImporter importer = new XmlImporter ();
			importer.exportTables (os, sb1, sb2, sb3, sb4, listCss);
			
			// store the new files in the template directory.
			FileUtils.writeFile (new File (templateDir.getPath () + FileUtils.SEPARATOR + "Header.jsp"), sb1.toString ());
			FileUtils.writeFile (new File (templateDir.getPath () + FileUtils.SEPARATOR + "Footer.jsp"), sb2.toString ());
			FileUtils.writeFile (new File (templateDir.getPath () + FileUtils.SEPARATOR + "CenterBody.jsp"), sb3.toString ());
			FileUtils.writeFile (new File (templateDir.getPath () + FileUtils.SEPARATOR + "Template.meta"), sb4.toString ());
			
			File f = new File (templateDir.getPath () + FileUtils.SEPARATOR + "resources/");
			if (!f.exists ())
			{
				f.mkdirs ();
			}
			for (int i = 0; i < listCss.size (); i++)
			{
				String file2 = listCss.get (i);
				String sourceUrl = XmlImporter.getBasePath () +  file2;
				
				String name = sourceUrl.substring (sourceUrl.lastIndexOf ('=') + 1);
				if (!isWithin (f, new File (templateDir.getPath () + FileUtils.SEPARATOR + "resources/" + name)))
				{
					Logger2.log(30000, this, "Skipping resource with invalid name: " + name);
					continue;
				}
				UrlFetcher.downloadTo (templateDir.getPath () + FileUtils.SEPARATOR + "resources/" + name, sourceUrl);
			}		
		}
		catch (AppException e)
		{
			Logger2.log(40000, this, e.getMessage (), e);
		}
		
		extracted = true;
	}

	/**
	 * Whether the target file resolves to a location inside the base folder
	 */
	private static boolean isWithin (File base, File target)
	{
		try
		{
			String basePath = base.getCanonicalPath ();
			String targetPath = target.getCanonicalPath ();
			return targetPath.startsWith (basePath.endsWith (File.separator) ? basePath : basePath + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Indicates whether a template is loaded properly or not.
	 * @return 
	 */
	public boolean isLoaded ()
	{
		return loaded;
	}

	/**
	 * Gets the error message set when loading the template failed
	 * @return Error message
	 */
	public String getErrorMessage ()
	{
		return errorMessage;
	}

	/**
	 * Sets the name to assign to this template.
	 * @param tName
	 */
	public void setTemplateName (String tName)
	{
		templateName = tName;
	}
	
	/**
	 * Gets the main category to which this template belongs
	 * @return
	 */
	public String getMainCategory ()
	{
		return mainCategory;
	}
	
	/**
	 * Sets Main category for this template
	 * @param mCategory
	 */
	public void setMainCategory (String mCategory)
	{
		mainCategory = mCategory;
	}
	
	/**
	 * Gets a list of the template variables used in the header, center body and footer
	 * @return
	 */
	public List<ContentItem> getIncludedTemplates ()
	{
		if (!loaded)
		{
			return null;
		}
		
		try
		{
			String os = FileUtils.readFile (getHeaderFile ()) + StringDecoder.decode("") +  
			FileUtils.readFile (getCenterBodyFile ()) + StringDecoder.decode("") + 
			FileUtils.readFile (getFooterFile ());
			
			List<RegexMatch> vec = new ArrayList<RegexMatch> (10);
			RegexUtils.findAll (os, SYN_VAR_PATTERN, vec);
			
			List<ContentItem> l = new ArrayList<ContentItem> (10);
			for (int i = 0; i < vec.size (); i++)
			{
				ContentItem ti = parseInclude (vec.get (i).getText ());
				if (ti != null)
				{
					if (!l.contains (ti))
					{
						l.add (ti);
					}
				}
			}
			
			return l;
		}
		catch (IOException e)
		{
			Logger2.log(40000, this, e.getMessage (), e);
			return null;
		}
	}

	/**
	 * Gives the description of the template
	 * @return Description of the template
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets the description of the template to the given value.
	 * @param desc New description
	 */
	public void setDescription(String desc)
	{
		description = desc;
	}

	/**
	 * Gets the name of the template. This name is shown to the developer while generating templates.
	 * @return Name of the template
	 */
	public String getTemplateName()
	{
		return templateName;
	}

	/**
	 * Compares the number after the '_' in the template folder names and returns 0, 1 or -1
	 */
	@Override
	public int compareTo(Template obj)
	{
		String s1 = templateDir.getName ();
		String s2 = obj.templateDir.getName ();
		
		int iIndex1 = s1.indexOf ('_');
		int iIndex2 = s2.indexOf ('_');
		
		if (iIndex1 == -1 && iIndex2 == -1)
		{
			return 0;
		}
		else if (iIndex1 == -1)
		{
			return 1;
		}
		else if (iIndex2 == -1)
		{
			return -1;
		}
		else
		{
			try
			{
				int i1 = Integer.parseInt (s1.substring (iIndex1 + 1));
				int i2 = Integer.parseInt (s2.substring (iIndex2 + 1));
				if (i1 > i2)
				{
					return -1;
				}
				else 
				{
					// i2 >= i1
					return 1;
				}
			}
			catch (Exception e)
			{
				if (templateDir != null && obj.templateDir != null)
				{
					if (templateDir.lastModified () > obj.templateDir.lastModified ())
					{
						return -1;
					}
					else
					{
						return 1;
					}
				}
				return 0;
			}
		}
	}
	
	/**
	 * Restores the header, footer and center body files from their backups in the given folder.
	 * @param folder Folder that holds the template's backup files
	 * @return Whether load of the template's backup is successful.
	 */
	public boolean loadBackup (String folder)
	{
		File templateDir = new File (folder);
		File header = new File (folder + FileUtils.SEPARATOR + "Header.bak");
		File footer = new File (folder + FileUtils.SEPARATOR + "Footer.bak");
		File body = new File (folder + FileUtils.SEPARATOR + "CenterBody.bak");
		if (header.exists () && footer.exists () && body.exists ())
		{
			this.templateDir = templateDir;
			try
			{
				FileUtils.copyFile (header, new File (folder + FileUtils.SEPARATOR + "Header.jsp"));
				FileUtils.copyFile (footer, new File (folder + FileUtils.SEPARATOR + "Footer.jsp"));
				FileUtils.copyFile (body, new File (folder + FileUtils.SEPARATOR + "CenterBody.jsp"));
			}
			catch (IOException e)
			{
				Logger2.log(40000, this, e.getMessage (), e);
			}
			
			loaded = true;
			return true;
		}
		else
		{
			errorMessage = "Necessary backup files does not exist. Cannot load the backup template. Contact support if the problem persists.";
			return false;
		}
	}
	
	/**
	 * Loads template name, header, footer, template directory etc.
	 * @param templateDir Template folder
	 * @param delete Whether to delete the folder if the template is not valid
	 * @return Whether the template was loaded
	 */
	public boolean load (File templateDir, boolean delete)
	{
		File meta = new File (templateDir.getPath () + FileUtils.SEPARATOR + "Template.meta");
		if (!meta.exists ())
		{
			Logger2.log(30000, this, StringDecoder.decode("") + templateDir.getName () + StringDecoder.decode(""));
			if (delete)
			{
				FileUtils.deleteDir (templateDir);
			}
			return false;
		}
		Properties p = new Properties ();
		
		try
		{
			FileReader reader = new FileReader (meta);
			p.load (reader);
			reader.close ();
			templateName = p.getProperty (TEMPLATE_NAME_KEY);
			mainCategory = p.getProperty (MAIN_CATEGORY_KEY);
			subCategory = p.getProperty (SUB_CATEGORY_KEY);
			description = p.getProperty (DESCRIPTION_KEY);
			this.templateDir = templateDir;
			// Check if all the information in Template.meta is there
			if (templateName == null || mainCategory == null || subCategory == null || description == null ||
					templateName.length () == 0 || mainCategory.length () == 0 || subCategory.length () == 0 || description.length () == 0)
			{
				Logger2.log(30000, this, StringDecoder.decode("") + templateDir.getName () + StringDecoder.decode(""));
				errorMessage = "Template.meta data file MUST contain TemplateName, MainCategory, SubCategory, Description fields and they should not be empty.";
				if (delete)
				{
					FileUtils.deleteDir (templateDir);
				}
				return false;
			}
			
			StringBuffer problems = new StringBuffer ();
			if (!validateHeaderFooter (templateDir.getPath (), problems))
			{
				// found problems
				Logger2.log(40000, this, StringDecoder.decode("") + templateDir.getPath () + StringDecoder.decode("") + problems.toString ());
				errorMessage = StringDecoder.decode("") + problems.toString ();
				return false;
			}
			File header = new File (templateDir.getPath () + FileUtils.SEPARATOR + "Header.jsp");
			File footer = new File (templateDir.getPath () + FileUtils.SEPARATOR + "Footer.jsp");
			File st = new File (templateDir.getPath () + FileUtils.SEPARATOR + "CenterBody.jsp");			
			if (!header.exists () || !footer.exists () || !st.exists ())
			{
				Logger2.log(30000, this, StringDecoder.decode("") + templateDir.getName () + StringDecoder.decode(""));
				errorMessage = StringDecoder.decode("") + templateDir.getName () + StringDecoder.decode("");
				if (delete)
				{
					FileUtils.deleteDir (templateDir);
				}
				return false;
			}
			// header and footer files are in place. Now check to see if the place holders are present in the header.
			StringBuffer errors = new StringBuffer ();
			if (!checkPlaceholders (header, errors))
			{
				Logger2.log(30000, this, StringDecoder.decode("") + templateDir.getPath () + StringDecoder.decode("") + header.getName () + StringDecoder.decode("") + errors.toString ());
				errorMessage = StringDecoder.decode("") + header.getName () + StringDecoder.decode("") + errors.toString ();
				if (delete)
				{
					FileUtils.deleteDir (templateDir);
				}
				return false;
			}			
			copyExtendedStyles ();
			
			// Now we are all set
			loaded = true;			
			return true;
		}
		catch (IOException e)
		{
			Logger2.log(40000, this, StringDecoder.decode("") + templateDir.getName () + StringDecoder.decode("") + e.getMessage (), e);
			return false;
		}		
	}
	
	private ContentItem findInList (ContentItem template, List<ContentItem> vec)
	{
		if (vec == null || vec.size () == 0)
		{
			return null;
		}
		for (int i = 0; i < vec.size (); i++)
		{
			if (vec.get (i).equals (template))
			{
				return vec.get (i);
			}
		}
		return null;
	}
	
	/**
	 * Processes the template file and returns the output. It places necessary values in the place holders.
	 * @param template File to process
	 * @param v Holds the list of templates. Only variables with a matching entry in this list are rendered, using its values.
	 * @param subcategory Sub category of the page
	 * @return Processed file
	 */
	public String render (File template, List<ContentItem> v, String subcategory)
	{
		StringBuffer sb = new StringBuffer (4096);
		String os;
		try
		{
			os = FileUtils.readFile (template);
		}
		catch (IOException e)
		{
			Logger2.log(40000, this, StringDecoder.decode("") + template.getAbsolutePath () + StringDecoder.decode("") + e.getMessage (), e);
			return "";
		}
		
		List<RegexMatch> vec = new ArrayList<RegexMatch> (10);
		RegexUtils.findAll (os, SYN_VAR_PATTERN, vec);
		
		int iLastIndex = 0;
		
		String baseUrl = ServerSettings.getInstance ().getBaseUrl ();
		for (int i = 0; i < vec.size (); i++)
		{
			RegexMatch match = vec.get (i);
			sb.append (os.substring (iLastIndex, match.getStart ()));
			// create a stand alone object from the variable and get necessary info from it
			String strSynVar = vec.get (i).getText ();
			ContentItem si = parseInclude (strSynVar);
			// Now search in the list for the matching object
			if (si != null)
			{
				si = findInList (si, v);
			}
			
			if (si != null)
			{
				String extendedDisplayName;
				if (si.getAlternateText () != null && si.getAlternateText ().trim ().length () != 0)
				{
					extendedDisplayName = si.getAlternateText ();
				}
				else
				{
					extendedDisplayName = si.getCaption ();
				}
				
				String internalId = si.getTitle ();
				// decide what value shd be used to display this entry
				if (extendedDisplayName == null || extendedDisplayName.trim ().length () == 0)
				{
					extendedDisplayName = internalId;
				}
				if (si.getType ().equals ("Anchor") && extendedDisplayName.length () > 0 && internalId.length () > 0)
				{					
					String version = si.getLink ();
					String v1;
					String subscriber;
					if (version == null)
					{
						v1 = extendedDisplayName;
						subscriber = "";
					}
					else
					{
						subscriber = StringDecoder.decode("") + version + StringDecoder.decode("");
						v1 = extendedDisplayName;
					}
					
					
					if (v1.toLowerCase ().startsWith (StringDecoder.decode("")))
					{
						sb.append (StringDecoder.decode("")).append (extendedDisplayName).append ("").append (subscriber).append (StringDecoder.decode("")).append (extendedDisplayName).append (StringDecoder.decode(""));
					}
					else
					{
						appendEntry (sb, baseUrl, extendedDisplayName, subscriber, si.getSource (), subcategory);
					}
				}
				else if (si.getType ().equals ("Image") && extendedDisplayName.length () > 0)
				{
					sb.append (StringDecoder.decode("")).append (extendedDisplayName).append (StringDecoder.decode(""));
				}
				else if (si.getType ().equals ("Text") && extendedDisplayName.length () > 0)
				{
					sb.append (extendedDisplayName);
				}
			}			
			iLastIndex = match.getEnd () + 1;
		}		
		sb.append (os.substring (iLastIndex));
		return sb.toString ();
	}

	/**
	 * Sets whether the template is ready. A template that is not ready is marked as loaded and its files are extracted on demand.
	 * @param state
	 */
	public void setReady (boolean state)
	{
		ready = state;
		if (!ready)
		{
			loaded = true;
		}		
	}

	/**
	 * Whether the template is ready or not
	 */
	public boolean isReady ()
	{
		return ready;
	}

	/**
	 * Sets the sub category to which this template belongs
	 * @param subCategory
	 */
	public void setSubCategory (String subCategory)
	{
		this.subCategory = subCategory;
	}

	/**
	 * Gets the sub category to which this template belongs
	 * @return
	 */
	public String getSubCategory ()
	{
		return subCategory;
	}

	/**
	 * Gets the file object that points to the template meta file
	 * @return Meta file
	 */
	public File getMetaFile ()
	{
		if (!ready)
		{
			extract ();
		}
		
		return new File (templateDir.getPath () + FileUtils.SEPARATOR + "Template.meta");
	}

	public boolean isBackupMode ()
	{
		return backupMode;
	}

	/**
	 * Switches the template to backup mode
	 */
	public void enableBackupMode ()
	{
		backupMode = true;
	}

	private void appendEntry (StringBuffer sb, String baseUrl, String extendedDisplayName, String subscriber, String displayName, String subcategory)
	{
		if (subcategory == null || subcategory.trim ().length () == 0)
		{
			subcategory = "Other";
		}
		
		if (displayName.equalsIgnoreCase (StringDecoder.decode("")))
		{
			sb.append (StringDecoder.decode("")).append (subscriber).append (StringDecoder.decode("")).append (extendedDisplayName).append (StringDecoder.decode(""));
		}
		else if (displayName.equalsIgnoreCase (StringDecoder.decode("")) || displayName.equalsIgnoreCase (StringDecoder.decode("")))
		{
			sb.append (StringDecoder.decode("")).append (subscriber).append (StringDecoder.decode("")).append (extendedDisplayName).append (StringDecoder.decode(""));
		}			
		else if (displayName.equalsIgnoreCase (StringDecoder.decode("")) || displayName.equalsIgnoreCase (StringDecoder.decode("")) || displayName.equalsIgnoreCase (StringDecoder.decode("")))
		{
			sb.append (StringDecoder.decode("")).append (subscriber).append (StringDecoder.decode("")).append (extendedDisplayName).append (StringDecoder.decode(""));
		}
		else if (displayName.equalsIgnoreCase (StringDecoder.decode("")))
		{
			sb.append (StringDecoder.decode("")).append (subscriber).append (StringDecoder.decode("")).append (extendedDisplayName).append (StringDecoder.decode(""));
		}
		else if (displayName.equalsIgnoreCase (StringDecoder.decode("")) || displayName.equalsIgnoreCase (StringDecoder.decode("")))
		{
			sb.append (StringDecoder.decode("")).append (subscriber).append (StringDecoder.decode("")).append (extendedDisplayName).append (StringDecoder.decode(""));
		}
		else if (displayName.equalsIgnoreCase (StringDecoder.decode("")) || displayName.equalsIgnoreCase (StringDecoder.decode("")))
		{
			sb.append (StringDecoder.decode("")).append (subscriber).append (StringDecoder.decode("")).append (extendedDisplayName).append (StringDecoder.decode(""));
		}
		else if ((displayName.equalsIgnoreCase (StringDecoder.decode("")) || displayName.equalsIgnoreCase (StringDecoder.decode(""))) && subcategory.equals ("Restaurant"))
		{
			sb.append (StringDecoder.decode("")).append (subscriber).append (StringDecoder.decode("")).append (extendedDisplayName).append (StringDecoder.decode(""));
		}
		else if (Settings.getInstance ().getBoolean (StringDecoder.decode("")))
		{
			sb.append (StringDecoder.decode("")).append (displayName).append (StringDecoder.decode("")).append (subscriber).append (StringDecoder.decode("")).append (extendedDisplayName).append (StringDecoder.decode(""));				
		}
		else
		{
			sb.append (StringDecoder.decode("")).append (baseUrl).append (StringDecoder.decode("")).append (displayName).append ("").append (subscriber).append (StringDecoder.decode("")).append (extendedDisplayName).append (StringDecoder.decode(""));
		}		
	}
	
	/**
	 * Validates the variables in both the header and the footer file
	 * @param folder Template folder
	 * @param buffer Collects the problems found
	 * @return true if no problems were found
	 */
	private boolean validateHeaderFooter (String folder, StringBuffer buffer)
	{		
		File header = new File (folder + FileUtils.SEPARATOR + "Header.jsp");
		File footer = new File (folder + FileUtils.SEPARATOR + "Footer.jsp");
		
		validateVariables (header, buffer);
		validateVariables (footer, buffer);
		if (buffer.length () == 0)
		{
			return true;
		}
		else
		{
			return false;
		}		
	}
	
	/**
	 * Checks the file to see if known place holders are present or not
	 * @param file
	 * @param errors
	 * @return
	 */
	private boolean checkPlaceholders (File file, StringBuffer errors)
	{
		boolean ph = true;
		String s1 = StringDecoder.decode("");
		String s2 = StringDecoder.decode("");
		String s3 = StringDecoder.decode("");
		String s4 = StringDecoder.decode("");
		try
		{
			String os = FileUtils.readFile (file);
			
			if (os.indexOf (s1) < 0)
			{
				errors.append (StringDecoder.decode("") + s1 + StringDecoder.decode(""));
				ph = false;
			}
			if (os.indexOf (s2) < 0)
			{
				errors.append (StringDecoder.decode("") + s2 + StringDecoder.decode(""));				
				ph = false;
			}
			if (os.indexOf (s3) < 0)
			{				
				errors.append (StringDecoder.decode("") + s3 + StringDecoder.decode(""));
				ph = false;
			}
			if (os.indexOf (s4) < 0)
			{				
				errors.append (StringDecoder.decode("") + s4 + StringDecoder.decode(""));
				ph = false;
			}
			
			return ph;
		}
		catch (IOException e)
		{
			Logger2.log(40000, this, e.getMessage (), e);
			errors.append (e.getMessage ());
			return false;
		}
	}

	
	/**
	 * Scans the file for variables that are not followed by a $ sign.
	 * @param file File to scan
	 * @param errors Errors found.
	 * @return
	 */
	private boolean validateVariables (File file, StringBuffer errors)
	{
		try
		{
			String os = FileUtils.readFile (file);
			
			String var = StringDecoder.decode("");
			
			List<RegexMatch> vec = new ArrayList<RegexMatch> ();
			RegexUtils.findAll (os, var, vec);

			for (int i = 0; i < vec.size (); i++)
			{
				RegexMatch m = vec.get (i);
				int index = m.getEnd () + 1;
				
				if (os.length () > index && os.charAt (index) != '$')
				{
					// error
					errors.append (m.getText () + StringDecoder.decode(""));
					return false; // only one error should be enough
				}
			}
			return true;
		}
		catch (IOException e)
		{
			errors.append (e.getMessage ());
			return false;
		}
	}

	/**
	 * Parses a template variable into a template info object
	 * @param tag Text of the variable
	 * @return Template info object
	 */
	private ContentItem parseInclude (String tag)
	{
		if (tag != null && tag.length () > 11)
		{
			tag = tag.substring (9, tag.length () - 1);
			ContentItem info = new ContentItem ();
			if (info.parseLine (tag))
			{
				return info;
			}
			else
			{
				Logger2.log(40000, this, StringDecoder.decode("") + templateDir.getName () + StringDecoder.decode("") + tag);
				return null;
			}
		}
		else
		{
			return null;
		}
	}
}
