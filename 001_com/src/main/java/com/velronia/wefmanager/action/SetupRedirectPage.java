package com.velronia.wefmanager.action;

import com.velronia.util.BitUtils;
import com.velronia.util.FileUtils2;
import com.velronia.sradef.model.OAuthConfig;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.model.UserManager;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.wefmanager.cache.UserFlagsCache;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.core.TrialFuse;
import com.velronia.wefmanager.core.WebAppUpdater;
import com.velronia.wefmanager.listing.BrandingSettings;
import com.velronia.wefmanager.state.ServerStateChecker;

import java.io.File;

/**
 * Página de redirección para el proceso de configuración.
 * <p>
 * Esta página verifica el estado del sistema y redirige al usuario
 * a la página apropiada.
 * </p>
 */
public class SetupRedirectPage extends AbstractPage {
	/**
	 * Verifica si la contraseña del usuario ha expirado.
	 * @return true si la contraseña ha expirado, false en otro caso
	 */
	private boolean isPasswordExpired() {
		String user = servlet.getUserName();
		String pwd = UserManager.getInstance().getPassword(user);
		if (pwd.equals("") || pwd.equals("Unknown")){
			return false;
		}else {
			long lastLogin = UserManager.getInstance().getLastAccess(user);
			boolean defaultPwd = (lastLogin == 1);	// a last access of 1 is treated as a default password
			if (lastLogin <= 0) {
				return false;
			}else if (OAuthConfig.getInstance().isEnabled()) {
				return false;
			}
			int pwExp = Settings.getInstance().getIntOrDefault( "pwdExpirationDays", 0);
			boolean expirePwd = (defaultPwd || pwExp > 0);

			if (!expirePwd){
				return false;
			}else if (expirePwd && !defaultPwd && (lastLogin + (long)pwExp * 24 * 3600 * 1000 >= System.currentTimeMillis())) {
				return false;	// Therefore, the password has NOT expired.
			}else {
				redirect(buildBaseUrl() + unnamed.L.m(""));
				return true;
			}
		}
	}

	/**
	 * Maneja la solicitud basándose en el estado actual de la configuración.
	 * @return true (siempre retorna éxito)
	 * @see com.velronia.sradef.auth.AbstractPage#handleRequest()
	 */
	@Override
	public boolean handleRequest() {
		new TrialFuse();
		if (WebAppUpdater.getInstance().needsSync()){
			WebAppUpdater.getInstance().syncWebApps(false);
		}

		// Still out of sync after the attempt above: show a message.
		if ( WebAppUpdater.getInstance().needsSync()){
			String path = FileUtils2.resolvePath( unnamed.L.m(""));
			showMessage( unnamed.L.m(""), path);

		}else if ( servlet.isAuthenticated( request)){
			servlet.forwardTo( unnamed.L.m(""), request, response);

		}else if (isPasswordExpired()){ // The password has been expired.
			return true; // The user has already been redirected.
			
		}else if (servlet.getFlags() == 2){
			// Check the stored license data and pick the next page from it.
			String name = Settings.getInstance().getValue( FileUtils2.resolvePath( unnamed.L.m("")), "");
			String key = Settings.getInstance().getValue( FileUtils2.resolvePath( unnamed.L.m("")), "");
			int state = new ServerStateChecker().getLicenseCount();
			int chk = new LicenseChecker().validateKey( name, key, state);

			if (name != null && name.trim().length() != 0 && chk != 0){
				servlet.forwardTo( unnamed.L.m(""), request, response);
			}else{
				servlet.forwardTo( unnamed.L.m(""), request, response);
			}

			if (chk < 2){
				deleteSetupFile();
			}
				
		}else if ((servlet.getFlags() & 1) == 1){
			// Decide which introductory page to show next.
			boolean users = BitUtils.hasLongBits( Settings.getInstance().getLongOrDefault("flags", 0L), 256L);
			boolean video = (! Settings.getInstance().hasParameter( "showIntroVideo") ||
					 Settings.getInstance().getBoolean( "showIntroVideo"));

			if (users && !UserFlagsCache.getInstance().hasFlag( servlet.getUserName(), 2L)){
				servlet.forwardTo( unnamed.L.m(""), request, response);
				
			}else if (video && !UserFlagsCache.getInstance().hasFlag( servlet.getUserName(), 1L)){
				servlet.forwardTo( unnamed.L.m(""), request, response);
			}else{
				servlet.forwardTo( unnamed.L.m(""), request, response);
			}
		}else{
			servlet.forwardTo( unnamed.L.m(""), request, response);
		}
		return true;
	}
	
	/**
	 * Elimina el archivo de configuración y reinicia los ajustes de marca.
	 */
	private void deleteSetupFile(){
		String rootPath = FileUtils2.resolvePath( unnamed.L.m(""));
		File licenseFile = new File( rootPath);
		licenseFile.delete();
		BrandingSettings.getInstance().reset( true);
	}
}
