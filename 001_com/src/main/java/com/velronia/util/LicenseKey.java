package com.velronia.util;

import unnamed.StringDecoder;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Generates and verifies license keys made of six fields.
 */
public class LicenseKey {	
	public static long	cutoff	= 0;

	
	public static void main(String[] args) {
		LicenseKey lk = new LicenseKey();
		
		String key1 = lk.generate(StringDecoder.decode(""), StringDecoder.decode(""), 1, null, 1, StringDecoder.decode(""), false);
		String key2 = lk.createKey(StringDecoder.decode(""), 1, new Date(System.currentTimeMillis() + (3600L * 24 * 30 * 1000)), 1, StringDecoder.decode(""));
		String key3 = lk.createKey(StringDecoder.decode(""), 1, new Date(System.currentTimeMillis() - (3600L * 24 * 30 * 1000)), 1, StringDecoder.decode(""));


		System.out.println(new StringBuilder(StringDecoder.decode("")).append(key1).toString());
		System.out.println(new StringBuilder(StringDecoder.decode("")).append(key2).toString());

		if (lk.verify(key1, StringDecoder.decode(""), StringDecoder.decode(""), 4))
			System.out.println(StringDecoder.decode(""));
		else
			System.out.println(StringDecoder.decode(""));

		if (lk.verify(key2, StringDecoder.decode(""), StringDecoder.decode(""), 4))
			System.out.println(new StringBuilder(StringDecoder.decode("")).append(lk.getExpiry(key2)).toString());
		else
			System.out.println(StringDecoder.decode(""));

		if (!lk.verify(key3, StringDecoder.decode(""), StringDecoder.decode(""), 4))
			System.out.println(StringDecoder.decode(""));

	}

	public Date getNeverDate()	  {
		return new GregorianCalendar (2222, 1, 1).getTime();
	}
	
	
	/**
	 * Encodes the days between the base date and the expiry date, plus a variance, as six digits.
	 * @param expDate	The expiry date
	 * @param variance	Days added to the difference
	 */
	public String encodeDate(Date expDate, int variance) {
		long days = FileUtils.daysBetween(newCalendar().getTime(), expDate) + variance;
		
		String week = FileUtils.pad(""+days, 6, '0'); 
		return week;
	}
	
	public boolean verify (String key, String product, String	encCode, int length)	{
		Tokenizer tkzer = parseKey(key);
		if (tkzer == null)
			return false;
	
		try {
			int dayDiff = Integer.parseInt(tkzer.getToken(3));
			Date expDate = getExpiry (key);
			
			if (product.equals(StringDecoder.decode("")) || product.equals(StringDecoder.decode("")) || product.equals(StringDecoder.decode(""))	)	{
				if (tkzer.countTokens() == 6)	  {
					String tmp = new StringBuilder (String.valueOf(tkzer.getToken(0)))
										.append("").append(tkzer.getToken(1))
										.append("").append(tkzer.getToken(2))
										.append(StringDecoder.decode("")).append(tkzer.getToken(4))
										.append("").append(tkzer.getToken(5)).toString();
					key = tmp;
				}
			}
			else if (dayDiff > 0)	{
				// Time based license. Make sure it is not expired
				if (expDate.getTime() < System.currentTimeMillis())	{
					return false;
				}
				if (cutoff > 0 && cutoff < System.currentTimeMillis() && tkzer.getToken(1).equals(StringDecoder.decode(""))) {
					return false;
				}

				encCode = FileUtils.formatDate(expDate);
			}
		}
		catch (Exception e ){
			return false;
		}

		StringBuffer seg1 = new StringBuffer();
		StringBuffer seg2 = new StringBuffer();
		StringBuffer seg3 = new StringBuffer();
		
		appendParts (product, encCode, getUserCount(key), parseFieldInt(key, length), getPrefix(key, length), 
				seg1, seg2, seg3);
		if (System.getProperty(StringDecoder.decode("")) != null && System.getProperty(StringDecoder.decode(""))
				.equalsIgnoreCase(StringDecoder.decode("")))	{
			System.out.println(new StringBuilder(StringDecoder.decode("")).append(seg1).append(StringDecoder.decode("")).append(seg2)
					.append(StringDecoder.decode("")).append(seg3).toString());
		}
		
		boolean res = (tkzer.getToken(0, StringDecoder.decode("")).equalsIgnoreCase(seg1.toString()) 
				&& tkzer.getToken(2, StringDecoder.decode("")).equalsIgnoreCase(seg2.toString()) 
				&& tkzer.getToken(4, StringDecoder.decode("")).equalsIgnoreCase(seg3.toString()));
		return res;
	}
    

