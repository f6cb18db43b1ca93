/*
 * Stand-in for the maker's payment gateway client (com.velronia.spg): the buyer's contact and
 * card details entered on the purchase page.
 */
package com.velronia.spg;

public class PaymentHolder {

	private String cardNumber;
	private String zip;
	private String state;
	private String securityCode;
	private String phone;
	private String learnedHow;
	private String jobTitle;
	private int expYear;
	private int expMonth;
	private String email;
	private String country;
	private String contactMi;
	private String contactLn;
	private String contactFn;
	private String company;
	private String city;
	private int cardType;
	private String cardHolderName;
	private String billingEmail;
	private int licCount;
	private String address1;
	private String address2;

	public String getCardNumber() { return cardNumber; }
	public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
	public String getZip() { return zip; }
	public void setZip(String zip) { this.zip = zip; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getSecurityCode() { return securityCode; }
	public void setSecurityCode(String securityCode) { this.securityCode = securityCode; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getLearnedHow() { return learnedHow; }
	public void setLearnedHow(String learnedHow) { this.learnedHow = learnedHow; }
	public String getJobTitle() { return jobTitle; }
	public void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }
	public int getExpYear() { return expYear; }
	public void setExpYear(int expYear) { this.expYear = expYear; }
	public int getExpMonth() { return expMonth; }
	public void setExpMonth(int expMonth) { this.expMonth = expMonth; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getContactMi() { return contactMi; }
	public void setContactMi(String contactMi) { this.contactMi = contactMi; }
	public String getContactLn() { return contactLn; }
	public void setContactLn(String contactLn) { this.contactLn = contactLn; }
	public String getContactFn() { return contactFn; }
	public void setContactFn(String contactFn) { this.contactFn = contactFn; }
	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = company; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public int getCardType() { return cardType; }
	public void setCardType(int cardType) { this.cardType = cardType; }
	public String getCardHolderName() { return cardHolderName; }
	public void setCardHolderName(String cardHolderName) { this.cardHolderName = cardHolderName; }
	public String getBillingEmail() { return billingEmail; }
	public void setBillingEmail(String billingEmail) { this.billingEmail = billingEmail; }
	public void setLicCount(int licCount) { this.licCount = licCount; }
	public String getAddress1() { return address1; }
	public void setAddress1(String address1) { this.address1 = address1; }
	public String getAddress2() { return address2; }
	public void setAddress2(String address2) { this.address2 = address2; }

	/** @return the card type as text (its number; the names are the payment server's) */
	public String getCardTypeStr() { return String.valueOf(cardType); }

	/** @return the expiry as MM/YYYY */
	public String getCardExpDateStr() { return String.format("%02d/%d", expMonth, expYear); }
}
