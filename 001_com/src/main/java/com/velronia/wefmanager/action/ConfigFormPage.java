/*
 * Serves the anti-virus settings page, where process dispatches each request to one of three
 * paths: saving the submitted settings, running a live check of the enabled engines, or just
 * showing the stored settings. All three paths use the same provider objects from the
 * AntiVirusConfig singleton, fetched by type code: 1 is cast to the ClamAV scanner, 2 to the ICAP
 * scanner and 3 to the command-line scanner. Saving ends by calling populateAttributes, so the
 * form is redrawn from the stored state after every save attempt.
 */
package com.velronia.wefmanager.action;

import com.velronia.util.FileUtils2;
import com.velronia.util.SocketChecker;
import com.velronia.util.TempFileManager;
import com.velronia.core.log.Logger2;
import com.velronia.wefmanager.scanner.AntiVirusConfig;
import com.velronia.wefmanager.antivirus.ClamAvScanner;
import com.velronia.wefmanager.antivirus.CommandLineScanner;
import com.velronia.wefmanager.scanner.IcapScanner;
import com.velronia.wefmanager.scanner.ScanResult;
import com.velronia.wefmanager.antivirus.Scanner2;
import com.velronia.wefmanager.listing.LicenseState;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

/**
 * 
 * Page for configuring the Anti-Virus engines.
 * 
 */
public class ConfigFormPage extends BasePage {

	/**
	 * Reads every form field once and collects all validation messages in one buffer. Only when
	 * the buffer stays empty are the values copied onto the providers and saved. A checkbox counts
	 * as checked when its parameter is present, whatever its value.
	 */
	private void validateAndSave() {

		boolean clamAvEnabled = request.getParameter( StringDecoder.get( "" ) ) != null;
		boolean cmdLineEnabled = request.getParameter( StringDecoder.get( "" ) ) != null;
		boolean icapEnabled = request.getParameter( StringDecoder.get( "" ) ) != null;

		String clamAvHost = request.getParameter( StringDecoder.get( "" ) );
		String clamAvPort = request.getParameter( StringDecoder.get( "" ) );
		String cmdLineVendorName = request.getParameter( StringDecoder.get( "" ) );
		String cmdLineProgramPath = request.getParameter( StringDecoder.get( "" ) );
		String cmdLineResultRegex = request.getParameter( StringDecoder.get( "" ) );
		String cmdLineArgumentsStr = request.getParameter( StringDecoder.get( "" ) );
		String icapServiceName = request.getParameter( StringDecoder.get( "" ) );
		String icapHost = request.getParameter( StringDecoder.get( "" ) );
		String icapPort = request.getParameter( StringDecoder.get( "" ) );
		String maxScanSize = request.getParameter( "" );
		boolean deleteInfected = request.getParameter( StringDecoder.get( "" ) ) != null;

		// Engine rules apply only to enabled engines, so a disabled engine may be submitted with
		// blank fields, and several failures add their messages one after another.
		StringBuffer errors = new StringBuffer();
		if( clamAvEnabled ) {
			// The port must parse to a number above zero, and a missing or non-numeric port falls
			// back to 0 and fails. For example, "abc" gives 0 and an error, while "3310" passes.
			if( clamAvHost == null || clamAvHost.isEmpty() || FileUtils2.parseInt( clamAvPort, 0 ) <= 0 ) {
				errors.append( StringDecoder.get( "" ) );
			}
		}
		if( cmdLineEnabled ) {
			if( cmdLineVendorName == null || cmdLineVendorName.isEmpty() || cmdLineProgramPath == null || cmdLineProgramPath.isEmpty() ||
					cmdLineResultRegex == null || cmdLineResultRegex.isEmpty() || cmdLineArgumentsStr == null || cmdLineArgumentsStr.isEmpty() ) {
				errors.append( StringDecoder.get( "" ) );
			}
		}
		if( cmdLineEnabled ) {
			if( cmdLineArgumentsStr.indexOf( "" ) == -1 ) {
				errors.append( StringDecoder.get( "" ) );
			}
		}
		// For ICAP only presence is checked, so a non-numeric port passes here and is stored as 0
		// by the parseInt default below.
		if( icapEnabled ) {
			if( icapServiceName == null || icapServiceName.isEmpty() ||
					icapHost == null || icapHost.isEmpty() ||
					icapPort == null || icapPort.isEmpty() ) {
				errors.append( StringDecoder.get( "" ) );
			}
		}
		
		// The size limit is checked even when no engine is enabled, and a parseLong result of -1
		// counts as invalid. The raw string, not the parsed number, is what gets stored.
		if( FileUtils2.parseLong( maxScanSize ) == -1 ) {
			errors.append( StringDecoder.get( "" ) );
		}
		if( errors.length() == 0 ) {
			ClamAvScanner clamAvScanner = ( ClamAvScanner ) AntiVirusConfig.getInstance().getProviderByType( 1 );
			CommandLineScanner cmdLineScanner = ( CommandLineScanner ) AntiVirusConfig.getInstance().getProviderByType( 3 );
			IcapScanner icapScanner = ( IcapScanner ) AntiVirusConfig.getInstance().getProviderByType( 2 );

			// The enabled flag is written only when it differs from the stored one.
			if( clamAvScanner.isEnabled() != clamAvEnabled ) {
				clamAvScanner.setEnabled( clamAvEnabled );
			}
			if( cmdLineScanner.isEnabled() != cmdLineEnabled ) {
				cmdLineScanner.setEnabled( cmdLineEnabled );
			}
			if( icapScanner.isEnabled() != icapEnabled ) {
				icapScanner.setEnabled( icapEnabled );
			}

			// Connection fields are written for disabled engines too, so their values are kept. An
			// unparsable ClamAV port, possible only while that engine is disabled, is stored as
			// 3310, while the ICAP port falls back to 0.
			clamAvScanner.setHost( clamAvHost );
			clamAvScanner.setPort( FileUtils2.parseInt( clamAvPort, 3310 ) );
			cmdLineScanner.setVendorName( cmdLineVendorName );
			cmdLineScanner.setScannerPath( cmdLineProgramPath );
			cmdLineScanner.setResultRegex( cmdLineResultRegex );
			cmdLineScanner.setArgumentsFromString( cmdLineArgumentsStr );
			icapScanner.setHost( icapHost );
			icapScanner.setServiceName( icapServiceName );
			icapScanner.setPort( FileUtils2.parseInt( icapPort, 0 ) );
			AntiVirusConfig.getInstance().setDeleteInfected( deleteInfected );
			AntiVirusConfig.getInstance().setScanSizeLimit( maxScanSize );
			// Persists the provider changes and the global options together, after all the setters
			// have run.
			AntiVirusConfig.getInstance().save();
			request.setAttribute( StringDecoder.get( "" ), StringDecoder.get( "" ) );
		}
		if( errors.length() > 0 ) {
			request.setAttribute( "", errors.toString() );
		}
		// Runs on both outcomes and ends in a forward. After a failed validation the form
		// therefore shows the old stored values, not what was typed.
		populateAttributes(); // Populate again
	}

