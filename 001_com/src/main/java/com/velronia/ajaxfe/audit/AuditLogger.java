/*
 * Records audited actions taken on servlet requests. audit turns an integer action code into a
 * padded label through describeAction and takes the user name from an optional UserResolver. It
 * takes the client address from a request header or from ClientAddressResolver, depending on a
 * system property check. It then writes one line to Logger2 and, when an AuditSink is set, passes
 * formatDetail's text to that sink. Callers share one instance from getInstance, and the resolver
 * and sink set on it apply to every later audit call.
 */
package com.velronia.ajaxfe.audit;

import unnamed.StringDecoder;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import javax.servlet.http.HttpServletRequest;

/**
 * Usable only through getInstance, because the constructor is private.
 */
public class AuditLogger {

	/**
	 * Action codes 1 to 22 are passed to audit; describeAction and formatDetail switch on them.
	 */
	public static final int ACTION_21 = 21;
	
	/**
	 * While null, audit records EMPTY as the user name.
	 */
	private UserResolver userResolver = null;
	
	public static final int ACTION_16 = 16;
	public static final int ACTION_6 = 6;
	public static final int ACTION_2 = 2;
	public static final int ACTION_18 = 18;

	public static final int ACTION_14 = 14;
	public static final int ACTION_1 = 1;
	public static final int ACTION_17 = 17;

	public static final int ACTION_20 = 20;
	public static final int ACTION_7 = 7;
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static AuditLogger instance = null;
	public static final int ACTION_13 = 13;
	public static final int ACTION_8 = 8;
	public static final int ACTION_22 = 22;
	public static final int ACTION_12 = 12;
	
	public static final int ACTION_3 = 3;
	/**
	 * While null, audit makes no sink call at all.
	 */
	private AuditSink auditSink = null;
	public static final int ACTION_5 = 5;
	public static final int ACTION_10 = 10;
	/**
	 * The fallback label for codes that describeAction does not know, and the starting user name
	 * in audit.
	 */
	public static final String EMPTY = "";
	public static final int ACTION_9 = 9;
	public static final int ACTION_15 = 15;
	public static final int ACTION_11 = 11;
	public static final int ACTION_4 = 4;
	public static final int ACTION_19 = 19;
	
	private AuditLogger() {
	}
	
	public void setUserResolver( UserResolver userResolver ) {
		this.userResolver = userResolver; 
	}
	
	/**
	 * Creates the instance lazily on the first call, so setters applied to the result reach every
	 * caller.
	 */
	public static AuditLogger getInstance() {
		if (instance == null) {
			instance = new AuditLogger();
		}
		return instance;
	}
	
	/**
	 * Returns null for every code except 3, 11, 12, 15, 18, 19, 20 and 22, and audit uses null to
	 * mean no sink call; for 18 and 19 the info argument is dropped from the text.
	 */
	private String formatDetail(int action, String info) {

		switch (action) {
			case AuditLogger.ACTION_3:
				return StringDecoder.decode(EMPTY) + info;
			case AuditLogger.ACTION_11:
				return StringDecoder.decode(EMPTY) + info;
			case AuditLogger.ACTION_12:
				return StringDecoder.decode(EMPTY) + info;
			case AuditLogger.ACTION_15:
				return StringDecoder.decode(EMPTY) + info;
			case AuditLogger.ACTION_18:
				return StringDecoder.decode(EMPTY);
			case AuditLogger.ACTION_19:
				return StringDecoder.decode(EMPTY);
			case AuditLogger.ACTION_20:
				return StringDecoder.decode(EMPTY) + info;
			case AuditLogger.ACTION_22:
				return StringDecoder.decode(EMPTY) + info;
			default:
				return null;
		}
	}
	
	/**
	 * Registers an {@link AuditSink} that receives a callback from
	 * {@link #audit(HttpServletRequest, int, String)} for every action that has a formatted detail.
	 *
	 * <p>When set, {@link #audit(HttpServletRequest, int, String)} calls
	 * {@link AuditSink#write} after the file-log write, passing the resolved
	 * client IP, username, padded action label and formatted detail.
	 *
	 * @param sink the sink to register; {@code null} removes any previously registered sink
	 */
	public void setAuditSink(AuditSink sink) {
		this.auditSink = sink;
	}

