/*
 * Collects the names of mail headers as shared string constants, so that code which sets a header
 * and code which reads it use one spelling. Most are custom X- headers, plus standard ones such as
 * Message-ID, In-Reply-To and DKIM-Signature. It also holds an integer limit, parsed once from a
 * system property with a default when the interface is initialized; a value that is not a whole
 * number makes that initialization fail.
 */
package com.velronia.mail.filter;

import static unnamed.StringCodec.decode;

/**
 * Fields of an interface are implicitly public, static and final, so callers refer to these as
 * MailHeaders2.NAME.
 */
public interface MailHeaders2
{
	/**
	 * The custom names use different separators after the X-SM prefix (a hyphen, an underscore or
	 * none), so take names from here rather than retyping them.
	 */
	public static final String HEADER_B4FIXUP_RECIPIENTS = "X-SM-B4FixupRecipients";
	public static final String HEADER_TRANSFORM_ID = "X-SM_TRANSFORM_ID";
	public static final String HEADER_APPROVED_TRANSFORM = "X-SM-ApprTransform";
	public static final String HEADER_LARGE_FILE_DETACHED = "X-LargeFileDetachedToWeb";
	public static final String HEADER_DESTINATION_SERVER = "X-SMDestinationServer";
	public static final String HEADER_LCID = "X-LCID";

	public static final String HEADER_E2E_ENCRYPTED = "X-SM_E2E_Encrypted";
	public static final String HEADER_DKIM_SIGNATURE = "DKIM-Signature";

	public static final String HEADER_FORGED_SENDER = "X-SMForgedSender";
	public static final String HEADER_CLASSIFICATION = "X-SMClassification";
	public static final String HEADER_RECIPIENT = "X-SMRecipient";
	public static final String HEADER_MESSAGE_ID = "Message-ID";
	public static final String HEADER_SCORE = "X-SMScore";

	public static final String HEADER_IN_REPLY_TO = "In-Reply-To";
	public static final String HEADER_HELO_IN_ENVELOPE = "X-SM_HeloStrInEnvelope";
	public static final String HEADER_CUSTOM_AUTH = "X-SMCustomAuth";
	public static final String HEADER_TRACK_RETURN = "X-SM_TRACK_RETURN";

	public static final String HEADER_MAILING_LIST = "X-SM_MAILING_LIST";
	public static final String HEADER_BYPASS = "X-BYPSHEADER";

	public static final String HEADER_PROXY = "X-SM_Proxy";

	public static final String HEADER_REVERSE_DNS = "X-SM_ReverseDNS";
	public static final String HEADER_RECEIVED_ON = "X-SM_RECEIVED_ON";
	public static final String HEADER_ENVELOPE_FROM = "X-SM_EnvelopeFrom";
	public static final String HEADER_POP3_FETCHER_RECIPIENT = "X-SM_Pop3FetcherRecipient";
	public static final String HEADER_IMAP_FETCHER = "X-SM-ImapFetcher";

	public static final String HEADER_DESIRED_ENV_SENDER = "X-SMDesiredEnvSender";

	public static final String HEADER_EXTRA_1 = "";
	public static final String HEADER_EXTRA_2 = "";
	public static final String HEADER_EXTRA_3 = "";
	public static final String HEADER_EXTRA_4 = "";
	public static final String HEADER_EXTRA_5 = "";
	public static final String HEADER_EXTRA_6 = "";
	public static final String HEADER_EXTRA_7 = "";

	// Read from a system property, with a default value
	public static final int CONFIGURED_LIMIT = Integer.parseInt( System.getProperty( decode( "" ), decode( "" ) ) );

}
