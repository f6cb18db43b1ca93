package com.velronia.wefmanager.order;

/**
 * A licence order being put together on the purchase page, kept in the session between its steps.
 */
public class OrderInfo {

	public boolean purchase;
	public boolean upgrade;
	public boolean optionChecked;
	public boolean savedCard;
	public String purchaseMode;
	public String trialStatus;
	public String itemName;
	public String itemDuration;
	public int licenseCount;
	public String licenseCountText;
	public float totalCost;
	public String totalCostText;
	public String unitCostText;
	public String fullCostText;
	public long expiryMillis;

	public String toDebugString() {
		return "purchase=" + purchase + " upgrade=" + upgrade + " mode=" + purchaseMode + " trial=" + trialStatus
				+ " item=" + itemName + " duration=" + itemDuration + " licenses=" + licenseCount + " total=" + totalCost
				+ " expiry=" + expiryMillis + " option=" + optionChecked + " savedCard=" + savedCard;
	}
}