	/**
	 * Maps each of the 22 action constants to its own decoded label and any other code to EMPTY;
	 * it is protected, so a subclass can override the labels.
	 */
	protected String describeAction(int action) {
		String actionDesc;
		switch (action) {
			case AuditLogger.ACTION_10:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_2:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_1:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_8:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_20:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_14:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_16:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_5:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_3:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_22:
				actionDesc = StringDecoder.decode(EMPTY); 
				break;
			case AuditLogger.ACTION_4:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_9:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_19:
				actionDesc = StringDecoder.decode(EMPTY);
				break;				
			case AuditLogger.ACTION_13:
				actionDesc = StringDecoder.decode(EMPTY);
				break;		
			case AuditLogger.ACTION_18:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_17:
				actionDesc = StringDecoder.decode(EMPTY);
				break;	
			case AuditLogger.ACTION_11:
				actionDesc = StringDecoder.decode(EMPTY);
				break;	
			case AuditLogger.ACTION_12:				
				actionDesc = StringDecoder.decode(EMPTY);
				break;	
			case AuditLogger.ACTION_6:		
				actionDesc = StringDecoder.decode(EMPTY);
				break;	
			case AuditLogger.ACTION_7:
				actionDesc = StringDecoder.decode(EMPTY);
				break;	
			case AuditLogger.ACTION_21:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			case AuditLogger.ACTION_15:
				actionDesc = StringDecoder.decode(EMPTY);
				break;
			default:
				actionDesc = EMPTY;
		}
		return actionDesc;
	}

	/**
	 * The file log gets every code except ACTION_20, and the sink gets only formatDetail's codes;
	 * for example, ACTION_1 is file-logged but skips the sink, while ACTION_20 reaches only the
	 * sink.
	 */
	public void audit( HttpServletRequest req, int action, String info ) {
		
		
		// Pads the label to width 15 with spaces, so the same padded text goes to both the log
		// line and the sink.
		String action_str = FileUtils2.pad( describeAction( action ), 15, ' ' );
		String userName = EMPTY;
		
		if( userResolver != null )
			userName = userResolver.resolveUser(req);
			
		String clientIP = null;
		
		// A missing property yields EMPTY through the default argument, so no null reaches equals.
		boolean ret = System.getProperty(EMPTY, EMPTY).equals(StringDecoder.decode(EMPTY)); 
		if ( ret ) {
			// Take the client address from a request header when present, else from the connection.
			String originalId = req.getHeader(StringDecoder.decode(EMPTY));
			// A header that is absent or of length zero falls back to the connection's remote
			// address.
			if( originalId == null || originalId.length() == 0 ){
				clientIP = req.getRemoteAddr();
			}else{
				// A present header value is passed through cleanHeader before use.
				clientIP = FileUtils2.cleanHeader( originalId, true );
			}
			
		} else { 
			clientIP = ClientAddressResolver.getClientAddress( req ); 
		}
		
		// ACTION_20 is not written to the file log.
		if (action != AuditLogger.ACTION_20) {
			
			// Joins address, session id, user, label and info with decoded separators;
			// getSession() creates a session if the request has none.
			String sb = clientIP + 
						StringDecoder.decode(EMPTY) +
						req.getSession().getId() + 
						StringDecoder.decode(EMPTY) + 
						userName + 
						StringDecoder.decode(EMPTY) +  
						action_str +
						StringDecoder.decode(EMPTY) + 
						info;
			
			Logger2.write( 10000, StringDecoder.decode(EMPTY), sb );
		}
		
		// Only actions with a formatted detail reach the sink.
		if (this.auditSink != null) {
			// This runs after the file-log step, and its string is built separately from the log
			// line.
			String formatted = formatDetail(action, info);
			if (formatted != null)
				this.auditSink.write(req, clientIP, userName, action_str, formatted);
		}
	}
	
}
