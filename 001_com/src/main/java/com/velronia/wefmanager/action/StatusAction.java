/*
 * Builds the status page by running four checks in order, backup, record keys, mailer and
 * firewall, each setting request attributes for the single view forwarded at the end. Each check
 * first tests its own request parameter; when that parameter is present, it sets default
 * attributes and skips its remote or slow work. The status of the record keys comes from an HTTP
 * call to a configured base URL. The mailer status comes from two trial connections. The firewall
 * status comes from FirewallPortManager codes. A matching action parameter opens the firewall
 * ports before any check runs.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.cache.BackupManager;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.IntegerListConfig;
import com.velronia.wefmanager.dfd.firewall.FirewallPortManager;

import java.util.List;

/**
 * Collects the status of the backup, the record count keys, the mailer and
 * the firewall for the status page.
 * 
 */
public class StatusAction extends BasePage {
	/**
	 * Key statuses are 0 for not checked, 1 if the key is in the returned list, 2 if it is absent,
	 * and 3 if the call or the parsing failed.
	 */
	private void checkStatuses() {
		String baseUrl = Settings.getInstance().getValue("", "");

		String data;

		StringBuffer failedPages = new StringBuffer();

		int exclusionKey1;
		int recordBeforeKey;
		int recordAfterKey;

		int exclusionKeyStatus = 0;
		int recordBeforeStatus = 0;
		int recordAfterStatus = 0;

		// The keys default to -1, so unset keys are left out of the query.
		exclusionKey1 = Settings.getInstance().getIntOrDefault("", -1);
		recordBeforeKey = Settings.getInstance().getIntOrDefault("", -1);
		recordAfterKey = Settings.getInstance().getIntOrDefault("", -1);

		// With this parameter present, every status stays 0, but the three keys are still
		// published.
		if (request.getParameter(unnamed.L.m("")) != null) {
			request.setAttribute(unnamed.L.m(""), exclusionKeyStatus + "");
			request.setAttribute(unnamed.L.m(""), recordBeforeStatus + "");
			request.setAttribute(unnamed.L.m(""), recordAfterStatus + "");

			request.setAttribute("", exclusionKey1);
			request.setAttribute("", recordBeforeKey);
			request.setAttribute("", recordAfterKey);
			return;
		}

		// Example: keys 4, -1 and 9 give "4", a separator, then "9".
		if (exclusionKey1 > 0)
			failedPages.append(exclusionKey1);

		if (recordBeforeKey > 0) {
			if (failedPages.length() > 0)
				failedPages.append(unnamed.L.m(""));
			failedPages.append(recordBeforeKey);
		}

		if (recordAfterKey > 0) {
			if (failedPages.length() > 0)
				failedPages.append(unnamed.L.m(""));
			failedPages.append(recordAfterKey);
		}

		if (failedPages.length() > 0) { // If none of the keys is positive, then don't call
			// The URL is the base URL, another part, then the joined keys; the read times out
			// after 30,000 ms.
			data = baseUrl + unnamed.L.m("") + failedPages.toString();

			try {
				List<Integer> validCounts;
				validCounts = new IntegerListConfig(FileUtils2.readUrlWithTimeout(data, 30000)).getIntegers();

				// contains boxes the int key, so matching is by Integer value.
				if (validCounts.contains(recordAfterKey)) {
					recordAfterStatus = 1;
				} else {
					recordAfterStatus = 2;
				}

				if (validCounts.contains(recordBeforeKey)) {
					recordBeforeStatus = 1;
				} else {
					recordBeforeStatus = 2;
				}

				if (validCounts.contains(exclusionKey1)) {
					exclusionKeyStatus = 1;
				} else {
					exclusionKeyStatus = 2;
				}
			} catch (Throwable e) {
				Logger2.error(40000, this, e.getMessage());
				exclusionKeyStatus = 3;
				recordBeforeStatus = 3;
				recordAfterStatus = 3;
			}
		}

		// If no key was positive, no call is made and all three statuses stay 0.
		request.setAttribute(unnamed.L.m(""), exclusionKeyStatus + "");
		request.setAttribute(unnamed.L.m(""), recordBeforeStatus + "");
		request.setAttribute(unnamed.L.m(""), recordAfterStatus + "");

		request.setAttribute("", exclusionKey1);
		request.setAttribute("", recordBeforeKey);
		request.setAttribute("", recordAfterKey);

	}

