package com.velronia.sradef.actions;

import com.velronia.core.log.Logger2;
import com.velronia.mail.attach.MimeParser;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.sradef.mapping.ListenerRegistry;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.ContentItem;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.sradef.cache.UserExporter;
import com.velronia.sradef.contract.RequestHandler;
import com.velronia.sradef.db.BackupRecord;
import com.velronia.sradef.db.NamedRecord;
import com.velronia.sradef.db.RegistrationRecord;
import com.velronia.sradef.records.TimestampedRecord;
import com.velronia.sradef.plugins.CustomMappingManager;
import com.velronia.sradef.metadata.Group;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.util.FileUtils2;
import com.velronia.errors.AppException;
import unnamed.StringDecoder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/*
 * Handles sign up
 */

public class RegistrationAction extends PaginatedListAction {

	public static final String EMPTY_STRING 				= "";		//$NON-NLS-1$

	protected void redirectHome() {
		forward(StringDecoder.m(EMPTY_STRING));
	}

	/**
	 * Stores the title of each item of the session in the session's properties file.
	 */
	protected void saveProperties() {
		
		Group pb 		= (Group)request.getSession().getAttribute(EMPTY_STRING);
		List<ContentItem> list 		= pb.getMembers();
		String sessionName 	= pb.getKey();


		Properties props = new Properties();
		for (int i=0; i<list.size(); i++) {
			ContentItem pi = (ContentItem)list.get(i);
			props.put(pi.getTitle(), pi.getAlternateText());
		}
		
		String filePath 	= getFilePath(sessionName);

		try {
			FileWriter out 		= new FileWriter(filePath);
			String comments 	= StringDecoder.m(EMPTY_STRING) + FileUtils2.formatTimestamp(System.currentTimeMillis()); 
			props.store(out, comments);
			out.close();
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage(), e);
		}
		
	}
	
	/**
	 * Sets a request attribute and forwards.
	 */
	private void resetAndRedirect() {
		request.setAttribute(StringDecoder.m(EMPTY_STRING), StringDecoder.m(EMPTY_STRING));
		forward(StringDecoder.m(EMPTY_STRING));
	}	

	/**
	 * Save a setting value
	 * 
	 * @param key
	 * @param value
	 */
	private void saveSetting(String key, String value) {
		
		NamedRecord 			record;
		
		record = new NamedRecord(connection);
		record.setLabel(key);
		record.setCode(value);
		record.setRank(new Integer(-1));
		record.setSummary(EMPTY_STRING);
		
		try {
			record.insert();
		} catch (SQLException e) {
			Logger2.log(40000, this, e.getMessage(), e);
		}
		
	}
	
	/**
	 * @return the path of the properties file of the given session
	 */
	protected String getFilePath(String sessionName) {
		return 
			EMPTY_STRING +
			SiteManager.getInstance().withPrefix(sessionName) + 
			FileUtils2.SEPARATOR + 
			StringDecoder.m(EMPTY_STRING);
	}
	
	@Override
	protected void clearMessage() {
		request.setAttribute(	StringDecoder.m(EMPTY_STRING), StringDecoder.m(EMPTY_STRING));
	}

	/**
	 * Saves a page record for each item of the session, then saves the settings,
	 * prepares the mappings, sends the mail and fires the event.
	 */
	private void sendNotifications() {
		
		Group pb;
		List<ContentItem> list;
		ContentItem pi;
		String defaultHeaderFooter;
		String templateName;
		
		pb = (Group)request.getSession().getAttribute(EMPTY_STRING);
		
		if(pb == null ){
			return;
		}
		if (pb.getKey().equals(EMPTY_STRING)) {
			return;
		}

		list = pb.getMembers();

		defaultHeaderFooter = SiteManager.getInstance().readCenterBody(pb.getKey());

		for (int i=0; i<list.size(); i++) {
			pi = (ContentItem)list.get(i);
			if (!pi.getType().equals(EMPTY_STRING)) continue;

			templateName = (pi.getResolvedUrl());

			if (templateName != null && templateName.trim().length() != 0) {
				if (templateName.startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING)) ||
						templateName.toLowerCase().startsWith(StringDecoder.m(EMPTY_STRING))) {
					continue;
				} 

				PageEditor.saveRecord(connection, pb.getKey(), 
						StringDecoder.m(EMPTY_STRING) +
						pb.getKey() + 
						StringDecoder.m(EMPTY_STRING) +
						pi.getTitle(), 
						EMPTY_STRING,
						EMPTY_STRING,
						defaultHeaderFooter,
						StringDecoder.m(EMPTY_STRING) , 
						templateName,
						0);
			} else {
				Logger2.log(40000, this, StringDecoder.m(EMPTY_STRING) + pi.toString() + StringDecoder.m(EMPTY_STRING));
			}
		}
		
		clearTables(pb.getKey());
		
		CustomMappingManager.getInstance().clearMappings(pb.getKey());
		
		sendEmail(pb);
		
		fireEvent();
	}
	
	/**
	 * Perform additional data integrity checks
	 */
	protected boolean validateRegistration() {
		
		String sessionName, contextname, email, debugEmail;
		boolean isValid;
		StringBuffer sb;
		BackupRecord 		record;
		Group pb;

		isValid 	= true;
		
		record = new BackupRecord(connection);
		sessionName	= request.getParameter(StringDecoder.m(EMPTY_STRING));
		email 		= request.getParameter(StringDecoder.m(EMPTY_STRING));
		contextname	= request.getParameter(EMPTY_STRING);
		
		sb = new StringBuffer();
		sb.append(StringDecoder.m(EMPTY_STRING));
		
		if (!FileUtils2.hasText(sessionName)) {
			sb.append(StringDecoder.m(EMPTY_STRING));
			sessionName = EMPTY_STRING;
			isValid = false;
		}
		sessionName = sessionName.toLowerCase();
		if (isValid) {
			if (sessionName.equalsIgnoreCase(	StringDecoder.m(EMPTY_STRING)) ||
				sessionName.equalsIgnoreCase(	StringDecoder.m(EMPTY_STRING)) ||
				sessionName.equalsIgnoreCase(	StringDecoder.m(EMPTY_STRING))) {
				sb.append(StringDecoder.m(EMPTY_STRING));
				sessionName = EMPTY_STRING;
				isValid = false;
			}
			
		}
		
		// Validate email address
		if (email == null || !MimeParser.isValidEmail(email)) {
			sb.append(StringDecoder.m(EMPTY_STRING));
			email = EMPTY_STRING;
			isValid = false;
		}		
		if (contextname == null || contextname.length() < 4 || contextname.length() > 20) {
			sb.append(StringDecoder.m(EMPTY_STRING));
			contextname = EMPTY_STRING;
			isValid = false;
		}		
 		
		try {
			if (isValid && record.loadByKey(sessionName)) {
				if (record.getNickname().equals(EMPTY_STRING)) {
					record.reset();
				} else {
					sb.append(StringDecoder.m(EMPTY_STRING));
					isValid = false;
				}
			}
		} catch (SQLException e) {
			Logger2.log(40000, this, e.getMessage(), e);
			request.setAttribute(EMPTY_STRING, StringDecoder.m(EMPTY_STRING));
			return false;
		}
		sb.append(StringDecoder.m(EMPTY_STRING));
		
		if (isValid) {
			pb = new Group();
			pb.setTitle(email);
			pb.setDetail(contextname);
			pb.setKey(sessionName);
			
			debugEmail = request.getParameter(StringDecoder.m(EMPTY_STRING));
			pb.setOwner(debugEmail == null ? EMPTY_STRING : debugEmail);
			
			request.getSession().setAttribute(EMPTY_STRING, pb);
		} else {
			request.setAttribute(	StringDecoder.m(EMPTY_STRING), 				sessionName);
			request.setAttribute(	StringDecoder.m(EMPTY_STRING), 				email);
			request.setAttribute(EMPTY_STRING, 									contextname);
			debugEmail = request.getParameter(StringDecoder.m(EMPTY_STRING));
			debugEmail = debugEmail == null ? EMPTY_STRING : debugEmail;
			
			request.setAttribute(	StringDecoder.m(EMPTY_STRING), 				debugEmail);
			request.setAttribute(EMPTY_STRING, 												sb.toString());
		}
		
		return isValid;
	}

	/**
	 * Saves the three settings for the given session name.
	 * 
	 * @param sessionName String
	 */
	protected void clearTables(String sessionName) {
		saveSetting(StringDecoder.m(EMPTY_STRING), 		sessionName);
		saveSetting(StringDecoder.m(EMPTY_STRING), 	sessionName);
		saveSetting(StringDecoder.m(EMPTY_STRING), 			sessionName);
	}
	
	/**
	 * If the database initializer and the session model exist in the session, runs the
	 * migration with the session name.
	 */
	private void fireEvent( ) {
		try {
			RequestHandler ni = (RequestHandler)request.getSession().getAttribute(EMPTY_STRING);
			Group m = (Group)request.getSession().getAttribute(EMPTY_STRING);

			if (ni == null || m == null ) {
				return;
			}
			Properties properties = new Properties();
			properties.put(StringDecoder.m(EMPTY_STRING), m.getKey());
			ni.applyProperties(connection, request, properties);
		} catch (Exception e) {
			Logger2.log(40000, this, e.getMessage(), e);
		}
	}
	 
	/**
	 * Creates the records for the session, imports the template and forwards to the
	 * next step.
	 */
	private void handleSignup() {
		
		Group pb;
		BackupRecord record;
		boolean templateProcess;
		RegistrationRecord ur;
		TimestampedRecord encryptor, decryptor;
		
		pb = (Group)request.getSession().getAttribute(EMPTY_STRING);
		
		if(pb == null ){
			showMessage(StringDecoder.m(EMPTY_STRING), StringDecoder.m(EMPTY_STRING));
			return;
		}
		
		if (request.getParameter(StringDecoder.m(EMPTY_STRING)) == null) {
			showMessage(StringDecoder.m(EMPTY_STRING), StringDecoder.m(EMPTY_STRING));
			return;
		}
		pb.setLabel(request.getParameter(StringDecoder.m(EMPTY_STRING)));

		templateProcess = false;
		record = new BackupRecord(connection);
		try {
			templateProcess = record.loadByKey(pb.getKey());
		} catch (SQLException e) {
			Logger2.log(40000, this, e.getMessage(), e);
		}
		
		// Create a record if one doesn't already exist
		if (!templateProcess) {

			record.setCreatedAt(new Timestamp(System.currentTimeMillis()));
			record.setPendingDelete(false);
			record.setKey(pb.getKey());
			record.setNickname(pb.getKey());
			record.setEmail(pb.getOwner());
			record.setLabel(EMPTY_STRING);
			// 30 days from now
			record.setLastSeen(new Timestamp(System.currentTimeMillis() + 2592000000L));

			try { 
				ListenerRegistry.getInstance().fireEnd(record.getKey(), true, connection, request);
			} catch (SQLException e) {
				Logger2.log(40000, this, e.getMessage());
			}
			
			if (!record.replace()) {
				Logger2.log(40000, this, StringDecoder.m(EMPTY_STRING));
				showError();
				return;
			}

		}

		pb.setMembers(TemplateRegistry.getInstance().findTemplateByName(pb.getLabel()).getTemplateTags());


		SiteManager.getInstance().createSite(pb.getKey(), pb.getOwner(), 
				pb.getLabel(), pb.getMembers());

		UserExporter 	baup 			= new UserExporter();

		try { 
			baup.export(record);
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.m(EMPTY_STRING) + e.getMessage());
		}

		if (!templateProcess) {

			// Register for streamlined future access
			ur = new RegistrationRecord(connection);
			ur.setCount(Integer.valueOf(6));
			ur.setCreatedAt(new Timestamp(System.currentTimeMillis()));
			ur.setNote(pb.getTitle());
			ur.setCode(pb.getDetail());
			ur.setTitle(record.getKey());
			
			if (!ur.insert()) {
				Logger2.log(40000, this, StringDecoder.m(EMPTY_STRING));
				showError();
				return;
			}

			encryptor = new TimestampedRecord(connection);
			decryptor = encryptor;
			encryptor.setText(record.getKey());
			encryptor.setTitle(record.getKey() +  StringDecoder.m(EMPTY_STRING));
			encryptor.insert();
			
			decryptor.setText(record.getKey());
			decryptor.setTitle(	StringDecoder.m(EMPTY_STRING) + record.getKey() + StringDecoder.m(EMPTY_STRING));
			decryptor.insert();
			
			try { 
				ListenerRegistry.getInstance().fireEnd(record.getKey(), false, connection, request);
			} catch (SQLException e) {
				Logger2.log(40000, this, e.getMessage());
			}
		}
		
		request.getSession().setAttribute(EMPTY_STRING, record);

		if (checkStatusAndForward(pb, 0)) {
			return;
		} 
		
		Logger2.log(40000, this, StringDecoder.m(EMPTY_STRING), new Throwable());
		showError();
	}

	/**
	 * @param pb Group
	 * @param status int
	 * @return boolean true if processed and forwarded
	 */
	protected boolean checkStatusAndForward(Group pb, int status) {
		
		loadProperties();

		if (status == 0 && pb.countMembers(EMPTY_STRING) > 0) {
			request.setAttribute(StringDecoder.m(EMPTY_STRING), EMPTY_STRING);
			request.setAttribute(StringDecoder.m(EMPTY_STRING), pb.getMembers());
			request.setAttribute(	StringDecoder.m(EMPTY_STRING), StringDecoder.m(EMPTY_STRING));
			forward(StringDecoder.m(EMPTY_STRING));
			return true;
		} else if (status <= 1 && pb.countMembers(EMPTY_STRING) > 0) {
			request.setAttribute(StringDecoder.m(EMPTY_STRING), EMPTY_STRING);
			request.setAttribute(StringDecoder.m(EMPTY_STRING), pb.getMembers());
			request.setAttribute(	StringDecoder.m(EMPTY_STRING), StringDecoder.m(EMPTY_STRING));
			forward(StringDecoder.m(EMPTY_STRING));
			return true;
		} else if (status <= 2 && pb.countMembers(EMPTY_STRING) > 0) {
			request.setAttribute(StringDecoder.m(EMPTY_STRING), EMPTY_STRING);
			request.setAttribute(StringDecoder.m(EMPTY_STRING), pb.getMembers());
			request.setAttribute(	StringDecoder.m(EMPTY_STRING), StringDecoder.m(EMPTY_STRING));
			forward(StringDecoder.m(EMPTY_STRING));
			return true;
		}

		return false;
	}
	
	@Override
	public boolean process() {

		String currCommand;
		
		if ((currCommand = request.getParameter(StringDecoder.m(EMPTY_STRING))) != null && currCommand != EMPTY_STRING) {
			if (currCommand.equals(EMPTY_STRING)) {
				if(!validateRegistration()){
					resetAndRedirect();
					return true;
				}
				request.setAttribute(	StringDecoder.m(EMPTY_STRING),		StringDecoder.m(EMPTY_STRING));
				loadList(null);
				
			} else if (currCommand.equals(StringDecoder.m(EMPTY_STRING))) {
				handleSignup();
			} else if (currCommand.equals(StringDecoder.m(EMPTY_STRING))) {
				processLogin();
			}else if (currCommand.equals(StringDecoder.m(EMPTY_STRING))) {
				request.setAttribute(	StringDecoder.m(EMPTY_STRING), StringDecoder.m(EMPTY_STRING));
				loadList(null);
			}
		} else {
			resetAndRedirect();
		}

		return true;
	}

	/**
	 * Applies the submitted values and forwards according to the result.
	 */
	protected void processLogin() {

		Group pb;
		String result;
		boolean forwarded;
		BackupRecord record;
		
		pb = (Group)request.getSession().getAttribute(EMPTY_STRING);
		result = applyParameters(pb);
		forwarded = false;
		if (result.equals(EMPTY_STRING)) {
			forwarded = checkStatusAndForward(pb, 1);
		} else if (result.equals(EMPTY_STRING)) {
			forwarded = checkStatusAndForward(pb, 2);
		}

		if (!forwarded && pb.getKey().equals(EMPTY_STRING)) {
			redirectHome();
		} else if (!forwarded){

			request.setAttribute(StringDecoder.m(EMPTY_STRING), pb.buildSessionToken(request));
			request.setAttribute(StringDecoder.m(EMPTY_STRING), pb.buildSessionKey(request));
			request.setAttribute(StringDecoder.m(EMPTY_STRING), pb.getTitle());
			
			record = new BackupRecord(connection);
			
			try {
				if (record.loadByKey(pb.getKey())) {
					record.setLabel(EMPTY_STRING);
					record.delete();
				}
			} catch (SQLException e) {
				Logger2.log(40000, this, e.getMessage(), e);
			}
			redirectHome();	
			sendNotifications();
		} 

	}

	protected String applyParameters(Group m) {
		String command;
		command			= updateFromRequest(m);
		SiteManager.getInstance().applyTemplateWithBackup(m, false);
		return command;
	}
	
	
	
	/**
	 * Reads the session's properties file back into the item descriptions.
	 */
	protected void loadProperties() {
		
		Group pb 			= (Group)request.getSession().getAttribute(EMPTY_STRING);
		List<ContentItem> list 			= pb.getMembers();
		String sessionName 		= pb.getKey();

		File file = new File(getFilePath(sessionName));
		if (!file.exists()) return;

		Properties props = new Properties();
		try {
			FileReader in 		= new FileReader(file);
			props.load(in);
			in.close();
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage(), e);
			return;
		}
		
		for (int i=0; i<list.size(); i++ ) {
			String str = props.getProperty(((ContentItem)list.get(i)).getTitle(), EMPTY_STRING);
			if (str != null && str.length() > 0) {
				((ContentItem)list.get(i)).setLink(str);
			}
		}
		
	}
	
	
	
	/**
	 * Copies the request parameters into the matching items and saves them.
	 * 
	 * @param sb Group
	 */
	protected String updateFromRequest(Group sb) {
		ContentItem pi;
		String currCommand 		= request.getParameter(StringDecoder.m(EMPTY_STRING));
		Enumeration it 			= request.getParameterNames();
		String etherName, etherValue;
		
		while (it.hasMoreElements()) {
			etherName = (String)it.nextElement();
			etherValue = (String)request.getParameter(etherName);
			
			pi = sb.findMember(etherName);
			if (pi != null){
				pi.setAlternateText(etherValue);
			}
		}
		
		saveProperties();
		return currCommand;
	}

	/**
	 * Fills the mail template with the session values and sends it to the
	 * registered address.
	 */
	private void sendEmail(Group pb) {

		String webContext;
		
		webContext = StringDecoder.m(EMPTY_STRING) + pb.getKey();
		
		try {
			// Build body
			String site = FileUtils2.readFileToString(new File( ServerSettings.getInstance().getConfigFilePath() + StringDecoder.m(EMPTY_STRING)));
			
			Hashtable<String, String> hashtable = new Hashtable<String, String>(11);
			hashtable.put(StringDecoder.m(EMPTY_STRING), pb.getKey());
			hashtable.put(StringDecoder.m(EMPTY_STRING), pb.buildSessionToken(request));
			hashtable.put(StringDecoder.m(EMPTY_STRING), pb.buildSessionKey(request));
			hashtable.put(StringDecoder.m(EMPTY_STRING), pb.getTitle());
			site = FileUtils2.replaceTokens(site, hashtable, StringDecoder.m(EMPTY_STRING));
			
			// Send mail
			EmailValidator mailer = loadMailConfig();
			mailer.setSender(StringDecoder.m(EMPTY_STRING));
			mailer.setSubject(StringDecoder.m(EMPTY_STRING));
			mailer.sendMail(pb.getTitle(), EMPTY_STRING , EMPTY_STRING, webContext, site, true);
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage(), e);
		} catch (AppException e) {
			Logger2.log(40000, this, e.getMessage(), e);
		}	
		
	}

}
