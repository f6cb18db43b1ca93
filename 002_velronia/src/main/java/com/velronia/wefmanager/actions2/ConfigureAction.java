/*
 * Handles one action value by saving settings through SettingsStore when a second parameter
 * matches and then forwarding; any other or missing action forwards to a fixed page.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.wefmanager.service.SettingsStore;

import unnamed.StringDecoder;

public class ConfigureAction extends BasePage{

	@Override
	public boolean checkAccess(){
		String act = request.getParameter( StringDecoder.decode(""));
		
		if ( act != null && act.equals( StringDecoder.decode("")) ){
			
			if ( request.getParameter( StringDecoder.decode("")) != null && request.getParameter( StringDecoder.decode("")).equals("") ){
				// The save runs before forwarding, so the next page already sees it.
				SettingsStore.getInstance().save( connection, 1L , true);
			}
			
			setAttributeAndForward(StringDecoder.decode(""));
			
			return true;
		}
		
		this.forwardOrRedirect( StringDecoder.decode("") );
		
		return true;
	}

}
