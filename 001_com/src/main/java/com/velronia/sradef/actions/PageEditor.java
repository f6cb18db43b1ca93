package com.velronia.sradef.actions;

import com.velronia.errors.ConfigException;
import com.calnodor.TextEscaper;
import com.velronia.util.FileUtils2;
import com.velronia.util.HtmlBodyExtractor;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.db.BackupRecord;
import com.velronia.sradef.records.OptionTreeBuilder;
import com.velronia.sradef.db.RegistrationRecord;
import com.velronia.sradef.db.TrackedRecord;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.export.BaseExportServlet;
import com.velronia.sradef.auth.AbstractPage;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

/**
 * Handles requests to list, create, edit, show and remove pages.
 */
public class PageEditor extends AbstractPage {

	final static public int MAX_COUNT = 10; 
	
	/**
	 * This function verifies the names found in the submitted body.
	 * 
	 * @return true if the names DO NOT CONFLICT. Return false if the name conflict!
	 */
	private boolean checkNames(){
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(StringDecoder.decode(""));
		
		if(!validateNames(buffer)){
			request.setAttribute(StringDecoder.decode(""), buffer.toString()+
					StringDecoder.decode(""));
			forward(StringDecoder.decode(""));
			return false;
		}
		return true;
	}
	
	/**
	 * This method validates all the fields except the names. The name validation is performed
	 * separately. 
	 * @return A true if everything is fine. False if something fails and forwarding has been done. 
	 */
	private boolean validateFields(String parsedName, 
			String friendlyName, String groupKey, 
			TrackedRecord record){

		String name = request.getParameter(StringDecoder.decode(""));
		String title = request.getParameter(StringDecoder.decode(""));
		String templateSelected = request.getParameter(StringDecoder.decode(""));
		String body = request.getParameter(StringDecoder.decode(""));
		String folder = request.getParameter(StringDecoder.decode(""));
		
		if(parsedName == null || parsedName.trim().length() == 0){
			setPageAttributes(parsedName, friendlyName, name, title, body, templateSelected, folder, groupKey, record);
			request.setAttribute("",
					StringDecoder.decode(""));
			forward(StringDecoder.decode(""));
			return false;
		}
		
		if(body == null || body.trim().length() == 0){
			setPageAttributes(parsedName, friendlyName, name, title, body, templateSelected, folder, groupKey, record);
			request.setAttribute("",
					StringDecoder.decode(""));
			forward(StringDecoder.decode(""));
			return false;
		}
		
		return true;
	}
	
	private boolean containsMarker(String text){
		if(text == null){return false;}
		if(text.toLowerCase().indexOf(StringDecoder.decode("")) >= 0){
			return true;
		}
		return false;
	}
	
	/**
	 * This function returns the lower-case name, normalized by a pattern, if it contains
	 * one of the expected markers and has none of the rejected endings. Otherwise a null
	 * will be returned.
	 */
	private String sanitizeFileName(String name){
		if(name == null || name.isEmpty()){return null;}
		name = name.toLowerCase();
		
		if (name.indexOf(StringDecoder.decode("")) == -1 
				&& name.indexOf(StringDecoder.decode("")) == -1){
			// Neither marker is present
			return null;
		}

		name = RegexUtils.extractFirst(name, StringDecoder.decode(""));
		if(name.endsWith(StringDecoder.decode("")) || 
				name.endsWith(StringDecoder.decode("")) ||
				name.endsWith("")){
			return null;
		}else{
			return name;
		}
	}

