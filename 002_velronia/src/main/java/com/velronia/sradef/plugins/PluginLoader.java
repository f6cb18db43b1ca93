/*
 * Finds plugin folders under a base directory taken from the install directory. Matching archives
 * found there are first unpacked into same-named folders. Each folder whose name SiteManager
 * reports as registered is then loaded: a class loader is built over a path inside it and a
 * descriptor XML is parsed with the inherited loadDocument. Each matching element names a
 * Lifecycle class, which is instantiated, started, and recorded as a Detail in the caller's map
 * and as a HandlerEntry in the shared list. Failures per archive, per plugin or per element are
 * logged and skipped.
 */
package com.velronia.sradef.plugins;

import com.velronia.classloading.ResourceClassLoader;
import com.velronia.codes.AbstractSettings;
import com.velronia.embedded.TomcatLauncher;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.metadata.Detail;
import com.velronia.sradef.util.SiteManager;
import com.velronia.util.FileUtils2;
import com.velronia.util.WildcardFileFilter;
import com.velronia.util.ZipArchive;
import com.velronia.core.exceptions.ErrorCodeException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class PluginLoader extends AbstractSettings {

	private List<HandlerEntry> handlers;
	/**
	 * Computed once, when the singleton is built.
	 */
	private String baseDirectory = ServerConfig.getInstance().getInstallDir() + StringDecoder.decode("");
	private static PluginLoader instance = null;

	public static PluginLoader getInstance(){
		if ( instance == null) {
			instance = new PluginLoader();
		}
		return instance;
	}
	
	private void unpackArchives(File baseDir) {
		WildcardFileFilter filter = new WildcardFileFilter();
		filter.addInclude(StringDecoder.decode(""));

		File[] archives = baseDir.listFiles(filter);

		WildcardFileFilter filter2 = new WildcardFileFilter();
		filter2.addInclude(StringDecoder.decode(""));

		for (int i = 0; i < archives.length; i++) {

			// Drops the last four characters of the file name, so "sample.abc" becomes the folder
			// "sample".
			String dirName = archives[i].getName().substring(0, archives[i].getName().length() - 4);

			String unzipDir = baseDir.getAbsolutePath() + FileUtils2.SEPARATOR + dirName + FileUtils2.SEPARATOR;
			File dir = new File(unzipDir);
			if (!dir.exists()){
				dir.mkdirs();
			}

			try {
				PerfLog.logAt(20000, this, StringDecoder.decode("")+archives[i].getName());
				ZipArchive.extractZip(archives[i].getAbsolutePath(), unzipDir);
				// After extraction, only the files in the folder that match the second filter are
				// examined.
				File[] files = new File(unzipDir).listFiles(filter2);

				for (int j = 0; j < files.length; j++) {
					String newName = SiteManager.getInstance().withPrefix(dirName) + FileUtils2.SEPARATOR + files[j].getName();
					File newFile = new File(newName);
					// Files with the decoded prefix are moved into the site-prefixed folder,
					// replacing any existing file; all others are logged and deleted.
					if ( files[j].getName().startsWith(StringDecoder.decode("")) ) {
						newFile.delete();  // delete the file if exists to ensure moving will go ahead
						files[j].renameTo(newFile);
					}
					else {
						PerfLog.logAt( 30000, this, StringDecoder.decode("") + files[j] + StringDecoder.decode("") );
						files[j].delete();
					}
				}
			} catch (ErrorCodeException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}
		}
	}

	private void loadPlugin(HashMap<String, Detail> hmdetails, File pluginDir) {
	
		// The class path is a file inside the plugin folder named after the folder; if it is
		// missing, the whole plugin is skipped with a log entry.
		String classpath = pluginDir.getAbsolutePath() + FileUtils2.SEPARATOR + pluginDir.getName() + StringDecoder.decode("");
		File f = new File(classpath);
		if (!f.exists()) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + pluginDir.getAbsolutePath() + StringDecoder.decode("") + classpath + StringDecoder.decode(""));
			return;
		}

		ResourceClassLoader rcl = new ResourceClassLoader(classpath, TomcatLauncher.class.getClassLoader());

		String xmlPath = pluginDir.getAbsolutePath() + FileUtils2.SEPARATOR + StringDecoder.decode("");
		f = new File(xmlPath);
		// A missing descriptor skips the plugin without logging.
		if ( !f.exists() ) return;
		
		if ( !loadDocument(xmlPath) ) return;
		
		
		try {
			NodeList nl = document.getDocumentElement().getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {

				Node n = nl.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) n;		
					if (n.getNodeName().equals(StringDecoder.decode(""))) {

						Detail de = new Detail();

						de.setValue(e.getAttribute(""));
						de.setLabel(e.getAttribute(StringDecoder.decode("")));
						de.setRankFromString(e.getAttribute(StringDecoder.decode("")));
						// Keeps the plugin's class loader on the detail, so code holding the
						// detail can reach it.
						de.setTarget(rcl);
						
						Lifecycle handler = null;
						HandlerEntry h = new HandlerEntry();
						try {
							Class cls = rcl.loadClass(de.getValue(), true);
							handler = (Lifecycle)cls.newInstance();
							// start runs before anything is recorded, so a handler whose class
							// fails to load, cast or start is never registered.
							handler.start();

							PerfLog.logAt( 20000, this, StringDecoder.decode("") + pluginDir.getName() );
							
							hmdetails.put(de.getLabel(), de);
							
							h.setDirectory(pluginDir.getName().toLowerCase());
							h.setName(de.getLabel());
							h.setPriority(de.getRank());
							h.setHandler(handler);

							handlers.add(h);

						} catch (Exception e1) {
 							PerfLog.logAt(40000, this, StringDecoder.decode("")  + e1.getMessage(), e1);
						}
					}
				}
			}
		} catch (Exception ex) {
			PerfLog.logAt(40000, this, ex.getMessage());
		}

	}

	private PluginLoader() {
		handlers = new ArrayList<HandlerEntry>(10);
	}

	public void loadPlugins(HashMap<String, Detail> hmdetails){
			
		File baseDir = new File( baseDirectory );
		if (!baseDir.exists())
			return;

		// Runs first so that freshly unpacked archives appear as folders in the listing below.
		unpackArchives(baseDir);

		File[] pluginDirs = baseDir.listFiles();
		for (int i = 0; i < pluginDirs.length; i++) {
			File pluginDir = pluginDirs[i];
			// Plain files, including the archives themselves, are ignored.
			if (pluginDir.isDirectory()) {
				if ( SiteManager.getInstance().isSiteRegistered(pluginDir.getName()) ){
					loadPlugin( hmdetails, pluginDirs[i] );
				}
				else {
					PerfLog.logAt( 20000, this, StringDecoder.decode("") + pluginDir.getName() + StringDecoder.decode("")); 
				}
			}
		}		
	}

}
