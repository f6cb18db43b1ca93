package com.velronia.wefmanager.core;

import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.util.FileEncryptor2;
import com.velronia.util.FileUtils;
import com.velronia.util.LicenseKey;
import com.velronia.util.PlatformInfo;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.state.ServerStateChecker;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import unnamed.StringDecoder;

/**
 * Checks the license key and the 30 day trial period.
 */

public class LicenseChecker {

	private boolean fallbackMatched = false;
	private long expiryTime = 0;
	
	/**
	 * Reads the stored start time and sets the expiry time 30 days after it.
	 */
	public LicenseChecker(){
		StringBuffer sb = new StringBuffer(1024);
		sb.append(StringDecoder.decode(""));
		
		try{
	    	long expiry = Long.parseLong(Settings.getInstance().getString(FileUtils.decodeName(sb.toString())));
	    	this.expiryTime = expiry + 60L * 60 * 24 * 30 * 1000;
		}catch(Exception e){
		}
	}
	
	/**
	 * Returns false when the license status is below 3. Otherwise returns true when the
	 * state checker is not active, when its count reaches the limit from the system
	 * property, or when a registered folder matches one of the given names by name or alias.
	 * @param folderName
	 * @param otherNames
	 * @return
	 */
	public boolean isFolderPermitted(String folderName, List<String> otherNames){
		if(getStatus() < 3)
			return false;
		
		ServerStateChecker checker = new ServerStateChecker();
		if(!checker.isActive())
			return true;
		
		int limit = Integer.parseInt(System.getProperty("", StringDecoder.decode("")));
		if(checker.getLicenseCount() >= limit)
			return true;
		
		for(Iterator<?> i = ArchiveRegistry.getInstance().getFolders().iterator(); i.hasNext();){
			ArchiveFolder folder = (ArchiveFolder) i.next();
			
			if(folder.getName().equalsIgnoreCase(folderName))
				return true;
			if(folder.getAlias() != null && folder.getAlias().equalsIgnoreCase(folderName))
				return true;
			
			for(Iterator<String> j = otherNames.iterator(); j.hasNext();){
				String name = j.next();
				if(folder.getName().equalsIgnoreCase(name))
					return true;
				if(folder.getAlias() != null && folder.getAlias().equalsIgnoreCase(name))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the result of getDaysSince for the stored key, or -1 if no key is stored. 
	 * @return
	 */
	public int getInstallDays(){
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(StringDecoder.decode(""));

		String sInstallTime = null; 
		if((sInstallTime = Settings.getInstance().getString(FileUtils.decodeName(sb.toString()))) == null)
			return -1;
		
		return getDaysSince(sInstallTime);
	}
	
	/**
	 * The check passed using secondary key validation
	 * @return
	 */
	public boolean isFallbackMatched(){
		return this.fallbackMatched;
	}
	
	/**
	 * @return
	 */
	public int getStatus(){
		return getLicenseStatus(false);
	}
	
	/**
	 * Returns the number of days between now and the expiry date of the key,
	 * or -1 if the key has no expiry date. 
	 * @return
	 */
	public int getDaysSince(String sInstallTime){

		Tokenizer tokenizer = new Tokenizer(sInstallTime, "");
		if(tokenizer.getType() == 6){
	    	LicenseKey learn = new LicenseKey();
	    	int expiryDays = Integer.parseInt(tokenizer.getPart(3));
	    	
	    	if(expiryDays > 0){
	    		java.util.Date dDate = learn.getExpiry(sInstallTime);
	    		
	    		int daysAgo = (int) FileUtils.daysBetween(new Date(), dDate);
	    		return daysAgo;
	    	}
		}
    	
    	return -1;
	}
	
	/**
	 * Returns true when the override system property is set, or when on Windows
	 * the flag file decrypts to a payload that holds the override marker.
	 * @return
	 */
	public boolean isOverride(){
		
		if( System.getProperty(StringDecoder.decode(""), "").equalsIgnoreCase(StringDecoder.decode("")))
			return true;
		
		if(!PlatformInfo.isWindows())
			return false;
			
		File flagFile = getFlagFile();
		if(!flagFile.exists())
			return false;
		
		try {
			String sPayload = new FileEncryptor2().decryptFileToString(flagFile, StringDecoder.decode(""));
			if(sPayload == null)
				return false;
			else
				return sPayload.contains(StringDecoder.decode(""));
		} catch (AppException e) {
			Logger2.log(40000, this, StringDecoder.decode(""));
			return false;
		}
	}
		
	/**
	 * Returns the status message for the given key
	 * @param sKey
	 * @return
	 */
	public String getStatusMessage(String sKey){
		
		if(sKey.startsWith(StringDecoder.decode("")))
			return FileUtils.decodeName(StringDecoder.decode(""));
		
		if(sKey.startsWith(StringDecoder.decode("")))
			return FileUtils.decodeName(StringDecoder.decode(""));
		
		if(this.expiryTime > System.currentTimeMillis()){
			
			long days = (this.expiryTime - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
			
			StringBuilder sb = new StringBuilder();
			
			sb	
				.append(FileUtils.decodeName(StringDecoder.decode(""))).append(StringDecoder.decode(""))
				.append(days)
				.append(StringDecoder.decode("")).append(FileUtils.decodeName(StringDecoder.decode("")));
			
	    	return sb.toString();
		}
		
		return FileUtils.decodeName(StringDecoder.decode(""));
	}
		
	/**
	 * Pass true if the call is part of a scheduled operation. In that case a key
	 * that validated with status 3 but whose expiry time has passed yields 1.
	 * @param partOfASchduledOperation
	 * @return
	 */
	public int getLicenseStatus(boolean partOfASchduledOperation){
		StringBuffer sb = new StringBuffer(1024);
		StringBuffer sb2 = new StringBuffer(1024);

		sb.append(StringDecoder.decode(""));
		sb2.append(StringDecoder.decode(""));
		
		String 	sKey 		= Settings.getInstance().getString(FileUtils.decodeName(sb2.toString()));
		int count 			= new ServerStateChecker().getLicenseCount();
		int numberOfPass 	= validateKey(sKey, Settings.getInstance().getValue(FileUtils.decodeName(sb.toString()), ""), count);
		long expiringOn		= this.getExpiryMillis(sKey, true);
		
		// For scheduled operations an expired key no longer counts as valid. 
		if(partOfASchduledOperation){
			if(numberOfPass == 3 && expiringOn > 0 && expiringOn < System.currentTimeMillis())
				return 1;
		}
		
		return numberOfPass;
	}
	
	/**
	 * Returns true if the passed key has a valid expiry. 
	 * @param key
	 * @return
	 */
	public boolean isValidDate(String key){
		Tokenizer tok = new Tokenizer(key, "");
		
		if(tok.getType() == 6){
			if(Integer.parseInt(tok.getPart(3)) > 0)
				return true;
		}
		
		return false;
	}

	/**
	 * Returns the expiry time of the key in milliseconds, at 23:45 of that day
	 * when endOfDate is true. Returns 0 if the key has no expiry date and -1 if
	 * the key is not of the expected type.
	 * @param key
	 * @param endOfDate
	 * @return
	 */
	public long getExpiryMillis(String key, boolean endOfDate){
    	LicenseKey learn = null;
    	java.util.Date dDate = null;
    	long dateMillis = 0;
    	
		Tokenizer tok = new Tokenizer(key, "");
		
		if(tok.getType() == 6){
			
			learn = new LicenseKey();
			int expiryDays = Integer.parseInt(tok.getPart(3));
			
			if(expiryDays > 0){
				dDate = learn.getExpiry(key);
				if(endOfDate){
					Calendar cal = Calendar.getInstance();
					cal.setTime(dDate);
					cal.set(Calendar.HOUR, 23);
					cal.set(Calendar.MINUTE, 45);
					dateMillis = cal.getTimeInMillis();
				}else
					dateMillis = dDate.getTime();
			}
		}else
			dateMillis = -1;
		
		return dateMillis;
	}
	
	/**
	 * Validates key
	 * @param sKey
	 * @param sKeyName
	 * @return
	 */
	public int validateKey(String sKey, String sKeyName, int count){

		int iOK = 0;
		
		LicenseKey learn = new LicenseKey();
    	String sKeyName2 = null; // Same as sKeyName but built from the alternate key name. 
    	fallbackMatched = false;
    	
    	Tokenizer tok = new Tokenizer(sKey, "");
    	
    	// Append the count and a part of the key to the key names
    	if(count > 0){
        	sKeyName  = sKeyName  + FileUtils.padString(count + "", 5, '0') + tok.getPart(3);
        	sKeyName2 = this.getKeyName() + FileUtils.padString(count + "", 5, '0') + tok.getPart(3);
    	}
    	
    	if(sKey != null && learn.verify(sKey, FileUtils.decodeName(StringDecoder.decode("")), sKeyName, 4)){
    		iOK = 3;
    	}else if (sKey != null && sKeyName2 != null && learn.verify(sKey, FileUtils.decodeName(StringDecoder.decode("")), sKeyName2, 4)){
    		// Matched using the alternate key name. 
    		fallbackMatched = true;
    		iOK = 3;
    	}else if ( sKey != null && learn.verify(sKey, FileUtils.decodeName(StringDecoder.decode("")), sKeyName, 4)){
    		iOK = 2;
    	}else if (sKey != null && learn.verify(sKey, FileUtils.decodeName(StringDecoder.decode("")), sKeyName, 4)){
    		iOK = (isOverride()? 3: (isWithinGrace() ? 100 : 1));
    	}else{
	    	iOK =  checkChecksum(sKey, sKeyName);
    	}

    	return iOK;
	}
	
	/**
	 * Determines if the installation is within the default grace period for the server. 
	 * @return
	 */
	private boolean isWithinGrace(){
		
		String sValue = null;
		
		sValue = Settings.getInstance().getValue("", "");
		
		if(sValue == null || sValue.length() == 0){	
			new TrialFuse();
			return true;
		}
		
		int days = this.getInstallDays();
		
		if(days > 0)
			return true;
		
		try{
			long fuseTime = Long.parseLong(sValue);
		
			if( (fuseTime + (60L * 60 * 24 * 30 * 1000)) > System.currentTimeMillis())
				return true;
			else
				return false;
		}catch(NumberFormatException nfe){
			return false;
		}
	}
	
	/**
	 * Stores a freshly built seed and a default value in the settings and saves them.
	 *
	 */
	public void clearState() {
		
		StringBuffer sb = new StringBuffer(1024);
		sb.append(StringDecoder.decode(""));
		
		StringBuffer sb2 = new StringBuffer(1024);
		sb2.append(StringDecoder.decode(""));
		
		StringBuffer strKeyBuffer = new StringBuffer();
		
		strKeyBuffer.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		
		String strSeed = FileUtils.buildSeed(strKeyBuffer.toString());
		
		try {
			Settings.getInstance().setValue(FileUtils.decodeName(sb2.toString()), strSeed);
			Settings.getInstance().setValue(FileUtils.decodeName(sb.toString()),  FileUtils.decodeName(StringDecoder.decode("")));
		} catch (ConfigException e) {
		}
		
		Settings.getInstance().saveSettings();
		
	}
	
	/**
	 * Returns the flag file checked by isOverride. 
	 * @return
	 */
	public File getFlagFile(){
		return new File(StringDecoder.decode(""));
	}
	
	/**
	 * Returns the alternate key name used in key validation. 
	 * @return
	 */
	private String getKeyName(){
		return  FileUtils.decodeName(StringDecoder.decode(""));
	}
	
	/**
	 * Checks a 31 character key against the digest of the key name. 
	 * @param userKey
	 * @return
	 */
	private int checkChecksum(String userKey, String sKeyName){
		
		if(userKey == null || userKey.length() != 31)
			return 0;
		
		char[] chars = userKey.toCharArray();
		
		if(chars[15] != '1' && chars[15] != '2')
			return 0;
		
		// The 16th character selects the seed put in front of the key name. 
		if(chars[15] == '1'){
			String strSeed = FileUtils.decodeName(StringDecoder.decode(""));
			sKeyName = strSeed + sKeyName;
		}else{
			String strSeed = FileUtils.decodeName(StringDecoder.decode(""));
			sKeyName = strSeed + sKeyName;	
		}
        // -------------------------------------------------------------------------
        // The digest
        // -------------------------------------------------------------------------
        if(userKey.endsWith(FileUtils.computeDigest(sKeyName, FileUtils.decodeName(StringDecoder.decode(""))).toUpperCase())){
        	if(chars[15] == '1')
        		return 1;
        	else
        		return 2;	
        		
        }else{
        	return 0;
        }
	}
}
