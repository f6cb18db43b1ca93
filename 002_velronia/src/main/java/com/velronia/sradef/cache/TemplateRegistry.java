/*
 * Singleton that keeps every PageTemplate in one list and also indexes each template under the
 * keys in its main category. On first use it loads nothing unless secure mode is on. It then
 * either scans the templates directory or fetches the list through XmlSyncProcessor. addTemplate
 * and removeTemplate keep the list and the key index in step. The lookups filter by the
 * directory-name prefix before the first underscore.
 */
package com.velronia.sradef.cache;

import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.export.servlet.XmlSyncProcessor;
import com.velronia.sradef.util.SiteManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import unnamed.StringDecoder;

public class TemplateRegistry {
	private List<PageTemplate> templateList = new ArrayList<PageTemplate>(100);
	private static TemplateRegistry instance = null;
	/**
	 * Maps each category key to the templates carrying it, so a template with several keys appears
	 * in several lists.
	 */
	private Hashtable<String, List<PageTemplate>> templatesByKey = new Hashtable<String, List<PageTemplate>>(53);

	public static final String stylesheetPath			= "resources/styles.css";
	public static final String resourcesDir				= "resources/";
	/**
	 * These paths are relative, so new File(templatesDir) resolves against the process working
	 * directory.
	 */
	public static final String templatesDir				= "templates";
	public static final String templateImageFile	 	= "TemplateImageTB.jpg";
	public static final String templateMetaFile  		= "Template.meta";
	public static final String templateResourcesFile	= "TemplateResources.txt";
	public static final String downloadDir				= "dnload/";

	public static final String defaultBodyPage 			= "DefaultBody.jsp";
	public static final String footerPage 				= "Footer.jsp";
	public static final String headerPage 				= "Header.jsp";
	public static final String centerBodyPage 			= "CenterBody.jsp";

	public static final String footerBackup 			= "Footer.bak";
	public static final String headerBackup 			= "Header.bak";
	public static final String centerBodyBackup 		= "CenterBody.bak";

	public static final String usageFile 				= "Usage.htm";
	public static final String samplePage 				= "Sample.htm";

	public static final String extendedStylesheet		= "extendedStyles.css";

	public static final String blankValue 				= "";

	private void initialize() {
		if (!ServerConfig.getInstance().isSecureMode())
			return;

		// The directory scan runs only when the site setting is empty; otherwise the list is
		// fetched remotely.
		if (SiteManager.getInstance().isSiteSettingEmpty()) {
			scanTemplatesDirectory();
		} else {
			fetchTemplateList();
		}
	}

	private void scanTemplatesDirectory() {
		File templatesFolder = new File(templatesDir);
		if (!templatesFolder.exists()) return;
		File[] templatesList = templatesFolder.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read.
		if (templatesList == null) return;

		for (int i = 0; i < templatesList.length;i++) {
			if (!templatesList[i].isDirectory()) continue;
			PageTemplate pt = new PageTemplate();
			if (pt.loadTemplate(templatesList[i], true))
				addTemplate(pt);
		}
		// Sorting needs PageTemplate to be Comparable; it runs once, after all subdirectories are
		// loaded.
		Collections.sort(templateList);
	}

	public List<TemplateGroup> getPrefixCounts() {
		List<TemplateGroup> list = new ArrayList<TemplateGroup>();
		Hashtable<String, TemplateGroup> prefixes = new Hashtable<String, TemplateGroup>();

		for (int i = 0; i < templateList.size();i++) {
			PageTemplate pt = (PageTemplate) templateList.get(i);
			String name = pt.getDirectory().getName();
			int ui = name.indexOf('_');
			// With ui > 0, names without '_' or starting with '_' are skipped. For example,
			// "blue_home", "blue_shop" and "red_x" give blue=2 and red=1; the list follows
			// Hashtable order and is unsorted.
			if (ui > 0) {
				String prefix = name.substring(0, ui);
				TemplateGroup tg = (TemplateGroup) prefixes.get(prefix);
				if (tg == null) {
					tg = new TemplateGroup();
					tg.setName(prefix);
					tg.setCount(1);
					prefixes.put(prefix, tg);
				} else {
					tg.setCount(tg.getCount() + 1);
				}
			}
		}
		list.addAll(prefixes.values());
		return list;
	}

