/*
 * Holds the details of one file operation in public fields and derives the text values an audit
 * line needs. The directory and name getters split each File: a directory gives its own path and a
 * dash for the name, and a file gives its parent path and its name. A null File gives a dash for
 * both. These getters call isFile and isDirectory, so what they return depends on the file system
 * at the time of the call.
 */
package com.velronia.audit;

import java.io.File;

public class AuditEvent {
	public static final int TYPE_UNKNOWN 	= 0;
	public static final int TYPE_FILE 		= 1;
	public static final int ACTION_DEFAULT 	= 2;
	public String clientHost, userName, target, product, userContext;
	public File sourceFile, targetFile;
	public FileOperation operation;
	public String formatVersion = "1";
	/**
	 * Starts at ACTION_DEFAULT, which makes getItemType inspect sourceFile instead of reporting
	 * the code.
	 */
	public int typeCode = 2;
	public String getUserLabel() {
		String x = "-";
		
		if (userContext!=null) {
			if (userContext.equals("SYNAMAN_USER_HOME")) {
				x = "Home";
			} else {
				x = userContext;
			}
		}
		return x;
	}

	public AuditEvent(File targetFile, File sourceFile, FileOperation operation, String product, String target, String userName, String clientHost, String userContext) {
		super();
		this.targetFile = targetFile;
		this.sourceFile = sourceFile;
		this.operation = operation;
		this.product = product;
		this.target = target;
		this.userName = userName;
		this.clientHost = clientHost;
		this.userContext = userContext;
	}
	
	/**
	 * Any typeCode other than ACTION_DEFAULT comes back as its decimal text, so 1 gives "1".
	 * Otherwise an existing regular source file gives "0", any other non-null source gives "1",
	 * and a null source gives a dash.
	 */
	public String getItemType() {
		String x= "";
		if (typeCode != AuditEvent.ACTION_DEFAULT) {
			x = typeCode+"";
		} else {
			if (sourceFile!=null) {
				if (sourceFile.isFile()) {
					x = "0";
				} else {
					x = "1";
				} 	
			} else {
				x = "-";
			}
		}	
		return x;
	}
	public String getSourceDirectory() {
		return directoryPath(sourceFile);
	}
	
	public String getSourceName() {
		return fileName(sourceFile);
	}
	
	public String getTargetDirectory() {
		return directoryPath(targetFile);
	}
	
	public String getTargetName() {
		return fileName(targetFile);
	}
	
	private String directoryPath(File f) {
		String result="";
		if (f==null) {
			result="-";
		} else if (f.isDirectory()) {
			result = f.getAbsolutePath();
		} else {			
			result = f.getParentFile().getAbsolutePath();
		}
		return result;
	}
	
	private String fileName(File f) {
		String result="";
		if (f==null) {
			result="-";
		} else if (f.isDirectory()) {
			result = "-";
		} else {			
			result = f.getName();
		}
		
		return result;
	}
}
