package com.velronia.smtp.tls;

/**
 * A message with a type code, its text, an optional
 * exception and certificate chain information.
 * 
 *
 */
public class TransferStatus {

  
  public static final byte TYPE_DATA_ALIAS = 3;
  public static final byte TYPE_ERROR = 5;
  public static final byte TYPE_CLOSE = 4;
  public static final byte TYPE_STATUS = 6;
  public static final byte TYPE_CONNECT = 1;
  public static final byte TYPE_DATA = 2;

  private ChainInfo info;
  public Exception cause;
  
  public String message;
  
  public byte type;

  /**
   * Default constructor
   */
  public TransferStatus(){
    
  }
  
  /**
   * @return chain information
   */
  public ChainInfo getInfo() {    
    return info;
  }
  
  /**
   * Sets chain information
   */
  public void setInfo(ChainInfo info) {
    this.info = info;    
  }
  
  
  /**
   * Constructor
   * 
   * @param type The type of message
   * @param message The message text in the form of a String
   */
  public TransferStatus(byte type, String message){
    this.message = message;
    this.type = type;
  }
  
  
}
