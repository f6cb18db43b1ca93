/*
 * Builds activation codes and checks them by recomputing their checksums. buildCode assembles six
 * fields: three checksums from fillChecksums, the additional info plus a two-digit type, a
 * six-digit day count since 1 January 2010, and a four-digit action, all upper-cased. isValidCode
 * splits a code into six tokens and recovers the action, type and info fields from it. It then
 * recomputes the checksums from the caller's app id and version and compares them with tokens 0, 2
 * and 4. The static expiryMillis is shared state that adds a second time cutoff during validation.
 */
package com.velronia.util;

import java.util.Date;
import java.util.GregorianCalendar;

import unnamed.StringDecoder;

/** 
 * Builds and checks activation codes.
 * 
 * <br><br><b>Command Line Arguments: NONE</b>
 */
public class ActivationCode {
	/**
	 * Epoch milliseconds; at 0 or below, the extra cutoff in isValidCode is off. Being static, it
	 * applies to every instance.
	 */
	public static long expiryMillis = 0;

	public ActivationCode (){}

	/**
	 * Calendar months are zero-based, so this is 1 February 2222; getExpiryDate returns it for
	 * codes whose day field is 0.
	 */
	public Date getFarFutureDate(){
		return new GregorianCalendar(2222, 1,1).getTime();
	}

	public boolean isValidCode(String activationCode, String appId, String version, int total04){
		boolean isValid = false;

		// Null unless the code splits into exactly six tokens, so the token indexes below are
		// always in range.
		Tokenizer tk = parseCode(activationCode);
		if (tk == null){
			return false; // == Invalid code
		}

		try{
			// A non-numeric day field throws here, and the catch below turns that into an invalid
			// result.
			int expCode = Integer.parseInt( tk.token( 3));
			Date expDate = getExpiryDate( activationCode);

			// For these three app ids the expiry checks are skipped, and the code is reassembled
			// without its day field (token 3) before the fields are extracted from it again.
			if (  appId.equals( StringDecoder.decode(""))  || 
					appId.equals( StringDecoder.decode(""))    			 ||
					appId.equals( StringDecoder.decode("")) ) {  
				if ( tk.tokenCount() == 6){
					activationCode = new StringBuilder()
					.append(tk.token(0)).append("")
					.append(tk.token(1)).append("")
					.append(tk.token(2)).append( StringDecoder.decode(""))
					.append(tk.token(4)).append("")
					.append(tk.token(5))
					.toString();
				}
			}else {  

				if (expCode > 0){ // codes with an expiry are checked against the current time
					if (expDate.getTime() < System.currentTimeMillis()){
						return false;
					}

					// A second cutoff, applied only when expiryMillis has passed and token 1
					// matches a fixed value, so it can reject a code whose own date is still
					// ahead.
					if (expiryMillis > 0 && 
							expiryMillis < System.currentTimeMillis() && 
							tk.token( 1).equals( StringDecoder.decode(""))){  
						return false;
					}

					// The formatted expiry date replaces the caller's version, so such codes only
					// match checksums built with that date string as the app id, which is what
					// generateCode does.
					version = FileUtils2.formatDate( expDate);
				}
			}
		}catch(Exception e){
			return false;
		}

		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		StringBuffer sb3 = new StringBuffer();

		// The recovered fields fill the same argument positions buildCode gives fillChecksums:
		// action from token 5, type from token 1 after the info, and info as the first total04
		// characters of token 1.
		int ioc = extractYear( activationCode);
		int ioy = parseSegment( activationCode, total04);
		String key = extractPrefix( activationCode, total04);
		fillChecksums( appId, version, ioc, ioy, key, sb1, sb2, sb3);

		// When a given system property holds a given value, the three expected checksums are
		// printed for comparison.
		if (System.getProperty( StringDecoder.decode("")) != null){  
			if (System.getProperty( StringDecoder.decode("")).equalsIgnoreCase( StringDecoder.decode(""))){  
				System.out.println( new StringBuilder()  
				.append(StringDecoder.decode("")).append(sb1).append(StringDecoder.decode("")).append(sb2).append(StringDecoder.decode("")).append(sb3).toString());
			}
		}
		// The comparison ignores case because buildCode upper-cases its output, and a missing
		// token falls back to a default rather than throwing.
		if (tk.tokenOrDefault( 0, StringDecoder.decode("")).equalsIgnoreCase( sb1.toString()) && 
				tk.tokenOrDefault( 2, StringDecoder.decode("")).equalsIgnoreCase( sb2.toString()) && 
				tk.tokenOrDefault( 4, StringDecoder.decode("")).equalsIgnoreCase( sb3.toString()) ){
			isValid = true;
		}else {
			isValid = false;
		}

		return isValid;
	}

