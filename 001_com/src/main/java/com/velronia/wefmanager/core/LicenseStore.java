package com.velronia.wefmanager.core;

import com.velronia.sradef.model.ServerSettings;
import com.velronia.util.FileEncryptor2;
import com.velronia.util.FileUtils;
import com.velronia.util.NetworkUtils;
import com.velronia.core.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

import unnamed.StringDecoder;

public class LicenseStore 
{
	private static LicenseStore instance = null;
	private final static String ENCRYPTION_KEY_PROP = "encryptionKey";
	private final static String CREATION_DATE_PROP = "creationDate";
	private final static String HOST_NAME_PROP = "hostName";
	private final static String PAYLOAD_TAG = FileUtils.sanitize(StringDecoder.decode(""));
	private String encryptionKey;
	private long creationDate;
	private String hostName;
	private boolean loaded;
	public void setEncryptionKey (String encryptionKey)
	{
		this.encryptionKey = encryptionKey;
	}
	public void setCreationDate (long creationDate)
	{
		this.creationDate = creationDate;
	}
	public File getStoreFile ()
	{
		return new File(
				ServerSettings.getInstance().getConfigFilePath(), 
				StringDecoder.decode("")
				);
	}
	
	private String generateKey ()
	{
		String seedString = FileUtils.randomString(16);
		StringBuffer sb = new StringBuffer ();
		// Every '1' of the random string is replaced with '2'
		for(int i=0; i<seedString.length(); i++)
		{
			if(seedString.charAt(i) == '1')
			{
				sb.append('2');
			}
			else
			{
				sb.append(seedString.charAt(i));
			}
		}
		return sb.toString();
	}
	private void save (File file)
	{
		Properties props = new Properties ();
		props.put(ENCRYPTION_KEY_PROP, generateKey());
		props.put(CREATION_DATE_PROP, "" + System.currentTimeMillis());
		props.put(HOST_NAME_PROP, resolveHostName() + "");
		
		ByteArrayOutputStream fos = new ByteArrayOutputStream ();
		try
		{
			props.storeToXML(fos, StringDecoder.decode(""), "UTF-8"); 
			String template = fos.toString("UTF-8"); 
			FileUtils.writeFile(file, FileEncryptor2.encryptString(template, PAYLOAD_TAG));
			
			Logger2.log(20000, this, StringDecoder.decode("") + file);
			
			AlertNotifier.getInstance().sendSystemInfo();
		}
		catch(Exception e)
		{
			Logger2.log(40000, this, StringDecoder.decode("") 
					+ e.getMessage());
		}
	}
	private void load ()
	{
		try
		{
			String content = readStore ();
			if(content == null || content.isEmpty())
			{
				AlertNotifier.getInstance().sendStatusReport();
				return;
			}
			Properties props = new Properties ();
			props.loadFromXML(FileUtils.toInputStream(content));
			encryptionKey = props.getProperty(ENCRYPTION_KEY_PROP);
			creationDate = Long.parseLong(props.getProperty(CREATION_DATE_PROP));
			hostName = props.getProperty(HOST_NAME_PROP);
			loaded = true;
		}
		catch(Exception e)
		{
			Logger2.log(50000, this, StringDecoder.decode("") + e.getMessage());
		}
	}
	private LicenseStore ()
	{
		load ();
	}
	public String getEncryptionKey ()
	{
		if(encryptionKey == null || encryptionKey.isEmpty())
		{
			Logger2.log(40000, this, 
					StringDecoder.decode(""));
		}
		return encryptionKey;
	}
	public String getHostName ()
	{
		return hostName;
	}
	private String resolveHostName () 
	{
		String hName = NetworkUtils.getHostName2();
		if(hName != null && !hName.isEmpty())
		{
			return hName;
		}
		return StringDecoder.decode("");
	}
	public String readStore () 
	{
		File file = getStoreFile();
		if(!file.exists())
		{
			save (file);
		}
		
		if(!file.exists())
		{
			Logger2.log(50000, this, StringDecoder.decode(""));
			return ""; 
		}
		String payLoad = null;
		try
		{
			payLoad = FileUtils.readFile(file, "UTF-8"); 
			payLoad = FileEncryptor2.decryptText(payLoad, PAYLOAD_TAG);
		}
		catch(Exception e)
		{
			Logger2.log(40000, this, StringDecoder.decode("") 
					+ e.getMessage());
			return ""; 
		}
		return payLoad;
	}
	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}
	public boolean isLoaded ()
	{
		return this.loaded;
	}
	public long getCreationDate() 
	{
		return creationDate;
	} 
	
	public static LicenseStore getInstance ()
	{
		if(instance == null)
		{
			instance = new LicenseStore ();
		}
		return instance;
	}
}
