/*
 * Handles a settings page for two values. If the request's action parameter matches, it writes the
 * two submitted values into the Settings singleton, saves them and forwards to another page.
 * Otherwise it shows a form filled with the current values.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.ConfigException;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;

/**
 * Página de configuración de contraseñas.
 */
public class PasswordSetupPage extends BasePage {
	
	/**
	 * @see com.velronia.wefmanager.action.BasePage#handleRequest()
	 */
	@Override
	public boolean handleRequest() {
		super.handleRequest();

		String action = request.getParameter( unnamed.L.m(""));
		// Checking for null first means a request without an action falls through to the form.
		if (action != null && action.equals( unnamed.L.m(""))){
			savePasswords();
		}else{
			showSettingsForm();
		}
		
		return true;
	}
	
	/**
	 * Guarda los valores del formulario en la configuración.
	 */
	private void savePasswords(){
		String firstValue = request.getParameter( unnamed.L.m(""));
		String secondValue = request.getParameter( unnamed.L.m(""));

		try{
			// Add the parameter when it cannot be updated
			if (!Settings.getInstance().setValue( unnamed.L.m(""), firstValue)){
				Settings.getInstance().addParameter( unnamed.L.m(""), firstValue, (short) 1);
			}

			if (!Settings.getInstance().setValue( unnamed.L.m(""), secondValue)){
				Settings.getInstance().addParameter( unnamed.L.m(""), secondValue, (short) 1);
			}
			// Saving comes after both values are set. A ConfigException from any step skips the
			// save and is only logged.
			Settings.getInstance().saveSettings();
		}catch( ConfigException e){
			Logger2.write( 40000, this, unnamed.L.m("") + e.getMessage());
		}
		// The forward runs even after a ConfigException, so the request still gets a response.
		servlet.forwardTo( unnamed.L.m(""), request, response);
	}
	
	/**
	 * Muestra el formulario de configuración con los valores actuales.
	 */
	private void showSettingsForm(){

		request.setAttribute( unnamed.L.m(""), 
				Settings.getInstance().getString( unnamed.L.m("")));

		request.setAttribute( unnamed.L.m(""), 
				Settings.getInstance().getValue( unnamed.L.m(""), unnamed.L.m("")));

		display( unnamed.L.m(""));
	}
}
