/*
 * Saves the server settings form. checkAccess reads each request parameter, turns checkbox fields
 * into "true" or "false" by checking whether the parameter is present, and writes every value into
 * the shared ServerSettings instance. It then adjusts the file-locking and overwrite settings
 * against the license level, sets or clears one bit in the numeric "flags" setting, and persists
 * everything with a single save call. A status or error text goes into a request attribute, and
 * the request is forwarded to a result page whether or not saving failed.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.BitFlags;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.model.LicenseState;

/**
 * Request handler whose whole job runs inside checkAccess, which always returns true after
 * forwarding.
 */
public class SaveSettingsServlet extends BasePage {

	/**
	 * Save Settings
	 */
	@Override
	public boolean checkAccess() {
		// Every settings write sits in one try block, so a CheckedWrapperException at any step
		// skips the rest, including the final save, and goes straight to the error attribute.
		try {
		    // When updateExisting returns false, addSetting creates the entry with a type code; on
		    // an update the code is not passed again.
		    if (ServerSettings.getInstance().updateExisting( "publicIPForUrl", request.getParameter("publicIPForUrl")) == false) {
		    	ServerSettings.getInstance().addSetting("publicIPForUrl", request.getParameter("publicIPForUrl"), (short) 1);
		    }
		
		    if (ServerSettings.getInstance().updateExisting( "privateIPForUrl", request.getParameter("privateIPForUrl")) == false) {
		    	ServerSettings.getInstance().addSetting("privateIPForUrl", request.getParameter("privateIPForUrl"), (short) 1);
		    }
		
		    String httpIP = request.getParameter( "httpIP");
		    String userhomeRoot = request.getParameter(unnamed.A.j(""));
		    // Only presence matters: any value, even an empty one, gives true, and a missing
		    // parameter gives false, which stores the text "false".
		    boolean enableLink2Info = request.getParameter("useSSLForPublicLinks") != null ? true : false;
		    boolean enablePublicLinks = request.getParameter("enablePublicLinks") != null ? true : false;
		    boolean isOpenIDEnabled = request.getParameter( unnamed.A.j("")) != null ? true : false;
		    boolean isBrowserSwitchingAllowed = request.getParameter("allowBrowserSwitching") != null ? true : false;
		    boolean enableNotes = request.getParameter("enableNotes") != null ? true : false;
		    boolean allowSubDirs4PublicFolders = request.getParameter("allowSubDirs4PublicFolders") != null ? true : false;
		    boolean overwriteExistingFileWhenUploading = request.getParameter(unnamed.A.j("")) != null ? true : false;
		    boolean fileLockingEnabled = request.getParameter(unnamed.A.j("")) != null ? true : false;
		    boolean isAutoRestartEnabled = request.getParameter("autoRestart") != null ? true : false;
		    // Unlike the other checkboxes, this one is inverted: a missing parameter makes the
		    // flag true and a present one makes it false.
		    boolean disableDragDropUpload = request.getParameter(unnamed.A.j("")) == null ? true : false; // This is NOT a bug
		    boolean allowAutoUpdate = request.getParameter(unnamed.A.j("")) != null ? true : false;
		    boolean showIntroVideo = request.getParameter("showIntroVideo") != null ? true : false;
		    boolean allowInternetAccess2Modem = request.getParameter(unnamed.A.j("")) != null ? true : false;
		
		    // Map the placeholder selection to an empty address
		    if (httpIP.equalsIgnoreCase(unnamed.A.j(""))) {
		    	httpIP = "";
		    }
		
		    // For all settings, first check to see if Setting is there or not. If it is not, then Add.
		    if (ServerSettings.getInstance().updateExisting( "httpIP", httpIP) == false) {
		    	ServerSettings.getInstance().addSetting("httpIP", httpIP, (short) 1);
		    }
		    if (ServerSettings.getInstance().updateExisting( "useSSLForPublicLinks", "" + enableLink2Info) == false) {
		    	ServerSettings.getInstance().addSetting("useSSLForPublicLinks", "" + enableLink2Info, (short) 4);
		    }
		    if (ServerSettings.getInstance().updateExisting( "enablePublicLinks", "" + enablePublicLinks) == false) {
		    	ServerSettings.getInstance().addSetting("enablePublicLinks", "" + enablePublicLinks, (short) 4);
		    }
		    if (ServerSettings.getInstance().updateExisting("allowBrowserSwitching", "" + isBrowserSwitchingAllowed) == false) {
		    	ServerSettings.getInstance().addSetting("allowBrowserSwitching", "" + isBrowserSwitchingAllowed, (short) 4);
		    }
		    if (ServerSettings.getInstance().updateExisting( "enableNotes", "" + enableNotes) == false) {
		    	ServerSettings.getInstance().addSetting("enableNotes", "" + enableNotes, (short) 4);
		    }
		    if (ServerSettings.getInstance().updateExisting("disableDragDropUpload", "" + disableDragDropUpload) == false) {
		    	ServerSettings.getInstance().addSetting("disableDragDropUpload", "" + disableDragDropUpload, (short) 4);
		    }
		    if (ServerSettings.getInstance().updateExisting("allowSubDirs4PublicFolders", "" + allowSubDirs4PublicFolders) == false) {
		    	ServerSettings.getInstance().addSetting("allowSubDirs4PublicFolders", "" + allowSubDirs4PublicFolders, (short) 4);
		    }
		    // These keys use setValue, which takes the type code on every call rather than through
		    // the update-then-add pair.
		    ServerSettings.getInstance().setValue( "", "" + isOpenIDEnabled, (short) 4);
		    ServerSettings.getInstance().setValue( "autoRestart", "" + isAutoRestartEnabled, (short) 4);
		    ServerSettings.getInstance().setValue( "showIntroVideo", "" + showIntroVideo, (short) 4);
		    ServerSettings.getInstance().setValue( "acdHomeDir", request.getParameter(unnamed.A.j("")), (short) 2);
		
		    String status = unnamed.A.j("");
		    // The license gate: below level 3 a requested lock is stored as "false" with a
		    // different status. For example, at level 2 with the box ticked, "false" is stored; at
		    // level 3 or higher the requested value is kept.
		    if (LicenseState.getInstance().getLicenseLevel() < 3 && fileLockingEnabled == true) {
		    	status = unnamed.A.j("");
		    	ServerSettings.getInstance().setValue( "fileLockingEnabled", "false", (short) 4);
		    } else {
		    	if (ServerSettings.getInstance().updateExisting( "fileLockingEnabled", "" + fileLockingEnabled) == false) {
		    	    ServerSettings.getInstance().addSetting("fileLockingEnabled", "" + fileLockingEnabled, (short) 4);
		    	}
		    }
		    if (ServerSettings.getInstance().updateExisting( "overwriteExistingFileWhenUploading", "" + overwriteExistingFileWhenUploading) == false) {
		    	ServerSettings.getInstance().addSetting("overwriteExistingFileWhenUploading", "" + overwriteExistingFileWhenUploading, (short) 4);
		    }
		    ServerSettings.getInstance().setValue( "AutoUpdate", "" + allowAutoUpdate, (short) 4);
		
		    // Adjust the overwrite setting when file locking is on and overwriting is off
		    if (fileLockingEnabled == true && overwriteExistingFileWhenUploading == false) {
		    	ServerSettings.getInstance().updateExisting("overwriteExistingFileWhenUploading", unnamed.A.j(""));
		    	status = unnamed.A.j("");
		    }
		
		    /***************************************************************************************************************************************
		     * Bit-wise flags for ServerSettings. First get current flags, and then set or clear the bit
		     **************************************************************************************************************************************/
		    long altFlags = ServerSettings.getInstance().getLong( "flags", 0L);
		
		    long newFlags;
		    if (allowInternetAccess2Modem == true) {
		    	newFlags = BitFlags.setFlagsLong(altFlags, 256L);
		    } else {
		    	newFlags = BitFlags.clearFlags(altFlags, 256L);
		    }
		    // The new bit mask is stored as its decimal text.
		    ServerSettings.getInstance().setValue( "flags", "" + newFlags, (short) 2);
		    // Update Settings if necessary
		    if (ServerSettings.getInstance().updateExisting( "userHomeRoot", userhomeRoot) == false) {
		    	ServerSettings.getInstance().addSetting("userHomeRoot", userhomeRoot, (short) 1);
		    }
		
		    // All the writes above are persisted in this one call, so it must stay after the last
		    // change.
		    ServerSettings.getInstance().save();
		
		    // The status holds whichever message was assigned last: the default, the license-gate
		    // text or the overwrite text.
		    request.setAttribute(unnamed.A.j(""), status);
		} catch (CheckedWrapperException e) {
			PerfLog.logAt( 40000, this, e.getMessage(), e);
			// On failure the exception text is appended to a fixed prefix and the save is not
			// done.
			request.setAttribute( unnamed.A.j(""), unnamed.A.j("") + e.getMessage());
		}
		// Forwarding happens on both the success and the error path.
		forwardTo(unnamed.A.j(""));
		return true;
	}
}
