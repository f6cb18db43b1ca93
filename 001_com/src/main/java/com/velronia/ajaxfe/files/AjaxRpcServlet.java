/*
 * Serves the GWT RPC interface FileManagerService by handing each call to the shared
 * AjaxServiceFacade singleton. Each method takes the HTTP request being served on the current
 * thread, and for getRoots the response too, and passes it with the client's arguments in their
 * original order. It returns whatever the facade returns, and keeps no state of its own. The
 * facade does the logging, audit records and file work. The servlet also changes how the
 * serialization policy is found: when a system property check passes and the client's module base
 * URL is not a prefix of the request URL, the policy is loaded relative to the request URL
 * instead.
 */
package com.velronia.ajaxfe.files;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.velronia.ajaxfe.client.ClientSettings;
import com.velronia.ajaxfe.client.FileDetails;
import com.velronia.ajaxfe.client.FileEntry;
import com.velronia.ajaxfe.client.FileInfo;
import com.velronia.ajaxfe.client.FileManagerService;
import com.velronia.ajaxfe.client.FileMetadata;
import com.velronia.ajaxfe.client.FilePermission;
import com.velronia.ajaxfe.client.SelectionInfo;
import com.velronia.ajaxfe.client.ServerInfo2;
import com.velronia.ajaxfe.client.ShareOptions;
import com.velronia.ajaxfe.client.JobStatus;
import com.velronia.ajaxfe.client.UploadException;
import com.velronia.ajaxfe.client.UploadSettings;
import com.velronia.ajaxfe.client.UploadStatus;
import com.velronia.core.log.Logger2;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * getThreadLocalRequest and getThreadLocalResponse return the request and response of the RPC call
 * running on this thread, so they only have meaning inside these methods.
 */
public class AjaxRpcServlet extends RemoteServiceServlet implements FileManagerService {

	@Override
	public SelectionInfo getFileInfo(String paraFilePath) {
		// Goes to the facade's lookupItem, which calls backend getSelection without logging or
		// auditing.
		return AjaxServiceFacade.getInstance().lookupItem(getThreadLocalRequest(), paraFilePath);
	}
	
	@Override
	public FileDetails[] listDirectory(String entry, String pathEntry, String filter)
			throws UploadException {
		
		// Goes to the facade's listNodes, which logs the path, timestamp and filter and then calls
		// backend listEntries.
		return AjaxServiceFacade.getInstance().listNodes(getThreadLocalRequest(), entry, pathEntry,filter);
	}


	@Override
	public UploadSettings getRoots() {
		// The only call that also passes the response; the facade hands both to backend
		// handleDownload without logging.
		return AjaxServiceFacade.getInstance().getContext(getThreadLocalRequest(), getThreadLocalResponse());
	}


	@Override
    public ClientSettings getFileStats(String fileName, String filePath, String fileExtension) throws UploadException {
        // Goes to the facade's getSettings, which logs the three values and then calls backend
        // checkPermission.
        return AjaxServiceFacade.getInstance().getSettings(getThreadLocalRequest(), fileName, filePath, fileExtension);
    }

    @Override
    public String searchFiles(String fileName, String filePath, String[] fileExtensions, boolean includeFileContent, int sizeFrom, boolean sizeTO, String regEx, String caseSensitive, String name, String soundex, String fileSize, String fileSizeFrom, String fileSizeTO, boolean regexMode) throws UploadException {
        // All fourteen client arguments are passed in order to the facade's searchFiles, which
        // calls backend openFileUrl without logging.
        return AjaxServiceFacade.getInstance().searchFiles(getThreadLocalRequest(), fileName, filePath, fileExtensions, includeFileContent, sizeFrom, sizeTO, regEx, caseSensitive, name, soundex, fileSize, fileSizeFrom, fileSizeTO, regexMode);
    }
    
    @Override
    public String getParentPath(String paraFileName) throws UploadException {
    	// Goes to the facade's readConfig, which calls backend getHomePath without logging or
    	// auditing.
    	return AjaxServiceFacade.getInstance().readConfig(getThreadLocalRequest(), paraFileName);
    }

    @Override
    public String lookupFiles(String fileName, String filePath, String[] fileExtensions) throws UploadException {
    	// Goes to the facade's listDirectory, which calls backend uploadFiles without logging.
    	return AjaxServiceFacade.getInstance().listDirectory(getThreadLocalRequest(), fileName, filePath,fileExtensions);
    }