	private int extractYear(String activationCode){
		if (activationCode == null) return 0;
		Tokenizer tk = parseCode(activationCode);
		if (tk == null){
			return 0;
		}

		// A token such as "AB0042" yields 42 from offsets 2 to 5; shorter or non-numeric tokens
		// give 0.
		if (tk.token( 5).length() < 6) return 0; // Invalid code
		try{
			return Integer.parseInt( tk.token( 5).substring( 2, 6));
		}catch(Exception e){
			return 0;
		}
	}
	/**
	 * A new calendar is returned on each call because getExpiryDate moves it with add; month 0
	 * makes this 1 January 2010.
	 */
	private GregorianCalendar getBaseDate(){
		return new GregorianCalendar(2010, 0,1);
	}
	public String encodeDays(Date date){
		long days = FileUtils2.daysBetween( getBaseDate().getTime(), date, false);
		return FileUtils2.padLeft( days + "", 6, '0');					
	}

	/**
	 * Builds an activation code. 
	 * @param expDate date past which this code should be invalid. <br><br><b>A null value signifies that there is no expiry</b>
	 */
	public String buildCode(String appPrefix, String appId, int action, Date expDate, int type, String additionalInfo, boolean buildForm){
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		StringBuffer sb3 = new StringBuffer();

		String encodedDate = null;
		fillChecksums(appPrefix, appId, action, type, additionalInfo, sb1, sb2, sb3);
		if (expDate == null){
			// Codes with no expiry get a fixed day field in place of a count.
			encodedDate =  StringDecoder.decode("");
		}
		else{
			if (buildForm){
				// Codes built for the form use the raw day count; other codes add one day.
				encodedDate = encodeDaysWithOffset(expDate, 0);
			}else{
				encodedDate = encodeDaysWithOffset(expDate, 1);
			}
		}
		// The action is padded to four digits, and extractYear reads it back from offsets 2 to 5
		// of the last token.
		String code = new StringBuilder().append(sb1.toString())
		.append( "").append(additionalInfo)
		.append( FileUtils2.padLeft( type + "", 2, '0'))
		.append( "").append(sb2.toString())
		.append( "").append(encodedDate)
		.append( "").append(sb3.toString())
		.append( StringDecoder.decode(""))
		.append( FileUtils2.padLeft( action + "", 4, '0'))
		.toString()
		.toUpperCase();

		return code;
	}

	/**
	 * Encodes the number of days between the base date and the given date, plus an offset, as six digits.
	 */
	public String encodeDaysWithOffset(Date date, int offset){
		// If countDays gives 30, an offset of 1 yields 31, padded to "000031".
		long days = FileUtils2.countDays( getBaseDate().getTime(), date) + offset;
		return FileUtils2.padLeft( days + "", 6, '0');					
	}

	public int parseSegment(String activationCode, int total04){
		Tokenizer tk = parseCode(activationCode);
		if (tk == null){
			return -1;
		}
		int seg = -1;

		String str = tk.token( 1);
		// With total04 = 4 and token "ABCD07", this reads "07" and returns 7; a shorter token
		// gives -1.
		if (str.length() < 2 + total04) return -1; // invalid code
		try{
			seg = Integer.parseInt( str.substring( total04, total04 + 2));
			return seg;
		}catch(Exception e){
			return -1;
		}
	}
	private String extractPrefix(String activationCode, int total04){
		if (activationCode == null) return null;
		Tokenizer tk = parseCode(activationCode);
		if (tk == null){
			return null;
		}

		if (tk.token( 1).length() < 2 + total04) return null; // Invalid code
		// Returns the leading total04 characters of token 1, which buildCode filled with
		// additionalInfo.
		return tk.token( 1).substring( 0, total04);
	}

