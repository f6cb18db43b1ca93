/*
 * Holds the anti-virus settings, a delete-infected flag and a scan size limit, plus an ordered
 * list of scan providers, all read from and written to an XML file in the server home. The single
 * instance loads the file when it is created. When the file is absent, it seeds disabled ClamAV,
 * ICAP and command-line providers and saves them. The upsert methods change providers in place by
 * type code, save rewrites the whole file from memory, and scan runs the enabled providers in list
 * order.
 */
package com.velronia.wefmanager.scanner;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.codes.AbstractSettings;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.wefmanager.antivirus.ClamAvScanner;
import com.velronia.wefmanager.antivirus.CommandLineScanner;
import com.velronia.wefmanager.support.AlertMailer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Anti-virus settings and the configured scan providers.
 */
public class AntiVirusConfig extends AbstractSettings {

	public static final String ANTIVIRUS_TAG = "AntiVirus";

	private static final String AV_CONFIG_ELEMENT = "AvConfig";

	private static final String PROVIDERS_ELEMENT = "Providers";

	private static final String DELETE_INFECTED_ELEMENT = "deleteInfected";

	private static final String MAX_SCAN_SIZE_ELEMENT = "maxScanSize";

	private static final String PROVIDER_ELEMENT = "Provider";
	
	private static final String PAYLOAD_ELEMENT = "Payload";
	
	private static final String AV_ENABLED_ELEMENT = "AvEnabled";
	
	private static final String AV_TYPE_ELEMENT = "AvType";
	
	private static final String AV_NAME_ELEMENT = "AvName";
	
	// Provider types as stored in the AvType element
	public static final int TYPE_CLAM = 1;
	
	public static final int TYPE_ICAP = 2;

	public static final int TYPE_COMMAND = 3;

	private static AntiVirusConfig instance = null;

	private boolean deleteInfected;
	
	private String scanSizeLimit;

	private List<VirusScanner> providers = new ArrayList<VirusScanner>();

	/**
	 * Keeps one ClamAV entry: the first entry with TYPE_CLAM is updated in place, or else a new
	 * one is appended. Enabled is applied in both cases.
	 */
	public void upsertClamAvProvider (boolean enabled, String host, int port) {
		ClamAvScanner clam = (ClamAvScanner) getProviderByType(TYPE_CLAM);
		if (clam == null) {
			clam = new ClamAvScanner(host, port);
			providers.add(clam);
		} else {
			clam.setHost(host);
			clam.setPort(port);
		}
		clam.setEnabled(enabled);
	}
	
	private boolean loadConfig() {
		File file = getConfigFile();
		// On failure nothing is read and the fields keep their constructor values; the constructor
		// ignores the false result.
		if (!load(file)) {
			PerfLog.logAt(40000, this, unnamed.A.j("")+ file);
			return false;
		}
		deleteInfected = getString(DELETE_INFECTED_ELEMENT).equals(unnamed.A.j(""));
		scanSizeLimit = getString (MAX_SCAN_SIZE_ELEMENT, "");

		Node providersNode = findNode(PROVIDERS_ELEMENT, 3);
		// This local list shadows the providers field, which is why the field is reached as
		// this.providers further down.
		NodeList providers;
		Node provider;
		if (providersNode != null) {
			providers = providersNode.getChildNodes ();
			for (int i = 0; i < providers.getLength(); i ++) {
				if ((provider = providers.item(i)).getNodeType() == Node.ELEMENT_NODE) {
					ScanProviderBase base;
					boolean enabled = getAttribute(provider, AV_ENABLED_ELEMENT).equalsIgnoreCase(unnamed.A.j(""));
					String name = getAttribute (provider, AV_NAME_ELEMENT);
					int type = getIntAttribute (provider, AV_TYPE_ELEMENT, 0);
					// A missing or unreadable type reads as 0, and that entry is logged by name
					// and left out.
					if (type == 0) {
						PerfLog.logAt(30000, this, unnamed.A.j("")+ file + unnamed.A.j("")+ name);
						continue;
					}
					
					String payload = getText(provider, PAYLOAD_ELEMENT, true);

					try {
						// Type codes 1, 2 and 3 pick the scanner class. Any other nonzero code is
						// logged and skipped, and so is a payload that the scanner constructor
						// rejects.
						if (type == TYPE_CLAM)
							base = new ClamAvScanner (payload, name, enabled);
						else if (type == TYPE_COMMAND)
							base = new CommandLineScanner (payload, name, enabled);
						else if (type == TYPE_ICAP)
							base = new IcapScanner (payload, name, enabled);
						else {
							PerfLog.logAt (30000, this, unnamed.A.j(""));
							continue;
						}
					}catch (CheckedWrapperException ex) {
						// Something wrong with payload
						PerfLog.logAt(40000, this, unnamed.A.j("") + name + unnamed.A.j("") );
						continue;
					}
					
					// Entries are appended in file order, so several entries of one type can
					// coexist, while getProviderByType only finds the first.
					this.providers.add((VirusScanner)base);
					
				}
			}
		}
		return true;
	}

