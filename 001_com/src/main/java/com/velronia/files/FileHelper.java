/*
 * Walks a file upward to its topmost ancestor and removes a file by running an external command.
 * resolveTarget recurses through getParentFile with a depth counter. removeFile builds a
 * three-part command whose last part is the absolute path, runs it through ProcessRunner and logs
 * the outcome together with both captured output streams.
 */
package com.velronia.files;

import com.velronia.util.PlatformInfo;
import com.velronia.core.log.Logger2;
import com.velronia.util.ProcessRunner;
import unnamed.StringDecoder;

import java.io.File;

public class FileHelper {

	public File resolveTarget(File txtFileIn) {
		return findRootRecursive(txtFileIn, 1);
	}

	private File findRootRecursive(File f, int counter) {
		// Caps the walk at 512 levels; past that it logs and returns null instead of a file.
		if (counter > 512) {
			Logger2.log(40000, this, StringDecoder.decode("") + f.getAbsolutePath() + StringDecoder.decode(""));
			return null;
		}

		File parent = f.getParentFile();
		// A null parent ends the walk. For the relative path "a/b" the steps are "a/b" to "a", so
		// "a" is returned rather than a filesystem root.
		if (parent == null) {
			return f;
		}
		return findRootRecursive(parent, counter + 1);
	}

	public void removeFile(File inFile){
		// On Solaris the method returns at once, without running anything or logging.
		if (PlatformInfo.isSolaris()) {
			return;
		}

		
		String command[] = new String[3];
		command[0] = StringDecoder.decode("");
		command[1] = StringDecoder.decode("");
		command[2] = inFile.getAbsolutePath();
		
		ProcessRunner runner = new ProcessRunner();
		StringBuffer sbOut = new StringBuffer();
		StringBuffer sbErr = new StringBuffer();

		int exit = runner.executeCapture(command, sbOut, sbErr, 10000);

		// Exit code 0 is the only success; any other code is logged at level 30000 with stdout and
		// stderr appended.
		if (exit == 0) {
			Logger2.log(20000, this, StringDecoder.decode("") + inFile.getAbsolutePath());
			return;
		}
		Logger2.log(30000, this, StringDecoder.decode("")
				+ inFile.getAbsolutePath() + StringDecoder.decode("") + sbOut.toString()
				+ StringDecoder.decode("") + sbErr.toString());
		
	}
}
