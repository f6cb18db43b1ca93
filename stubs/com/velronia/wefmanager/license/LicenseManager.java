/*
 * Stand-in for the product's licence and subscription manager (com.velronia.wefmanager.license),
 * which holds the licence, trial and subscription that the maker's licence server grants, and buys
 * and renews them there. Neither that server nor the licence data it grants is part of this source,
 * so this stand-in always refuses: never licensed, no users, no trial or grace period, no expiry,
 * no stored order, and every purchase or renewal fails.
 */
package com.velronia.wefmanager.license;

import com.velronia.spg.ProductInfo;
import com.velronia.wefmanager.order.OrderInfo;

public class LicenseManager {

	/** the licence state: 1 = unlimited users, 2 = trial or subscription; always 0 (no licence) */
	public int getLicenseStatus() {
		return 0;
	}

	/** always false: no licence is held */
	public boolean isLicensed() {
		return false;
	}

	/** the number of users licensed: always 0 */
	public int getLicenseCount() {
		return 0;
	}

	/** always false: no grace period is granted */
	public boolean isGracePeriod() {
		return false;
	}

	/** always false: no trial is granted */
	public boolean isTrialOnly() {
		return false;
	}

	/** always false: no trial is running */
	public boolean isTrialExpiringSoon() {
		return false;
	}

	/** the licence expiry: always 0 (no licence) */
	public long getExpiry(boolean evenUnflagged) {
		return 0L;
	}

	/** the days left on the licence: always 0 */
	public int getDaysRemaining() {
		return 0;
	}

	/** the expiry a renewal would get: always 0, in the past (nothing is renewed) */
	public long getRenewalDate(String trialStatus, String purchaseMode) {
		return 0L;
	}

	/** always false: nothing is renewed */
	public boolean tryAutoRenew() {
		return false;
	}

	/** the order of the licence held: always null (none is held) */
	public OrderInfo getLicenseInfo() {
		return null;
	}

	/** always false: the licence server that would keep the order is not here */
	public boolean saveLicense(OrderInfo order) {
		return false;
	}

	/** the licence server's answer to the purchase: always null (the purchase fails) */
	public ProductInfo purchase2(OrderInfo order) {
		return null;
	}
}
