/*
 * Serves the license purchase pages of a web UI, where a request's action parameter picks one
 * handler in checkAccess and each handler ends by forwarding or redirecting to a view. Orders
 * under way are kept as an OrderInfo in the session. updateCart and changeLicenseCount price that
 * order through VelroniaPaymentGateway and store it, fillFormFields copies it and the gateway's
 * stored PaymentHolder into request attributes, and savePayment or submitPaymentHolder builds a
 * PaymentHolder from the form and saves it through the gateway. License activation, trial and
 * status screens go through LicenseManager, LicenseChecker and ServerSettings. Plan prices live in
 * static fields shared by every instance.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.AccentStripper;
import com.velronia.util.BitFlags;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.spg.PaymentHolder;
import com.velronia.spg.ProductInfo;
import com.velronia.spg.VelroniaPaymentGateway;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.order.OrderInfo;
import com.velronia.wefmanager.license.LicenseManager;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.support.ConfigValueReader;
import unnamed.StringDecoder;

/**
 * Each handler reads the inherited request and writes request or session attributes for the view
 * it forwards to, so a handler's attributes must be set before its forward or redirect call.
 */
public class PaymentPage extends BasePage {

    /**
     * Static plan prices, where -1 means not yet loaded. loadPlanPrices only replaces a value with
     * a positive one, so a price found once stays for every later request even if the
     * configuration stops returning it.
     */
    private static double planPriceOne = -1;
    private static double planPriceTwo = -1;
    private static double planPriceThree = -1;

    private static final String emptyTextA = "";
    private static final String emptyTextB = "";
    private static final String emptyTextC = "";
    private static final String emptyTextD = "";

    /**
     * Saves the billing details for the order in the session and redisplays the cart. Each failure
     * (no order, rejected key field, gateway error) sets an error attribute and returns early, so
     * applyCartUpdate runs only after savePaymentInfo has succeeded.
     */
    private void savePayment() {

        // The order must already be in the session, placed there by updateCart or
        // changeLicenseCount. Without it the user is sent back to pricing with an error.
        OrderInfo licenseInfo = (OrderInfo) request.getSession().getAttribute("");
        if (licenseInfo == null) {
            showPricingError();
            return;
        }

        PaymentHolder paymentHolder;

        // decodeKey is called here only to validate: a non-ASCII value throws ErrorCodeException,
        // and the cart is rebuilt with updateCart(false, …), which resets the order to the
        // non-renewal pricing.
        try {
            decodeKey();
        } catch (ErrorCodeException errorCodeException) {
            request.setAttribute("", StringDecoder.decode(""));
            updateCart(false, licenseInfo);
            return;
        }

        // Built only after validation passed, so buildPaymentHolder's own decodeKey call will not
        // fall back to the raw parameter here.
        paymentHolder = buildPaymentHolder(licenseInfo);

        // The holder must be set on the gateway singleton before savePaymentInfo, which saves the
        // holder the gateway currently has.
        try {
            VelroniaPaymentGateway.getInstance().setPaymentHolder(paymentHolder);
            VelroniaPaymentGateway.getInstance().savePaymentInfo();
        } catch (CheckedWrapperException exception) {
            request.setAttribute("", exception.getMessage());
            updateCart(false, licenseInfo);
            return;
        } catch(ErrorCodeException errorCodeException){
            request.setAttribute("",StringDecoder.decode("") + errorCodeException.getMessage());
            updateCart(false, licenseInfo);
            return;
        }
        // Success path: the same order is shown again with the freshly saved payment details.
        applyCartUpdate(licenseInfo);
    }

    /**
     * Sets an error message attribute and then renders the pricing page with its own attributes.
     */
    private void showPricingError() {
        request.setAttribute("", StringDecoder.decode(""));
        showPricing();
    }

    /**
     * Reads three plan prices by numeric id from ConfigValueReader. A lookup returning 0 or less
     * leaves the previous static value, which starts at -1, and the log line shows all three
     * values whether updated or not.
     */
    private void loadPlanPrices() {
        double price;
        ConfigValueReader reader = new ConfigValueReader();

        if ((price = reader.findValue(28, 1)) > 0) {
            planPriceOne = price;
        }

        if ((price = reader.findValue(33, 1)) > 0) {
            planPriceTwo = price;
        }

        if ((price = reader.findValue(34, 1)) > 0) {
            planPriceThree = price;
        }

        PerfLog.logAt(10000, "", StringDecoder.decode("") + planPriceOne
                + StringDecoder.decode("") + planPriceTwo + StringDecoder.decode("") + planPriceThree);
    }

    /**
     * Shows the license count screen. A configured count of 0, the default when the setting is
     * absent, falls back to the number of user folders minus one, so 4 folders give 3.
     */
    private void showLicenseCount() {

        int count = ServerSettings.getInstance().getInt("", 0);
        if (count == 0) {
            count = UserDirectory.getInstance().getFolders().size() - 1;
        }
        // The count attribute is set only when positive, so an empty directory (0 folders gives
        // -1) or a single folder (0) leaves it unset for the view.
        if (count > 0) {
            request.setAttribute(StringDecoder.decode(""), count + "");
        }

        forward(StringDecoder.decode(""));
    }

