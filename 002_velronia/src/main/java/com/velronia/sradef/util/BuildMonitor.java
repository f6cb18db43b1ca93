/*
 * Works as a standalone launcher. main may redirect output to files, waits, calls runBuild, waits
 * again and exits. runBuild retries checkBuildFile up to four times, which runs an Ant build from
 * the storage directory with this object as listener, so each build event becomes a printed line.
 * After a successful check it starts a java command, or a configured one, whose class path comes
 * from collectJarList. The child's output is drained by StreamPumper threads. The static failed,
 * lastMessage and verbose fields are set by ExitController.
 */
package com.velronia.sradef.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;

import com.velronia.build.AntBuildRunner;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;

import unnamed.StringDecoder;

/**
 * Runs the Ant build file, if present, and then launches a new Java process.
 * Ant build events are written to standard output.*/

public class BuildMonitor implements BuildListener {	
	/**
	 * Assigned only by redirectOutput. main flushes it together with errorStream when output was
	 * redirected.
	 */
	private static PrintStream logStream;
	/**
	 * Public state that ExitController writes when it exits after a failure.
	 */
	public static boolean failed = false;
	private static PrintStream errorStream;
	public static String lastMessage = "";
	
	
	
	
	
	
	/**
	 * Resolved once when the class loads, then passed as the last argument in launchProcess.
	 */
	public static final String outputDir = FileUtils2.resolvePath(StringDecoder.decode(""));
	public static boolean verbose = false ;



	/**
	 * Each listener callback prints a decoded label followed by the target name, the task name or
	 * the message.
	 */
	@Override
	public void targetFinished(BuildEvent arg0) {
		System.out.println(StringDecoder.decode("") + arg0.getTarget().getName());
	}



	/**
	 * When the first argument matches a decoded flag, output stays on the console. Otherwise
	 * stdout and stderr go to buffered files, which are flushed before exit.
	 */
	public static void main(String[] args) {
		boolean exitOnError = true;
		
		if (args.length > 0 && args[0].equals(StringDecoder.decode(""))) {
			System.out.println(StringDecoder.decode(""));
			exitOnError = false;
		} else {
			redirectOutput();
		}
		try { Thread.sleep(5000); } catch (InterruptedException ex) { }
		System.err.println(StringDecoder.decode("") + FileUtils2.formatTime(System.currentTimeMillis()) + StringDecoder.decode(""));		
		System.out.println(StringDecoder.decode("") + FileUtils2.formatTime(System.currentTimeMillis()) + StringDecoder.decode(""));
		BuildMonitor mon = new BuildMonitor();
		mon.runBuild();

		try { Thread.sleep(10000); } catch (InterruptedException ex) { }
		System.out.println(StringDecoder.decode(""));
		
		if (exitOnError) {
			errorStream.flush();
			logStream.flush();
		}
		
		// The exit status is 0 whether or not runBuild succeeded.
		System.exit(0);
	}


	/**
	 * Returns false only when all build checks fail or the jar directory is missing. A failed
	 * process start is logged and still returns true.
	 */
	public boolean runBuild() {
		boolean buildComplete = false;
		
		System.out.println(StringDecoder.decode("") + System.getProperty(StringDecoder.decode("")));	
		// Makes at most four attempts, with five seconds between failures. On success, setting i
		// to 100 ends the loop. Example: success on the second try prints 2 and skips the last two
		// attempts.
		for (int i=0; i<4; i++) {
			buildComplete = checkBuildFile();
			if (buildComplete) {
				System.out.println(StringDecoder.decode("") + (i+1));
				i = 100;
			} else {
				try { Thread.sleep(5000); } catch (InterruptedException ex) { }
			}			
		}
		
		if (!buildComplete) {
			logError(StringDecoder.decode(""));
			return false;
		} else {
			List<String> argList = new ArrayList<String>();

			String cp = null;
			try {
				cp = collectJarList();
			} catch (ErrorCodeException ex) {
				logError(ex.getMessage());
				return false;
			}
			
			// The default command is the getJavaHomeProperty value, options split from a setting,
			// a decoded flag, the class path and then an empty argument.
			argList.add(getJavaHomeProperty());		
			argList.addAll(FileUtils2.splitToList(ServerSettings.getInstance().getRawString(StringDecoder.decode(""))));
			argList.add(StringDecoder.decode(""));
			argList.add(cp);
			argList.add("");
			
			// a configured command replaces the default one and is waited for
			boolean waitForProcess = false;
			// The threshold is more than three characters. Example: a four-character command
			// replaces the list, while a three-character one is ignored and the default stays.
			if (ServerSettings.getInstance().getRawString(StringDecoder.decode("")).length() > 3) {
				argList.clear();			
				argList.addAll(FileUtils2.splitToList(ServerSettings.getInstance().getRawString(StringDecoder.decode(""))));
				waitForProcess = true;
			}
			
			String[] params = new String[0];
			try {
				String cmd = StringDecoder.decode("") + FileUtils2.join(argList, StringDecoder.decode(""));			
				System.out.println(cmd);
				
				Process process = Runtime.getRuntime().exec(argList.toArray(params), null);
				// Both child streams are read on their own threads, so the child cannot stall on a
				// full pipe.
				StreamPumper errorPipe = new StreamPumper(process.getErrorStream(), "");
				StreamPumper outputPipe = new StreamPumper(process.getInputStream(), "");
				errorPipe.start();
				outputPipe.start();
				// The default process is not waited for; only a five-second pause follows.
				if (waitForProcess) {
					try {
						int exitCode = process.waitFor();
						System.out.println(StringDecoder.decode("") + exitCode);
					} catch (InterruptedException ex) {
					}
				} else {
					try { Thread.sleep(5000); } catch (InterruptedException ex) { }
				}
			} catch (IOException ex) {
				logError(StringDecoder.decode("") + ex.getMessage());
			}
		}
		return true;
	}



