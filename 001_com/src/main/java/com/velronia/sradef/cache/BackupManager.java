package com.velronia.sradef.cache;

import java.io.File;

import com.velronia.app.ant.AntBuildRunner;
import com.velronia.app.ant.stats.BuildStatistics;
import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.listener.UpdateListener;

import unnamed.StringDecoder;

/*
 * This class represents a backup API, which can be used to store and restore various
 * configuration files of the server.
 */
public class BackupManager {
	/** instance related to BackupManager*/
	private static BackupManager instance = null;
	public static final String DIR_NAME = "";
	public static final String FILE_NAME = "";

	/** Name, which describes backup file */
	private String backupName;
	/** Backup file label */
	private String backupLabel;
	/** Base version number or key*/
	private int baseVersion = -1;
	/** Number of the version, which will be applied*/
	private int appliedVersion = -2;
	/** Listener that is notified about the backup progress. */
	private UpdateListener listener;

	/**
	 * Checks whether the applied version is newer than the base version.
	 * 
	 * @return true if the update available and false otherwise
	 */
	public boolean isUpdateAvailable() {
		if (appliedVersion > 0 && appliedVersion > baseVersion)
			return true;

		return false;
	}

	/**
	 * Sets the name of the backup
	 * 
	 * @param name the name of the backup
	 */
	public void setBackupName(String name) {
		this.backupName = name;
	}

	/**
	 * Gets number of the version, which will be applied 
	 * 
	 * @return number of the version, which will be applied 
	 */
	public int getAppliedVersion() {
		return appliedVersion;
	}

	/**
	 * @param appliedVersion the appliedVersion to set
	 */
	public void setAppliedVersion(int appliedVersion) {
		this.appliedVersion = appliedVersion;
	}

	/**
	 * Gets a static instance of Backup Manager
	 * 
	 * @return a static instance of Backup Manager
	 */
	public static BackupManager getInstance() {
		if (instance == null)
			instance = new BackupManager();
		return instance;
	}

	/**
	 * Creates private BackupManager entity
	 */
	private BackupManager() {
		// Do Nothing - Made private to keep it singleton
	}

	/**
	 * Creates and returns a backup file
	 * 
	 * @return backup file
	 * @throws AppException the exception appears when something goes wrong
	 */
	public File createBackupFile() throws AppException {
		File dir = ServerSettings.getInstance().getBaseDir().isEmpty() ? new File(StringDecoder.decode("")) : new File(ServerSettings.getInstance().getBaseDir(), StringDecoder.decode(""));		
		File file = new File(dir, FILE_NAME);
		
		FileUtils2.writeFile(file, FileUtils2.readText(ServerSettings.getInstance().getProxyHost()));

		// If there was a listener, notify the listener to start the process.
		if (listener != null)
			listener.onStagingPrepared();

		return file;
	}

	/**
	 * Restores the backup in a background thread
	 * 
	 * @return true if the restore was started
	 * @throws AppException the exception appears when something goes wrong
	 */
	public boolean restoreBackup() throws AppException {
		final File backupDir = getBackupDir();
		File backupFile = copyToDataDir(backupDir);

		// If the backup file does not exists, something is wrong
		if (!backupFile.exists())
			throw new AppException(StringDecoder.decode(""));

		// Start the recovery thread
		Logger2.log(20000, this, StringDecoder.decode(""));
		BuildStatistics.getInstance().reset();
		Runnable r = new Runnable() {
			public void run() {
				AntBuildRunner abr = new AntBuildRunner();
				try {
					Logger2.log(20000, this, StringDecoder.decode(""));
				
					abr.runBuild(new File(backupDir, FILE_NAME).getAbsolutePath(), null, null);

					// If there was a listener, notify the listener to flush.
					if (listener != null)
						listener.onInstalled();

					BuildStatistics.getInstance().finish();

				} catch (Exception e) {
					BuildStatistics.getInstance().setLabel(e.getMessage());
					BuildStatistics.getInstance().incrementHits();
					Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage(), e);
				}
			}
		};
		new Thread(r).start();

		return true;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(UpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Copies configuration of a backup file to specified directory
	 * 
	 * @param backupDir the directory file 
	 * @return requested file
	 * @throws AppException the exception appears when something goes wrong
	 */
	public File copyToDataDir(File backupDir) throws AppException {
		
		File target = new File(backupDir, DIR_NAME);
		FileUtils2.writeFile(target, FileUtils2.readText(ServerSettings.getInstance().getConfigPath()));
		
		// If there was a listener, notify the listener to reset.
		if (listener != null)
			listener.onConfigCopied();

		return target;
	}

	/**
	 * @return the baseVersion
	 */
	public int getBaseVersion() {
		return baseVersion;
	}

	/**
	 * Checks whether the new update is available and returns true if it so. 
	 * 
	 * @return true if the update available and false otherwise
	 * @throws AppException the exception appears when something goes wrong
	 */
	public boolean checkForUpdate() throws AppException {
		if (baseVersion == -1)
			throw new AppException(StringDecoder.decode(""));

		String content = FileUtils2.readText(ServerSettings.getInstance().getLoginPage());
		try {
			int value = Integer.parseInt(content.trim());
			boolean newUpdateFound = value > baseVersion;
			
			// If a listener was registered and new update was found, tell the listener 
			// to update it's state.
			if (newUpdateFound && listener != null)
				listener.onNewerBuild(value);
			
			// If there was a listener and no new update was found, tell the listener to 
			// stop.
			if (!newUpdateFound && listener != null)
				listener.onNoUpdate();

			// If found, set this to the applied version
			if (newUpdateFound)
				appliedVersion = value;  

			return newUpdateFound;
		} catch (NumberFormatException e) {
			throw new AppException(StringDecoder.decode("") + baseVersion);
		}
	}

	/**
	 * Gets backup file label
	 * 
	 * @return backup file label
	 */
	public String getBackupLabel() {
		return backupLabel;
	}

	/**
	 * Sets backup file label, accordingly to given label
	 * 
	 * @param backupLabel the label 
	 */
	public void setBackupLabel(String backupLabel) {
		this.backupLabel = backupLabel;
	}

	/**
	 * Returns a listener associated with that process 
	 * 
	 * @return the listener
	 */
	public UpdateListener getListener() {
		return listener;
	}

	/**
	 * Returns backup directory 
	 * 
	 * @return backup directory
	 * @throws AppException the exception appears when something goes wrong
	 */
	public File getBackupDir() throws AppException {
		File backupDir;
		File jobDir;
		if (ServerSettings.getInstance().getBaseDir().isEmpty()) {
			jobDir = new File(StringDecoder.decode(""));
			backupDir = jobDir;
		} else {
			jobDir = new File(ServerSettings.getInstance().getBaseDir(), StringDecoder.decode(""));
			backupDir = jobDir;
		}

		if (!jobDir.exists() && !backupDir.mkdir())
			throw new AppException(StringDecoder.decode(""));

		return backupDir;
	}

	/**
	 * @return the backupName
	 */
	public String getBackupName() {
		return backupName;
	}

	/**
	 * Describes content of a backup file
	 * 
	 * @return a representation of backup file content as string
	 */
	public String describeBackup() {
		return backupName + StringDecoder.decode("") + backupLabel + StringDecoder.decode("") + baseVersion;
	}

	/**
	 * Sets base version according to given a number or key
	 * 
	 * @param baseVersion the number or key
	 */
	public void setBaseVersion(int baseVersion) {
		this.baseVersion = baseVersion;
	}
}
