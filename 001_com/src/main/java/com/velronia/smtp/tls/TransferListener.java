package com.velronia.smtp.tls;

import com.velronia.mail.attach.MailMessage;

/**
 * Call backs through which a listener is
 * notified about transfer events.
 * 
 *
 */
public interface TransferListener {

  public String SLAVE_PREFIX = "slave:";
  
  /**
   * Call back method to notify a listener about
   * an event for a mail message
   */
  public void onTransfer(String event, MailMessage mailMessage, String position, String fromMailbox, boolean isDataUsageNew, boolean isSpam);
  
  /**
   * Call back method to notify a listener about
   * an event for a mail message
   */
  public void onTransfer(String event, MailMessage mailMessage, String position, String fromMailbox, String toMailBox);

}
