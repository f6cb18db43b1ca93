/*
 * Runs an external scanner program on one file and decides infection by matching a regular
 * expression against the program's standard output. The command line is the scanner path followed
 * by the configured arguments, with each SINGLE_FILE_TOKEN swapped for the file's absolute path.
 * One constructor reads the settings from an XML node, and writeXml writes them back under the
 * same keys. The other constructor and the setters fill the public fields directly.
 */
package com.velronia.wefmanager.antivirus;

import com.velronia.lookup.LicenseWriter;
import com.velronia.lookup.XmlSettings;
import com.velronia.regex.RegexUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.ProcessRunner;
import com.velronia.errors.ConfigException;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.velronia.wefmanager.scanner.ScanProviderBase;
import com.velronia.wefmanager.scanner.ScanResult;

import unnamed.StringDecoder;

public class CommandLineScanner extends ScanProviderBase implements Scanner2{
	
	/**
	 * Placeholder argument; scan replaces every exact match with the absolute path of the file
	 * being scanned.
	 */
	public static final String SINGLE_FILE_TOKEN = "$SINGLE_FILE";
	
	private static final String SCANNER_PATH_KEY = "scannerPath";
	public String scannerPath;
	
	private static final String VENDOR_NAME_KEY = "vendorName";
	public String vendorName;
	
	private static final String RESULT_REGEX_KEY = "resultRegex";
	public String resultRegex;
	
	private static final String ARGUMENTS_KEY = "arguments";
	private static final String ARG_KEY = "arg";
	public String[] arguments;
	
	@Override
	public int getType() {
		// Type code 3; ScannerTest fetches this scanner with getProviderByType(3).
		return 3;
	}
	
	public String getScannerPath() {
		return scannerPath;
	}

	public String getVendorName() {
		return vendorName;
	}

	/**
	 * Splits one string into separate arguments with FileUtils2.splitArguments.
	 */
	public void setArgumentsFromString(String arguments) {
		this.arguments = FileUtils2.splitArguments( arguments);
	}

	public void setResultRegex(String resultRegex) {
		this.resultRegex = resultRegex;
	}

	public void setScannerPath(String scannerPath) {
		this.scannerPath = scannerPath;
	}

	public String[] getArguments() {
		return arguments;
	}

	@Override
	public void writeXml( Document doc, Element root, String keyName) {
		LicenseWriter xwriter = new LicenseWriter( doc, root, keyName);
		xwriter.addTextValue( SCANNER_PATH_KEY, scannerPath);
		xwriter.addTextValue( RESULT_REGEX_KEY, resultRegex);
		xwriter.addValue( VENDOR_NAME_KEY, vendorName);
		
		// Arguments
		xwriter.addList( ARGUMENTS_KEY, ARG_KEY, Arrays.asList( arguments));
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getResultRegex() {
		return resultRegex;
	}

	@Override
	public ScanResult scan( File file) {
		ScanResult result = null;
		// A null or missing file gives null; a present file always gets a result, even when the
		// scanner program is missing.
		if( file != null && file.exists()) {
			result = new ScanResult();
			if( new File( scannerPath).exists()) {
				// One slot more than the arguments, for the program path in front. Example:
				// scannerPath /bin/scan, arguments [-r, $SINGLE_FILE] and file /tmp/a give
				// [/bin/scan, -r, /tmp/a].
				String[] commandWithArguments = new String[ arguments.length +1];
				commandWithArguments[ 0] = scannerPath; 
				int index = 1;
				for( int i = 0; i < arguments.length; i ++) {
					String arg = arguments[ i];
					if( arg.equals( SINGLE_FILE_TOKEN)) {
						arg = file.getAbsolutePath();
					}
					commandWithArguments[ index ++] = arg;
				}
				
				ProcessRunner prunner = new ProcessRunner();
				StringBuffer out = new StringBuffer();
				StringBuffer err = new StringBuffer();
				int exitCode = prunner.execute( commandWithArguments, out, err);
				// The exit code is only printed; the verdict rests on standard output alone.
				System.out.println( new StringBuilder( StringDecoder.decode( "")).append( exitCode).toString());
				// Only the first match counts; a null or empty match leaves the result clean with
				// no output.
				String filesInfected = RegexUtils.extractFirst( out.toString(), resultRegex);
				
				if( filesInfected != null && filesInfected.length() > 0) {
					result.setInfected( true);
					result.setOutput( filesInfected);
				}
			}else {
				// A missing scanner program becomes a message, with infected left false.
				result.setMessage( new StringBuilder( StringDecoder.decode( "")).append( scannerPath).append( StringDecoder.decode( "")).toString());
			}
		}
		return result;
	}

	public CommandLineScanner( String node, String name, boolean enabled) throws ConfigException {
		XmlSettings settings = new XmlSettings( node);
		if( !settings.isLoaded()) {
			throw new ConfigException( StringDecoder.decode( ""));
		}
		scannerPath = settings.getValue( SCANNER_PATH_KEY);
		vendorName = settings.getValue( VENDOR_NAME_KEY);
		resultRegex = settings.getValue( RESULT_REGEX_KEY);
		
		// Arguments
		List<String> arguments = settings.getChildTexts( ARGUMENTS_KEY, ARG_KEY);
		if( arguments != null) {
			// The child texts of the arguments element are copied, in order, into a String array.
			this.arguments = ( String[]) arguments.toArray( new String[] {StringDecoder.decode( "")});
		}
		
		this.name = name;
		this.enabled = enabled;
	}
	
	
	public void setArguments(String[] arguments) {
		this.arguments = arguments;
	}
	
	/**
	 * Sets a fixed name but leaves enabled at its inherited value.
	 */
	public CommandLineScanner( String vendorName, String scannerPath, String[] arguments, String resultRegex) {
		this.name = "Command Line Scanner";
		this.scannerPath = scannerPath;
		this.arguments = arguments;
		this.resultRegex = resultRegex;
		this.vendorName = vendorName;
		
	}
	
}