	@Override
    public FileEntry[] listVersions(String fileName, String filePath) throws UploadException {
        // Goes to the facade's getVersions, which logs the name and path and then calls backend
        // listRoots.
        return AjaxServiceFacade.getInstance().getVersions(getThreadLocalRequest(), fileName, filePath);
    }
    
	@Override
    public String renameFile(String paraFileName, String paraTargetFolder, String paraNewName) throws UploadException {
    	// Goes to the facade's describeEntry, which logs, records a VIEW audit event with status 1
    	// and then calls backend getThumbnail.
    	return AjaxServiceFacade.getInstance().describeEntry(getThreadLocalRequest(), paraFileName, paraTargetFolder, paraNewName);
    }

	@Override
    public String getFileHash(String fileName, String filePath, String fileExtension) throws UploadException {
        // Goes to the facade's moveEntry, which logs, records a MOVE audit event with status 0 and
        // then calls backend processRequest.
        return AjaxServiceFacade.getInstance().moveEntry(getThreadLocalRequest(), fileName, filePath, fileExtension);
    }

	@Override
    public void setPermissions(String paraFilePath, String paraTargetFolder, String paraCommand) throws UploadException {
        // Goes to the facade's saveFile, which calls backend clearCache with no log line and no
        // audit event.
        AjaxServiceFacade.getInstance().saveFile(getThreadLocalRequest(), paraFilePath, paraTargetFolder, paraCommand);
    }

    @Override
    public String deleteFiles(boolean getPhysicalLocation, String fileName, String filePath, String[] fileExtensions) throws UploadException {
    	// Goes to the facade's archiveEntries, which records one ARCHIVE event per name, or a
    	// single event for the folder itself when no names are given.
    	return AjaxServiceFacade.getInstance().archiveEntries(getPhysicalLocation, getThreadLocalRequest(), fileName, filePath, fileExtensions);
    }

    @Override
    public FilePermission[] getDrives() throws UploadException {
    	// Goes to the facade's getDrives, which calls backend listDrives directly.
    	return AjaxServiceFacade.getInstance().getDrives(getThreadLocalRequest());
    }

	/**
	 * This overload of searchFiles is told apart by its four parameters; the facade's fetchEntry
	 * logs and then calls backend getSharedInfo.
	 */
	@Override
    public FileMetadata searchFiles(String fileName, String filePath, String fileExtension, boolean regEx) throws UploadException {
        return AjaxServiceFacade.getInstance().fetchEntry(getThreadLocalRequest(), fileName, filePath,fileExtension, regEx);
    }

    @Override
    public String copyFile(String paraFileName, String paraFilePath, String paraTargetFolder, String paraOverwrite) throws UploadException {
    	// Goes to the facade's renameEntry, which logs, records a RENAME event and then calls
    	// backend renameEntry.
    	return AjaxServiceFacade.getInstance().renameEntry(getThreadLocalRequest(), paraFileName, paraFilePath, paraTargetFolder, paraOverwrite);
    }

    @Override
    public String moveFile(String paraFileName, String paraFilePath, String paraTargetFolder, String paraOverwrite) throws UploadException {
        // Goes to the facade's fetchStatus, which calls backend getMimeType without logging.
        return AjaxServiceFacade.getInstance().fetchStatus(getThreadLocalRequest(), paraFileName, paraFilePath, paraTargetFolder, paraOverwrite);
    }
    
    @Override
    public UploadStatus searchByDate(String fileName, String filePath, String fileExtension, String dateAccessed, long s, long e) throws UploadException {
    	// Goes to the facade's getChunk, which logs the first three strings and passes s and e on
    	// unchanged to backend fetchChunk.
    	return AjaxServiceFacade.getInstance().getChunk(getThreadLocalRequest(), fileName, filePath, fileExtension, dateAccessed, s, e);
    }
    
    @Override
    public JobStatus saveFile(String paraFileName, String paraFileDir, JobStatus paraContents) throws UploadException {
    	// Goes to the facade's updateItem, which records an UPDATE event for the folder before
    	// backend updateItem writes the contents.
    	return AjaxServiceFacade.getInstance().updateItem(getThreadLocalRequest(), paraFileName, paraFileDir, paraContents);
    }

    @Override
    public ServerInfo2 getUserSettings() {
		// Goes to the facade's getServerStatus, which calls backend currentProfile.
		return AjaxServiceFacade.getInstance().getServerStatus(getThreadLocalRequest());
	}

