package com.velronia.sradef.mapping;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.util.PatternFilenameFilter;
import com.velronia.util.ZipArchiver;
import com.velronia.loader.FileClassLoader;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;
import com.velronia.embedded.TomcatLauncher;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.metadata.PluginFile;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class PluginLoader extends XmlConfigBase {

	private List<PluginEntry> plugins;
	private static PluginLoader instance = null;
	private String pluginDirectory = ServerSettings.getInstance().getBaseDir() + StringDecoder.decode("");

	private void loadPlugin(HashMap<String, PluginFile> map, File dir) {

		// Jar file named after the plugin directory
		String jarFileName = dir.getAbsolutePath() + FileUtils2.SEPARATOR + dir.getName() + StringDecoder.decode(""); 

		if (!(new File(jarFileName)).exists()) {
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(dir.getAbsolutePath()).append(StringDecoder.decode("")).append(jarFileName).append(StringDecoder.decode("")).toString());
			return;
		}

		FileClassLoader cl = new FileClassLoader(jarFileName, TomcatLauncher.class.getClassLoader());

		// Configuration file of the plugin
		String xmlFileName = dir.getAbsolutePath() + FileUtils2.SEPARATOR + StringDecoder.decode("");
		if (!(new File(xmlFileName)).exists()) {
			// A missing configuration file is not reported as an error
			return;
		}

		// parse the XML file
		if (!super.loadDocument(xmlFileName))
			return;

		try {
			Node classNode = null;
			Element classElement = null;
			Element doc = this.document.getDocumentElement();
			NodeList list = doc.getChildNodes();
			PluginFile f = null;

			// read each configured entry
			for (int i = 0; i < list.getLength(); i++) {
				classNode = list.item(i);
				if (classNode.getNodeType() == Node.ELEMENT_NODE) {
					classElement =  (Element) classNode;

					if (classNode.getNodeName().equals(StringDecoder.decode(""))) {
						f = new PluginFile();
						f.setLabel(classElement.getAttribute(""));
						f.setKey(classElement.getAttribute(StringDecoder.decode("")));
						f.setPriorityFromString(classElement.getAttribute(StringDecoder.decode("")));
						f.setClassLoader(cl);
						
						// Load the class
						Plugin plugin = null;
						PluginEntry en = new PluginEntry();
						try {
							Class c = cl.loadClass(f.getLabel(), true);
							plugin = (Plugin) c.newInstance();
							plugin.initialize();
							Logger2.log(20000, this, new StringBuilder(StringDecoder.decode("")).append(dir.getName()).toString());
							
							// No exception so far, so add to list
							map.put(f.getKey(), f);
							en.setKey(dir.getName().toLowerCase());
							en.setPath(f.getKey());
							en.setRank(f.getPriority());
							en.setPlugin(plugin);
							this.plugins.add(en);
							
						} catch (Exception e) { // catch-all
							Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString(), e); // do not propagate exception further
						}
					}
				} 
			} // end for

		} catch (Exception e) { // catch-all
			Logger2.log(40000, this, e.getMessage());
		}
	}

	private PluginLoader() {
		this.plugins = new ArrayList<PluginEntry>(10);
		
	}

	/**
	 * Extracts the pending archives and then loads the plugin of every
	 * directory whose name is an existing site.
	 *
	 */
	public void loadAll(HashMap<String, PluginFile> maps) {
		
		File mDir = new File(pluginDirectory);
		File[] list = null;
		File dest = null;
		
		// Plugin directory exists?
		if (!mDir.exists()) {
			return;
		}

		// Make sure to process all available archives and extract them
		extractArchives(mDir);
		
		list = mDir.listFiles();
		for (int i = 0; i < list.length; i++) {

			// Each directory is expected to be named after a site
			dest = list[i];
			if (dest.isDirectory() == true) {
				if (SiteManager.getInstance().isSiteRegistered(dest.getName())) {
					loadPlugin(maps, list[i]);
				} else {
					Logger2.log(20000, this, new StringBuilder(StringDecoder.decode("")).append(dest.getName()).append(StringDecoder.decode("")).toString());
				}
			}
		}
	}

	public static PluginLoader getInstance() {
		if (PluginLoader.instance == null) {
			PluginLoader.instance = new PluginLoader();
		}

		return PluginLoader.instance;

	}
	
	/**
	 * Extracts the archives found in the given directory and moves the
	 * matching extracted files to the directory of their site.
	 * @param f
	 */
	private void extractArchives(File f) {
		
		File[] archiveList;
		PatternFilenameFilter pff = new PatternFilenameFilter();
		pff.addInclude(StringDecoder.decode(""));
		archiveList = f.listFiles(pff);

		File[] list2;
		File src, dest;
		String newDir;
		File dir;
		
		pff = new PatternFilenameFilter();
		pff.addInclude(StringDecoder.decode(""));
		
		for (int i = 0; i < archiveList.length; i++) {
			String zipfileName = archiveList[i].getName();
			StringBuilder sb = new StringBuilder();
			String baseName = zipfileName.substring(0, zipfileName.length() - 4);
			sb.append(f.getAbsolutePath()).append(FileUtils2.SEPARATOR).append(baseName).append(FileUtils2.SEPARATOR);
			newDir = sb.toString();
			
			dir = new File(newDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			try {
				// Extract the archive
				Logger2.log(20000, this, new StringBuilder(StringDecoder.decode("")).append(archiveList[i].getName()).toString());
				ZipArchiver.extract(archiveList[i].getAbsolutePath(), newDir);

				// Move the matching extracted files to the site directory, delete the others
				dir = new File(newDir);
				list2 = dir.listFiles(pff);
				for (int k = 0; k < list2.length; k++) {
					src = list2[k];
					dest = new File("" + SiteManager.getInstance().withPrefix(baseName) + FileUtils2.SEPARATOR + list2[k].getName());
					if (list2[k].getName().startsWith(StringDecoder.decode(""))) {
						dest.delete();
						src.renameTo(dest);
					} else {
						Logger2.log(30000, this, new StringBuilder(StringDecoder.decode("")).append(list2[k]).append(StringDecoder.decode("")).toString());
						list2[k].delete();
					}
				}
		    	
			} catch (AppException e) {
				Logger2.log(40000, this, e.getMessage(), e);
			}
		}
	}
}
