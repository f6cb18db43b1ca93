/*
 * Exception that carries a numeric code and a type, plus an optional position, detail and text,
 * which buildMessage turns into display text. The type picks the layout: the exception message,
 * the text field, or detail followed by position, each joined with decoded fixed strings. Most
 * cases append to a builder that starts with a decoded prefix. A few cases return at once without
 * that prefix, and unknown types return a fixed decoded string.
 */
package com.velronia.mail.filter;

import com.velronia.core.exceptions.ErrorCodeException;

import strings.StringDecoder;

@SuppressWarnings("serial")
public class MailException extends ErrorCodeException {

	public static final int MODE_BOTH = 2;

	public static final int CODE_NONE = 0;
	public static final int CODE_ONE = 1;

	public static final int ERR_PREFIX_MESSAGE = 1001;
	public static final int ERR_MESSAGE_SUFFIX = 1003;
	public static final int ERR_MESSAGE_ONLY   = 1008;

	public static final int ERR_STATIC_TEXT = 1002;
	public static final int ERR_TEXT = 1007;
	public static final int ERR_RAW_TEXT = 1012;

	public static final int ERR_TEXT_PREFIX = 1010;
	public static final int ERR_TEXT_SUFFIX = 1009;

	public static final int ERR_NAMED_TEXT = 1011;

	public static final int ERR_DETAIL_POSITION = 1004;
	public static final int ERR_POSITION_DETAIL = 1005;
	public static final int ERR_POSITION_DETAIL_TAIL = 1006;
	
	public static final int ERR_CODE_1013 = 1013;
	public static final int ERR_CODE_1014 = 1014;

	private int position;
	private String detail;
	private String text;
	/**
	 * Both stay CODE_NONE (0) when a constructor that does not take them is used, and 0 matches no
	 * case, so buildMessage falls to its default branch.
	 */
	private int code = CODE_NONE;
	private int type = CODE_NONE;

	public MailException(int code, int type, String string, Throwable throwable) {
		super(string, throwable);
		this.code = code;
		this.type = type;
	}

	public MailException(int code, int type, String string) {
		super(string);
		this.code = code;
		this.type = type;
	}

	public MailException(String string, Throwable throwable) {
		super(string, throwable);
	}

	public MailException(String string) {
		super(string);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public MailException(int code, String string) {
		super(string);
		this.code = code;
	}

	public String getDetail() {
		return this.detail;
	}

	public String getText() {
		return this.text;
	}

	public int getCode() {
		return this.code;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getPosition() {
		return this.position;
	}

	public int getType() {
		return this.type;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Position is appended as a decimal int. A null detail or text is appended as the word "null".
	 */
	public String buildMessage() {

		StringBuilder sb = new StringBuilder(StringDecoder.decode(""));

		switch (type) {

		case ERR_PREFIX_MESSAGE:
			sb.append(getMessage());
			break;

		case ERR_MESSAGE_ONLY:
			sb.append(getMessage());
			break;

		case ERR_TEXT:
			sb.append(text);
			break;

		// Returns the text field bare, even when it is null, without the builder's prefix.
		case ERR_RAW_TEXT:
			return (text);

		case ERR_TEXT_PREFIX:
			sb.append(text);
			break;

		case ERR_TEXT_SUFFIX:
			sb.append(text);
			sb.append(StringDecoder.decode(""));
			break;

		case ERR_POSITION_DETAIL_TAIL:
			sb.append(detail);
			sb.append(StringDecoder.decode(""));
			sb.append(position);
			sb.append(StringDecoder.decode(""));
			break;

		case ERR_POSITION_DETAIL:
			sb.append(detail);
			sb.append(StringDecoder.decode(""));
			sb.append(position);
			sb.append(StringDecoder.decode(""));
			break;

		// Position is written twice, each time followed by its own decoded string.
		case ERR_DETAIL_POSITION:
			sb.append(detail);
			sb.append(StringDecoder.decode(""));
			sb.append(position);
			sb.append(StringDecoder.decode(""));
			sb.append(position);
			sb.append(StringDecoder.decode(""));
			break;

		case ERR_MESSAGE_SUFFIX:
			// String.valueOf turns a null message into "null" instead of throwing.
			return (String.valueOf(getMessage()) + StringDecoder.decode(""));

		case ERR_STATIC_TEXT:
			return (StringDecoder.decode(""));

		case ERR_NAMED_TEXT:
			// getText returns the text field, so this case reads the same value as ERR_TEXT.
			sb.append(getText());
			sb.append(StringDecoder.decode(""));
			break;

		default:
			return (StringDecoder.decode(""));
	
		}

		return (sb.toString());

	}

}
