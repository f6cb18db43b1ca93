/*
 * A mutable holder of invoice header data: string fields, with an int version, filled through
 * setters and read through getters. Two methods render subsets of the fields as text. details()
 * turns null fields into empty text. summary() appends fields as they are, so it prints unset
 * fields as the text "null".
 */
package com.velronia.sradef.invoice;

public class Header2 {
	/**
	 * Setters store the given value with no trimming or validation; null is accepted, and the two
	 * text methods below handle it differently.
	 */
	public void setBillTo(String billToValue) {
		this.billTo = billToValue;
	}

	public void setCarrier(String carrierValue) {
		this.carrier = carrierValue;
	}

	public void setContact(String contactValue) {
		this.contact = contactValue;
	}

	public void setCreatedBy(String createdByValue) {
		this.createdBy = createdByValue;
	}

	public void setCurrency(String currencyValue) {
		this.currency = currencyValue;
	}

	public void setCustomerCode(String customerCodeValue) {
		this.customerCode = customerCodeValue;
	}

	public void setCustomerName(String customerNameValue) {
		this.customerName = customerNameValue;
	}

	/**
	 * Dates are kept as unparsed strings, so no date format is enforced here or by setIssueDate.
	 */
	public void setDueDate(String dueDateValue) {
		this.dueDate = dueDateValue;
	}

	/**
	 * The exchange rate is held as text, so any arithmetic on it needs parsing by the caller.
	 */
	public void setExchangeRate(String exchangeRateValue) {
		this.exchangeRate = exchangeRateValue;
	}

	public void setInvoiceNo(String invoiceNoValue) {
		this.invoiceNo = invoiceNoValue;
	}

	public void setIssueDate(String issueDateValue) {
		this.issueDate = issueDateValue;
	}

	public void setLocale(String localeValue) {
		this.locale = localeValue;
	}

	public void setNotes(String notesValue) {
		this.notes = notesValue;
	}

	public void setBillingAddress(String addressValue) {
		this.billingAddress = addressValue;
	}

	public void setPaymentMethod(String paymentMethodValue) {
		this.paymentMethod = paymentMethodValue;
	}

	public void setPoNumber(String poNumberValue) {
		this.poNumber = poNumberValue;
	}

	public void setProjectCode(String projectCodeValue) {
		this.projectCode = projectCodeValue;
	}

	public void setSalesperson(String salespersonValue) {
		this.salesperson = salespersonValue;
	}

	public void setShipTo(String shipToValue) {
		this.shipTo = shipToValue;
	}

	public void setShippingMethod(String shippingMethodValue) {
		this.shippingMethod = shippingMethodValue;
	}

	public void setStatus(String statusValue) {
		this.status = statusValue;
	}

	public void setTaxId(String taxIdValue) {
		this.taxId = taxIdValue;
	}

	public void setTerms(String termsValue) {
		this.terms = termsValue;
	}

	/**
	 * version is the only numeric field and starts at 0 until it is set.
	 */
	public void setVersion(int versionValue) {
		this.version = versionValue;
	}

	/**
	 * Appends exchangeRate, locale, currency, paymentMethod, customerCode and billingAddress in
	 * that order, each followed by one separator piece. A null field contributes empty text, so
	 * the field positions stay fixed. For example, with only currency set, the result is two empty
	 * slots, then the currency value, then three more empty slots, with the separators between
	 * them.
	 */
	public String details() {
		StringBuffer sb = new StringBuffer();
		sb.append(exchangeRate == null ? "" : exchangeRate);
		sb.append(unnamed.L.m(""));
		sb.append(locale == null ? "" : locale);
		sb.append(unnamed.L.m(""));
		sb.append(currency == null ? "" : currency);
		sb.append(unnamed.L.m(""));
		sb.append(paymentMethod == null ? "" : paymentMethod);
		sb.append(unnamed.L.m(""));
		sb.append(customerCode == null ? "" : customerCode);
		sb.append(unnamed.L.m(""));
		sb.append(billingAddress == null ? "" : billingAddress);
		sb.append(unnamed.L.m(""));
		return sb.toString();
	}

	/**
	 * Puts two literal pieces before projectCode, between each pair of the five fields
	 * (projectCode, contact, salesperson, invoiceNo, notes) and after notes. There is no null
	 * check: StringBuffer.append with a null String appends the four characters "null".
	 */
	public String summary() {
		StringBuffer sb = new StringBuffer();
		sb.append(unnamed.L.m(""));
		sb.append(unnamed.L.m(""));
		sb.append(projectCode);
		sb.append(unnamed.L.m(""));
		sb.append(unnamed.L.m(""));
		sb.append(contact);
		sb.append(unnamed.L.m(""));
		sb.append(unnamed.L.m(""));
		sb.append(salesperson);
		sb.append(unnamed.L.m(""));
		sb.append(unnamed.L.m(""));
		sb.append(invoiceNo);
		sb.append(unnamed.L.m(""));
		sb.append(unnamed.L.m(""));
		sb.append(notes);
		sb.append(unnamed.L.m(""));
		sb.append(unnamed.L.m(""));
		return sb.toString();
	}

	/**
	 * Getters return the stored reference unchanged, or null if the setter was never called.
	 */
	public String getBillTo() {
		return billTo;
	}

	public String getBillingAddress() {
		return billingAddress;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getContact() {
		return contact;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getDueDate() {
		return dueDate;
	}

	public String getExchangeRate() {
		return exchangeRate;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public String getLocale() {
		return locale;
	}

	public String getNotes() {
		return notes;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public String getSalesperson() {
		return salesperson;
	}

	public String getShipTo() {
		return shipTo;
	}

	public String getShippingMethod() {
		return shippingMethod;
	}

	public String getStatus() {
		return status;
	}

	public String getTaxId() {
		return taxId;
	}

	public String getTerms() {
		return terms;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Four distinct public codes, 1 to 4; no field of this class stores one of them.
	 */
	public static final int TYPE_CREDIT = 4;
	public static final int TYPE_ORDER = 2;
	public static final int TYPE_QUOTE = 3;
	public static final int TYPE_SALE = 1;

	/**
	 * Protected, so subclasses and other classes in this package can assign these directly and
	 * bypass the setters.
	 */
	protected String billingAddress;
	protected String status;
	protected String billTo;
	protected String carrier;
	protected String contact;
	protected String createdBy;
	protected String currency;
	protected String customerCode;
	protected String customerName;
	protected String dueDate;
	protected String exchangeRate;
	protected String invoiceNo;
	protected String issueDate;
	protected String locale;
	protected String notes;
	protected String paymentMethod;
	protected String poNumber;
	protected String projectCode;
	protected String salesperson;
	protected String shipTo;
	protected String shippingMethod;
	protected String taxId;
	protected String terms;
	protected int version;

}
