package com.velronia.sradef.actions;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.net.lookup.HostInfoProvider;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ConfigFile;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.watchdog.api.KennelKeeper;
import com.velronia.watchdog.api.SummaryRecord;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

public abstract class WatchdogSetupPage extends BaseHandler {

	protected static final String emptyMarker = "";
	private static final String emptyText    = "";
	private static final String emptyParam   = "";

	/**
	 * Whether the watchdog setup may be changed.
	 */
	protected abstract boolean isSetupEnabled();
	
	/**
	 * Hook called before the requested action is handled.
	 */
	protected void beforeAction() {
		
	}

	private void processRequest() {

		// Enable / Disable Watchdog?
		if (!isSetupEnabled()) {
			renderPage(false);
			return;
		}
		
		ConfigFile obj    = new ConfigFile();
		boolean isEnabled    = obj.isEnabled();
		boolean hasBeenReset = (request.getParameter(StringDecoder.decode("")) != null);
		boolean enable       = (request.getParameter(StringDecoder.decode("")) != null);
		boolean withBoundary = (request.getParameter("") != null);
		String fqdn          = request.getParameter("");

		// Watchdog is not enabled
		if (!isEnabled && !enable) {
			// Watchdog is neither enabled nor set to be enabled when user submits the settings page
			setMessage(StringDecoder.decode(""));
			renderPage(false);
			return;
		} else if (isEnabled && !enable) {
			// Disable
			registerOrDeleteAccount(enable, withBoundary);
			renderPage(false);
			return;
		}
		
		if (!isEnabled && enable && !hasBeenReset) {
			// Enable (Stage 1)    - before email confirmation
			// Not being previously enabled and now enabled, let's check 
			// if our address can be reached  
			StringBuffer sbErrorMessage = new StringBuffer();
			if (!verifyLiveness(sbErrorMessage, fqdn)) {
				setError(sbErrorMessage.toString());
				renderPage(true);
				return;
			}			
		}
		
		boolean isEmailPinValid = true;

		if (hasBeenReset) {

			// Reset (confirmed) 
			String _competitionSecrets = (String) request.getSession().getAttribute(StringDecoder.decode(""));

			if (_competitionSecrets == null) {
				PerfLog.logAt(40000, this, StringDecoder.decode(""));
				setError(StringDecoder.decode(""));
				renderPage(false);
				return;
			} else {
				if (!_competitionSecrets.equals(request.getParameter(StringDecoder.decode("")))) {
					setError(StringDecoder.decode(""));
					request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
					renderPage(true);
					return;
				}
				isEmailPinValid = false; // It is now officially confirmed				
			}
		}
		
		String emails = request.getParameter("");
		
		if (isEmailPinValid && enable && !emails.equals(obj.getNotifyEmail())) { 
			
			// Confirm each notification email address
			if (emails == null || emails.trim().length() == 0) {
				request.setAttribute("", StringDecoder.decode(""));
				renderPage(true);
				return;
			}
			
			KennelKeeper kk = new KennelKeeper();
			List<String> listOfEmails = null;
			try {
				listOfEmails = FileUtils2.splitToList(emails); 
				if (listOfEmails.size() > 1) {
					request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				}
				
				int competitionSecrets = 0;
				for (String email : listOfEmails) {
					email = email.trim();
					// Validate email format
					if (!EmailValidator.isValidAddress(email)) {
						request.setAttribute("", email + StringDecoder.decode(""));
						renderPage(true);
						return;
					}						
					String str = kk.confirmNotificationEmail(email);
					if (FileUtils2.isInteger(str)) {
						// A numeric reply is added to the sum
						competitionSecrets += Integer.parseInt(str);
					}
				}
				String str = "" + competitionSecrets;
				request.getSession().setAttribute(StringDecoder.decode(""), str);	
				request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				renderPage(true);
				return;
			} catch (ErrorCodeException e) {
				request.setAttribute("", "");
				renderPage(true);
				return;
			}
		} 

		// The page has been validated
		registerOrDeleteAccount(enable, withBoundary);
		renderPage(false);
	}

