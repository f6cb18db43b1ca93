/*
 * Handles a page request by reading one operation parameter and sending it to a private action
 * that works on the shared ArchiveRegistry or RecycleBin singletons. Registry actions look up a
 * CacheItem by label, change the entry or the registry, usually save, and then call prepareView.
 * prepareView fills request attributes from the registry summary, the license state, the settings
 * and a system property, then forwards to the list view. The recycle-bin listing stores its type
 * in the session, so removeAndList and later requests can reuse it without sending the type again.
 */
package com.velronia.wefmanager.action;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;
import com.velronia.wefmanager.core.ScanLogger;
import com.velronia.wefmanager.listing.FileRow;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.recyclebin.RecycleBin;
import com.velronia.wefmanager.recyclebin.RecycleBinItem;
import com.velronia.wefmanager.recyclebin.SortOrder;
import unnamed.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FolderPage extends BasePage {

	public FolderPage() { }

	// ===================================================================
	// ================ PUBLIC
	// ===================================================================

	@Override
	public boolean execute() {

		// The base page's execute runs before any parameter is read; its result is ignored, and
		// this method returns true on every path.
		super.execute();

		String op = request.getParameter(StringDecoder.decode(""));

		setTitle(StringDecoder.decode(""));

		setBreadcrumbs(new String[][] {
			{ "", StringDecoder.decode("") },
			{ StringDecoder.decode(""), StringDecoder.decode("") },
		});

		// Each branch compares the operation with a fixed value; a null or unmatched operation
		// falls through to prepareView, so the folder list is the default view.
		if (op != null && op.equals(StringDecoder.decode(""))) {
			addFolder();
		} else if (op != null && op.equals(StringDecoder.decode(""))) {
			removeFolder();
		} else if (op != null && op.equals(StringDecoder.decode(""))) {
			deleteFolder();
		} else if (op != null && op.equals(StringDecoder.decode(""))) {
			showFolderDetails();
		} else if (op != null && op.equals(StringDecoder.decode(""))) {
			updateFolder();
		} else if (op != null && op.equals(StringDecoder.decode(""))) {
			listMessages();
		} else if (op != null && op.equals(StringDecoder.decode(""))) {
			removeAndList();
		} else if (op != null && op.equals(StringDecoder.decode(""))){
			disableFolder();
		} else {
			prepareView();
		}

		return true;
	}

	// ==================================================================================================
	//                     PRIVATE
	// ==================================================================================================

	/*
	 * Add folder to watch
	 *
	 */
	private void addFolder() {
		String label  = request.getParameter("");
		String rpath  = request.getParameter(StringDecoder.decode(""));
		// Both booleans are true only when the parameter is present and equal to the compared
		// value, so an absent parameter gives false rather than an exception.
		boolean keep  = request.getParameter("") != null && request.getParameter("").equals("");
		boolean flag  = request.getParameter(StringDecoder.decode("")) != null && request.getParameter(StringDecoder.decode("")).equals("");
		String message = "";

		// The label is checked before the path, so at most one error attribute is set, and the
		// registry is left untouched.
		if (label == null || label.trim().length() == 0) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			prepareView();
			return;
		}

		if (rpath == null || rpath.trim().length() == 0) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			prepareView();
			return;
		}

		// The trimmed values are what get looked up and stored, so " a " and "a" reach the same
		// registry entry.
		label = label.trim();
		rpath	 = rpath.trim();

		// ===== Check if folder already exists in the registy
		CacheItem ci = null;
		ArchiveRegistry reg = ArchiveRegistry.getInstance();
		ci = reg.find(label);

		// ===== Check if the provided path exists
		File dir = new File(rpath);
		// The registry lookup happens first, but a path that cannot be created returns before any
		// entry changes, so an existing entry keeps its old path; mkdirs also creates missing
		// parent directories.
		if (!dir.exists()) {
			Logger2.log(20000, this, new StringBuilder(StringDecoder.decode("")).append(label).append(StringDecoder.decode("")).append(rpath).toString());
			if (!dir.mkdirs()) {
				Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(rpath).toString());
				request.setAttribute(StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(rpath).append(StringDecoder.decode("")).toString());
				prepareView();
				return;
			}
			// The message is set only when the directory had to be created, and it is appended to
			// the success text below.
			message = new StringBuilder(StringDecoder.decode("")).append(rpath).append(StringDecoder.decode("")).toString();
		}

		// A new label goes to addMountPoint with two presence-only flags plus keep and flag; an
		// existing entry is updated in place with the same values, with keep passed to setVisible
		// and flag to setKeep.
		if (ci == null) {
			ArchiveRegistry.getInstance().addMountPoint(label, rpath, request.getParameter("") != null, request.getParameter("") != null, keep, flag);
		} else {
			ci.setRootPath(rpath);
			ci.setEnabled(request.getParameter("") != null);
			ci.setDirectory(request.getParameter("") != null);
			ci.setVisible(keep);
			ci.setKeep(flag);
		}

		// The success attribute is set only when save returns true; a failed save still shows the
		// list, but with no message.
		if (ArchiveRegistry.getInstance().save()) {
			request.setAttribute(StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(message).toString());
		}

		prepareView();
	}


	/*
	 * Delete folder being watched
	 *
	 */
	private void deleteFolder() {

		String label  = request.getParameter(StringDecoder.decode(""));

		// Only a null label is rejected here; an empty label is passed on to find.
		if (label == null) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			prepareView();
			return;
		}
		CacheItem ci = ArchiveRegistry.getInstance().find(label);
		// Work is done only for an entry that is found and visible: a ScanLogger scan of its root
		// path starts asynchronously, and the message is set without waiting for it. An entry that
		// is missing or not visible shows the list with no message.
		if (ci != null && ci.isVisible()) {
			ScanLogger sl = new ScanLogger(true);
			sl.scanAsync(new File(ci.getRootPath()), true);

			request.setAttribute(StringDecoder.decode(""),
					new StringBuilder(StringDecoder.decode("")).append(Settings.getInstance().getString("")).append(StringDecoder.decode(""))
					.toString());
		}

		prepareView();
	}


	/*
	 * Method updates an existing archive
	 *
	 */
	private void updateFolder() {
		String label 	 = request.getParameter(StringDecoder.decode(""));
		String rpath 	 = request.getParameter(StringDecoder.decode(""));
		String sizeLabel = request.getParameter(StringDecoder.decode(""));
		boolean parseSize   = request.getParameter(StringDecoder.decode("")) != null;
		boolean keep  = request.getParameter(StringDecoder.decode("")) != null;

		CacheItem ci = ArchiveRegistry.getInstance().find(label);
		// An unknown label returns to the list without an error attribute.
		if (ci == null) {
			prepareView();
			return;
		}

		// Unlike in addFolder, the path is stored as given, without trimming or a check that it
		// exists.
		ci.setRootPath(rpath);
		ci.setVisible(parseSize);
		ci.setKeep(keep);
		// A size label is stored only when FileUtils2.parseSize gives a positive value and keep,
		// just set from the request, is on. If it parses but keep is off, an error is set and the
		// old label stays. An empty or missing value, or one that parses to zero or less, clears
		// the label to null.
		if (sizeLabel != null && sizeLabel.length() > 0 && FileUtils2.parseSize(sizeLabel) > 0) {
			if (ci.isKept()) {
				ci.setLabel(sizeLabel);
			} else {
				request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			}
		} else {
			ci.setLabel(null);
		}
		// The entry is loaded with true before the registry is saved; the save result is not
		// checked here, unlike in addFolder.
		ci.load(true);
		ArchiveRegistry.getInstance().save();
		prepareView();
	}

	/*
	 * Method provides details of an existing archive
	 *
	 */
	private void showFolderDetails() {
		String label = request.getParameter(StringDecoder.decode(""));
		CacheItem ci = ArchiveRegistry.getInstance().find(label);
		if (ci == null) {
			prepareView();
			return;
		}

		// A null label is sent as an empty string, and each boolean becomes either a fixed value
		// or an empty string for the form.
		request.setAttribute(StringDecoder.decode(""), label);
		request.setAttribute(StringDecoder.decode(""), ci.getRootPath());
		request.setAttribute(StringDecoder.decode(""), ci.getLabel() == null ? "" : ci.getLabel());
		request.setAttribute(StringDecoder.decode(""), ci.isVisible() ? StringDecoder.decode("") : "");
		request.setAttribute(StringDecoder.decode(""), ci.isKept() ? StringDecoder.decode("") : "");
		forward(StringDecoder.decode(""));
	}

	/**
	 * Each optional attribute is set only when its condition holds and is otherwise left unset,
	 * except the system-property attribute, which gets an empty string in the else branch.
	 */
	private void prepareView() {
		request.setAttribute(StringDecoder.decode(""), ArchiveRegistry.getInstance().getSummary());
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));

		if (LicenseState.getInstance().isPro()) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}

		if (Settings.getInstance().getBoolean("")) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}

		if (LicenseState.getInstance().getLevel() >= 3) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}

		// getProperty with a default means an unset property is compared through that default.
		if (System.getProperty("", StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		} else {
			request.setAttribute(StringDecoder.decode(""), "");
		}

		forward(StringDecoder.decode(""));
	}

	/*
	 * Lists the recycle bin items of the requested type, remembering the type in the session
	 *
	 */
	private void listMessages() {

		String sessionvar = StringDecoder.decode("");
		String type = request.getParameter(StringDecoder.decode(""));
		// The request parameter takes priority; the session value is used only when the parameter
		// is absent.
		if (type == null) {
			type = (String) request.getSession().getAttribute(sessionvar);
		}
		// The type is checked before it is used in the title or the listing, and a rejected value
		// is not written to the session.
		if (type == null || !isPlainName(type)) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			prepareView();
			return;
		}
		// Below level 3, the same threshold prepareView uses, the request is forwarded to a
		// separate view without a listing or a session update.
		if (LicenseState.getInstance().getLevel() < 3) {
			forward(StringDecoder.decode(""));
			return;
		}

		setTitle(new StringBuilder(StringDecoder.decode("")).append(type).append(StringDecoder.decode("")).toString());

		setBreadcrumbs(new String[][] {
				{ "", StringDecoder.decode("") },
				{ StringDecoder.decode(""), response.encodeURL(StringDecoder.decode("")), },
				{ StringDecoder.decode(""), StringDecoder.decode(""), },
		});

		SortOrder so = RecycleBin.getInstance().toSortOrder(request.getParameter(StringDecoder.decode("")));
		// The sort order comes from a request parameter, and each RecycleBinItem is wrapped in a
		// FileRow in the order listByType returns.
		List recList = RecycleBin.getInstance().listByType(so, type);
		List list = new ArrayList();
		Iterator i = recList.iterator();
		while (i.hasNext()) {

			RecycleBinItem item = (RecycleBinItem) i.next();
			list.add(new FileRow(item));
		}

		request.setAttribute(StringDecoder.decode(""), list);
		// The session is updated only after a listing succeeds, so a later request without a type
		// parameter reuses this type.
		request.getSession().setAttribute(sessionvar, type);
		forward(StringDecoder.decode(""));
	}

	/*
	 * Returns true if the value is a single name without any path elements
	 *
	 */
	private static boolean isPlainName(String value) {
		// The value must be non-null, which callers check. For example, "mail" passes, while
		// "a/b", "a\\b" and "x..y" fail.
		return value.indexOf('/') < 0 && value.indexOf('\\') < 0
				&& value.indexOf("..") < 0 && value.indexOf('\0') < 0;
	}

	/*
	 * Method disables the folder being watched
	 *
	 */
	private void disableFolder() {
		String label  = request.getParameter(StringDecoder.decode(""));
		CacheItem ci = ArchiveRegistry.getInstance().find(label);
		if (ci != null) {
			// load(false) changes the entry only in memory; unlike in addFolder, updateFolder and
			// removeFolder, no save follows.
			ci.load(false);
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		} else {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		prepareView();
	}

	/*
	 * Method removes the item and then reloads the list
	 *
	 */
	private void removeAndList() {

		String id = request.getParameter(StringDecoder.decode(""));
		RecycleBinItem item = RecycleBin.getInstance().getEntry(id);
		// After the removal, listMessages rebuilds the page, taking the type from the request or
		// from the session as that method decides.
		RecycleBin.getInstance().removeEntry(item);
		listMessages();
	}

	private void removeFolder() {

		String label = request.getParameter(StringDecoder.decode(""));
		// A blank label is rejected; otherwise the entry is removed and the registry saved, and
		// the save result is not checked.
		if (label == null || label.trim().length() == 0) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			prepareView();
			return;
		}
		ArchiveRegistry.getInstance().remove(label);
		ArchiveRegistry.getInstance().save();

		prepareView();
	}
}
