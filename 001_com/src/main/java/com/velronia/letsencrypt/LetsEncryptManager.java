package com.velronia.letsencrypt;

import com.velronia.util.ProcessRunner;

import com.velronia.util.TempFileManager;

import com.velronia.http.HttpFetcher;
import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class LetsEncryptManager {
	public static final String CHALLENGE_TYPE = "challengeType";
	
	public static final String CERT_FILE_PATH = "certFilePath";

	public static final String EXP_DATE = "expDate";

	public static final String REG_DATE = "regDate";

	protected static final String LOG_NAME = "LetsEncrypt";

	public static final String STAGING = "staging";

	public static final String DIR_NAME = "letsEncrypt";
	
	public static final String LOCATION = "location";
	
	public static final String HOST_NAME = "hostName";
	
	public static final String NOT_AFTER = "notAfter";
	
	public static final String NOT_BEFORE = "notBefore";
	
	public static final String RENEWAL_AFTER = "renewalAfter";
	
	public static final  String WEB_ROOT_PATH = "webRootPath";

	protected Properties properties = new Properties();

	protected static final String PROPERTIES_FILE = "properties.dat";	
	
	public LetsEncryptManager(){
	}

	/**
	 * Fetches the certificate chain over HTTP when the client did not succeed
	 * @param certFile
	 * @param keyFile
	 * @param chainFile
	 * @param email
	 * @return true if the chain file was downloaded
	 */
	private boolean validateCertFile(final File certFile, final File keyFile, final File chainFile, String email) throws IOException{
        //Make HTTP call here
		HttpFetcher hf = new HttpFetcher ();
		String url = StringDecoder.decode( "");
		String certStr = FileUtils2.fileToString( certFile);
		Map <String, String> params = new Hashtable <String, String> ();			
		params.put( StringDecoder.decode( ""), certStr);
		params.put( "", email);
		params.put( StringDecoder.decode( ""), FileUtils2.getSystemId());
		if ( hf.downloadFile( chainFile, url, params, 60 * 1000)){
			if ( chainFile.exists() && chainFile.length() > 500){
				return true;
			}
		}
        return false;
	}

	public Properties getProperties( boolean fullRead){
		if ( fullRead){
			try {
				this.loadProperties();
			} catch (IOException e) {
				Logger2.log(  40000, this, new StringBuilder( StringDecoder.decode( ""))
					.append( e.getMessage()).toString());
				return null;
			}
		}
		
		return properties;
	}
	
	public File getPropertiesFile(){
		return new File( DIR_NAME, PROPERTIES_FILE);
	}
	
	public boolean hasPropertiesFile () {
		if ( !new File( DIR_NAME).exists()) return false;
		return getPropertiesFile ().exists();
	}

	protected void setDefaults() {
		
		properties.put( REG_DATE, "");
			
		properties.put( EXP_DATE, "");
				
		properties.put( CERT_FILE_PATH, "");
		
		
	}	

	protected void runClient ( String certbotPath, final String email, final File e, final File f, final File cert)  throws LetsEncryptException{
		
		boolean isNewVer = false;
		if ( System.getProperty( StringDecoder.decode( "")) == null){
			OpenSSLVersionChecker checker = new OpenSSLVersionChecker ();
			int v = checker.checkVersion( certbotPath);
			isNewVer = (v >= 3);
			Logger2.log( 10000, LOG_NAME, StringDecoder.decode( "") + v);
			
		}else{
			isNewVer =(
					System.getProperty( StringDecoder.decode( ""), "false").equalsIgnoreCase( StringDecoder.decode( "")));
			Logger2.log( 10000, LOG_NAME, StringDecoder.decode( "") + isNewVer);
		}
		String[] args = null;
		Logger2.log( 10000, LOG_NAME, StringDecoder.decode( ""));
		if ( isNewVer){
			args = new String[]{certbotPath, StringDecoder.decode( "")
					, StringDecoder.decode( "")
					, StringDecoder.decode( "")
					, StringDecoder.decode( "")
					, e.getAbsolutePath()
					, StringDecoder.decode( "")
					, f.getAbsolutePath()
					, StringDecoder.decode( "")
					, cert.getAbsolutePath()
					, StringDecoder.decode( "")
					, StringDecoder.decode( "") + email};
		}else{
			args = new String[]{certbotPath, StringDecoder.decode( "")
					, StringDecoder.decode( "")
					, StringDecoder.decode( "")
					, e.getAbsolutePath()
					, StringDecoder.decode( "")
					, f.getAbsolutePath()
					, StringDecoder.decode( "")
					, cert.getAbsolutePath()
					, StringDecoder.decode( "")
					, StringDecoder.decode( "") + email};
		}

		Logger2.log( 10000, LOG_NAME, StringDecoder.decode( "") + FileUtils2.join( args, StringDecoder.decode( "")));
				
		ProcessRunner lee = new ProcessRunner ();
		
		ByteArrayOutputStream sct = new ByteArrayOutputStream ();
		ByteArrayOutputStream sce = new ByteArrayOutputStream ();
		
		int ret = 0;
		if ( System.getProperty( StringDecoder.decode( ""), StringDecoder.decode( "")).equals(  StringDecoder.decode( ""))){
			ret = lee.runCommandWithEnv( args, sct, sce, null, null, 0);
			// Wait before reading the captured output
			try {
				Thread.sleep( 2000);
			} catch ( InterruptedException ex) {
				ex.printStackTrace();
			}
		}else{
			ret = 1;
		}
		String out = new String ( sct.toByteArray());
		String err = new String ( sce.toByteArray());
		
		if ( ret != 0){
			Logger2.log(  40000, this, new StringBuilder( StringDecoder.decode( ""))
			.append( out)
			.append( StringDecoder.decode( ""))
			.append( err)
			.append( StringDecoder.decode( ""))
			.append( ret)
			.toString());

			if ( System.getProperty( StringDecoder.decode( ""), StringDecoder.decode( "")).equals(  StringDecoder.decode( ""))){
				try {
					Logger2.log(  20000, this, StringDecoder.decode( ""));
	
	
					if ( validateCertFile( e, f, cert, email)){
	
						return;
					}
				} catch (IOException e1) {
					Logger2.log(40000, this, new StringBuilder( StringDecoder.decode( ""))
					.append( e1.getMessage())
					.toString());
					
				}
			}
			throw new LetsEncryptException( new StringBuilder( StringDecoder.decode( ""))
				.append( err)
				.toString(), LetsEncryptException.ERROR_CODE_113);
		}

		if ( Logger2.isLoggable( LOG_NAME)){
			Logger2.log( 10000, LOG_NAME, new StringBuilder( StringDecoder.decode( ""))
						.append( out)
						.toString());

			Logger2.log( 10000, LOG_NAME, new StringBuilder( StringDecoder.decode( ""))
						.append( err)
						.toString());
			
			Logger2.log( 10000, LOG_NAME, new StringBuilder( StringDecoder.decode( ""))
						.append( ret)
						.toString());

		}
		
		if ( err.length() > 0){
			Logger2.log( 30000, this, new StringBuilder( StringDecoder.decode( ""))
				.append( err)
				.append( StringDecoder.decode( ""))
				.append( ret)
				.toString());
		}

	}
	
	public void loadProperties ()throws IOException{
		File dir = new File ( LetsEncryptManager.DIR_NAME);
		
		if ( !dir.exists()){
			dir.mkdirs();
		}
		
		if ( !this.getPropertiesFile().exists()){
			setDefaults();
			return;
		}

		FileInputStream r = new FileInputStream ( this.getPropertiesFile());
		properties.load( r);
		r.close();
	}
	
	public long getRenewalAfter(){
		if ( !this.getPropertiesFile().exists()){
			return 0;
		}
		try {
			this.loadProperties();
		} catch (IOException e) {
			Logger2.log(40000, this, new StringBuilder( StringDecoder.decode( ""))
				.append( e.getMessage()).toString());
			return 0;
		}
		
		return FileUtils2.parseLongOrDefault( properties.getProperty( RENEWAL_AFTER), 0L);
	}
	public void saveProperties()throws LetsEncryptException{
        FileOutputStream fos = null;
		try {
            fos = new FileOutputStream ( getPropertiesFile());
			properties.store( fos, StringDecoder.decode( ""));
	        fos.close();
		} catch (IOException e) {
			throw new LetsEncryptException(new StringBuilder( StringDecoder.decode( ""))
			.append( e.getMessage()).toString(), LetsEncryptException.ERROR_CODE_112);
		}
	}
	
	public File obtainCertificate( final String id, final String certFile, final String keyFile) throws LetsEncryptException{
		File e = TempFileManager.getInstance().newTempFile();
		File f = TempFileManager.getInstance().newTempFile();
		File cert = TempFileManager.getInstance().newTempFile();					
		try {
			FileUtils2.writeString( e, certFile);
			FileUtils2.writeString( f, keyFile);

			runWithCommand( id, e, f, cert);
			
		}finally{
			e.delete();
			f.delete();
		}
		return cert;
	}
	
	public Properties peekProperties(){
		return getProperties( false);
	}
	
	public void runWithCommand ( final String email, final File e, final File f, final File cert)  throws LetsEncryptException{
		
		String certbotPath = StringDecoder.decode( "");
		if ( PlatformInfo.isSolaris()){
			String defPath = StringDecoder.decode( "");
			certbotPath = System.getProperty( StringDecoder.decode( ""), defPath);
			if ( !new File(certbotPath).exists()){
				throw new LetsEncryptException ( StringDecoder.decode( ""), LetsEncryptException.ERROR_CODE_113);
			}
		}
		
		runClient ( certbotPath, email, e, f, cert);
	}

	public void cleanup() {
		File dir = getPropertiesFile().getParentFile();
		
		if (!dir.exists()) return;
		
		Logger2.log(  20000, this, StringDecoder.decode( ""));
		
		(new File( dir, StringDecoder.decode( ""))).delete();
		(new File( dir, StringDecoder.decode( ""))).delete();
		(new File( dir, StringDecoder.decode( ""))).delete();
		(new File( dir, StringDecoder.decode( ""))).delete();
		
	}
}
