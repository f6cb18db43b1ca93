/*
 * Drives license registration from web requests. checkAccess either verifies a manually entered
 * license code or processes the registration form. The form path validates the key with
 * LicenseChecker and checks expiry. It then either accepts locally or asks a primary and then a
 * secondary registration server, mapping status 1 to saving, 2 to a revoke page and -20 to a
 * manual-registration page. Accepted paths end in saveRegistration, which writes company, user and
 * user count to ServerSettings, saves, and reloads the LicenseState singleton.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.http.HttpFetcher;
import com.velronia.util.BitFlags;
import com.velronia.util.FileUtils2;
import com.velronia.util.LicenseCodec;
import com.velronia.perflog.PerfLog;
import com.velronia.codes.PropertiesReader;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.core.exceptions.ErrorCodeException;
import unnamed.StringDecoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RegistrationPage extends BasePage {
	private static final String REVOKE_PAGE = "RegSerialRevoke.jsp";
	private static final String MANUAL_PAGE = "RegSerialManual.jsp";
	private static final String REG_CODE_PARAM = "regCode";
	private static final String PREV_DATE_PARAM = "prevDate";
	private static final String EMPTY_VALUE2 = "";
	
	/**
	 * Returns the server's status code, or -20 when the fetch throws IOException or the reply has
	 * no parsable status; the caller treats -20 as no answer.
	 */
	private int queryRegistrationServer(boolean usePrimary, String company, String user, boolean reRequest) {
		int reReq = reRequest ? 1 : 0;
		String server;
		if (usePrimary) {
			server = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		} else {
			server = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		// Use a one hour timeout when the server address has a particular prefix.
		int timeout = 10000;
		// Example: a matching server address gets 60 * 60 * 1000 = 3,600,000 ms instead of the
		// default 10,000 ms.
		if (server.startsWith(StringDecoder.decode(""))) {
			timeout = 60 * 60 * 1000;
		}
		int regStatus = -20;
		// The key is built from company and user with the same arguments as the manual code shown
		// on status -20.
		String key = new LicenseCodec().createLicenseString(company, user, 0, 2, true);
		try {
			HttpFetcher h = new HttpFetcher();
			Map<String, String> params = new HashMap<String, String>();
			params.put(StringDecoder.decode(""), key);
			params.put(StringDecoder.decode(""), reReq != 0 ? StringDecoder.decode("") : "1");
			String data = h.fetchText(server, params, "UTF-8", timeout);
			PropertiesReader pr = new PropertiesReader(data);
			regStatus = FileUtils2.parseInt(pr.getValue("status"), -20);
			// Status 2 fills attributes for the revoke page, status 1 exposes the returned
			// registration code, and other codes set no attributes.
			if (regStatus == 2) {
				String savedDate = pr.getValue(PREV_DATE_PARAM);
				String serverMsg = pr.getValue(EMPTY_VALUE2);
				
				long previousDate = 0;
				// A missing or unparsable date becomes -1, and any value of zero or less is shown
				// as Unknown.
				if ((previousDate = FileUtils2.parseLong(savedDate, -1)) > 0) {
					request.setAttribute(PREV_DATE_PARAM, FileUtils2.formatDate(previousDate));
				} else {
					request.setAttribute(PREV_DATE_PARAM, "Unknown");
				}
				request.setAttribute(EMPTY_VALUE2, serverMsg);
				request.setAttribute(EMPTY_VALUE2, user);
				request.setAttribute(StringDecoder.decode(""), company);
			} else if (regStatus == 1) {
				String regCode = pr.getValue(REG_CODE_PARAM);
				request.setAttribute(REG_CODE_PARAM, regCode);
			}
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
			regStatus = -20;
		}
		return regStatus;
	}

	@Override
    public boolean checkAccess () {
		String s;
		// One action value selects code verification; any other value, or none, goes to the form
		// handler.
		if ((s = request.getParameter(StringDecoder.decode(""))) != null && s.equals(StringDecoder.decode(""))) {
			verifyRegCode();
		} else
		{
			handleRegistrationForm();
		}
		return true;
	}

	public void handleRegistrationForm() {
		String company, user;
		int nbrLicenses;

		company = request.getParameter("company");
		user = request.getParameter("");
		// Without a company parameter the request is treated as a first visit and the form page is
		// shown.
		if (company == null) {
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}
		String limit = request.getParameter("");
		// A missing limit counts as zero licenses; a non-numeric value throws
		// NumberFormatException.
		nbrLicenses = Integer.parseInt(limit == null ? "0" : request.getParameter(""));
		
		LicenseChecker licenseManager = new LicenseChecker();
		int status;
		// The validateKey status decides the rest: 0 stops here, and only 2 or 3 can lead to a
		// server lookup.
		if ((status = licenseManager.validateKey(user, company, nbrLicenses)) ==  0) {
			// Status 0: show the page with a message and stop.
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}
		
		// Check if the license has expired.
		
		long expiryTime = licenseManager.getExpiryMillis(user, true /*evenUnflagged*/);
		// An expiry of zero or less means there is no expiry date, so the key passes this check.
		if (expiryTime > 0 && expiryTime < System.currentTimeMillis()) {
			// The key has expired.
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}

		boolean rereq;
		// The re-request flag is true only when the parameter is present and equals 1.
		rereq = !(request.getParameter(StringDecoder.decode(""))==null || 
				 request.getParameter(StringDecoder.decode("")).equals("1")==false);
		
		// A system property or the key state can skip the server lookup.
		
		boolean bypassTrial = System.getProperty(StringDecoder.decode(""), "false").equals(StringDecoder.decode(""));
		boolean skipTrial = bypassTrial;
		// Since && binds tighter than ||, status 1 always skips the lookup. Status 2 or 3 is
		// looked up only if the date is invalid, no fallback matched and the bypass property is
		// unset.
		if (status != 2 && status != 3 || licenseManager.isValidDate(user) || licenseManager.isFallbackMatched()) {
			skipTrial = true;
		}
		if (skipTrial) {
			// Skip the server lookup and treat the registration as accepted.
			status = 1;
		} else {
			// Try primary server.
			status = queryRegistrationServer(true, company, user, rereq);
			// Only a primary result of -20 tries the secondary server; any other primary answer is
			// final.
			if (status == -20) {
				// Try secondary server. 
				status = queryRegistrationServer(false, company, user, rereq);
			}
		}
		// Any other status, such as 3 from a server, is logged and sent to the error page.
		if (status == 1) {
			saveRegistration(company, user, nbrLicenses);
		} else if (status == 2) {
			forwardOrRedirect(REVOKE_PAGE);
		} else if (status == -20){
			// With neither server answering, the generated code lets the user complete
			// registration by hand.
			String code = new LicenseCodec().createLicenseString(company, user, 0, 2, true);
			request.setAttribute(StringDecoder.decode(""), code);
			forwardOrRedirect(MANUAL_PAGE);
		} else {
			PerfLog.logAt(40000, this, StringDecoder.decode("")+status);
			forwardToErrorPage();
		}
		return;

	}
	
	/**
	 * Checks a code pasted from manual registration: the code is parsed into its fields, and a
	 * checksum derived from them must equal the submitted registration number.
	 */
	private void verifyRegCode() {
		LicenseCodec codec = new LicenseCodec();
		String code = request.getParameter(StringDecoder.decode(""));
		// The number is parsed before the code is checked, so a missing or non-numeric value
		// throws NumberFormatException.
		int regCode = Integer.parseInt(request.getParameter(REG_CODE_PARAM));
		if (code == null || code.isEmpty()) {
			request.setAttribute("errorMsg", StringDecoder.decode("")) ;
			forwardOrRedirect(MANUAL_PAGE);
			return;
		}
		StringBuffer company = new StringBuffer();
		StringBuffer user = new StringBuffer();
		StringBuffer serialKey = new StringBuffer();
		StringBuffer nbrLicens = new StringBuffer();
		StringBuffer serverName = new StringBuffer();
		int verificationCode = codec.parseLicense(code, company, user, serialKey, nbrLicens, serverName);
		if (verificationCode == 1) {
			// The expected number is the hash of company, user, serial key and a fixed suffix,
			// negated when negative; for example, -123 becomes 123.
			int code2 = new StringBuilder().append(company.toString()).append(user.toString())
					.append(serialKey.toString()).append(StringDecoder.decode("")).toString().hashCode();
			if (code2 < 0) {
				code2 *= -1;
			}
			if (regCode == code2) {
				saveRegistration(company.toString(), user.toString(), Integer.parseInt(nbrLicens.toString()));
			} else {
				request.setAttribute("errorMsg", StringDecoder.decode(""));
				forwardOrRedirect(MANUAL_PAGE);
			}
		} else { // invalid key 
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			request.setAttribute("errorMsg", 
					StringDecoder.decode(""));
			forwardOrRedirect(MANUAL_PAGE);
		}
	}

	/**
	 * Writes the registration and reloads the license, then forwards on success; on a
	 * CheckedWrapperException it logs and shows the error page.
	 */
	private void saveRegistration(String company, String user, int nbrLicenses) {
		try {
			com.velronia.wefmanager.license.LicenseManager lm = new com.velronia.wefmanager.license.LicenseManager();
			long flags = ServerSettings.getInstance().getLong("flags", 0L);
			// Bit 8 of the stored flags is changed only when the current license status is 2: it
			// is cleared for zero licenses and set otherwise.
			if (lm.getLicenseStatus () == 2) {
				if (nbrLicenses == 0) {
					flags = BitFlags.clearFlags(flags, 8L);
				} else {
					flags = BitFlags.setFlagsLong(flags, 8L);
				}
				
				// Save it in the server settings
				ServerSettings.getInstance().setValue("flags", flags+"", (short)2);
			}
			
			ServerSettings.getInstance().setValue("company", company, (short)1);
			ServerSettings.getInstance().setValue("", user, (short)1);
			ServerSettings.getInstance().setValue("userCount", nbrLicenses+"", (short)2);
			// Saving comes before the reload so that LicenseState reads the new values.
			ServerSettings.getInstance().save();
			
			// Reload the license
			LicenseState.getInstance().loadLicense();
			
			forward(StringDecoder.decode(""));
			return;
		} catch (CheckedWrapperException ex) {
			PerfLog.logAt(40000, this, ex.getMessage());
			forwardToErrorPage();
			return;
		}
	}


	/**
	 * Request parameter name for the company; the online flows also use it as the settings key.
	 */
	private String company = "company"; // CGI param for Company
	/**
	 * Request parameter name for the email; the online flows also use it as the settings key that
	 * receives the returned key or the email.
	 */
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
		// Each missing or invalid field appends its message to one buffer, so all problems are
		// reported together and the form is shown again.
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
		
		LicenseChecker lm = new LicenseChecker();

		// When LicenseChecker's flag file exists, a suffix is appended to the company before
		// submission.
		if (lm.getFlagFile().exists()){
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
			// The query string, with each value URL-encoded as UTF-8, is appended to a base
			// address read from settings.
			String path = ServerSettings.getInstance().getRawString(unnamed.A.j("")) + url.toString();
			String businessKey = FileUtils2.fetchUrl(path);
			
			// A null reply, or one starting with the error prefix regardless of case, leads to
			// manual registration; otherwise the trimmed reply is stored as the key.
			if (businessKey != null && !businessKey.toLowerCase().startsWith(unnamed.A.j(""))) {
				ServerSettings.getInstance().setValue(this.company, company, (short) 1);
				ServerSettings.getInstance().setValue(this.email, businessKey.trim(), (short) 1);
				ServerSettings.getInstance().setValue("userCount", "", (short) 2);
				ServerSettings.getInstance().save();
				LicenseState.getInstance().loadLicense();
				
				// SUCCESSFUL REGISTRATION. Now goto the configuration page.
				forwardTo("config");		
				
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

	private void showManualRegistration(){
		forwardOrRedirect(manualPage);
	}


	/**
	 * Registers with the company and email from the request, validated against the current license
	 * count; a result below 1 shows manual registration with a message.
	 */
	private void registerOnline() {


		String cmp = request.getParameter(company);
		String em = request.getParameter(email);
		
		
		int rawUserCount = (new com.velronia.wefmanager.license.LicenseManager()).getLicenseCount();
				
		LicenseChecker lm = new LicenseChecker();
		int fetchedCount = lm.validateKey(em, cmp, rawUserCount);
		
		if (fetchedCount < 1) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			showManualRegistration();
			return;
		}
		
		try {

			// On a CheckedWrapperException the method returns without logging or forwarding.
			ServerSettings.getInstance().setValue(company, cmp, (short) 1);
			ServerSettings.getInstance().setValue(email, em, (short) 1);
			ServerSettings.getInstance().setValue("userCount", "", (short) 2);
			ServerSettings.getInstance().save();
			LicenseState.getInstance().loadLicense();	
			forwardTo("config");
			
		} catch (CheckedWrapperException e) {
		}		
	}
	



	/**
	 * Dispatches on a command parameter to form validation, online registration, or the default
	 * form display, and always returns false.
	 */
	private boolean checkRegistrationCommand() {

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
}
