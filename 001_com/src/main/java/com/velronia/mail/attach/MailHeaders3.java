/*
 * Holds header names shared by code that implements or references this interface; every field is
 * implicitly public static final. The string literals are compile-time constants copied into the
 * classes that use them. configuredValue is computed once, when the interface is initialized, by
 * parsing a system property (or the default passed to getProperty) as an int. A non-numeric value
 * makes that initialization fail with an ExceptionInInitializerError wrapping the
 * NumberFormatException.
 */
package com.velronia.mail.attach;

import unnamed.StringDecoder;

/** Names of mail headers used on the messages. */
public interface MailHeaders3 {

  String envelopeFromHeader         = "X-SM_EnvelopeFrom";
  String heloHeader                 = "X-SM_HeloStrInEnvelope";
  String fixupRecipientsHeader      = "X-SM-B4FixupRecipients";
  String customAuthHeader           = "X-SMCustomAuth";
  String internalHeader             = "";
  String largeFileDetachedHeader    = "X-LargeFileDetachedToWeb";
  String auxiliaryHeader            = "";
  String reverseDnsHeader           = "X-SM_ReverseDNS";
  /**
   * Standard header name that carries a DKIM signature.
   */
  String dkimSignatureHeader        = "DKIM-Signature";
  String classificationHeader       = "X-SMClassification";
  String mailingListHeader          = "X-SM_MAILING_LIST";
  String imapFetcherHeader          = "X-SM-ImapFetcher";
  String trackReturnHeader          = "X-SM_TRACK_RETURN";
  String lcidHeader                 = "X-LCID";
  String extraHeader                = "";
  String apprTransformHeader        = "X-SM-ApprTransform";
  String additionalHeader           = "";
  String e2eEncryptedHeader         = "X-SM_E2E_Encrypted";
  String bypassHeader               = "X-BYPSHEADER";
  String scoreHeader                = "X-SMScore";
  String supplementalHeader         = "";
  String transformIdHeader          = "X-SM_TRANSFORM_ID";
  /**
   * Standard header naming the message this one replies to.
   */
  String inReplyToHeader            = "In-Reply-To";
  String destinationServerHeader    = "X-SMDestinationServer";
  String optionalHeader             = "";
  String recipientHeader            = "X-SMRecipient";
  String receivedOnHeader           = "X-SM_RECEIVED_ON";
  /**
   * Standard header holding the message's unique identifier.
   */
  String messageIdHeader            = "Message-ID";
  String pop3FetcherRecipientHeader = "X-SM_Pop3FetcherRecipient";
  
  /**
   * Read from a system property, with a default
   */
  int configuredValue = Integer.parseInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
  
  String desiredEnvSenderHeader = "X-SMDesiredEnvSender";
  
  String markerHeader = "";
  
  String proxyHeader = "X-SM_Proxy";
  
  
  String  forgedSenderHeader = "X-SMForgedSender";
}
