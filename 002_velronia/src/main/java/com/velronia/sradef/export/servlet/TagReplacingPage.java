package com.velronia.sradef.export.servlet;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.auth.BaseHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

/**
 * Replaces every marked tag in the given page text with the tag profile value and writes the result out.
 */
public class TagReplacingPage extends BaseHandler{


	protected void replaceTags(PrintWriter out, String url, String tagProfile, String tagsOnly){
		
		
			String tagName = "";
			String taskTag = tagProfile;
				
			// more than one replacement in the same page, so loop
			while( (url.indexOf(StringDecoder.decode("")) != -1)){
				
				// find the tag, it starts right after the 27 character marker
				String uvalue = "";
				int tagStart = url.indexOf(StringDecoder.decode("")) + 27;
				int tagEnd = url.toLowerCase().indexOf(StringDecoder.decode(""), tagStart);
				if( tagEnd == -1) tagEnd = url.toLowerCase().indexOf(StringDecoder.decode(""), tagStart);
				tagName = url.substring(tagStart, tagEnd);
				uvalue = taskTag;					
				int v1 = 0;
				int v2 = 0;
				char x[] = url.toCharArray();
				// walk back to the opening bracket of the tag
				for(v1=tagStart-1;v1>=0;v1--){
					if(x[v1] == '<'){
						v2 = v1;
						break;
					}
				}					
				String uvalue2 = url.substring(v2, tagStart + tagName.length() -1 + 4 +1) ;
				String t1 = StringDecoder.decode("") + Pattern.quote(uvalue2) + "";				
				String t2 = "";
				if(tagsOnly != null && tagsOnly.equalsIgnoreCase(StringDecoder.decode(""))){
					t2 = StringDecoder.decode("");
				}
			
				// t1 is the pattern to replace
				// uvalue is the replacement value
				// t2 is suffix (if any)
				// tagName is the tag
				String P = t1;
				String R = StringDecoder.decode("")	 + uvalue + t2 + StringDecoder.decode("") + escapeDollars(tagName) + StringDecoder.decode("");
				url = url.replaceAll( P , R );
				
			}
					
			out.println(url);
			
	}

	private String escapeDollars(String x){
		char[] y = x.toCharArray();
		StringBuilder a = new StringBuilder();
		for(int i=0;i<y.length;i++){
			if(y[i] == '$') a.append(StringDecoder.decode(""));
			a.append( y[i] );
		}
		
		return a.toString();
	}
	
	@Override
	public boolean checkAccess(){
	
		
		String url = request.getParameter( StringDecoder.decode(""));
		String tagProfile = request.getParameter( StringDecoder.decode(""));
		String tagsOnly = request.getParameter( StringDecoder.decode("") );
		
		if( url == null || tagProfile == null || tagsOnly == null || tagProfile.isEmpty() ){
			url = StringDecoder.decode("");
		 	tagProfile = "";
			tagsOnly = "";
		}
		
		render( url, tagProfile, tagsOnly);
		return true;

	}
	
	protected void render(String url, String tagProfile, String tagsOnly  ){
		response.setContentType( "" );
		
		try {
			ServletOutputStream sOut = response.getOutputStream();
			PrintWriter out = new PrintWriter(sOut);
			replaceTags( out, url, tagProfile, tagsOnly );
			out.flush();
			
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
		
	}
	

}
