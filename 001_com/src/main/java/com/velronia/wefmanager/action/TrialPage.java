package com.velronia.wefmanager.action;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.LicenseManager;
import com.velronia.wefmanager.listing.LabelBuilder;
import com.velronia.wefmanager.listing.LicenseState;

import unnamed.StringDecoder;

public class TrialPage extends BasePage {

	@Override
	public boolean handleRequest() {
		
		// Require a license level of at least 2
		if( LicenseState.getInstance().getLevel() < 2){
			showMessage ( StringDecoder.decode(""), StringDecoder.decode(""));
			return true;
		}
				
		String did = request.getParameter (StringDecoder.decode(""));
		
		// If the "did" parameter matches, record the trial start; otherwise, display the trial status.
		if (did != null && did.equals ( StringDecoder.decode(""))){
			markTrialStarted();
		} else{
			showTrialStatus();
		}
				
		return true;
	}
	
	/**
	 * Waits 20 minutes in the background, then resets the last refresh and refreshes the license expiry.
	 */
	private void scheduleRecheck(){
		Runnable r = new Runnable (){

			@Override
			public void run() {
				try {
					Thread.sleep(1000 * 60 * 20);
					LicenseManager.getInstance().resetLastRefresh();
					LicenseManager.getInstance().refreshExpiry(true);
				} catch (InterruptedException e) {}
			}			
		};
		new Thread(r).start();
	}
	
	
	/**
	 * Fills in the trial status attributes and forwards to the matching page.
	 */
	private void showTrialStatus() {
		long label = LicenseManager.getInstance().refreshExpiry(false);
		
		if ( !LicenseManager.getInstance().applyLicenseAttributes ( request, 15)){
			showError();
			return;
		}
		
		// Check for trial expiry
		String trial = LabelBuilder.getInstance().buildText(true);
		request.setAttribute ( StringDecoder.decode(""), trial + StringDecoder.decode(""));
		
		if (label < System.currentTimeMillis()){
			request.setAttribute (StringDecoder.decode(""), StringDecoder.decode(""));
		} else {
			request.setAttribute( StringDecoder.decode(""), "");
		}	
		
		float daysLeft = Float.parseFloat( request.getAttribute(StringDecoder.decode("")).toString());
		if ( daysLeft <= 0f){
			com.velronia.core.log.Logger2.write(40000, this, StringDecoder.decode(""));
			showError();
			return;
		}
		
		request.setAttribute( "", FileUtils2.formatDate(label));
		request.setAttribute (StringDecoder.decode(""), StringDecoder.decode(""));  
				
		// Pick the page to forward to from the request parameter.
		if (request.getParameter(StringDecoder.decode("")) != null && request.getParameter(StringDecoder.decode("")).equals ( StringDecoder.decode(""))){
			forward(StringDecoder.decode(""));
		} else{
			forward(StringDecoder.decode(""));
		}
			   
		// Perform the recheck after some interval of time, and not immediately.
		scheduleRecheck();
		
	}
	
	private void markTrialStarted(){
		
		try {
			boolean found = Settings.getInstance().setValue( StringDecoder.decode(""), StringDecoder.decode(""));
			if ( ! found){
				// Create the setting when it does not exist yet
				Settings.getInstance().addParameter( StringDecoder.decode(""), StringDecoder.decode(""), (short) 4);
			}
			Settings.getInstance().saveSettings();
			
		} catch (ConfigException e) {
			com.velronia.core.log.Logger2.write(40000, this, StringDecoder.decode(""));
			// Simply log the message and march on.			
		}
		
		redirect(StringDecoder.decode(""));
	}
	
}
