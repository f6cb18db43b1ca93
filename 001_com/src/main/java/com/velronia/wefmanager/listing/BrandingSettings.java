/*
 * Keeps branding settings in a properties file under the server base directory and turns them into
 * one header string per instance. The private constructor calls loadSettings. It either writes a
 * file of empty values when none exists, or reads the file into the fields. It then picks the
 * header from the logo image, the two text lines, or a default built from the backup manager's
 * name and label. The result stays in cachedHeader until reset clears it; reset(true) also
 * replaces the singleton, which reruns the load. backupFiles copies filtered files from a settings
 * subfolder only when the license level is above 2.
 */
package com.velronia.wefmanager.listing;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.cache.BackupManager;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import unnamed.StringDecoder;

public final class BrandingSettings {

	/**
	 * Lazily created by getInstance and replaced by reset(true).
	 */
	private static BrandingSettings instance = null;

	/**
	 * Filled from the settings file by loadSettings; the text getters below turn a null field into
	 * an empty string.
	 */
	private String logoImage;
	private String line1;
	private String line2;
	private String logoAnchor;
	private String headerText;
	private String explorerTitle = null;
	private String customTemplateUrl;

	/**
	 * Computed once by loadSettings in the constructor; reset sets it to null and nothing on the
	 * same instance computes it again.
	 */
	private String cachedHeader = null;

	private static final String LOG_SOURCE = "com.velronia.wefmanager.h.f";
	/**
	 * Property keys shared by save, writeDefaults and loadSettings, so a file written by one is
	 * read back under the same names by the others.
	 */
	private static final String LOGO_IMAGE_KEY = "LogoImage";
	private static final String LINE1_KEY = "Line1";
	private static final String LINE2_KEY = "Line2";
	private static final String LOGO_ANCHOR_KEY = "LogoAnchor";
	private static final String EXPLORER_TITLE_KEY = "ExplorerTitle";
	private static final String TEMPLATE_URL_KEY = "CustomTemplateUrl";

	/**
	 * Overwrites the settings file with the given values. Properties.setProperty throws
	 * NullPointerException on a null value, so every stored argument must be non-null or the
	 * method fails before writing. Write failures are logged, not thrown. The fields and
	 * cachedHeader keep their old values until reset(true) builds a new instance that reads the
	 * file again.
	 */
	public void save(String line1, String line2, String image, String anchor, String headerText, String explorerTitle, String templateUrl) {

		File sf = getSettingsFile();
		Properties pr = new Properties();
		// Creates the settings directory so the FileWriter below can open the file on the first
		// save.
		sf.getParentFile().mkdirs();

		pr.setProperty(LINE1_KEY, line1);
		pr.setProperty(LINE2_KEY, line2);
		pr.setProperty(LOGO_IMAGE_KEY, image);
		pr.setProperty(LOGO_ANCHOR_KEY, anchor);
		pr.setProperty(EXPLORER_TITLE_KEY, explorerTitle);
		pr.setProperty(TEMPLATE_URL_KEY, templateUrl);

		try {
			FileWriter fw1  = new FileWriter(sf);
			pr.store(fw1, StringDecoder.decode(""));
			fw1.close();
		} catch (IOException e) {
			Logger2.log(40000, LOG_SOURCE, e.getMessage());
		}
	}


	/**
	 * Fallback header that joins the backup manager's name and label and wraps them in fixed
	 * StringDecoder pieces.
	 */
	private String defaultHeader() {

		String str = BackupManager.getInstance().getBackupName() +StringDecoder.decode("") +BackupManager.getInstance().getBackupLabel();

		return StringDecoder.decode("") +str +StringDecoder.decode("");

	}

	public String getCustomTemplateUrl() {
		return customTemplateUrl;
	}


	/**
	 * The first call builds the instance, which reads or creates the settings file as a side
	 * effect.
	 */
	public static BrandingSettings getInstance() {

		if (instance == null) {
			instance = new BrandingSettings();
		}

		return instance;
	}


	/**
	 * Returns an empty string instead of null, as do the other text getters here;
	 * getCustomTemplateUrl and getCachedHeader return their fields as they are.
	 */
	public String getLine2() {

		if (line2 == null) {
			return "";
		}
		return line2;
	}


	public String getLogoImage() {
		if (logoImage == null) {
			return "";
		}
		return logoImage;
	}

	public String getCachedHeader() {
		return cachedHeader;
	}



	public String getHeaderText() {

		if (headerText == null) {
			return "";
		}
		return headerText;
	}


