/*
 * Reads one properties file, located by appending a fixed decoded suffix to the config path from
 * ServerSettings, and copies a fixed set of keys into string fields that the getters expose. The
 * file is read once, when getInstance first builds the object, so later edits to the file are not
 * seen. getSetting reads any key straight from the parsed Properties. A missing file is logged and
 * leaves every field null. A read error is logged and loading goes on with whatever was parsed.
 */
package com.velronia.sradef.cache;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;

import unnamed.StringDecoder;

public class AppConfig {

	private String customerName;
	private String dataDir;
	private String licenseType;
	private String language;
	private String productKey;
	private String maxUsers;
	private String serialNumber;
	private String expiryDate;
	private String edition;
    private String installDir;
    private String companyName;
    private String supportLevel;
    private String buildNumber;
    private String supportPhone;
    private String supportEmail;
    private String owner;
    private String trialDays;
    private String contactUrl;
    private String version;
    
	/**
	 * Keeps the whole parsed file, so keys that are not copied into fields can still be read
	 * through getSetting.
	 */
	private Properties properties;

	private static AppConfig instance = null;

	public String getCustomerName() {
		return customerName;
	}

	public String getDataDir() {
		return dataDir;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public String getLanguage() {
		return language;
	}

	public String getProductKey() {
		return productKey;
	}

	public String getMaxUsers() {
		return maxUsers;
	}

	/**
	 * Gives "" instead of null for an absent key, and this still holds when the file was missing,
	 * because properties is created before the existence check.
	 */
	public String getSetting(String key) {
		return properties.getProperty(key, "");
	}

	public String getEdition() {
		return edition;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public String getOwner() {
		return owner;
	}

	/**
	 * The first call runs the constructor and so reads the file; every later call returns the same
	 * object without reading it again.
	 */
	public static AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	public String getTrialDays() {
		return trialDays;
	}

	public String getBuildNumber() {
		return buildNumber;
	}

	public String getInstallDir() {
		return installDir;
	}

	/**
	 * Private, so the only way to get an instance is getInstance, and loading happens exactly
	 * once.
	 */
	private AppConfig() {
		loadProperties();
	}

	public String getVersion() {
		return version;
	}

	private void loadProperties() {

		// Load the configuration file
		File file = new File(ServerSettings.getInstance().getConfigFilePath() + StringDecoder.decode(""));

		// Created before the existence check so that getSetting never dereferences null, even when
		// the early return below is taken.
		properties = new Properties();
		// On a missing file this returns before any field is assigned, so every typed getter
		// returns null while getSetting returns "".
		if (!file.exists()) {
			Logger2.log(40000, this, StringDecoder.decode(""));
			return;
		}

		// An IOException is only logged, and control falls through, so fields whose keys were not
		// parsed take the "" default instead of staying null.
		try {
			properties.load(new FileReader(file));
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage(), e);
		}

		// Each lookup has a "" default, so once this point is reached no typed getter returns
		// null.
		customerName = properties.getProperty(StringDecoder.decode(""), "");
		serialNumber = properties.getProperty(StringDecoder.decode(""), "");
		expiryDate = properties.getProperty(StringDecoder.decode(""), "");
		edition = properties.getProperty(StringDecoder.decode(""), "");
		installDir = properties.getProperty(StringDecoder.decode(""), "");
		companyName = properties.getProperty(StringDecoder.decode(""), "");
		supportLevel = properties.getProperty(StringDecoder.decode(""), "");
		language = properties.getProperty(StringDecoder.decode(""), "");
		owner = properties.getProperty(StringDecoder.decode(""), "");
		supportPhone = properties.getProperty(StringDecoder.decode(""), "");
		supportEmail = properties.getProperty(StringDecoder.decode(""), "");
		buildNumber = properties.getProperty(StringDecoder.decode(""), "");
		licenseType = properties.getProperty(StringDecoder.decode(""), "");
		trialDays = properties.getProperty(StringDecoder.decode(""), "");
		contactUrl = properties.getProperty(StringDecoder.decode(""), "");
		maxUsers = properties.getProperty(StringDecoder.decode(""), "");
		productKey = properties.getProperty(StringDecoder.decode(""), "");
		version = properties.getProperty(StringDecoder.decode(""), "");
		dataDir = properties.getProperty(StringDecoder.decode(""), "");
	}

	public String getContactUrl() {
		return contactUrl;
	}

	public String getSupportPhone() {
		return supportPhone;
	}

	public String getCompanyNameValue() {
		return companyName;
	}

	public String getSupportEmail() {
		return supportEmail;
	}

	public String getSupportLevel() {
		return supportLevel;
	}

}
