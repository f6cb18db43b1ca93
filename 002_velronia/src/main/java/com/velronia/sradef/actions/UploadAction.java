/*
 * Receives multipart file uploads and saves them under a site directory chosen by an upload type,
 * reporting each file's progress to a per-session registry. execute either forwards to the upload
 * form or, on a posted action, runs handleUploadResult. That calls uploadFiles and
 * processUploadDefault and ends in processUpload. processUpload parses the request, writes each
 * non-empty file item and describes it as a FileInfo whose caption is the site-relative path.
 * Image archives are unpacked and replaced by their entries. Subclasses can override
 * buildTargetFile to rename or refuse files and afterFileSaved to act on each saved one.
 */
package com.velronia.sradef.actions;

import com.velronia.core.exceptions.ErrorCodeException;
import org.apache.commons.fileupload.DiskFileUpload;
import com.velronia.common.session.SessionRegistry;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.FileItem;
import com.velronia.util.FileUtils2;
import com.velronia.util.ZipArchive;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.contract.ActionProvider;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.metadata.FileInfo;
import com.velronia.sradef.util.TemplateRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This handler handles uploads.
 */
public class UploadAction extends AbstractPage implements ActionProvider {

	/**
	 * processUpload treats a target named this or CHECKED_OUT_FILENAME as refused: it reports the
	 * text left in the identifier buffer, waits two seconds and skips the write.
	 */
	protected static final String DENIED_FILENAME = "__FILENAME_DENIED_BY_RULES";
	/**
	 * Request attribute read by processUpload; when present it must hold a Long, as it is cast
	 * directly to set the size limit.
	 */
	public static final String MAX_UPLOAD_SIZE_KEY = "max.upload.size.in.bytes";
	protected static final String LOG_TAG = "FileUpload";
	protected static final String CHECKED_OUT_FILENAME = "__ALREADY_CHECKED_OUT";

	/**
	 * The stamp goes before the last match of the searched marker, or is appended when there is
	 * none; a null name yields the stamp alone.
	 */
	public static String insertStamp(String filename) {
		String stamp = unnamed.A.j("") + FileUtils2.getDateStamp() + "" + FileUtils2.getUniqueId();
		if (filename == null)
			return stamp;
		int i;
		if ((i = filename.lastIndexOf(unnamed.A.j(""))) >= 0)
			return filename.substring(0, i) + stamp + filename.substring(i);
		else
			return filename + stamp;
	}

	/**
	 * A hook to provider callback when a file is saved
	 * 
	 * @param file
	 */
	protected void afterFileSaved(File file) {

	}

	public String buildUploadPath(String type, boolean isFullPath, HttpServletRequest request) {
		return new TemplateRenderer().resolveSiteDirectory(type, isFullPath, request);
	}

	/**
	 * Return the path where files are uploaded to depending on the type and profile
	 */
	public String getProfilePath(String type, String profile) {
		String path = ServerConfig.getInstance().getResolvedProperty(true) + unnamed.A.j("");
		// A non-empty profile selects a per-profile folder; any type other than "image" counts as
		// a download.
		boolean isProfile = profile != null && profile.length() > 0;

		if (isProfile) {
			// Additional path depending on image or dnload
			if (type.equals("image")) {
				path += "profiles" + "" + profile + "" + "resources/";
			} else {
				path += "profiles" + "" + profile + "" + "dnload/";
			}
		} else {
			// The default path
			if (type.equals("image")) {
				path += ServerSettings.getInstance().getValue(unnamed.A.j("")) + unnamed.A.j("");
			} else {
				path += "dnload/";
			}
		}

		return path;
	}

