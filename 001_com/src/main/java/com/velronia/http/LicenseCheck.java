/*
 * Keeps one lazily created LicenseCheck that loads an XML settings document through HttpFetcher
 * when first built and again on each refresh call. It caches a validity flag, the latest version
 * and an update URL from that document. Load and IO failures are raised as AppException, and the
 * getters return the cached fields.
 */
package com.velronia.http;

import com.velronia.errors.AppException;
import com.velronia.lookup.XmlSettings;

import java.io.IOException;

import unnamed.StringDecoder;

public class LicenseCheck {
	
	private boolean valid = false ; 
	private String latestVersion ;
	private String updateUrl ;
	private static LicenseCheck instance = null ;
	
	
	/**
	 * If the constructor throws, the exception propagates and instance stays null, so the next
	 * call tries again.
	 */
	public static LicenseCheck getInstance() throws AppException {
		if( instance == null ) {
			instance = new LicenseCheck() ;
		}
		return instance ;
	}
	

	private LicenseCheck() throws AppException {
		super();
		refresh() ;
	}
	
	public boolean isValid() {
		return valid ;
	}
	
	public boolean isUpdateAvailable() {
		// Reports an update only when updateUrl is non-empty and differs from the latestVersion
		// string.
		if( updateUrl != null && !updateUrl.isEmpty() && !updateUrl.equals( latestVersion ) ) {
			return true ;
		} else {
			return false ;
		}
	}
	
	public void refresh() throws AppException {
		try {
			HttpFetcher fetcher = new HttpFetcher() ;
			String url = StringDecoder.m("") ;
			String xml = fetcher.fetchText( url, 30000 ) ;
			XmlSettings settings = new XmlSettings( xml ) ;
			if( settings.isLoaded() ) {
				latestVersion = settings.getValue( "" ) ;
				updateUrl = settings.getValue( "" ) ;
				valid = settings.getValue( StringDecoder.m("") ).equalsIgnoreCase( StringDecoder.m("") ) ;
			} else {
				throw new AppException( StringDecoder.m("") ) ;
			}
		} catch (IOException e) {
			throw new AppException( StringDecoder.m("") + e.getMessage(), e ) ;
		}
	}

	/**
	 * Returns the latest version reported by the server. It is the responsibility of the calling application to compare this version
	 * with the current version and determine if updates are needed.
	 */
	public String getLatestVersion(){
		return latestVersion ;
	}
	
	public String getUpdateUrl(){
		return updateUrl ;
	}
}