	/**
	 * This function saves a new record without any validation and writes its cache file.
	 * @param groupKey
	 * @param filename
	 * @param title
	 * @param body
	 * @param staticBody The content written to the cache file
	 * @param orderNumber
	 * @param name
	 * @param status
	 * @return The id of the saved record, or -1 if it could not be saved
	 */
	static public int saveRecord(Connection connection, 
			final String groupKey, 
			final String filename, 
			final String title, 
			final String body, 
			final String staticBody, 
			final String orderNumber, 
			final String name, 
			final int status){
		
		TrackedRecord record = new TrackedRecord(connection);
		record.setPhone(filename);
		record.setCity(body);
		record.setNotes(title);
		record.setAge(new Integer(orderNumber));
		record.setAddress(name);
		record.setLimit(new Integer(status));

		if(ServerSettings.getInstance().getApiEnabled()){
			// 1- The groupKey is only kept when one was given
			if(groupKey != null && groupKey.length() != 0){
				record.setRegion(groupKey);
			}else{
				record.setRegion((String)null);
			}
		}else{
			// 2- Without the API the groupKey is not used
			record.setRegion((String)null);
		}
		
		if(!record.save()){
			return -1;
		}
		
		int recordId = record.getSequence();

		new TemplateRenderer().writeCacheFile(recordId, staticBody, groupKey);
		return recordId;
	}

	
	@Override
	public boolean handleRequest(){
		
		String type = request.getParameter(StringDecoder.decode(""));

		String groupKey = SiteManager.getInstance().getSitePath(request);
		
		if(type == null){
			if(!isWithinLimit()){return true;}
			showList(groupKey);
		}else if(type.equals(StringDecoder.decode(""))){
			createPage(groupKey);
			applySettings();
		}else if(type.equals(StringDecoder.decode(""))){
			editPage(groupKey);
			applySettings();
		}else if(type.equals(StringDecoder.decode(""))){
			showPage(groupKey, false);
		}else if(type.equals(StringDecoder.decode(""))){
			renamePage();
		}else if(type.equals(StringDecoder.decode(""))){
			showPage(groupKey, true);
		}else if(type.equals(StringDecoder.decode(""))){
			processRange(groupKey);
		}else{
			showError();
			return true;
		}
		
		return true;
	}

	private void processRange(String groupKey){
		String id;
		int start;
		int end;
		TemplateRenderer rendrer = new TemplateRenderer();
		
		int i = 0;
		boolean success = true;
		id = request.getParameter(StringDecoder.decode(""));
		String endRange = request.getParameter(StringDecoder.decode(""));
		if(id == null){
			showMessage(StringDecoder.decode(""), 
					StringDecoder.decode(""));
			return;
		}
		if(endRange == null){
			endRange = id;
		}
		start = Integer.parseInt(id);
		end = Integer.parseInt(endRange);
	
		for(i = start; i <= end; i++){
			switch(tryUpdateRecord(rendrer, groupKey, i+"")){
			case -3:
				// NumberFormatException;
				success = false;
				showMessage(StringDecoder.decode(""), 
					StringDecoder.decode(""));
				break;
			case -4:
				// SQLException
				success = false;
				showError();
				break;
			}
			if(!success){break;}
		}
		
		if(success){
			forward(StringDecoder.decode(""));
		}
	}	

