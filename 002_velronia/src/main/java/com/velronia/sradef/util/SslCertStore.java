package com.velronia.sradef.util;

import com.velronia.util.FileUtils2;
import com.velronia.util.WildcardFileFilter;
import com.velronia.codes.AbstractSettings;
import com.velronia.perflog.PerfLog;
import com.velronia.embedded.ServiceEntry;
import com.velronia.sradef.config.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class SslCertStore extends AbstractSettings{

	/**
	 * The time when teh cert file was last loaded. It is used by 
	 * reloadIfModified() to check if the file has been modified since
	 * the last time it was loaded
	 */
	private long lastLoadedTime = 0;

	/**
	 * Tag names used in the XML file
	 */
	private static final String certificatesTag = "Certificates";

	private static final String sslCertsTag		= "SSLCerts";
	private static final String emptyTag		= "";
	private static final String hostNameTag 	= "HostName";
	private static final String issuedOnTag 	= "IssuedOn";
	private static final String fileNameTag 	= "FileName";
	private static final String certTypeTag 	= "CertType";
	private static final String ciphersTag 		= "Ciphers";
	private static final String passwordTag 	= "Password";

	private List<StampedValue> certificates = new ArrayList<StampedValue>();

	public static final String sslCertDir = "htdocs/sslCert";
	private static SslCertStore instance = null;

	/**
	 * Copies all the certificates to the list container provided as argument. This
	 * methods appends the records and therefore the list should be initialized appropriately 
	 * before calling. 
	 * @param contents the list to receive the records
	 * @return count of items that were copied.
	 */
	public int copyCertificatesInto(List<ServiceEntry> contents) {
		contents.addAll(certificates);
		return certificates.size();
	}

	/**
	 * Searches for a certificates with hose name matching the value passed
	 * @param hostName
	 * @return the certificate with the hostName, null if nothing was found.
	 */
	private StampedValue findCertificate(String hostName) {
		for (Iterator<StampedValue> iter = certificates.iterator(); iter.hasNext();) {
			StampedValue sv = iter.next();
			if (sv.description.equalsIgnoreCase(hostName)) {
				return sv;
			}
		}
		return null;
	}

	public static SslCertStore getInstance() {
		if (instance == null) {
			instance = new SslCertStore();
		}
		return instance;
	}

	public void addOrUpdateCertificate(String hostName, String ciphers, String filePath, String certType) {
		StampedValue sv = findCertificate(hostName);
		if (sv == null) {
			StampedValue newSv = new StampedValue(hostName, ciphers, filePath, certType, System.currentTimeMillis());
			certificates.add(newSv);
		} else {
			sv.timestamp = System.currentTimeMillis();
		}
	}

	public void save() {
		document = newDocument();

		Node certsElement = document.createElement(certificatesTag);
		document.appendChild(certsElement);

		Node sslRoot = document.createElement(sslCertsTag);
		for (Iterator<StampedValue> iter = certificates.iterator(); iter.hasNext();) {
			StampedValue sv = iter.next();
			Element cert = document.createElement(emptyTag);
			addElement(cert, hostNameTag, sv.description);
			addElement(cert, ciphersTag, sv.version);
			addElement(cert, fileNameTag, sv.host);
			addElement(cert, certTypeTag, sv.path);
			addElement(cert, issuedOnTag, sv.timestamp + "");
			addSecretValue(cert, passwordTag, sv.label);
			sslRoot.appendChild(cert);
		}
		certsElement.appendChild(sslRoot);
		writeDocument(getCertFile());
	}

	public static String toStoredFileName(String sourceName) {
		return FileUtils2.removeLast(sourceName, 4);
	}

	public static File getCertFile() {
		return new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
	}

	private SslCertStore() {
		super();
		load();
		migrateCertFileNames();
	}

	public void reload() {
		certificates = new ArrayList<StampedValue>();
		load();
	}

	private void load() {
		File file = getCertFile();
		if (!file.exists()) {
			return; // No need to load yet. 
		}

		if (!loadDocument(file)) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + file);
			return;
		} 

		lastLoadedTime = file.lastModified();

		Node root = null;
		if ((root = findNode(sslCertsTag, 2)) != null) {
			NodeList elements = root.getChildNodes();

			for (int i = 0; i < elements.getLength();i++) {
				Node node = elements.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					StampedValue ss = new StampedValue();
					ss.description 	= getChildText(node, hostNameTag);
					ss.path 	= getChildText(node, certTypeTag);
					ss.host		= getChildText(node, fileNameTag);
					ss.version		= getChildText(node, ciphersTag);
					ss.label 	= getSecretValue(node, passwordTag);
					ss.timestamp   	= getChildLong(node, issuedOnTag, 0);
					certificates.add(ss);
				} // End if node.getNodeType()
			}
		}

	}// End load()

	public List<StampedValue> getCertificates() {
		return certificates;
	}

	public void reloadIfModified() {
		File file = getCertFile();
		if (lastLoadedTime < file.lastModified()) {
			reload();
		}
	}

	private void migrateCertFileNames() {
		WildcardFileFilter wff = new WildcardFileFilter();
		wff.addInclude(StringDecoder.decode(""));
		File[] certFiles = new File(sslCertDir).listFiles(wff);
		if (certFiles == null) return;

		for (File certFile : certFiles) {
			File targetFile = new File(sslCertDir, toStoredFileName(certFile.getName()));
			targetFile.delete();
			certFile.renameTo(targetFile);
		}
	}

}
