package com.velronia.wefmanager.launcher;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.ToolBase;
import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class ConfigSettings extends ToolBase {

	private Properties prop;
	
	@Override
	protected void validateInput() {		
		
	}
	
	@Override
	protected String buildPath(String value) {
		return collectPropertyArgs(value, prop);
	}
	
	@Override
	protected String getHostName() {
		return "";
	}

	@Override
	protected String getSourcePath() {
		return prop.getProperty(unnamed.A.j(""), unnamed.A.j(""));
	}

	@Override
	protected String getOutputFile() {
		return prop.getProperty(unnamed.A.j(""), unnamed.A.j(""));
	}

	@Override
	protected String getMode() throws ErrorCodeException {
		
		File appDirectory = new File(prop.getProperty(unnamed.A.j(""), unnamed.A.j("")));
		if (!appDirectory.exists()) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + appDirectory.getAbsolutePath() + unnamed.A.j(""));
			return "";
		}
		File[] flist = appDirectory.listFiles();
		if (flist == null) {
			PerfLog.logAt(40000, this, unnamed.A.j(""));
			return "";
		}
		File f;
		StringBuffer paths = new StringBuffer();
		for (int i = 0; i < flist.length; i++) {
			f = flist[i];
			if (f.getName().toLowerCase().endsWith(unnamed.A.j(""))) {
				String relativePath = f.getAbsolutePath();
				if (paths.length() == 0) {
					paths.append(relativePath);
				} else {
					paths.append(unnamed.A.j("") + relativePath);
				}
			}
		}
		return paths.toString();
	}
	
	private void loadProperties() {
		prop = new Properties();
		File f = new File("", unnamed.A.j(""));
		if (!f.exists()) {
			return;
		}
		
		try {
			FileReader reader = new FileReader(f);
			prop.load(reader);
			reader.close();
		} catch (IOException ioe) {
			PerfLog.logAt(40000, this, ioe.getMessage());			
		}
	}
	
	@Override
	protected String getInputFile() {
		return prop.getProperty(unnamed.A.j(""), unnamed.A.j(""));
	}


	@Override
	protected String getFormat() {
		return "";
	}

	@Override
	protected String getCommandName() {
		
		File f = new File(prop.getProperty(unnamed.A.j(""), unnamed.A.j("")));
		return f.getAbsolutePath();
	}
	
	
	public static void main(String[] args) {
		
		if (args.length == 0) {
			System.out.println(unnamed.A.j(""));
			return;
		}
		 
		
		ConfigSettings gen = new ConfigSettings();
		gen.loadProperties();
		
		try {
			if (args[0].equalsIgnoreCase(unnamed.A.j(""))) {
				gen.runChecked(true);
				return;
			}
			if (args[0].equalsIgnoreCase(unnamed.A.j(""))) {
				gen.execute();
				return;
			}
			if (args[0].equalsIgnoreCase(unnamed.A.j(""))) {
				StringBuffer cmd = new StringBuffer();
				gen.appendConfig(cmd, unnamed.A.j(""));
				System.out.println(cmd.toString());
				return;
			}
			if (args[0].equalsIgnoreCase(unnamed.A.j(""))) {
				StringBuffer cmd = new StringBuffer();
				gen.appendHeader(cmd, unnamed.A.j(""));
				System.out.println(cmd.toString());
				return;
			}
		} catch (Throwable th) {
			PerfLog.logAt(40000, unnamed.A.j(""), th.getMessage(), th);
		}
		

	}


}