	/**
	 * Do we unpack the received images
	 * 
	 * @param type
	 * @param uploadedFile
	 * @param uploadPath
	 * @param subPath
	 * @param uploadedFiles
	 * @param request
	 * @return TRUE if files were unpacked.
	 */
	protected boolean unpackImageArchive(String type, String uploadedFile, String uploadPath, String subPath, List<FileInfo> uploadedFiles, HttpServletRequest request) {
		// Only image uploads whose lower-cased path ends with the archive suffix are unpacked;
		// anything else returns false so the caller lists the file itself.
		if (type.equals("image") && uploadedFile.toLowerCase().endsWith(unnamed.A.j(""))) {
			try {
				List<String> listOfFiles = new ArrayList<String>(10);
				ZipArchive.extractZipEntries(uploadedFile, uploadPath, (String) null, listOfFiles);
				// Convert entry into FileInfo objects
				for (int i = 0; i < listOfFiles.size(); i++) {
					File file = new File((String) listOfFiles.get(i));
					FileInfo fileInfo = new FileInfo(file.getAbsolutePath());
					fileInfo.setCaption(buildUploadPath(type, false, request) + subPath + file.getName());
					uploadedFiles.add(fileInfo);
				}
				File fUploadedFile = new File(uploadedFile);
				// The archive is deleted after extraction so only its entries stay listed; on an
				// extraction error false is returned and the caller lists the archive as a plain
				// file.
				fUploadedFile.delete();
				return true;
			} catch (ErrorCodeException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean execute() {
		String type = request.getParameter(unnamed.A.j(""));
		String action = request.getParameter(unnamed.A.j(""));
		String subPath = request.getParameter(unnamed.A.j(""));
		// With no type the upload counts as a download, and with no sub path files go to the
		// upload root.
		if (type == null)
			type = "dnload";
		if (subPath == null)
			subPath = "";

		// Without an action the upload form is shown; a type other than dnload or image leaves the
		// form action null.
		if (action == null) {
			String formAction = null;
			request.setAttribute(unnamed.A.j(""), type);
			if (type.equals("dnload")) {
				formAction = unnamed.A.j("");
			} else if (type.equals("image")) {
				formAction = unnamed.A.j("");
			}
			request.setAttribute(unnamed.A.j(""), formAction);
			request.setAttribute(unnamed.A.j(""), subPath);
			forwardOrRedirect(unnamed.A.j(""));
			return true;
		} else {
			// User posted files - handle their submission
			if (action.equals(unnamed.A.j("")))
				handleUploadResult(type);
		}
		// The form branch returns true while a posted action returns false; an unrecognised action
		// does nothing.
		return false;
	}

	public List<FileInfo> uploadFiles(HttpServletRequest request, String type, String subPath) throws ErrorCodeException {
		
		String uploadPath = buildUploadPath(type, true, request);
	
		return processUploadDefault(request, type, uploadPath, subPath);
	}

	/**
	 * 
	 * @param type
	 *            Either download or images
	 */
	protected void handleUploadResult(String type) {

		// Get upload path
		String uploadPath = request.getParameter(unnamed.A.j(""));
		List<FileInfo> uploadedFiles = null;

		try {
			// The request's path parameter is passed as subPath, below the directory that
			// buildUploadPath resolves.
			uploadedFiles = uploadFiles(request, type, uploadPath);
		} catch (ErrorCodeException e) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j("") + e.getMessage());
			return;
		}
		// null means the sub path left the upload root or the multipart request could not be
		// parsed.
		if (uploadedFiles == null) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return;
		}

		// Pass files to JSP
		request.setAttribute(unnamed.A.j(""), uploadedFiles);
		request.setAttribute(unnamed.A.j(""), type);
		request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		forwardOrRedirect(unnamed.A.j(""));
	}

