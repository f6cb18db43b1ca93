package com.velronia.wefmanager.core;

import com.velronia.util.FileUtils;
import com.velronia.util.NetworkUtils;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import unnamed.StringDecoder;

public class UsageReporter {

	private Hashtable<String, Long> lastSent;	
	private static UsageReporter instance = null;
	
	private UsageReporter(){
		lastSent = new Hashtable<String, Long>();
	}
	
	/**
	 * Logs and sends a usage report for the given archive root. A report is
	 * sent at most once every ten minutes.
	 * @param archiveRoot
	 */
    public void reportUsage( File archiveRoot){
    	
    	// Key under which the time of the last report is kept. 
    	String sRoot = StringDecoder.decode("");    	

    	// Determine if a report was sent out just recently. 
    	Long lastSentOn = null;
    	if((lastSentOn = (Long)this.lastSent.get(sRoot)) != null && lastSentOn > (System.currentTimeMillis() -  10 * 60 * 1000))
    		return;
    	else
    		this.lastSent.put(sRoot, new Long(System.currentTimeMillis()));

    	purgeOldEntries();
    	
    	Logger2.log(10000, StringDecoder.decode(""), StringDecoder.decode(""));

		StringBuffer body = new StringBuffer();
		body
			.append(StringDecoder.decode(""))  
			.append(StringDecoder.decode(""))
			.append(FileUtils.formatBytes(  archiveRoot.getFreeSpace() )                              ) // Free disk space
			.append(StringDecoder.decode("") + archiveRoot.getAbsolutePath()    ) // Folder
			.append(StringDecoder.decode("")).append(StringDecoder.decode("")) 
			.append(NetworkUtils.getHostName2()		) // Host Name
			.append(StringDecoder.decode("")                )
			.append(NetworkUtils.getLocalIpAddress() 	) // Host IP
			.append(StringDecoder.decode(""));
		
		sendReport(StringDecoder.decode(""), body.toString());
    }
    
    public boolean sendReport(String subject, String content){
    	EmailSender sender = new EmailSender();
    	final int SEND_FAILED = 3;
    	if(sender.sendAdminEmail(Settings.getInstance().getString(""), subject, content) == SEND_FAILED) { 
    		Logger2.log(40000, this, StringDecoder.decode("")); 
    		return false;
    	}
    	
    	return true;
    }
    
	public static UsageReporter getInstance(){
		if(instance == null)
			instance = new UsageReporter();
		
		return instance;
	}
	
	private void purgeOldEntries(){
		
		Enumeration<String> list = lastSent.keys();
		List<String> toDelete = new ArrayList<String>();
		Long lastSentOn = null;
		String key;
		while(list.hasMoreElements()){
			key = (String)list.nextElement();
			if((lastSentOn = (Long)this.lastSent.get(key)) != null && lastSentOn < (System.currentTimeMillis() - 60 * 60 * 1000))
				toDelete.add(key);
		}
		
		// Now delete all the keys that have not been used in the last hour. 
		for(int i = 0; i < toDelete.size(); i++)
			lastSent.remove(toDelete.get(i));
	}
}
