package com.velronia.sradef.actions;

import com.velronia.sradef.metadata.ImageInfo;
import com.velronia.sradef.contract.ActionProvider;
import com.velronia.sradef.auth.AbstractPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

/**
 *  Lists the files of a download folder.
 */
public class FileListAction extends AbstractPage  implements ActionProvider{


	@Override
	public boolean process(){

		String path = request.getParameter(StringDecoder.m(""));

		if (path == null) { // parameter missing ==> show error!
			showMessage( StringDecoder.m(""), StringDecoder.m(""));
			return true;
		}

		String localPath = new FileUploadAction().buildDownloadUrl(path, true, request);

		// Go thru the folder and list out the files one by one
		List <ImageInfo> fileList = new ArrayList<ImageInfo>(10);

		File folder = new File(localPath);
		if (!folder.exists()) {
			// Not much to do here
			showMessage( StringDecoder.m(""), StringDecoder.m(""));
			return true;
		}

		File[] list = folder.listFiles();
		for(File f : list){
			ImageInfo addr = new ImageInfo(f.getAbsolutePath());
			addr.setFormat(new FileUploadAction().buildDownloadUrl(path, false, request) + f.getName());
			fileList.add(addr);
		}

		request.setAttribute(StringDecoder.m(""), fileList);
		request.setAttribute(StringDecoder.m(""), path);

		request.setAttribute(StringDecoder.m(""), StringDecoder.m(""));
		display(StringDecoder.m(""));

		return true;
	}
}
