/*
 * Lists the images in the upload directory, along with their dimensions and size. process passes
 * the site path to writeResponse, which sets the content type, wraps the output stream and calls
 * writeListing. writeListing ignores that path and resolves the directory itself. It filters the
 * files, wraps each in an ImageInfo, then prints one block per image.
 */
package com.velronia.sradef.export;

import com.velronia.util.PatternFilenameFilter;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.actions.FileListAction;
import com.velronia.sradef.actions.FileUploadAction;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.metadata.ImageInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

/**
 * This servlet lists the images available under the upload directory
 *
 */
public class FileListServlet extends FileListAction {

	/**
	 * Writes the listing for the current site path and always returns false.
	 */
	@Override
	public boolean process(){
		String groupPath = SiteManager.getInstance().getSitePath( request);
		writeResponse( groupPath);
		return false;
	}

	/**
	 * Lists of images 
	 * @param uri
	 */
	protected void writeResponse( String uri){
		response.setContentType( StringDecoder.decode(""));
		try {
			ServletOutputStream outstream = response.getOutputStream();
			PrintWriter writer    = new PrintWriter( outstream);
			writeListing( writer, uri);
			writer.flush();
		} catch ( IOException ex){
			Logger2.error	(	40000, this, ex.getMessage());
		}
	}

	/**
	 * Writes out the contents of the upload directory; the passed uri is not used.
	 * 
	 * @param out
	 * @param uri
	 */
	protected void writeListing( PrintWriter out, String uri){
		out.println(StringDecoder.decode(""));
		out.println("");
		out.println(StringDecoder.decode(""));
		
		// The true form of buildDownloadUrl is used as a file system directory here. The false
		// form, used below, serves as the public URL prefix.
		String path = new FileUploadAction().buildDownloadUrl("", true, request);
		List<ImageInfo> al = new ArrayList<ImageInfo>( 10);
		File fDir = new File( path);
		// A missing directory prints one line in place of the entries and the closing line.
		if ( !fDir.exists()){
			out.println(StringDecoder.decode(""));
			return;
		}
		
		PatternFilenameFilter filter = new PatternFilenameFilter();
		filter.addInclude(StringDecoder.decode(""));
		filter.addInclude(StringDecoder.decode(""));
		filter.addInclude(StringDecoder.decode(""));

		// Only names accepted by the three include patterns are listed.
		File[] files = fDir.listFiles( filter);

		for(int i = 0; i < files.length; i++){
			ImageInfo ii = new ImageInfo( files[i].getAbsolutePath());
			// The format field carries the download URL for the file rather than a format name,
			// and that URL is what gets printed.
			ii.setFormat(new FileUploadAction().buildDownloadUrl("", false, request) + files[i].getName());
			al.add( ii);
		}
		
		// Each image prints as an opening line, four value lines (URL, height, width, size) and a
		// closing line.
		for(int i = 0; i < al.size(); i++){
			out.println(StringDecoder.decode(""));
			out.println(StringDecoder.decode("") + al.get(i).getFormat() + StringDecoder.decode(""));
			out.println(StringDecoder.decode("") + al.get(i).getHeight() + StringDecoder.decode(""));
			out.println(StringDecoder.decode("") + al.get(i).getWidth() + StringDecoder.decode(""));
			out.println(StringDecoder.decode("") + al.get(i).getSize() + StringDecoder.decode(""));
			out.println(StringDecoder.decode(""));
		}

		out.println(StringDecoder.decode(""));
	}
}
