package com.velronia.wefmanager.action;

import com.velronia.errors.ConfigException;
import com.velronia.http.HttpFetcher;
import com.velronia.util.BitUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.LicenseReader;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.state.ServerStateChecker;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.StringDecoder;

public class SerialRegistration extends BasePage {

	private final static String EMPTY_VALUE = ""; 
	private final static String PREV_DATE_KEY = "prevDate"; // key representing date entry in the response
	private final static String REG_CODE_KEY = "regCode";
	
	private final static String REVOKE_PAGE = "RegSerialRevoke.jsp"; 
	private final static String MANUAL_PAGE = "RegSerialManual.jsp";
	
	
	@Override
	public boolean handleRequest() {
		String posted = request.getParameter ( StringDecoder.decode(""));
		if ( posted != null && posted.equals ( StringDecoder.decode(""))){
			processSerial();
		} else{
			checkCompany();
		}
		
		return true;
	}
	
	/**
	 * Validates the company and serial supplied by the user, verifies them online unless
	 * that check is overridden, and saves the registration when it succeeds.
	 */
	public void checkCompany(){
		
		String company = request.getParameter ("company");
		String serial = request.getParameter ("");
		
		// Check if a company parameter has been supplied.
		if (company == null){
			forward(StringDecoder.decode(""));
			return;
		}
		
		int flag = Integer.parseInt ( request.getParameter("") == null ? "0" : request.getParameter(""));		
		
		LicenseChecker lg = new LicenseChecker();
				
		// Calculate the serial
		int result = lg.validateKey(serial, company, flag);
		
		// If there is a syntax error, complain
		if (result == 0){
			request.setAttribute ( StringDecoder.decode(""), StringDecoder.decode(""));
			forward(StringDecoder.decode(""));
			return;
		}
		
		// Is the license already expired? If it is already expired, there is no point is going forward.
		long expiryMillis = lg.getExpiryMillis(serial, true);
		if (expiryMillis > 0 && expiryMillis < System.currentTimeMillis()){
			request.setAttribute (StringDecoder.decode(""), StringDecoder.decode(""));
			forward(StringDecoder.decode(""));
			return;
		}
		
		
		boolean force = request.getParameter(StringDecoder.decode("")) != null && request.getParameter(StringDecoder.decode("")).equals("1");
		boolean iOverrideOffline = System.getProperty( StringDecoder.decode(""), "false").equals( StringDecoder.decode(""));
		boolean fallback =	( result != 2  && result != 3  ) || lg.isValidDate( serial) || lg.isFallbackMatched();				
		iOverrideOffline = iOverrideOffline || fallback;
		
		if (iOverrideOffline){
			result = 1;
		} else{
			result = verifyOnline( true, company, serial, force);
			if (result == -20){
				// Retry with the alternate URL
				result = verifyOnline( false, company, serial, force);
			}
		}
		
		if (result == 1){
			saveRegistration (company, serial, flag);
		} else if (result == 2){
			forward(REVOKE_PAGE);
		} else if (result == -20){
			
			// Let the user register manually with the generated key
			String generatedKey = new LicenseReader().buildKey (company, serial, 0, 2, true);
			request.setAttribute (StringDecoder.decode(""), generatedKey);
			forward(MANUAL_PAGE);
			
		} else{
			com.velronia.core.log.Logger2.write(40000, this, StringDecoder.decode("") + result);
			showError();
		}
	}
	
	/**
	 * Saves the registration settings and reloads the license
	 * @param company
	 * @param serial
	 * @param flag
	 */
	private void saveRegistration(String company, String serial, int flag) {
		
		try {
			
			// Read the current flags, and toggle bit 8
			ServerStateChecker ssc = new ServerStateChecker();
			long flags = Settings.getInstance().getLongOrDefault( "flags", 0l);
			if (ssc.getLicenseStatus() == 2){
				if (flag == 0){
					flags = BitUtils.clearLongBits(flags, 8L);
				} else{
					flags = BitUtils.setLongBits(flags, 8L);
				}
				Settings.getInstance().putParameter( "flags", flags+EMPTY_VALUE, (short) 2);
			}
			
			Settings.getInstance().putParameter("company", company, (short) 1);
			Settings.getInstance().putParameter ( "", serial, (short) 1);
			Settings.getInstance().putParameter ("userCount", flag+EMPTY_VALUE, (short) 2);
			
			// Save file, and reload license
			Settings.getInstance().saveSettings();		
			LicenseState.getInstance().loadLicense();
						
			redirect(StringDecoder.decode(""));
			
		} catch (ConfigException e) {
			com.velronia.core.log.Logger2.write(40000, this, e.getMessage ());
			showError();
			return;
		}
	}

