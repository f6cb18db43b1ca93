/*
 * GWT RPC servlet behind the upload service. It builds the client's UploadConfig from system
 * properties, static paths and session attributes. It also files uploaded file lists and log
 * messages under the caller's HTTP session id in the shared SessionRegistry, and reports that
 * session's transfer state as a TransferStatus. basePath, appName and baseUrl are static, so they
 * are shared by every instance; they are set through the static setters and are empty strings
 * until then. The RPC methods read the current call's request through getThreadLocalRequest.
 */
package com.velronia.quickshare;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.velronia.common.session.SessionEntry;
import com.velronia.common.session.SessionRegistry;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.transfer.TransferStatus;
import com.velronia.transfer.UploadConfig;
import com.velronia.transfer.UploadService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class QuickShareService extends RemoteServiceServlet implements
	UploadService,	QuickShareKeys {
	
	public static final String EMPTY = ""; //$NON-NLS-1$
	private static String basePath = EMPTY;
	private static String appName = EMPTY;
	private static String baseUrl = EMPTY;

	/**
	 * clId and logLevel are ignored; only the message is filed, under the session id.
	 */
	@Override
	public void logMessage(String clId, String logLevel, String msg) {
		String sessionId = getThreadLocalRequest().getSession().getId();
		
		SessionRegistry.getInstance().logMessage( sessionId, msg );
	}
	
	 
	
	/**
	 * Builds the upload configuration from the system properties and the session.
	 */
	@Override
	public UploadConfig  getConfig() {
	
		String BaseURL = EMPTY;
		final String url_host = getThreadLocalRequest().getHeader(StringDecoder.decode(""));			 //$NON-NLS-1$
		// With a host header the configured prefix is used, unless it equals the marker value
		if (url_host != null && !(url_host.length() <= 0)
				&& (BaseURL = System.getProperty( EMPTY , StringDecoder.decode(""))) != null
				&& BaseURL.equalsIgnoreCase(StringDecoder.decode(""))) { //$NON-NLS-1$
			BaseURL = EMPTY;
		}
		
		// The flag is true when the property, or its decoded default when unset, equals the
		// decoded value, ignoring case.
		final boolean multipleFiles = System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Each URL is the prefix joined to one static path: the base URL uses basePath, the
		// failure URL uses baseUrl, and the success URL uses appName. With an empty prefix and
		// basePath "/up/", the base URL is "/up/".
		String base = BaseURL + basePath;
		final UploadConfig config = new UploadConfig();
		config.setBaseUrl( base );
		config.setFailureUrl( BaseURL + QuickShareService.baseUrl );
		config.setSuccessUrl( BaseURL + QuickShareService.appName );
		config.setMultipleFiles( multipleFiles );
		config.setDragLabel(System.getProperty(StringDecoder.decode(""),
				StringDecoder.decode("")));
		config.setUploadLabel(System.getProperty(StringDecoder.decode(""),
				StringDecoder.decode("")));
		config.setDescription(System.getProperty(StringDecoder.decode(""),
				StringDecoder.decode("")));
		config.setDescriptionVisible(System.getProperty(
				StringDecoder.decode(""), StringDecoder.decode(""))
				.equalsIgnoreCase(StringDecoder.decode("")));
		config.setUploadTarget(StringDecoder.decode(""));

		// Session attributes choose the mode. The first one present forces multiple files and
		// hides the description, and the second forces multiple files and shows it. Otherwise the
		// property-based settings above stand and only the session id is set.
		if ( getThreadLocalRequest().getSession().getAttribute( "" ) != null) {
			config.setSessionId(StringDecoder.decode(""));
			config.setDescriptionVisible(false);
			config.setMultipleFiles(true);
		} else if (getThreadLocalRequest().getSession().getAttribute( "" ) != null ) {
			config.setSessionId(StringDecoder.decode("") );
			config.setDescriptionVisible(true);
			config.setMultipleFiles(true);
		} else {
			config.setSessionId(StringDecoder.decode("") );
		}
		
		// Stamp a value once per JVM and hand it out as the salt
		if ( System.getProperty(StringDecoder.decode("") ) == null  ) {
			System.setProperty( StringDecoder.decode(""), System.currentTimeMillis() + EMPTY );
		}
		// Once the property exists it is reused, so every later config in the JVM gets the same
		// millisecond value as its salt.
		config.setSalt( System.getProperty(StringDecoder.decode("")) + EMPTY );

		return config;
	}
	
	/**
	 * Uses GWT's default lookup when the decoded debug property matches, or when the request URL
	 * starts with moduleBaseURL; only the request URL is lower-cased before that comparison.
	 */
	@Override
	protected SerializationPolicy doGetSerializationPolicy( HttpServletRequest request, String moduleBaseURL,	String strongName) {
		final String debugNotInJar = StringDecoder.decode(""); //$NON-NLS-1$
		final boolean mustCallSuper_4_JarSerialization = System.getProperty( debugNotInJar, "").equals(StringDecoder.decode("")); //$NON-NLS-1$
		if ( mustCallSuper_4_JarSerialization || request.getRequestURL().toString().toLowerCase().startsWith( moduleBaseURL ) ) {
			return super.doGetSerializationPolicy(request, moduleBaseURL, strongName);
		} else {
			// The request lies outside the module base URL: load the policy relative to the request URL's directory instead
			int lastThing = -1;
			String modifiedBaseURL = request.getRequestURL().toString();
			if ( ( lastThing = modifiedBaseURL.lastIndexOf('/')) < modifiedBaseURL.length() ) {
				modifiedBaseURL = modifiedBaseURL.substring( 0, lastThing + 1);
			}

			SerializationPolicy pol = super.doGetSerializationPolicy(request, modifiedBaseURL, strongName);
			Logger2.log( 10000, this, StringDecoder.decode("") +  //$NON-NLS-1$
					moduleBaseURL + StringDecoder.decode("") + modifiedBaseURL + StringDecoder.decode("") +  //$NON-NLS-1$ //$NON-NLS-2$
					request.getRequestURL().toString() );
			return pol;
		}
	}
	
	
	public static void setBasePath ( String basePath ) {
		QuickShareService.basePath = basePath;
	}
	
	@Override
	public void recordFiles(List <String> filesUploaded, String relativePath ) {
		final String sessionId = getThreadLocalRequest().getSession().getId();
		// The list and the relative path are stored under the caller's session id, which is the
		// key buildTransferStatus later looks up.
		SessionRegistry.getInstance().setSharedFiles( sessionId, filesUploaded, relativePath );
	}
	
	
	public static void setBaseUrl ( String baseUrl ) {
		QuickShareService.baseUrl = baseUrl;
	}
	
	
	@Override
	public TransferStatus getStatus() {
		return buildTransferStatus ( getThreadLocalRequest() );
	}
	
	
	public static void setAppName ( String appName ) {
		QuickShareService.appName = appName;
	}
	
	
	/**
	 * Copies the registry entry for the caller's session into the status. Content type gets the
	 * short form of the file path, and file name gets the formatted size. Description gets the
	 * short form of the stored file name, and location gets the owner. Without an entry, decoded
	 * texts, empty strings and a size of zero are filled in instead.
	 */
	private TransferStatus buildTransferStatus ( HttpServletRequest request ) {
		TransferStatus resp = new TransferStatus();
		
		String sessionId = request.getSession().getId();
		SessionEntry  targetRecord; 
		if ( ( targetRecord = SessionRegistry.getInstance().getSession( sessionId ) ) != null )  {
			double size = targetRecord.getSize();
			resp.setContentType( FileUtils2.shortName( targetRecord.getFilePath() ) );
			resp.setPath( targetRecord.getFilePath() );
			resp.setSize( size );
			resp.setFileName( FileUtils2.formatSize( size ) );
			resp.setDescription( FileUtils2.shortName( targetRecord.getFileName() ) ) ;
			resp.setLocation( targetRecord.getOwner() ) ;
			resp.setSessionId( targetRecord.getSessionId() );
			resp.setUserName( targetRecord.getUser() );
		} else {
			resp.setContentType( StringDecoder.decode("") );
			resp.setPath( EMPTY );
			resp.setSize( 00.00);
			resp.setFileName( StringDecoder.decode(""));
			resp.setDescription ( EMPTY );
			resp.setLocation( EMPTY);
			resp.setSessionId( EMPTY );
			resp.setUserName ( StringDecoder.decode(""));
		}
		return resp;
	}
	
	
	/**
	 * Joins the error, the container's server info and a request header, separated by decoded
	 * texts.
	 */
	public String describeServer(String error) {
		String serverInfo = getServletContext().getServerInfo();
		String callingHost  = this.getThreadLocalRequest().getHeader(StringDecoder.decode(""));			
		return StringDecoder.decode("") + error + StringDecoder.decode("") + serverInfo + StringDecoder.decode("") + callingHost; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
