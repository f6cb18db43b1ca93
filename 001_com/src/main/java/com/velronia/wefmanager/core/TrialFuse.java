package com.velronia.wefmanager.core;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;

import java.util.prefs.Preferences;

import unnamed.StringDecoder;

public class TrialFuse {

	private static final String PREF_KEY = FileUtils.decodeName(StringDecoder.decode(""));
	
	private long readFuseTime() {
		
		Preferences prefs 	= Preferences.userRoot();
		String sValue		= prefs.get(PREF_KEY, "0");
		String sLatest 	= System.currentTimeMillis() + "";
		
		// If the key was not found add the entry and finish. 
		try{
			if(sValue == null || sValue.equals("0")){
				prefs.put(PREF_KEY, sLatest);
				return Long.parseLong(sLatest);
			}
			
			return Long.parseLong(sValue);
		}catch(Exception e){
			return System.currentTimeMillis();
		}
	}
	
	public TrialFuse(){
		
		checkFuse();
	}
			
	/**
	 * Compares the fuse in the settings with the time kept in the user preferences
	 * and moves the setting back when it is later than the preference time.
	 */
	private void checkFuse(){
		
		try {
			String sFuse = Settings.getInstance().getValue("fuse", StringDecoder.decode(""));
			
			long first = Long.parseLong( sFuse );
			long delta = readFuseTime();
			
			if (first == -1) {
			    if (!Settings.getInstance().setValue("fuse",  System.currentTimeMillis() + "")) {
                    Settings.getInstance().addParameter("fuse", System.currentTimeMillis() + "",  (short) 2);
	            }
                Settings.getInstance().saveSettings();
			}
			
			// Nothing more to do unless the setting is later than the preference time.
			if(first <= delta)
				return;
			
			if(!Settings.getInstance().setValue("fuse",  delta + "")) {
            	Settings.getInstance().addParameter("fuse", delta + "",  (short) 2);
            }
			
			Settings.getInstance().saveSettings();
			
		} catch (ConfigException e) {
			Logger2.log(40000, this, StringDecoder.decode(""));
		}
		
	}
	
	/**
	 * Stores the current time in the user preferences.
	 */
	public void recordTime(){
		Preferences.userRoot().put(PREF_KEY, System.currentTimeMillis() + "");
	}
}