	private void checkLiveness() {

		ConfigFile obj    = new ConfigFile();
		String fqdn    = obj.getLabel();
		StringBuffer sbError = new StringBuffer(); 
		if (verifyLiveness(sbError, fqdn)) {
			if (sbError.length() > 0) {
				setError(StringDecoder.decode("") + sbError.toString());
			} else {
				setMessage(StringDecoder.decode(""));
			}
		} else {
			setError(StringDecoder.decode("") + sbError.toString());
		}
		renderPage(false);
	}
	private void registerOrDeleteAccount(boolean enable, boolean withBoundary) {

		final String email = request.getParameter("");
		final String fq = request.getParameter("");
		
		KennelKeeper kk = new KennelKeeper();
		if (!kk.isFQDNKosher(fq)) {
			setError(StringDecoder.decode(""));
			return;
		}
		
		ConfigFile obj = new ConfigFile();
		// Register the company if necessary
		if (enable) {
			try {
			
				String secondaryValue = kk.registerCompany(getProductName(), getContactEmail(), com.velronia.sradef.config.ServerSettings.getInstance().getRawString(""), email, getRegistrationTime());
				obj.setSecondaryValue(secondaryValue);
				obj.setLastModified(System.currentTimeMillis());
				
				StringBuffer sb = new StringBuffer();
				int port = buildServerAddress(fq, sb);
				obj.setPort(port);
				
				if (kk.registerServer(getServerName(), fq, port, sb.toString(), getServerType(), secondaryValue, !withBoundary)) {
					PerfLog.logAt(20000, this, StringDecoder.decode(""));
				} else {
					PerfLog.logAt(40000, this, StringDecoder.decode(""));
				}				
				
			} catch (ErrorCodeException e) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
				setError(StringDecoder.decode(""));
				return;
			}
		} else {
			String companyId = obj.getSecondaryValue();
			if (companyId != null && companyId.length() > 0) {
				try {
					if (kk.deleteAccount(companyId)) {
						obj.setSecondaryValue(emptyText);
						PerfLog.logAt(20000, this, StringDecoder.decode(""));
					} else {
						PerfLog.logAt(30000, this, StringDecoder.decode(""));
					}
				} catch (ErrorCodeException e) {
					PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
					setError(StringDecoder.decode(""));
					return;
				}
			}
		}
		setMessage(StringDecoder.decode(""));
		obj.setEnabled(enable);
		obj.setBoundaryEnabled(withBoundary);
		obj.setLabel(fq);
		obj.setNotifyEmail(email);
		obj.saveToFile();
	}
	/**
	 * Verify that the address specified by 'address' can be accessed
	 */
	private boolean verifyLiveness(StringBuffer sbError, String address) {
		boolean allowed = false;
		KennelKeeper kk = new KennelKeeper();
		StringBuffer sb = new StringBuffer();
		int port = buildServerAddress(address, sb);
		try {
			allowed = kk.liveCheck(sbError, address, sb.toString(), port, getServerType());
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
			sbError.append(StringDecoder.decode(""));
			return false;
		}
		return allowed;
	}
	
	/**
	 * Builds a server address and appends it to {@code sb}.
	 * The port is only included if it is neither 80 nor 443.
	 * 
	 * @param address The fully-qualified domain name (FQDN) or IP address
	 * @param sb An empty string buffer that receives the server address
	 * @return the port in use
	 */
	private int buildServerAddress(final String address, final StringBuffer sb) {
		
		// Append protocol, port
		String type = StringDecoder.decode("");
		int port = com.velronia.sradef.config.ServerSettings.getInstance().getInt("", 0);
		if (port <= 0) {
			port = com.velronia.sradef.config.ServerSettings.getInstance().getInt("",  0);
			type = StringDecoder.decode("");
		}
		if (port <= 0) {
			port = com.velronia.sradef.config.ServerSettings.getInstance().getInt("", 0);
			type = StringDecoder.decode("");
		}
		String portString = (port == 80 || port == 443) ? emptyText : StringDecoder.decode("") + port;
		
		String fqdn = type + address + portString + StringDecoder.decode("");
		sb.append(fqdn);
		return port;
	}
	
	/**
	 * Return the name of the running program
	 */
	protected abstract String getProductName();
	
	/**
	 * Returns the registration time which is defined by the subclass
	 */
	protected abstract long getRegistrationTime();
	
	/**
	 * The server name shown on the agent summary screen  
	 */
	protected abstract String getServerName();
	
	/**
	 * The contact email used when registering the company
	 */
	protected abstract String getContactEmail();
	
	/**
	 * The type of server being registered
	 */
	protected abstract KennelKeeper.WatchdogServerType getServerType(); 

	/**
	 * The page to forward to after rendering
	 */
	protected String getRedirectUrl() {
		return StringDecoder.decode("");
	}
	
	/**
	 * The hostname of the current server
	 */
	protected String getHostname() {
		try {
			return HostInfoProvider.getInstance().getHostName();
		} catch (ErrorCodeException e) {
		}
		return emptyText;
	}

	/**
	 * Loads the summary records, cached in the session for 10 minutes,
	 * and stores them as a request attribute.
	 */
	protected void loadSummaryRecords() {
		
		ConfigFile config = new ConfigFile();
		// Without a secondary value there are no summary records to load
		if (config.getSecondaryValue() == null || config.getSecondaryValue().trim().length() == 0) {
			return;
		}
		
		// The agent is currently not enabled
		if (!config.isEnabled()) {
			return;
		}

		
		KennelKeeper kk = new KennelKeeper();	
		try {
			
			List<SummaryRecord> vSummaryRecords = null;
			vSummaryRecords = (List<SummaryRecord>) request.getSession().getAttribute("");
			long lLastUpdatedOn = (request.getSession().getAttribute("") == null)
					? 0
					: (Long) request.getSession().getAttribute(""); 
			if (vSummaryRecords == null || lLastUpdatedOn < System.currentTimeMillis() - 10 * 60 * 1000) {
				vSummaryRecords = kk.getSummaryRecords(config.getSecondaryValue());
				request.getSession().setAttribute("", vSummaryRecords);
			}
			
			List<Object[]>vSymaryRecords2 = new ArrayList<Object[]>(); 
			for (SummaryRecord summaryRecord : vSummaryRecords) {
				vSymaryRecords2.add(summaryRecord.toArray());
			}
			request.setAttribute(StringDecoder.decode(""), vSymaryRecords2);

		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());			
		}
	}

	/**
	 * Prepare to render the page
	 * @param forceToNotBeEmpty whether to refill the form from the request
	 */
	protected void renderPage(boolean forceToNotBeEmpty) {
		
		if (forceToNotBeEmpty) {
			PerfLog.logAt(10000, this, StringDecoder.decode("") + request.getParameter(""));
			copyParamsToAttributes(request, response);
			// Keep the checkbox selections of the submitted form
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")) != null ? StringDecoder.decode("") : emptyParam);
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")) != null ? StringDecoder.decode("") : emptyParam);
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")) != null ? StringDecoder.decode("") : emptyParam);			
			request.setAttribute("", request.getParameter("") != null ? StringDecoder.decode("") : emptyParam);
		} else {
			ConfigFile obj = new ConfigFile();
			request.setAttribute(StringDecoder.decode(""), obj.isEnabled() ? StringDecoder.decode("") : emptyParam);
			String label = obj.getLabel();
			if (label == null || label.trim().isEmpty()) {
				label = getHostname();
			}
			request.setAttribute("", obj.isBoundaryEnabled() ? StringDecoder.decode("") : emptyParam);
			request.setAttribute("", label);
			request.setAttribute("", obj.getNotifyEmail());
		}
		this.loadSummaryRecords();
		forwardOrRedirect(getRedirectUrl());
	}
	
	/**
	 * Sets the error message shown on the page
	 */
	protected void setError(String str) {
		request.setAttribute("", str);
	}
	protected void setMessage(String str) {
		request.setAttribute(StringDecoder.decode(""), str);
	}

	/**
	 * Dispatches the requested action and renders the settings page.
	 */
	@Override
	public boolean checkAccess() {
		beforeAction();
		
		String action = request.getParameter(StringDecoder.decode(""));
		if (action != null && action.equals("")) {
			processRequest();
		} else if (action != null && action.equals("")) {
			checkLiveness();
		} else if (action != null && action.equals(StringDecoder.decode(""))) {
			runFailureTest();
		} else {
			renderPage(false);
		}
		
		return false;
	}

	/**
	 * Ask watchdog server to simulate a failure
	 */
	private void runFailureTest() {

		KennelKeeper kk = new KennelKeeper();
		ConfigFile obj = new ConfigFile();
		String companyId = obj.getSecondaryValue();
		String label = obj.getLabel();
		StringBuffer sbMessage = new StringBuffer();
		String email = null;
		try {
			if (kk.simulateFailure(companyId, label, sbMessage)) {
				if (obj.isBoundaryEnabled()) {
					email = StringDecoder.decode("") + obj.getNotifyEmail();
				} else {
					email = StringDecoder.decode("") + obj.getNotifyEmail();
				}
				setMessage(StringDecoder.decode("") + email);
			} else {
				setError(sbMessage.toString());
			}

		} catch (ErrorCodeException e) {
			setError(StringDecoder.decode("") + e.getMessage());
		}
		renderPage(false);
	}
}
