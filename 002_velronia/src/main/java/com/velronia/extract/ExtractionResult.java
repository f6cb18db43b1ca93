/*
 * Mutable outcome of one text extraction. Extractors fill in the success flag, error code, text
 * and message as they go. errorCode starts as NONE and status as INITIAL.
 */
package com.velronia.extract;

public class ExtractionResult {
  private ExtractionStatus      status                  ;
  private boolean                success                     ;
  private String                  message                 ;
  private String                 text;
  private ExtractionError   errorCode = ExtractionError.NONE;

  public ExtractionError getErrorCode() {
    return errorCode;
  }

  /**
   * On success TextExtractor stores the cleaned extracted text here.
   */
  public String getMessage() {
    return message;
  }

  public ExtractionStatus getStatus() {
    return status;
  }

  /**
   * Extractors put failure details here, not the extracted content.
   */
  public String getText() {
    return text;
  }

  public boolean isSuccess() {
    return success;
  }

  public void setErrorCode(ExtractionError errorCode) {
    this.errorCode = errorCode;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStatus(ExtractionStatus status) {
    this.status = status;
  }

  public void setSuccess(boolean success) {
    // Set only after the whole pipeline has succeeded, so it stays false on every failure path.
    this.success = success;
  }

  public void setText(String text) {
    this.text = text;
  }

  public ExtractionResult() {
    super();
    status = ExtractionStatus.INITIAL;
  }
}
