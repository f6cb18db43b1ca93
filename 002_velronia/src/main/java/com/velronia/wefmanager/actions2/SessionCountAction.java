/*
 * Asks a discovery server about two configured counts and shows what it returns. checkAccess runs
 * the base check, then either fetches or forwards to a fixed result page, and returns false in
 * both cases. fetchErrorCounts appends the positive counts to the discovery URL, reads the reply
 * as an XML integer list and picks one of two pages by whether any value is negative.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;
import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.support.XmlIntegerList;

import java.util.List;

import unnamed.StringDecoder;

public class SessionCountAction extends BasePage {

	
	@Override
	public boolean checkAccess() {
		
		super.checkAccess();
		
		String step = request.getParameter( StringDecoder.decode(""));
		
		if ( step != null && step.equals(StringDecoder.decode("")) ) {
			fetchErrorCounts();
		} else {
			forwardToResult();
		}
		
		return false;
	}

	/**
	 * Sends the two configured counts to the server and forwards the values it
	 * returns; negative values are reported separately from the others
	 */
	private void fetchErrorCounts() {
		
		int maxErrs = 	Settings.getInstance().getInt( "", 0);
				
		int fatErrs = 	Settings.getInstance().getInt( "", 0);
		
		String commands = "";
		
		// Only counts above 0 are sent; e.g. 5 and 0 give "5", while 5 and 2 give "5", a
		// separator, then "2".
		if ( maxErrs > 0 ) {
			commands += "" + maxErrs;
		}
		
		if ( fatErrs > 0 ) {
			if ( commands.length() > 0 ) {
				commands += StringDecoder.decode("") + fatErrs;
			} else {
				commands += "" + fatErrs;
			}
		}
		
		String url = DiscoveryPage.getDiscoveryHost() + StringDecoder.decode("") + commands;
	
		
		try {
			
			String uniqueId = FileUtils2.readUrl(url);
			
			try {
				XmlIntegerList r = new XmlIntegerList( uniqueId );
				
				List list = r.getIntegerValues();
				
				boolean valuesPristine = true;
				
				String negativeVals = "";
				String positiveVals = "";
				
				// Negative values are stored without their sign, e.g. 3, -4, -7 give "4" and "7"
				// joined by a separator; a single negative value sends the negative list and drops
				// the others.
				for ( int i = 0; i < list.size(); i++ ) {
					if ( ((Integer)list.get(i)).intValue() < 0 ) {
						valuesPristine = false;
						
						if ( negativeVals.trim().length() == 0 ) {
							negativeVals = "" + (((Integer)list.get(i)).intValue() * -1);
						} else { 
							negativeVals = negativeVals + StringDecoder.decode("") + (((Integer)list.get(i)).intValue() * -1);
						}
					} else {
						if ( positiveVals.trim().length() == 0 ) {
							positiveVals = "" + ((Integer)list.get(i)).intValue();
						} else { 
							positiveVals = positiveVals + StringDecoder.decode("") + ((Integer)list.get(i)).intValue();
						}
					}
				}
				
				if ( valuesPristine ) {
					request.setAttribute( StringDecoder.decode(""), positiveVals);
					
					this.forwardOrRedirect( StringDecoder.decode("") );
				
				} else {
				
					request.setAttribute( StringDecoder.decode(""), negativeVals);
					this.forwardOrRedirect( StringDecoder.decode("") );
				
				}
			
			} catch ( CheckedWrapperException e ) {
				
				// Unreadable replies are logged with the stack trace and answered with a message
				// page.
				Logger2.log(40000,this , e.getMessage(), e );
				forwardWithMessage( StringDecoder.decode(""), StringDecoder.decode(""));
				return;
				
			}
		} catch (ErrorCodeException e1) {
			// An ErrorCodeException from the outer block forwards to a fixed page without logging.
			this.forwardOrRedirect( StringDecoder.decode("") );
			
		}
		
		
	}
	

	private void forwardToResult() {
		this.forwardOrRedirect( StringDecoder.decode("") );
	}

}
