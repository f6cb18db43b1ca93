package com.velronia.wefmanager.servlet;

import com.velronia.wefmanager.action.BasePage;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.UserFlags;
import com.velronia.wefmanager.core.TokenStore;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.StringDecoder;

public class MountPointGuard	
	extends		BasePage
{
	/**
	 * The user needs to be authenticated and the requested mount point must not
	 * be disabled for this user.
	 */
	@Override
	protected boolean checkMountPoint() {
		
		if (  TokenStore.getInstance().authenticate(request, user) == false) {
			return false;
		}
		
		String	s 		= null;
		if ((s = request.getParameter(StringDecoder.decode(""))) == null || s.length() == 0){
			return false;
		}

		/*
		 *  Separate mount point and relative path
		 */
		int	n		= -1;
		s			= StringEscapeUtils.unescapeHtml(s); 

		if ((n = s.indexOf('$')) < 0) {
			return false;
		}
		String	mountingPoint	= s.substring(0, n);
		/*
		 *  Get access rights
		 */
		String	userName		= user.getUserName();
		request.getSession().setAttribute("CurrentMountingPoint", mountingPoint);

		/*
		 *  Check whether this requestor has access to this mount point
		 */
		ArchiveFolder	flags		= ArchiveRegistry.getInstance().getFolder(userName);
		List<UserFlags> drives	= flags.getEntries(); 
		
		for (int i = 0; i < drives.size(); i++) {
			if ( mountingPoint.startsWith(drives.get(i).getName())){
				if (drives.get(i).isEnabled() == false){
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
		} catch (IOException e) {
		}
	}

}