	/**
	 * Title and breadcrumbs are set before the license check, so the page forwarded to below level
	 * 3 also gets them, and no action runs there. A missing or unknown action falls through to
	 * plain display, and every path returns true.
	 */
	@Override
	public boolean process() {
		super.process();
		setTitle( StringDecoder.get( "" ) );
		setBreadcrumbs( new String[][] { { "", StringDecoder.get( "" ) },
				{ StringDecoder.get( "" ), StringDecoder.get( "" ) },
				{ StringDecoder.get( "" ), StringDecoder.get( "" ) } } );
		if( LicenseState.getInstance().getLevel() < 3 ) {
			forwardTo( StringDecoder.get( "" ) );
			return true;
		}
		String inputAction = request.getParameter( StringDecoder.get( "" ) );
		if( inputAction != null && inputAction.equals( StringDecoder.get( "" ) ) ) {
			validateAndSave();
		} else if( inputAction != null && inputAction.equals( StringDecoder.get( "" ) ) ) {
			writeFileCheckReport();
		} else {
			populateAttributes();
		}

		return true;
	}

	/**
	 * Writes the token from SocketChecker.buildToken into a new temporary file, has each enabled
	 * engine scan it in the order ClamAV, command-line, ICAP, and sends the text straight to the
	 * response instead of forwarding to a view. An infected verdict adds one fixed text, and any
	 * other verdict adds text wrapped around the engine's own result message.
	 */
	private void writeFileCheckReport() {

		// ClamAV is cast to Scanner2 here, and only isEnabled and scan are called on it.
		Scanner2 clamAvScanner = ( Scanner2 ) AntiVirusConfig.getInstance().getProviderByType( 1 );
		CommandLineScanner cmdLineScanner = ( CommandLineScanner ) AntiVirusConfig.getInstance().getProviderByType( 3 );
		IcapScanner icapScanner = ( IcapScanner ) AntiVirusConfig.getInstance().getProviderByType( 2 );
		StringBuffer properties = new StringBuffer();
		
		File tempFile = TempFileManager.getInstance().createTempFile( StringDecoder.get( "" ), true, StringDecoder.get( "" ) );
		FileUtils2.writeFile( tempFile, SocketChecker.buildToken() );

		String lineStart = StringDecoder.get( "" );
		String lineEnd = StringDecoder.get( "" );
		
		if( clamAvScanner.isEnabled() ) {
			ScanResult result = clamAvScanner.scan( tempFile );
			if( result.isInfected() == true ) {
				properties.append( StringDecoder.get( "" ) );
			} else {
				properties.append( StringDecoder.get( "" ) )
				.append( result.getMessage() )
				.append( StringDecoder.get( "" ) );
			}
		}
		if( cmdLineScanner.isEnabled() ) {
			ScanResult result = cmdLineScanner.scan( tempFile );
			if( result.isInfected() == true ) {
				properties.append( StringDecoder.get( "" ) );
			} else {
				properties.append( StringDecoder.get( "" ) )
				.append( result.getMessage() )
				.append( StringDecoder.get( "" ) );
			}
		}
		if( icapScanner.isEnabled() ) {
			ScanResult result = icapScanner.scan( tempFile );
			if( result.isInfected() == true ) {
				properties.append( StringDecoder.get( "" ) );
			} else {
				properties.append( StringDecoder.get( "" ) )
				.append( result.getMessage() )
				.append( StringDecoder.get( "" ) );
			}
		}
		String msg;
		// An empty buffer means no engine was enabled, which gets its own message.
		if( properties.length() == 0 ) {
			msg = StringDecoder.get( "" );
		} else {
			msg = lineStart + properties.toString() + lineEnd;
		}
		try {
			// getBytes uses the platform default charset. An IOException is only logged, so the
			// client may receive a partial or empty body.
			ServletOutputStream os = response.getOutputStream();
			os.write( msg.getBytes() );
			os.close();

		} catch( IOException e ) {
			Logger2.logError( 40000, this, StringDecoder.get( "" ) + e.getMessage() );
		}

	}

