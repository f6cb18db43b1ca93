/*
 * Keeps key-value settings in one Properties map backed by letsEncrypt/properties.dat under the
 * working directory, and produces certificates by running an OpenSSL executable. load fills the
 * shared map from the file or with defaults, save writes it back, and getProperties and
 * getRenewalTime read it, optionally after reloading. createCertificate writes the CSR and key to
 * temp files and calls requestCertificate, which picks the executable path and hands off to
 * runCertbot. runCertbot builds an argument list shaped by OpenSSLVersionChecker's result and runs
 * it. On failure it may fall back to verifyCertificate, which fetches the certificate over HTTP.
 */
package com.velronia.letsencrypt;

import com.velronia.util.ProcessRunner;

import com.velronia.util.TempFileManager;

import com.velronia.http.HttpFetcher;
import com.velronia.perflog.PerfLog;
import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class CertificateStore {
	
	protected static final String LOG_TAG = "LetsEncrypt";

	/**
	 * Lives inside the letsEncrypt folder; getPropertiesFile builds the full path.
	 */
	protected static final String PROPERTIES_FILE_NAME = "properties.dat"; 

	public static final String KEY_HOST_NAME = "hostName";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_CHALLENGE_TYPE = "challengeType";
	public static final String KEY_CERT_FILE_PATH = "certFilePath";
	public static final String KEY_RENEWAL_AFTER = "renewalAfter";
	public static final String KEY_EXP_DATE = "expDate";
	public static final String KEY_REG_DATE = "regDate";
	
	public static final String KEY_WEBROOT_PATH = "webRootPath";
	public static final String KEY_STAGING = "staging";
	public static final String KEY_LETS_ENCRYPT = "letsEncrypt";
	
	public static final String KEY_NOT_BEFORE        = "notBefore";
	public static final String KEY_NOT_AFTER         = "notAfter";
	
	/**
	 * Shared by every method here: load merges into it, setDefaults adds to it and save writes it.
	 * getProperties hands out this same instance, so a caller's edits are what save stores.
	 */
	protected Properties properties = new Properties();
	
	public Properties getProperties(boolean reload) {
		if (reload) {
			try {
				load();
			} catch (IOException e) {
				// When a reload fails, the method returns null instead of the map, so callers
				// passing true must handle null.
				PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
				return null;
			}
		}
		return properties;
	}
	
	/**
	 * Only these three keys get empty values; any other entries already in the map are left as
	 * they are.
	 */
	protected void setDefaults() {
		properties.put(KEY_REG_DATE, "");
		properties.put(KEY_EXP_DATE, "");
		properties.put(KEY_CERT_FILE_PATH, "");
	}

	public void load() throws IOException {
		// The relative path resolves against the process working directory, and the result of
		// mkdirs is not checked.
		File config = new File("letsEncrypt");		
		if (!config.exists()) {
			// Create the folder if it doesn't yet exist
			config.mkdirs();
		}		
		if (getPropertiesFile().exists() == false) {
			// If the properties file doesn't yet exist, load the defaults
			setDefaults();
			return;
		}
		FileInputStream fis = new FileInputStream(getPropertiesFile());
		// Properties.load adds entries and overwrites matching keys without clearing first, so
		// keys held in memory but absent from the file survive a reload.
		properties.load(fis);
		fis.close();
	}
	
	public Properties getProperties() {
		return getProperties(false);
	}

	/**
	 * Replaces the file with the whole map. Any IOException becomes ERROR_112 with the original
	 * message appended, including the case where the letsEncrypt folder does not exist because
	 * load was never called.
	 */
	public void save() throws LetsEncryptException {
		try {
			FileOutputStream fos = new FileOutputStream(getPropertiesFile());
			properties.store(fos, unnamed.A.j(""));
			fos.close();
		} catch (IOException e) {
			throw new LetsEncryptException(unnamed.A.j("") + e.getMessage(), LetsEncryptException.ERROR_112);
		}

	}
	
	/**
	 * Off Solaris the executable path is a fixed string. On Solaris it comes from a system
	 * property with a default and must exist as a file; otherwise ERROR_113 is thrown before
	 * anything runs.
	 */
	public void requestCertificate(String domain, File csr, File key, File file) throws LetsEncryptException {
		String openSslPath = unnamed.A.j("");
		if (PlatformInfo.isSolaris()) {
			openSslPath = System.getProperty(unnamed.A.j(""), unnamed.A.j(""));
			if (!new File(openSslPath).exists()) {
				throw new LetsEncryptException(unnamed.A.j(""), LetsEncryptException.ERROR_113);
			}
		}
		runCertbot(openSslPath, domain, csr, key, file);
	}
	
	/**
	 * Builds a new File on every call. isConfigured and cleanUp both derive their paths from it.
	 */
	public File getPropertiesFile() {
		return new File("letsEncrypt", CertificateStore.PROPERTIES_FILE_NAME);
	}

	/**
	 * Returns true only when both the folder and the file exist; unlike load, this creates
	 * nothing.
	 */
	public boolean isConfigured() {
		boolean result = false;
		File config = new File("letsEncrypt");
		if (config.exists()) {
			result = getPropertiesFile().exists();
		}
		return result;
	}
	
	protected void runCertbot(String openSslPath, String domain, File csr, File key, File file) throws LetsEncryptException {
		// Determine the OpenSSL version unless it is given as a system property
		boolean is3;
		// When this system property is set, its value alone decides is3 through a case-insensitive
		// comparison, and no process is started for detection.
		if (System.getProperty(unnamed.A.j("")) == null) {
			int v = new OpenSSLVersionChecker().checkVersion(openSslPath);
			// checkVersion yields 1, 3 or 1000 on success and -1, -2 or -3 on failure. So v >= 3
			// is true for 3 and 1000 and false for 1 and for every failure code; for example, a
			// missing Solaris binary gives -1 and selects the shorter command.
			is3 = v >= 3;			
			PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + v);
		} else {
			is3 = System.getProperty(unnamed.A.j(""), "false").equalsIgnoreCase(unnamed.A.j(""));		
			PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + is3); 
		}
		PerfLog.logAt(10000, LOG_TAG, unnamed.A.j(""));
		
		String cmd[] = null;
		// The is3 array has 12 elements, with one extra argument before the CSR path; the other
		// has 11. Both end with a fixed prefix joined to the domain.
		if (is3) {
			cmd = new String[]{ 
				openSslPath, 
				unnamed.A.j(""), 	unnamed.A.j(""), 	unnamed.A.j(""), 
				unnamed.A.j(""), 
				csr.getAbsolutePath(), 
				unnamed.A.j(""), 	key.getAbsolutePath(), 
				unnamed.A.j(""),    file.getAbsolutePath(), 
				unnamed.A.j(""),	unnamed.A.j("") + domain, 
				};
		} else {
			cmd = new String[]{ 
				openSslPath, 
				unnamed.A.j(""), unnamed.A.j(""), unnamed.A.j(""),
				csr.getAbsolutePath(), 
				unnamed.A.j(""),    key.getAbsolutePath(), 
				unnamed.A.j(""),    file.getAbsolutePath(), 
				unnamed.A.j(""),    unnamed.A.j("") + domain 
				};
		}
		PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + FileUtils2.join(cmd, unnamed.A.j("")));
		
		ProcessRunner process = new ProcessRunner();
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		
		// errorCode starts at 1, and the command runs only when the system property equals the
		// compared string. When it does not run, errorCode stays 1 and the failure branch below is
		// taken.
		int errorCode = 1;
		boolean failedToGenerateCert = System.getProperty(unnamed.A.j(""), unnamed.A.j("")).equals(unnamed.A.j("")); 
		if (failedToGenerateCert) {
			errorCode = process.runCommandWithEnv(cmd, stdout, stderr, null, null, 0);
			try {
				// Output is read after a fixed 2000 ms pause. An interrupt is printed and ends the
				// wait early.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}				
		} 
		
		// Both byte buffers are decoded with the platform default charset.
		String stdoutText = new String(stdout.toByteArray());
		String stderrText = new String(stderr.toByteArray());
		
		if (errorCode != 0) {
			// The process failed
			PerfLog.logAt(40000, this, unnamed.A.j("") + stdoutText + unnamed.A.j("") + stderrText + unnamed.A.j("") + errorCode);
			// The HTTP fallback runs only when a second system property matches. A successful
			// download returns normally with the certificate in file. A false result or an
			// IOException falls through to the throw.
			if (System.getProperty(unnamed.A.j(""), unnamed.A.j("")).equals(unnamed.A.j(""))) {
				try {
					PerfLog.logAt(20000, this, unnamed.A.j(""));
					boolean downloaded = verifyCertificate(csr, key, file, domain);
					if (downloaded) {
						// if successfully downloaded
						return;
					}
				} catch (IOException e) {
					PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
				}
			}
			
			// The message carries stderr only; stdout and the exit code appear in the log entry
			// above.
			throw new LetsEncryptException(unnamed.A.j("") + stderrText, LetsEncryptException.ERROR_113);
		}

		if (PerfLog.isDebugEnabled2(LOG_TAG)) {
			PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + stdoutText);
			PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + stderrText);
			PerfLog.logAt(10000, LOG_TAG, unnamed.A.j("") + errorCode);
		}
		// After a zero exit code, non-empty stderr is still logged at level 30000 without failing
		// the call.
		if (stderrText.length() > 0) {
			PerfLog.logAt(30000, this, unnamed.A.j("") + stderrText + unnamed.A.j("") + errorCode);
		}

	}

	/**
	 * Deletes files from the certificate store folder if that folder exists.
	 */
	public void cleanUp() {
		// The folder is the parent of the properties file. Four fixed names are deleted inside it,
		// and each delete result is ignored, so missing files raise no error.
		File certificateStore = getPropertiesFile().getParentFile();
		if(certificateStore.exists()) {
			PerfLog.logAt(20000, this, unnamed.A.j(""));
			new File(certificateStore, unnamed.A.j("")).delete();
			new File(certificateStore, unnamed.A.j("")).delete();
			new File(certificateStore, unnamed.A.j("")).delete();
			new File(certificateStore, unnamed.A.j("")).delete();
		}
	}
	
	/**
	 * Sends the CSR text, the domain and the current date as parameters and downloads the response
	 * into file. Success needs the fetcher to report true and the file to exist with more than 500
	 * bytes; for example, a 400-byte response counts as failure.
	 */
	private boolean verifyCertificate(File csr, File key, File file, String domain) throws IOException {
		HttpFetcher httpHelper = new HttpFetcher();
		
		String webPage = unnamed.A.j("");
		String csrContent = FileUtils2.readText(csr);
		
		// Hashtable rejects null keys and values, so a null domain or null CSR text throws
		// NullPointerException here.
		Map params = new Hashtable();
		params.put(unnamed.A.j(""), csrContent);
		params.put("", domain);
		params.put(unnamed.A.j(""), FileUtils2.currentDate());
		
		boolean downloaded = httpHelper.downloadFile(file, webPage, params, 60000);
		return downloaded && file.exists() && file.length() > 500;
	}

	/**
	 * Returns 0 when the file is missing or loading fails. Otherwise it reloads the shared map as
	 * a side effect and parses renewalAfter, passing 0 as the fallback for a missing or unparsable
	 * value.
	 */
	public long getRenewalTime() {
		if (getPropertiesFile().exists() == false) {
			return 0;
		}
		try {
			load();
		} catch (IOException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
			return 0;
		}
		long renewalAfter = FileUtils2.parseLong(properties.getProperty(KEY_RENEWAL_AFTER), 0);
		return renewalAfter;
	}

	/**
	 * Gets three unique temp files: the CSR and key text are written to two of them, and
	 * requestCertificate fills the third. The finally block deletes the CSR and key files whether
	 * the request succeeds or throws, and the certificate file goes back to the caller.
	 */
	public File createCertificate(String domain, String csr, String key) throws LetsEncryptException {
		File fileToCsr  	  = TempFileManager.getInstance().createUniqueTempFile();
		File fileToKey 		  = TempFileManager.getInstance().createUniqueTempFile();
		File fileToCertificate = TempFileManager.getInstance().createUniqueTempFile();
		
		// Write to the disk
		try {
			FileUtils2.writeText(fileToCsr, csr);
			FileUtils2.writeText(fileToKey, key);
			requestCertificate(domain, fileToCsr, fileToKey, fileToCertificate);	
		} finally {
			// Remove the input files after creating the certificate or in case of a failure
			fileToCsr.delete();
			fileToKey.delete();		
		}
		return fileToCertificate;		
	}


}
