/*
 * Process-wide list of TransferListener objects, reached through getInstance, which creates the
 * single instance on its first call. Both fireEvent overloads call the matching onTransfer
 * overload on each listener in registration order. Any Throwable from one listener is caught and
 * logged so that later listeners are still notified.
 */
package com.velronia.smtp.tls;

import com.velronia.mail.attach.MailMessage;
import com.velronia.core.log.Logger2;

import unnamed.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Single registry of transfer listeners. Every event is
 * passed on to each registered listener; a failing
 * listener is logged and does not stop the others.
 * 
 *
 */
public class ListenerRegistry {

  private List<TransferListener> listeners = new ArrayList<TransferListener>();
  private static ListenerRegistry instance = null;
  
  private ListenerRegistry (){
    
  }
  
  public static ListenerRegistry getInstance (){
    if (instance==null){
      instance = new ListenerRegistry();
    }
    return instance;
  }
  
  public void addListener(TransferListener listener){
    // Duplicates are not checked, so a listener added twice is notified twice per event. Each
    // removeListener call removes one occurrence.
    listeners.add (listener);
  }

  public boolean removeListener(TransferListener listener){
    return listeners.remove(listener);
  }
  
  public void fireEvent(final String message, final MailMessage mailMessage, 
		  final String success, final String binderName, final boolean addToIndex, final boolean spamScan){
    
    for (TransferListener listener : listeners) {
	    try {
	    	// The arguments map by position: success becomes position, binderName becomes
	    	// fromMailbox, addToIndex becomes isDataUsageNew and spamScan becomes isSpam.
	    	listener.onTransfer(message, mailMessage, success, binderName, addToIndex, spamScan);
	    } catch (final Throwable e) {
		
	    	// Errors are caught too, but only getMessage is logged, and that message may be null.
	    	Logger2.log (40000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
	    }
    }
  }
  
  public void fireEvent(final String message, final MailMessage mailMessage, 
		  final String position, final String status, final String binderName){
    
    for (TransferListener listener : listeners) {
	    try {
	    	// The status argument fills the listener's fromMailbox parameter and binderName fills
	    	// toMailBox.
	    	listener.onTransfer(message, mailMessage, position, status, binderName);
	    } catch (final Throwable e) {
		
	    	Logger2.log (40000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
	    }
    }
  }
  

}