    /**
     * Prices one unit of each of two products through the gateway and forwards to the pricing view
     * with both formatted prices.
     */
    private void showPricing() {

        float appCost;
        float callCenterCost;
        String appCurrency;
        String callCenterCurrency;

        // A default serial value is replaced by another one when the session attribute equals a
        // specific decoded value; the chosen value is passed to getCost for the first product.
        String serialNum = StringDecoder.decode("");
        if (request.getSession().getAttribute("") != null
                && request.getSession().getAttribute("").equals(StringDecoder.decode(""))) {
            serialNum = StringDecoder.decode("");
        }

        appCost = VelroniaPaymentGateway.getInstance().getCost(0, serialNum, 0, StringDecoder.decode(""));
        // Unlike the first product, this price ignores the session state and uses fixed arguments.
        callCenterCost = VelroniaPaymentGateway.getInstance().getCost(1, "", 0, "");

        appCurrency = FileUtils2.formatPrice(appCost);
        callCenterCurrency = FileUtils2.formatPrice(callCenterCost);

        request.setAttribute(StringDecoder.decode("") , appCurrency);
        request.setAttribute(StringDecoder.decode(""), callCenterCurrency);

        PerfLog.logAt(10000, "", StringDecoder.decode(""));

        forward(StringDecoder.decode(""));
    }

    //Whether the product has been grandfathered in or not
    boolean checkGrandfathered() {
        // Grandfathered status is decided by the gateway from two raw server settings; tryCharge
        // uses it when the license status is above 2 and not 100.
        return (VelroniaPaymentGateway.getInstance().isGrandfathered(ServerSettings.getInstance().getRawString(""), ServerSettings.getInstance().getRawString("")));
    }

    /**
     * Completes a purchase for the session order: it is saved by LicenseManager first, then
     * purchase2 decides the outcome. Only a result with status 1 leads home; a null result or any
     * other status reloads pricing with an error attribute.
     */
    private void checkProductStatus() {

        OrderInfo licenseInfo = (OrderInfo) request.getSession().getAttribute("");

        if (licenseInfo == null) {
            PerfLog.logAt(30000, this, StringDecoder.decode(""));
            showPricingError();
            return;
        }

        // saveLicense runs before purchase2, so the order is stored even when the purchase later
        // fails.
        LicenseManager licenseManager = new LicenseManager();
        licenseManager.saveLicense(licenseInfo);

        if (PerfLog.isDebugEnabled2("")) {
            PerfLog.logAt(10000, "", StringDecoder.decode("") + licenseInfo.toDebugString());
        }
        ProductInfo result = licenseManager.purchase2(licenseInfo);

        if (result == null) {
            PerfLog.logAt(40000, this, StringDecoder.decode(""));
            request.setAttribute("", StringDecoder.decode(""));
            showPricing();
        } else if (result.getStatus() == 1) {
            PerfLog.logAt(10000, "", StringDecoder.decode(""));
            redirectHome();
        } else {
            // The message from the ProductInfo is both logged and shown to the user on the pricing
            // page.
            PerfLog.logAt(30000, "", StringDecoder.decode("") + result.getMessage());
            request.setAttribute("", StringDecoder.decode("") + result.getMessage());
            showPricing();
        }
    }