	public List<FileInfo> processUpload(HttpServletRequest request, String type, String uploadPath, String subPath, Map<String, String> formParams) throws ErrorCodeException {
		if (subPath == null)
			subPath = "";
		if (subPath.length() > 0) {
			// A sub path is accepted only if uploadPath plus subPath stays inside uploadPath;
			// otherwise null is returned before any folder is created.
			if (uploadPath.length() > 0 && !FileUploadAction.isInsideDirectory(uploadPath, uploadPath + subPath))
				return null;
			// File names are later appended to uploadPath directly, so it is expected to end with
			// a separator.
			uploadPath = uploadPath + (subPath += "");
		}

		File folder = new File(uploadPath);
		// mkdir creates only the last folder level.
		if (!folder.exists())
			folder.mkdir();

		DiskFileUpload fileUpload = new DiskFileUpload();
		// Without the attribute the limit is negative, which the library treats as no size check.
		if (request.getAttribute(MAX_UPLOAD_SIZE_KEY) != null)
			fileUpload.setSizeMax(((Long) request.getAttribute(MAX_UPLOAD_SIZE_KEY)).longValue());
		else
			fileUpload.setSizeMax(-4L);

		// Items over 500000 bytes are buffered in a temporary file instead of memory.
		fileUpload.setSizeThreshold(500000);
		// Temporary files go to the upload folder unless this property has the compared value; a
		// second property, when set, overrides that location.
		String setting = System.getProperty(unnamed.A.j(""), unnamed.A.j(""));
		if (!setting.equals(unnamed.A.j(""))) {
			fileUpload.setRepositoryPath(uploadPath);
		}
		if (System.getProperty(unnamed.A.j("")) != null) {
			PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + System.getProperty(unnamed.A.j("")));
			fileUpload.setRepositoryPath(System.getProperty(unnamed.A.j("")));
		}
		List<FileInfo> uploadedFiles = new ArrayList<FileInfo>(10);
		// startUpload here and endUpload in the finally block bracket the parse, so the session's
		// upload state is closed even when parsing throws.
		SessionRegistry.getInstance().startUpload(request.getSession().getId());
		String absFilePath;
		try {
			List fileItems = fileUpload.parseRequest(request);
			// Iterate through the fileItems
			for (int i = 0; i < fileItems.size(); i++) {
				FileItem fileItem;
				if ((fileItem = (FileItem) fileItems.get(i)) != null) {
					try {
						if (!fileItem.isFormField() && fileItem.getSize() > 0L) {
							StringBuffer strArr = new StringBuffer();
							PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + fileItem.getName() + unnamed.A.j("") + fileItem.getSize());
							File file = buildTargetFile(uploadPath, fileItem.getName(), type, strArr);
							// Only the name part of the target file is kept and joined to
							// uploadPath.
							absFilePath = uploadPath + file.getName();
							File savedFileRef = new File(absFilePath);
							boolean itsOkToUpload = true;
							if (file.getName().equals(CHECKED_OUT_FILENAME) || file.getName().equals(DENIED_FILENAME)) {
								// Notify the session
								SessionRegistry.getInstance().reportFailure(request.getSession().getId(), fileItem.getName(), strArr.toString());
								FileUtils2.pause(2000);
								itsOkToUpload = false;
							} else {
								itsOkToUpload = true;
							}

							// A refused item is not written, but it still reaches the hook, the
							// completion notice and the list below.
							if (itsOkToUpload) {
								fileItem.write(savedFileRef); // Write the saved to file
							}
							try {
								PerfLog.logAt(10000, LOG_TAG, fileItem.getName() + unnamed.A.j("") + savedFileRef);
								afterFileSaved(savedFileRef);
							} catch (Throwable e) {
								PerfLog.logAt(40000, this, unnamed.A.j("") + e.getClass().getName() + unnamed.A.j("") + e.getMessage());
							}
							// At this point we have our file...
							// Let's notify the session that we're done
							SessionRegistry.getInstance().markCompleted(request.getSession().getId(), fileItem.getName());
							// The stamp read here becomes the FileInfo note.
							String fileStamp = SessionRegistry.getInstance().getFileStamp(request.getSession().getId(), fileItem.getName(), true);

							// When the archive is unpacked its entries are listed instead of the
							// archive.
							if (!unpackImageArchive(type, absFilePath, uploadPath, subPath, uploadedFiles, request)) {
								FileInfo fileInfo = new FileInfo(absFilePath);
								fileInfo.setCaption(buildUploadPath(type, false, request) + subPath + file.getName());
								fileInfo.setNote(fileStamp);
								uploadedFiles.add(fileInfo);
							}
						} else {
							// This is probably a regular form field
							if (fileItem.isFormField() && formParams != null) {
								String value = fileItem.getString();
								String name = fileItem.getFieldName();
								formParams.put(name, value);
							}
						}

					} catch (Exception e) {
						// A failure on one item is logged and the loop moves on to the next item.
						PerfLog.logAt(40000, LOG_TAG, unnamed.A.j("") + e.getMessage());
					}
				}
			}

		} catch (FileUploadBase.SizeLimitExceededException e) {
			// An over-limit request is reported to the session and raised as error 1000005, which
			// handleUploadResult shows in its message.
			PerfLog.logAt(40000, this, unnamed.A.j(""));
			SessionRegistry.getInstance().reportFailure(request.getSession().getId(), unnamed.A.j(""), unnamed.A.j(""));
			throw new ErrorCodeException(unnamed.A.j(""), 1000005);
		} catch (FileUploadException e1) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e1.getMessage());
			// Other parse failures return null, which handleUploadResult turns into a message.
			return null;
		} finally {
			SessionRegistry.getInstance().endUpload(request.getSession().getId());
		}

		return uploadedFiles;
	}

	public List<FileInfo> processUploadDefault(HttpServletRequest request, String type, String uploadPath, String subPath) throws ErrorCodeException {
		return processUpload(request, type, uploadPath, subPath, null);
	}

	protected File buildTargetFile(String uploadPath, String uploadedPathAndName, String type, StringBuffer identifier) {
		// By default the client-supplied name is kept.
		return new File(uploadedPathAndName);
	}
}
