/*
 * Handles program updates through one entry point that switches on a request parameter. One value
 * only checks activation. A second receives an uploaded archive, unpacks it into the updater's
 * download directory and then checks activation. Any other value, or no value, checks for a newer
 * build. Outcomes are reported as request attributes, and each path ends by forwarding or
 * redirecting, with true returned.
 */
package com.velronia.wefmanager.actions2;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.ZipArchive;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.support.LicenseChecker;

public class UpdateServlet extends BaseHandler {

	/**
	 * Checks for updates or install an update, if available
	 */
	@Override
	public boolean checkAccess() {

	    String op = request.getParameter(unnamed.A.j(""));
	    // The install branch calls checkActivation afterwards, so the attributes set by
	    // installUpdate reach the page that checkActivation forwards to.
	    if (op != null && op.equals(unnamed.A.j(""))) {
	    	checkActivation();
	    } else if (op != null && op.equals(unnamed.A.j(""))) {
	    	installUpdate();
	    	checkActivation();
	    } else {
	    	// The default path returns checkUpdate's result, which is always true.
	    	return checkUpdate();
	    }
	    return true;
	}

	/**
	 * Checks for a newer build and forwards to the page that shows the result
	 * 
	 * @return true
	 */
	private boolean checkUpdate() {
	    try {
	        // An ErrorCodeException from the build check skips to the message forward below.
	        if (ProgramUpdater.getInstance().checkForNewerBuild()) {
	        	request.setAttribute( unnamed.A.j(""), unnamed.A.j(""));

		        // Get license level
		        int l = LicenseState.getInstance().getLicenseLevel();
		        // License attributes are applied only for levels above 1, except level 100.
		        if (l > 1 && l != 100) {
		        	LicenseChecker.getInstance().applyLicenseAttributes(request, 0);
		        }
		        // The attribute tested here may be set by applyLicenseAttributes. When that call
		        // was skipped, the first branch runs unless the attribute was already present.
		        if (request.getAttribute( unnamed.A.j("")) == null || request.getAttribute( unnamed.A.j("")).equals(unnamed.A.j(""))) {
		        	forwardOrRedirect( unnamed.A.j(""));
		        } else if (request.getAttribute( unnamed.A.j("")).equals( unnamed.A.j(""))) {
		        	request.setAttribute( unnamed.A.j(""), unnamed.A.j(""));
		        	forwardOrRedirect( unnamed.A.j(""));
		        } else {
		            forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
		        }
	        } else {
	        	request.setAttribute( unnamed.A.j(""), "");
	        	forwardOrRedirect( unnamed.A.j(""));
	        }
	    } catch (ErrorCodeException we) {
	        forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
	    }

	    return true;
	}

	/**
	 * Receives the uploaded update archive into the download directory and
	 * unpacks it there.
	 */
	private void installUpdate() {

	    try {
	        File downloadDir = ProgramUpdater.getInstance().getDownloadDirectory();

	        // Scan for file
	        DiskFileUpload as = new DiskFileUpload();
	        // The repository path is where the upload library keeps temporary files for large
	        // items.
	        as.setRepositoryPath(downloadDir.getAbsolutePath());
	        // Don't accept files which are larger than this
	        as.setSizeMax(500000);
	        // A request larger than the 500000-byte limit makes this parse throw, and the
	        // FileUploadException handler reports it.
	        List<FileItem> ar = as.parseRequest(request);

	        // Any count other than one is rejected, including a request that carries a form field
	        // beside the file, because every part becomes an item.
	        if (ar.size() != 1) {
	        	request.setAttribute( "", unnamed.A.j(""));
	            return;
	        }
	        String name = ar.get(0).getName();
	        // The file name must match a fixed name, ignoring case.
	        if (!name.equalsIgnoreCase(unnamed.A.j(""))) {
	        	request.setAttribute( "", unnamed.A.j(""));
	            return;
	        }

	        // Write the uploaded archive
	        File archive = new File(downloadDir, name);
	        // An earlier copy is removed first so the write below replaces it.
	        if (archive.exists()) {
	            archive.delete();
	        }
	        (ar.get(0)).write(archive);

	        // Unpack the archive into the download directory
	        int count = ZipArchive.extractZip(archive.getAbsolutePath(), downloadDir.getAbsolutePath());
	        // If Count is <= 0, then failure
	        if (count <= 0) {
	            // When extraction yields no entries, the method returns with no attribute set and
	            // leaves the archive in place.
	            return;
	        } else {
	        	request.setAttribute( unnamed.A.j(""), unnamed.A.j("") + getStatusText());
	        }
	        // The archive is deleted only after a successful extraction.
	        archive.delete();

	    } catch (IOException ioe) {
	    	PerfLog.logAt( 40000, this, unnamed.A.j("") + ioe.getMessage());
	        request.setAttribute( "", unnamed.A.j("") + ioe.getMessage());
	    } catch (ServletException se) {
	    	PerfLog.logAt( 40000, this, unnamed.A.j("") + se.getMessage());
	        request.setAttribute( "", unnamed.A.j("") + se.getMessage());
	    } catch (ErrorCodeException we) {
	    	PerfLog.logAt( 40000, this, unnamed.A.j("") + we.getMessage());
	        request.setAttribute( "", unnamed.A.j("") + we.getMessage());
	    } catch (FileUploadException ae) {
	        request.setAttribute("", unnamed.A.j("") + ae.getMessage());
	    } catch (Exception e) {
	        request.setAttribute("", unnamed.A.j("") + e.getMessage());
	    }
	}

	private String getStatusText() {
		return unnamed.A.j("");
	}

	/**
	 * Probes the license state, sets a status message if needed and forwards
	 */
	private void checkActivation() {
	    // This checker is a different class from the imported LicenseChecker, and a new one is
	    // created on each call.
	    com.velronia.wefmanager.core.LicenseChecker pc = new com.velronia.wefmanager.core.LicenseChecker();
	    if (pc.isOverride()) {
	        int i = pc.getStatus();
	        // Status is read only when isOverride is true. The forward below happens either way.
	        if (i == 1) {
	        	request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
	        }
	    }
	    forwardOrRedirect( unnamed.A.j(""));
	}

}