    /**
     * Prepares the purchase page for handleDefault when tryCharge allowed it: plan prices, savings
     * texts, a URL built from the client address and context path, and the current license level.
     */
    private void loadPurchaseInfo() {

        String currency = StringDecoder.decode("");
        String planOneSavings = StringDecoder.decode("");
        String ut = getClientAddress() + StringDecoder.decode("") + request.getContextPath() + StringDecoder.decode("");

        // Must run before the checks below, which read the static prices it may update.
        loadPlanPrices();

        String price;

        // Each plan gets either its formatted price or the shared fallback text when the price is
        // still -1 or otherwise not positive.
        if (planPriceTwo > 0) {
            price = FileUtils2.formatPrice(planPriceTwo);
            request.setAttribute(StringDecoder.decode(""), price);
        } else {
            request.setAttribute(StringDecoder.decode(""), currency);
        }

        if (planPriceThree > 0) {
            price = FileUtils2.formatPrice(planPriceThree);
            request.setAttribute(StringDecoder.decode(""), price);
        } else {
            request.setAttribute(StringDecoder.decode(""), currency);
        }

        if (planPriceOne > 0) {
            price = FileUtils2.formatPrice(planPriceOne);
            request.setAttribute(StringDecoder.decode(""), price);
        } else {
            request.setAttribute(StringDecoder.decode(""), currency);
        }

        request.setAttribute(StringDecoder.decode(""), planOneSavings + StringDecoder.decode(""));
        request.setAttribute(StringDecoder.decode(""), planOneSavings + StringDecoder.decode(""));
        request.setAttribute(StringDecoder.decode(""), planOneSavings + StringDecoder.decode(""));
        request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));

        request.setAttribute(StringDecoder.decode(""), ut);
        // The license level is taken from the LicenseState singleton, which activateLicense
        // reloads after a new key is stored.
        request.setAttribute("",  LicenseState.getInstance().getLicenseLevel());

        PerfLog.logAt(10000, "", StringDecoder.decode(""));
        forward(StringDecoder.decode(""));
    }

    /**
     * Prices the cart and shows it. isRenewal picks the branch: renewal reads product code and
     * license count from the request; otherwise one of two single-license pricings is used. A null
     * order creates a new one and stores it in the session, so later actions find it.
     */
    private void updateCart(boolean isRenewal, OrderInfo licenseInfo) {

        // A negative price for one unit is treated as pricing being unavailable; the page falls
        // back to pricing before the session order is touched.
        float cost = VelroniaPaymentGateway.getInstance().getCost(1, "", 0, "");
        if (cost < 0) {
            request.setAttribute("", StringDecoder.decode(""));
            showPricing();
            return;
        }

        if (licenseInfo == null) {
            licenseInfo = new OrderInfo();
            request.getSession().setAttribute("", licenseInfo);
        }

        licenseInfo.purchase = isRenewal;
        // The option is on when its parameter is present at all, whatever its value.
        licenseInfo.optionChecked = (request.getParameter(StringDecoder.decode("")) == null ? false : true);

        // Without the product code or count parameters, the values already on the order are kept;
        // a count that is not an integer makes parseInt throw NumberFormatException.
        if (isRenewal) {
            if (request.getParameter(StringDecoder.decode("")) != null) {//Selected product code
                licenseInfo.purchaseMode = request.getParameter(StringDecoder.decode(""));
            }
            if (request.getParameter("") != null) {//How many licenses?
                licenseInfo.licenseCount = Integer.parseInt(request.getParameter(""));
            }

            LicenseManager lm = new LicenseManager();
            // The renewal date depends on the product code chosen above, so it must be computed
            // after the parameters are copied.
            licenseInfo.expiryMillis = lm.getRenewalDate("", licenseInfo.purchaseMode);

            // A null purchaseMode here, for a new order with no code parameter, throws
            // NullPointerException on equals.
            if (licenseInfo.purchaseMode.equals("")) {
                cost = VelroniaPaymentGateway.getInstance().getCost(licenseInfo.licenseCount, "", 0, "");
                licenseInfo.totalCost = cost;
                licenseInfo.itemName = "";
                licenseInfo.itemDuration = "";
                licenseInfo.totalCostText = FileUtils2.formatPrice(licenseInfo.totalCost) + StringDecoder.decode("");
                licenseInfo.licenseCountText = licenseInfo.licenseCount + StringDecoder.decode("");
                // Unit cost is total divided by count: a total of 300 for 3 licenses shows 100. A
                // count of 0 is float division, giving Infinity or NaN text instead of an
                // exception.
                licenseInfo.unitCostText = (FileUtils2.formatPrice(licenseInfo.totalCost / licenseInfo.licenseCount)) + StringDecoder.decode("");
            } else {
                cost = VelroniaPaymentGateway.getInstance().getCost(licenseInfo.licenseCount, "", 0, "");
                licenseInfo.totalCost = cost;
                licenseInfo.itemName = "";
                licenseInfo.itemDuration = "";
                licenseInfo.totalCostText = FileUtils2.formatPrice(licenseInfo.totalCost) + StringDecoder.decode("");
                licenseInfo.licenseCountText = licenseInfo.licenseCount + StringDecoder.decode("");
                // This branch fetches the price a second time with the same arguments and divides
                // that by the count for the unit text.
                cost = VelroniaPaymentGateway.getInstance().getCost(licenseInfo.licenseCount, "", 0, "");
                licenseInfo.unitCostText = (FileUtils2.formatPrice(cost / licenseInfo.licenseCount)) + StringDecoder.decode("");
            }
            licenseInfo.trialStatus = "";

        } else if (request.getParameter(StringDecoder.decode("")) != null
                && request.getParameter(StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
            // Non-renewal branch chosen by a request parameter value: count is 0, no unit cost
            // text (so fillFormFields skips that attribute) and the trial status is cleared.
            licenseInfo.purchaseMode = "";
            licenseInfo.licenseCount = 0;
            licenseInfo.licenseCountText = "";
            licenseInfo.totalCost = VelroniaPaymentGateway.getInstance().getCost(0, "", 0, "");
            licenseInfo.itemName = "";
            licenseInfo.itemDuration = "";
            licenseInfo.totalCostText = FileUtils2.formatPrice(licenseInfo.totalCost);
            licenseInfo.unitCostText = null;
            licenseInfo.trialStatus = "";

        } else {
            // Same serial choice as showPricing; the chosen serial is also kept as the order's
            // trialStatus.
            String serialNumber = StringDecoder.decode("");
            if (request.getSession().getAttribute("") != null
                    && request.getSession().getAttribute("").equals(StringDecoder.decode(""))) {
                serialNumber = StringDecoder.decode("");
            }

            licenseInfo.purchaseMode = "";
            licenseInfo.licenseCount = 0;
            licenseInfo.licenseCountText = "";
            licenseInfo.totalCost = VelroniaPaymentGateway.getInstance().getCost(0, serialNumber, 0, StringDecoder.decode(""));
            licenseInfo.itemName = "";
            licenseInfo.itemDuration = "";
            licenseInfo.totalCostText = FileUtils2.formatPrice(licenseInfo.totalCost);
            licenseInfo.unitCostText = null;
            licenseInfo.trialStatus = serialNumber;

        }
        // The order is always filled into attributes before the cart view, including a newly
        // created one.
        fillFormFields(licenseInfo);
        forward(StringDecoder.decode(""));
    }

    /**
     * Activates a license from a key and client address in the request. LicenseChecker.validateKey
     * must return a positive value; then both values are saved to ServerSettings and the license
     * state is reloaded before forwarding.
     */
    private void activateLicense() {

        String pop = request.getParameter("");
        String clientAddress = request.getParameter( StringDecoder.decode(""));
        boolean authorized = new com.velronia.wefmanager.core.LicenseChecker().validateKey(pop, clientAddress, 0) > 0;

        if (!authorized) {
            forwardWithMessage(StringDecoder.decode(""), "");
            return;
        }

        // Both setValue calls precede save, and loadLicense follows save; a
        // CheckedWrapperException from any of them skips the reload and shows the failure view.
        try {
            ServerSettings.getInstance().setValue("", clientAddress, (short) 1);
            ServerSettings.getInstance().setValue("", pop, (short) 1);
            ServerSettings.getInstance().save();

            LicenseState.getInstance().loadLicense();
            forwardTo(StringDecoder.decode(""));

        } catch (CheckedWrapperException wrapperException) {
            forwardWithMessage(StringDecoder.decode(""), "");
        }

    }

    /**
     * Starts the trial flow: during the grace period the next page is shown at once with a marker
     * attribute; otherwise a session attribute is set and pricing is shown.
     */
    private void startTrial() {

        LicenseManager sl = new LicenseManager();
        //In the grace period, go directly to the next page
        if (sl.isGracePeriod()) {
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
            forward(StringDecoder.decode(""));
            return;
        }
        //Otherwise, go to pricing page
        request.getSession().setAttribute("", StringDecoder.decode(""));
        showPricing();
    }

    /**
     * Copies an order and the stored payment details into request attributes for a form view. A
     * null order sets one alternative attribute instead of the order fields. Each form field is
     * echoed back only when present in the request, and stored card details come from the
     * gateway's PaymentHolder when it exists.
     */
    private void fillFormFields(OrderInfo c) {

        String companyName = "";

        if (c != null) {
            request.setAttribute(StringDecoder.decode(""), c.itemName);
            request.setAttribute(StringDecoder.decode(""), c.itemDuration);
            request.setAttribute(StringDecoder.decode(""), c.totalCostText);
            request.setAttribute(StringDecoder.decode(""), c.licenseCountText);
            // unitCostText is null for the non-renewal cart orders, so the attribute is left unset
            // instead of set to null.
            if (c.unitCostText != null) {
                request.setAttribute(StringDecoder.decode(""), c.unitCostText);
            }

            // upgrade is set only by changeLicenseCount when the count grows; it adds the price
            // for the full count beside the price charged.
            if (c.upgrade) {
                request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
                request.setAttribute(StringDecoder.decode(""), c.fullCostText);
            }

            // Zero or a negative expiry means none was computed, so no date attribute is set.
            if (c.expiryMillis > 0) {
                request.setAttribute(StringDecoder.decode(""), FileUtils2.formatAmount(c.expiryMillis));
            }
            if (PerfLog.isDebugEnabled2("")) {
                PerfLog.logAt(10000, "", c.toDebugString());
            }

        } else {
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        // The company is the validated key parameter, or the raw parameter when validation fails;
        // only the debug log notices a difference between the two.
        try {
            companyName = decodeKey();

            if (PerfLog.isDebugEnabled2("")) {
                if (!companyName.equals(request.getParameter(""))) {
                    PerfLog.logAt(10000, "", StringDecoder.decode("") + request.getParameter(""));
                }
            }

        } catch (ErrorCodeException eex) {
            companyName = request.getParameter("");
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

        // Unlike the other echoed fields, this attribute holds the validated value from decodeKey,
        // not the raw parameter.
        if (request.getParameter("") != null) {
            request.setAttribute("", companyName);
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

        //Stored information
        PaymentHolder ph = VelroniaPaymentGateway.getInstance().getPaymentHolder();
        // With no stored PaymentHolder the method ends here, leaving only the order and echoed
        // request fields.
        if (ph == null) {
            return;
        }

        request.setAttribute(StringDecoder.decode(""), ph.getAddress1());
        request.setAttribute(StringDecoder.decode(""), ph.getAddress2());
        request.setAttribute(StringDecoder.decode(""), ph.getBillingEmail());
        request.setAttribute(StringDecoder.decode(""), ph.getCardHolderName());
        request.setAttribute(StringDecoder.decode(""), ph.getCardNumber());
        
        // A null order or one whose card number was kept from the stored holder shows the masked
        // number; a newly typed number is shown as entered.
        if (c == null || c.savedCard == true) {
            request.setAttribute(StringDecoder.decode(""), maskCardNumber(ph.getCardNumber()));
        } else {
            request.setAttribute(StringDecoder.decode(""), ph.getCardNumber());
        }
        
        request.setAttribute(StringDecoder.decode(""), ph.getCardType() + "");
        request.setAttribute(StringDecoder.decode(""), ph.getCardTypeStr());
        request.setAttribute(StringDecoder.decode(""), ph.getCity());
        request.setAttribute("", ph.getCompany());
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
     * Routes on the action parameter: each known value calls exactly one handler, and a missing or
     * unknown action goes to handleDefault. The result of super.checkAccess is not used, and true
     * is returned whatever the handler did.
     */
    @Override
    public boolean checkAccess() {

        super.checkAccess();
        String action = request.getParameter(StringDecoder.decode(""));
        // This attribute is set for every action, before dispatch.
        request.setAttribute("", ServerSettings.getInstance().getRawString(""));
        PerfLog.logAt(10000, "", StringDecoder.decode(""));

        if (action != null && action.equals(StringDecoder.decode(""))) {
            activateLicense();
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            showHome();
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            // Both cart actions pass null, so updateCart uses a new OrderInfo and replaces the
            // session order.
            updateCart(false, null);
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            updateCart(true, null);
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            showLicenseCount();
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            savePayment();
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            showLicenseStatus();
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            resetCart();
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            submitPaymentHolder();
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            changeLicenseCount();
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            checkProductStatus();
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            startTrial();
        } else if (action != null && action.equals(StringDecoder.decode(""))) {
            renewLicense();
        } else {
            handleDefault();
        }
        return true;
    }

    private void renewLicense() {
        LicenseManager lm = new LicenseManager();
        lm.tryAutoRenew();
        redirectHome();
    }

    /**
     * Decides whether the purchase page may be shown, caching the decision in a bit field setting.
     * Bit 1 set means allowed; bit 2 set without bit 1 means not allowed; with neither bit, the
     * license status is checked and the outcome is written back. For example a stored 0 with
     * status 2 gives true, passes 1 to setFlagsLong and saves that result; a stored 2 returns
     * false at once.
     */
    public boolean tryCharge() {
        boolean result;
        long ss = ServerSettings.getInstance().getLong("", 0);
        long flag = ss;

        // result is true only when bit 1 is already set; it is the return value whenever no new
        // check is made.
        result = BitFlags.hasAllFlags(flag, 1L);
        boolean telemetryDisabled = BitFlags.hasAllFlags(flag, 2L);

        // A fresh check runs only when neither bit is set.
        if (!telemetryDisabled && !result) {
            boolean balanceAuthorized;
            int state = new com.velronia.wefmanager.core.LicenseChecker().getLicenseStatus(false);
            // Status 0, 1 and 100 are denied outright, 2 is allowed, and any other status is
            // allowed only for grandfathered products.
            if (state > 1 && state != 100) {
                if (state == 2) {
                    PerfLog.logAt(10000, "", StringDecoder.decode(""));
                    balanceAuthorized = true;
                } else {
                    PerfLog.logAt(10000, "", StringDecoder.decode(""));
                    balanceAuthorized = checkGrandfathered();
                    PerfLog.logAt(10000, "", StringDecoder.decode("") + balanceAuthorized);
                }
            } else {
                PerfLog.logAt(10000, "", StringDecoder.decode(""));
                balanceAuthorized = false;
            }

            // Exactly one of the two bits is passed, matching the outcome, so a later call with
            // the saved value skips this block.
            flag = BitFlags.setFlagsLong(flag, balanceAuthorized ? 1 : 2);

            try {
                PerfLog.logAt(20000, this, StringDecoder.decode("") + ss + StringDecoder.decode("") + flag);
                // A failed save is only logged; the decision for this request still stands, but
                // the next call checks again.
                ServerSettings.getInstance().setValue("", flag + "", (short) 2);
                ServerSettings.getInstance().save();
            } catch (CheckedWrapperException wex) {
                PerfLog.logAt(40000, this, StringDecoder.decode("") + wex.getMessage());
            }

            if (balanceAuthorized) {
                return true;
            }
        }

        // Reached either with no fresh check, or after a denied one, when result is still false.
        return result;
    }

    /**
     * Fills the gateway's existing PaymentHolder, or a new one, from the form. Fields are
     * overwritten from request parameters, so missing parameters become null, except the card
     * number, which is kept when the submitted value starts with a decoded prefix. parseInt on
     * card type and expiry month and year throws NumberFormatException when those parameters are
     * absent or not integers.
     */
    private PaymentHolder buildPaymentHolder(OrderInfo licenseInfo) {

        PaymentHolder paymentHolder = VelroniaPaymentGateway.getInstance().getPaymentHolder();
        if (paymentHolder == null) {
            paymentHolder = new PaymentHolder();
        }

        paymentHolder.setAddress1(request.getParameter(StringDecoder.decode("")));
        paymentHolder.setAddress2(request.getParameter(StringDecoder.decode("")));
        paymentHolder.setBillingEmail(request.getParameter(StringDecoder.decode("")));
        paymentHolder.setCardHolderName(request.getParameter(StringDecoder.decode("")));
        
        // A new card number is recorded and the order marked as not using the saved card; a
        // missing or prefixed value keeps the holder's card and marks the order as using it.
        if (request.getParameter(StringDecoder.decode("")) != null && !request.getParameter(StringDecoder.decode("")).startsWith(StringDecoder.decode(""))) {
            if (licenseInfo != null) {
                licenseInfo.savedCard = false;
            }
            paymentHolder.setCardNumber(request.getParameter(StringDecoder.decode("")));            
        } else {
            if (licenseInfo != null) {
                licenseInfo.savedCard = true;
            }            
        }

        paymentHolder.setCardType(Integer.parseInt(request.getParameter(StringDecoder.decode(""))));
        paymentHolder.setCity(request.getParameter(StringDecoder.decode("")));

        // Same fallback as fillFormFields: the validated key field, or the raw parameter when it
        // contains non-ASCII characters.
        String companyName;
        try {
            companyName = decodeKey();
        } catch (ErrorCodeException eex) {
            companyName = request.getParameter("");
        }

        paymentHolder.setCompany(companyName);
        paymentHolder.setContactFn(request.getParameter(StringDecoder.decode("")));
        paymentHolder.setContactLn(request.getParameter(StringDecoder.decode("")));
        paymentHolder.setContactMi(request.getParameter(StringDecoder.decode("")));
        paymentHolder.setCountry(request.getParameter(StringDecoder.decode("")));
        paymentHolder.setEmail(request.getParameter(StringDecoder.decode("")));

        paymentHolder.setExpMonth(Integer.parseInt(request.getParameter(StringDecoder.decode(""))));
        paymentHolder.setExpYear(Integer.parseInt(request.getParameter(StringDecoder.decode(""))));
        paymentHolder.setJobTitle(request.getParameter(StringDecoder.decode("")));
        // This field is set from a fixed decoded string, not from the request.
        paymentHolder.setLearnedHow(StringDecoder.decode(""));

        // With a null order, from submitPaymentHolder, the license count and savedCard are left as
        // they were.
        if (licenseInfo != null) {
            paymentHolder.setLicCount(licenseInfo.licenseCount);
        }
        paymentHolder.setPhone(request.getParameter(StringDecoder.decode("")));
        paymentHolder.setSecurityCode(request.getParameter(StringDecoder.decode("")));
        paymentHolder.setState(request.getParameter(StringDecoder.decode("")));
        paymentHolder.setZip(request.getParameter(StringDecoder.decode("")));
        return paymentHolder;
    }

    /**
     * Success view for savePayment: the order and newly saved payment data are filled into
     * attributes, then the cart view is forwarded to.
     */
    private void applyCartUpdate(OrderInfo licenseInfo) {
        fillFormFields(licenseInfo);
        forward(StringDecoder.decode(""));
    }

    /**
     * Default action: the purchase page when tryCharge allows it, otherwise pricing.
     */
    private void handleDefault() {
        boolean charge = tryCharge();
        if (charge) {
            loadPurchaseInfo();
        } else {
            showPricing();
        }
    }

    /**
     * Reprices the current license when the product code or count changes, or when the trial is
     * expiring soon. Otherwise the order is saved as is and the user goes home. A repriced order
     * is stored in the session and shown in the cart so savePayment or checkProductStatus can
     * complete it.
     */
    private void changeLicenseCount() {

        LicenseManager licenseManager = new LicenseManager();
        OrderInfo currentLicenseInfo = licenseManager.getLicenseInfo();

        // newLicenseInfo is the same object as currentLicenseInfo, so the old count and code must
        // be copied into locals before the fields are overwritten.
        OrderInfo newLicenseInfo = currentLicenseInfo;
        int numberOfLicensesOld = currentLicenseInfo.licenseCount;
        String productCodeOld = currentLicenseInfo.purchaseMode;

        if (currentLicenseInfo.trialStatus == null || !newLicenseInfo.trialStatus.equals("")) {
            newLicenseInfo.trialStatus = "";
            PerfLog.logAt(30000, this, StringDecoder.decode(""));
        }
        
        // The new code and count replace the old ones here; parseInt throws NumberFormatException
        // for a missing or non-numeric count.
        newLicenseInfo.optionChecked = (request.getParameter(StringDecoder.decode("")) == null ? false : true);
        newLicenseInfo.purchaseMode = request.getParameter(StringDecoder.decode(""));
        newLicenseInfo.licenseCount = Integer.parseInt(request.getParameter(""));

        // For example, old count 5 and new count 5 with the same code and no expiring trial goes
        // to the save-and-home path below.
        if (licenseManager.isTrialExpiringSoon() || !productCodeOld.equals(newLicenseInfo.purchaseMode)
                || numberOfLicensesOld != newLicenseInfo.licenseCount) {

            // Current expiry read from a raw setting; used only when the count increases.
            long expirationSeconds = new com.velronia.wefmanager.core.LicenseChecker().getExpiryMillis(ServerSettings.getInstance().getRawString(""), true);
            float cost;

            if (newLicenseInfo.purchaseMode.equals("")) {

                if (licenseManager.isTrialExpiringSoon()) {
                    newLicenseInfo.expiryMillis = licenseManager.getRenewalDate(newLicenseInfo.trialStatus, newLicenseInfo.purchaseMode);
                    cost = VelroniaPaymentGateway.getInstance().getCost(newLicenseInfo.licenseCount, "", 0, "");
                    newLicenseInfo.totalCostText = FileUtils2.formatPrice(cost) + StringDecoder.decode("");
                } else if (newLicenseInfo.licenseCount > numberOfLicensesOld) {//Increase the number of licenses

                    // An increase is charged only for the added licenses, priced against the
                    // current expiry: going from 5 to 8 asks getCost for 3.
                    cost = VelroniaPaymentGateway.getInstance().getCost(newLicenseInfo.licenseCount - numberOfLicensesOld, "", licenseManager.getExpiry(false), "");
                    newLicenseInfo.upgrade = true;
                    // The full-count price is shown next to the charge, and upgrade makes
                    // fillFormFields show it.
                    newLicenseInfo.fullCostText = FileUtils2.formatPrice(VelroniaPaymentGateway.getInstance().getCost(newLicenseInfo.licenseCount, "", 0, "")) + StringDecoder.decode(""); //Price for the full license count
                    newLicenseInfo.totalCostText = FileUtils2.formatPrice(cost);
                    newLicenseInfo.expiryMillis = FileUtils2.formatExpiry(expirationSeconds);

                } else {//Just decrease the number of licenses
                    // A decrease or unchanged count is priced in full for the new count, with a
                    // new renewal date instead of the current expiry.
                    cost = VelroniaPaymentGateway.getInstance().getCost(newLicenseInfo.licenseCount, "", 0, "");
                    newLicenseInfo.totalCostText = FileUtils2.formatPrice(cost) + StringDecoder.decode("");
                    newLicenseInfo.expiryMillis = licenseManager.getRenewalDate(newLicenseInfo.trialStatus, newLicenseInfo.purchaseMode);
                }

                newLicenseInfo.totalCost = cost;
                newLicenseInfo.itemName = "";
                newLicenseInfo.itemDuration = "";
                newLicenseInfo.licenseCountText = newLicenseInfo.licenseCount + StringDecoder.decode("");
                // Unit cost here divides totalCost, which for an increase is the price of the
                // added licenses only, by the full new count.
                newLicenseInfo.unitCostText = (FileUtils2.formatPrice(newLicenseInfo.totalCost / newLicenseInfo.licenseCount)) + StringDecoder.decode("");
            } else {

                // Same three cases as above for the other product codes.
                if (licenseManager.isTrialExpiringSoon()) {

                    cost = VelroniaPaymentGateway.getInstance().getCost(newLicenseInfo.licenseCount, "", 0, "");
                    newLicenseInfo.expiryMillis = licenseManager.getRenewalDate(newLicenseInfo.trialStatus, newLicenseInfo.purchaseMode);
                    newLicenseInfo.totalCostText = FileUtils2.formatPrice(cost) + StringDecoder.decode("");
                } else if (numberOfLicensesOld < newLicenseInfo.licenseCount) {//Increase the number of licenses

                    cost = VelroniaPaymentGateway.getInstance().getCost(newLicenseInfo.licenseCount - numberOfLicensesOld, "", licenseManager.getExpiry(false), "");
                    newLicenseInfo.upgrade = true;
                    newLicenseInfo.fullCostText = FileUtils2.formatPrice(VelroniaPaymentGateway.getInstance().getCost(newLicenseInfo.licenseCount, "", 0, "")) + StringDecoder.decode(""); //Price for the full license count
                    newLicenseInfo.totalCostText = FileUtils2.formatPrice(cost);
                    newLicenseInfo.expiryMillis = FileUtils2.formatExpiry(expirationSeconds);
                } else {//Just decrease the number of licenses
                    cost = VelroniaPaymentGateway.getInstance().getCost(newLicenseInfo.licenseCount, "", 0, "");
                    newLicenseInfo.totalCostText = FileUtils2.formatPrice(cost) + StringDecoder.decode("");
                    newLicenseInfo.expiryMillis = licenseManager.getRenewalDate(newLicenseInfo.trialStatus, newLicenseInfo.purchaseMode);
                }
                newLicenseInfo.totalCost = cost;
                newLicenseInfo.itemName = "";
                newLicenseInfo.itemDuration = "";
                newLicenseInfo.licenseCountText = newLicenseInfo.licenseCount + StringDecoder.decode("");
                // In this branch the unit cost always uses the full-count price, even after an
                // increase.
                cost = VelroniaPaymentGateway.getInstance().getCost(newLicenseInfo.licenseCount, "", 0, "");
                newLicenseInfo.unitCostText = (FileUtils2.formatPrice(cost / newLicenseInfo.licenseCount)) + StringDecoder.decode("");
            }

            // Stored in the session so later actions such as savePayment and checkProductStatus
            // find the repriced order.
            request.getSession().setAttribute("", newLicenseInfo);

            fillFormFields(newLicenseInfo);
            forward(StringDecoder.decode(""));
        } else {
            // Nothing priced changed, so only the reset trialStatus and the option flag differ
            // from what was loaded.
            licenseManager.saveLicense(newLicenseInfo);
            redirectHome();
        }
        return;

    }

    /**
     * Saves payment details without an order and goes home on success. Failures put the message in
     * an attribute and fill the form attributes without an order.
     */
    private void submitPaymentHolder() {

        PaymentHolder ph = buildPaymentHolder(null);
        try {
            VelroniaPaymentGateway.getInstance().setPaymentHolder(ph);
            VelroniaPaymentGateway.getInstance().savePaymentInfo();

            redirectHome();
        } catch (CheckedWrapperException ex) {
            request.setAttribute("", ex.getMessage());
            fillFormFields(null);
        } catch(ErrorCodeException errorCodeException){
            request.setAttribute("", StringDecoder.decode("")+ errorCodeException.getMessage());
            fillFormFields(null);
        }

    }

    /**
     * Reads the key field, normalizes it with FileUtils2 and requires it to be ASCII-only;
     * requireAscii throws ErrorCodeException otherwise, and callers use the raw parameter or abort
     * on that.
     */
    private String decodeKey() throws ErrorCodeException {
        String key = request.getParameter("");
        key = FileUtils2.normalizeParam(key);
        key = (new AccentStripper()).requireAscii(key);

        PerfLog.logAt(10000, this, StringDecoder.decode("") + key);
        return key;
    }

    private void showHome() {
        forward(StringDecoder.decode(""));
    }

    /**
     * Hides all but the last four characters: null or empty gives "", strings shorter than 5 are
     * returned unchanged, and a 16-digit number gives left = 12, so 12 'X' characters are
     * requested from fill and substring(12) keeps the last four.
     */
    private String maskCardNumber(String str) {

        if (str == null || str.isEmpty()) {
            return "";
        }
        
        if (str.length() < 5) {
            return str;
        }

        int left = str.length() - 4;
        return FileUtils2.fill("", left, 'X') + str.substring(left);
    }

    /**
     * Clears the cart view by filling the form without an order before forwarding.
     */
    private void resetCart() {
        fillFormFields(null);
        forward(StringDecoder.decode(""));
    }

    /**
     * Sends a redirect, not a forward, so attributes set on this request do not reach the next
     * page.
     */
    private void redirectHome() {
        redirect(StringDecoder.decode(""));
    }

    //Shows the license expiry and remaining days
    private void showLicenseStatus() {
        // An expiry of 0 from getExpiry(false) means no license to describe, and a message view is
        // shown instead.
        LicenseManager lm = new LicenseManager();
        long t = lm.getExpiry(false);
        if (t == 0) {
            forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }

        OrderInfo info = lm.getLicenseInfo();

        request.setAttribute(StringDecoder.decode(""), FileUtils2.formatAmount(t));
        request.setAttribute("", lm.getLicenseCount());

        request.setAttribute(StringDecoder.decode(""), lm.isTrialOnly() + "");
        request.setAttribute(StringDecoder.decode(""), lm.getDaysRemaining());
        request.setAttribute(StringDecoder.decode(""), lm.isTrialExpiringSoon());
        // Exactly one of the two attributes gets the decoded flag depending on purchaseMode; a
        // null purchaseMode throws NullPointerException here.
        if (info.purchaseMode.equals("")) {
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
            request.setAttribute(StringDecoder.decode(""), "");
        } else {
            request.setAttribute(StringDecoder.decode(""), "");
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
        }

        forward(StringDecoder.decode(""));
    }
}