	/**
	 * This function shows the details of a particular page.
	 */
	private void showPage(String group, boolean fromUrl){
		String id;
		int recordId;
		
		id = request.getParameter(StringDecoder.decode(""));
		
		try{
			recordId = Integer.parseInt(id);
		}catch(NumberFormatException e){
			
			showMessage(StringDecoder.decode(""), 
					StringDecoder.decode(""));
			return;
		}

		TrackedRecord record = new TrackedRecord(connection);
		try{
			record.load(new Integer(recordId));
		}catch(NumberFormatException e){
			Logger2.logError(40000, this, StringDecoder.decode(""), e); 
			return;
		}catch(java.sql.SQLException e){
			Logger2.logError(40000, this, StringDecoder.decode("")+recordId, e);
			return;
		}

		TemplateRenderer rendrer = new TemplateRenderer();
		
		String value = Settings.getInstance().getString(StringDecoder.decode(""));

		RegistrationRecord regRecord = (RegistrationRecord)request.getSession().getAttribute("");
		if(regRecord != null && regRecord.getRecordCursor() != null){
			value = regRecord.getRecordCursor().isBlankFormat()? 
					"" : "";
		}
		
		
		if(fromUrl){
			value = request.getParameter(StringDecoder.decode(""));
		}

		request.setAttribute("", recordId+"");
		request.setAttribute(StringDecoder.decode(""), record.getNotes());
		request.setAttribute(StringDecoder.decode(""), record.getCity());
		request.setAttribute(StringDecoder.decode(""), record.getEmail());
		request.setAttribute(StringDecoder.decode(""), record.getPhone());
		request.setAttribute(StringDecoder.decode(""), value); 

		String html = rendrer.renderGroup(connection, record, false, request, null);
		
		// The setting is changed when the rendered page contains the marker
		if(value.equals("")){
			if(containsMarker(html)){
				value = "";
				request.setAttribute(StringDecoder.decode(""), value);
			}
		}
		
		if(value.endsWith("")){
			html = TextEscaper.escapeHtmlAttribute(html);	
		}
		request.setAttribute(StringDecoder.decode(""), html) ;

		request.setAttribute(StringDecoder.decode(""), group);
		
		OptionTreeBuilder optionsBuilder = new OptionTreeBuilder(connection);
		request.setAttribute(StringDecoder.decode(""), 
				optionsBuilder.buildOptions(record.getAge().intValue(), group));
		
		request.setAttribute(StringDecoder.decode(""), buildPageInfo(group, record)) ;
		forward(StringDecoder.decode(""));
	}
		
	
	/**
	 * Stores the submitted form setting, either on the registered record or in the settings.
	 */
	private void applySettings(){
		String formSetting = request.getParameter(StringDecoder.decode(""));
		
		RegistrationRecord regRecord = (RegistrationRecord)request.getSession().getAttribute("");
		if(formSetting != null && regRecord != null && regRecord.getRecordCursor() != null){
			regRecord.getRecordCursor().setFormatted(formSetting.equals(""), connection, regRecord.getLimit());
		}else{
			if(formSetting == null || formSetting.equals(StringDecoder.decode(""))){
				return;
			}
			try {
				Settings.getInstance().setValue(StringDecoder.decode(""), formSetting);
			} catch (ConfigException e) {
				Logger2.logError(40000, this, e.getMessage(), e);
			}
		}
	}

	/**
	 * This function shows a message with a link built from the base URL and the submitted name.
	 */
	private void renamePage(){
		String buttonText = request.getParameter(StringDecoder.decode(""));
		
		if(buttonText == null || buttonText.length() == 0){
			showMessage(StringDecoder.decode(""), 
					StringDecoder.decode(""));
		}else{
			String link = ServerSettings.getInstance().getBaseUrl()
					+ StringDecoder.decode("")
					+ buttonText;
			String baseLink = ServerSettings.getInstance().getBaseUrl()
					+ StringDecoder.decode("");
			forwardWithValues(StringDecoder.decode(""), link, baseLink);
		}
		
		return;
	}

	/**
	 * This method collects the text of all matches of the pattern in the given string.
	 * 
	 * @param s The string to be searched 
	 * @param pattern The regex pattern used for this search
	 */
	private List<String> searchNames(String s, String pattern){
		List<String> list = new ArrayList<String>(MAX_COUNT);
		List<RegexMatch> matchList = new ArrayList<RegexMatch>(MAX_COUNT*2);
		int i = RegexUtils.findAll(s, pattern, matchList);
		int j = 0;
		RegexMatch match;
		for(j = 0; j < i; j++){
			match = matchList.get(j);
			try{
				list.add(match.getText());
			}catch(NullPointerException e){
				// Simply ignore
			}
		}
		return list;
	}

