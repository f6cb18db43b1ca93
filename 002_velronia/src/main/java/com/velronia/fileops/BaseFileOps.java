package com.velronia.fileops;

import com.velronia.util.PlatformInfo;
import com.velronia.util.ProcessRunner;
import com.velronia.perflog.PerfLog;
import strings.StringDecoder;

import java.io.File;

public class BaseFileOps {

	/**
	 * Runs an external command on the given path and logs its outcome
	 */
	public void runCommand(File f) {
		
		if (PlatformInfo.isSolaris()){
			return;
		}

		final String command[] = { StringDecoder.decode(""), StringDecoder.decode(""), f.getAbsolutePath() };

		ProcessRunner pr = new ProcessRunner();
		StringBuffer stdout = new StringBuffer();
		StringBuffer stderr = new StringBuffer();

		int exitCode = pr.runCaptureWithTimeout(command, stdout, stderr, 10000);
		if (exitCode == 0)
		{
			PerfLog.logAt(20000, this, StringDecoder.decode("") + f.getAbsolutePath( ));
		}
		else
		{
			PerfLog.logAt(30000, this, StringDecoder.decode("") +  f.getAbsolutePath( ) + StringDecoder.decode("") + stdout.toString( ) + StringDecoder.decode("") + stderr.toString( ));	
		}
	}

	/**
	 * Find the root of this directory by walking up the parent chain
	 */
	private File findRootDir(File dir, int depth) {

		/**
		 * Check to prevent infinite loop
		 */
		if (depth > 512) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + dir.getAbsolutePath() + StringDecoder.decode(""));
			return null;
		}

		File p = dir.getParentFile();
		if (p == null) {

			/**
			 * p is null means that we have reached the root level
			 */
			return dir;
		}

		/**
		 * We have not yet reached the root level yet
		 */
		return findRootDir(p, depth + 1);
	}

	/**
	 * Finds the root directory (major directory that contains this directory)
	 */
	public File getCanonical(File f) {
		return findRootDir(f, 1);
	}
		
}
