package com.velronia.util;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Base class providing common tool runner support
 *
 */

public abstract class ToolBase {

	
	public static final int EXIT_FATAL = 4;
	public static final int EXIT_ERROR = 1;
	public static final int EXIT_WARNING = 3;
	public static final int EXIT_OK = 2;

	protected static final String EMPTY = "";

	/**
	 * Returns the command name for the tool
	 * 
	 *
	 * @return command name
	 */
	protected abstract String getCommandName();

	
	/**
	 * Returns the default tool arguments (typically empty unless overridden)
	 * 
	 *
	 * @return default options string
	 */
	protected String getDefaultArgs() {
		return unnamed.L.m("");
	}

	/**
	 * Returns the host name or identifier for the current machine
	 * 
	 *
	 * @return host name
	 */
	protected abstract String getHostName();
	
	
	/**
	 * Runs an extra command on the source path and logs its output
	 * 
	 *
	 * @param overwrite selects which of two option values is passed
	 */
	public void runSelfTest(boolean overwrite) {
		ProcessRunner p = new ProcessRunner();
		String[] cmd = new String[3];
		cmd[0] = unnamed.L.m("");
		cmd[1] = overwrite ? unnamed.L.m("") : unnamed.L.m("");
		cmd[2] = getSourcePath();
		ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
		p.execute(cmd, out, out, null);
		
		Logger2.log(20000, EMPTY, unnamed.L.m("") + cmd[1] + "\r\n" + out.toString()); 
	}

	/**
	 * Core execution entry point for tool
	 * 
	 *
	 * @return tool exit code
	 */
	public int execute() {
		final StringBuffer buff = new StringBuffer();
		String split = unnamed.L.m("");
		try {
			appendHeader(buff, split);
			Tokenizer toks = new Tokenizer(buff.toString(), split);
			runWithArgs(toks.toArray());
		} catch(AppException e) {
			Logger2.log( 40000, this, e.getMessage());
			if ( e.getExitCode() > 0 ) {
				return e.getExitCode();
			}
		} catch (Throwable e2) {
			Logger2.log( 40000, this, e2.getMessage());
			return EXIT_FATAL;
		}
		return EXIT_OK;
	}

	/**
	 * Builds a path argument string
	 * 
	 *
	 * @param split argument separator
	 * @return formatted path string
	 */
	protected abstract String buildPath(String split);


