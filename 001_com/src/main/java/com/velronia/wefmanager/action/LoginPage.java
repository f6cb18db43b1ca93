package com.velronia.wefmanager.action;

import com.velronia.util.BitUtils;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.model.UserManager;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.support.TokenStore;
import com.velronia.wefmanager.listing.LicenseState;

import unnamed.StringDecoder;

/**
 * Login page that checks the license state and forwards to the matching page.
 */
public class LoginPage extends BasePage {
	
	private static final String EMPTY = "";

	/**
	 * Forwards either to the license status page or to the result page depending on the
	 * request parameters, the license level and the user's archive folder.
	 */
	protected void dispatch(  ){
		
		// Get the user name
		String user = servlet.getUserName();
		ArchiveFolder folder = ArchiveRegistry.getInstance().findFolder(user);
		
		// Decide the right page
		if (request.getParameter(StringDecoder.decode(EMPTY)) != null && request.getParameter(StringDecoder.decode(EMPTY)).equals(StringDecoder.decode(EMPTY))) {
			showLicenseStatus();
			return;
		}
		if (request.getParameter(StringDecoder.decode(EMPTY)) != null && request.getParameter(StringDecoder.decode(EMPTY)).equals(StringDecoder.decode(EMPTY))) {
			showResult();
			return;
		}
		if (LicenseState.getInstance().getLevel() >= 3 
				&& folder != null 
				&& folder.getPriority() == 1){
			showResult();
		}
		else {
			showLicenseStatus();
		}
	}

	/**
	 * Checks the license for this session and prepares the page attributes.
	 */
	@Override
	public boolean processRequest() {
		super.processRequest();
		if (checkSession() == false) return true;

		// Remove old session variables
		request.getSession().removeAttribute(EMPTY);
		request.getSession().removeAttribute(EMPTY);
		request.getSession().removeAttribute(EMPTY);
		
		String user = servlet.getUserName();
		String xt = EMPTY;
		
		request.setAttribute( StringDecoder.decode(EMPTY), StringDecoder.decode(EMPTY) );
		request.setAttribute( StringDecoder.decode(EMPTY), StringDecoder.decode(EMPTY) );
		xt = (LicenseState.getInstance().isPro() ? EMPTY : EMPTY);
		request.setAttribute( StringDecoder.decode(EMPTY), xt );
		
		if (user != null){
			if (UserManager.getInstance().getUserLevel(user) == 2){
				xt = EMPTY;
				request.setAttribute( StringDecoder.decode(EMPTY), xt );
			}
		}
		
		xt = System.getProperty(EMPTY, EMPTY);
		if (xt.equalsIgnoreCase(StringDecoder.decode(EMPTY))){
			xt = EMPTY;
			request.setAttribute( StringDecoder.decode(EMPTY), xt );
		}
		
		if (Settings.getInstance().getBoolean(StringDecoder.decode(EMPTY))){
			// nothing to do here
		}
		else {
			xt = StringDecoder.decode(EMPTY);
			request.setAttribute( StringDecoder.decode(EMPTY), xt );
		}

		// Pass on this user
		request.setAttribute( StringDecoder.decode(EMPTY),  servlet.getUserName() );
		
dispatch();		
		return true;
	}
	
	protected void showResult(){
		
		// Generate an authentication token..
		String token  = TokenStore.getInstance().createToken(servlet.getUserName(), ClientAddressResolver.getClientAddress(request));
		request.setAttribute(StringDecoder.decode(EMPTY), token);
		
		boolean enableWef = Settings.getInstance().getValue(EMPTY, StringDecoder.decode(EMPTY)).equals(StringDecoder.decode(EMPTY));
		request.setAttribute(StringDecoder.decode(EMPTY), (enableWef && LicenseState.getInstance().isPro() ? StringDecoder.decode(EMPTY) : EMPTY));
		request.setAttribute( StringDecoder.decode(EMPTY), servlet.getUserName() );
		
		forward(StringDecoder.decode(EMPTY) );
	}
	
	/**
	 * Shows a license notice and stores a marker in the session.
	 */
	protected void sendNotice() {
		StringDecoder.decode(EMPTY);
		StringBuffer header = new StringBuffer(1024);

		// @formatter:off
		header.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( EMPTY )
		.append( StringDecoder.decode(EMPTY) ).append( EMPTY ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( EMPTY ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) )
		.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) );
		// @formatter:on

		this.showMessage( FileUtils2.transform(EMPTY), FileUtils2.transform(header.toString()) );

		request.getSession().setAttribute( EMPTY, StringDecoder.decode(EMPTY) );
	}
	/**
	 * Checks the license once per session. Returns false when a redirect or a message
	 * has already been sent instead of the page.
	 */
	protected boolean checkSession() {
		if (request.getSession().getAttribute(EMPTY) != null) return true;
		
		String p = StringDecoder.decode(EMPTY);
		LicenseChecker lc = new LicenseChecker();
		// Make sure we have a valid license file
		int status = lc.getLicenseStatus(true);
		if (status == 0){
			redirect(StringDecoder.decode(EMPTY));
			return false;
		}
		else if (status == 1 && servlet.getUserName().equalsIgnoreCase(FileUtils2.transform(p)) == false){
			if (lc.getInstallDays() < 0){
				endSessionWithMessage();
			}
			else {
				sendNotice();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Shows a license message and invalidates the session.
	 */
	private void endSessionWithMessage(){
		StringBuffer header = new StringBuffer(1024);

	// @formatter:off
		header.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) )
			.append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) ).append( StringDecoder.decode(EMPTY) );

	// @formatter:on

		this.showMessage( FileUtils2.transform(EMPTY), FileUtils2.transform(header.toString()) );
		request.getSession().invalidate();
	}
	
	/**
	 * Show the license file status on the next page
	 *
	 */
	private void showLicenseStatus(){
		boolean enableWef = Settings.getInstance().getValue(EMPTY, StringDecoder.decode(EMPTY)).equals(StringDecoder.decode(EMPTY));
		request.setAttribute(StringDecoder.decode(EMPTY), (enableWef && LicenseState.getInstance().isPro() ? StringDecoder.decode(EMPTY) : EMPTY));
		request.setAttribute( StringDecoder.decode(EMPTY), servlet.getUserName() );
		
		long license = Settings.getInstance().getLongOrDefault(EMPTY, 0L);
		boolean showLocal = BitUtils.hasLongBits(license, 512L);
		showLocal = showLocal ? false : true;

		// Only shown when both license checks report the expected state
		if (new LicenseChecker().getStatus() < 3 || servlet.getFlags() != 1){
			showLocal = false;
		}
		
		request.setAttribute( StringDecoder.decode(EMPTY), showLocal ? StringDecoder.decode(EMPTY) : EMPTY );
		forward( StringDecoder.decode(EMPTY) );
	}
	
}
