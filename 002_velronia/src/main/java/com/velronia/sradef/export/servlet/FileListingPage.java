/*
 * Serves a listing of uploaded files as the response body. checkAccess gets the site alias and
 * calls render, which sets the content type and wraps the servlet output stream in a PrintWriter
 * for writeFileList. writeFileList gets its directory from UploadAction using the request, not the
 * alias argument. It keeps the entries that match the wildcard filter and prints each one's
 * caption, width, height and size.
 */
package com.velronia.sradef.export.servlet;

import com.velronia.util.WildcardFileFilter;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.actions.FileListHandler;
import com.velronia.sradef.actions.UploadAction;
import com.velronia.sradef.metadata.FileInfo;
import com.velronia.sradef.util.SiteManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

public class FileListingPage extends FileListHandler{


	@Override
	public boolean checkAccess(){

		SiteManager sm = SiteManager.getInstance();
		render( sm.getSiteAlias(request) );
		// Returns false only after render has already written the whole response.
		return false;
		
	}
	

 
	protected void writeFileList(PrintWriter out, String siteAlias){
		
		 
		out.println(StringDecoder.decode(""));
		out.println( "" );
		out.println(StringDecoder.decode(""));
		
		siteAlias = "";
		// The alias argument is cleared first, so only the request decides the directory.
		siteAlias = new UploadAction().buildUploadPath(siteAlias, true, request);
		List<FileInfo> list = new ArrayList<FileInfo>(10);
		
		// locate the directory
		File dir;
		dir = new File( siteAlias );
		// On a missing directory, output stops after one line, and the closing line after the list
		// is never printed.
		if( !dir.exists()){
			out.println(StringDecoder.decode(""));
			return;
		}
		
		
		// create the wildcard filter
		WildcardFileFilter fter = new WildcardFileFilter();
		fter.addInclude( StringDecoder.decode(""));
		fter.addInclude( StringDecoder.decode(""));
		fter.addInclude( StringDecoder.decode(""));
		

		//
		// create the list
		//
		File[] fs = dir.listFiles( fter );
		for(int i=0;i<fs.length;i++){
			File f = fs[i];
			FileInfo fi  = new FileInfo( f.getAbsolutePath() );
			// The caption uses the relative upload path plus the file name, while FileInfo is
			// built from the absolute path.
			fi.setCaption( new UploadAction().buildUploadPath("", false, request) + f.getName());
			list.add( fi );
		}
		
		//
		// write out the list
		// 
		for(int i=0;i<list.size();i++){
			out.println( StringDecoder.decode(""));
			out.println( StringDecoder.decode("") + list.get(i).getCaption() + StringDecoder.decode("") );
			out.println( StringDecoder.decode("") + list.get(i).getWidth() + StringDecoder.decode("") );
			out.println( StringDecoder.decode("") + list.get(i).getHeight() + StringDecoder.decode("") );
			out.println( StringDecoder.decode("") + list.get(i).getSize() + StringDecoder.decode("") );
			out.println(StringDecoder.decode(""));
		}
		
		
		out.println(StringDecoder.decode(""));
					
	}
	
	
	protected void render( String siteAlias ){
		
 		response.setContentType( StringDecoder.decode("") );
		try {
			ServletOutputStream sOut = response.getOutputStream();
			PrintWriter out = new PrintWriter(sOut);
			writeFileList( out, siteAlias );
			// The PrintWriter buffers its output, so without this flush the text may never reach
			// the response stream.
			out.flush();
			
		} catch (IOException e) {
			// If the output stream can't be obtained, the error is only logged and the response
			// gets no body.
			PerfLog.logAt(40000, this, e.getMessage());
		}
		
	}

}
