package com.velronia.wefmanager.support;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;
import com.velronia.core.exceptions.CheckedWrapperException;

import java.util.prefs.Preferences;

public class TrialFuse {

	// preference key that holds the first-run time
	static private final String preferenceKey = HashUtil.hashUtf8( unnamed.StringDecoder.decode( "") );
	
	/**
	 * Returns the first-run time kept in the user preferences, outside the
	 * database. On the first call the current time is recorded there.
	 */
	private long readInstallTime() {

		Preferences root = Preferences.userRoot();

		// If no value has been stored yet, store the current time
		String tempFuse = root.get( preferenceKey, "0" );
		String text = "" + System.currentTimeMillis();
		try {
			
			if( tempFuse == null || tempFuse.equals( "0" ) ) {
				root.put( preferenceKey, text);
				return Long.parseLong( text );
			}
			
			return Long.parseLong( tempFuse );
		} catch( Exception e ) {
		}
		
		// the stored value could not be read: fall back to the current time
		return System.currentTimeMillis();
		
	}
	
	
	
	/**
	 * Validates the fuse stored in the settings against the install time
	 */
	private void checkFuse() {
		
		
		try {
			// the fuse stored in the settings
			long today = Long.parseLong( ServerSettings.getInstance().getString( "fuse", unnamed.StringDecoder.decode( "") ) );
			
			// Let's get the INSTALL DATE
			long installTime = readInstallTime();

			// FIRST SETUP?
			if( today == -1 ) {
				// no fuse yet: store the current time
				if( ! ServerSettings.getInstance().updateExisting( "fuse", "" + System.currentTimeMillis() ) )
					ServerSettings.getInstance().addSetting( "fuse", "" + System.currentTimeMillis(), (short) 2 );
				
				ServerSettings.getInstance().save();
			}
			
			// stored fuse is not later than the install time: nothing to do
			if( today <= installTime  ) return;
			
			// reset the fuse to the install time
			if( ! ServerSettings.getInstance().updateExisting( "fuse", "" + installTime ) )
				ServerSettings.getInstance().addSetting( "fuse", "" + installTime , (short) 2 );
			ServerSettings.getInstance().save();
			
		} catch (CheckedWrapperException e) {
			PerfLog.logAt( 40000, this, unnamed.StringDecoder.decode( "") ); 
		}		
	}
	
	
	public void refreshFuse() {
		Preferences root = Preferences.userRoot();
		root.put( preferenceKey, "" + System.currentTimeMillis() );
	}
	

	public TrialFuse() {
		checkFuse();
	}
	
}