	public List<PageTemplate> findTemplates(String prefix, String key) {
		List<PageTemplate> list = templatesByKey.get(key);
		// On a blank prefix the index's own list is returned, unsorted; otherwise a new sorted
		// copy is returned.
		if (list == null) list = new ArrayList<PageTemplate>();

		if (prefix == null || prefix.trim().length() == 0) return list;

		List<PageTemplate> filteredList = new ArrayList<PageTemplate>();
		for (int i = 0; i < list.size();i++) {
			PageTemplate pt = (PageTemplate) list.get(i);
			String name = pt.getDirectory().getName();
			// Matching on prefix + "_" means "blue" matches "blue_home" but not "bluegreen_x".
			if (name.startsWith(prefix + "_")) {
				filteredList.add((PageTemplate) list.get(i));
			}
		}
		Collections.sort(filteredList);
		return filteredList;
	}

	public List<PageTemplate> getTemplatesWithPrefix(String prefix) {
		if (prefix == null || prefix.trim().length() == 0)
			return templateList;

		List<PageTemplate> filteredList = new ArrayList<PageTemplate>();
		for (int i = 0; i < templateList.size();i++) {
			PageTemplate pt = (PageTemplate) templateList.get(i);
			String name = pt.getDirectory().getName();
			if (name.startsWith(prefix + "_")) {
				filteredList.add((PageTemplate) templateList.get(i));
			}
		}
		Collections.sort(filteredList);
		return filteredList;
	}

	private void fetchTemplateList() {
		PerfLog.logAt(20000, this, StringDecoder.decode(""));
		new XmlSyncProcessor().loadFileEntries(templateList);
	}

	public void indexTemplateKeys(PageTemplate template) {
		String mainCategory = template.getMainCategory();
		// Each token is trimmed before use, so spaces around the delimiter don't create distinct
		// keys.
		Tokenizer t = new Tokenizer(mainCategory, StringDecoder.decode(""));
		for (int i = 0; i < t.countTokens(); i++) {
			String currKey = t.tokenAt(i).trim();
			addToKeyIndex(currKey, template);
		}
	}

	public static TemplateRegistry getInstance() {
		// The first call builds the instance, which runs initialize and loads the templates.
		if (instance == null) instance = new TemplateRegistry();
		return instance;
	}

	public void addTemplate(PageTemplate pt) {
		templateList.add(pt);
		indexTemplateKeys(pt);
	}

	/**
	 * Keys are re-derived from the current main category. A key with no list is logged along with
	 * the directory path. Emptied lists stay in the map, so their keys still appear in
	 * describeIndex.
	 */
	public void removeTemplate(PageTemplate template) {
		templateList.remove(template);

		// Remove from index
		String mainCategory = template.getMainCategory();
		Tokenizer t = new Tokenizer(mainCategory, StringDecoder.decode(""));
		for (int i = 0; i < t.countTokens(); i++) {
			String currKey = t.tokenAt(i).trim();
			List<PageTemplate> list = templatesByKey.get(currKey);
			if (list != null) {
				list.remove(template);
			} else {
				PerfLog.logAt(30000, this, StringDecoder.decode("") + template.getDirectory().getPath());
			}
		}
	}

	public String describeIndex(String selectedKey) {
		StringBuffer index = new StringBuffer(2048);
		List<String> keys = new ArrayList<String>(20);
		for (Enumeration<String> e = templatesByKey.keys();e.hasMoreElements();) {
			keys.add(e.nextElement());
		}
		// Keys are sorted so the output order is alphabetical, independent of Hashtable order; the
		// selected key gets different surrounding fragments.
		Collections.sort(keys);
		index.append(StringDecoder.decode(""));
		for (int i = 0; i < keys.size();i++) {
			if (keys.get(i).equals(selectedKey)) {
				index.append(StringDecoder.decode("")).append(keys.get(i)).append(StringDecoder.decode("")).append(keys.get(i)).append(StringDecoder.decode(""));
			} else {
				index.append(StringDecoder.decode("")).append(keys.get(i)).append(StringDecoder.decode("")).append(keys.get(i)).append(StringDecoder.decode(""));
			}
		}
		return index.toString();
	}

	/**
	 * Linear search for an exact directory-name match; returns the first hit or null.
	 */
	public PageTemplate findTemplateByName(String name) {
		for (int i = 0; i < templateList.size();i++) {
			if(templateList.get(i).getDirectory().getName().equals(name)) {
				return templateList.get(i);
			}
		}
		return null;
	}

	public void addToKeyIndex(String currKey, PageTemplate template) {
		List<PageTemplate> keysList = templatesByKey.get(currKey);
		if (keysList == null) {
			keysList = new ArrayList<PageTemplate>(10);
			templatesByKey.put(currKey, keysList);
		}
		// No duplicate check, so adding the same template twice lists it twice under the key.
		keysList.add(template);
	}

	private TemplateRegistry() {
		initialize();
	}

}
