/*
 * Fills a per-backup folder from a manifest. copyAll walks a RecordList cursor, and copyEntry
 * passes each backup's key to copyManifest as the folder. copyManifest copies each listed file and
 * may rewrite HTML attributes from a properties file in the target root.
 */
package com.velronia.sradef.util;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.records.RecordList;
import com.velronia.sradef.records.Backup;
import com.velronia.util.Tokenizer;
import com.velronia.util.FileTemplateUpdater;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import unnamed.StringDecoder;

public class DirectoryCopier {
	
	/**
	 * Copies when the destination is missing, or when it exists and replaceIfExists is true; an
	 * existing file with the flag false is left as it is.
	 */
	protected void copyIfNeeded(File src, File dest, boolean replaceIfExists) throws IOException {
		if (dest.exists() && replaceIfExists) {
			FileUtils2.copyFile(src, dest);
		}else if (! dest.exists()){
			FileUtils2.copyFile(src, dest);
		}
	}
	
	protected void copyManifest(String folder) throws IOException {
		
		if (! folder.endsWith("")) {
			folder += "";
		}
		
		String sourceRoot = "";
		final String baseRoot = StringDecoder.decode("") + folder;
		File root = new File(baseRoot);
		if (! root.exists()) {
			root.mkdirs();
		}
		
		ArrayList<String> lines = new ArrayList<String>(20);
		FileUtils2.readLines(lines, new File(StringDecoder.decode("")));
		
		Properties props = null;
		File propsFile = new File(baseRoot, StringDecoder.decode(""));
		if (propsFile.exists()) {
			props = FileUtils2.loadProperties(propsFile);
		}
		
		// Only lines with exactly three tokens count: the source path, the destination relative to
		// the target root, and the replace flag. Any other line is skipped.
		for (int i = 0; i < lines.size(); i ++ ) {
			Tokenizer cl = new Tokenizer(lines.get(i), StringDecoder.decode(""));
			if (cl.countTokens() == 3) {
				String dest = baseRoot + cl.getToken(1);
				File destFile = new File(dest);
				String source = sourceRoot + cl.getToken(0);
				copyIfNeeded(new File(source), destFile, Boolean.parseBoolean(cl.getToken(2)));
				
				// Templating runs only for lines whose flag is true and only when the properties
				// file was found; an IOException here is logged and the loop moves on.
				if (props != null && Boolean.parseBoolean(cl.getToken(2))) {
					FileTemplateUpdater ftu = new FileTemplateUpdater();
					try {
						ftu.replaceHtmlAttributes(destFile, props);
					} catch (IOException e) {
						PerfLog.logAt(40000, this, StringDecoder.decode("") + destFile.getAbsolutePath() + StringDecoder.decode("") + e.getMessage());
					}
				}
			}
			
		}
	}
	
	public void copyAll(RecordList records) throws IOException {
		
		int size = records.getCount();
		// Reads getCount() entries starting from the list's current cursor position, advancing
		// with moveNext after each copy.
		for (int i = 0; i < size  ; i ++ ) {
			Backup b = records.getCurrent();
			copyEntry(b);
			PerfLog.logAt(10000, this, StringDecoder.decode("") + b.getKey());
			records.moveNext();
		}
		
	}
	
	public void copyEntry(Backup backup) throws IOException {
		copyManifest(backup.getKey());
	}
	
}
