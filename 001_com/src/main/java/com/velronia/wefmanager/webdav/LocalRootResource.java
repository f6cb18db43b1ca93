package com.velronia.wefmanager.webdav;

import com.velronia.audit.AbstractAuditWriter;
import com.velronia.core.log.DatedFileLogger;
import com.velronia.core.log.TextSink;

import java.io.File;

public class LocalRootResource extends AbstractAuditWriter {
	File file = new File(System.getProperty("", unnamed.L.m("")));
	DatedFileLogger sink = new DatedFileLogger(file, unnamed.L.m(""), null);
	
	/**
	 * @see AbstractAuditWriter#getItemType()
	 */
	@Override
	public String getItemType() {
		return unnamed.L.m("");
	}
	
	/**
	 * Use this function to retrieve reference to the log file.
	 */
	public File getFile() {
		return file;
	}
	
	/**
	 * @see AbstractAuditWriter#getSink()
	 */
	@Override
	protected TextSink getSink() { 
		return sink;
	}
}