	public String getScanSizeLimit() {
		return scanSizeLimit;
	}

	public void upsertIcapProvider(boolean enabled, String serviceName, String serverHost, int serverPort) {
		IcapScanner icap = (IcapScanner) getProviderByType(TYPE_ICAP);
		if (icap == null) {
			icap = new IcapScanner(serviceName, serverHost, serverPort);
			providers.add(icap);
		} else {
			icap.host = serverHost;
			icap.port = serverPort;
			icap.serviceName = serviceName;
		}
		icap.setEnabled(enabled);
	}

	private File getConfigFile () {
		return new File (ServerConfig.getInstance().getHomeWithSeparator(), unnamed.A.j(""));
	}
	
	public void setDeleteInfected(boolean deleteInfected) {
		this.deleteInfected = deleteInfected;
	}

	/**
	 * @param file to be checked
	 * @return null if no enabled scanner reports an infection or the file exceeds the
	 * 				size limit, otherwise the result of the scanner that found it
	 */
	public ScanResult scan(File file) {

		// Both the file name and a system property must match fixed values; only then is a fake
		// infected result returned without any scanning.
		if (file.getName().equals(unnamed.A.j("")) && System.getProperty(unnamed.A.j(""), unnamed.A.j("")).equals(unnamed.A.j(""))) {
			// Test hook: report the file as infected without scanning
			ScanResult sr = new ScanResult();
			sr.setFile(file);
			sr.setInfected(true);
			sr.setMessage(unnamed.A.j(""));
			return sr; 
		}
		
		long sizeLimitInBytes  = FileUtils2.parseByteSize(scanSizeLimit);
		
		// A limit that parses to zero or less falls back to 5 * 1024 * 1024 = 5242880 bytes. A
		// 6000000-byte file then exceeds it and returns null without being scanned.
		if (sizeLimitInBytes <= 0) {
			PerfLog.logAt(30000, this, unnamed.A.j(""));
			sizeLimitInBytes  = 5*1024*1024; // 5MB
		}
		if (file.length() > sizeLimitInBytes)
			return null;
		
		
		// Disabled providers are skipped and the first infected result wins, so later providers
		// never see that file. A clean pass through every provider also returns null, the same as
		// an oversized file.
		for (VirusScanner provider: providers) {
			if (provider.isEnabled() == false)
				continue;
			ScanResult sr = provider.scan(file);
			if (sr.isInfected()) {
				return sr;
			}
		}
		
		return null;
	}

	public List<VirusScanner> getProviders() {
		// The live list is returned, so callers that add or remove entries change what scan and
		// save use.
		return providers;
	}
	
	public List<VirusScanner> getEnabledProviders() {
		List<VirusScanner> list = new ArrayList<VirusScanner> ();
		for(VirusScanner vs: providers) {
			if (vs.isEnabled())
				list.add(vs);
		}
		return list;
	}

	public void logScanResult (File file, HttpServletRequest req, ScanResult scanResult, String emailAddress) {
		String message = unnamed.A.j("")+ file.getName() +unnamed.A.j("")+ scanResult.getMessage() + unnamed.A.j("");
		AlertMailer.getInstance().notifyRequest (req, 7, 
				message, emailAddress);
	}

	
	public static AntiVirusConfig getInstance () {
		if (instance == null)
			instance = new AntiVirusConfig();
		
		return instance;
	}
	