	public void taskStarted(BuildEvent arg0) {
		System.out.println(StringDecoder.decode("") + arg0.getTask().getTaskName());
	}



	public void messageLogged(BuildEvent arg0) {
		System.out.println(StringDecoder.decode("") + arg0.getMessage());
	}



	public void targetStarted(BuildEvent arg0) {
		System.out.println(StringDecoder.decode("") + arg0.getTarget().getName());
	}

	
	private void logError(String msg) {
		System.err.println(msg);
	}
	
	
	/**
	 * @return - True if the build file doesn't exist or its build ran without error*/
	private boolean checkBuildFile() {
		System.out.println(StringDecoder.decode(""));	
		File runDir = ServerConfig.getInstance().getStorageDir();
		File buildFile;
		
		// An absent build file counts as success, so the launch goes ahead without any Ant step.
		if (!(buildFile = new File(runDir, "")).exists()) {
			return true;
		} else {
			AntBuildRunner runner = new AntBuildRunner();
			try {
				System.out.println(StringDecoder.decode(""));			
				// Passing this object routes every Ant event to the print methods above. Any
				// exception makes the attempt count as failed, so runBuild retries it.
				runner.runBuild(buildFile.getAbsolutePath(), this, null);
				return true;
			} catch (Exception ex) {
				System.err.println(StringDecoder.decode("") + ex.getMessage());
			}
			return false;
		}
	}



	public void buildFinished(BuildEvent arg0) {
		System.out.println(StringDecoder.decode("")  + arg0.getMessage());
	}

	/**
	 * Constructs the path to the jar file in the storage directory and executes the command to
	 * spawn a new process.*/
	public static void launchProcess() {
		// Runs the jar from the storage directory with four arguments, the last being outputDir.
		// When the jar is missing, it only prints a message.
		File jarFile = new File(ServerConfig.getInstance().getStorageDir(), StringDecoder.decode(""));
		String[] argList = new String[4];
		if (jarFile.exists()) {
			argList[0] = getJavaHomeProperty();
			argList[1] = StringDecoder.decode("");
			argList[2] = jarFile.getAbsolutePath();
			argList[3] = outputDir;
		} else {
			System.out.println(StringDecoder.decode(""));
			return;
		}
		
		try {
			String installDir = ServerConfig.getInstance().getInstallDir();
			System.out.println(StringDecoder.decode("") + FileUtils2.join(argList, StringDecoder.decode("")));
			System.out.println(StringDecoder.decode("") + installDir);
			// A null or blank install directory runs the process in the current working directory.
			if (installDir != null && installDir.trim().length() > 0) {
				Runtime.getRuntime().exec(argList, null, new File(installDir));
			} else {
				Runtime.getRuntime().exec(argList, null);
			}
		} catch (IOException ex) {
			System.err.println(StringDecoder.decode("") + ex.getMessage());
		}
	}



	public void taskFinished(BuildEvent arg0) {
		System.out.println(StringDecoder.decode("") + arg0.getTask().getTaskName());
	}



	public void buildStarted(BuildEvent arg0) {
		System.out.println(StringDecoder.decode("") + arg0.getMessage());
	}

	
	/**
	 * Redirects standard output and standard error of this process to files.*/
	private static void redirectOutput() {
		// Both files are opened before either System stream is replaced, so a failure on either
		// leaves the console streams in place.
		try {
			logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(StringDecoder.decode(""))));
			errorStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(StringDecoder.decode("")))) ;
			System.setErr(errorStream);
			System.setOut(logStream);
		} catch (IOException ioe) {
			System.out.println(StringDecoder.decode("") + ioe.getMessage());
		}
	}
	
	
	/**
	 * Builds a class path from the matching files in the jar directory*/
	private String collectJarList() throws ErrorCodeException {
		File jarDir ;
		// A missing jar directory throws; runBuild turns that into an error line and a false
		// result.
		if (!(jarDir = new File(StringDecoder.decode(""))).exists()) {
			throw new ErrorCodeException(StringDecoder.decode("") + System.getProperty(StringDecoder.decode("")));
		} else {
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Accepts file names that end with either of two decoded suffixes.
					if (name.endsWith(StringDecoder.decode("")) || name.endsWith(StringDecoder.decode(""))) {
						return true;
					}
					return false;
				}
			};
			String[] fileList = jarDir.list(filter);
			final StringBuffer buff = new StringBuffer(512);
			
			// Each name gets a decoded prefix and a trailing path separator, so the result ends
			// with a separator. An empty directory gives an empty string.
			for (int i=0; i<fileList.length; i++) {
				buff.append(StringDecoder.decode(""))
					.append(fileList[i])
					.append(FileUtils2.pathSeparator);
			}
			System.out.println(StringDecoder.decode("") + buff.toString());
			return buff.toString();
		}
	}
	
	
	/**
	 * Convenience method.  Returns the {@link System#getProperty(String)} value.
	 * If the property is not set, the value returned by
	 * {@link ServerSettings#getRawString(String)} is used.*/
	private static String getJavaHomeProperty() {
		return System.getProperty(StringDecoder.decode(""), ServerSettings.getInstance().getRawString(StringDecoder.decode("")));
	}
}//EOF CLASS