	private void appendParts(String product, String expWeek, int numChannels,
			int ver, String right, StringBuffer seg1, StringBuffer seg2, StringBuffer seg3) {
		
		String rawData = new StringBuilder(String.valueOf(product)).append(expWeek).append(
				FileUtils.pad(new StringBuilder().append(numChannels).toString(), 3, '0')).append(ver).append(right).toString();
		String rawData2 = rawData;
		String divKey	= FileUtils.mix(rawData);
		String divKey2	= FileUtils.encode(new StringBuilder(String.valueOf(ver)).append(StringDecoder.decode("")).append(numChannels).append(
				FileUtils.mix(expWeek)).append(product).append(right).toString(), product);
		String seg1b = FileUtils.encode(rawData2, product);
		String seg2b = FileUtils.encode(divKey, product);
		seg1.append(seg1b);
		seg2.append(seg2b);
		seg3.append(divKey2);
	}
	
	
	/**
	 * Returns the expiry date stored in the key.
	 * 
	 * @return the never date when the key holds 0 days, or null if the key can't be parsed. 
	 */
	public Date getExpiry(String key)	{
		if (key == null)
			return null;
		Tokenizer tkzer = parseKey(key);
		if (tkzer == null)
			return null;
		
		try	{
			int days = Integer.parseInt(tkzer.getToken(3));
			if (days == 0)
				return getNeverDate();
			
			GregorianCalendar gc	= newCalendar ();
			gc.add(GregorianCalendar.DATE, days);		// Add days to first

			return gc.getTime();
		}
		catch (Exception e)	{
			return null;
		}
	}
	
	private Tokenizer parseKey(String key) {
		Tokenizer tkzer = new Tokenizer (key, "");
		if (tkzer.countTokens() != 6)	{
			return null;
		}
		return tkzer;
	}
	
	private GregorianCalendar newCalendar() {
		return new GregorianCalendar (2010, 0, 1);		// month is 0 based
	}
	


	private int getUserCount(String key) {
		if (key == null)
			return 0;
		Tokenizer tkzer = parseKey(key);
		if (tkzer == null)
			return 0;

		if (tkzer.getToken(5).length() < 6)
			return 0;

		String sub = tkzer.getToken(5).substring(2, 6);
		try {
			return Integer.parseInt(sub);
		}
		catch (Exception e) {
			return 0;
		}

	}
	
	/**
	 * Gets the prefix from the key using the length needed.
	 * @param length	The length to be used
	 */
	private String getPrefix (String key, int length)	{
		if (key == null)
			return null;

		
		Tokenizer tkzer = parseKey(key);
		if (tkzer == null)
			return null;
		
		if (tkzer.getToken(1).length() < 2 + length)	  {
			return null;
		}
		return tkzer.getToken(1).substring(0, length);
	}
	
	/**
	 * Parses the two digits at the given offset of the second field of the key.
	 * @param key		The key
	 * @param field		The offset of the digits
	 * @return		The numeric value, or -1 if it can't be parsed.
	 */
	public int parseFieldInt (String key, int field) {
		Tokenizer tkzer = parseKey(key);
		if (tkzer == null)
			return -1;
		
		if (tkzer.getToken(1).length() < field + 2)	{
			return -1;
		}
		try {
			String	sub = tkzer.getToken(1).substring(field, field + 2);
			int ret = Integer.parseInt(sub);
			return ret;
		}
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Builds a key from its parts.
	 * @param expiryDate The expiration date of the generated key, or null
	 * @param forTrial TRUE to encode the expiry date without adding a day
	 */
	public String generate(String prefix, String companyId, int userQuantity, Date expiryDate, 
			int verFactor, String verKey, boolean forTrial) {
		StringBuffer seg1 = new StringBuffer();
		StringBuffer seg2 = new StringBuffer();
		StringBuffer seg3 = new StringBuffer();
		appendParts (prefix, companyId, userQuantity, verFactor, verKey, seg1, seg2, seg3);
		String expPart = null;
		if (expiryDate == null)		 {
			expPart	= StringDecoder.decode("");
		}
		else	  {
			expPart = encodeDate(expiryDate, forTrial ? 0 : 1);		
		}
		return new StringBuilder(String.valueOf(seg1.toString())).append("").append(verKey).append(FileUtils.pad(new StringBuilder().append(verFactor).toString(), 2, '0'))
			.append("").append(seg2.toString()).append("").append(expPart).append("").append(seg3.toString()).append(StringDecoder.decode(""))
			.append(FileUtils.pad(new StringBuilder().append(userQuantity).toString(), 4, '0')).toString().toUpperCase();  // Always upper case
	}
	
	/**
	 * Encode the date difference (in days)
	 * @param date The expiry date
	 */
	public String encodeDays (Date date)	{
		long	days = FileUtils.daysBetween(newCalendar().getTime(), date, false);
		String week = FileUtils.pad(""+days, 6, '0'); 
		return week;
	}
	/**
	 * Generate a key that is good till the specified expiry date.
	 */
	public String createKey(String prefix, int numChannel, Date expiry, int verFactor, String verKey) {
		String expiryWeek	= FileUtils.formatDate(expiry)	;	
		String newKey 		= generate(prefix, new StringBuilder().append(expiryWeek).toString(), numChannel, expiry, verFactor, verKey, true);
		
		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""))
				&& prefix.equalsIgnoreCase(StringDecoder.decode(""))) {
			// Increment the day field of the key by one
			Tokenizer tkzer = new Tokenizer(newKey, "");
			if (tkzer.countTokens() != 6)	{
				return newKey;
			}
			String daysStr = tkzer.getToken(3);
			int days = FileUtils.toInt(daysStr)+1;
			String encoded = FileUtils.pad(new StringBuilder().append(days).toString(), 6, '0');
			newKey = new StringBuilder (String.valueOf(tkzer.getToken(0)))
							.append("").append(tkzer.getToken(1))
							.append("").append(tkzer.getToken(2))
							.append("").append(encoded)
							.append("").append(tkzer.getToken(4))
							.append("").append(tkzer.getToken(5)).toString();
		}

		return newKey;
	}
}
