/*
 * Dispatches manager commands, chosen by a method request parameter, to handlers that add, save,
 * remove and refresh mount points, set per-item permission bits, return the registry summary or
 * send a mail transfer. processRequest lets the login method through first. Every other method
 * needs the session attribute that handleLogin sets once the client address passes validateUser
 * and the credentials carry access bit 2. Handlers validate their parameters, change the shared
 * ArchiveRegistry singleton, save it where they call save, and reply through sendResponse. Status
 * 1 means success, -1 a failed operation, -2 not authorised, -3 no method, and -6 or -7 a rejected
 * parameter.
 */
package com.velronia.wefmanager.servlet;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.model.UserManager;
import com.velronia.mail.attach.MimeParser;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.util.NetworkUtils;
import com.velronia.util.ClientAddressResolver;
import com.velronia.errors.AppException;
import com.velronia.wefmanager.action.MailSendPage;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;
import com.velronia.wefmanager.client.ConstantCodes;

import java.io.File;
import java.io.IOException;

import unnamed.StringDecoder;

public class ManagerCommandServlet 
					extends 	AbstractPage 
					implements 	ConstantCodes 
{
	/**
	 * sendResponse stores status, data and message under these keys before it forwards, so
	 * whatever reads the forwarded request must use the same keys.
	 */
	static final String	statusAttr			= "";
	static final String	dataAttr 			= "";
	static final String	messageAttr 		= "";
	protected final static String redirectAttr= "";

	/**
	 * Validates that the client is a local address or is listed in the user registry
	 */
	private boolean validateUser()
	{
		// Local addresses pass without a registry lookup. Any other address must match an entry in
		// UserRegistry, and a rejected address is logged at level 20000.
		String ip = ClientAddressResolver.getClientAddress(request);
		if (NetworkUtils.isLocalAddress(ip)){
			return true;
		}
		if ( UserRegistry.getInstance().containsUser(ip) == false){
			Logger2.log(20000, this, StringDecoder.decode("") + ip );
			return false;
		}
		return true;
	}

	private boolean handleLogin() {
		String uid, pass;
		uid	 	= request.getParameter("uid");  			//$NON-NLS-1$
		pass	= request.getParameter("");  				//$NON-NLS-1$
		
		// The address check runs before the credentials are read, so an unlisted remote client
		// gets -2 even with a correct uid and password.
		if (	validateUser() == false ){
			return sendResponse( -2,	StringDecoder.decode(""), "");  		//$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if ( 	uid == null 
				|| 
				pass == null){
			return sendResponse( -2, StringDecoder.decode(""), "");  	//$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// checkAccess also receives the request, so the result may depend on more than uid and
		// password.
		int access = UserManager.getInstance().checkAccess( uid, pass, request);
		// Access must be positive and have bit 2 set. For example, 3 (binary 11) and 6 (110) pass,
		// 1 fails the bit test, and 0 or a negative value fails before the bit is tested.
		if (access <= 0 || ((access & 2) == 2) == false) {
			return sendResponse( -2,	 StringDecoder.decode(""),  "");  	// Failed login 			//$NON-NLS-1$ //$NON-NLS-2$
		}

		// processRequest compares this session attribute on every later call, so without it every
		// non-login method is answered with -2.
		request.getSession().setAttribute( "",   StringDecoder.decode(""));  	//$NON-NLS-1$ //$NON-NLS-2$
		return sendResponse( 1,  "",  "");  							//$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Creates a mount point from the request parameters
	 */
	private boolean handleAddMountPoint() {
		/*
		 * Retrieve Parameters
		 */
		String mountingPointName	= request.getParameter(StringDecoder.decode(""));  		//$NON-NLS-1$
		String rootPath				= request.getParameter(StringDecoder.decode(""));  		//$NON-NLS-1$
		String primaryMailbox		= request.getParameter(StringDecoder.decode(""));  		//$NON-NLS-1$
		String additionalMailboxes	= request.getParameter(StringDecoder.decode(""));		 //$NON-NLS-1$
		String maxFileSize			= request.getParameter(StringDecoder.decode(""));  		//$NON-NLS-1$
		String exclusionPattern		= request.getParameter("");  	//$NON-NLS-1$
		// Guest and enabled are true only when the parameter is present and equals the decoded
		// constant ignoring case, so an absent parameter means false.
		boolean guest				= request.getParameter(StringDecoder.decode("")) != null 	//$NON-NLS-1$
												&&
										request.getParameter(StringDecoder.decode(""))		 		//$NON-NLS-1$		
												.equalsIgnoreCase(StringDecoder.decode(""));					 										//$NON-NLS-1$
		boolean enabled				= request.getParameter(StringDecoder.decode("")) != null 	//$NON-NLS-1$
												&&
										request.getParameter(StringDecoder.decode(""))		 		//$NON-NLS-1$
												.equalsIgnoreCase(StringDecoder.decode(""));

		/*
		 * Validate
		 */
		if (          		  	mountingPointName == null 
										|| 
				mountingPointName.isEmpty() ){
			return sendResponse( -6,StringDecoder.decode(""), "");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (                	rootPath == null 
										|| 
								rootPath.isEmpty()){
			return sendResponse( -6, StringDecoder.decode(""),  "");  	//$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// The name goes to the registry lower-cased, so "Sales" and "sales" reach addOrUpdate as
		// the same name.
		String lowerName 	= mountingPointName.toLowerCase();

		if (                	primaryMailbox == null 
										|| 
								primaryMailbox.isEmpty()){
			return sendResponse( -6, 	StringDecoder.decode(""),  "");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		
		// A null mailbox list always falls back to the lower-cased name. An empty list falls back
		// only when the name is an email address, so for example an empty list with the name
		// "archive" stays empty.
		if (                	additionalMailboxes == null 
										||
								( additionalMailboxes.isEmpty() == true && MimeParser.isEmailAddress(lowerName) == true)){
			additionalMailboxes	= lowerName;
		}

		// A missing pattern takes the configured value only when that setting exists; otherwise
		// null or empty is passed on unchanged.
		if ((exclusionPattern 	== null || exclusionPattern.isEmpty()) && Settings.getInstance().hasParameter("")){
			exclusionPattern	= Settings.getInstance().getString("");
		}
		
		
		/*
		 * Initialize or Create
		 */
		int result = ArchiveRegistry
				   .getInstance()
				   .addOrUpdate(primaryMailbox, lowerName, lowerName, rootPath, null, 
						    					  		  additionalMailboxes,		 
						                              0,
						                              maxFileSize, 
						                              exclusionPattern,
						                              guest, enabled, 0 );
		// Only -1 from addOrUpdate counts as failure; any other result goes on to save and reply
		// with success.
		if (result == -1){
			return sendResponse( -1, 	StringDecoder.decode(""), "");  	//$NON-NLS-1$ //$NON-NLS-2$
		}
		/*
		 * Save Settings
		 */
		ArchiveRegistry.getInstance().save();  
		
		return replySuccess();		
	}

	private boolean handleUpdatePermissions() {
		/*
		 * Retrieve Parameters
		 */
		String mountingPointName	= request.getParameter(StringDecoder.decode("")); 	//$NON-NLS-1$
		String path					= request.getParameter(StringDecoder.decode("")); 	//$NON-NLS-1$
		// -1 is the fallback given to toInt for a missing or unparsable value and is rejected as
		// missing (-6). Zero grants nothing and is rejected separately with -7.
		int permissionBits			= FileUtils2.toInt( request.getParameter(StringDecoder.decode("")),  -1);	//$NON-NLS-1$
		/*
		 * Validate
		 */
		if (          		  mountingPointName == null 
										|| 
				mountingPointName.isEmpty() ){
			return sendResponse( -6, StringDecoder.decode(""), "");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (                  path == null 
										|| 
								path.isEmpty()){
			return sendResponse( -6, StringDecoder.decode(""), "");  //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (permissionBits == -1){
			return sendResponse( -6, StringDecoder.decode(""), "");  //$NON-NLS-1$ //$NON-NLS-2$
		}else{
			if (permissionBits == 0){
				return sendResponse( -7, StringDecoder.decode(""),  "");  	//$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		/*
		 * Initialize or Create
		 */
		CacheItem cacheItem	= ArchiveRegistry.getInstance().findItem(path, (ArchiveFolder) null);
		// The item is found by path across the whole registry (the folder argument is null), and
		// the folder by mount point name. Both must exist before any policy changes.
		ArchiveFolder cacheFolder = ArchiveRegistry.getInstance().findFolder(mountingPointName);
		if (cacheItem == null) {
			return sendResponse( -7, StringDecoder.decode(""),  ""); 		// Folder or file is invalid  //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (cacheFolder == null) {
			return sendResponse( -7, StringDecoder.decode(""),  "");  		//$NON-NLS-1$ //$NON-NLS-2$
		}

		
		// Unlike the other flags, enabled defaults to true: it is false only when the parameter is
		// present and equals the constant ignoring case.
		boolean enabled		= request.getParameter(StringDecoder.decode(""))		== null		//$NON-NLS-1$
												|| 
							  !request.getParameter(StringDecoder.decode(""))		.equalsIgnoreCase("");	//$NON-NLS-1$	//$NON-NLS-2$

		// Bit layout: 1 write, 2 create, 4 delete, 8 rename, 16 replace, 32 overwrite, 64 setGUP.
		// For example, 13 = 1+4+8 grants write, delete and rename. applyPolicy takes these in a
		// different order than the bits, so match them by name when editing the call.
		boolean allowWrite 	= (permissionBits & 1) 	== 1;		
		boolean allowCreate = (permissionBits & 2) 	== 2;		
		boolean allowReplace= (permissionBits & 16) == 16;		
		boolean allowDelete = (permissionBits & 4) 	== 4;		
		boolean allowRename = (permissionBits & 8) 	== 8;		
		boolean allowOverwrt= (permissionBits & 32) == 32;		
		boolean allowSetGUP = (permissionBits & 64) == 64;		
		
		/*
		 * 	Update policy
		 */
		cacheFolder.applyPolicy(cacheItem, allowWrite, allowCreate, enabled, allowReplace, allowDelete, allowOverwrt, allowRename, allowSetGUP);
		
		/*
		 * Save Settings
		 */
		ArchiveRegistry.getInstance().save(); 
		
		return replySuccess();
	}

	/**
	 * Parameters:
	 * 		mountingPointName (String)
	 * 		enabled (boolean)
	 * 		rootPath (String)
	 */
	private boolean handleSaveMountPoint() {
		/*
		 * Retrieve Parameters
		 */
		String mountingPointName	= request.getParameter(StringDecoder.decode("")); 		//$NON-NLS-1$
		String rootPath				= request.getParameter(StringDecoder.decode("")); 		//$NON-NLS-1$
		boolean enabled				= request.getParameter(StringDecoder.decode("")) 		!= null //$NON-NLS-1$
										&& 
									  request.getParameter(StringDecoder.decode(""))		.equalsIgnoreCase(StringDecoder.decode("")); //$NON-NLS-1$ 		//$NON-NLS-2$
		boolean directory			= request.getParameter(StringDecoder.decode("")) 		!= null //$NON-NLS-1$ 		//$NON-NLS-2$
										&& 
									  request.getParameter(StringDecoder.decode(""))		.equalsIgnoreCase(StringDecoder.decode(""));	 //$NON-NLS-1$ 		//$NON-NLS-2$
		boolean visible				= request.getParameter(StringDecoder.decode("")) 		!= null //$NON-NLS-1$ 		//$NON-NLS-2$ 		//$NON-NLS-3$
										&& 
									  request.getParameter(StringDecoder.decode(""))		.equalsIgnoreCase(StringDecoder.decode("")); //$NON-NLS-1$ 		//$NON-NLS-2$
		boolean overwrite			= request.getParameter(StringDecoder.decode(""))			!= null 		//$NON-NLS-1$ 		//$NON-NLS-2$
											&& 
									  request.getParameter(StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode("")); 		//$NON-NLS-1$ 		//$NON-NLS-2$

		/*
		 * Validate
		 */
		if (          		  mountingPointName == null || mountingPointName.trim().length() == 0){
			return sendResponse( -6, StringDecoder.decode(""), ""); 			//$NON-NLS-1$ //$NON-NLS-2$
		}
		
		if (                  rootPath == null || rootPath.trim().length() == 0){
			return sendResponse( -6, StringDecoder.decode(""), ""); 			//$NON-NLS-1$ //$NON-NLS-2$
		}
	
		// When the global setting is off, visible is forced to false whatever the request asked.
		if (Settings.getInstance().getBoolean("") == false) { 			//$NON-NLS-1$
			visible	= false;
		}
		
		/*
		 * Initialize or Create
		 */
		mountingPointName	= mountingPointName.trim();
		// Validation used trimmed lengths, so whitespace-only values were already rejected. The
		// trimmed values are the ones looked up, created on disk and stored.
		rootPath			= rootPath.trim();
		
		// The lookup happens before the directory is created, so a failed mkdirs returns before
		// the registry is touched.
		CacheItem	cacheItem	= ArchiveRegistry.getInstance().find(mountingPointName);
		File fRootPath			= new File(rootPath);
		if ( 	fRootPath.exists() == false ){
	    	Logger2.log(20000, this, StringDecoder.decode("") + mountingPointName + StringDecoder.decode("") + rootPath );  		//$NON-NLS-1$	 //$NON-NLS-2$					 //$NON-NLS-3$
			
			// mkdirs creates any missing parents as well. If it fails the request ends with -1 and
			// no entry is added or changed.
			if ( fRootPath.mkdirs() == false ){
				return sendResponse( -1, StringDecoder.decode(""), ""); 	// Mount path is invalid //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		

		// A new entry receives all four flags. An existing entry updates only root path, enabled,
		// directory and visible, so the overwrite flag takes effect only on creation.
		if (cacheItem == null) {
		    ArchiveRegistry.getInstance().addMountPoint		(mountingPointName, rootPath, enabled, directory, visible, overwrite);
		}else{
			cacheItem.setRootPath(rootPath);
			cacheItem.setEnabled (enabled);
			cacheItem.setDirectory(directory);
			cacheItem.setVisible(visible);
		}

		
		/*
		 * Save Settings
		 */
		if ( ArchiveRegistry.getInstance().save() ){
			return replyWithList();  
		}else{
			return sendResponse( -1, StringDecoder.decode(""), ""); 		//List cannot be saved //$NON-NLS-1$ //$NON-NLS-2$
		}
	}


	@Override
	public boolean processRequest() 
	{
		String mthd = request.getParameter(StringDecoder.decode(""));  // Method //$NON-NLS-1$
		/*
		 * Validate
		 */
		if (mthd == null) {
			return sendResponse( -3, StringDecoder.decode(""), ""); 	// Method is missing //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Login is handled before the session check so that a client without a session can obtain
		// one.
		if (mthd.equals(StringDecoder.decode(""))){
			return handleLogin();
		}
		
	
		// The session is alive only when the attribute's string form equals the decoded constant
		// set by handleLogin.
		Object obj 		= request.getSession().getAttribute("");  	//$NON-NLS-1$
		boolean alive 	= ( obj != null						&&		
					  	 obj.toString().equals(StringDecoder.decode(""))	);
		
		if (alive){
			// This method is answered with the summary and no other action. When the session is
			// not alive, every non-login method stops here with -2.
			if (mthd.equals(StringDecoder.decode(""))){  // Simply reply with success 
				return replySuccess();
			}
		}else{
			return sendResponse( -2,  StringDecoder.decode(""),  "");  								//$NON-NLS-1$ //$NON-NLS-2$
		}		

		
		// Two method names lead to the same add handler.
		if ( mthd.equals(StringDecoder.decode("")) || mthd.equals(StringDecoder.decode(""))){
			return handleAddMountPoint();
			
		}else if (  mthd.equals(StringDecoder.decode(""))){
			return handleUnmount();
			
		}else if (  mthd.equals(StringDecoder.decode(""))){
			return replyWithList();
		}else if (  mthd.equals(StringDecoder.decode(""))){
			return handleSaveMountPoint();
		}else if (  mthd.equals(StringDecoder.decode(""))){
			return handleRemoveMountPoint();
		}else if (  mthd.equals(StringDecoder.decode(""))){
			return handleUpdatePermissions();
		}else if (  mthd.equals(StringDecoder.decode(""))){
			return handleTransfer();
		}

		// An unrecognised method name sends no response, yet still returns true.
		return true;
	}


	/**
	 * IOException and AppException are both logged at level 40000, and their message is returned
	 * as the -1 message. Any other exception leaves this method uncaught.
	 */
	private boolean handleTransfer() {
		String to			= request.getParameter(StringDecoder.decode(""));		//$NON-NLS-1$
		String message		= request.getParameter(StringDecoder.decode(""));		//$NON-NLS-1$
		boolean isBase64	= request.getParameter(StringDecoder.decode(""))	!= null	 					//$NON-NLS-1$
								&&
							  request.getParameter(StringDecoder.decode(""))	.equalsIgnoreCase("");	//$NON-NLS-1$ 		//$NON-NLS-2$
		int expiryDays		= FileUtils2.parseInt(request.getParameter(StringDecoder.decode("")));
		MailSendPage	sendMessage	= new MailSendPage();
		
		try {
			/*
			 * Send email
			 */
			sendMessage.sendEmail(to, message, isBase64, expiryDays);

			return sendResponse( 1, "", ""); 		//$NON-NLS-1$ //$NON-NLS-2$
		
		}catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage() ); 				//$NON-NLS-1$ //$NON-NLS-2$
			return sendResponse(-1, e.getMessage(), ""); 		//$NON-NLS-1$ //$NON-NLS-2$
		}catch (AppException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage() );		//$NON-NLS-1$ //$NON-NLS-2$
			return sendResponse(-1, e.getMessage(), ""); 		//$NON-NLS-1$ //$NON-NLS-2$
		}
		
	}

	/**
	 * Produces the same reply as replyWithList: status 1 with the registry summary as data.
	 */
	private boolean replySuccess() {
		return sendResponse( 	1, "",  ArchiveRegistry.getInstance().getSummary());  	//$NON-NLS-1$ //$NON-NLS-2$
	}


	/**
	 * Stores status, data and message as request attributes and forwards to the response page.
	 */
	protected boolean sendResponse(int status, String message, String data) {
		// Status is stored as a string, for example -6 becomes "-6".
		request.setAttribute( 	statusAttr, 	status + "");  				//$NON-NLS-1$
		request.setAttribute( 	dataAttr, 		data);  
		request.setAttribute( 	messageAttr, 	message);  
		
		// The attributes must be set before the forward, which is why it comes last. Returning
		// true lets every handler pass this result straight back as processRequest's result.
		forward( StringDecoder.decode( "" )  );  								//$NON-NLS-1$
		
		return true;
	}
	
	private boolean handleRemoveMountPoint() {
		/*
		 * Retrieve Parameters
		 */
		String mountingPointName	= request.getParameter(StringDecoder.decode(""));	//$NON-NLS-1$
		/*
		 * Remove and save
		 */
		if (                mountingPointName == null || mountingPointName.trim().length() == 0){
			return sendResponse( -6, StringDecoder.decode(""), "");  //$NON-NLS-1$ //$NON-NLS-2$
		} 

		// The registry is saved only when the removal reports success. The name is passed
		// untrimmed, although validation looked at its trimmed length.
		if ( ArchiveRegistry.getInstance().remove(mountingPointName)) {
			ArchiveRegistry.getInstance().save();					

			return replyWithList();
		}else{
			// The failure message wraps the requested name between two decoded fragments.
			return sendResponse( -1, 
					  			 StringDecoder.decode("") + mountingPointName + StringDecoder.decode(""),   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					  			 "");  //$NON-NLS-1$
		}
		
	}

	private boolean replyWithList() 
	{
		return sendResponse( 1, "",  ArchiveRegistry.getInstance().getSummary());  //$NON-NLS-1$ //$NON-NLS-2$
	}

	private boolean handleUnmount() {
		/*
		 * Retrieve Parameters
		 */
		String mountingPoint	= request.getParameter(StringDecoder.decode("")); 		//$NON-NLS-1$
		if (                mountingPoint == null || mountingPoint.isEmpty()){
			// A missing mount point here gives -7 rather than the -6 the other handlers use.
			return sendResponse( -7, StringDecoder.decode(""), ""); 		//$NON-NLS-1$ //$NON-NLS-2$
		} 
		
		// Unlike the other changing handlers, this one does not call save afterwards.
		ArchiveRegistry
			.getInstance()
			.refresh(mountingPoint, true);  
		return replySuccess();  
	}

}
