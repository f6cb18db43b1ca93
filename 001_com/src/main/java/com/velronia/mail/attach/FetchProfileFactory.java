package com.velronia.mail.attach;

import com.sun.mail.imap.IMAPFolder;
import com.velronia.core.log.Logger2;

import javax.mail.FetchProfile;

/**
 * Creates the FetchProfile used when fetching messages.
 */
public class FetchProfileFactory {
	           

	/** Returns a new FetchProfile, or null if it could not be created */
	FetchProfile createFetchProfile() {
		
		  try {
			  FetchProfile fp = new FetchProfile();
			  fp.add( IMAPFolder.FetchProfileItem.MESSAGE );
			  return fp;
			  
		  } catch( Throwable t ) {
			  Logger2.log( 40000, this, unnamed.L.m("") + t.getMessage()  );
		  }
		  return null;
	}
	
}
