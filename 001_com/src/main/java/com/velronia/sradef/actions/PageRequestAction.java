package com.velronia.sradef.actions;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.db.NamedRecord;
import com.velronia.sradef.db.TrackedRecord;
import com.velronia.sradef.plugins.CustomMappingManager;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.auth.AbstractPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

/**
 *  Renders the requested item, which can be a page group or a single page.
 */
public class PageRequestAction extends AbstractPage{
	
	
	private String markTokens(String content){
		String expr = StringDecoder.m("");
		List<RegexMatch> list = new ArrayList<RegexMatch>();
		int count = RegexUtils.findAll(content, expr, list);
		if (count == 0)
			return content;
		
		StringBuffer bf = new StringBuffer(content);
		for(int i=0; i<list.size(); i++){
			int index = list.get(i).getEnd();
			bf.setCharAt(index-1, 'p');
			bf.setCharAt(index-2, 'l');
		}
		
		return bf.toString();
	}

	private boolean isValidPath(String path) {
		if (FileUtils2.isUnsafePath(path))
			return false;
		return true;
	}

	private boolean checkAccess(TrackedRecord record) {

		if (record == null ) // No record, so nothing to restrict
			return true;

		// If there is no restriction then let it go
		if (record.getSurname()==null || record.getSurname().trim().isEmpty() ){
			return true;
		}

		// Check if login id is entered for the page that is being requested
		String loginId = request.getParameter(StringDecoder.m(""));


		String bypassAllowed = (String) request.getSession().getAttribute(StringDecoder.m(""));
		if (loginId == null){
			if (bypassAllowed == null){
				request.setAttribute(StringDecoder.m(""), record.getSequence());
				display(StringDecoder.m(""));
				return false;
			}else{
				// If session already contains loginId then check if it is the right one
				if (FileUtils2.splitToList(bypassAllowed).contains(record.getSurname())){
					return true;
				}else{
					request.setAttribute(StringDecoder.m(""), record.getSequence());
					display(StringDecoder.m(""));
					return false;
				}
			}
		}else{
			// Compare authentication
			if (record.getSurname().equals(loginId)){
				// Remember the login id in the session
				if (bypassAllowed==null)
					request.getSession().setAttribute(StringDecoder.m(""), loginId);
				else // Append the new loginid to bypassAllowed
					request.getSession().setAttribute(StringDecoder.m(""), new StringBuilder(String.valueOf(bypassAllowed)).append(StringDecoder.m("")).append(loginId).toString());
				return true;
			}else{
				request.setAttribute(StringDecoder.m(""), StringDecoder.m(""));
				request.setAttribute(StringDecoder.m(""), record.getSequence());
				display(StringDecoder.m(""));
				return false;
			}
		}

	}


	@Override
	public boolean process(){

		String pageName = (String) request.getAttribute(StringDecoder.m(""));

		int displayType = 0;

		String originalPath = SiteManager.getInstance().getSitePath(request);
		String sitePath = originalPath;
		if (request.getAttribute(StringDecoder.m(""))!=null || request.getAttribute(StringDecoder.m(""))!=null){
			// Preview
			displayType = 1;
			sitePath = ""; // Do not prepend the site path
		}

		String baseUrl = ServerSettings.getInstance().getBaseUrl();

		if (pageName==null)
			pageName = request.getParameter(""); // Normal case

		if (pageName==null)
			pageName = "";

		if (Logger2.isDebugEnabled(this))
			Logger2.log(10000, this,new StringBuilder(StringDecoder.m("")).append(sitePath).append(StringDecoder.m("")).append(pageName).toString());

		// Look for the page in the database
		TemplateRenderer renderer1 = new TemplateRenderer();
		TrackedRecord record = renderer1.findPageGroup(connection, pageName , sitePath);

		boolean accessible = checkAccess(record);
		if (!accessible) // if not accessible then page has been redirected
			return true;
		
		if (record != null){ // This is a page group
			Logger2.log(10000, this,new StringBuilder(StringDecoder.m("")).append(record.getSequence().toString()).toString());

			request.setAttribute(StringDecoder.m(""), record.getNotes());

			String meta;

			// Set meta information. If none, then collect it from the site
			if (record.getRegion()!=null && !record.getRegion().isEmpty()){
				meta = record.getRegion();
			}else{
				meta = SiteManager.getInstance().getCurrentSite(request).getName();
			}

			String keywords;
			if (record.getEmail()!=null && !record.getEmail().isEmpty()){
				keywords = record.getEmail();
			}else{
				// Collect keywords from the site
				keywords = SiteManager.getInstance().getCurrentSite(request).getEmail();
			}
			request.setAttribute(StringDecoder.m(""), meta);
			request.setAttribute(StringDecoder.m(""), keywords);
			request.setAttribute(StringDecoder.m(""), record.getSequence().toString());
			request.setAttribute(StringDecoder.m(""), record.getAddress());

			// Fetch the contents of the page group
			String groupId = request.getParameter(StringDecoder.m(""));
			String content = renderer1.renderGroup(connection, record, true, request, groupId);
			if (content == null)
				content = StringDecoder.m("");
			String contentsOut = CustomMappingManager.getInstance().transformValue(connection, record.getSequence().intValue(), record.getAge().intValue(), record.getCreatedAt().getTime(), record.getUpdatedAt().getTime(), content, sitePath, request);
			if (displayType != 0)
				contentsOut = markTokens(contentsOut);
			request.setAttribute(StringDecoder.m(""), contentsOut);

			if (request.getAttribute(StringDecoder.m("")) != null)
				display(StringDecoder.m(""));
			else if (request.getAttribute(StringDecoder.m(""))==null)
				display(StringDecoder.m(""));
			else
				display(StringDecoder.m(""));
			return true;
		}

		//-------------------------------------------------------
		// This was a normal page - not part of any group
		//-------------------------------------------------------
		NamedRecord namedRecord = renderer1.loadPageRecord(connection, pageName, originalPath);
		if (namedRecord !=null){
			TemplateRenderer renderer = new TemplateRenderer();
			String content = renderer.buildOutputHtml(connection, namedRecord, pageName, originalPath);
			if (content !=null && content.length()>0){
				request.setAttribute(StringDecoder.m(""), content);
				display(StringDecoder.m(""));
				return true;
			}
		}


		//-------------------------------------------------------
		// Nothing was found: forward to the file if allowed, else send 404
		//-------------------------------------------------------

		boolean hasPermission = false;
		if (ServerSettings.getInstance().getApiEnabled()){
			if (servlet.getFlags() > 0){
				if (SiteManager.getInstance().isSiteActive(request))
					hasPermission = (servlet.getFlags() & 0x10) == 16;
				else
					hasPermission = (servlet.getFlags() & 2) == 2;
			}
		}else{
			if (servlet.getFlags() > 0)
				hasPermission = (servlet.getFlags() & 1) == 1;
		}

		if ( hasPermission && isValidPath(pageName)){
			// Not a page group and not a page - treat it as a local file
			forwardWithValues( StringDecoder.m(""), baseUrl+StringDecoder.m("")+pageName, baseUrl+StringDecoder.m(""));
		}else{
			try{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);;
			}catch(IOException e){
				Logger2.log(40000,this, e.getMessage(), e);
			};
		}

		return true;
	}

}
