/*
 * Keeps SSL certificate records in memory and stores them in an XML file under the configured
 * config path. The first getInstance call loads the file and then renames matching files in the
 * certificate directory. reload and reloadIfModified rebuild the list from disk, and save writes
 * the whole list back. Records reuse LicenseEntry fields: owner holds the host name, title the
 * ciphers, serial the file name, expiry the cert type, code the password and timestamp the issue
 * time.
 */
package com.velronia.sradef.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.velronia.util.FileUtils2;
import com.velronia.util.PatternFilenameFilter;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;
import com.velronia.embedded.MessageBundle;
import com.velronia.sradef.model.ServerSettings;

import unnamed.StringDecoder;

public class SslCertStore extends XmlConfigBase {
  /**
   * A relative path, resolved against the process working directory.
   */
  public static final String SSL_CERT_DIR = "htdocs/sslCert";
  private static final String FILE_NAME_TAG = "FileName";
  private static final String ISSUED_ON_TAG = "IssuedOn";
  private static final String EMPTY_VALUE = "";
  private static final String HOST_NAME_TAG = "HostName";
  private static final String PASSWORD_TAG = "Password";
  private static final String CERT_TYPE_TAG = "CertType";
  private static final String CIPHERS_TAG = "Ciphers";
  private static final String CERTIFICATES_TAG = "Certificates";
  private static final String SSL_CERTS_TAG = "SSLCerts";
  /**
   * reload replaces this list instead of clearing it, so lists returned earlier by getCertificates
   * keep the old records.
   */
  private List<LicenseEntry> certificates = new ArrayList<LicenseEntry>();
  /**
   * Modification time of the file at the last successful parse; it stays zero until then.
   */
  private long lastLoaded = 0;
  private static SslCertStore instance = null;

  private SslCertStore() {
    load();
    renameCertFiles();
  }

  /**
   * Hosts match ignoring case. For an existing host only the timestamp is refreshed, and the
   * ciphers, file name and type passed here are ignored. Nothing is written until save is called.
   */
  public void addCertificate(String hostName, String ciphers, String fileName,
    String certType) {
    LicenseEntry le=null;
    
    if ((le = findByHost(hostName)) == null) {
      le = new LicenseEntry(hostName, ciphers, fileName, certType, System
        .currentTimeMillis());
      certificates.add(le);
    } else {
      le.timestamp = System.currentTimeMillis();
    }
  }

  private void renameCertFiles() {
    PatternFilenameFilter filter = new PatternFilenameFilter();
    filter.addInclude(StringDecoder.decode(""));
    File f = new File(SSL_CERT_DIR);

    // listFiles returns null when the directory is missing or cannot be read.
    File[] certs = f.listFiles(filter);

    // we may not have any
    if (certs != null) {
      for (File cer : certs) {
        // The target name comes from the current file name through toCertFileName.
        f = new File(SSL_CERT_DIR, toCertFileName(cer
          .getName()));

        // remove any existing file with the target name
        f.delete();

        cer.renameTo(f);

      }
    }
  }

  public void reload() {
    certificates = new ArrayList<LicenseEntry>();
    load();
  }

  public static SslCertStore getInstance() {
    if (instance == null) {
      instance = new SslCertStore();
    }

    return instance;

  }

  /**
   * When the file is missing or fails to parse, the list and lastLoaded are left unchanged; a
   * parse failure is also logged. Each element child of the SSLCerts node becomes one record, and
   * text and other node types are skipped.
   */
  private void load() {
    File certFile = getCertFile();

    if (certFile.exists() == false) {
      return;
    }

    if (!parseFile(certFile)) {
      Logger2.log(
        40000,
        this,
        new StringBuilder(StringDecoder.decode("")).append(certFile)
          .toString());
      return;
    }

    // This is stored before the node lookup, so a file without an SSLCerts node still counts as
    // loaded and is not parsed again until it changes.
    lastLoaded = certFile.lastModified();

    Node appNode = findNode(SSL_CERTS_TAG, 2);
    if (appNode == null) {
      return;
    }

    NodeList children = appNode.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node node = children.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        LicenseEntry le = new LicenseEntry();
        le.owner = getValue(node, HOST_NAME_TAG);
        le.expiry = getValue(node, CERT_TYPE_TAG);
        le.serial = getValue(node, FILE_NAME_TAG);
        le.title = getValue(node, CIPHERS_TAG);
        le.code = getSecretValue(node, PASSWORD_TAG);
        // A missing issue time defaults to 0.
        le.timestamp = getLongValue(node, ISSUED_ON_TAG,
          0);
        certificates.add(le);
      }
    }
  }

  public void reloadIfModified() {
    File certFile = getCertFile();
    // Only a newer modification time triggers a reload; a deleted file reports 0, so nothing is
    // reloaded.
    if (lastLoaded < certFile.lastModified()) {
      reload();
    }
  }

  public static File getCertFile() {
    return new File(ServerSettings.getInstance()
      .getConfigFilePath(), StringDecoder.decode(""));
  }

  /**
   * Appends every record to the caller's list, since each LicenseEntry is a MessageBundle, and
   * returns how many were added.
   */
  public int addCertificatesTo(List<MessageBundle> list) {
    list.addAll(certificates);
    return certificates.size();
  }

  public void save() {
    // Builds a fresh document: a Certificates root holding SSLCerts, with one element per record
    // written under the same tags that load reads. The password goes through addSecretValue to
    // match getSecretValue on load.
    document = createDocument();

    Node certificatesNode = document.createElement(CERTIFICATES_TAG);
    document.appendChild(certificatesNode);

    Node sslCerts = document.createElement(SSL_CERTS_TAG);

    for (Iterator<LicenseEntry> iterator = certificates.iterator(); iterator
      .hasNext();) {
      LicenseEntry entry = (LicenseEntry)iterator.next();

      Element ele = document.createElement(EMPTY_VALUE);
      addValue(ele, HOST_NAME_TAG, entry.owner);
      addValue(ele, CIPHERS_TAG, entry.title);
      addValue(ele, FILE_NAME_TAG, entry.serial);
      addValue(ele, CERT_TYPE_TAG, entry.expiry);
      addValue(ele, ISSUED_ON_TAG, entry.timestamp + "");
      addSecretValue(ele, PASSWORD_TAG, entry.code);
      sslCerts.appendChild(ele);
    }
    certificatesNode.appendChild(sslCerts);

    writeDocument(getCertFile());
  }

  public static String toCertFileName(String hostName) {
    return FileUtils2.truncate(hostName, 4);
  }
  
  public List<LicenseEntry> getCertificates() {
    return certificates;
  }

  /**
   * Linear, case-insensitive search by host; returns the first match or null.
   */
  private LicenseEntry findByHost(String host) {
    for (Iterator<LicenseEntry> iterator = certificates.iterator(); iterator
      .hasNext();) {
      LicenseEntry le = (LicenseEntry)iterator.next();
      if (le.owner.equalsIgnoreCase(host)) {
        return le;
      }
    }

    return null;
  }

}
