package com.velronia.mail.attach;

import javax.mail.Address;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;

import com.velronia.core.log.Logger2;

import unnamed.StringDecoder;

public class SmtpEventLogger implements TransportListener, ConnectionListener {
  
  public void messageDelivered(TransportEvent event) {
    logTransportEvent(event);
  }
  
  public void opened(ConnectionEvent e) {
    logConnectionEvent(e);
  }
  
  /**
   * Logs the email addresses in the array joined into one line, between a
   * prefix and a suffix, if the array is not null.
   * @param addresses
   * @param prefixMsg Prefix to the log message
   * @param suffixMsg Suffix to the log message
   * @return true If the array was not null and was logged
   */
  private boolean logAddresses(Address addresses[], String prefixMsg, String suffixMsg)
  {
    if ( addresses == null ) return false;
    
    StringBuffer sb1 = new StringBuffer();
    
    for (int i=0; i < addresses.length; i++) {
      if ( i == 0 ) {
        sb1.append(addresses[i].toString());
      } else {
        sb1.append(StringDecoder.decode("")).append(addresses[i].toString());
      }
    }
    Logger2.log2(10000, "SMTP_TRANSPORT",  prefixMsg + StringDecoder.decode("") + sb1 + StringDecoder.decode("") + suffixMsg + StringDecoder.decode(""));
    
    return true;
  }
  
  /**
   * Logs the invalid, sent and unsent addresses of a transport event together
   * with the subject of its message.
   * @param e The transport event to log
   */
  private void logTransportEvent(TransportEvent e) {
    String subj;
    try {
      subj = e.getMessage().getSubject();
    } catch (Throwable t) {
      subj = StringDecoder.decode("") + t.getMessage(); // Use the error text in place of the subject
    }
    
    logAddresses(e.getInvalidAddresses(), StringDecoder.decode(""), subj);
    logAddresses(e.getValidSentAddresses(), StringDecoder.decode(""), subj);
    logAddresses(e.getValidUnsentAddresses(), StringDecoder.decode(""), subj);
  }
  
  public void logMessage(String message, String subj)
  {
    Logger2.log2(10000, "SMTP_TRANSPORT",  StringDecoder.decode("") + message + StringDecoder.decode(""));
  }
  
  private void logConnectionEvent(ConnectionEvent e) {
    if ( e.getType() == ConnectionEvent.CLOSED ) {
      Logger2.log2(10000, "SMTP_TRANSPORT",  StringDecoder.decode(""));
    } else if ( e.getType() == ConnectionEvent.DISCONNECTED ) {
      Logger2.log2(10000, "SMTP_TRANSPORT",  StringDecoder.decode(""));
    } else if ( e.getType() == ConnectionEvent.OPENED ) {
      Logger2.log2(10000, "SMTP_TRANSPORT",  StringDecoder.decode(""));
    }
  }
  
  public void closed(ConnectionEvent e) {
    logConnectionEvent(e);
  }
  
  public void disconnected(ConnectionEvent e) {
    logConnectionEvent(e);
  }
  
  public void messagePartiallyDelivered(TransportEvent e) {
    logTransportEvent(e);
  }
  
  public void messageNotDelivered(TransportEvent e) {
    logTransportEvent(e);
  }
}
