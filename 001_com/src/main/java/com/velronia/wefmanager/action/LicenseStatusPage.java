/*
 * Builds the license status view by reading the stored license key and a second setting from
 * Settings, querying LicenseChecker, ServerStateChecker and LicenseManager, and publishing the
 * results as request attributes before forwarding to one of several views. A tab parameter with a
 * fixed value short-circuits all of this and returns only a support-expiration badge count as
 * text. The isAdmin flag starts as the servlet flags being at least 2. It is cleared for license
 * levels 2 to 10 when the key has a recognised length, and it is forced back on when the checker
 * reports a fallback match. Its final value picks the view.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;
import com.velronia.spg.VelroniaPaymentGateway;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.core.LicenseManager;
import com.velronia.wefmanager.state.ServerStateChecker;
import com.velronia.wefmanager.util.AutoUpdater;

public class LicenseStatusPage extends BasePage {
	@Override
	public boolean process() {
		setTitle(unnamed.L.m(""));
		setBreadcrumbs(new String[][] { { "", unnamed.L.m("") }, { unnamed.L.m(""), unnamed.L.m("") } });
		super.process();
		String seltab = request.getParameter(unnamed.L.m(""));

		if (seltab != null && seltab.equals(unnamed.L.m(""))) {
			// The badge request answers with plain text and skips all attribute setup below, so it
			// never reaches a view.
			int badge = AutoUpdater.getInstance().notifyAdminAboutSupportExpiration();
			sendText(unnamed.L.m("") + badge);
			return true;
		}

		request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));

		// The key is trimmed because its length is compared with 31 and 41 later, and surrounding
		// whitespace would change which format branch runs.
		String key = Settings.getInstance().getString("", unnamed.L.m("")).trim();

		String v = Settings.getInstance().getString("", unnamed.L.m("")).trim();
		request.setAttribute("", v);

		String s = servlet.getUserName();
		if (s == null) {
			s = "";
		}
		// Only a flag value of exactly 2 exposes the raw key to the view, while the admin check
		// further down accepts 2 or higher.
		if (servlet.getFlags() == 2) {
			request.setAttribute(unnamed.L.m(""), key);
		}

		LicenseChecker checker = new LicenseChecker();
		int level = checker.getLicenseStatus(true);

		ServerStateChecker ssc = new ServerStateChecker();
		boolean licenseFileFound = ssc.isLicensed();

		// An override from the checker wins over everything else: the page forwards at once, and
		// no file, expiry or key-format attributes are set.
		boolean isAutoUpdate = checker.isOverride();
		if (isAutoUpdate) {
			request.setAttribute(unnamed.L.m(""), "");
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			request.setAttribute(unnamed.L.m(""), "");
			forwardTo(unnamed.L.m(""));
			return true;
		}

		if (licenseFileFound) {
			if (licenseFileFound) {
				request.setAttribute(unnamed.L.m(""), unnamed.L.m("") + ssc.getLicenseCount() + unnamed.L.m(""));
			} else {
				request.setAttribute(unnamed.L.m(""), "");
			}
			// An expiry of 0 gets a fixed message; any other value is shown through
			// FileUtils2.formatSize.
			if (checker.getExpiryMillis(key, false) == 0) {
				request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));

			} else {
				request.setAttribute(unnamed.L.m(""), FileUtils2.formatSize(checker.getExpiryMillis(key, false)));
				request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			}
		}

		boolean isAdmin = servlet.getFlags() >= 2;

		if (ssc.getLicenseStatus() == 2 && isAdmin) {
			if (VelroniaPaymentGateway.getInstance().isAvailable()) {
				request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			}
			String s1 = ssc.isTrialOnly() ? "" : unnamed.L.m("");
			request.setAttribute(unnamed.L.m(""), s1);
		}

		// With false as the second argument, the helper takes its refresh-and-check branch
		// whenever no license file was found.
		reportLicenseStatus(key, false, licenseFileFound);

		// The key length tells which key format is used
		boolean legacy = false;
		if (key.length() == 31 || key.length() == 41) {
			if (key.length() == 31) {
				// A 31-character key picks between two labels by its character at index 15, '2'
				// versus anything else.
				char c = key.toCharArray()[15];
				request.setAttribute(unnamed.L.m(""), c == '2' ? unnamed.L.m("") : unnamed.L.m(""));
			} else {
				Tokenizer tokenizer = new Tokenizer(key, "");
				// A 41-character key must split into exactly six tokens; token 1 is looked up as
				// the plan, and any other count gets a fixed fallback attribute.
				if (tokenizer.countTokens() == 6) {
					String plan = checker.getStatusMessage(tokenizer.getToken(1));
					request.setAttribute(unnamed.L.m(""), plan);
					// legacy only affects the non-admin view, and it is set only at level 2, where
					// isAdmin is cleared just below. So an admin with a six-token key at level 2
					// lands on the non-admin view with the legacy attribute, unless a fallback
					// match restores admin.
					if (level == 2 && isAdmin) {
						legacy = true;
					}
				} else {
					request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
				}
			}

			// Levels 2 through 10 send even an admin to the non-admin view; for example, level 5
			// with a 31-character key ends there.
			if (level > 1 && level <= 10) {
				isAdmin = false;
			}

		} else {
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
		}
		request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));

		boolean detected = ssc.getLicenseStatus() == 2;

		if (detected) {
			request.setAttribute(unnamed.L.m(""), detected + "");
		}
		// This runs last so that a fallback match overrides the level-based clearing above.
		if (checker.isFallbackMatched())
			isAdmin = true;

		if (isAdmin) {
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			forwardTo(unnamed.L.m(""));
			return true;
		} else {
			if (legacy) {
				request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			}

			forwardTo(unnamed.L.m(""));
			return true;
		}
	}

	/**
	 * Sets attributes only when the servlet flags are at least 2. A found license file takes
	 * precedence over the checker argument, and only when both are false does it refresh and check
	 * the expiry through LicenseManager.
	 */
	private void reportLicenseStatus(String key, boolean checker, boolean licenseFileFound) {
		if (servlet.getFlags() >= 2) {
			if (licenseFileFound) {
				request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
				request.setAttribute(unnamed.L.m(""), "");
			} else if (checker) {
				request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
				request.setAttribute(unnamed.L.m(""), "");
			} else {
				// A refresh is forced, and logged, when the last one is more than 300000 ms (five
				// minutes) old.
				boolean isRefreshNeeded = LicenseManager.getInstance().getLastRefresh() < System.currentTimeMillis() - 300000L;
				if (isRefreshNeeded) {
					Logger2.log(10000, this, unnamed.L.m(""));
				}
				// The returned expiry is classified below. Values below 1000 and exactly 1000 get
				// fixed messages; a timestamp already past gets its date wrapped in fixed text,
				// and a later one gets the bare date.
				long expiry = LicenseManager.getInstance().refreshExpiry(isRefreshNeeded);

				boolean licenseExpired = true;
				// licenseExpired starts as true, so a failed check reports the license as expired
				// and returns before any expiry message is built.
				try {
					licenseExpired = LicenseManager.getInstance().checkExpiry(false);
				} catch (AppException e1) {
					request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
					request.setAttribute(unnamed.L.m(""), licenseExpired + "");
					return;
				}

				//
				// Make expiry message
				//
				if (expiry < 1000) {
					request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
				} else if (expiry == 1000) {
					request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
				} else if (expiry < System.currentTimeMillis()) {
					request.setAttribute(unnamed.L.m(""), unnamed.L.m("")
								+ FileUtils2.formatDate(expiry) + unnamed.L.m(""));
				} else if (expiry > 0) {
					request.setAttribute(unnamed.L.m(""), FileUtils2.formatDate(expiry));
				} else {
					request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
				}

				request.setAttribute(unnamed.L.m(""), licenseExpired + "");
				request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));

				ServerStateChecker ssc = new ServerStateChecker();
				if (!ssc.isGracePeriod()) {
					request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
				}
			}
		}
	}
}
