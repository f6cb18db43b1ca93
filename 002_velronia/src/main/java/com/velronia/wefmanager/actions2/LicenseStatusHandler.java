/*
 * Builds the license and subscription status page from several license sources. A report request
 * only notifies the admin and forwards. Otherwise the handler reads the key from `ServerSettings`,
 * asks two license checkers for status, expiry and override, and sets display attributes. It then
 * decides between purchase and subscribe options using the dispatcher flags, the key format and
 * the status. `reportUpdateStatus` adds the expiry and update attributes in the middle of that
 * sequence.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.spg.VelroniaPaymentGateway;
import com.velronia.wefmanager.util.AutoUpdater;
import com.velronia.wefmanager.support.LicenseChecker;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;
import com.velronia.core.exceptions.ErrorCodeException;
import unnamed.StringDecoder;

public class LicenseStatusHandler extends BasePage {
	
	/**
	 * Sets the auto-update status attributes.
	 */
	private void reportUpdateStatus( String ea, boolean isTrial, boolean licensed ){
		// Nothing is set below flag level 2. A licensed install takes precedence over a trial, and
		// both return before any expiry lookup.
		if( dispatcher.getFlags() < 2 ){
			return;
		}

		if( licensed ){
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			request.setAttribute( StringDecoder.decode( "" ), "" );
			return;
		}

		if( isTrial ){
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			request.setAttribute( StringDecoder.decode( "" ), "" );
			return;
		}

		boolean doForceReload = LicenseChecker.getInstance().getLastCheck() < System.currentTimeMillis() - ( 5 * 60 * 1000 ); // Reload if we checked more than 5 mins ago

		if( doForceReload ){
			PerfLog.logAt( 10000, this, StringDecoder.decode( "" ) );
		}

		// The expiry time is reloaded only when the last check is stale. If `checkExpiry` throws,
		// `checkOnly` stays true and the expiry attributes are skipped.
		long exp = LicenseChecker.getInstance().getExpiryTime( doForceReload );
		boolean checkOnly = true;
		try {
			checkOnly = LicenseChecker.getInstance().checkExpiry( false );
		} catch (ErrorCodeException e) {
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			request.setAttribute( StringDecoder.decode( "" ), checkOnly + "" );
			return;
		}

		// Expiry values are classified as follows: below 1000 gives one fixed value, exactly 1000
		// gives another, a past time gives the formatted date wrapped in text, and a future time
		// gives the bare formatted date.
		if( exp < 1000L ){
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
		}else if( exp == 1000L ){
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
		}else if( exp < System.currentTimeMillis() ){
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) + FileUtils2.formatDate( exp ) + StringDecoder.decode( "" ) );
		}else if( exp > 0 ){
			request.setAttribute( StringDecoder.decode( "" ), FileUtils2.formatDate( exp ) );
		}else{
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
		}

		request.setAttribute( StringDecoder.decode( "" ), checkOnly + "" );

		request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );

		if( ! new com.velronia.wefmanager.license.LicenseManager().isGracePeriod() ){
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
		}
	}

	@Override
	public boolean checkAccess() {
		setMessage( StringDecoder.decode( "" ) );		
		setTableData( new String[][]{
			{ "", StringDecoder.decode( "" ) },
			{ StringDecoder.decode( "" ), StringDecoder.decode( "" ) },
		});
		super.checkAccess();
		
		// A report request notifies the admin, forwards with the return code appended, and skips
		// every later attribute.
		String report = request.getParameter( StringDecoder.decode( "" ) ); 
		if( report != null && report.equals( StringDecoder.decode( "" ) ) ){
			int retval = AutoUpdater.getInstance().notifyAdminAboutSupportExpiration();
			forward( StringDecoder.decode( "" ) + retval );
			return( true );
		}

		request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
		String ea = ServerSettings.getInstance().getString( "", StringDecoder.decode( "" ) ).trim();
		request.setAttribute( "", ServerSettings.getInstance().getString( "", StringDecoder.decode( "" ) ).trim() );
		String prevTypes = dispatcher.getLoginPage();
		if( prevTypes == null ){
			prevTypes = "";
		}

		if( dispatcher.getFlags() == 2 ){
			request.setAttribute( StringDecoder.decode( "" ), ea );			
		}

		// This status, fetched with `true`, is reused below to decide both `showSubscribe` and
		// whether to suppress the purchase option.
		com.velronia.wefmanager.core.LicenseChecker aID14Check = new com.velronia.wefmanager.core.LicenseChecker();
		int status = aID14Check.getLicenseStatus( true );

		com.velronia.wefmanager.license.LicenseManager lm = new com.velronia.wefmanager.license.LicenseManager();
		boolean isLicensed = lm.isLicensed();

		// An override sets fixed attributes and forwards at once, so no license, trial or purchase
		// attributes are computed.
		if( aID14Check.isOverride() ){
			request.setAttribute( StringDecoder.decode( "" ), "" );
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			request.setAttribute( StringDecoder.decode( "" ), "" );
			forwardOrRedirect( StringDecoder.decode( "" ) );
			return( true );
		}

		if( isLicensed ){
			if( isLicensed ){
				request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) + lm.getLicenseCount() + StringDecoder.decode( "" ) );
				// An expiry of 0 maps to a fixed value. Otherwise the formatted date-time is shown
				// together with an extra attribute.
				if( aID14Check.getExpiryMillis( ea, false ) == 0L ){
					request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
				}else{
					request.setAttribute( StringDecoder.decode( "" ), FileUtils2.formatDateTime( aID14Check.getExpiryMillis( ea, false ) ) );
					request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
				}
			}else{
				request.setAttribute( StringDecoder.decode( "" ), "" );
			}
		}

		// Purchase options start out allowed from flag level 2 upward. License status 2 also
		// publishes the payment option, but only while the gateway is available.
		boolean showSubPurchase = dispatcher.getFlags() >= 2;
		if( lm.getLicenseStatus() == 2 && showSubPurchase ){
			if( VelroniaPaymentGateway.getInstance().isAvailable() ){ // Don't show if the payment gateway is not available
				request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			}
			String trialOrSubscribe = lm.isTrialOnly()?"":StringDecoder.decode( "" );
			request.setAttribute( StringDecoder.decode( "" ), trialOrSubscribe );
		}

		reportUpdateStatus( ea, false, isLicensed );		

		boolean showSubscribe = false;
		// Only keys of length 31 or 41 are parsed. A 31-character key is classified by its
		// character at index 15. A 41-character key must split into six tokens, and token 1
		// selects the message.
		if( ( ea.length() == 31 ) || ( ea.length() == 41 ) ){
			if( ea.length() == 31 ){
				if( ea.toCharArray()[ 15 ] == '2' ){
					request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
				}else{
					request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
				}
			}else{
				Tokenizer tokenizer = new Tokenizer( ea, "" );
				if( tokenizer.countTokens() == 6 ){
					request.setAttribute( StringDecoder.decode( "" ), aID14Check.getStatusMessage( tokenizer.getToken( 1 ) ) );
					showSubscribe = status == 2 && showSubPurchase;
				}else{
					request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
				}
			}

			// `showSubscribe` was decided before this step, so it keeps the earlier purchase flag.
			// For example, flags 2, a 41-character key and status 2 give `showSubscribe` true, and
			// then purchase is switched off because 2 lies in the range 2 to 10.
			if( status > 1 && status <= 10 ){
				showSubPurchase = false;
			}
		}else{
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
		}

		request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );

		boolean showTrial = lm.getLicenseStatus() == 2;
		if( showTrial ){
			request.setAttribute( StringDecoder.decode( "" ), "" + showTrial );
		}

		// A fallback match turns purchase back on after any suppression. Purchase wins over
		// subscribe when both apply.
		if( aID14Check.isFallbackMatched() ){
			showSubPurchase = true;
		}

		if( showSubPurchase ){
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
		}else if( showSubscribe ){
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
		}

		forwardOrRedirect( StringDecoder.decode( "" ) );

		return( true );		
	}
}
