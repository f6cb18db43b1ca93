/*
 * Holds the server's branding settings as a lazily created singleton backed by a properties file
 * under the install directory. The private constructor sets empty defaults, then calls load, which
 * writes a default file if none exists, otherwise reads the file, fills the fields and builds the
 * startup text. save writes new values to the file without changing the current instance, so
 * reset(true) is needed to replace the singleton and re-read them. backupAssets copies selected
 * files from a base-directory subfolder to a path given by the server configuration.
 */
package com.velronia.wefmanager.model;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.util.ProgramUpdater;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import unnamed.StringDecoder;

public final class BrandingConfig {

	private String line1, explorerTitle, customTemplateUrl;
	private String logoImage;
	private static final String CUSTOM_TEMPLATE_URL_KEY = "CustomTemplateUrl";

	public File getBaseDir() {
		// The base directory is the install directory with a fixed decoded suffix appended by
		// string concatenation.
		return new File(ServerConfig.getInstance().getInstallDir() + StringDecoder.decode(""));
	}

	public String getExplorerTitle() {
		return explorerTitle == null ? "" : explorerTitle;
	}

	public String getLogoAnchor() {
		return logoAnchor == null ? "" : logoAnchor;
	}

	public String getLine1() {
		return line1 == null ? "" : line1;
	}

	private String startupText = null;
	private static BrandingConfig instance = null;
	/**
	 * The first call builds the instance, and that construction reads or creates the properties
	 * file.
	 */
	public static BrandingConfig getInstance() {
		if (instance == null) {
			instance = new BrandingConfig();
		}
		return instance;
	}

	public String getCustomTemplateUrl() {
		// This getter has no null guard; the constructor sets an empty string and load only
		// replaces it with a property value that defaults to empty.
		return customTemplateUrl;
	}

	private static final String CLASS_NAME = "com.velronia.wefmanager.n.L";

	public String getLine2() {
		return line2 == null ? "" : line2; 
	}

	private BrandingConfig() {
		// explorerTitle starts as null rather than empty; getExplorerTitle maps that to an empty
		// string when load returns early for a missing file.
		explorerTitle = null;
		logoImage = "";
		line1 = "";
		line2 = "";
		extraLine = "";
		customTemplateUrl = "";
		// load must run last, because it overwrites the defaults above with the file's values and
		// its return value becomes the startup text.
		startupText = load();
	}

	public String getExtraLine() {
		return extraLine == null ? "" : extraLine;
	}	

	public String getLogoImage() {
		return logoImage == null ? "" : logoImage; 
	}

	
	/**
	 * Properties file that holds the branding settings.
	 */
	private File getConfigFile() {
		return new File(getBaseDir(), StringDecoder.decode(""));
	}

	public void reset(boolean reload) {
		// Clearing startupText affects only this object; with reload true a new instance replaces
		// the singleton and re-reads the file, while callers holding the old reference keep the
		// old one.
		startupText = null;
		if (reload) {
			instance = new BrandingConfig();
		}
	}

	public void save(String line1, String line2, String logoImage, String logoAnchor, String extraLine, String explorerTitle, String customTemplateUrl) {
		File file = getConfigFile();
		Properties props = new Properties();
		FileWriter writer = null;
		// Parent folders are created first so the FileWriter can open the file.
		file.getParentFile().mkdirs();
		try {
			// Properties.setProperty rejects null values, so callers must pass non-null strings,
			// such as empty strings for unused fields.
			props.setProperty(LINE1_KEY, line1);
			props.setProperty(LINE2_KEY, line2);
			props.setProperty(LOGO_IMAGE_KEY, logoImage);
			props.setProperty(LOGO_ANCHOR_KEY, logoAnchor);
			props.setProperty(EXPLORER_TITLE_KEY, explorerTitle);
			props.setProperty(CUSTOM_TEMPLATE_URL_KEY, customTemplateUrl);
			writer = new FileWriter(file);
			props.store(writer, StringDecoder.decode(""));
			writer.close();
		} catch (IOException e) {
			// A write failure is only logged through PerfLog; the caller gets no error.
			PerfLog.logAt(40000, CLASS_NAME, e.getMessage());
		}
	}

	private String line2;
	private String extraLine;

