package com.velronia.wefmanager.actions2;

import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.web.auth.BaseHandler;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.support.LicenseManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Handles online registration of the server.
 */
public class RegistrationPage extends BaseHandler {

	private String company = "company"; // CGI param for Company
	private String email = ""; // CGI param for Email
	
	/**
	 * Page shown for manual registration.
	 */
	private String manualPage = "RegistrationManual.jsp";
	
	/**
	 * Registration form page.
	 */
	private String registerPage = "Register.jsp";

	/**
	 * Validates the registration form and submits it when it is complete;
	 * otherwise shows the form again.
	 */
	private void validateRegistrationForm() {
		
		String regNo = request.getParameter(unnamed.A.j(""));
		String lastName = request.getParameter(unnamed.A.j(""));
		String company = request.getParameter(this.company);
		String email = request.getParameter(unnamed.A.j(""));
		String fName = request.getParameter(unnamed.A.j(""));
		
		StringBuffer sb = new StringBuffer();
		if (regNo == null || regNo.trim().length() == 0){
			sb.append(unnamed.A.j(""));
		}
		if (lastName == null || lastName.trim().length() == 0){
			sb.append(unnamed.A.j(""));
		}
		if (company == null || company.trim().length() == 0){
			sb.append(unnamed.A.j(""));
		}
		if (email == null || email.trim().length() == 0 || !EmailValidator.isValid(email)){
			sb.append(unnamed.A.j(""));
		}
		if (sb.length() > 0){
			request.setAttribute(unnamed.A.j(""), sb.toString());
			showRegistrationForm();
			return;
		}
		
		LicenseManager lm = new LicenseManager();

		if (lm.getLicenseFile().exists()){
			company += unnamed.A.j("");
		}
		submitRegistration(regNo, lastName, company, email, fName);
	}
	
	/**
	 * Displays the registration form
	 */
	private void showRegistrationForm(){
		request.setAttribute(unnamed.A.j(""), ServerSettings.getInstance().getString("adminEmail", ""));
		forwardOrRedirect(registerPage);
	}
	
	/**
	 * Submits the registration request online
	 */
	private void submitRegistration(String regNo, String lastName, String company, String email, String fName) {
		
		try {
		
			StringBuilder url = new StringBuilder();
			
			url.append(unnamed.A.j(""));
			url.append(URLEncoder.encode(regNo, "UTF-8")).append(unnamed.A.j(""));
			url.append(URLEncoder.encode(lastName, "UTF-8")).append(unnamed.A.j("")); 
			
			url.append(URLEncoder.encode(company.trim(), "UTF-8")).append(unnamed.A.j(""));
			
			url.append(URLEncoder.encode(fName, "UTF-8")).append(unnamed.A.j(""));
			url.append(URLEncoder.encode(email, "UTF-8")).append(unnamed.A.j(""));
			String path = ServerSettings.getInstance().getRawString(unnamed.A.j("")) + url.toString();
			String businessKey = FileUtils2.fetchUrl(path);
			
			if (businessKey != null && !businessKey.toLowerCase().startsWith(unnamed.A.j(""))) {
				ServerSettings.getInstance().setValue(this.company, company, (short) 1);
				ServerSettings.getInstance().setValue(this.email, businessKey.trim(), (short) 1);
				ServerSettings.getInstance().setValue("userCount", "", (short) 2);
				ServerSettings.getInstance().save();
				LicenseState.getInstance().loadLicense();
				
				// SUCCESSFUL REGISTRATION. Now goto the configuration page.
				AppState.forwardWithSession("config", request, response);		
				
			} else {
				showManualRegistration();			
			}
			
		} catch (ErrorCodeException cwe) {
			PerfLog.logAt(40000, this, cwe.getMessage(), cwe);
			showManualRegistration();
		
		} catch (CheckedWrapperException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			showManualRegistration();
		
		} catch (UnsupportedEncodingException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			showManualRegistration();
		}		
		
	}

	@Override
	public boolean checkAccess() {

		String command = request.getParameter(unnamed.A.j(""));
		if (command != null && command.equals("")){
			validateRegistrationForm();
		
		} else if (command != null && command.equals(unnamed.A.j(""))) {
			registerOnline();
		
		} else {
			// DEFAULT
			showRegistrationForm();			
		}					
		
		return false;
	}

	private void showManualRegistration(){
		forwardOrRedirect(manualPage);
	}


	private void registerOnline() {


		String cmp = request.getParameter(company);
		String em = request.getParameter(email);
		
		
		int rawUserCount = (new com.velronia.wefmanager.license.LicenseManager()).getLicenseCount();
				
		LicenseManager lm = new LicenseManager();
		int fetchedCount = lm.checkLicense(em, cmp, rawUserCount);
		
		if (fetchedCount < 1) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			showManualRegistration();
			return;
		}
		
		try {

			ServerSettings.getInstance().setValue(company, cmp, (short) 1);
			ServerSettings.getInstance().setValue(email, em, (short) 1);
			ServerSettings.getInstance().setValue("userCount", "", (short) 2);
			ServerSettings.getInstance().save();
			LicenseState.getInstance().loadLicense();	
			AppState.forwardWithSession("config", request, response);
			
		} catch (CheckedWrapperException e) {
		}		
	}
	


}
