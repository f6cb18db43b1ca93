/*
 * An unchecked exception that holds only a message and, optionally, the Throwable that caused it.
 */
package com.velronia.errors;

public class FailureRuntimeException extends RuntimeException {
 /**
  * Constructor
  */

 public FailureRuntimeException(String aMessage) {
  super(aMessage);
 }

 /**
  * Constructor
  */

 public FailureRuntimeException(String aMessage, Throwable aThrowable) {
  super(aMessage, aThrowable);
 }

}
