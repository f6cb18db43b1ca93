/*
 * Adapts an ICAP server to the VirusScanner contract. Each scan streams the file to the server in
 * request-modification mode and turns a blocked-content reply into an infected result. The
 * connection settings (host, port and service name) come either from a properties file named in
 * the payload or from direct arguments, and writeConfig stores them back under the same keys.
 */
package com.velronia.wefmanager.scanner;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;
import com.velronia.codes.PropertiesReader;
import com.velronia.codes.PropertiesWriter;
import com.velronia.perflog.PerfLog;
import com.velronia.icapclient.ICAPClient;
import com.velronia.icapclient.ICAPClientFactory;
import com.velronia.icapclient.dto.ICAPHeaderInformation;
import com.velronia.icapclient.dto.ICAPMode;
import com.velronia.icapclient.dto.ICAPResource;
import com.velronia.icapclient.exception.ContentBlockedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wrapper for the ICAP Server
 */
public class IcapScanner extends ScanProviderBase implements VirusScanner {

	/**
	 * Package-visible, like host and serviceName, so AntiVirusConfig can update them in place.
	 */
	int port;

	// Keys of the stored settings
	private static final String HOST_KEY = "serverHost";
	private static final String PORT_KEY = "serverPort";

	private static final String SERVICE_NAME_KEY = "serviceName";
	String serviceName;
	String host;
	
	public void setServiceName(String sn) {
		serviceName = sn;
	}
	
	public void setHost (String host) {
		this.host = host;
	}
	
	public ScanResult scan(File file) {
		ScanResult result = new ScanResult();
		
		// Create instance of the ICAPClient class
		ICAPClient client = ICAPClientFactory.getInstance().getICAPClient(host, port, serviceName.trim());
	
		InputStream fis = null;
		
		try {
			fis = new FileInputStream(file);
			ICAPResource resource = new ICAPResource(file.getName(), fis, file.length());

			// Perform the validation
			client.validateResource(ICAPMode.REQMOD, resource);
			// Returning without an exception means the server accepted the content, so the result
			// is clean.
			result.setInfected(false);
			
		} catch (IOException e) {
			// A read or transport failure is recorded in the virus name and the result stays not
			// infected, so AntiVirusConfig.scan moves on to the next provider.
			result.setVirusName(unnamed.A.j("") + e.getMessage());

		} catch (ContentBlockedException e) {
			
			ICAPHeaderInformation info = e.getICAPHeaderInformation();
			List<String> virusId   = info.getHeaderValues(unnamed.A.j(""));
			List<String> violation = info.getHeaderValues(unnamed.A.j(""));
			StringBuffer msg       = new StringBuffer();
			
			// Violation headers come first, then virus IDs, and each value is followed by the same
			// separator; either header may be absent.
			if (violation != null) {
				for (String s : violation) {
					msg.append(s).append(unnamed.A.j(""));
				}
			}
			
			if (virusId != null) {
				for (String s : virusId) {
					msg.append(s).append(unnamed.A.j(""));
				}
			}

			// With neither header present, the exception's own message is used instead.
			if (msg.length() == 0)
				result.setMessage(e.getMessage());
			else
				result.setMessage(msg.toString());
			result.setInfected(true); // So yes we got something bad!

		} finally {
			// The stream is closed on every path; a close failure is only logged and does not
			// change the result.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					PerfLog.logAt(30000, this, unnamed.A.j("") + e.getMessage());
				}
			}
		}
		return result;
	}

	public String getHost() {
		return host;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	public int getPort() {
		return port;
	}
	
	public IcapScanner(String propFileName, String name, boolean enabled) throws CheckedWrapperException {

		PropertiesReader pr = new PropertiesReader (propFileName);
		
		// An unreadable properties file aborts construction, and loadConfig then skips this
		// provider.
		if (!pr.isLoaded())
			throw new CheckedWrapperException (unnamed.A.j(""));
		
		serviceName = pr.getString(SERVICE_NAME_KEY);
		host = pr.getString (HOST_KEY);
		// Port text of 1344 yields 1344, while missing or non-numeric text yields the default 0.
		port = FileUtils2.parseIntOrDefault(pr.getString(PORT_KEY), 0);
		
		super.name = name;
		super.enabled = enabled;
	}
	@Override
    public int getType () { 
	    return AntiVirusConfig.TYPE_ICAP;
	}
	
	/**
	 * Leaves enabled at its default of false; callers such as upsertIcapProvider set it
	 * afterwards.
	 */
	public IcapScanner (String serviceName, String host, int port) {
		super.name = "ICAP Server";
		
		this.host = host;
		this.serviceName = serviceName;
		this.port = port;
	}

	public String getServiceName() {
		return serviceName;
	}
	
    @Override
    public void writeConfig(Document doc, Element parent, String ELEMENT_PAYLOAD) {
    	
    	// Writes the same three keys that the properties constructor reads, with the port as
    	// decimal text.
    	PropertiesWriter pw = new PropertiesWriter (doc, parent, ELEMENT_PAYLOAD); 
    	
    	pw.addTextElement(SERVICE_NAME_KEY, serviceName);
    	pw.addTextElement(HOST_KEY, host);
    	pw.addTextElement(PORT_KEY, port+"");
    }
}
