package com.velronia.ajaxfe.web;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * Utility class to centralize all access logging
 */
public class AuditLogger {
	
    public static final int ACTION_TWENTY_TWO = 22;
    public static final int ACTION_TWENTY_ONE = 21;
    public static final int ACTION_TWO = 2;
    public static final int ACTION_EIGHT = 8;
    public static final int ACTION_TWENTY = 20;
	
	/**
	 * Handy means of supplying the current user name
	 */
	private UserResolver userResolver = null;

	
    public static final int ACTION_TWELVE = 12;
    public static final int ACTION_NINE = 9;
    public static final int ACTION_ELEVEN = 11;
    public static final int ACTION_EIGHTEEN = 18;
	
	public static final String EMPTY_VALUE = "";

    public static final int ACTION_FIVE = 5;
    public static final int ACTION_FOURTEEN = 14;
    public static final int ACTION_FIFTEEN = 15;
    public static final int ACTION_NINETEEN = 19;
	
	private static AuditLogger instance = null;
	
    public static final int ACTION_ONE = 1;
    public static final int ACTION_SIXTEEN = 16;
    public static final int ACTION_FOUR = 4;
    public static final int ACTION_TEN = 10;
    
    private AccessListener listener = null;
	
    public static final int ACTION_THREE = 3;
    public static final int ACTION_SEVENTEEN = 17;
    public static final int ACTION_SIX = 6;
    public static final int ACTION_THIRTEEN = 13;
    public static final int ACTION_SEVEN = 7;
	
	/**
	 * Builds the detail text handed to the listener, or null if the action is not reported.
	 */
	private String formatMessage(int action, String msg) {
		String retVal = null;
		switch( action ) {
			case ACTION_THREE:
				retVal = StringDecoder.decode("") + msg;
				break;
			case ACTION_ELEVEN:
				retVal = StringDecoder.decode("") + msg;
				break;
			case ACTION_TWELVE:
				retVal = StringDecoder.decode("") + msg;
				break;
			case ACTION_FIFTEEN:
				retVal = StringDecoder.decode("") + msg;
				break;
			case ACTION_EIGHTEEN:
				retVal = StringDecoder.decode("");
				break;
			case ACTION_NINETEEN:
				retVal = StringDecoder.decode("");
				break;
			case ACTION_TWENTY:
				retVal = StringDecoder.decode("") + msg;
				break;
			case ACTION_TWENTY_TWO:
				retVal = StringDecoder.decode("") + msg;
				break;
		}
		return retVal;
	}

	private AuditLogger() {		
	}
	
	/**
	 * Allows the caller to register an interface where it can get notified
	 * of any logging events. This is useful if caller wanted to perform
	 * custom analysis.  
	 * @param listener
	 */
	public void setAccessListener(AccessListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Registers an interface to be called by AuditLogger whenever it needs
	 * to know the username from the incoming HTTP request.
	 * @param userResolver
	 */
	public void setUserResolver(UserResolver userResolver) {
		this.userResolver = userResolver;
	}

	/**
	 * Logs the action and a descriptive message
	 * @param action Action type (recommended values are AuditLogger.ACTION_* 
	 * @param msg Descriptive message
	 */
	public void logAccess(HttpServletRequest request, int action, String msg ) {
		String eventName = describeAction(action);		
		// Well, we will pad it so that output is nicely aligned
		eventName = FileUtils2.padRight(eventName, 15, ' ');

		// Try to figure out the current user
		String username = EMPTY_VALUE;
		if( userResolver != null ) {
			username = userResolver.resolveUser(request);
		}
		
		// Extract the client IP address
		String clientIp = null;
		if( System.getProperty("", "").equals(StringDecoder.decode("")) ) {
			String clientAddress = request.getHeader(StringDecoder.decode(""));
			if( clientAddress == null || clientAddress.length() == 0 ) {
				clientIp = request.getRemoteAddr();
			}
			else {
				clientIp = FileUtils2.firstAddress(clientAddress, true);
			}
		}                        
		else {
			clientIp = ClientAddressResolver.getClientAddress(request);
		}
		                    
		// ACTION_TWENTY is not written to the log
        if( action != AuditLogger.ACTION_TWENTY ) {			
    		// Include session ID in the message
    		String msg2 = clientIp + StringDecoder.decode("") + request.getSession().getId() + StringDecoder.decode("")
    				+ username + StringDecoder.decode("") + eventName + StringDecoder.decode("") + msg;
    		PerfLog.logAt(10000, StringDecoder.decode(""), msg2);
        } 
		
		// Give listener a chance to process it
		if( listener != null ) {
			msg = formatMessage(action, msg); 
			if( msg != null ) {
				listener.onAccess(request, clientIp, username, eventName, msg);
			}
		}
	}
	
	/**
	 * Returns a friendly name for the action that can be printed on log line. This can be overridden
	 * if you want descriptions to be different than the default ones.   
	 */	
	protected String describeAction(int action) {
		String retVal = EMPTY_VALUE;
		switch( action ) {
		case ACTION_ONE:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_TWO:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_THREE:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_FOUR:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_FIVE:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_SIX:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_SEVEN:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_EIGHT:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_NINE:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_TEN:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_ELEVEN:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_TWELVE:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_THIRTEEN:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_FOURTEEN:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_FIFTEEN:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_SIXTEEN:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_SEVENTEEN:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_EIGHTEEN:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_NINETEEN:
			retVal = StringDecoder.decode("");
			break;
		case ACTION_TWENTY:
			retVal = StringDecoder.decode("");
			break;
        case ACTION_TWENTY_ONE:
            retVal = StringDecoder.decode("");
            break;
        case ACTION_TWENTY_TWO:
            retVal = StringDecoder.decode("");
            break;
		default:
			break;
		}
		return retVal;

	}
	
	/**
	 * Returns the shared instance, creating it on first use
	 */
	public static AuditLogger getInstance() {
		if( instance == null ) {
			instance = new AuditLogger();			
		}
		return instance;
	}
}