	private AntiVirusConfig () {
		
		scanSizeLimit = "";
		deleteInfected = false;
		
		// With no file, the three defaults are added disabled and saved at once, so the next start
		// takes the load path.
		if (getConfigFile().exists()) {
			loadConfig();
		}else {
			// Generate a fresh file with default values
			upsertClamAvProvider(false, "localhost", 3310); // Default clamd port
			upsertIcapProvider(false, "", "", 0);
			upsertCommandProvider(false, null);
			
			save();
		}
	}

	/**
	 * Returns the first provider in list order with the given type code, or null when none
	 * matches; the upsert methods cast this result to their scanner class.
	 */
	public VirusScanner getProviderByType (int _type) {
		for (VirusScanner vs: getProviders()) {
			if (vs.getType() == _type)
				return vs;
		}
		return null;
	}
	
	public void upsertCommandProvider(boolean enabled, String path2scanner) {
		// Existing command provider, if any
		CommandLineScanner exe = (CommandLineScanner) getProviderByType(TYPE_COMMAND);

		// Without scanner support only a blank provider is kept
		if (!PlatformInfo.isSolaris()) {
			// Off Solaris only a blank provider is ensured, and the method returns before
			// setEnabled, so the enabled argument is ignored there.
			if (exe == null) {
				// Create blank object
				String psregex = "";
				String args[] = {""}; // yes 1 arg but blank
				exe = new CommandLineScanner("", "", args, psregex);
				providers.add(exe);
			}
			return;
		}
		
		String name = unnamed.A.j("");
		
		// A null or empty path is built from an environment variable, or a fixed folder when that
		// is unset, plus the separator and a fixed file name.
		if (path2scanner == null || path2scanner.isEmpty()) {
			path2scanner = System.getenv(unnamed.A.j(""));
			if (path2scanner == null) path2scanner = unnamed.A.j("");
			path2scanner = path2scanner + FileUtils2.SEPARATOR + unnamed.A.j("");
		}
		
		// When the scanner file is missing, a new blank provider is appended and the method
		// returns before setEnabled.
		if (new File (path2scanner).exists() == false) {
			String args[] = {""}; // yes 1 arg but blank
			exe = new CommandLineScanner("", "", args, "");
			providers.add(exe);
			PerfLog.logAt(30000, this, unnamed.A.j("") + path2scanner);
			return;
		}
		
        String args [] = {
        	unnamed.A.j(""),
        	unnamed.A.j(""),
        	unnamed.A.j(""),
        	unnamed.A.j(""),
        	"$SINGLE_FILE",
        	unnamed.A.j(""),
		};		
		String psregex =   unnamed.A.j("");
		if (exe == null) {
			// Create the instance, add 
			exe = new CommandLineScanner(name, path2scanner, args, psregex);
			providers.add(exe);
		}else {
			// Update existing one in place, use same object in app
			exe.vendorName = name;
			exe.scannerPath = path2scanner;
			exe.arguments = args;
			exe.resultRegex = psregex;
		}
		exe.setEnabled(enabled);
	}

	public void save () {

		// A fresh document replaces any loaded one, so the file holds only what is in memory now.
		document = createDocument();
		Element root = document.createElement(AV_CONFIG_ELEMENT);
		document.appendChild(root);
		
		putValue(root, DELETE_INFECTED_ELEMENT, deleteInfected+"");
		putValue(root, MAX_SCAN_SIZE_ELEMENT, scanSizeLimit);
		
		Element TMP1;
		Node TMP2 = document.createElement(PROVIDERS_ELEMENT);

		// Each provider becomes one Provider element in list order, with its payload written by
		// the provider itself, so reloading restores the same order.
		for (VirusScanner provider: providers) {
			TMP1 =  document.createElement(PROVIDER_ELEMENT);

			putValue(TMP1, AV_ENABLED_ELEMENT, provider.isEnabled()+"");
			putValue(TMP1, AV_TYPE_ELEMENT,    provider.getType()+"");
			putValue(TMP1, AV_NAME_ELEMENT,    provider.getName3()+"");

			// Provider should be able to write out into payload element
			provider.writeConfig(document, TMP1, PAYLOAD_ELEMENT);

			TMP2.appendChild(TMP1);
		}
		root.appendChild(TMP2);

		saveDocument(getConfigFile());
	}

	public boolean isDeleteInfected() {
		return deleteInfected;
	}

	public void setScanSizeLimit(String scanSizeLimit) {
		this.scanSizeLimit = scanSizeLimit;
	}
}
