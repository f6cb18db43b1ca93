/*
 * Holds integer SMTP reply codes and static helpers that classify a code by its hundreds range:
 * 1xx informational, 2xx success, 3xx intermediate, 4xx transient failure and 5xx permanent
 * failure. Many codes are declared under two names with identical values, so value comparisons
 * treat those names as the same. A value outside 100 to 599 makes every helper return false.
 */
package com.velronia.smtp.tls;

public final class SmtpReply {
  
  public static final int SYSTEM_STATUS_ALIAS = 211;
  public static final int MAILBOX_NAME_NOT_ALLOWED = 553;
  public static final int SYNTAX_ERROR_IN_ARGUMENTS = 501;
  public static final int PARAMETER_NOT_IMPLEMENTED = 504;
  public static final int MAILBOX_UNAVAILABLE_ALIAS = 550;
  public static final int STORAGE_EXCEEDED_ALIAS = 552;
  public static final int USER_NOT_LOCAL_FORWARD_ALIAS = 251;
  public static final int COMMAND_NOT_IMPLEMENTED_ALIAS = 502;
  /**
   * Shares 552 with STORAGE_EXCEEDED_ALIAS.
   */
  public static final int STORAGE_ALLOCATION_EXCEEDED = 552;
  public static final int SERVICE_READY_ALIAS = 220;
  public static final int MAILBOX_NAME_NOT_ALLOWED_ALIAS = 553;
  public static final int SERVICE_CLOSING_ALIAS = 221;
  public static final int START_MAIL_INPUT=354;
  public static final int SERVICE_CLOSING = 221;
  public static final int MAILBOX_UNAVAILABLE = 550;
  public static final int USER_NOT_LOCAL_FORWARD = 251;
  public static final int COMMAND_NOT_IMPLEMENTED = 502;
  public static final int BAD_COMMAND_SEQUENCE_ALIAS = 503;
  public static final int REQUESTED_ACTION_OK_ALIAS = 250;
  public static final int INSUFFICIENT_STORAGE_ALIAS = 452;
  public static final int SERVICE_NOT_AVAILABLE_ALIAS = 421;
  public static final int SYNTAX_ERROR_ALIAS = 501;
  /**
   * Equal to PARAMETER_NOT_IMPLEMENTED, both 504.
   */
  public static final int COMMAND_PARAMETER_UNSUPPORTED = 504;
  public static final int HELP_MESSAGE_ALIAS = 214;
  public static final int TRANSACTION_FAILED = 554;
  /**
   * Same value as START_MAIL_INPUT. isIntermediate returns true for 354.
   */
  public static final int DATA_INPUT_READY = 354;
  public static final int LOCAL_ERROR_ALIAS = 451;
  public static final int USER_NOT_LOCAL_ALIAS = 551;
  public static final int USER_NOT_LOCAL = 551;
  public static final int SERVICE_NOT_AVAILABLE = 421;
  public static final int SYSTEM_STATUS = 211;
  public static final int TRANSACTION_FAILED_ALIAS = 554;
  public static final int HELP_MESSAGE = 214;
  public static final int MAILBOX_BUSY = 450;
  public static final int INSUFFICIENT_STORAGE = 452;
  /**
   * Has no alias constant.
   */
  public static final int SERVER_TYPE = 215;
  /**
   * This is 500 like SYNTAX_ERROR, while SYNTAX_ERROR_ALIAS is 501 like SYNTAX_ERROR_IN_ARGUMENTS,
   * so the name alone does not tell the value.
   */
  public static final int SYNTAX_ERROR_ALIAS2 = 500;
  public static final int BAD_COMMAND_SEQUENCE = 503;
  public static final int SYNTAX_ERROR = 500;
  public static final int LOCAL_ERROR = 451;
  public static final int REQUESTED_ACTION_OK = 250;
  public static final int SERVICE_READY = 220;
  public static final int MAILBOX_BUSY_ALIAS = 450;
  
  public static boolean isIntermediate (int value){
    // The lower bound is inclusive and the upper exclusive, so 300 and 399 give true and 400 gives
    // false.
    if(value>=300 && value <400){
      return true;
    }
    return false;
  }
  
  public static boolean isPermanentFailure (int value){
    // For example, 554 gives true and 600 gives false.
    if(value>=500 && value <600){
      return true;
    }
    return false;
  }
  
  public static boolean isSuccess(int value){
    if(value>=200 && value <300){
      return true;
    }
    return false;
  }
  
  /**
   * A private constructor with only static members means no instances are ever made.
   */
  private SmtpReply() {
    
  }

  public static boolean isTransientFailure (int value){
    if(value>=400 && value <500){
      return true;
    }
    return false;
  }
  
  public static boolean isInformational (int value){
    // None of the constants declared here fall in this range.
    if(value>=100 && value <200){
      return true;
    }
    return false;
  }
  
}
