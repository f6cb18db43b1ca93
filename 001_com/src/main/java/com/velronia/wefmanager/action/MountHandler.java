/*
 * Manages network file system mounts from a web page. execute sets the title and breadcrumbs, then
 * forwards away any license below level 3 before reading parameters. For the other licenses it
 * dispatches on an action parameter to add a mount, remove one, or mount one again and report its
 * output. Each action ends in listMounts, which wraps every CifsHolder from the CifsMountManager
 * singleton in a ClientWrapper and forwards to a view for the current platform. Mount state lives
 * in CifsMountManager, and this class only passes request parameters to it and sets request
 * attributes.
 */
package com.velronia.wefmanager.action;

import com.velronia.cifs.CifsHolder;
import com.velronia.cifs.CifsMountManager;
import com.velronia.cifs.MountResult;
import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.core.log.Logger2;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.model.ClientWrapper;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

public class MountHandler extends BasePage {

	@Override
	public boolean execute() {

		// The title and breadcrumbs are set first, so they are already in place when the license
		// check forwards elsewhere.
		setTitle(StringDecoder.decode(""));

		setBreadcrumbs(new String[][] {
				{ "Home",  StringDecoder.decode("") },
				{ StringDecoder.decode(""),  response.encodeURL(StringDecoder.decode("")) },
				{ StringDecoder.decode(""),  "" } });

		// Check if the license is high enough to run this function
		if(LicenseState.getInstance().getLevel() < 3) {
			forward(StringDecoder.decode(""));
			return true;
		}

		// The action is compared with case-sensitive equals. A null or unknown action only lists
		// the mounts.
		String action = request.getParameter(StringDecoder.decode(""));
		if(action != null && action.equals(StringDecoder.decode(""))) {

			addMount();

		} else if(action != null && action.equals(StringDecoder.decode(""))) {

			removeMount();

		} else if(action != null && action.equals(StringDecoder.decode(""))) {

			showMountError();

		}  else {

			listMounts();
		}

		return true;
	}

	private void listMounts () {

		// On Windows the view also gets the free drive letters. On a platform that matches none of
		// the checks, a message is shown and nothing is forwarded.
		List<CifsHolder> lst = CifsMountManager.getInstance().getHolders();
		List<ClientWrapper> lst2 = new ArrayList<ClientWrapper>();

		// Generate a list of Wrapped Request
		for(CifsHolder h : lst) {
			lst2.add(new ClientWrapper(h));
		}

		// Set the list of mounts
		request.setAttribute(StringDecoder.decode(""), lst2);


		// Check for platform specific stuff
		if(PlatformInfo.isWindows()) {

			request.setAttribute(StringDecoder.decode(""), "windows");

			List<String> ds = CifsMountManager.getInstance().listFreeDriveLetters();
			request.setAttribute(StringDecoder.decode(""), ds);

			forward(StringDecoder.decode(""));

		} else if(PlatformInfo.isUnix()) {

			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forward(StringDecoder.decode(""));

		} else if(PlatformInfo.isMacOs()) {

			request.setAttribute(StringDecoder.decode(""), "mac");
			forward(StringDecoder.decode(""));

		} else {
			showMessage(
					StringDecoder.decode(""),
					StringDecoder.decode(""));
			return;
		}
	}

	private void addMount () {

		// The form fields are read by literal names. The holder is created or updated first, and
		// the file system type and mount options are only overwritten when they are supplied.
		String friendlyName = request.getParameter("friendlyName");
		String hostName = request.getParameter("hostName");
		String userName = request.getParameter("userID");
		String passWord = request.getParameter("password");
		String fileSystem = request.getParameter("fileSystemType");
		String mountOptions = request.getParameter("mountOptions");
		String mountToPath = request.getParameter("mountToPath");

		CifsHolder ch = CifsMountManager.getInstance().addOrUpdateHolder(friendlyName, hostName, userName, passWord, mountToPath);

		if(fileSystem != null)
			ch.setFileSystemType(fileSystem);

		if(mountOptions != null)
			ch.setMountOptions(mountOptions);

		StringBuffer sb = new StringBuffer();
		StringBuffer serr = new StringBuffer();
		StringBuffer effectiveCommand = new StringBuffer();

		// The mount runs by friendly name and fills three buffers with its output, its error text
		// and the command it used. A result of 0 sets priority 1. Any other result sets priority 2
		// and puts all three texts into errorMsg for the view.
		int iError = CifsMountManager.getInstance().runMountPlain(friendlyName, sb, serr, effectiveCommand);
		if(iError == 0) {
			ch.setPriority(1);

		} else {

			request.setAttribute("errorMsg",
					new StringBuilder(StringDecoder.decode(""))
					.append(sb.toString())
					.append(StringDecoder.decode(""))
					.append(serr.toString())
					.append(StringDecoder.decode(""))
					.append(effectiveCommand.toString())
					.toString()
			);

			ch.setPriority(2);
		}

		listMounts();
	}

	private void removeMount () {
		// A missing name only lists the mounts again. A false result from removeHolder is only
		// logged, and the list is still shown.
		String friendlyName = request.getParameter(StringDecoder.decode(""));
		if(friendlyName == null) {
			listMounts();
			return;
		}

		if (!CifsMountManager.getInstance().removeHolder(friendlyName, true)) {
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(friendlyName).toString());
		}

		// List the mounts again		
		listMounts();
	}

	private void showMountError () {

		String sErrId = request.getParameter(StringDecoder.decode(""));
		// The parameter is a position in the holder list. An absent or unparsable value becomes -1
		// and goes straight to the listing. A non-negative id is used directly as a list index, so
		// it must be below the number of holders.
		int id = FileUtils2.parseInt(sErrId, -1);

		if (id >= 0 ) {
			CifsHolder ch = CifsMountManager.getInstance().getHolders().get(id);
			MountResult mr = CifsMountManager.getInstance().mountHolder(ch);

			// Only non-empty output and error texts become attributes, and the mount output is
			// stored under errorMsg.
			if(mr.getOutput() != null && mr.getOutput().length() > 0)
				request.setAttribute("errorMsg", mr.getOutput());

			if(mr.getError() != null && mr.getError().length() > 0)
				request.setAttribute(StringDecoder.decode(""), mr.getError());
		}

		listMounts();
	}


}
