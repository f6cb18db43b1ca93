package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * The upload settings sent to the client: target folder, name rules, allowed extensions and limits.
 */
public class UploadConfig implements Serializable {

	private String uploadFolder;
	private String filePrefix;
	private String fileSuffix;
	private String allowedExtensions;
	private String deniedExtensions;
	private String maxSizeText;
	private boolean allowAll;
	private boolean overwrite;
	private boolean deleteAfterUpload;
	private boolean preserveName;
	private boolean sizeLimited;
	private String[] extensions;
	private boolean showProgress;
	private boolean enabled;

	public void setUploadFolder(String uploadFolder) {
		this.uploadFolder = uploadFolder;
	}

	public void setFilePrefix(String filePrefix) {
		this.filePrefix = filePrefix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public void setAllowedExtensions(String allowedExtensions) {
		this.allowedExtensions = allowedExtensions;
	}

	public void setDeniedExtensions(String deniedExtensions) {
		this.deniedExtensions = deniedExtensions;
	}

	public void setMaxSizeText(String maxSizeText) {
		this.maxSizeText = maxSizeText;
	}

	public void setAllowAll(boolean allowAll) {
		this.allowAll = allowAll;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setDeleteAfterUpload(boolean deleteAfterUpload) {
		this.deleteAfterUpload = deleteAfterUpload;
	}

	public void setPreserveName(boolean preserveName) {
		this.preserveName = preserveName;
	}

	public void setSizeLimited(boolean sizeLimited) {
		this.sizeLimited = sizeLimited;
	}

	public void setExtensions(String[] extensions) {
		this.extensions = extensions;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