	/**
	 * Mail statuses: 1 or 2 when the first connect throws (code 1, or any other code), 3 when the
	 * second connect throws, 100 when both succeed, and 0 when the check is skipped; sent holds
	 * the exception message.
	 */
	private void checkMailer() {
		String from = Settings.getInstance().getString("");
		String sent = "";
		String server;
		String recipient;
		EmailValidator mailer;
		int mailStatus = 0;

		if (request.getParameter(unnamed.L.m("")) != null) {
			request.setAttribute(unnamed.L.m(""), mailStatus + "");
			request.setAttribute(unnamed.L.m(""), sent);
			request.setAttribute("", from);

			return;
		}

		// The mailer is loaded with a given sender through the BasePage helper.
		mailer = loadMailConfigWithSender(unnamed.L.m(""));
		
		server = unnamed.L.m("");
		recipient = unnamed.L.m("");
		
		try {
			mailer.connect(from, "", "", server, recipient);
		} catch (AppException e) {
			if (e.getErrorCode() == 1) {
				mailStatus = 1;
			} else {
				mailStatus = 2;
			}
			sent = e.getMessage();
		}

		if (mailStatus == 0) { // So far, so good. Try again with the configured sender
			// from is replaced here, so the published sender is the configured one whenever the
			// first connect passed.
			from = Settings.getInstance().getValue(unnamed.L.m(""), unnamed.L.m(""));

			try {
				mailer.connect(from, "", "", server, recipient);
				mailStatus = 100;
			} catch (AppException e) {
				mailStatus = 3;
				sent = e.getMessage();
			}
		}

		request.setAttribute(unnamed.L.m(""), mailStatus + "");
		request.setAttribute(unnamed.L.m(""), sent);
		request.setAttribute("", from);

	}

	/**
	 * Displays the status of the firewall.
	 */
	private void loadFirewallStatus() {
		// With this parameter present, all three firewall attributes are set without querying
		// FirewallPortManager.
		if (request.getParameter(unnamed.L.m("")) != null) {
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			return;
		}
		String propFirewall;
		int isFirewallEnabled;
		String ports;
		StringBuffer pfl;

		isFirewallEnabled = FirewallPortManager.getInstance().isFirewallEnabled();

		// Codes 100, 1 and 200 set the enabled text; any other code gives an empty string.
		if (isFirewallEnabled == 100
				|| isFirewallEnabled == 1
				|| isFirewallEnabled == 200) {
			propFirewall = unnamed.L.m("");
		} else {
			propFirewall = "";
		}
		request.setAttribute(unnamed.L.m(""), propFirewall);

		pfl = new StringBuffer();
		ports = unnamed.L.m("");
		// Ports are checked only for code 1; each port setting defaults to -1, which
		// appendPortStatus skips, and any failed port changes the ports text.
		if (isFirewallEnabled == 1) {
			if (!appendPortStatus(pfl, Settings.getInstance().getIntOrDefault("", -1)))
				ports = unnamed.L.m("");
			if (!appendPortStatus(pfl, Settings.getInstance().getIntOrDefault("", -1)))
				ports = unnamed.L.m("");
			if (!appendPortStatus(pfl, Settings.getInstance().getIntOrDefault("", -1)))
				ports = unnamed.L.m("");
		}
		request.setAttribute(unnamed.L.m(""), ports);
		request.setAttribute(unnamed.L.m(""), pfl);

	}

	@Override
	public boolean handleRequest() {
		super.handleRequest();

		String action = request.getParameter(unnamed.L.m(""));
		if (action != null && action.equals(unnamed.L.m(""))) {
			// This runs before the checks, so loadFirewallStatus reads the state after the ports
			// are opened.
			FirewallPortManager.getInstance().openPorts();
		}

		checkBackup();
		checkStatuses();
		checkMailer();
		loadFirewallStatus();
		forward(unnamed.L.m(""));
		return true;
	}

	/**
	 * A true result from checkForUpdate sets an empty first attribute; a failure is logged, sets
	 * both attributes and returns false.
	 */
	private boolean checkBackup() {
		if (request.getParameter(unnamed.L.m("")) != null) {
			request.setAttribute(unnamed.L.m(""), "");
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			return true;
		}

		try {
			if (BackupManager.getInstance().checkForUpdate()) {
				request.setAttribute(unnamed.L.m(""), "");
			} else {
				request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			}
		} catch (AppException e) {
			Logger2.error(40000, this, unnamed.L.m("") + e.getMessage(), e);
			request.setAttribute(unnamed.L.m(""), "");
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			return false;
		}
		request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
		return true;
	}

	/**
	 * Appends a message for the given port and returns whether the port check
	 * passed
	 * 
	 * @param pfl
	 *            the string buffer to which messages are appended.
	 * @param port
	 *            the port to check
	 * @return false if the port check reported a failure, true otherwise, also
	 *         true if the value of port was less than 1
	 */
	private boolean appendPortStatus(StringBuffer pfl, int port) {
		int portRet;

		// Ports of 0 or below are not checked and count as passing; code 3 appends a message but
		// passes, codes 4 and 2 append and fail, and other codes append nothing.
		if (port > 0) {
			portRet = FirewallPortManager.getInstance().checkPort(port);
			if (portRet == 3) {
				pfl.append(unnamed.L.m("")).append(port).append(unnamed.L.m(""));
			} else if (portRet == 4) {
				pfl.append(unnamed.L.m("")).append(port).append(unnamed.L.m(""));
				return false;
			} else if (portRet == 2) {
				pfl.append(unnamed.L.m("")).append(port).append(unnamed.L.m(""));
				return false;
			}
		}

		return true;
	}

}
