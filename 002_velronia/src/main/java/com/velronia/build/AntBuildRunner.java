/*
 * Loads an Ant build file into a fresh Ant Project and runs one of its targets, reporting to an
 * optional listener. The file must exist, then its absolute path is set as a user property, the
 * project is initialized, a ProjectHelper parses the file and the chosen target runs.
 */
package com.velronia.build;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import com.velronia.core.exceptions.ErrorCodeException;
import unnamed.StringDecoder;

public class AntBuildRunner  {
  public AntBuildRunner() {
  }

  /**
   * A null or blank targetTask, such as "  ", runs the project's default target; BuildException
   * from parsing or execution reaches the caller.
   */
  public void runBuild(String buildFileName, BuildListener lis, String targetTask) throws BuildException, ErrorCodeException  {
    Project    prj             = new Project();

    File       buildFile       = new File(buildFileName) ;
    if (!buildFile.exists()) {
      throw new ErrorCodeException(StringDecoder.decode("")+buildFileName+StringDecoder.decode(""));
    }

    prj.setUserProperty(StringDecoder.decode(""), buildFile.getAbsolutePath());
    // init has to run before parse so Ant's built-in tasks and types are defined.
    prj.init();

    ProjectHelper ph = ProjectHelper.getProjectHelper();
    prj.addReference(StringDecoder.decode(""), ph);
    ph.parse(prj, buildFile);        // Parse the build file
    // The listener is attached only after parsing, so it hears from target execution onward.
    if (lis != null) {
      prj.addBuildListener(lis); // We want to know what's going on.
    }

    if (targetTask == null || targetTask.trim().length() == 0) {
      prj.executeTarget(prj.getDefaultTarget()); // Run the default target
    } else {
      prj.executeTarget(targetTask);
    }
  }
}
