/*
 * Appends text lines to a file named prefix + time stamp + suffix in one directory, moving to a
 * new file whenever FileUtils2's stamp changes. The synchronized write calls checkRollover first,
 * and that opens the current file on the first call or after a stamp change. If a file cannot be
 * opened, the failure goes to Logger2 and write does not throw. For example, prefix "app-", stamp
 * S and suffix ".log" give the file "app-S.log".
 */
package com.velronia.core.log;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import unnamed.StringDecoder;

public class DatedFileLogger implements TextSink {
	protected File directory;
	protected String prefix;
	protected String suffix;
	protected String currentStamp;
	protected PrintWriter writer;

	public DatedFileLogger(File logs, String base, String extension) {
		directory = logs;
		prefix = base;
		// A null extension is replaced and a null base becomes "", so the file name never contains
		// the text "null".
		if (extension == null) extension = StringDecoder.decode("");
		if (base == null) base = "";
		prefix = base;
		suffix = extension;
		if (!logs.exists()) logs.mkdirs();
	}
	private void openFile() {
		File f = currentFile();
		Logger2.log2(Logger2.DEBUG_LEVEL, this, StringDecoder.decode("")+f.getName());
		try {
			if(writer!=null) writer.close();
			// Opens in append mode, so a restart within the same stamp adds to the existing file.
			// The writer uses UTF-8 and flushes on each println.
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f,true), StandardCharsets.UTF_8), true);
		} catch(FileNotFoundException e) {
			Logger2.log2(Logger2.ERROR_LEVEL, this, StringDecoder.decode("")+f+StringDecoder.decode("")+e.getMessage());
		}
	}
	@Override
	public synchronized void write(String s) {
		checkRollover();
		if (writer!=null) writer.println(s);
	}
	// Reopens the output file whenever the time stamp changes.
	protected void checkRollover() {
		String tst = FileUtils2.getTimeStamp();		
		if(currentStamp==null || !currentStamp.equals(tst)) {
			currentStamp = tst;
			openFile();
		}		
	}
	File currentFile() {
		// Reads the stamp again instead of using currentStamp, so the name comes from the clock at
		// the moment the file is opened.
		String tstamp = FileUtils2.getTimeStamp();		
		return new File(directory, prefix+tstamp+suffix);	
	}
}
