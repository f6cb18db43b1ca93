package com.velronia.smtp.tls;

import com.velronia.dns.ProtocolLevel;

import unnamed.StringDecoder;

/**
 * Three single digits read from fixed positions of a string.
 * The result is valid only when the major digit is 2, 4 or 5.
 * 
 *
 */
public class ProtocolVersion {

	
	boolean valid;
	private int major, minor, patch;
	
	
	/**
	 * Maps the major digit to its level
	 */
	public ProtocolLevel getCategory(){
		if (major == 2){
			return ProtocolLevel.SUCCESS;
		}else if (major == 4){
			return ProtocolLevel.TRANSIENT_FAILURE;
		}else if (major == 5){
			return ProtocolLevel.PERMANENT_FAILURE;
		}else{
			return ProtocolLevel.OTHER;
		}
	}
	
	/**
	 * @return whether the string was parsed successfully
	 */
	public boolean isValid(){
		return valid;
	}
	
	/**
	 * Constructor
	 * @param version The string to parse
	 */
	public ProtocolVersion(String version){
		parseVersion(version);
	}
	
	public void setMajor(int major){
		this.major = major;
	}
	
	public void setMinor(int minor) {
		this.minor = minor;
	}
	
	public void setPatch(int patch) {
		this.patch = patch;
	}
	
	public int getMajor() {
		return major;
	}

	
	public void setValid(boolean valid) {
		this.valid = valid;
	}



	public int getMinor() {
		return minor;
	}


	public int getPatch() {
		return patch;
	}

	private void parseVersion(String version){
		
		if (version == null){
			return;
		}
		
		version = version.trim();
		
		String prefix = StringDecoder.decode("");
		
		if (version.length() < prefix.length()){
			return;
		}
		
		if (!version.substring(0, prefix.length()).matches(StringDecoder.decode(""))){
			return;
		}
		
		try{

			major = Integer.parseInt(new StringBuilder().append(version.charAt(4)).toString()); 
			patch = Integer.parseInt(new StringBuilder().append(version.charAt(6)).toString());
			minor = Integer.parseInt(new StringBuilder().append(version.charAt(8)).toString());
			
			if (major == 2){
				
			}else if (major == 4){
				
			}else if (major == 5){
				
			}else{
				return;
			}
			
			valid = true;
			
		}
		catch (NumberFormatException nfe){
			return;
		}
		
	}
	
}
