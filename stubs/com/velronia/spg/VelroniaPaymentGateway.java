/*
 * Stand-in for the maker's payment gateway client (com.velronia.spg), which prices licences and
 * charges cards on the maker's payment server. That server can't be had here: the stand-in
 * knows no price (getCost answers -1, which the callers treat as "price not available"),
 * grandfathers no one and keeps the entered payment details in memory only. Nothing is paid.
 */
package com.velronia.spg;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.errors.ConfigException;

public class VelroniaPaymentGateway {

	private static final VelroniaPaymentGateway INSTANCE = new VelroniaPaymentGateway();

	private PaymentHolder paymentHolder;

	public static VelroniaPaymentGateway getInstance() {
		return INSTANCE;
	}

	/** @return the price of the licences asked for; -1 as no payment server answers */
	public float getCost(int licenseCount, String serialNumber, long expiry, String productCode) {
		return -1f;
	}

	/** @return false: no payment server confirms an older pricing for this customer */
	public boolean isGrandfathered(String company, String email) {
		return false;
	}

	public PaymentHolder getPaymentHolder() {
		return paymentHolder;
	}

	public void setPaymentHolder(PaymentHolder paymentHolder) {
		this.paymentHolder = paymentHolder;
	}

	/** @return false: there is no payment server to take an order */
	public boolean isAvailable() {
		return false;
	}

	/**
	 * Keeps the payment details for this run only; nothing is sent or written. The real client
	 * fails with these when its configuration or the payment server refuses.
	 */
	public void savePaymentInfo() throws ConfigException, ErrorCodeException {
	}
}