	/**
	 * Copies each provider's stored settings into string request attributes, skipping any null
	 * provider, then forwards to the form. It is the last step of both the display path and
	 * validateAndSave.
	 */
	private void populateAttributes() {
		ClamAvScanner clamAvScanner = ( ClamAvScanner ) AntiVirusConfig.getInstance().getProviderByType( 1 );
		CommandLineScanner cmdLineScanner = ( CommandLineScanner ) AntiVirusConfig.getInstance().getProviderByType( 3 );
		IcapScanner icapScanner = ( IcapScanner ) AntiVirusConfig.getInstance().getProviderByType( 2 );

		boolean isAtLeastOneEnabled = false;
		if( clamAvScanner != null ) {
			request.setAttribute( StringDecoder.get( "" ), clamAvScanner.isEnabled() + "" );
			request.setAttribute( StringDecoder.get( "" ), clamAvScanner.getHost() );
			request.setAttribute( StringDecoder.get( "" ), clamAvScanner.getPort() + "" );
			// Ends true if any engine is enabled, because later engines overwrite the value only
			// while it is still false. For example, ClamAV on and ICAP off still gives true.
			isAtLeastOneEnabled = clamAvScanner.isEnabled();
		}
		if( cmdLineScanner != null ) {
			request.setAttribute( StringDecoder.get( "" ), cmdLineScanner.isEnabled() + "" );
			request.setAttribute( StringDecoder.get( "" ), cmdLineScanner.getVendorName() );
			request.setAttribute( StringDecoder.get( "" ), cmdLineScanner.getScannerPath() + "" );
			request.setAttribute( StringDecoder.get( "" ), cmdLineScanner.getResultRegex() + "" );

			// Arguments are joined with CRLF, so each one appears on its own line.
			String args = FileUtils2.join( cmdLineScanner.getArguments(), "\r\n" );
			request.setAttribute( StringDecoder.get( "" ), args );

			if( isAtLeastOneEnabled == false ) {
				isAtLeastOneEnabled = cmdLineScanner.isEnabled();
			}
		}
		if( icapScanner != null ) {
			request.setAttribute( StringDecoder.get( "" ), icapScanner.isEnabled() + "" );
			request.setAttribute( StringDecoder.get( "" ), icapScanner.getServiceName() );
			request.setAttribute( StringDecoder.get( "" ), icapScanner.getHost() );
			request.setAttribute( StringDecoder.get( "" ), icapScanner.getPort() + "" );

			if( isAtLeastOneEnabled == false ) {
				isAtLeastOneEnabled = icapScanner.isEnabled();
			}
		}
		
		// These global options are set even when every provider is null.
		request.setAttribute( "", AntiVirusConfig.getInstance().getScanSizeLimit() );
		request.setAttribute( StringDecoder.get( "" ), AntiVirusConfig.getInstance().isDeleteInfected() + "" );

		request.setAttribute( StringDecoder.get( "" ), isAtLeastOneEnabled + "" );

		forwardTo( StringDecoder.get( "" ) );
	}

}
