/*
 * Serves a template image chosen by request parameters: one selects a thumbnail, a full image or a
 * resource file, and the others name the template folder and the file. A missing or blank
 * parameter, or an unknown selector, ends in a forward with a message. The resolved file is sent
 * only if its canonical path lies below the templates folder.
 */
package com.velronia.sradef.actions;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;

/**
 * Sends an image file from the templates folder.
 */
public class TemplateImageAction extends PathCheckAction {

	/**
	 * Read the request parameters and return the corresponding image
	 * 
	 * @return
	 */
	@Override
	public boolean execute() {

		String tmpl = request.getParameter(unnamed.A.j(""));
		String img = request.getParameter(unnamed.A.j(""));
		File fImage;

		if (tmpl == null || tmpl.trim().length() == 0) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return true;
		}
		if (img == null || img.trim().length() == 0) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return true;
		}

		// For the two image cases img names the template folder; in the resource case res is the
		// folder and img the file inside its resources folder.
		if (tmpl.equals(unnamed.A.j(""))) {
			fImage = new File("templates" + FileUtils2.FILE_SEPARATOR + img + FileUtils2.FILE_SEPARATOR + "TemplateImageTB.jpg");
		} else if (tmpl.equals(unnamed.A.j(""))) {
			fImage = new File("templates" + FileUtils2.FILE_SEPARATOR + img + FileUtils2.FILE_SEPARATOR + "TemplateImage.jpg");
		} else {

			if (tmpl.equals(unnamed.A.j(""))) {
				String res;
				if ((res = request.getParameter(unnamed.A.j(""))) == null || res.trim().length() == 0) {
					forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
					return true;
				}

				fImage = new File("templates" + FileUtils2.FILE_SEPARATOR + res + FileUtils2.FILE_SEPARATOR + "resources/" + img);
			} else {
				forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
				return true;
			}
		}

		if (!isInsideFolder(new File("templates"), fImage)) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return true;
		}

		sendFileDefault(fImage, false);
		return true;
	}

	private static boolean isInsideFolder(File base, File file) {
		try {
			// With the separator appended, base /srv/templates accepts
			// /srv/templates/a/TemplateImage.jpg but rejects /srv/templatesOld/a.jpg and the
			// folder itself; a path that cannot be resolved is rejected.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

}