	public String generateCode( String prefix, int action, Date expDate, int type, String additionalInfo) {

		// Next two lines produce code that has expiry date encoded.
		String strdate = FileUtils2.formatDate( expDate);
		// The formatted expiry date is passed as the app id, matching the version swap that
		// isValidCode makes for dated codes.
		String code = buildCode( prefix, strdate + "", action, expDate, type, additionalInfo, true);

		if ( System.getProperty( StringDecoder.decode(""), StringDecoder.decode(""))
				.equalsIgnoreCase( StringDecoder.decode(""))  && prefix.equalsIgnoreCase( StringDecoder.decode(""))) {
			Tokenizer tk = new Tokenizer( code, ""); 
			if (tk.tokenCount() == 6){ // Check just on off chance that code is not built properly, no need to throw an exception
				String sfactd = tk.token( 3);
				// A day field of "003650" becomes 3651, re-padded to "003651".
				int actd = FileUtils2.toInt( sfactd)+ 1;
				sfactd = FileUtils2.padLeft( actd+ "", 6, '0');
				code = new StringBuilder()
				.append(tk.token(0)).append("")
				.append(tk.token(1)).append("")
				.append(tk.token(2)).append("")
				.append(sfactd).append("")
				.append(tk.token(4)).append("")
				.append(tk.token(5))
				.toString();
			}
		}

		return code;
	}

	/**
	 * Computes the three checksum parts of a code.
	 */
	private void fillChecksums(String prefix, String appId, int action, int type, String additionalInfo, StringBuffer sb1, StringBuffer sb2, StringBuffer sb3){
		// The results are appended, so the buffers must start empty. Every checksum is keyed by
		// the prefix, and this string pads the action to three digits while the third input below
		// does not.
		String v = new StringBuilder()
		.append( prefix)
		.append( appId)
		.append( FileUtils2.padLeft( action + "", 3, '0'))
		.append( type)
		.append( additionalInfo)
		.toString();
		String mb56 = FileUtils2.encodeString( v);
		appId = FileUtils2.encodeString( appId);
		String afwz = new StringBuilder()
		.append( type)
		.append( StringDecoder.decode(""))
		.append( action)
		.append( appId)
		.append( prefix)
		.append( additionalInfo)
		.toString();

		afwz = FileUtils2.checksum( afwz, prefix);
		String mb44 = FileUtils2.checksum( v, prefix);
		// The second checksum hashes the encoded form of the first checksum's input.
		String mb45 = FileUtils2.checksum( mb56, prefix);
		sb1.append( mb44);
		sb2.append( mb45);
		sb3.append( afwz);
	}
	/**
	 * The two generated codes expire 30 days ahead and 30 days back, since 2592000000 ms is 30 ×
	 * 86,400,000.
	 */
	public static void main (String argc[]){
		ActivationCode ac = new ActivationCode();
		String code = ac.buildCode(  StringDecoder.decode(""),  StringDecoder.decode(""), 1, null, 1, StringDecoder.decode(""), false);
		String validCode = ac.generateCode(   StringDecoder.decode(""), 1, new Date(System.currentTimeMillis()+2592000000L), 1,  StringDecoder.decode(""));
		String invalidCode = ac.generateCode(  StringDecoder.decode(""), 1, new Date(System.currentTimeMillis()-2592000000L), 1,  StringDecoder.decode(""));
		System.out.println( new StringBuilder().append(StringDecoder.decode("")).append(code).toString());
		System.out.println( new StringBuilder().append(StringDecoder.decode("")).append(validCode).toString());

		if (ac.isValidCode( code,  StringDecoder.decode(""),  StringDecoder.decode(""), 4)){
			System.out.println(StringDecoder.decode(""));
		}else{
			System.out.println(StringDecoder.decode(""));
		}

		if (ac.isValidCode( validCode,  StringDecoder.decode(""),  StringDecoder.decode(""), 4)){
			System.out.println( new StringBuilder().append(StringDecoder.decode("")).append(ac.getExpiryDate( validCode)).toString()); // if not expired
		}else{
			System.out.println(StringDecoder.decode(""));
		}

		if (!ac.isValidCode( invalidCode,  StringDecoder.decode(""),  StringDecoder.decode(""), 4)){
			System.out.println(StringDecoder.decode(""));
		}
	}

	private Tokenizer parseCode(String activationCode){
		Tokenizer tk = new Tokenizer( activationCode, "");
		if (tk.tokenCount() != 6) return null;
		return tk;
	}

	/**
	 * A day field of 30 gives 31 January 2010, and 0 gives the far-future date; a bad code or a
	 * non-numeric field gives null.
	 */
	public Date getExpiryDate(String activationCode){
		if (activationCode == null) return null;
		Tokenizer tk = parseCode(activationCode);
		if (tk == null){
			return null;
		}
		try{
			int days = Integer.parseInt( tk.token( 3));
			// Days after the base date; 0 means no expiry
			if (days == 0){
				return getFarFutureDate();
			}else{

				GregorianCalendar gc = getBaseDate();
				gc.add(  GregorianCalendar.DATE, days);
				return gc.getTime();
			}
		}catch(Exception e){
			return null;
		}
	}
}
