/*
 * Collects the options of an upload dialog, from limits and allowed extensions to which of its
 * parts are shown, and tracks whether an upload is running or finished. The constructor sets the
 * defaults. getUploadUrl is the one accessor with logic: it appends a freshly generated token
 * whenever a session key is set. Because generateToken draws new random values on each call, two
 * reads of the upload URL differ, and the first read also replaces a null dialogText with an empty
 * string.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.Random;

import java.io.Serializable;

public class UploadSettings implements Serializable {
	private String uploadUrl;
	private String message;
	private String errorMessage;
	private boolean enabled;
	/**
	 * The constructor leaves this at 0, and nothing in this class compares it with actual file
	 * sizes.
	 */
	private int maxFileSize;
	private int maxFiles;
	private String[] allowedExtensions;
	private String targetPath;
	private String sessionKey;
	private boolean uploading;
	private boolean finished = false;
	private boolean autoSubmit;
	private boolean showFileList;
	private String styleName;
	private String uploadTitle;
	private boolean showAddButton;
	private boolean showRemove;
	private boolean showNames;
	private boolean showStatus;
	private boolean showCancel;
	private boolean hideSubmit;
	private boolean flashMode;
	private boolean compactMode;
	private String listTitle;
	private boolean showPreview;
	private boolean showFileSize;
	private String dropHint;
	private boolean showDropZone;
	private int maxHeight;
	private boolean dragEnabled;
	private boolean autoClose;
	private boolean sortable;
	private boolean debug;
	private String buttonHint;
	private boolean showToolbar;
	private String dialogText;
	
	
	public void setUploadUrl(String value) {
		this.uploadUrl = value;
	}


	public void setShowFileList(boolean value) {
		this.showFileList = value;
	}


	public String getUploadUrl() {
		// A null key and an empty key both mean no session, so the plain URL is returned. A null
		// uploadUrl combined with a key yields text starting with "null", through string
		// concatenation.
		if ( sessionKey != null && !sessionKey.isEmpty() ) { // Add session-token
			return uploadUrl + unnamed.L.m("") + generateToken();
		}
		return uploadUrl;
	}
	
	
	private String generateToken() {
	      String chars = unnamed.L.m("");
	      char[] cChar  = chars.toCharArray();
	      StringBuffer sb = new StringBuffer();
	      // Random.nextInt(n) returns 0 to n minus 1, so variety is a non-negative int.
	      int variety = Random.nextInt(2147483647);
	      for ( int i = 0; i < 20; i++ ) {
	        // Each of the 20 characters is drawn independently from the character set, so repeats
	        // are possible.
	        int index = Random.nextInt(cChar.length - 1);
	        sb.append(cChar[index]);
	      }
	      // This writes the field, not a local, so later calls and any other reader see an empty
	      // string instead of null.
	      if (dialogText == null) {
	    	  dialogText = "";
	      }
	      String partValue = sb.toString() + unnamed.L.m("") + dialogText;
	      // The multiplications use long literals, so they cannot overflow an int. A variety of 2
	      // gives 9862, and a negative hash code gives a negative number whose minus sign stays in
	      // the key. dialogText appears in the key twice, once inside partValue and once at the
	      // end.
	      String key =  (variety * 4931L) + "" + partValue + ""  + (partValue.hashCode() * 4999L) + "" + dialogText;
	      return key;
	   }


	public boolean isFinished() {
		return finished;
	}

	public void setAllowedExtensions(String[] value) {
		// Stores the caller's array itself, not a copy.
		this.allowedExtensions = value;
	}
	
	
	/**
	 * By default most display switches are on, submit is shown, flash and compact modes are off,
	 * the list height is 90 and at most 6 files fit in one selection. Fields not set here keep
	 * Java's defaults, so maxFileSize is 0, dragEnabled, autoClose and sortable are false, and
	 * texts such as uploadUrl are null.
	 */
	public UploadSettings() {
		enabled = true;
		uploading = false;
		autoSubmit = true;
		showDropZone = true;
		showFileList = true;
		showNames = true;
		showAddButton = true;
		showRemove = true;
		showStatus = true;
		showCancel = true;
		hideSubmit = false;
		flashMode = false;
		compactMode = false;
		showFileSize = true;
		showToolbar = true;
		maxHeight = 90;
		maxFiles = 6;
		debug = false;
		showPreview = true;
		dropHint = "Drag files here to upload or click the upload button to select one or more files.";
		buttonHint = "Click the button on right to upload files";
	}


	public boolean isFlashMode() {
		return flashMode;
	}


	public boolean isShowToolbar() {
		return showToolbar;
	}


	public boolean isShowStatus() {
		return showStatus;
	}


	public void setDragEnabled(boolean value) {
		this.dragEnabled = value;
	}


	public int getMaxFiles() {
		return maxFiles;
	}


	public void setAutoSubmit(boolean autoSubmit) {
		this.autoSubmit = autoSubmit;
	}


	public void setMaxFileSize(int value) {
		this.maxFileSize = value;
	}
	public boolean isHideSubmit() {
		return hideSubmit;
	}


	public void setDropHint(String dropHint) {
		this.dropHint = dropHint;
	}
	
	/**
	 * Sets the max number of files that can be selected for uplaod at a
	 * time
	 * @param value
	 */
	public void setMaxFiles(int value) {
		// There is no range check, so zero or negative values are stored as given.
		this.maxFiles = value;
	}

	/**
	 * Indicates whether this dialog will be closed automatically when 
	 * upload is complete.
	 * @return
	 */
	public boolean isAutoClose() {
		return autoClose;
	}


	public boolean isShowAddButton() {
		return showAddButton;
	}



	public void setListTitle(String value) {
		this.listTitle = value;
	}


	public boolean isShowFileSize() {
		return showFileSize;
	}


	public boolean isDragEnabled() {
		return dragEnabled;
	}


	public void setShowDropZone(boolean value) {
		this.showDropZone = value;
	}


	public boolean isShowPreview() {
		return showPreview;
	}


	public boolean isShowNames() {
		return showNames;
	}


	public String getButtonHint() {
		return buttonHint;
	}


	public void setShowRemove(boolean value) {
		this.showRemove = value;
	}


	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}


	public boolean isDebug() {
		return debug;
	}


	public boolean isShowDropZone() {
		return showDropZone;
	}


	public boolean isSortable() {
		return sortable;
	}

	public void setDialogText(String dialogText) {
		this.dialogText = dialogText;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}


	public void setEnabled(boolean value) {
		this.enabled = value;
	}
	public void setFlashMode(boolean flashMode) {
		this.flashMode = flashMode;
	}


	public void setShowStatus(boolean value) {
		showStatus = value;
	}


	public String getMessage() {
		return message;
	}
	
	
	public boolean isCompactMode() {
		return compactMode;
	}


	public boolean isUploading() {
		return uploading;
	}


	public String[] getAllowedExtensions() {
		// Returns the array held, not a copy, so changes the caller makes show through here.
		return allowedExtensions;
	}


	public String getDropHint() {
		return dropHint;
	}


	public boolean isAutoSubmit() {
		return autoSubmit;
	}


	public void setTargetPath(String path) {
		this.targetPath = path;
	}


	public boolean isShowFileList() {
		return showFileList;
	}


	public void setStyleName(String value) {
		this.styleName = value;
	}


	public String getTargetPath() {
		return targetPath;
	}


	public void setSortable(boolean value) {
		this.sortable = value;
	}


	public void setShowAddButton(boolean showAddButton) {
		this.showAddButton = showAddButton;
	}


	public void setMessage(String minSizeMessage) {
		this.message = minSizeMessage;
	}
	public int getMaxFileSize() {
		return maxFileSize;
	}


	public String getUploadTitle() {
		return uploadTitle;
	}

	
	public void setShowFileSize(boolean value) {
		this.showFileSize = value;
	}


	public boolean isShowRemove() {
		return showRemove;
	}


	public void setFinished(boolean value) {
		// finished and uploading are separate flags; neither setter changes the other, so both can
		// be true at once.
		finished  = value;
	}


	public void setSessionKey(String key) {
		// Setting a non-empty key is what makes getUploadUrl start appending tokens.
		this.sessionKey = key;
	}


	public String getStyleName() {
		return styleName;
	}


	public void setShowNames(boolean showNames) {
		this.showNames = showNames;
	}


	public int getMaxHeight() {
		return maxHeight;
	}


	public String getSessionKey() {
		return sessionKey;
	}


	public void setButtonHint(String buttonHint) {
		this.buttonHint = buttonHint;
	}


	public void setShowToolbar(boolean value) {
		this.showToolbar = value;
	}


	public void setUploadTitle(String value) {
		this.uploadTitle = value;
	}

	/**
	 * Indicates whether uploading process is currently active/underway
	 * @param value
	 */
	public void setUploading(boolean value) {
		uploading = value;
	}


	public void setShowPreview(boolean showPreview) {
		this.showPreview = showPreview;
	}


	public void setShowCancel(boolean showCancel) {
		this.showCancel = showCancel;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public void setMaxHeight(int value) {
		// Stored as given; the default of 90 applies only until this is called.
		this.maxHeight = value;
	}
	
	/**
	 * Hides the submit button.
	 * @param value
	 */
	public void setHideSubmit(boolean value) {
		this.hideSubmit = value;
	}
	
	
	public void setErrorMessage(String value) {
		this.errorMessage = value;
	}


	public void setCompactMode(boolean compactMode) {
		this.compactMode = compactMode;
	}


	public String getListTitle() {
		return listTitle;
	}


	public boolean isShowCancel() {
		return showCancel;
	}


	public String getErrorMessage() {
		return errorMessage;
	}



}
