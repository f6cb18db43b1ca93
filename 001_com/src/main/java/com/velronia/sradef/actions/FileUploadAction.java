package com.velronia.sradef.actions;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.metadata.ImageInfo;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.contract.ActionProvider;
import com.velronia.util.FileUtils2;
import com.velronia.common.session.SessionRegistry;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.DiskFileUpload;
import com.velronia.errors.AppException;
import com.velronia.util.ZipArchiver;
import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FileUploadAction extends AbstractPage implements ActionProvider {
	/**
	 * File name that marks an upload whose target file is already checked out.
	 */
	protected static final String ALREADY_CHECKED_OUT = "__ALREADY_CHECKED_OUT";
	protected static final String FILENAME_DENIED_BY_RULES = "__FILENAME_DENIED_BY_RULES";
	public static final String MAX_UPLOAD_SIZE_KEY = "max.upload.size.in.bytes";

	protected static final String LOG_MODULE = "FileUpload";
	

	/**
	 * Uploads files to a particular location in given directory 
	 * @return : Collection containing an image information object for each of the files uploaded, or null if the upload failed
	 * @throws AppException
	 */
	public List<ImageInfo> uploadFiles (HttpServletRequest request, String fileType, String baseDirectory, String directoryUnderBase, Map<String, String> params) throws AppException{
		if (directoryUnderBase == null){
			directoryUnderBase = ""; 
		}
		
		// Determine the directory to which we will upload the files and create it if it doesn't exist
		if (directoryUnderBase.length() > 0){
			directoryUnderBase += "";
			if (!isInsideDirectory(baseDirectory, baseDirectory + directoryUnderBase)){
				Logger2.log (40000, LOG_MODULE, "Upload directory is outside of the base directory: " + directoryUnderBase);
				return null;
			}
			baseDirectory += directoryUnderBase;
		}
		
		File f = null;
		if (!(f = new File(baseDirectory)).exists()){
			f.mkdir();
		}
		
		// Configure the upload parser
		DiskFileUpload uploadParser = new DiskFileUpload();
		if (request.getAttribute(MAX_UPLOAD_SIZE_KEY) != null){
			uploadParser.setSizeMax (((Long)request.getAttribute(MAX_UPLOAD_SIZE_KEY)));
		}else{
			uploadParser.setSizeMax (-4L);
		}
		uploadParser.setSizeThreshold (500000);
		if (!System.getProperty(StringDecoder.m(""), StringDecoder.m("")).equals(StringDecoder.m(""))){
			uploadParser.setRepositoryPath(baseDirectory);
		}
		if (System.getProperty(StringDecoder.m("")) != null){
			Logger2.log (10000, LOG_MODULE, StringDecoder.m("") + System.getProperty(StringDecoder.m("")));
			uploadParser.setRepositoryPath (System.getProperty(StringDecoder.m("")));
		}
		
		// Make sure we have an initialized collection. This will be the collection that we will return at the end
		List results = new ArrayList(10);
		
		// Register the session with the share registry while the upload is in progress
		SessionRegistry.getInstance().startUpload(request.getSession().getId());

		try{
			// Parse the uploaded items from the request
			List proxies  = uploadParser.parseRequest(request);

			for (int i = 0; i < proxies.size(); i++){
				FileItem proxy = (FileItem)proxies.get(i);
				if (proxy == null){
					continue;
				}

				try{
					// If this is a non-form field and the size is more than 0...
					if (!proxy.isFormField() && proxy.getSize() > 0 ){
						StringBuffer strippedFileName = new StringBuffer();
						Logger2.log (10000, LOG_MODULE, StringDecoder.m("") + proxy.getName() + StringDecoder.m("") + proxy.getSize());

						// Determine the target file for the uploaded item
						File originalFileObject = resolveTargetFile(baseDirectory, proxy.getName(), fileType, strippedFileName);

						String fullPathOfFileToBeCreated = baseDirectory  + originalFileObject.getName();
						File newFileObject = new File(fullPathOfFileToBeCreated);  
						if (!isInsideDirectory(baseDirectory, fullPathOfFileToBeCreated)){
							Logger2.log (40000, LOG_MODULE, "Uploaded file name is outside of the upload directory: " + proxy.getName());
							continue;
						}

						// Save the uploaded file to the disk unless its name was rejected
						if (originalFileObject.getName().equals(ALREADY_CHECKED_OUT) || originalFileObject.getName().equals(FILENAME_DENIED_BY_RULES)){
							SessionRegistry.getInstance().reportFailure (request.getSession().getId(), proxy.getName(), strippedFileName.toString());
							FileUtils2.pause(2000);
						}else{
							proxy.write(newFileObject); // Save the physical file to the disk
						}

						// Process the uploaded file
						try{
							Logger2.log (10000, LOG_MODULE, proxy.getName() + StringDecoder.m("") + newFileObject);
							processSavedFile(newFileObject); 
						}catch (Throwable t){
							Logger2.log (40000, this, StringDecoder.m("") + t.getClass().getName() + StringDecoder.m("") + t.getMessage());
						}

						SessionRegistry.getInstance().markCompleted (request.getSession().getId(), proxy.getName());

						// Query the upload state of the file
						String state = SessionRegistry.getInstance().getFileStamp (request.getSession().getId(), proxy.getName(), true);
						boolean wasArchiveExtracted = extractImageArchive(fileType, fullPathOfFileToBeCreated, baseDirectory, directoryUnderBase, results, request);
						if(!wasArchiveExtracted) {
							ImageInfo info = new ImageInfo(fullPathOfFileToBeCreated);
							info.setFormat (buildDownloadUrl(fileType, false, request) + directoryUnderBase + originalFileObject.getName());
							info.setMimeType (state);
							results.add(info);
						}
					}else if (proxy.isFormField() && params != null){
						// Store the form field value if a map was given
						String val = proxy.getString();
						params.put(proxy.getFieldName(), val);
					}
				}catch (Exception ex){
					Logger2.log (40000, LOG_MODULE,  StringDecoder.m("") + ex.getMessage());
				}
			}
		}catch (FileUploadBase.SizeLimitExceededException use){
			Logger2.log (40000, this, StringDecoder.m(""));
			SessionRegistry.getInstance().reportFailure(request.getSession().getId(), StringDecoder.m(""), StringDecoder.m(""));
			throw new AppException (StringDecoder.m(""), 1000005);
		}catch (FileUploadException ue){
			Logger2.log (40000, this, StringDecoder.m("") + ue.getMessage());
			return null;
		}finally{
			SessionRegistry.getInstance().endUpload(request.getSession().getId());
		}
		return results;
	}


	/**
	 * Handles the request to upload files.  
	 */ 
	protected void handleUploadRequest(String fileType){
		String ownerString = request.getParameter(StringDecoder.m(""));
		List<?> info = null;

		try {
			info = uploadFilesForType(request, fileType, ownerString);
		}catch (AppException ple) {
			showMessage(StringDecoder.m(""), StringDecoder.m("") + ple.getMessage()); 
			return;
		}
		if (info == null){
			showMessage(StringDecoder.m(""), StringDecoder.m("")); 
			return;
		}
		
		request.setAttribute(StringDecoder.m(""), info);
		request.setAttribute(StringDecoder.m(""), fileType) ;
		request.setAttribute(StringDecoder.m(""), StringDecoder.m(""));
		forward(StringDecoder.m(""));
	}

	@Override
	public boolean service() {
		String fileType = request.getParameter(StringDecoder.m(""));    // file type: dnload or image
		String stage = request.getParameter(StringDecoder.m(""));
		String ownerString = request.getParameter(StringDecoder.m(""));                 

		if (fileType == null){
			fileType = "dnload";
		}

		if (ownerString == null){
			ownerString = "";
		}

		if (stage == null){
			// Set up the desired page header information
			request.setAttribute(StringDecoder.m(""), fileType);
			String headerPrefix = null;
			if (fileType.equals("dnload")){
				headerPrefix = StringDecoder.m("");
			}else if (fileType.equals("image")){
				headerPrefix = StringDecoder.m("");
			}

			request.setAttribute(StringDecoder.m(""), headerPrefix);
			request.setAttribute(StringDecoder.m(""), ownerString); 
			forward(StringDecoder.m(""));
			return true;
		}

		if (stage.equals(StringDecoder.m(""))){
			handleUploadRequest(fileType);
		}
		return false;
	}
	
	/**
	 * Determines the file whose name is used for the uploaded file. Subclasses may override this;
	 * this implementation uses the original file name as is.
	 */
	protected File resolveTargetFile(String baseDirectory, String originalFileName, String fileType, StringBuffer pair){
			return new File (originalFileName);
	}

	/**
	 * Returns true if the given path refers to the base directory or a location below it.
	 */
	static boolean isInsideDirectory(String baseDirectory, String path){
		try{
			File base = new File(baseDirectory == null || baseDirectory.length() == 0 ? "." : baseDirectory).getCanonicalFile();
			File target = new File(path == null || path.length() == 0 ? "." : path).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		}catch (IOException e){
			return false;
		}
	}
	
	/**
	 * Extracts the images in an uploaded archive and fills up the referred 'results'	
	 * @return Returns true on successful extraction of the archive 
	 */
	protected boolean extractImageArchive(String fileType, String fullPathOfFileToBeCreated,String baseDirectory, String directoryUnderBase, List<ImageInfo> results,HttpServletRequest request){
		if(fileType.equals("image") && fullPathOfFileToBeCreated.toLowerCase().endsWith(StringDecoder.m(""))){
			try {
				List<String> extractedImageNames = new ArrayList<String>(10);
				ZipArchiver.extractFiles(fullPathOfFileToBeCreated, baseDirectory,(String) null, extractedImageNames);
					for (int i = 0; i < extractedImageNames.size(); i++) {
						File extractedImage = new File(extractedImageNames.get(i));
						ImageInfo info = new ImageInfo(extractedImage.getAbsolutePath());
						info.setFormat(buildDownloadUrl(fileType, false, request) + directoryUnderBase + extractedImage.getName());
						results.add(info);
					}
					/* Don't keep the archive in the upload location */
					File archive = new File(fullPathOfFileToBeCreated);
					archive.delete();
				
				return true;
			} catch (AppException e) {
				Logger2.logException (40000,this,e.getMessage(),e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Builds the location used for uploaded files of the given type.
	 */
	public String buildDownloadUrl(String fileType, boolean includeOwnerId,HttpServletRequest request){ 
		return new TemplateRenderer().resolveStorageDirectory(fileType, includeOwnerId, request);
	}

	/**
	 * Provides the services with an opportunity to perform more extensive processing on the newly uploaded files. 
	 */
	protected void processSavedFile(File file){
	}
	
	/**
	 * Accepts a file name and returns a unique name  
	 */
	public static String makeUniqueName (String orig){ 
		String uniqueId = StringDecoder.m("") +  FileUtils2.getTimestamp() + "" +  FileUtils2.getSequenceNumber();

		if (orig == null)
			return uniqueId;

		String fileName;
		int pos = -1;
		if ((pos = orig.lastIndexOf(StringDecoder.m(""))) >= 0){
			fileName = orig.substring(0, pos) + uniqueId + orig.substring(pos);
		}else{
			fileName = orig + uniqueId;
		}
		
		return fileName;
	}

	/**
	 * Returns the path where the uploaded file should be stored, below the home path of the server.
	 */
	public String getUploadPath(String fileType, String ownerId){
		String baseDirectoryPath = ServerSettings.getInstance().resolveHomePath(true) ;
		baseDirectoryPath += StringDecoder.m("");;			

		if (ownerId != null && ownerId.length() > 0){ 
			if (fileType.equals("image")){
				baseDirectoryPath += "profiles" + "";
				baseDirectoryPath += ownerId + "";
				baseDirectoryPath += "resources/";
			}else{
				baseDirectoryPath += "profiles" + "";
				baseDirectoryPath += ownerId + "";
				baseDirectoryPath += "dnload/";
			}
		}else{
			if (fileType.equals("image")){
				baseDirectoryPath += Settings.getInstance().getString(StringDecoder.m("")) + StringDecoder.m("");
			}else{
				baseDirectoryPath += "dnload/";
			}
		}

		return baseDirectoryPath;  
	}

	/**
	 * Uploads the files to their locations based on their type.
	 * @throws AppException
	 */
	public List<ImageInfo> uploadFilesForType(HttpServletRequest request, String fileType, String ownerId) throws AppException{
		return uploadFilesToDefaultDir(request, fileType, buildDownloadUrl(fileType, true, request), ownerId);
	}
	
	/**
	 * Uploads files to a particular location in given directory 
	 * @return : Collection containing an image information object for each of the files uploaded, or null if the upload failed
	 * @throws AppException
	 */
	public List<ImageInfo> uploadFilesToDefaultDir (HttpServletRequest request, String fileType, String baseDirectory, String directoryUnderBase) throws AppException{
		return uploadFiles(request, fileType, baseDirectory, directoryUnderBase, null);
	}
}
