package com.velronia.wefmanager.servlet;

import com.velronia.wefmanager.actions2.FileUploadHandler;
import com.velronia.wefmanager.cache.FolderGrant;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.support.TokenStore;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.StringDecoder;

/**
 * <p>Ensures that the user has access to the parameter <code>mpt</code>. Access is verified
 * by checking all the paths associated with the user against the given mount point. If there
 * is a matching path that is not allowed, then the user does not have access.
 * </p>
 * @see FileUploadHandler
 */
public class MountPointGuard extends FileUploadHandler {
	@Override
	protected boolean isAccessAllowed() {		
		if (!TokenStore.getInstance().authenticate(request, dispatcher)) {
			return false;
		}
		
		String mpt = request.getParameter(StringDecoder.decode(""));
		
		if (mpt == null || mpt.length() == 0) { 
			return false;
		}

		mpt = StringEscapeUtils.unescapeHtml(mpt);
		int p = mpt.indexOf('$');
		if (p < 0) {
			return false;
		}
		mpt = mpt.substring(0, p);
		
		String uid = dispatcher.getLoginPage();
		
		request.getSession().setAttribute("CurrentMountingPoint", mpt);	// Save the mounting point in the session
		
		//
		// At this point we have verified that there is some user associated with the session, we now need
		// to verify if the user has access to the parameter "mpt"
		//
		UserDirectory ud = UserDirectory.getInstance();
		List<FolderGrant> grants = ud.findFolder(uid).getEntries();
		for (int i = 0; i < grants.size(); i++) {
			if (mpt.startsWith(grants.get(i).getPath())) {
				if (grants.get(i).isAllowed() == false) {
					return false;
				}
			} 
		}
		return true;
	}
	
	@Override
	protected void sendNotFound() {
		try {
			response.sendError(404);
		} catch (IOException ignore) {}
	}
}