	/**
	 * This function generates a unique name. If the name already exists, a number is
	 * appended to it, starting with 1, until the name is not found.
	 * 
	 * @param friendlyName The friendly name provided by the user
	 * @param displayName If the friendly name is not provided, the name is built from the display name
	 * @param groupKey The groupKey
	 * @return The unique name
	 */
	private String generateUniqueName(String friendlyName, String displayName, String groupKey){
		if(friendlyName == null){
			friendlyName = "";
		}
		
		friendlyName = FileUtils2.normalizeText(friendlyName, true);

		if(friendlyName.length() == 0){

			displayName = FileUtils2.cleanName(displayName);

			Tokenizer tokenizer = new Tokenizer(displayName, StringDecoder.decode(""));
			int count = 0;
			StringBuffer buffer = new StringBuffer();
			if(tokenizer.countTokens() > 1){
				for(int j = 0; j < tokenizer.countTokens(); j++){
					if(tokenizer.getToken(j).length() > 3){
						// Only tokens longer than 3 characters are used; at most 3 of them
						count++;
						buffer.append(tokenizer.getToken(j));
					}
					if(count > 2){
						break;
					}
				}
			}
		
			
			if(count < 2){
				friendlyName = FileUtils2.normalizeText(displayName, true);
			}else{
				friendlyName = buffer.toString();
			}
		}

		if(friendlyName == null || friendlyName.isEmpty()){
			friendlyName = StringDecoder.decode(""); 
		}
		if(FileUtils2.hasContent(friendlyName)){
			friendlyName += "";
		}
		
 		String parsedName = friendlyName;
		int j = 1;
		
		// Append a number until the name is free, giving up after 10000 tries
		for(j = 1; j <= 10000; j++){
			TrackedRecord record = new TrackedRecord(connection);
			try{
				if(!record.loadByKey(parsedName, groupKey)){
					return parsedName;
				}
				parsedName = friendlyName + j;
			}catch(SQLException e){
				Logger2.logError(40000, this, e.getMessage(), e);
			}
		}
		
		Logger2.logError(40000, this, 
				StringDecoder.decode(""),
				new Throwable());
		return friendlyName;
	}
	
	/**
	 * This function removes the cache file of a particular record and deletes the record.
	 * If it fails, it sends an error code. The codes are:
	 * 
	 * 1 	Successfully processed.
	 * -1  	Object does not exists for the site.
	 * -2 	Object does not exist.
	 * -3 Object ID is not a valid number
	 * -4 SQLException 
	 * 
	 */
	private int tryUpdateRecord(TemplateRenderer rendrer, String groupKey,  String id){

		TrackedRecord record;
		boolean updateThisRecord;
		
		record = new TrackedRecord(connection);
		try{
			
			if(!record.load(new Integer(id))){
				return -2;
			}

			updateThisRecord = true;
			if(ServerSettings.getInstance().getApiEnabled() && !SiteManager.getInstance().isSiteActive(request)){
				updateThisRecord = groupKey.equals(record.getRegion());
			}
			
			if(!updateThisRecord){
				return -1;
			}
			
			rendrer.deleteCacheFile(id, groupKey);
			
			record.delete();
			return 1;
		}catch(NumberFormatException e){
			return -3;
		}catch(SQLException e){
			Logger2.logError(40000, this, e.getMessage(), e);
			return -4;
		}
	}

	/**
	 * This function checks whether the page limit of the current site has been reached.
	 * 
	 * @return false if the limit has been reached and forwarding has been done, true otherwise. 
	 */
	private boolean isWithinLimit() {
		BackupRecord record = SiteManager.getInstance().getCurrentSite(request);
		if(record.isPendingDelete()){return true;}
		
		if(record.getNickname().equals("") && record.countRows(connection) >= MAX_COUNT){
			forward(StringDecoder.decode(""));
			return false;
		}
		return true;
	}

