/*
 * Loads an Ant buildfile from a path into a fresh Ant project, parses it and runs one target,
 * reporting to an optional listener. Each call builds its own Project, so no state carries over
 * between runs.
 */
package com.velronia.app.ant;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import com.velronia.errors.AppException;

import unnamed.StringDecoder;

/** Responsible for running the Ant, given the buildfile ( file path)
 */
public class AntBuildRunner {
	public void runBuild( String filePath, BuildListener listener, String targetName) throws BuildException, AppException {
		Project project = new Project();
		File buildFile = new File( filePath);
		if ( !buildFile.exists()) 
			throw new AppException( StringDecoder.m("") + filePath + StringDecoder.m("")); //$NON-NLS-1$  $NON-NLS-2$
		// The absolute path is set as a user property before init and parsing, so the buildfile
		// can read it while it is parsed.
		project.setUserProperty(StringDecoder.m(""), buildFile.getAbsolutePath()); //$NON-NLS-1$
		project.init();
		ProjectHelper helper = ProjectHelper.getProjectHelper();
		
		project.addReference( StringDecoder.m(""), helper);  //$NON-NLS-1$
		
		helper.parse( project, buildFile);
		// The listener is registered only after parsing, so it hears the target run, not the
		// parse.
		if ( listener != null)
			project.addBuildListener( listener);
		// A null, empty or blank target name such as "  " falls back to the buildfile's default
		// target.
		if ( targetName == null || targetName.trim().length() == 0) {
			project.executeTarget( project.getDefaultTarget());
		} else {
			project.executeTarget( targetName);
		}
	}
}