    @Override
    public ShareOptions findFiles(boolean get, String key, String filters, String key1) throws UploadException {
        // Goes to the facade's startSession, which calls backend searchEntries without logging.
        return AjaxServiceFacade.getInstance().startSession(getThreadLocalRequest(), get, key, filters, key1);
    }

	@Override
    public String readChunk(String fileName, int startIndex) throws UploadException {
        // Goes to the facade's readChunk, which logs the name and start index and then calls
        // backend readSetting.
        return AjaxServiceFacade.getInstance().readChunk(getThreadLocalRequest(), fileName, startIndex);
    }

    @Override
    public String buildPath(String[] fileName, String entry, String filePath, String[] filters) {
        // Declares no checked exception; the facade's buildPath logs and calls backend
        // buildArchive.
        return AjaxServiceFacade.getInstance().buildPath(getThreadLocalRequest(), fileName, entry, filePath, filters);
    }

    @Override
    public String createArchive(String fileName, String filePath, String fileExtension, String[] fileExtensions) throws UploadException {
        // Goes to the facade's deleteEntries, which records a DELETE event per name, using
        // fileExtension as the sub path, and then calls backend compressEntries.
        return AjaxServiceFacade.getInstance().deleteEntries(getThreadLocalRequest(), fileName, filePath, fileExtension, fileExtensions);
    }

    @Override
	public String createFolder(String fileName, String filePath) throws UploadException {
		// Goes to the facade's readContent, which calls backend getFileType.
		return AjaxServiceFacade.getInstance().readContent(getThreadLocalRequest(), fileName, filePath);
	}

    @Override
	public Boolean canRename(String fileName, String filePath, String fileExtension, String newName) throws UploadException {
		// Goes to the facade's checkAccess, which calls backend canAccess and returns its Boolean
		// unchanged.
		return AjaxServiceFacade.getInstance().checkAccess(getThreadLocalRequest(), fileName, filePath, fileExtension, newName);
	}

	@Override
	public FileInfo runSearch(String fileName, String filePath, String[] fileExtensions, boolean regex, int sizeFrom, boolean sizeTO, String regEx, String caseSensitive, String name, String soundex, String fileSize, String fileSizeFrom, String fileSizeTO, boolean regexMode) {
    	// The facade's createJob catches any failure while writing audit records, so such failures
    	// are only logged and the backend result still comes back.
    	FileInfo o = AjaxServiceFacade.getInstance().createJob(getThreadLocalRequest(), fileName, filePath, fileExtensions, regex, sizeFrom, sizeTO, regEx, caseSensitive, name, soundex, fileSize, fileSizeFrom, fileSizeTO, regexMode);
    	return o;
    }

	@Override
    public String deleteEntries(String fileName, String filePath, String[] fileExtensions) throws UploadException {
    	// Goes to the facade's removeEntries, which records REMOVE events and then calls backend
    	// saveSetting.
    	return AjaxServiceFacade.getInstance().removeEntries(getThreadLocalRequest(), fileName, filePath,fileExtensions);
    }
    
    /**
     * GWT calls this to find the policy file that matches the client's module base URL and strong
     * name.
     */
    @Override
    protected SerializationPolicy doGetSerializationPolicy(
            HttpServletRequest request, String moduleBaseURL, String strongName)
    {
        // Strip off the servlet name from the base URL
        String origModuleBaseURL = request.getRequestURL().toString();
        
        // When the client's module base URL does not match the request URL, load the policy relative to the request URL
        if (!System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode("")) && 
        		!origModuleBaseURL.toLowerCase().startsWith( moduleBaseURL)) {
            int lastSlash = origModuleBaseURL.lastIndexOf('/');
            if (lastSlash < origModuleBaseURL.length())
            {
            	origModuleBaseURL = origModuleBaseURL.substring( 0, lastSlash + 1 );
            }
            
        	// The policy is looked up against the rewritten URL rather than the base URL the
        	// client sent.
        	SerializationPolicy ret = super.doGetSerializationPolicy(request, origModuleBaseURL, strongName);
        	// Logs at level 10000 the client's base URL, the rewritten URL and the full request
        	// URL, separated by decoded strings, so the two locations can be compared.
        	Logger2.log(10000, this, new StringBuilder(StringDecoder.decode("")).append(moduleBaseURL).append(StringDecoder.decode("")).append(origModuleBaseURL).append(StringDecoder.decode("")).append(request.getRequestURL().toString()).toString() );
        	return ret;
        }
        
        // The default lookup applies when the property check fails or the request URL already
        // starts with the client's base URL.
        return super.doGetSerializationPolicy(request, moduleBaseURL, strongName);
    }
}
