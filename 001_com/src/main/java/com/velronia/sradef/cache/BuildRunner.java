/*
 * Runs a standalone sequence that prepares files through an Ant build and then launches an
 * external process, echoing that process's output. main may redirect both standard streams to
 * files, then pauses, calls runProcess, pauses again, flushes and exits. runProcess retries
 * unpackArchive up to four times, lists matching archive names, builds a command from settings and
 * starts it with two StreamPumper threads. The class is also the Ant BuildListener that prints
 * every build, target, task and message event. runScript separately launches a script found under
 * the settings file location.
 */
package com.velronia.sradef.cache;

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

import com.velronia.app.ant.AntBuildRunner;
import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;

import unnamed.StringDecoder;

public class BuildRunner implements BuildListener {
  /**
   * Set only by redirectStreams; main flushes both before exiting when output was redirected.
   */
  private static PrintStream outStream;
  private static PrintStream errorStream;
  public static boolean stopped = false;
  public static boolean verbose = false;
  public static String lastOutput="";
  /**
   * Resolved once when the class loads, and passed as the last argument of the runScript command.
   */
  public final static String baseDir = FileUtils2.resolvePath(StringDecoder.decode(""));

  private void logError(String f) {
    System.err.println(f);
  }

  /**
   * Starts the script in a separate process without waiting for it or reading its output; if the
   * file is missing it only prints a message.
   */
  public static void runScript() {
    File cmdLine = new File(ServerSettings.getInstance().getSettingsFile(),
      StringDecoder.decode(""));

    if (!cmdLine.exists()) {
      System.out.println(StringDecoder.decode(""));
    } else {
      String[] commands = { getRuntimeProperty(), StringDecoder.decode(""),
        cmdLine.getAbsolutePath(), baseDir };

      try {
        // This local hides the static baseDir field: the field goes into the command arguments,
        // while this configured directory only chooses the working directory.
        String baseDir = ServerSettings.getInstance().getBaseDir();

        System.out.println(StringDecoder.decode("")
          + FileUtils2.join(commands, StringDecoder.decode("")));
        System.out.println(StringDecoder.decode("") + baseDir);

        // A null or blank directory makes the process start in this JVM's current working
        // directory.
        if (baseDir == null || baseDir.trim().length() <= 0) {
          Runtime.getRuntime().exec(commands, null);
        } else {
          Runtime.getRuntime().exec(commands, null, new File(baseDir));
        }
      } catch (IOException e) {
        System.err.println(StringDecoder.decode("") + e.getMessage());
      }
    }
  }

  public void buildFinished(BuildEvent arg0) {
    System.out.println(StringDecoder.decode("") + arg0.getMessage());
  }

  private static String getRuntimeProperty() {
    // The system property wins; the settings value is used only when the property is not set.
    return System.getProperty(StringDecoder.decode(""),
      Settings.getInstance().getString(StringDecoder.decode("")));
  }

  public void buildStarted(BuildEvent arg0) {
    System.out.println(StringDecoder.decode("") + arg0.getMessage());
  }

  /**
   * Returns true both when the build file is absent and when the Ant build completes; only an
   * exception from the build gives false, which makes runProcess retry. Passing this as the
   * listener makes every build event print.
   */
  private boolean unpackArchive() {
    System.out.println(StringDecoder.decode(""));

    File defFile = ServerSettings.getInstance().getSettingsFile();
    defFile = new File(defFile, "");

    if (defFile.exists() == false) {
      return true;
    }

    AntBuildRunner antBuild = new AntBuildRunner();
    try {
      System.out.println(StringDecoder.decode(""));
      antBuild.runBuild(defFile.getAbsolutePath(), this, null);
      return true;
    } catch (Exception e) {
      System.err.println(StringDecoder.decode("") + e.getMessage());
      return false;
    }
  }

  public void targetStarted(BuildEvent arg0) {
    System.out.println(StringDecoder.decode("") + arg0.getTarget().getName());
  }

  public void messageLogged(BuildEvent arg0) {
    System.out.println(StringDecoder.decode("") + arg0.getMessage());
  }

  public void taskFinished(BuildEvent arg0) {
    System.out.println(StringDecoder.decode("") + arg0.getTask().getTaskName());
  }

  public void taskStarted(BuildEvent arg0) {
    System.out.println(StringDecoder.decode("") + arg0.getTask().getTaskName());
  }

