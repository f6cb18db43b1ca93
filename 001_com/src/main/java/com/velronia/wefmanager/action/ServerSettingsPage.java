/*
 * Saves the server settings form into the Settings singleton and forwards to a view with a result
 * message. Most values follow one pattern: setValue is tried first, and when it returns false,
 * addParameter creates the entry with a type code. That code is 1 for text values and 4 for every
 * true/false value here. A ConfigException anywhere skips the remaining steps, including
 * saveSettings, and puts an error message on the request instead.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.ConfigException;
import com.velronia.util.BitUtils;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.listing.LicenseState;

import unnamed.StringDecoder;

public class ServerSettingsPage extends BasePage {

	@Override
	public boolean process() {

		try {

			if( Settings.getInstance().setValue( "publicIPForUrl", request.getParameter( "publicIPForUrl" ) ) == false ) {
		      Settings.getInstance().addParameter( "publicIPForUrl", request.getParameter( "publicIPForUrl" ), (short) 1 );
         }

         if( Settings.getInstance().setValue( "privateIPForUrl", request.getParameter( "privateIPForUrl" ) ) == false ) {
            Settings.getInstance().addParameter( "privateIPForUrl", request.getParameter( "privateIPForUrl" ), (short) 1 );
         }

			String newHttpIP = request.getParameter( "httpIP" );
			String newUserHomePath 		= request.getParameter( StringDecoder.get( "" ) );

			// Each checkbox is true when its parameter is present, whatever its value.
			boolean newUseSSLForPublicLinks = request.getParameter( "useSSLForPublicLinks" ) != null;
			boolean newEnablePublicLinks = request.getParameter( "enablePublicLinks" ) != null;
			boolean newBlankKeySetting = request.getParameter( StringDecoder.get( "" ) ) != null;
			boolean newAllowBrowserSwitching = request.getParameter( "allowBrowserSwitching" ) != null;
			boolean newEnableNotes = request.getParameter( "enableNotes" ) != null;
			boolean newAllowSubDirs4PublicFolders = request.getParameter( "allowSubDirs4PublicFolders" ) != null;
			boolean newOverwriteExisting = request.getParameter( StringDecoder.get( "" ) ) != null;
			boolean newFileLockingEnabled = request.getParameter( StringDecoder.get( "" ) ) != null;
			boolean newAutoRestart = request.getParameter( "autoRestart" ) != null;
			// Inverted: disableDragDropUpload becomes true when this parameter is absent and false
			// when it is present.
			boolean newDisableDragDropUpload = request.getParameter( StringDecoder.get( "" ) ) == null;
			boolean newAutoUpdate = request.getParameter( StringDecoder.get( "" ) ) != null;
			boolean newShowIntroVideo = request.getParameter( "showIntroVideo" ) != null;

			int newFlagBitEnabled = 0;
			if( request.getParameter( StringDecoder.get( "" ) ) != null ) {
				newFlagBitEnabled = 1;
			}

			if( newHttpIP.equalsIgnoreCase( StringDecoder.get( "" ) ) ) {
				newHttpIP = "";
			}

			if( Settings.getInstance().setValue( "httpIP", newHttpIP ) == false ) {
				Settings.getInstance().addParameter( "httpIP", newHttpIP, (short) 1 );
			}

			if( Settings.getInstance().setValue( "useSSLForPublicLinks", newUseSSLForPublicLinks + "" ) == false ) {
				Settings.getInstance().addParameter( "useSSLForPublicLinks", newUseSSLForPublicLinks + "", (short) 4 );
			}

			// Enable Public Links
			if( Settings.getInstance().setValue( "enablePublicLinks", newEnablePublicLinks + "" ) == false ) {
				Settings.getInstance().addParameter( "enablePublicLinks", newEnablePublicLinks + "", (short) 4 );
			}

			// allow Browser Switching
			if( Settings.getInstance().setValue( "allowBrowserSwitching", newAllowBrowserSwitching + "" ) == false ) {
				Settings.getInstance().addParameter( "allowBrowserSwitching", newAllowBrowserSwitching + "", (short) 4 );
			}

			// allow Notes
			if( Settings.getInstance().setValue( "enableNotes", newEnableNotes + "" ) == false ) {
				Settings.getInstance().addParameter( "enableNotes", newEnableNotes + "", (short) 4 );
			}
			
			if( Settings.getInstance().setValue( "disableDragDropUpload", newDisableDragDropUpload + "" ) == false ) {
				Settings.getInstance().addParameter( "disableDragDropUpload", newDisableDragDropUpload + "", (short) 4 );
			}

			// allow Sub Folders For Public FolderLinks
			if( Settings.getInstance().setValue( "allowSubDirs4PublicFolders", newAllowSubDirs4PublicFolders + "" ) == false ) {
				Settings.getInstance().addParameter( "allowSubDirs4PublicFolders", newAllowSubDirs4PublicFolders + "", (short) 4 );
			}

			// From here, several writes use the three-argument setValue with a type code, with no
			// addParameter fallback and no check of the return value.
			Settings.getInstance().setValue( "", newBlankKeySetting + "", (short) 4 );

			// Auto restart
			Settings.getInstance().setValue( "autoRestart", newAutoRestart + "", (short) 4 );
			Settings.getInstance().setValue( "showIntroVideo", newShowIntroVideo + "", (short) 4 );
			
			// acd home dir
			Settings.getInstance().setValue( "acdHomeDir", request.getParameter( StringDecoder.get( "" ) ), (short) 2 );

			String msg = StringDecoder.get( "" );

			// Below license level 3, a requested file lock is saved as false and the message
			// changes. At level 3 and above, the submitted value is saved through the usual
			// set-or-add pattern.
			if( LicenseState.getInstance().getLevel() < 3 && newFileLockingEnabled ) {
				msg = StringDecoder.get( "" );
				// Also save the status
				Settings.getInstance().setValue( "fileLockingEnabled", "false", (short) 4 );

			} else {
				if( Settings.getInstance().setValue( "fileLockingEnabled", newFileLockingEnabled + "" ) == false ) {
					Settings.getInstance().addParameter( "fileLockingEnabled", newFileLockingEnabled + "", (short) 4 );
				}
			}

			// OverwriteExisting
			if( Settings.getInstance().setValue( "overwriteExistingFileWhenUploading", newOverwriteExisting + "" ) == false ) {
				Settings.getInstance().addParameter( "overwriteExistingFileWhenUploading", newOverwriteExisting + "", (short) 4 );
			}

			// AutoUpdate
			Settings.getInstance().setValue( "AutoUpdate", newAutoUpdate + "", (short) 4 );

			// With file locking on and overwrite off, reset the overwrite setting
			if( newFileLockingEnabled == true && newOverwriteExisting == false ) {
				// This uses the submitted locking value, not the saved one. It still runs when the
				// license forced locking off, and its message then replaces the license message.
				Settings.getInstance().setValue( "overwriteExistingFileWhenUploading", StringDecoder.get( "" ) );
				msg = StringDecoder.get( "" );
			}
			
			// Reads the stored flags with 0 as the default and passes them to BitUtils with mask
			// 0x100, setting or clearing it by the checkbox. The result is stored as decimal text
			// through flags+"".
			long flags = Settings.getInstance().getLongOrDefault( "flags",  0L ) ;
			if( newFlagBitEnabled != 0 ) {
				flags = BitUtils.setLongBits( flags, 0x0000100L ) ;
			} else {
				flags = BitUtils.clearLongBits( flags, 0x0000100L) ;
			}
			// Written with type code 2, the same code used for the home directory above.
			Settings.getInstance().setValue( "flags", flags+"", (short) 2 ) ;
			
			// Handle the user home path
			if( Settings.getInstance().setValue( "userHomeRoot", newUserHomePath ) == false ) {
				Settings.getInstance().addParameter( "userHomeRoot", newUserHomePath, (short) 1 );
			}

			// Only this call persists the settings. If an earlier step throws ConfigException, it
			// is skipped, and values already set are not saved by this request.
			Settings.getInstance().saveSettings();
			
			request.setAttribute( StringDecoder.get( "" ), msg );

		} catch( ConfigException e ) {

			// The exception is logged with its stack trace, and its message is appended to a fixed
			// prefix for the view.
			Logger2.logError( 40000, this, e.getMessage(), e );
			request.setAttribute( StringDecoder.get( "" ), new StringBuilder( StringDecoder.get( "" ) ).append( e.getMessage() ).toString() );
		}

		// The forward runs after both the success and the error path.
		servlet.forwardTo( StringDecoder.get( "" ), request, response );
		return true;
	}

}