	/**
	 * Collects property-based arguments with a given prefix
	 * 
	 *
	 * @param prefix argument prefix
	 * @param props   property map
	 * @return argument string
	 */
	protected String collectPropertyArgs(String prefix, Properties props) {
		StringBuffer buff = new StringBuffer();
		Enumeration<?> keys = props.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			String s = key.toString();
			if (s.startsWith(unnamed.L.m(""))) {
				String val = props.getProperty(s);
				if ( buff.length() == 0 ) {
					buff.append(prefix).append(unnamed.L.m("")).append(val);
				} else {
					buff.append(prefix).append(unnamed.L.m("")).append(val);
				}
			}
		}
		return buff.toString();
	}

	/**
	 * Returns the tool source path
	 * 
	 *
	 * @return source path
	 */
	protected abstract String getSourcePath();

	/**
	 * Execute tool with given arguments
	 * 
	 *
	 * @param args argument array
	 */
	protected void runWithArgs(String[] args) {
		Logger2.log(20000, EMPTY, unnamed.L.m("")
				+ FileUtils.join(args, unnamed.L.m("")));
		ProcessRunner p = new ProcessRunner();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.execute(args, out, out, null);
		Logger2.log(20000, EMPTY, unnamed.L.m("") + out.toString()); 
	}

	/**
	 * Returns any extra command-line options
	 * 
	 *
	 * @return extra option string
	 */
	protected String getExtraOptions() {
		return unnamed.L.m("");
	}

	/**
	 * Returns the input file or directory path
	 * 
	 *
	 * @return input path
	 */
	protected abstract String getInputFile();


	/**
	 * Runs the tool with validation checks
	 * 
	 *
	 * @param overwriteExisting whether to also run the self test afterwards
	 * @return exit code
	 */
	public int runChecked(boolean overwriteExisting) {
		try {
			validateInput();
			StringBuffer buff = new StringBuffer();
			String split = unnamed.L.m("");
			appendConfig(buff, split);
			Tokenizer toks = new Tokenizer(buff.toString(), split);
			runWithArgs(toks.toArray());
			if ( overwriteExisting ) {
				runSelfTest(true);
			}
		} catch(AppException e) {
			Logger2.log( 40000, this, e.getMessage());
			if ( e.getExitCode() > 0 ) {
				return e.getExitCode();
			}
		} catch (Throwable e2) {
			Logger2.log( 40000, this, e2.getMessage());
			return EXIT_FATAL;
		}
		return EXIT_OK;
	}

	/**
	 * Returns the output file argument
	 * 
	 *
	 * @return output file
	 */
	protected abstract String getOutputFile();

	/**
	 * Builds full argument string for the tool
	 * 
	 *
	 * @param buff  buffer to append to
	 * @param split argument separator
	 * @throws AppException if input path is invalid
	 */
	protected void appendConfig(StringBuffer buff, String split) throws AppException {
		buff
			.append(getInputPath()).append(split)
				.append(unnamed.L.m("")).append(getSourcePath()).append(split)
				.append(wrapArgument(getOutputFile())).append(split)
				.append(unnamed.L.m("")).append(getInputPath()).append(EMPTY).append(split)
				.append(unnamed.L.m("")).append(getDefaultPath()).append(split)
				.append(unnamed.L.m("")).append(split)
				.append(unnamed.L.m("")).append(split)
				.append(unnamed.L.m("")).append(split)
				.append(unnamed.L.m("")).append(getFormat()).append(split)
				.append(unnamed.L.m("")).append(getHostName()).append(split)
				.append(unnamed.L.m("")).append(split)
				.append(unnamed.L.m("")).append(split)
				.append(unnamed.L.m("")).append(getMode()).append(EMPTY).append(split)
				.append(unnamed.L.m("")).append(getCommandName()).append(EMPTY).append(split)
				.append(unnamed.L.m("")).append(getSourcePath()).append(split)
				.append(unnamed.L.m("")).append(getCommandName()).append(getExtraOptions()).append(split)
				.append(unnamed.L.m("")).append(getCommandName()).append(getSuffix()).append(split)
				.append(unnamed.L.m("")).append(getDefaultArgs()).append(buildPath(split)).append(split)
				.append(getOutputPath());
	}

	/**
	 * Builds and returns the tool command as a string
	 * 
	 * @param full full argument output
	 *
	 * @return formatted command string
	 */
	public String buildOutput(boolean full) {
		StringBuffer buff = new StringBuffer();
		String split = unnamed.L.m("");
		try {
			if ( full ) {
				appendConfig(buff, split);
			} else {
				appendHeader(buff, split);
			}
		} catch(AppException e) {
			Logger2.log( 40000, this, unnamed.L.m("") + e.getMessage());
		}
		return buff.toString();
	}

	/**
	 * Returns tool-specific mode flags
	 * 
	 *
	 * @return mode flags string
	 * @throws AppException if mode cannot be resolved
	 */
	protected abstract String getMode() throws AppException;

	/**
	 * Returns the executable file extension
	 * 
	 *
	 * @return extension
	 */
	protected String getSuffix() {
		return unnamed.L.m("");
	}
	

	/**
	 * Returns input path
	 * 
	 *
	 * @return resolved input path
	 * @throws AppException if path not exists
	 */
	protected String getInputPath() throws AppException {
		File f;
		if ( !(f = new File(getInputFile())).exists() ) {
			throw new AppException(unnamed.L.m("") + getInputFile(), 1);
		} else {
			return f.getAbsolutePath();
		}
	}

	/**
	 * Returns the tool output path
	 * 
	 *
	 * @return output path string
	 */
	protected String getOutputPath() {
		
		File f;
		String p = (f = new File(unnamed.L.m(""))).exists() ? unnamed.L.m("") + f.getAbsolutePath() : EMPTY;
		if ( p.length() == 0 ) {
			Logger2.log( 20000, EMPTY, unnamed.L.m("") );
		} 
		return p;	
	}

	/**
	 * Returns the first existing of two default paths
	 * 
	 *
	 * @return default path
	 */
	protected String getDefaultPath() {
		File f1;
		if ( ((f1 = new File(unnamed.L.m(""))).exists()) ) {
			return f1.getAbsolutePath();
		} else if ( (f1 = new File(unnamed.L.m(""))).exists() ) {
			return f1.getAbsolutePath();
		} else {
			Logger2.log( 30000, this, unnamed.L.m("") );
			return unnamed.L.m("");
		}
	}

	/**
	 * Returns the tool output format
	 * 
	 *
	 * @return format string
	 */
	protected abstract String getFormat();

	/**
	 * Wraps a string if it contains spaces
	 * 
	 *
	 * @param name input string
	 * @return wrapped string if needed
	 */
	protected String quoteIfSpaces(String name) {
		if ( name == null ) {
			return EMPTY;
		}
		int i = name.indexOf( ' ' );
		if ( i == -1 ) {
			return name;
		} else {
			return "" + name + "";
		}
	}

	/**
	 * Validates tool input parameters
	 * 
	 */
	protected abstract void validateInput();

	/**
	 * Appends the tool header to the buffer
	 * 
	 *
	 * @param out   target buffer
	 * @param split argument separator
	 * @throws AppException if any header value is invalid
	 */
	protected void appendHeader(StringBuffer out, String split) throws AppException {
		out.append(getInputPath()).append(split)	
			.append(unnamed.L.m("")).append(getSourcePath()).append(split)
		;
	}

	/**
	 * Wraps an argument for correct command-line format
	 * 
	 *
	 * @param arg raw argument
	 * @return wrapped argument string
	 */
	protected String wrapArgument(String arg) {
		return unnamed.L.m("") + arg;
	}
	

}