	/**
	 * Called from the constructor while the singleton instance is still null, so it must not
	 * call getInstance directly or indirectly.
	 */
	private String loadSettings() {

		File sf = getSettingsFile();
		Properties pr = new Properties();

		// On first run this writes a file of empty values and uses the default header. The fields
		// keep the constructor's empty strings, while logoAnchor and explorerTitle stay null,
		// which their getters turn into empty strings.
		if (!sf.exists()) {

			writeDefaults(sf, pr);

			return defaultHeader() ;
		}

		// A read failure is only logged; the lookups below then fall back to empty strings as if
		// every key were absent.
		try {
			FileReader fr1 = new FileReader(sf);
			pr.load(fr1);
			fr1.close();
		} catch (IOException e) {
			Logger2.log(40000, LOG_SOURCE, e.getMessage());
		}

		logoImage = pr.getProperty(LOGO_IMAGE_KEY, "");
		line1 = pr.getProperty(LINE1_KEY, "");
		line2 = pr.getProperty(LINE2_KEY, "");
		logoAnchor = pr.getProperty(LOGO_ANCHOR_KEY, "");
		explorerTitle = pr.getProperty(EXPLORER_TITLE_KEY, "");
		customTemplateUrl = pr.getProperty(TEMPLATE_URL_KEY, "");

		// A non-blank logo image wins. Otherwise, if either text line is non-blank, the result is
		// a text header; if both are blank, the default is used. For example, a blank LogoImage,
		// Line1 "Welcome" and a blank Line2 give the text header with an empty second line.
		if (logoImage.trim().length() == 0) {

			if (line1.trim().length() == 0 && line2.trim().length() == 0) {
				// Nothing specified. Return default
				return defaultHeader();
			}

			return StringDecoder.decode("")+line1+StringDecoder.decode("")+line2+StringDecoder.decode("");

		} else {

			// The logo is looked up under the base directory and copied to a second path built
			// from the same name. A missing source or a failed copy falls back to the default
			// header.
			File src = new File( ServerSettings.getInstance().getBaseDir() + StringDecoder.decode("") +logoImage);
			File dest = new File(StringDecoder.decode("") +logoImage);

			if (!src.exists()) {
				Logger2.log(40000, LOG_SOURCE, StringDecoder.decode("")+src.getAbsolutePath() +StringDecoder.decode(""));

				return defaultHeader();
			}

			try {
				FileUtils2.copyFile(src, dest);

				// A non-blank anchor puts logoAnchor before the image name in the header;
				// otherwise the header holds only the image name.
				if (getLogoAnchor().trim().length() > 0) {
					return StringDecoder.decode("")+ logoAnchor +StringDecoder.decode("")+logoImage +StringDecoder.decode("");
				} else {
					return StringDecoder.decode("")+logoImage +StringDecoder.decode("");
				}

			} catch (IOException e) {
				Logger2.log(40000, LOG_SOURCE, StringDecoder.decode("")+e.getMessage());
				return defaultHeader();
			}


		}
	}

	public String getLine1() {

		if (line1 == null) {
			return "";
		}
		return line1;
	}

	/**
	 * Gives every key an empty value and writes the file, so later loads find each key present;
	 * write failures are only logged.
	 */
	private void writeDefaults(File sf, Properties pr) {
		// At least create the file
		sf.getParentFile().mkdirs();

		pr.setProperty(LINE1_KEY, "");
		pr.setProperty(LINE2_KEY, "");
		pr.setProperty(LOGO_IMAGE_KEY, "");
		pr.setProperty(LOGO_ANCHOR_KEY, "");
		pr.setProperty(EXPLORER_TITLE_KEY, "");
		pr.setProperty(TEMPLATE_URL_KEY, "");

		try {
			FileWriter fw1  = new FileWriter(sf);
			pr.store(fw1, StringDecoder.decode(""));
			fw1.close();
		} catch (IOException e) {
			Logger2.log(40000, LOG_SOURCE, e.getMessage());
		}

	}


	/**
	 * The fields start as empty strings before loadSettings, so the header and getters see
	 * non-null values when the file is missing and loading leaves them untouched.
	 */
	private BrandingSettings() {
		logoImage = "";
		line1 = "";
		line2 = "";
		headerText = "";
		customTemplateUrl = "";
		cachedHeader = loadSettings();
	}

	/**
	 * Built from ServerSettings on every call, so a changed base directory is picked up without a
	 * reset.
	 */
	public File getSettingsDirectory() {
		return new File( ServerSettings.getInstance().getBaseDir() + StringDecoder.decode(""));     

	}

	public String getExplorerTitle() {
		if (explorerTitle == null) {
			return "";
		}
		return explorerTitle;
	}

	public String getLogoAnchor() {
		if (logoAnchor == null) {
			return "";
		}
		return logoAnchor;
	}


	/**
	 * Clears the cached header and, if force is set, recreates the singleton instance.
	 */
	public void reset(boolean force) {

		cachedHeader = null;

		if (force) {
			// Code still holding the old instance keeps its old fields; only later getInstance
			// calls see the reloaded settings.
			instance = new BrandingSettings();
		}

	}

	private File getSettingsFile() {

		return new File(getSettingsDirectory(), StringDecoder.decode(""));    

	}

	/**
	 * Copies from a subfolder of the settings directory to the directory named by
	 * ServerSettings.describe(true), only for levels above 2 (LEVEL_STANDARD). A missing or empty
	 * source folder is created and given a readme instead, and nothing is copied on that call.
	 */
	public void backupFiles() {

		int licLevel = LicenseState.getInstance().getLevel();

		if (licLevel <= 2) {
			return;
		}

		File srcDir = new File(getSettingsDirectory(), StringDecoder.decode(""));
		File destDir = new File(  ServerSettings.getInstance().describe(true));

		// A null result from listFiles, as for a path that is not a directory, is treated like an
		// empty folder.
		if (!srcDir.exists() || srcDir.listFiles() == null || srcDir.listFiles().length == 0)  {
			srcDir.mkdirs();

			{
				// Create a default readme file
				String data = StringDecoder.decode("");
				FileUtils2.writeText(new File(srcDir, StringDecoder.decode("")), data);

			}

			return;
		}

		try {
			// The filter accepts a file only when its lower-cased name ends with one of three
			// fixed suffixes; copy failures are logged, not thrown.
			FileUtils2.copyDirectory(srcDir, destDir, new FileFilter() {

				@Override
				public boolean accept(File file) {

					String fName = file.getName().toLowerCase();
					if (fName.endsWith(StringDecoder.decode("")) || fName.endsWith(StringDecoder.decode("")) || fName.endsWith(StringDecoder.decode(""))) {
						return true;
					}

					return false;
				}
			}  ,false);

		} catch (IOException e) {
			Logger2.log(40000,  this, StringDecoder.decode("")+e.getMessage());
		}

	}





}
