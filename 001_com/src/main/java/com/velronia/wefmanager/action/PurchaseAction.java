/*
 * Handles the purchase and licensing pages of a web action. handleRequest reads a mode parameter
 * and dispatches to one private handler, and a missing or unmatched mode falls through to a
 * trial-eligibility check. Order handlers build or update an OrderInfo and keep it in the HTTP
 * session, and later payment steps read that same session order back. Payment details pass through
 * the PaymentHolder held by the VelroniaPaymentGateway singleton: buildPaymentHolder fills it from
 * request parameters, and populateRequestAttributes copies it back into request attributes for the
 * next page. Most handlers finish by forwarding to a view, redirecting, or handing off to
 * showPricing or showMessage.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.util.BitUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.TextNormalizer;
import com.velronia.core.log.Logger2;
import com.velronia.spg.PaymentHolder;
import com.velronia.spg.ProductInfo;
import com.velronia.spg.VelroniaPaymentGateway;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.support.ConfigValueReader;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.order.OrderInfo;
import com.velronia.wefmanager.state.ServerStateChecker;
import unnamed.StringDecoder;

public class PurchaseAction extends BasePage {

	/**
	 * Renewal-date key passed to ServerStateChecker.getRenewalDate when prepareOrder prices a
	 * fresh purchase.
	 */
	private static final String purchaseTrialStatus = "";
	/**
	 * Name of the company request parameter. It is read both raw and through readCompanyName, and
	 * it is also the attribute name for the company on the redisplayed form.
	 */
	private static final String companyParam = "";
	private static final String orderSessionKey = "";
	/**
	 * Name of the license-count request parameter, parsed by prepareOrder and updateOrder, where
	 * any value below 1 is rejected.
	 */
	private static final String countParam = "";
	/**
	 * Cached prices stay at -1 until loadPricing finds a positive configured value. They are
	 * static, so every instance shares them and they survive between requests; a later
	 * non-positive read keeps the last good price.
	 */
	private static double basePrice = -1;
	private static double upgradePrice = -1;
	private static double premiumPrice = -1;

	/**
	 * Returns the company parameter after FileUtils2.sanitize and an ASCII normalization. sanitize
	 * may throw AppException; callers then either fall back to the raw parameter or, in
	 * submitPayment, treat the form as rejected.
	 */
	private String readCompanyName() throws AppException {
		String companyRaw = FileUtils2.sanitize(request.getParameter(PurchaseAction.companyParam));
		String company = new TextNormalizer().toAscii(companyRaw);
		Logger2.log(10000, this, StringDecoder.decode("") + company);

		return company;
	}

	/**
	 * Redirects rather than forwards, so the browser makes a new request for the success view.
	 */
	private void forwardToSuccess() {
		redirect(StringDecoder.decode(""));
	}

	/**
	 * Finishes a purchase from the order kept in the session. The license is saved through
	 * ServerStateChecker, then purchase2 returns a ProductInfo whose status picks the next page.
	 */
	private void validateProductInfo() {
		OrderInfo order = (OrderInfo) request.getSession().getAttribute("");

		// Without a session order there is nothing to charge, so the error flag is set and the
		// pricing page is shown.
		if (order == null) {
			Logger2.log(30000, this, StringDecoder.decode(""));
			this.showError();
			return;
		}

		// saveLicense runs before purchase2, so the order is stored even when the purchase below
		// comes back null or with a failure status.
		ServerStateChecker stateChecker = new ServerStateChecker();
		stateChecker.saveLicense(order);

		boolean isDebug = Logger2.isEnabled("");
		if (isDebug) {
			Logger2.log(10000, "", StringDecoder.decode("") + order.toDebugString());
		}

		// A null result is treated as a gateway failure and status 1 as success. Any other status
		// is a refusal, and its message is shown on the pricing page.
		ProductInfo productInfo = stateChecker.purchase2(order);
		if (productInfo == null) {
			Logger2.log(40000, this, StringDecoder.decode(""));
			request.setAttribute("", StringDecoder.decode(""));
			this.showPricing();
		} else if (productInfo.getStatus() == 1) {
			Logger2.log(10000, "", StringDecoder.decode(""));
			this.forwardToSuccess();
		} else {
			Logger2.log(30000, "", StringDecoder.decode("") + productInfo.getMessage());
			request.setAttribute("", StringDecoder.decode("") + productInfo.getMessage());
			this.showPricing();
		}
	}

	/**
	 * Copies the order into request attributes and forwards to the order view; used after payment
	 * details are saved.
	 */
	private void completeOrder(OrderInfo order) {
		populateRequestAttributes(order);
		forward(StringDecoder.decode(""));
	}

	/**
	 * Shows the current license. If getExpiry(false) returns 0, that is treated as no license, and
	 * a message page replaces the summary.
	 */
	private void showOrderSummary() {
		ServerStateChecker ss = new ServerStateChecker();
		long remainingTime = ss.getExpiry(false);
		if (remainingTime == 0) {
			showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}

		// Order data here comes from the stored license via getLicenseInfo, not from the session
		// order used by the purchase steps.
		OrderInfo order = ss.getLicenseInfo();

		request.setAttribute(StringDecoder.decode(""), FileUtils2.formatDate(remainingTime));
		request.setAttribute("", ss.getLicenseCount());
		request.setAttribute(StringDecoder.decode(""), ss.isTrialOnly() + "");
		request.setAttribute(StringDecoder.decode(""), ss.getDaysRemaining());
		request.setAttribute(StringDecoder.decode(""), ss.isTrialExpiringSoon());

		// The license's purchase mode decides which of the two attributes gets the decoded value
		// and which gets the literal.
		if (order.purchaseMode.equals("")) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			request.setAttribute(StringDecoder.decode(""), "");
		} else {
			request.setAttribute(StringDecoder.decode(""), "");
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}

		forward(StringDecoder.decode(""));
	}

	/**
	 * Fills a PaymentHolder from the billing form. It reuses the holder the gateway already holds,
	 * so a card number not resubmitted stays in place. The order may be null, as from
	 * submitNewPayment; then neither savedCard nor the license count is touched.
	 */
	private PaymentHolder buildPaymentHolder(OrderInfo order) {
		PaymentHolder ph = VelroniaPaymentGateway.getInstance().getPaymentHolder();
		if (ph == null) {
			ph = new PaymentHolder();
		}

		ph.setAddress1(request.getParameter(StringDecoder.decode("")));
		ph.setAddress2(request.getParameter(StringDecoder.decode("")));
		ph.setBillingEmail(request.getParameter(StringDecoder.decode("")));
		ph.setCardHolderName(request.getParameter(StringDecoder.decode("")));

		String submittedCardNo = request.getParameter(StringDecoder.decode(""));
		// A missing value, or one starting with the decoded prefix, keeps the holder's current
		// card number and marks the order as paying with the saved card. Any other value replaces
		// the number and clears that flag.
		if ((submittedCardNo != null) && !submittedCardNo.startsWith(StringDecoder.decode(""))) {
			if (order != null) {
				order.savedCard = false;
			}
			ph.setCardNumber(request.getParameter(StringDecoder.decode("")));
		} else {
			if (order != null) {
				order.savedCard = true;
			}
		}

		// Integer.parseInt throws NumberFormatException for a missing or non-numeric card type,
		// expiry month or expiry year, and nothing in this method catches it.
		ph.setCardType(Integer.parseInt(request.getParameter(StringDecoder.decode(""))));
		ph.setCity(request.getParameter(StringDecoder.decode("")));

		// If the company value fails sanitizing, it is stored raw instead of failing the whole
		// form.
		String company;
		try {
			company = readCompanyName();
		} catch (AppException e) {
			company = request.getParameter(PurchaseAction.companyParam);
		}
		ph.setCompany(company);

		ph.setContactFn(request.getParameter(StringDecoder.decode("")));
		ph.setContactLn(request.getParameter(StringDecoder.decode("")));
		ph.setContactMi(request.getParameter(StringDecoder.decode("")));
		ph.setCountry(request.getParameter(StringDecoder.decode("")));
		ph.setEmail(request.getParameter(StringDecoder.decode("")));
		ph.setExpMonth(Integer.parseInt(request.getParameter(StringDecoder.decode(""))));
		ph.setExpYear(Integer.parseInt(request.getParameter(StringDecoder.decode(""))));
		ph.setJobTitle(request.getParameter(StringDecoder.decode("")));
		ph.setLearnedHow(StringDecoder.decode(""));
		// Only a real order carries a license count. For a bare payment update, licCount keeps
		// whatever the holder already had.
		if (order != null) {
			ph.setLicCount(order.licenseCount);
		}
		ph.setPhone(request.getParameter(StringDecoder.decode("")));

		ph.setSecurityCode(request.getParameter(StringDecoder.decode("")));
		ph.setState(request.getParameter(StringDecoder.decode("")));
		ph.setZip(request.getParameter(StringDecoder.decode("")));

		return ph;
	}

	/**
	 * Builds request attributes for the order and payment views in three layers: order fields,
	 * then any listed request parameters that were submitted, then the gateway's stored
	 * PaymentHolder, whose values are set last.
	 */
	private void populateRequestAttributes(OrderInfo order) {
		// With a null order, as from showPaymentForm and the submitNewPayment error paths, a
		// single marker attribute replaces the order fields.
		if (order != null) {
			request.setAttribute(StringDecoder.decode(""), order.itemName);
			request.setAttribute(StringDecoder.decode(""), order.itemDuration);
			request.setAttribute(StringDecoder.decode(""), order.totalCostText);
			request.setAttribute(StringDecoder.decode(""), order.licenseCountText);
			// unitCostText is null in the non-purchase branches of prepareOrder, and then no
			// unit-cost attribute is set.
			if (order.unitCostText != null) {
				request.setAttribute(StringDecoder.decode(""), order.unitCostText);
			}

			// Upgrades also expose the full price next to the charged amount computed in
			// updateOrder.
			if (order.upgrade) {
				request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				request.setAttribute(StringDecoder.decode(""), order.fullCostText);
			}

			// An expiryMillis of 0 or less shows no expiry date.
			if (order.expiryMillis > 0) {
				request.setAttribute(StringDecoder.decode(""), FileUtils2.formatDate(order.expiryMillis));
			}

			if (Logger2.isEnabled("")) {
				Logger2.log(10000, "", order.toDebugString());
			}

		} else {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));

		}

		// Shows the normalized company when sanitizing works and falls back to the raw parameter
		// otherwise. The debug log notes when normalization changed the text.
		String company;
		try {
			company = readCompanyName();
			if (Logger2.isEnabled("") && (!company.equals(request.getParameter(PurchaseAction.companyParam)))) {
				Logger2.log(10000, "", StringDecoder.decode("") + request.getParameter(PurchaseAction.companyParam));
			}
		} catch (AppException e) {
			company = request.getParameter(PurchaseAction.companyParam);
		}

		// Each submitted form value is echoed back under its attribute name, so a redisplayed form
		// keeps what the user entered.
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(PurchaseAction.companyParam) != null) {
			request.setAttribute(PurchaseAction.companyParam, company);
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}

		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}

		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}

		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}

		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}
		if (request.getParameter(StringDecoder.decode("")) != null) {
			request.setAttribute(StringDecoder.decode(""), request.getParameter(StringDecoder.decode("")));
		}

		// Without a stored PaymentHolder, the echoed parameters are all the payment data the view
		// gets.
		PaymentHolder ph = VelroniaPaymentGateway.getInstance().getPaymentHolder();
		if (ph == null) {
			return;
		}

		request.setAttribute(StringDecoder.decode(""), ph.getAddress1());
		request.setAttribute(StringDecoder.decode(""), ph.getAddress2());
		request.setAttribute(StringDecoder.decode(""), ph.getBillingEmail());

		request.setAttribute(StringDecoder.decode(""), ph.getCardHolderName());
		request.setAttribute(StringDecoder.decode(""), ph.getCardNumber());
		// The full card number is exposed only for an order that entered a new card. A saved card,
		// or no order at all, gets the masked form from maskCardNumber.
		if ((order != null) && !order.savedCard) {
			request.setAttribute(StringDecoder.decode(""), ph.getCardNumber());
		} else {
			request.setAttribute(StringDecoder.decode(""), maskCardNumber(ph.getCardNumber()));
		}

		request.setAttribute(StringDecoder.decode(""), ph.getCardType() + "");
		request.setAttribute(StringDecoder.decode(""), ph.getCardTypeStr());

		request.setAttribute(StringDecoder.decode(""), ph.getCity());
		// This runs after the echo above, so the stored holder's company replaces the company
		// taken from the request.
		request.setAttribute(PurchaseAction.companyParam, ph.getCompany());
		request.setAttribute(StringDecoder.decode(""), ph.getContactFn());
		request.setAttribute(StringDecoder.decode(""), ph.getContactLn());
		request.setAttribute(StringDecoder.decode(""), ph.getContactMi());
		request.setAttribute(StringDecoder.decode(""), ph.getCountry());
		request.setAttribute(StringDecoder.decode(""), ph.getEmail());

		request.setAttribute(StringDecoder.decode(""), ph.getCardExpDateStr());
		request.setAttribute(StringDecoder.decode(""), ph.getExpMonth() + "");
		request.setAttribute(StringDecoder.decode(""), ph.getExpYear() + "");

		request.setAttribute(StringDecoder.decode(""), ph.getJobTitle());
		request.setAttribute(StringDecoder.decode(""), ph.getLearnedHow());
		request.setAttribute(StringDecoder.decode(""), ph.getPhone());

		request.setAttribute(StringDecoder.decode(""), ph.getSecurityCode());

		request.setAttribute(StringDecoder.decode(""), ph.getState());
		request.setAttribute(StringDecoder.decode(""), ph.getZip());
	}

	/**
	 * Reads three config values through ConfigValueReader and stores each one only if it is
	 * positive. Otherwise the static field keeps its current value, which is -1 before any
	 * successful read.
	 */
	private void loadPricing() {
		ConfigValueReader reader = new ConfigValueReader();

		double temp = reader.findValue(28, 1);
		if (temp > 0) {
			PurchaseAction.basePrice = temp;
		}
		temp = reader.findValue(33, 1);
		if (temp > 0) {
			PurchaseAction.upgradePrice = temp;
		}
		temp = reader.findValue(34, 1);
		if (temp > 0) {
			PurchaseAction.premiumPrice = temp;
		}

		Logger2.log(10000, "", StringDecoder.decode("") + PurchaseAction.basePrice + StringDecoder.decode("") + PurchaseAction.upgradePrice
				+ StringDecoder.decode("") + PurchaseAction.premiumPrice);
	}

	/**
	 * Decides trial eligibility once and caches the decision in a long setting. It is updated with
	 * setLongBits using 1 or 2, the same values as the masks tested below. If either mask bit is
	 * present, the stored answer is returned without checking the license again. The first call
	 * also saves settings; a ConfigException there is only logged, and the computed answer is
	 * still returned.
	 */
	public boolean canUseTrial() {
		long trialStatus = Settings.getInstance().getLongOrDefault("", 0);
		boolean hasTrial = BitUtils.hasLongBits(trialStatus, 0x00000000_00000001L);
		boolean hasPaid = BitUtils.hasLongBits(trialStatus, 0x00000000_00000002L);

		if (hasPaid || hasTrial) {
			return hasTrial;
		}

		// A license status of 100, or of 1 or below, never grants eligibility, and status 2 always
		// does. Any other status above 1 defers to isGrandfathered2; for example, status 5 asks
		// the payment gateway using two stored settings.
		int currentStatus = new LicenseChecker().getLicenseStatus(false);
		boolean grandfathered = false;

		if ((currentStatus != 100)
				&& (currentStatus > 1)) {

			if (currentStatus == 2) {
				Logger2.log(10000, "", StringDecoder.decode(""));
				grandfathered = true;
			} else {
				Logger2.log(10000, "", StringDecoder.decode(""));
				grandfathered = this.isGrandfathered2();
				Logger2.log(10000, "",
						StringDecoder.decode("") + grandfathered);
			}
		} else {
			Logger2.log(10000, "", StringDecoder.decode(""));
		}

		// Example: a stored value of 0 and status 2 give grandfathered true, so setLongBits(0, 1)
		// is computed and saved. Later calls take the early return once that saved value has a
		// mask bit set.
		long newStatus;
		if (grandfathered) {
			newStatus = BitUtils.setLongBits(trialStatus, 1);
		} else {
			newStatus = BitUtils.setLongBits(trialStatus, 2);
		}

		try {
			Logger2.log(20000, this,
					StringDecoder.decode("") + trialStatus + StringDecoder.decode("") + newStatus);
			Settings.getInstance().putParameter("",
					newStatus + "", (short) 2);
			Settings.getInstance().saveSettings();
		} catch (ConfigException e) {
			Logger2.log(40000, this, StringDecoder.decode("")
					+ e.getMessage());
		}

		return grandfathered;
	}

	/**
	 * Builds or refreshes an order for either a purchase or a non-purchase view. A new order is
	 * stored in the session when none was passed in, then rendered through
	 * populateRequestAttributes. A negative cost for one license means pricing is unavailable, and
	 * the method ends on the pricing page before the order is touched.
	 */
	private void prepareOrder(boolean isPurchase, OrderInfo order) {
		float trialCost = VelroniaPaymentGateway
				.getInstance()
				.getCost(1, "", 0, "");
		if (trialCost < 0) {
			request.setAttribute("", StringDecoder.decode(""));
			this.showPricing();
			return;
		}

		if (order == null) {
			order = new OrderInfo();
			request.getSession().setAttribute("", order);
		}

		// isPurchase and whether the option checkbox was submitted are recorded on every call past
		// the cost check, even when a later check rejects the count.
		order.purchase = isPurchase;
		order.optionChecked = request.getParameter(StringDecoder.decode("")) != null;
		if (isPurchase) {
			if (request.getParameter(StringDecoder.decode("")) != null) {
				order.purchaseMode = request.getParameter(StringDecoder.decode(""));
			}

			// Without a count parameter, the order keeps its current licenseCount. A present value
			// must parse as an integer, or NumberFormatException is thrown, and must be at least
			// 1.
			if (request.getParameter(PurchaseAction.countParam) != null) {
				int requestedCount = Integer.parseInt(request.getParameter(PurchaseAction.countParam));
				if (requestedCount < 1) {
					this.showError();
					return;
				}
				order.licenseCount = requestedCount;
			}

			order.expiryMillis = new ServerStateChecker().getRenewalDate(PurchaseAction.purchaseTrialStatus, order.purchaseMode);
			if (order.purchaseMode.equals("")) {

				order.totalCost = VelroniaPaymentGateway
						.getInstance()
						.getCost(order.licenseCount, "", 0, "");
				order.itemName = "";
				order.itemDuration = "";
				order.totalCostText = FileUtils2.formatAmount(order.totalCost) + StringDecoder.decode("");
				order.licenseCountText = order.licenseCount + StringDecoder.decode("");
				// Unit price is the total divided by the count; for example, a total of 30.00 for
				// 3 licenses shows 10.00 per license.
				order.unitCostText = FileUtils2.formatAmount(order.totalCost / order.licenseCount)
						+ StringDecoder.decode("");
				order.trialStatus = "";

			} else {

				order.totalCost = VelroniaPaymentGateway
						.getInstance()
						.getCost(order.licenseCount, "", 0, "");
				order.itemName = "";
				order.itemDuration = "";
				order.totalCostText = FileUtils2.formatAmount(order.totalCost) + StringDecoder.decode("");
				order.licenseCountText = order.licenseCount + StringDecoder.decode("");
				// In this mode the unit price comes from a separate cost lookup for the same
				// count, not from totalCost.
				float costMonthlyUnit = VelroniaPaymentGateway
						.getInstance()
						.getCost(order.licenseCount, "", 0, "");
				order.unitCostText = FileUtils2.formatAmount(costMonthlyUnit / order.licenseCount)
						+ StringDecoder.decode("");
				order.trialStatus = "";
			}
		} else {
			// Non-purchase orders carry no licenses: count 0, empty count text and a null unit
			// cost, priced by getCost with a count of 0.
			if ((request.getParameter(StringDecoder.decode("")) != null) &&
					(request.getParameter(StringDecoder.decode("")).equals(StringDecoder.decode("")))) {

				order.purchaseMode = "";

				order.licenseCount = 0;
				order.licenseCountText = "";

				order.totalCost = VelroniaPaymentGateway
						.getInstance()
						.getCost(0, "", 0, "");
				order.itemName = "";
				order.itemDuration = "";
				order.totalCostText = FileUtils2.formatAmount(order.totalCost);
				order.unitCostText = null;

				order.trialStatus = "";

			} else {
				// Trial status starts as one decoded value and switches to another only when the
				// session attribute equals a given decoded value. The chosen status both prices
				// the order and is stored on it.
				String prevTrialStatus = StringDecoder.decode("");
				if ((request.getSession().getAttribute("")) != null &&
						(request.getSession().getAttribute("")).equals(StringDecoder.decode(""))) {

					prevTrialStatus = StringDecoder.decode("");
				}

				order.purchaseMode = "";

				order.licenseCount = 0;
				order.licenseCountText = "";

				order.totalCost = VelroniaPaymentGateway.getInstance()
						.getCost(0, prevTrialStatus, 0, StringDecoder.decode(""));
				order.itemName = "";
				order.itemDuration = "";
				order.totalCostText = FileUtils2.formatAmount(order.totalCost);
				order.unitCostText = null;

				order.trialStatus = prevTrialStatus;
			}
		}

		// Reached only on success paths; each rejection above has already gone to showPricing and
		// returned.
		populateRequestAttributes(order);
		forward(StringDecoder.decode(""));
	}

	/**
	 * Masks a card number for display. Example: a 16-character number gives endPos 12, so 12
	 * padding characters precede substring(12). Null or empty input gives an empty string, and
	 * input shorter than 5 characters comes back unchanged.
	 */
	private String maskCardNumber(String ccNo) {
		if ((ccNo == null) || ccNo.isEmpty()) {
			return "";
		}
		if (ccNo.length() < 5) {
			return ccNo;
		}

		int endPos = ccNo.length() - 4;
		// only the last four digits stay visible
		String masked = FileUtils2.padRight("", endPos, 'X') + ccNo.substring(endPos);

		return masked;
	}

	/**
	 * Default route when no mode matches: eligible users see the plan confirmation page, and
	 * others see the pricing page. canUseTrial may write settings on its first call.
	 */
	private void routeAfterEligibility() {
		if (this.canUseTrial()) {
			showConfirmation();
		} else {
			this.showPricing();
		}

	}

	/**
	 * Asks ServerStateChecker to try an auto-renewal, then redirects to success without inspecting
	 * any result from that call.
	 */
	private void resetPurchase() {
		ServerStateChecker stateChecker = new ServerStateChecker();
		stateChecker.tryAutoRenew();
		this.forwardToSuccess();
	}

	/**
	 * Shows the pricing page with two amounts. One is a total from getCost with count 0 and a
	 * trial status picked from the session; the other is the price of one license. Any error or
	 * message attribute a caller set stays on the request for this view.
	 */
	private void showPricing() {
		String trialStatus = StringDecoder.decode("");
		if ((request.getSession().getAttribute("")) != null &&
				(request.getSession().getAttribute("")).equals(StringDecoder.decode(""))) {

			trialStatus = StringDecoder.decode("");
		}

		float cost = VelroniaPaymentGateway.getInstance().getCost(
				0,
				trialStatus, 0, StringDecoder.decode(""));
		float costMonthlyUnit = VelroniaPaymentGateway.getInstance().getCost(
				1, "", 0, "");

		String costDollars = FileUtils2.formatAmount(cost);
		String costUnit = FileUtils2.formatAmount(costMonthlyUnit);
		request.setAttribute(StringDecoder.decode(""), costDollars);
		request.setAttribute(StringDecoder.decode(""), costUnit);

		Logger2.log(10000, "", StringDecoder.decode(""));
		forward(StringDecoder.decode(""));
	}

	/**
	 * Opens the payment form with no order, so only the stored PaymentHolder and echoed parameters
	 * fill it, and any card number is masked.
	 */
	private void showPaymentForm() {
		populateRequestAttributes(null);
		forward(StringDecoder.decode(""));
	}

	private void showCancel() {
		forward(StringDecoder.decode(""));
	}

	/**
	 * Shows the plan confirmation page. loadPricing refreshes the three static prices, and any
	 * price still at 0 or below is shown as the decoded NA text.
	 */
	private void showConfirmation() {
		String NA = StringDecoder.decode("");
		String IMG_SRC_X = StringDecoder.decode("");
		// The base URL joins the result of buildBaseUrl with the servlet context path.
		String URL_BASE = buildBaseUrl() + StringDecoder.decode("") + request.getContextPath() + StringDecoder.decode("");

		loadPricing();
		if (PurchaseAction.upgradePrice > 0) {
			request.setAttribute(StringDecoder.decode(""), FileUtils2.formatAmount(PurchaseAction.upgradePrice));
		} else {
			request.setAttribute(StringDecoder.decode(""), NA);
		}
		if (PurchaseAction.premiumPrice > 0) {
			request.setAttribute(StringDecoder.decode(""), FileUtils2.formatAmount(PurchaseAction.premiumPrice));
		} else {
			request.setAttribute(StringDecoder.decode(""), NA);
		}
		if (PurchaseAction.basePrice > 0) {
			request.setAttribute(StringDecoder.decode(""), FileUtils2.formatAmount(PurchaseAction.basePrice));
		} else {
			request.setAttribute(StringDecoder.decode(""), NA);
		}

		request.setAttribute(StringDecoder.decode(""), IMG_SRC_X + StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), IMG_SRC_X + StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), IMG_SRC_X + StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), URL_BASE);
		request.setAttribute("", LicenseState.getInstance().getLevel());

		Logger2.log(10000, "", StringDecoder.decode(""));
		forward(StringDecoder.decode(""));
	}

	/**
	 * The device count comes from a setting, and a stored 0 falls back to the archive folder count
	 * minus one. Example: 4 folders give 3, while a single folder gives 0 and no count attribute
	 * is set.
	 */
	private void showDeviceCount() {
		int deviceCount = Settings.getInstance().getIntOrDefault("", 0);
		if (deviceCount == 0) {
			deviceCount = ArchiveRegistry.getInstance().getFolders().size() - 1;
		}

		if (deviceCount > 0) {
			request.setAttribute(StringDecoder.decode(""), deviceCount + "");
		}
		forward(StringDecoder.decode(""));
	}

	/**
	 * Activates a license key: validateKey must return a positive value before the key and
	 * activation text are stored. On success, settings are saved and LicenseState is reloaded
	 * before the redirect, so the next page sees the new license. A save failure or a rejected key
	 * ends on a message page.
	 */
	private void applyActivation() {
		String activationText = request.getParameter("");
		String key = request.getParameter(StringDecoder.decode(""));
		LicenseChecker ss = new LicenseChecker();
		if (ss.validateKey(activationText, key, 0) > 0) {
			try {
				Settings.getInstance().putParameter("", key,
						(short) 1);
				Settings.getInstance().putParameter("", activationText,
						(short) 1);
				Settings.getInstance().saveSettings();
				LicenseState.getInstance().reload();

				redirect(StringDecoder.decode(""));
			} catch (ConfigException e) {
				this.showMessage(StringDecoder.decode(""),
						"");
			}
		} else {
			this.showMessage(StringDecoder.decode(""),
					"");
		}
	}

	/**
	 * Entry point: the base class handling runs first, one settings value is always exposed as a
	 * request attribute, and the mode parameter picks a single handler. A missing or unknown mode
	 * goes to routeAfterEligibility. It returns true on every path that does not throw.
	 */
	@Override
	public boolean handleRequest() {
		super.handleRequest();

		String mode = request.getParameter(StringDecoder.decode(""));
		request.setAttribute("", Settings.getInstance()
				.getString(""));

		Logger2.log(10000, "", StringDecoder.decode(""));

		if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			applyActivation();
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			showCancel();
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			prepareOrder(false, null);
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			prepareOrder(true, null);
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			showDeviceCount();
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			submitPayment();
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			showOrderSummary();
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			showPaymentForm();
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			submitNewPayment();
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			updateOrder();
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			validateProductInfo();
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			checkFreeTrial();
		} else if ((mode != null) && mode.equals(StringDecoder.decode(""))) {
			resetPurchase();
		} else {
			routeAfterEligibility();
		}

		return true;
	}

	/**
	 * A used trial leads to a dedicated page; otherwise a session attribute is set before the
	 * pricing page is shown.
	 */
	private void checkFreeTrial() {
		if (new ServerStateChecker().isTrialUsed()) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forward(StringDecoder.decode(""));
		} else {
			request.getSession().setAttribute("", StringDecoder.decode(""));
			showPricing();
		}
	}

	/**
	 * Changes the license count or purchase mode of the existing license. order and delta are the
	 * same object, so the previous count and mode are copied out first; after that, each change to
	 * delta also changes order.
	 */
	private void updateOrder() {
		ServerStateChecker ss = new ServerStateChecker();
		OrderInfo order = ss.getLicenseInfo();
		OrderInfo delta = order;

		int previousCount = order.licenseCount;
		String previousPurchaseMode = order.purchaseMode;

		// Unlike in prepareOrder, the count parameter is required here: a missing value makes
		// Integer.parseInt throw, and a value below 1 shows the error page.
		int requestedCount = Integer.parseInt(request.getParameter(PurchaseAction.countParam));
		if (requestedCount < 1) {
			this.showError();
			return;
		}

		if ((order.trialStatus == null) || (!delta.trialStatus.equals(""))) {
			delta.trialStatus = "";
			Logger2.log(30000, this, StringDecoder.decode(""));
		}

		delta.optionChecked = (request.getParameter(StringDecoder.decode("")) != null);
		delta.purchaseMode = request.getParameter(StringDecoder.decode(""));
		delta.licenseCount = requestedCount;

		// With no trial expiring soon and neither mode nor count changed, there is nothing to
		// charge, so the license is saved directly and the user goes to success.
		if (!ss.isTrialExpiringSoon() && previousPurchaseMode.equals(delta.purchaseMode) && (previousCount == delta.licenseCount)) {
			ss.saveLicense(delta);
			this.forwardToSuccess();
			return;
		}

		// The expiry of the stored license text is read once and reused when an upgrade keeps the
		// current end date.
		String licenseText = Settings.getInstance().getString("");
		long previousLicenseExpiryMillis = new LicenseChecker().getExpiryMillis(licenseText, true);

		// Both modes use the same three pricing cases. A trial expiring soon pays full price for
		// all licenses with a new renewal date. A higher count pays only for the added licenses,
		// with the current expiry passed to getCost, and keeps the normalized previous expiry. Any
		// other change pays full price with a new renewal date.
		if (delta.purchaseMode.equals("")) {
			float costFull;
			if (ss.isTrialExpiringSoon()) {

				delta.expiryMillis = ss.getRenewalDate(delta.trialStatus, delta.purchaseMode);
				costFull = VelroniaPaymentGateway
						.getInstance()
						.getCost(delta.licenseCount, "", 0, "");
				delta.totalCostText = FileUtils2.formatAmount(costFull) + StringDecoder.decode("");

			} else if (delta.licenseCount > previousCount) {

				// Example: going from 3 to 5 licenses calls getCost with 2, while fullCostText
				// still shows the price of all 5.
				costFull = VelroniaPaymentGateway
						.getInstance()
						.getCost(delta.licenseCount - previousCount, "", ss.getExpiry(false), "");
				delta.upgrade = true;

				delta.fullCostText = FileUtils2.formatAmount(VelroniaPaymentGateway
						.getInstance()
						.getCost(delta.licenseCount, "", 0, "")) + StringDecoder.decode("");
				delta.totalCostText = String.valueOf(FileUtils2.formatAmount(costFull));


				delta.expiryMillis = FileUtils2.normalizeExpiry(previousLicenseExpiryMillis);


			} else {

				costFull = VelroniaPaymentGateway
						.getInstance()
						.getCost(delta.licenseCount, "", 0, "");
				delta.totalCostText = FileUtils2.formatAmount(costFull) + StringDecoder.decode("");


				delta.expiryMillis = ss.getRenewalDate(delta.trialStatus, delta.purchaseMode);
			}

			delta.totalCost = costFull;

			delta.itemName = "";
			delta.itemDuration = "";
			delta.licenseCountText = delta.licenseCount + StringDecoder.decode("");
			delta.unitCostText = FileUtils2.formatAmount(delta.totalCost / delta.licenseCount)
					+ StringDecoder.decode("");
		} else {
			float costAuthorizationMonthly;
			if (ss.isTrialExpiringSoon()) {
				costAuthorizationMonthly = VelroniaPaymentGateway
						.getInstance()
						.getCost(delta.licenseCount, "", 0, "");
				delta.expiryMillis = ss.getRenewalDate(delta.trialStatus, delta.purchaseMode);
				delta.totalCostText = FileUtils2.formatAmount(costAuthorizationMonthly) + StringDecoder.decode("");

			} else if (delta.licenseCount > previousCount) {
				costAuthorizationMonthly = VelroniaPaymentGateway
						.getInstance()
						.getCost(delta.licenseCount - previousCount, "", ss.getExpiry(false), "");
				delta.upgrade = true;


				delta.fullCostText = FileUtils2.formatAmount(VelroniaPaymentGateway
						.getInstance()
						.getCost(delta.licenseCount, "", 0, "")) + StringDecoder.decode("");
				delta.totalCostText = String.valueOf(FileUtils2.formatAmount(costAuthorizationMonthly));


				delta.expiryMillis = FileUtils2.normalizeExpiry(previousLicenseExpiryMillis);
			} else {
				costAuthorizationMonthly = VelroniaPaymentGateway
						.getInstance()
						.getCost(delta.licenseCount, "", 0, "");
				delta.totalCostText = FileUtils2.formatAmount(costAuthorizationMonthly) + StringDecoder.decode("");
				delta.expiryMillis = ss.getRenewalDate(delta.trialStatus, delta.purchaseMode);
			}

			delta.totalCost = costAuthorizationMonthly;

			delta.itemName = "";
			delta.itemDuration = "";
			delta.licenseCountText = delta.licenseCount
					+ StringDecoder.decode("");
			// In this mode the unit price comes from a separate cost lookup for the full count
			// rather than from totalCost.
			float costMonthlyUnit = VelroniaPaymentGateway
					.getInstance()
					.getCost(delta.licenseCount, "", 0, "");
			delta.unitCostText = FileUtils2.formatAmount(costMonthlyUnit / delta.licenseCount)
					+ StringDecoder.decode("");
		}

		// The recalculated order replaces the session order, so a following payment submission
		// charges these figures.
		request.getSession().setAttribute("", delta);
		populateRequestAttributes(delta);
		forward(StringDecoder.decode(""));
	}

	/**
	 * Sets an error attribute and falls back to the pricing page; used for a missing session order
	 * and for invalid license counts.
	 */
	protected void showError() {
		request.setAttribute("", StringDecoder.decode(""));
		this.showPricing();
	}

	/**
	 * Saves payment details for the order kept in the session, then shows the order view. If the
	 * company name fails sanitizing or saving payment info fails, the order is redisplayed through
	 * prepareOrder(false, order) with the error attached.
	 */
	private void submitPayment() {
		OrderInfo order = (OrderInfo) request.getSession().getAttribute("");
		if (order == null) {
			this.showError();
			return;
		}

		try {
			readCompanyName();
		} catch (AppException e) {
			request.setAttribute("", StringDecoder.decode(""));
			prepareOrder(false, order);
			return;
		}

		PaymentHolder ph = buildPaymentHolder(order);

		try {
			VelroniaPaymentGateway.getInstance().setPaymentHolder(ph);
			VelroniaPaymentGateway.getInstance().savePaymentInfo();
		} catch (ConfigException e) {
			request.setAttribute("", e.getMessage());
			prepareOrder(false, order);
			return;
		} catch (AppException e) {
			request.setAttribute("",
					StringDecoder.decode("") + e.getMessage());
			prepareOrder(false, order);
			return;
		}

		this.completeOrder(order);
	}

	/**
	 * Updates the stored payment details without an order. On success it redirects; on either
	 * exception it only refills the request attributes, with the error message set.
	 */
	private void submitNewPayment() {
		PaymentHolder ph = buildPaymentHolder(null);

		try {
			VelroniaPaymentGateway.getInstance().setPaymentHolder(ph);
			VelroniaPaymentGateway.getInstance().savePaymentInfo();
			this.forwardToSuccess();
		} catch (ConfigException e) {
			request.setAttribute("", e.getMessage());
			populateRequestAttributes(null);
			return;
		} catch (AppException e) {
			request.setAttribute("",
					StringDecoder.decode("") + e.getMessage());
			populateRequestAttributes(null);
			return;
		}
	}

	/**
	 * Asks the payment gateway whether the install counts as grandfathered, using two stored
	 * settings.
	 */
	boolean isGrandfathered2() {
		String ed = Settings.getInstance().getString("");
		String es = Settings.getInstance().getString("");
		return VelroniaPaymentGateway.getInstance().isGrandfathered(ed, es);
	}
}
