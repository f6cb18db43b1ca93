package com.velronia.letsencrypt;

import com.velronia.util.PlatformInfo;
import com.velronia.app.util.ProcessRunner;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexUtils;
import unnamed.StringDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class OpenSSLVersionChecker {
	private static final String LOG_TAG = "OpenSSLVersionChecker";
	/**
	 * Returns 1 or 3 depending on the version found, 1000 for any other version,
	 * -1 if the path does not exist on this platform, -2 if the command fails
	 * and -3 if no version could be recognized
	 * @param path
	 */
	public int checkVersion(String path){
		if ( !new File( path).exists()){
			if ( PlatformInfo.isSolaris()){
				Logger2.log( 10000, LOG_TAG, path + StringDecoder.decode( ""));
				return -1;
			}
		}
		ProcessRunner lee = new ProcessRunner ();
		
		ByteArrayOutputStream sct = new ByteArrayOutputStream ();
		ByteArrayOutputStream sce = new ByteArrayOutputStream ();

		int ret = lee.execute( new String[] {path, StringDecoder.decode( "")}, sct, sce, null, null, 0);
		// Wait before reading the captured output
		try {
			Thread.sleep( 2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String out = new String ( sct.toByteArray());
		String err = new String ( sce.toByteArray());
		
		Logger2.log( 10000, LOG_TAG, new StringBuilder( StringDecoder.decode( ""))
				.append( out)
				.append( StringDecoder.decode( ""))
				.toString());		
		
		Logger2.log( 10000, LOG_TAG, new StringBuilder( StringDecoder.decode( ""))
				.append( err)
				.append( StringDecoder.decode( ""))
				.toString());
		
		if ( ret == 0){
			
			String v = RegexUtils.extractFirst( out, StringDecoder.decode( ""));
			
			if ( v == null || v.length() == 0){
				
				Logger2.log( 10000, LOG_TAG, new StringBuilder( StringDecoder.decode( ""))
						.append( out)
						.append( StringDecoder.decode( ""))
						.append( err)
						.append( StringDecoder.decode( ""))
						.toString());
				
				return -3;
			}
			if ( v.toLowerCase().startsWith( StringDecoder.decode( ""))){
				v = v.substring( StringDecoder.decode( "").length());
				if ( v.startsWith( StringDecoder.decode( ""))) return 1;
				if ( v.startsWith( StringDecoder.decode( ""))) return 3;
				return 1000;
			}
			return -3;
		}
		
		Logger2.log( 10000, LOG_TAG, new StringBuilder( StringDecoder.decode( ""))
				.append( path)
				.append( StringDecoder.decode( ""))
				.append( ret)
				.toString());
		
		return -2;	//Any other error
	}
}
