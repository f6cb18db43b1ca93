package com.velronia.sradef.template;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.export.XmlImporter;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.util.Tokenizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import unnamed.StringDecoder;

/**
 * Holds the templates found in the templates folder (or in the site settings), indexed by their categories.
 */
public class TemplateRegistry {

	private List<Template> templateList = new ArrayList<Template>(100);
	private static TemplateRegistry instance = null;
	private Hashtable<String, List<Template>> templatesByKey = new Hashtable<String, List<Template>>(53);

	public static final String templatesDir = "templates";

	public static TemplateRegistry getInstance() {
		if (instance == null) instance = new TemplateRegistry();
		return instance;
	}

	private TemplateRegistry() {
		if (!ServerSettings.getInstance().getSecure())
			return;

		if (SiteManager.getInstance().isSiteSettingEmpty()) {
			scanTemplatesDirectory();
		} else {
			Logger2.log(20000, this, StringDecoder.decode(""));
			new XmlImporter().loadRecords(templateList);
		}
	}

	private void scanTemplatesDirectory() {
		File templatesFolder = new File(templatesDir);
		if (!templatesFolder.exists()) return;
		File[] templatesList = templatesFolder.listFiles();
		if (templatesList == null) return;

		for (int i = 0; i < templatesList.length; i++) {
			if (!templatesList[i].isDirectory()) continue;
			Template t = new Template();
			if (t.load(templatesList[i], true))
				addTemplate(t);
		}
		Collections.sort(templateList);
	}

	private void indexTemplateKeys(Template template) {
		Tokenizer t = new Tokenizer(template.getMainCategory(), StringDecoder.decode(""));
		for (int i = 0; i < t.countTokens(); i++) {
			String currKey = t.tokenAt(i).trim();
			List<Template> keysList = templatesByKey.get(currKey);
			if (keysList == null) {
				keysList = new ArrayList<Template>(10);
				templatesByKey.put(currKey, keysList);
			}
			keysList.add(template);
		}
	}

	public void addTemplate(Template template) {
		templateList.add(template);
		indexTemplateKeys(template);
	}

	public void removeTemplate(Template template) {
		templateList.remove(template);

		Tokenizer t = new Tokenizer(template.getMainCategory(), StringDecoder.decode(""));
		for (int i = 0; i < t.countTokens(); i++) {
			List<Template> list = templatesByKey.get(t.tokenAt(i).trim());
			if (list != null) {
				list.remove(template);
			} else {
				Logger2.log(30000, this, StringDecoder.decode("") + template.getTemplateDir().getPath());
			}
		}
	}

	public Template findByName(String name) {
		for (int i = 0; i < templateList.size(); i++) {
			if (templateList.get(i).getTemplateDir().getName().equals(name)) {
				return templateList.get(i);
			}
		}
		return null;
	}

	public List<Template> listByPrefix(String prefix) {
		if (prefix == null || prefix.trim().length() == 0)
			return templateList;
		return withPrefix(templateList, prefix);
	}

	public List<Template> listByPrefixInIndex(String prefix, String key) {
		List<Template> list = templatesByKey.get(key);
		if (list == null) list = new ArrayList<Template>();

		if (prefix == null || prefix.trim().length() == 0) return list;
		return withPrefix(list, prefix);
	}

	private List<Template> withPrefix(List<Template> list, String prefix) {
		List<Template> filteredList = new ArrayList<Template>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getTemplateDir().getName().startsWith(prefix + "_")) {
				filteredList.add(list.get(i));
			}
		}
		Collections.sort(filteredList);
		return filteredList;
	}

	public String buildIndexHtml(String selectedKey) {
		StringBuffer index = new StringBuffer(2048);
		List<String> keys = new ArrayList<String>(20);
		for (Enumeration<String> e = templatesByKey.keys(); e.hasMoreElements();) {
			keys.add(e.nextElement());
		}
		Collections.sort(keys);
		index.append(StringDecoder.decode(""));
		for (int i = 0; i < keys.size(); i++) {
			if (keys.get(i).equals(selectedKey)) {
				index.append(StringDecoder.decode("")).append(keys.get(i)).append(StringDecoder.decode("")).append(keys.get(i)).append(StringDecoder.decode(""));
			} else {
				index.append(StringDecoder.decode("")).append(keys.get(i)).append(StringDecoder.decode("")).append(keys.get(i)).append(StringDecoder.decode(""));
			}
		}
		return index.toString();
	}
}