  /**
   * Both files are opened before either stream is swapped, so if opening fails System.out and
   * System.err stay as they were.
   */
  private static void redirectStreams() {
    try {
      outStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(
        StringDecoder.decode(""))));
      errorStream = new PrintStream(new BufferedOutputStream(
        new FileOutputStream(StringDecoder.decode(""))));
      System.setErr(errorStream);
      System.setOut(outStream);
    } catch (IOException e) {
      System.out.println(StringDecoder.decode("") + e.getMessage());
    }
  }

  public static void main(String[] args) {
    boolean redirect = true;
    // A matching first argument keeps output on the console; any other argument, or none, sends
    // output to files.
    if (args.length > 0 && args[0].equals(StringDecoder.decode(""))) {
      redirect = false;
      System.out.println(StringDecoder.decode(""));
    } else {
      redirectStreams();
    }
    
    try {
      Thread.sleep(5000);
    } catch (InterruptedException e2) {
    }
    
    System.err.println(StringDecoder.decode("")
      + FileUtils2.formatTime(System.currentTimeMillis()) + StringDecoder.decode(""));
    System.out.println(StringDecoder.decode("")
      + FileUtils2.formatTime(System.currentTimeMillis()) + StringDecoder.decode(""));

    BuildRunner runner = new BuildRunner();
    runner.runProcess();

    try {
      // The 10 s pause gives the pumper threads time to copy the child's output before System.exit
      // stops the JVM.
      Thread.sleep(10000);
    } catch (InterruptedException e1) {
    }

    System.out.println(StringDecoder.decode(""));
    // Both streams are buffered, so flushing keeps the tail of the log; it runs only after
    // redirection because the fields are null otherwise.
    if (redirect) {
      errorStream.flush();
      outStream.flush();
    }
    System.exit(0);

  }

  public void targetFinished(BuildEvent arg0) {
    System.out.println(StringDecoder.decode("") + arg0.getTarget().getName());
  }

  /**
   * Throws AppException when the directory is missing. Otherwise each accepted name is prefixed
   * and followed by FileUtils2.SEPARATOR, so a non-empty result ends with a separator and no
   * matches give an empty string.
   */
  private String listArchiveNames() throws AppException {
    File downloads = new File(StringDecoder.decode(""));

    if (downloads.exists() == false) {
      throw new AppException(StringDecoder.decode("")
        + System.getProperty(StringDecoder.decode("")));
    }

    String fileNames[] = downloads.list(new FilenameFilter() {

      @Override
      public boolean accept(File dir, String name) {

        // A name is accepted if it ends with either of two suffixes.
        if (name.endsWith(StringDecoder.decode("")) == false
          && name.endsWith(StringDecoder.decode("")) == false) {
          return false;
        }

        return true;
      }

    });

    StringBuffer sb = new StringBuffer(512);
    for (int i = 0; i < fileNames.length; i++) {
      sb.append(StringDecoder.decode("")).append(fileNames[i]).append(
        FileUtils2.SEPARATOR);
    }

    System.out.println(StringDecoder.decode("") + sb.toString());
    return sb.toString();
  }

  /**
   * Returns false when all four attempts fail or the name listing throws; a failure to start the
   * process is only logged, and the method still returns true.
   */
  public boolean runProcess() {
    int i = 0;

    System.out.println(StringDecoder.decode("")
      + System.getProperty(StringDecoder.decode("")));

    {
      // try up to 4 times
      boolean archiveOK = false;
      int count = 4;
      // With count 4 there are at most four attempts with a 5 s sleep after each failure, so a
      // full failure takes about 20 s.
      for (i = 0; ((i < count) && archiveOK == false); i++) {
        if (unpackArchive()) {
          System.out.println(StringDecoder.decode("") + (i + 1));
          archiveOK = true;
          break;
        }

        try {
          Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {

        }
      }

      if (archiveOK == false) {
        logError(StringDecoder.decode(""));
        return false;
      }
    }

    List<String> commands = new ArrayList<String>();
    String fileNames;
    try {
      fileNames = listArchiveNames();
    } catch (AppException e) {
      logError(e.getMessage());
      return false;
    }

    // The default command is the runtime property, a setting split into arguments, a fixed
    // argument, the joined file names and an empty final argument.
    commands.add(getRuntimeProperty());
    commands.addAll(FileUtils2.splitToList(Settings
      .getInstance().getString(StringDecoder.decode(""))));
    commands.add(StringDecoder.decode(""));
    commands.add(fileNames);
    commands.add("");
    boolean wait = false;

    // A configured override longer than three characters replaces the whole default command, and
    // only in that case does the method wait for the process to end.
    if (Settings
      .getInstance().getString(StringDecoder.decode("")).length() > 3) {
      commands.clear();
      commands.addAll(FileUtils2.splitToList(Settings
        .getInstance().getString(StringDecoder.decode("")))); 
      wait = true;
    }

    Process p;

    try {
      String[] array = {};
      System.out.println(StringDecoder.decode("")
        + FileUtils2.join(commands, StringDecoder.decode("")));
      p = Runtime.getRuntime().exec(commands.toArray(array), null);

      // Each output of the child is drained on its own thread, so the child does not stall on a
      // full pipe.
      StreamPumper error = new StreamPumper(p.getErrorStream(), "");

      StreamPumper output = new StreamPumper(p.getInputStream(), "");

      error.start();
      output.start();

      if (wait) {
        try {
          int p_result = p.waitFor();
          System.out.println(StringDecoder.decode("") + p_result);
        } catch (InterruptedException e) {}
      } else {
        // Without an override the method waits only 5 s and returns while the process may still be
        // running.
        try {
          Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {}
      }
    } catch (IOException e) {
      logError(StringDecoder.decode("") + e.getMessage());
    }

    return true;
  }
}