	/**
	 * Processes "Add item" request
	 */
	private void createPage(String groupKey) {
		
		String name = request.getParameter(StringDecoder.decode(""));
		String title = request.getParameter(StringDecoder.decode(""));
		String body = request.getParameter(StringDecoder.decode(""));
		String staticBody = request.getParameter(StringDecoder.decode(""));
		
		String orderNumber = request.getParameter(StringDecoder.decode(""));
		String friendlyName = request.getParameter(StringDecoder.decode(""));
		int status = 0;
		
 		if(FileUtils2.hasContent(request.getParameter(StringDecoder.decode("")))){
 			status = Integer.parseInt(request.getParameter(StringDecoder.decode("")));
 		}

		if(!validateFields(name, friendlyName, groupKey, null)){
			return;
		}
		
 		if(!checkNames()){return;}
		
 		int recordId;
		if(request.getParameter(StringDecoder.decode("")).equals("")){
			staticBody = new HtmlBodyExtractor().extractBody(staticBody);
			staticBody = BaseExportServlet.stripMarkers(staticBody);
		}

		friendlyName = generateUniqueName(friendlyName, name, groupKey);
		recordId = saveRecord(connection, groupKey, name, title, body, staticBody, orderNumber, 
				friendlyName, status);
		
		if(recordId > 0){
			request.setAttribute(StringDecoder.decode(""), recordId+"");
			forward(StringDecoder.decode(""));
		}else{
			request.setAttribute("", StringDecoder.decode(""));
			request.getSession().setAttribute("", staticBody);
			request.setAttribute(StringDecoder.decode(""), groupKey);
		}
		
	}

	/**
	 * Checks the names found in the submitted body.
	 * @param buffer Receives the conflicting names, may be null
	 * @return true if no conflicting name was found
	 */
	private boolean validateNames(StringBuffer buffer){

		BackupRecord siteRecord = SiteManager.getInstance().getCurrentSite(request);
		if(siteRecord.isPendingDelete()){
			return true;
		}

		
		if(!siteRecord.getNickname().equals("")){
			return true;
		}

		boolean bld = true;
		
		String body = request.getParameter(StringDecoder.decode(""));
		List<String> fqs = searchNames(body, StringDecoder.decode(""));
		List<String> fqs2 = searchNames(body, StringDecoder.decode(""));
		
		int j = 0;
		for(j = 0; j < fqs.size(); j++){
			String s = sanitizeFileName(fqs.get(j));
			if(s != null){
				if(buffer != null){
					buffer.append(StringDecoder.decode(""));
					buffer.append(s);
					buffer.append(StringDecoder.decode(""));
				}
				bld = false;
			}
		}
		
		for(j = 0; j < fqs2.size(); j++){
			String s = sanitizeFileName(fqs2.get(j));
			if(s != null){
				if(buffer != null){
					buffer.append(StringDecoder.decode(""));
					buffer.append(s);
					buffer.append(StringDecoder.decode(""));
				}
				bld = false;
			}
		}
		
		return bld;
	}