	/**
	 * Reads the branding settings, writing defaults when the file is missing,
	 * and builds the startup text from them.
	 */
	private String load() {
		File file = getConfigFile();
		Properties props = new Properties();
		FileReader reader = null;
		BrandingConfig bc = this;

		// A missing file is replaced by one with empty values, and the default title is returned
		// without reading that file back, so the fields keep the constructor's values.
		if (file.exists() == false ) {
			writeDefaults(file, props);
			return getDefaultTitle();
		}

		try {
			reader = new FileReader(file);
			props.load(reader);
			reader.close();
		} catch (IOException e) {
			PerfLog.logAt(40000, CLASS_NAME, e.getMessage());
		}

		bc.logoImage = props.getProperty(LOGO_IMAGE_KEY, "");
		bc.line1 = props.getProperty(LINE1_KEY, "");
		bc.line2 = props.getProperty(LINE2_KEY, "");
		bc.logoAnchor = props.getProperty(LOGO_ANCHOR_KEY, "");
		bc.explorerTitle = props.getProperty(EXPLORER_TITLE_KEY, "");
		customTemplateUrl = props.getProperty(CUSTOM_TEMPLATE_URL_KEY, "");

		// Without a logo image, empty line1 and line2 (after trimming) fall back to the default
		// title; otherwise both lines are joined between fixed decoded pieces.
		if (bc.logoImage.trim().length() == 0) {
			if (bc.line1.trim().length() == 0 && bc.line2.trim().length() == 0) {
				return getDefaultTitle();
			} 
			return StringDecoder.decode("") + bc.line1 + StringDecoder.decode("") + bc.line2 + StringDecoder.decode("");
		}

		// The image is looked up under the install directory and copied to a destination built
		// from a fixed decoded prefix plus the same image name.
		File imgFile = new File(ServerConfig.getInstance().getInstallDir() + StringDecoder.decode("") + logoImage);
		File dest = new File(StringDecoder.decode("") + logoImage);
		if (imgFile.exists() == false) {
			PerfLog.logAt(40000, CLASS_NAME, StringDecoder.decode("") + imgFile.getAbsolutePath() + StringDecoder.decode(""));
			return getDefaultTitle();
		}

		try {
			FileUtils2.copy(imgFile, dest);
			// With a non-empty logo anchor the returned text includes both the anchor and the
			// image; without one it includes only the image.
			return getLogoAnchor().trim().length() > 0 ? StringDecoder.decode("")  + logoAnchor + StringDecoder.decode("") + logoImage + StringDecoder.decode("") :
				StringDecoder.decode("") + logoImage + StringDecoder.decode("");
		} catch (IOException e) {
			PerfLog.logAt(40000, CLASS_NAME, StringDecoder.decode("") + e.getMessage());
			return getDefaultTitle();
		}

	}

	/**
	 * Copies the files accepted by the filter from a subfolder of the base directory
	 * to the path given by the server configuration. A missing or empty subfolder is
	 * created instead and a single file is written into it.
	 */
	public void backupAssets() {

		if (LicenseState.getInstance().getLicenseLevel() <= 2) {
			// Skipped at license levels of 2 or lower.
			return;
		}

		File sourceDir = new File(getBaseDir(), StringDecoder.decode(""));
		File targetDir = new File(ServerConfig.getInstance().buildPathString(true));
		// listFiles returns null when the path is not a readable directory; a null result counts
		// as missing like an empty listing, and in that case nothing is copied.
		if (sourceDir.exists() == false || sourceDir.listFiles() == null || sourceDir.listFiles().length == 0) {
			sourceDir.mkdirs();
			String html = StringDecoder.decode("");
			FileUtils2.writeText(new File(sourceDir, StringDecoder.decode("")), html);
			return;
		}

		try {
			FileUtils2.copy(sourceDir, targetDir, new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					// Names are lowercased before the suffix tests, so matching ignores case.
					String s = pathname.getName().toLowerCase();
					if (s.endsWith(StringDecoder.decode("")) || s.endsWith(StringDecoder.decode("")) || s.endsWith(StringDecoder.decode(""))) {
						return true;
					}
					return false;
				}
			}, false);
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}

	}

	private String getDefaultTitle() {
		// The version is the updater's base version and build suffix joined by a fixed decoded
		// separator, and it is then wrapped in fixed decoded text.
		String ver = ProgramUpdater.getInstance().getBaseVersion() + StringDecoder.decode("") + ProgramUpdater.getInstance().getBuildSuffix();
		return StringDecoder.decode("") + ver + StringDecoder.decode("");
	}

	private String logoAnchor;

	private static final String LOGO_IMAGE_KEY = "LogoImage";
	private static final String LOGO_ANCHOR_KEY = "LogoAnchor";

	private static final String EXPLORER_TITLE_KEY = "ExplorerTitle";
	private static final String LINE1_KEY = "Line1";
	private static final String LINE2_KEY = "Line2";
	/**
	 * Writes the same six keys that save writes, each with an empty value, into the given props,
	 * creating parent folders first.
	 */
	private void writeDefaults(File file, Properties props) {
		FileWriter writer = null;
		file.getParentFile().mkdirs();
		try {
			props.setProperty(LINE1_KEY, "");
			props.setProperty(LINE2_KEY, "");
			props.setProperty(LOGO_IMAGE_KEY, "");
			props.setProperty(LOGO_ANCHOR_KEY, "");
			props.setProperty(EXPLORER_TITLE_KEY, "");
			props.setProperty(CUSTOM_TEMPLATE_URL_KEY, "");
			writer = new FileWriter(file);
			props.store(writer, StringDecoder.decode(""));
			writer.close();
		} catch (IOException e) {
			PerfLog.logAt(40000, CLASS_NAME, e.getMessage());
		}
	}

	public String getStartupText() {
		return startupText;
	}


}
