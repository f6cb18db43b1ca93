/*
 * Holds a converter failure as an error code and a sub code, plus optional text, detail and
 * position that callers attach through setters after construction. formatMessage later picks a
 * message layout by the sub code. Constructors that take no sub code set it to NO_ERROR, which
 * formatMessage treats like any unmatched value. The extra fields are read only inside
 * formatMessage, so setText, setDetail and setPosition must run before it is called.
 */
package com.velronia.mail.attach;

import com.velronia.errors.AppException;

/**
 * Error raised by the message converters. The text returned by
 * {@link #formatMessage()} depends on the sub code.
 */
public class ConverterException extends AppException {
	
	public static final int NO_ERROR 				= 0;

	public static final int ERR_SINGLE 				= 1;
	public static final int ERR_DOUBLE 				= 2;

	public static final int ERR_MESSAGE_ONLY 		= 1001;
	public static final int ERR_EMPTY 				= 1002;
	public static final int ERR_MESSAGE_PREFIX 		= 1003;
	public static final int ERR_DETAILED 			= 1004;
	public static final int ERR_DETAILED_SUFFIX 	= 1005;
	public static final int ERR_NESTED 				= 1006;
	public static final int ERR_TEXT 				= 1007;
	public static final int ERR_GENERIC				= 1008;
	public static final int ERR_TEXT_SUFFIX 		= 1009;
	public static final int ERR_TEXT_ONLY 			= 1010;
	public static final int ERR_FORMATTED 			= 1011;
	public static final int ERR_RAW 				= 1012;			// the stored text is returned as is
	public static final int ERR_CODE 				= 1013;
	public static final int ERR_NAMED 				= 1014;
	
	/**
	 * Set only by the constructors and read back through getErrorCode; formatMessage never looks
	 * at it.
	 */
	private int errorCode;
	/**
	 * Chooses the branch in formatMessage; it is fixed at construction and has no setter.
	 */
	private int subCode;
	private String detail;
	private String text;
	/**
	 * Appended as a decimal number by the detailed layouts; it stays 0 when setPosition is never
	 * called.
	 */
	private int position;

	/**
	 * @param errorType
	 * @param message
	 */
	public ConverterException(final int errorType, final String message) {
		super(message);
		this.errorCode = errorType;
		subCode = NO_ERROR;
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ConverterException(final String message, final Throwable cause) {
		super(message, cause);
		errorCode = NO_ERROR;
		subCode = NO_ERROR;		
	}
	
	/**
	 * @param errorCode
	 * @param subCode
	 * @param message
	 */
	public ConverterException(final int errorCode, final int subCode, final String message) {
		super(message);
		this.errorCode = errorCode;
		this.subCode = subCode;
	}

	/**
	 * @param errorCode
	 * @param subCode
	 * @param message
	 * @param cause
	 */
	public ConverterException(final int errorCode, final int subCode, final String message, final Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
		this.subCode = subCode;
	}

	public ConverterException(final String message) {
		super(message);
		errorCode = NO_ERROR;
		subCode = NO_ERROR;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	// Builds the message text according to the sub code
	public String formatMessage() {
		// Only sub codes 1001 to 1012 have a branch. NO_ERROR, ERR_CODE, ERR_NAMED and any other
		// value fall through to the fallback text at the end. A text or detail field that was
		// never set is appended by StringBuilder as the characters null.
		switch( subCode) {

		case ConverterException.ERR_TEXT_SUFFIX:
			return new StringBuilder(unnamed.L.m("")).append(text).append(unnamed.L.m("")).toString();

		case ConverterException.ERR_TEXT:
			return new StringBuilder(unnamed.L.m("")).append( text).toString();

		case ConverterException.ERR_GENERIC:
			return new StringBuilder(unnamed.L.m("")).append( getMessage()).toString();

		case ConverterException.ERR_FORMATTED:
			return new StringBuilder(unnamed.L.m("")).append( getText()).append(unnamed.L.m("")).toString();

		case ConverterException.ERR_RAW:
			// This is the only branch that can return null, which happens when setText was never
			// called.
			return text;

		case ConverterException.ERR_TEXT_ONLY:
			return new StringBuilder(unnamed.L.m("")).append( text).toString();

		case ConverterException.ERR_MESSAGE_ONLY:
			return new StringBuilder(unnamed.L.m("")).append( getMessage()).toString();

		case ConverterException.ERR_EMPTY:
			return unnamed.L.m("");
		
		case ConverterException.ERR_MESSAGE_PREFIX:
			return new StringBuilder().append( getMessage()).append(unnamed.L.m("")).toString();

		// The literals 1004, 1005 and 1006 equal ERR_DETAILED, ERR_DETAILED_SUFFIX and ERR_NESTED.
		// This layout appends position twice, so a position of 7 appears as 7 in both places.
		case 1004:
			return new StringBuilder(unnamed.L.m("")).append(detail).append(unnamed.L.m("")).append(position).append(unnamed.L.m("")).append(position).append(unnamed.L.m("")).toString();
			
		case 1005:
			return new StringBuilder(unnamed.L.m("")).append(detail).append(unnamed.L.m("")).append(position).append(unnamed.L.m("")).toString();
			
		case 1006:
			return new StringBuilder(unnamed.L.m("")).append(detail).append(unnamed.L.m("")).append(position).append(unnamed.L.m("")).toString();
			
		default:
			break;
		}		
		return unnamed.L.m("");
	}

	public void setText( final String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
	
	public String getDetail() {
		return detail;
	}
	
	public void setDetail( final String detail) {
		this.detail = detail;
	}
	
	public int getPosition() {
		return position;
	}

	public int getSubCode() {
		return subCode;
	}
	
	public void setPosition( final int position) {
		this.position = position;
	}
}