	private void showList(String group){
		OptionTreeBuilder optionsBuilder = new OptionTreeBuilder(connection);
		request.setAttribute(StringDecoder.decode(""), 
				optionsBuilder.buildFilteredOptions(group));
		request.setAttribute(StringDecoder.decode(""), buildPageInfo(group, (TrackedRecord)null));

		if(request.getParameter(StringDecoder.decode("")) != null){
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		
		String body = SiteManager.getInstance().readDefaultBody(group);
		request.setAttribute(StringDecoder.decode(""), body);
		request.setAttribute(StringDecoder.decode(""), group);
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		forward(StringDecoder.decode(""));
    }
    
	/**
	 * This method sets all the parameters, so that the input form will be filled with 
	 * all the values user has entered. 
	 *
	 * @param friendlyName The parsed name of the page
	 * @param desc The friendly name
	 * @param name The name of the page
	 * @param title The title of the page
	 * @param body The body of the page
	 * @param templateSelected The selected template
	 * @param Group The folder
	 * @param groupKey The group key
	 * @param record The database record, may be null 
	 */
	private void setPageAttributes(
			String friendlyName, String desc, 
			String name, String title, String body, 
			String templateSelected, String Group, 
			String groupKey,
			TrackedRecord record){

		request.setAttribute("", Group);
		request.setAttribute(StringDecoder.decode(""), friendlyName);
		request.setAttribute(StringDecoder.decode(""), title);
		request.setAttribute(StringDecoder.decode(""), name);
		request.setAttribute(StringDecoder.decode(""), desc);
		request.getSession().setAttribute("", body);
		request.setAttribute(StringDecoder.decode(""), groupKey);
		OptionTreeBuilder optionsBuilder = new OptionTreeBuilder(connection);
		request.setAttribute(StringDecoder.decode(""), 
				optionsBuilder.buildOptions(Integer.parseInt(templateSelected), groupKey));
		request.setAttribute(StringDecoder.decode(""), buildPageInfo(groupKey, record)) ;
	}
	
	
	
	/**
	 * Edits the page: updates the record and rewrites its cache file.
	 */
	private void editPage(String group) {
		String idParam = request.getParameter(StringDecoder.decode(""));
		String templateName;

		String title;
		int recordId;
		TrackedRecord record;
		int status;
		
		try{
			recordId = Integer.parseInt(idParam);
		}catch(NumberFormatException e){
			showMessage(StringDecoder.decode(""), 
					StringDecoder.decode(""));
			return;
		}

		if(!checkNames()){return;}
		
		templateName = request.getParameter(StringDecoder.decode(""));
		title = request.getParameter(StringDecoder.decode(""));
		record = new TrackedRecord(connection);
		try{
			if(!record.load(new Integer(recordId)) || (ServerSettings.getInstance().getApiEnabled() && !SiteManager.getInstance().isSiteActive(request) && !group.equals(record.getRegion()))){
				showMessage(StringDecoder.decode(""), 
						StringDecoder.decode(""));
				return;
			}
		}catch(SQLException e){
			showError();
			return;
		}
		
		if(!validateFields(templateName, title, group, record)){
			return;
		}

		try{
			if(FileUtils2.hasContent(request.getParameter(StringDecoder.decode("")))){
				status = Integer.parseInt(request.getParameter(StringDecoder.decode("")));
			}else{
				status = 0;
			}
			
			record.setPhone(templateName);
			
			if(!record.getPhone().equals(title)){
				record.setAddress(generateUniqueName(title, templateName, group));
			}
			
			record.setAge(Integer.valueOf(Integer.parseInt(request.getParameter(StringDecoder.decode("")))));
			record.setUpdatedAt(new Timestamp(System.currentTimeMillis()));
			record.setLimit(new Integer(status));

			if(ServerSettings.getInstance().getApiEnabled()){
				// 1- The groupKey is only kept when one was given
				if(group != null && group.length() != 0){
					record.setRegion(group);
				}else{
					record.setRegion((String)null);
				}
			}else{
				// 2- Without the API the groupKey is not used
				record.setRegion((String)null);
			}
			record.update();

			String staticBody = request.getParameter(StringDecoder.decode(""));
			String prewired = request.getParameter(StringDecoder.decode(""));
			if(prewired.equals("")){
				staticBody = new HtmlBodyExtractor().extractBody(staticBody);
				staticBody = BaseExportServlet.stripMarkers(staticBody);
			}
			
			TemplateRenderer rendrer  = new TemplateRenderer();
			rendrer.writeCacheFile(recordId, staticBody, group);

			request.setAttribute(StringDecoder.decode(""), idParam);
			
			forward(StringDecoder.decode(""));
			return;
		}catch(SQLException e){
			Logger2.logError(40000, this, 
					StringDecoder.decode("")+recordId, e);
			showMessage(StringDecoder.decode(""), 
					StringDecoder.decode(""));
		}
	}	

	/**
	 * This method creates a page listing for select option, starting with a link to the 
	 * parent page when there is one. 
	 * @param group
	 * @param record The current record, may be null
	 * @return The listing
	 */
	private String buildPageInfo(String group, TrackedRecord record){
		
		StringBuffer buffer = new StringBuffer();
		
		int pageId = 0;
		if(record == null){
			pageId = 0;
		}else{
			pageId = record.getSequence();
		}
		
		String backLink = StringDecoder.decode("");
		if(pageId > 0){
			// Link back to the parent, if it can be loaded
			record = record.loadParent();
			if(record != null){
				backLink = StringDecoder.decode("")+record.getSequence().toString()+
						StringDecoder.decode("")+record.getShortDescription() + StringDecoder.decode("");
			}
		}
		buffer.append(backLink);


		boolean splitPage = true;
		appendTreeNodes(group, buffer, pageId, 1, splitPage);
		
		return buffer.toString();
	}
}
