package com.velronia.errors;

public class AppException extends Exception
{
 private int code;

 public static final int CODE_GENERIC = 1000000;
 public static final int CODE_PARSE = 1000001;
 public static final int CODE_IO = 1000002;
 public static final int CODE_CRYPTO = 1000003;
 public static final int CODE_TIMEOUT = 1000004;
 public static final int CODE_CONFIG = 1000005;

 /**
  * Constructor
  */

 public AppException (String aMessage)
 {
  super (aMessage);
 }

 /**
  * Constructor
  */

 public AppException (String aMessage, int aCode)
 {
  super (aMessage);
  code = aCode;
 }

 /**
  * Constructor
  */

 public AppException (String aMessage, int aCode, Throwable aThrowable)
 {
  super (aMessage, aThrowable);
  code = aCode;
 }

 /**
  * Constructor
  */

 public AppException (String aMessage, Throwable aThrowable)
 {
  super (aMessage, aThrowable);
 }

 /**
  * Returns the integer code associated with the message.
  */

 public int getCode ()
 {
  return code;
 }

 /**
  * The code, under the name the callers that take it as an error code use.
  */

 public int getErrorCode ()
 {
  return code;
 }

 /**
  * The code, as the exit code of a command-line tool.
  */

 public int getExitCode ()
 {
  return code;
 }
}