	/**
	 * Sends the license key to the registration URL and returns the status it reports.
	 * @param https
	 * @param company
	 * @param serial
	 * @param forceRegistration
	 * @return
	 */
	private int verifyOnline (boolean https, String company, String serial, boolean forceRegistration){
		
		int reg = forceRegistration ? 1 : 0;
		
		String callback = https ? 
							System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""))
							: System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		
		int expires = 0;		
		int timeout = 10000;
		
		if (callback.startsWith( StringDecoder.decode(""))){
			// Allow a longer timeout for this URL prefix
			timeout = 3600000;
		}
		
		String licenseKey = new LicenseReader().buildKey (company, serial, expires, 2, true);
		
		try {
			
			HttpFetcher hf = new HttpFetcher ();
			Map<String, String> m = new HashMap<String,String> ();
			m.put ( StringDecoder.decode(""), licenseKey);
			m.put ( StringDecoder.decode(""), reg != 0 ? StringDecoder.decode("") : "1");
			String t = hf.fetchText(callback, m, "UTF-8", timeout);
			
			XmlSettings xl = new XmlSettings (t);
			String stat = xl.getValue("status");
			int status = FileUtils2.parseIntOr (stat, -20);
			
			if( status == 2){
				String pd = xl.getValue(PREV_DATE_KEY);
				String cn = xl.getValue( "");
				
				long epochMillis = FileUtils2.parseLongOr(pd, -1);
				if (epochMillis > 0){
					request.setAttribute (PREV_DATE_KEY, FileUtils2.formatDate(epochMillis));
				} else {
					request.setAttribute (PREV_DATE_KEY, "Unknown");
				}
				request.setAttribute ("", cn);
				request.setAttribute ("", serial);
				request.setAttribute (StringDecoder.decode(""), company);
			} else if (status == 1){
				String regCode = xl.getValue( REG_CODE_KEY);
				request.setAttribute (REG_CODE_KEY, regCode);  
			}
			
			return status;
			
		} catch (IOException e) {
			com.velronia.core.log.Logger2.write(40000, this, StringDecoder.decode("") + e.getMessage());		
			return -20;
		}
		
	}
	
	/**
	 * Parse the serial supplied by the user
	 */
	private void processSerial (){
		
		LicenseReader lr = new LicenseReader();
		
		String serial = request.getParameter (StringDecoder.decode(""));
		int handle = Integer.parseInt( request.getParameter ( REG_CODE_KEY));
		if (serial == null || serial.isEmpty()){
			request.setAttribute( "errorMsg", StringDecoder.decode(""));
			forward(MANUAL_PAGE);
			return;
		}
		
		// Parse and validate the serial key
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		StringBuffer sb3 = new StringBuffer();
		StringBuffer sb4 = new StringBuffer();
		StringBuffer sb5 = new StringBuffer();
		int result = lr.parseKey(serial, sb1, sb2, sb3, sb4, sb5);
		if ( result != 1){
			com.velronia.core.log.Logger2.write(40000, this, StringDecoder.decode(""));
			request.setAttribute("errorMsg", StringDecoder.decode(""));
			forward (MANUAL_PAGE);
			return;
		}
		
		// Compute the handle
		int i = (sb1.toString() + sb2.toString() + sb3.toString() + StringDecoder.decode("")).hashCode();
		if (i < 0){
			// Reverse of the sign for negative numbers
			i = i * -1;
		}
		
		if (handle != i){
			request.setAttribute ("errorMsg", StringDecoder.decode(""));
			forward(MANUAL_PAGE);
			return;
		}
		
		saveRegistration(sb1.toString(), sb2.toString(), Integer.parseInt(sb4.toString()));		
	}
}
