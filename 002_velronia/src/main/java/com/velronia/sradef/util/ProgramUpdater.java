package com.velronia.sradef.util;

import com.velronia.build.AntBuildRunner;
import com.velronia.progress.ProgressTracker;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.listener.UpdateListener;

import java.io.File;

import unnamed.StringDecoder;

/**
 * Checks for newer builds of the program and installs them.
 */
public class ProgramUpdater {
	public static final String blankPrefix		= "";
	
	public static final String blankSuffix         = "";

	private String baseVersion;
	private String buildSuffix;
	
	private int currentBuild 	= -1;  		// Used to determine if an update is available
	private int latestBuild 	= -2;
	
	private static ProgramUpdater instance = null;

	private UpdateListener updateListener;
	
	public File getDownloadDirectory()
			throws ErrorCodeException {
		
		File installDir;
		File stagingDir;
		if (ServerConfig.getInstance().getInstallDir().isEmpty()) {
			installDir = new File(StringDecoder.decode(""));
			stagingDir = installDir;
		} else {
			installDir = new File(ServerConfig.getInstance().getInstallDir(), StringDecoder.decode(""));
			stagingDir = installDir;
		}
		if (!installDir.exists()) {
			if (!stagingDir.mkdir()) {
				throw new ErrorCodeException(StringDecoder.decode(""));
			}
		}
		return stagingDir;
	}
	
	public File copyConfigTo(File target)
				throws ErrorCodeException {
	
		File configFile = new File(target, "");
		FileUtils2.writeText(configFile, FileUtils2.readText(ServerConfig.getInstance().getSourcePath()));
		if (updateListener != null) {
			updateListener.onConfigCopied();
		}
		return configFile;
	}
	
	public String getBaseVersion() {
		return baseVersion;
	}

	public String getBuildSuffix() {
		return buildSuffix;
	}

	public File getStagingDirectory()
			throws ErrorCodeException {
		File rootDir;
		if (ServerConfig.getInstance().getInstallDir().isEmpty()) {
			rootDir = new File(StringDecoder.decode(""));
		} else {
			rootDir = new File(ServerConfig.getInstance().getInstallDir(), StringDecoder.decode(""));
		}
	
		File stageFile = new File(rootDir, "");
		FileUtils2.writeText(stageFile, FileUtils2.readText(ServerConfig.getInstance().getLicenseKey()));
		if (updateListener != null) {
			updateListener.onStagingPrepared();
		}
		return stageFile;
	}


	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	public UpdateListener getUpdateListener() {
		return updateListener;
	}

	public static ProgramUpdater getInstance() {
		if (instance == null) {
			instance = new ProgramUpdater();
		}
		return instance; 
	}
	
	public int getCurrentBuild() {
		return currentBuild;
	}

	public int getLatestBuild() {
		return latestBuild;
	}

	public void setLatestBuild(int latestBuild) {
		this.latestBuild = latestBuild;
	}

	public void setBaseVersion(String baseVersion) {
		this.baseVersion = baseVersion;
	}

	public void setBuildSuffix(String buildSuffix) {
		this.buildSuffix = buildSuffix;
	}

	public void setCurrentBuild(int currentBuild) {
		this.currentBuild = currentBuild;
	}

	/**
	 * Determines if an update is available, based on the latest build
	 * recorded by checkForNewerBuild().
	 * @return true is an update is available
	 */
	public boolean isUpdateAvailable() {
		return (latestBuild > 0 && latestBuild > currentBuild);
	}
	
	/**
	 * Returns the full version name including build suffix and build.
	 */
	public String getFullVersionLabel() {
		return baseVersion + StringDecoder.decode("") + buildSuffix + StringDecoder.decode("") + currentBuild;
	}
	
	/**
	 * Reads the latest build number and compares it with the current build.
	 * @return true if a build with higher number is available
	 */
	public boolean checkForNewerBuild() 
			throws ErrorCodeException {

		if (currentBuild == -1) throw new ErrorCodeException(StringDecoder.decode(""));
		
		String latestBuildLabel = FileUtils2.readText(ServerConfig.getInstance().getLogFile());
		try {
			int directBuild = Integer.parseInt(latestBuildLabel.trim());
			boolean newerBuild = directBuild > currentBuild;
			if (newerBuild) {
				if (updateListener !=null) updateListener.onNewerBuild(directBuild);
			}
			if (!newerBuild) {
				if (updateListener !=null) updateListener.onNoUpdate();
			}
			if (newerBuild) latestBuild = directBuild;
			return newerBuild;
		} catch (NumberFormatException nfe) {
			throw new ErrorCodeException(StringDecoder.decode("") + currentBuild);
		}
		
	}
	
	private ProgramUpdater() {
	}
	
	/**
	 * Copies the configuration into the download directory and starts the
	 * build in a background thread. Completion and errors of the build are
	 * reported through the ProgressTracker.
	 * @return always true
	 * @throws ErrorCodeException if the directory or the configuration copy
	 * could not be prepared
	 */
	public boolean installUpdate()
			throws ErrorCodeException {
	
		final File target = getDownloadDirectory();
		File configFile = copyConfigTo(target);
		if (!configFile.exists()) {
			throw new ErrorCodeException(StringDecoder.decode(""));
		}

		PerfLog.logAt(20000, this, StringDecoder.decode(""));
		
		ProgressTracker.getInstance().reset();
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				AntBuildRunner abr = new AntBuildRunner(); 
				try {
					PerfLog.logAt(20000, this, StringDecoder.decode(""));
					abr.runBuild(new File(target, "").getAbsolutePath(), null, null);

					if (updateListener != null) updateListener.onInstalled();
					
					ProgressTracker.getInstance().markDone();
				} catch (Exception e) {
					ProgressTracker.getInstance().setLabel(e.getMessage());
					ProgressTracker.getInstance().recordEvent();
					PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage(), e);
				}
			}
		};
		new Thread(r).start();
		return true;
	}
}
