/*
 * Runs a setup wizard that registers this server with a remote discovery service and shows the
 * resulting domain. checkAccess reads a request command and the stored wizard state, then sends
 * control to one handler, and each handler ends by forwarding or redirecting to a page. verifyHost
 * checks a chosen host name with the service and, when accepted, passes it to registerDiscovery,
 * which stores the domain, ID, port and completion flag in ServerSettings. revalidateDiscovery
 * asks the service about the stored domain and ID, and may clear them. fetchDiscoveryInfo keeps
 * its last successful answer in static fields that every instance shares.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.codes.PropertiesReader;
import com.velronia.perflog.PerfLog;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.wefmanager.support.DiscoveryRegistration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DiscoveryPage extends BasePage {

	public static final String DISCOVERY_DOMAIN = "discoveryDomain";
	public static final String DISCOVERY_PORT = "discoveryPort";
	public static final String DISCOVERY_HOST = "DiscoveryHost";
	private static final String LOGGER_CLASS_NAME = "com.velronia.wefmanager.z.T";

	/**
	 * Milliseconds of the last successful fetch; starting at 0 makes the first call always miss
	 * the cache.
	 */
	public static long cacheTime = 0;
	public static String cachedName = "";
	public static String cachedExtra = null;
	
	public static final String DISCOVERY_ID = "discoveryID";
	public static final String DISC_WIZARD_COMPLETED = "discWizardCompleted";

	private void verifyHost() {
		
		// Blank, whitespace-only or space-containing input is sent back to the prefilled hostname
		// form with an attribute set, and nothing is sent to the service.
		String ahost = request.getParameter(unnamed.A.j(""));
		if (ahost == null || ahost.trim().length() == 0) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			prefillHostname();
			return;
		}

		// The check runs on the trimmed value, so only spaces inside the name are rejected here.
		if (ahost.trim().indexOf(' ') >= 0) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			prefillHostname();
			return;
		}
		
		// The host name is URL-encoded so that reserved characters cannot change the query.
		String path = getDiscoveryHost() + unnamed.A.j("") + encodeParam(ahost);
		
		try {
			
			String body = FileUtils2.fetchUrl(path);
			PropertiesReader pr = new PropertiesReader(body);
			// A loaded reply whose status matches goes on to registration; a loaded reply with any
			// other status goes back to the form; an unloaded reply gets a message page.
			if (pr.isLoaded()) {
				
				String hostStatus = pr.getValue("status");
				if (hostStatus.equals(unnamed.A.j(""))) {
					registerDiscovery(ahost);
					return;
				}
				
				request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
				prefillHostname();
				
				return;
			}
			
			// Bad condition
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return;
			
		} catch (ErrorCodeException e) {
			forwardOrRedirect(unnamed.A.j(""));
		}
	}

	
	private void showFailure() {
		forwardOrRedirect(unnamed.A.j(""));
	}

	/**
	 * The JVM always supports UTF-8, so the IllegalStateException is not expected in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The stored domain is URL-encoded, but the stored ID is appended as it is.
	 */
	private void revalidateDiscovery(){
		String dr = ServerSettings.getInstance().getRawString(DISCOVERY_DOMAIN);
		String diid = ServerSettings.getInstance().getRawString(DISCOVERY_ID);
		String path = getDiscoveryHost() + unnamed.A.j("") + encodeParam(dr) + unnamed.A.j("") + diid;
		try {
			
			String body = FileUtils2.fetchUrl(path);
			PropertiesReader pr = new PropertiesReader(body);
			if (pr.isLoaded()) {
				
				String foundDiscov = pr.getValue(unnamed.A.j(""));
				// On a match the domain and ID are blanked, the completion flag is set to "false",
				// and the settings are saved before the message page is shown.
				if (foundDiscov.equals(unnamed.A.j(""))) {
					ServerSettings.getInstance().updateExisting(DISCOVERY_DOMAIN, "");
					ServerSettings.getInstance().updateExisting(DISCOVERY_ID, "");
					ServerSettings.getInstance().updateExisting(DISC_WIZARD_COMPLETED, "false");
					ServerSettings.getInstance().save();
					forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
					return;
				}
				
				PerfLog.logAt(40000, this, unnamed.A.j(""));
				forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));

			} else {
				forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			}
			
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
		} catch (CheckedWrapperException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
		}
	}
	
	/**
	 * A port that is zero, negative or missing becomes 100000, which no real TCP port can equal,
	 * so the smaller valid port wins. With httpPort 8080 and httpPort2 unset, 8080 is used. Port
	 * 80 gives an empty suffix.
	 */
	private String getPortSuffix(){

		int command = ServerSettings.getInstance().getInt("httpPort", -1);
		int control = ServerSettings.getInstance().getInt("httpPort2", -1);
		
		//Zero, negative or missing ports are considered INVALID!
		
		
		if (command <= 0) command = 100000;
		if (control <= 0) control = 100000;

		if (command == 100000 && control == 100000) return "";
		
		int port = (command < control) ? command : control;
		String postfix = "";
		if (port != 80) postfix = unnamed.A.j("") + port;
		return postfix;
	}
	
	@Override
	public boolean checkAccess() {
		// The result of the parent check is ignored, and this method always returns true.
		super.checkAccess();
		
		request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		
		// In the branch where isUnset is true, one command value leads to revalidation and any
		// other shows the domain page. In the other branch, four command values each choose a
		// handler and anything else shows the failure page.
		boolean discWizardCompleted = ServerSettings.getInstance().isUnset(DISC_WIZARD_COMPLETED);

		String command = request.getParameter(unnamed.A.j(""));

		if (discWizardCompleted) {
			// COMPLETED
			if (command != null && command.equals(unnamed.A.j(""))) {
				revalidateDiscovery();
				
			} else {
				showDomainPage();
			}
		
		} else {
			// NOT COMPLETED
			if (command != null && command.equals(unnamed.A.j(""))) {
				forwardDiscovered();
			
			} else if (command != null && command.equals(unnamed.A.j(""))) {
				prefillHostname();
				
			} else if (command != null && command.equals(unnamed.A.j(""))) {
				verifyHost();
				
			} else if (command != null && command.equals(unnamed.A.j(""))) {
				revalidateDiscovery();
				
			} else {
				showFailure();
			}
		}
		
		return true;
	}

	
	private void showDomainPage() {
		String path = unnamed.A.j("") + ServerSettings.getInstance().getRawString(DISCOVERY_DOMAIN) + unnamed.A.j("");
		request.setAttribute(unnamed.A.j(""), path);
		forwardOrRedirect(unnamed.A.j(""));
	}	
	
	/**
	 * The port is taken from the text after the first colon of a request header, so "host:8443"
	 * gives 8443. With no colon, or a colon at index 0, it stays 80.
	 */
	private void registerDiscovery(String ahost){

		int port = 80;
		String address = request.getHeader(unnamed.A.j(""));
		if (address.indexOf(':') > 0) {
			port = Integer.parseInt(address.substring(address.indexOf(':') + 1));
		}

		String thisHost = NetworkAddresses.getLocalHostName();
		String path = getDiscoveryHost() + unnamed.A.j("") + thisHost + unnamed.A.j("") + port + unnamed.A.j("") + encodeParam(ahost);
		try {

			String body = FileUtils2.fetchUrl(path);
			PropertiesReader pr = new PropertiesReader(body);

			String status = pr.getValue(unnamed.A.j(""));
			String id = pr.getValue(unnamed.A.j(""));
			String error = pr.getValue("message");
			if (status.equals(unnamed.A.j(""))) {
				
				// updateExisting returns false when the key is absent, and the setting is then
				// added with a type code. A single save after all four writes keeps them together.
				if (!ServerSettings.getInstance().updateExisting(DISCOVERY_ID, id)) {
					ServerSettings.getInstance().addSetting(DISCOVERY_ID, id, (short) 1);
				}
				
				if (!ServerSettings.getInstance().updateExisting(DISC_WIZARD_COMPLETED, unnamed.A.j(""))) {
					ServerSettings.getInstance().addSetting(DISC_WIZARD_COMPLETED, unnamed.A.j(""), (short) 4);
				}
				
				if (!ServerSettings.getInstance().updateExisting(DISCOVERY_DOMAIN, ahost)) {
					ServerSettings.getInstance().addSetting(DISCOVERY_DOMAIN, ahost, (short) 1);
				}
				
				if (!ServerSettings.getInstance().updateExisting(DISCOVERY_PORT, new StringBuilder().append(port).toString())) {
					ServerSettings.getInstance().addSetting(DISCOVERY_PORT, new StringBuilder().append(port).toString(), (short) 2);				
				}
				
				ServerSettings.getInstance().save();
				
				showDomainPage();
				// Registration is marked as no longer running only after the domain page has been
				// chosen.
				DiscoveryRegistration.getInstance().setRunning(false);
				
			} else if (status.equals("false")) {
				forwardWithMessage(unnamed.A.j(""), unnamed.A.j("") + error);
			
			} else {
				forwardToErrorPage();
			}

		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			forwardToErrorPage();
		} catch (CheckedWrapperException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			forwardToErrorPage();
		}

	}
	
	private void prefillHostname(){
		String host = NetworkAddresses.getLocalHostName();
		if (host == null || host.trim().length() == 0) {
			host = unnamed.A.j("");
		}
		// The name is cut at the first dot, so "build01.corp.local" becomes "build01" before it is
		// resolved to a domain.
		int dotIndex = host.indexOf('.');
		if (dotIndex >= 0) {
			host = host.substring(0, dotIndex);
		}
		String owner = FileUtils2.resolveDomain(host, "", "");
		request.setAttribute(unnamed.A.j(""), owner);
		forwardOrRedirect(unnamed.A.j(""));
	}	

	/**
	 * Attempts to fetch the discovery information (i.e. domain name). Returns
	 * true on success and false otherwise. Output will be collected in the two
	 * parameters
	 */
	public static boolean fetchDiscoveryInfo(StringBuffer name, StringBuffer extra){
		

		long now = System.currentTimeMillis();
		// The cache is used for up to 120000 ms (two minutes), and only while FileUtils2 still
		// accepts the cached name.
		if (cacheTime > (now - (2 * 60 * 1000)) && cachedName != null && FileUtils2.isCacheValid(cachedName)) {
			name.append(cachedName);
			// Results are appended, so callers pass empty buffers, as forwardDiscovered does.
			extra.append(cachedExtra);
			return true;
		}

		String path = getDiscoveryHost() + unnamed.A.j("");

		String discoveryName = "Unknown";
		String extraString = "";
		
		try {

			PerfLog.logAt(10000, LOGGER_CLASS_NAME, unnamed.A.j(""));
			String body = FileUtils2.fetchUrl(path);
			PropertiesReader pr = new PropertiesReader(body);
			
			if (pr.isLoaded()){
				discoveryName = pr.getValue(unnamed.A.j(""));
				extraString = pr.getValue(unnamed.A.j(""));
			}
			
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, LOGGER_CLASS_NAME, e.getMessage());
		}
		
		// A reply that was not loaded, or an ErrorCodeException, leaves the name "Unknown". The
		// method then returns false and leaves the cache as it was.
		if (discoveryName.equals("Unknown")) return false;
		
		cachedName = discoveryName;
		cachedExtra = extraString;
		cacheTime = System.currentTimeMillis();
		
		name.append(discoveryName);
		extra.append(extraString);
		return true;
	}

	public static String getDiscoveryHost() {
		return ServerSettings.getInstance().getString(DISCOVERY_HOST, "http://discovery.example/");
	}	
	
	public void forwardDiscovered() {
		
		StringBuffer name = new StringBuffer();
		StringBuffer extra = new StringBuffer();
		
		if (!fetchDiscoveryInfo(name, extra)) {
			// Failed to fetch
			forwardOrRedirect(unnamed.A.j(""));
			return;
		}
				
		// The URL joins a prefix, the discovered name and the port suffix from getPortSuffix.
		String url = unnamed.A.j("") + name.toString() + getPortSuffix();
		request.setAttribute(unnamed.A.j(""), url);
		request.setAttribute(unnamed.A.j(""), name.toString());
		request.setAttribute(unnamed.A.j(""), extra.toString());		
		forwardOrRedirect(unnamed.A.j(""));
	}
	
}
