package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;

import unnamed.StringDecoder;

public class CommandRunner2 {

	// ***********************************************************************************
	//
	//	Static Members 
	//
	// ***********************************************************************************

	private static CommandRunner2 instance = null;

	// ***********************************************************************************
	//
	//	Instance Members 
	//
	// ***********************************************************************************

	private File homeDir= null;
	private static final String EMPTY = "";

	// ***********************************************************************************
	//
	//	Constructors
	//
	// ***********************************************************************************

	private CommandRunner2() {
	}



	// ***********************************************************************************
	//
	//	Public Methods
	//
	// ***********************************************************************************

	/**
	 * @return The singleton instance
	 */
	public static CommandRunner2 getInstance() {
		if (instance == null) {
			instance = new CommandRunner2();
		}
		return instance;
	}


	/**
	 * Runs the given command relative to the home directory.
	 * @param cmd
	 * @param out receives the standard output
	 * @param err receives the error output
	 * @return the result of the process, 0 if no command is given
	 */
	public int run(final String cmd, StringBuffer out, StringBuffer err, boolean discart) {

		if (cmd == null || cmd.length() == 0) {
			err.append(StringDecoder.m(""));
			return 0;
		}

		ProcessRunner pr = new ProcessRunner();

		String finalCmd = homeDir.getAbsolutePath() + (discart ? StringDecoder.m("")	: EMPTY) + StringDecoder.m("") + cmd;

		Tokenizer t = new Tokenizer(finalCmd, StringDecoder.m(""));
		String [] toks = t.getTokens();

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteArrayOutputStream es = new ByteArrayOutputStream();
		Logger2.log(10000, EMPTY, StringDecoder.m("") + cmd);

		pr.setCloseInput();

		int n = pr.execute(toks, os, es, null);
		Logger2.log(10000, EMPTY, StringDecoder.m("") + cmd + StringDecoder.m("") + n);

		out.append(os.toString());
		err.append(es.toString());

		return n;
	}


	// ***********************************************************************************
	//
	//	Private Methods
	//
	// ***********************************************************************************


	/**
	 * Resolves the home directory from the environment, with a fixed fallback.
	 */
	private void resolveHome() {
		String home = System.getenv().get(StringDecoder.m(""));
		if (home == null) {
			homeDir = new File(StringDecoder.m(""));
		} else {
			home += StringDecoder.m("");
			homeDir = new File(home);
		}
	}

	/**
	 * @return true if the platform is supported and the home directory exists
	 */
	public boolean isAvailable() {
		if (!PlatformInfo.isSolaris()) {
			return false;
		}
		if (homeDir == null) {
			resolveHome();
		}
		return homeDir.exists();
	}

}
