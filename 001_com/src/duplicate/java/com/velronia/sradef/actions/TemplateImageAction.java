/*
 * Sends a file from inside the templates folder, with request parameters choosing which one. A
 * kind parameter picks one of three path shapes. A name parameter fills in the path, and for the
 * third shape a store parameter does as well. A missing value, an unknown kind or a resolved path
 * outside templates gets a message instead of a file. execute returns true on every path.
 */
package com.velronia.sradef.actions;

import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;

public class TemplateImageAction extends PathCheckHandler{

	@Override
	public boolean execute() {
		File templateFile;
		String img = request.getParameter (StringDecoder.decode(""));
		String name = request.getParameter (StringDecoder.decode(""));
		if (img == null || img.trim().length() == 0) {
			showMessage (StringDecoder.decode(""), StringDecoder.decode(""));
			return true;
		}
		if (name == null || name.trim().length() == 0) {
			showMessage (StringDecoder.decode(""), StringDecoder.decode(""));
			return true;
		}
		// Each of the first two kind values picks a fixed file name inside the folder given by
		// name. The third reads from a resources folder under the store folder, with name as the
		// path inside it.
		if (img.equals(StringDecoder.decode(""))) {
			templateFile = new File("templates" + FileUtils2.separator + name + FileUtils2.separator + "TemplateImageTB.jpg");
		} else if (img.equals(StringDecoder.decode(""))) {
			templateFile = new File("templates" + FileUtils2.separator + name + FileUtils2.separator + "TemplateImage.jpg");
		} else if (img.equals(StringDecoder.decode(""))) {
			String storeId = request.getParameter (StringDecoder.decode(""));
			if (storeId == null || storeId.trim().length() == 0) {
				showMessage (StringDecoder.decode(""), StringDecoder.decode(""));
				return true;
			}
			templateFile = new File("templates" + FileUtils2.separator + storeId + FileUtils2.separator + "resources/" + name);
		} else {
			showMessage (StringDecoder.decode(""), StringDecoder.decode(""));
			return true;
		}
		// The path is built from raw parameters, so it is checked only after all three shapes have
		// been assembled.
		if (!isInsideFolder (new File("templates"), templateFile)) {
			showMessage (StringDecoder.decode(""), StringDecoder.decode(""));
			return true;
		}
		sendFile (templateFile, false);
		return true;
	}

	private static boolean isInsideFolder (File base, File target) {
		try {
			// Canonical paths resolve ".." segments and symbolic links before the comparison.
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// The trailing separator stops a sibling such as /app/templates2/x from passing,
			// because the compared prefix is /app/templates/.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
