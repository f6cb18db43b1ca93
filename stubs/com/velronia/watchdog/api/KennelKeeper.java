/*
 * Stand-in for the client of the maker's watchdog ("kennel") service, com.velronia.watchdog.api,
 * which is not part of this source. The service watches registered servers and keeps the
 * licensed company's account. It can't be reached from here: every call that would go to the
 * service refuses with an ErrorCodeException. What the server answers itself (its ping page)
 * and the local check of a host name are done here.
 */
package com.velronia.watchdog.api;

import com.velronia.core.exceptions.ErrorCodeException;

import java.util.List;
import java.util.regex.Pattern;

public class KennelKeeper {

	/** The kinds of server the watchdog watches */
	public enum WatchdogServerType {
		wst_SynaMan
	}

	private static final Pattern FQDN = Pattern.compile(
			"(?i)^(?=.{4,253}$)([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,63}$");

	private static ErrorCodeException refused() {
		return new ErrorCodeException("The watchdog service can't be reached");
	}

	/**
	 * The page the server answers the watchdog's ping with: OK, and the time it is up unless the
	 * statistics are hidden.
	 */
	public String createPingResponse(boolean hideStats, long startTime) {
		StringBuilder sb = new StringBuilder("<html><body>OK");
		if (!hideStats) {
			long upSeconds = Math.max(0, (System.currentTimeMillis() - startTime) / 1000);
			sb.append(' ').append(upSeconds);
		}
		return sb.append("</body></html>").toString();
	}

	/**
	 * True if the name is a fully qualified domain name (labels separated by dots, ending in a
	 * top-level domain).
	 */
	public boolean isFQDNKosher(String name) {
		return name != null && FQDN.matcher(name.trim()).matches();
	}

	public String confirmNotificationEmail(String email) throws ErrorCodeException {
		throw refused();
	}

	public String registerCompany(String product, String contactEmail, String serial, String notifyEmail,
			long registrationTime) throws ErrorCodeException {
		throw refused();
	}

	public boolean registerServer(String serverName, String fqdn, int port, String address, WatchdogServerType type,
			String companyId, boolean boundary) throws ErrorCodeException {
		throw refused();
	}

	public boolean deleteAccount(String companyId) throws ErrorCodeException {
		throw refused();
	}

	public boolean liveCheck(StringBuffer error, String fqdn, String address, int port, WatchdogServerType type)
			throws ErrorCodeException {
		throw refused();
	}

	public List<SummaryRecord> getSummaryRecords(String companyId) throws ErrorCodeException {
		throw refused();
	}

	public boolean simulateFailure(String companyId, String label, StringBuffer message) throws ErrorCodeException {
		throw refused();
	}

	public boolean updateSerialCompanyAndSupportExp(String companyId, String company, String serial, long expiry)
			throws ErrorCodeException {
		throw refused();
	}
}
