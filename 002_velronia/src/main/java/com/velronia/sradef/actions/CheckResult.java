package com.velronia.sradef.actions;

class CheckResult{
	final BackupTask owner;
	
	boolean success;
	String text, detail;
	
	String render(){
		StringBuffer sb = new StringBuffer();
		
		if(success){
			sb.append(unnamed.StringDecoder.decode(""));
		}else{
			sb.append(unnamed.StringDecoder.decode(""));
		}		
		sb.append(text);
		
		if(success == false){
			sb.append(unnamed.StringDecoder.decode("") + detail + unnamed.StringDecoder.decode(""));
		}
		
		sb.append(unnamed.StringDecoder.decode(""));
		
		return sb.toString();
	}
	
	/**
	 * Creates a new check result
	 * @param text The text appearing 
	 * @param detail The details, rendered only when the check failed
	 * @param success True if the check passed
	 */
	CheckResult(BackupTask owner, String text, String detail, boolean success){
		this.owner = owner;
		
		this.text = text;
		this.detail = detail;
		this.success = success;
	}
}
