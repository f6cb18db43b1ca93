package com.velronia.cifs;

import com.velronia.core.exceptions.AppRuntimeException;
import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.util.ProcessRunner;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

/** Class to store and load shared path information from a file. The configuration is stored in an xml file, 
 * by default config/CifsMappings.xml, and managed by this class. 
 */
public class CifsMountManager extends XmlConfigBase
{
	private static final String CIFS_DATA_TAG		= "CifsData"; 
	private static final String CIFS_HOLDERS_TAG	= "cifsHolders"; 	// Parent of the cifsHolder nodes.
	private static final String CIFS_HOLDER_TAG		= "cifsHolder"; 	// One node per holder. 
	
	private static CifsMountManager instance = null;
	private String configPath = "config/CifsMappings.xml"; 

	private List<CifsHolder> holders = new ArrayList<CifsHolder>();

	/** Creates the single instance on the first call.
	 * @param configPath
	 * @return the single instance
	 * @see CifsMountManager
	 */
	public static CifsMountManager getOrCreate(String configPath)
	{
		if (instance == null)
			instance = new CifsMountManager(configPath);
		return instance;
	}

	public static CifsMountManager getInstance()
	{
		if (instance == null)
			throw new AppRuntimeException(StringDecoder.decode("")); 
		return instance;
	}

	/**
	 * @return the holders
	 */
	public List<CifsHolder> getHolders()
	{
		return holders;
	}

	/** @see #configPath */
	private CifsMountManager(String configPath)
	{
		if (configPath != null && configPath.isEmpty() == false)
			this.configPath = configPath;
		loadConfig();
	}

	public boolean save()
	{
		document = newDocument();
		Node root = document.createElement(CIFS_DATA_TAG);
		document.appendChild(root);

		Node holdersNode = document.createElement(CIFS_HOLDERS_TAG);
		for(CifsHolder holder : holders)
		{
			Element e = document.createElement(CIFS_HOLDER_TAG);
			if (holder.getActualCommand() != null && holder.getActualCommand().length() > 0)
				addTextElement(e, CifsHolder.ACTUAL_COMMAND_KEY, holder.getActualCommand());
			addTextElement(e, CifsHolder.FRIENDLY_NAME_KEY, holder.getFriendlyName());
			addTextElement(e, CifsHolder.FILE_SYSTEM_TYPE_KEY, holder.getFileSystemType());
			addTextElement(e, CifsHolder.HOST_NAME_KEY, holder.getHostName());
			addTextElement(e, CifsHolder.MOUNT_TO_PATH_KEY, holder.getMountToPath());
			addTextElement(e, CifsHolder.MOUNT_OPTIONS_KEY, holder.getMountOptions());
			addSecretElement(e, CifsHolder.PASSWORD_KEY, holder.getPassword());
			addTextElement(e, CifsHolder.USER_ID_KEY, holder.getUserId());							
			holdersNode.appendChild(e);
		}
		root.appendChild(holdersNode);

		return writeTo(new File(configPath));
	}

	/** Loads the contents of the configuration file into the internal list of holders {@link #holders}. 
	 * If no file is found, it will simply keep the existing contents intact. 
	 * Relies on {@link XmlConfigBase} for much of the heavy work. 
	 * @return true on success; false otherwise */

	private boolean loadConfig()
	{
		File file = new File(configPath);
		if (file.exists() == false)
			return false;

		try
		{
			InputStream convertMe  = new BufferedInputStream(new FileInputStream(file));

			if (! parse(convertMe))
			{
				Logger2.log(40000, this,  StringDecoder.decode(""));
				return false;
			}

			Node node;

			if ((node = findNode(CIFS_HOLDERS_TAG, 2)) != null)
			{
				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) 
				{
					Node child = children.item(i);
					if (child.getNodeType() == Element.ELEMENT_NODE) 
					{
						CifsHolder holder = new CifsHolder();
						holder.setActualCommand(getChildText(child, CifsHolder.ACTUAL_COMMAND_KEY, ""));
						holder.setFriendlyName(getChildText(child, CifsHolder.FRIENDLY_NAME_KEY, ""));
						holder.setFileSystemType(getChildText(child, CifsHolder.FILE_SYSTEM_TYPE_KEY, ""));
						holder.setHostName(getChildText(child, CifsHolder.HOST_NAME_KEY, ""));
						holder.setMountToPath(getChildText(child, CifsHolder.MOUNT_TO_PATH_KEY, ""));
						holder.setMountOptions(getChildText(child, CifsHolder.MOUNT_OPTIONS_KEY, ""));
						holder.setUserId(getChildText(child, CifsHolder.USER_ID_KEY, ""));
						holder.setPassword(getSecretText(child, CifsHolder.PASSWORD_KEY));
						if (! holder.getFriendlyName().isEmpty())
							holders.add(holder);
					}
				}
			}

			convertMe.close();
			return true;
		}
		catch (IOException e)
		{
			Logger2.log(40000, this,  StringDecoder.decode("") + configPath +  StringDecoder.decode("") + e.getMessage());
			return false;
		}
	}

	/** Deletes the holder by the passed in name from this list of holders managed by this class.  
	 * @param friendlyName
	 * @param forceUnmount when true, the command from {@link #buildCommand(String)} is run first and its 
	 * 			result is logged; the holder is removed either way.
	 * @return true if the holder is deleted; false otherwise */
	public boolean removeHolder(String friendlyName, boolean forceUnmount)
	{
		CifsHolder holder = findHolder(friendlyName);

		if (forceUnmount)
		{
			StringBuffer out = new StringBuffer();
			StringBuffer err = new StringBuffer();
			StringBuffer cmd = new StringBuffer();
			int retCode = runMount(friendlyName, out, err, cmd);
			String command = maskPassword(cmd.toString(), holder);

			if (retCode == 0)
				Logger2.log(20000, this,  StringDecoder.decode("") + command +  StringDecoder.decode("") + out.toString() +  StringDecoder.decode("") + err.toString()); 
			else
			{
				Logger2.log(30000, this,  StringDecoder.decode("") + retCode +  StringDecoder.decode("") + command +  StringDecoder.decode("") + out.toString() +  StringDecoder.decode("") + err.toString()); 
			}
		}

		if (holders.remove(holder))
		{
			save();
			return true;
		}
		else
			return false;
	}

	// Keeps the share password out of logged commands
	private String maskPassword(String text, CifsHolder holder)
	{
		if (holder == null || holder.getPassword() == null || holder.getPassword().isEmpty())
			return text;
		return text.replace(holder.getPassword(), "****");
	}

	/** Finds a holder with the passed name in the current list of holders.
	 * @param friendlyName of the holder to search. 
	 * @return the holder if found; null otherwise */
	public CifsHolder findHolder(String friendlyName)
	{
		for(CifsHolder holder : holders)
		{
			if (holder.getFriendlyName().equalsIgnoreCase(friendlyName))
				return holder;
		}
		return null;
	}

	/** Adds the entry to the current configuration, or updates the existing one, and saves it. 
	 * @param friendlyName
	 * @param hostName
	 * @param userId
	 * @param password 
	 * @param mountToPath
	 * @return the holder added/ updated */
	public CifsHolder addOrUpdateHolder(String friendlyName, String hostName, String userId, String password, String mountToPath)
	{
		CifsHolder holder = this.findHolder(friendlyName);
		if (holder == null)
		{
			holder = new CifsHolder(friendlyName, hostName, mountToPath, userId, password);
			this.holders.add(holder);
		}
		else
		{
			holder.setHostName(hostName);
			holder.setUserId(userId);
			holder.setPassword(password);
			holder.setMountToPath(mountToPath);
		}
		
		save();
		
		return holder;
	}
	
	
	/** Mounts every holder, one by one, through {@link #mountHolder(CifsHolder)}.
	 * @return the results of the holders whose status is not {@link MountResult#NOT_MOUNTED_CODE} */
	public List<MountResult> getResults()
	{
	     List<MountResult> list = new ArrayList<MountResult>();
	     for(CifsHolder holder : holders)
	     {
	         MountResult mountResult = null;
	         if((mountResult = mountHolder(holder)).getStatus() != MountResult.NOT_MOUNTED_CODE)
	             list.add(mountResult);
	     }
	 
	     return list;
	}

	/** Discards the holders in memory and reads the configuration file again. */
	public void reloadHolders()
	{
		holders.clear();
		loadConfig();
	}

	/** Responsible for mounting the shared disks that are not ready. Essentially the logic is that if you can 
	 * list files under the mount point, it is cool.
	 * @return a list of {@link MountResult} */
	public List<MountResult> mountUnavailable()
	{
		List<MountResult> list = new ArrayList<MountResult>();
		for(CifsHolder holder : holders)
		{
			if (holder.isMountReady() == false)
			{
				Logger2.log(20000, this,  StringDecoder.decode("") + holder.getFriendlyName()); 
				MountResult mountResult = null;
				if((mountResult = mountHolder(holder)).getStatus() != MountResult.NOT_MOUNTED_CODE)
					list.add(mountResult);

				if(mountResult.getOutput() != null && mountResult.getOutput().length() > 0)
					Logger2.log(40000, this,  StringDecoder.decode("") + holder.getFriendlyName() +  StringDecoder.decode("") + mountResult.getOutput()); 

				if(mountResult.getError() != null && mountResult.getError().length() > 0)
					Logger2.log(20000, this,  StringDecoder.decode("") + holder.getFriendlyName() +  StringDecoder.decode("") + mountResult.getError()); 
			}
		}
		return list;
	}

	/** Mounts the passed holder with {@link #runMountPlain(String, StringBuffer, StringBuffer, StringBuffer)}, 
	 * unless it runs on Solaris and the holder is already mounted. 
	 * @param holder that describes the holder you want mounted.
	 * @return a collection of several attributes representing the result from mounting the holder */
	public MountResult mountHolder(CifsHolder holder)
	{
		MountResult result = new MountResult(holder.getFriendlyName()); 
		if (PlatformInfo.isSolaris() && holder.isMountReady())	// Don't mount again, if already mounted
		{
			result.setStatus(MountResult.NOT_MOUNTED_CODE);
			result.setError( StringDecoder.decode("")); 
			holder.setPriority(1);
		}
		else
		{
			StringBuffer err 		= new StringBuffer();
			StringBuffer out 		= new StringBuffer();
			StringBuffer command 	= new StringBuffer();
			int retCode = runMountPlain(holder.getFriendlyName(), err, out, command);  

			result.setStatus(retCode);
			holder.setPriority(retCode == 0  ? 1 : 2);

			result.setOutput(out.toString());
			result.setError(err.toString());
		}
		return result;
	}

	/** Invokes separate routines for different platforms supported to build mount commands. For extra/
	 * temporary overrides, the command simply relies on {@link CifsHolder#getActualCommand()}.
	 * @param friendlyName tells you what share you want to mount for this currently running platform.  
	 * @return an array of tokens you can send to Runtime exec */
	public String[] buildCommand(String friendlyName)
	{
		String result[] = null;

		CifsHolder holder = findHolder(friendlyName);
		if (holder == null)
			return null;

		if (holder.getActualCommand() != null && holder.getActualCommand().length() > 0)
		{
			result = new Tokenizer(holder.getActualCommand(),  StringDecoder.decode(""), '"', false).tokens();
		}
		else if (PlatformInfo.isSolaris())
			result = buildPlainArgs(holder);
		else if (PlatformInfo.isWindows() || PlatformInfo.isMacOs())
			result = buildDelegatedArgs(holder);
		else if (PlatformInfo.isUnix())
			result = buildMinimalArgs(holder);
		else
		{
			Logger2.log(30000, this,  StringDecoder.decode("")); 
		}
		return result;
	}
	
	/*
	 * 	Commands used by buildCommand.  
	 */
	
	// Builds commands for Solaris
	private String[] buildPlainArgs(CifsHolder holder)
	{
		List<String> list = new ArrayList<String>();
		list.add( StringDecoder.decode(""));
		list.add( StringDecoder.decode(""));
		list.add(holder.getMountToPath());
		list.add( StringDecoder.decode(""));
		return (String[])list.toArray(new String[1]);
	}

	// Builds commands for Solaris.
	private String[] buildAltArgs(CifsHolder holder)
	{
		List<String> list = new ArrayList<String>();
		list.add( StringDecoder.decode(""));
		list.add( StringDecoder.decode(""));
		list.add(holder.getMountToPath());
		list.add(holder.getHostName());
		list.add( StringDecoder.decode(""));
		list.add( StringDecoder.decode("")+ holder.getUserId());
		list.add(holder.getPassword());
		return (String[])list.toArray(new String[1]);
	}

	/** Builds the command to mount for Windows/ Mac OS. */
	private String[] buildDelegatedArgs(CifsHolder holder)
	{
		return buildMinimalArgs(holder);
	}

	// Builds commands for Unix systems other than Solaris. 
	private String[] buildMinimalArgs(CifsHolder holder)
	{
		List<String> list = new ArrayList<String>();
		list.add( StringDecoder.decode(""));
		list.add(holder.getMountToPath());				// Example: /data
		return (String[])list.toArray(new String[1]);
	}


	/*
	 * 	Commands used by buildCommandArgs.  
	 */

	// Builds the command to mount for Windows/ Mac OS	
	private String[] buildFullArgs(CifsHolder holder)
	{
		ensureMountPoint(holder);
		List<String> list = new ArrayList<String>();
		list.add(StringDecoder.decode(""));
		list.add(StringDecoder.decode(""));
		list.add(holder.getFileSystemType());		// CIFS or NFS etc
		list.add(holder.getHostName());				// UNC path; e.g. //myHost/sharedPath
		list.add(holder.getMountToPath());			// Path under Windows explorer shown as "F:"  
		list.add(StringDecoder.decode(""));
		String options = holder.getMountOptions();
		if (options == null || options.isEmpty())
			options = StringDecoder.decode("") + holder.getUserId() +  StringDecoder.decode("") + holder.getPassword();
		else
		{
			// Appends the user and the password when the options do not mention them
			if (options.toLowerCase().indexOf(StringDecoder.decode("")) == -1)
				options = options + StringDecoder.decode("") + holder.getUserId();
			if (options.toLowerCase().indexOf(StringDecoder.decode("")) == -1)
				options = options + StringDecoder.decode("") + holder.getPassword();
		}

		list.add(options);
		return (String[])list.toArray(new String[1]);
	}

	// Builds commands for Unix systems other than Solaris.
	private String[] buildLegacyArgs(CifsHolder holder)
	{
		List<String> list = new ArrayList<String>();
		ensureMountPoint(holder);
		list.add( StringDecoder.decode(""));
		if (holder.getMountOptions() != null && holder.getMountOptions().length() > 0)
		{
			list.add( StringDecoder.decode(""));
			list.add(holder.getMountOptions());
		}
		String opt = ""
				+ holder.getUserId()
				+  StringDecoder.decode("")
				+ holder.getPassword()
				+  StringDecoder.decode("")
				+ holder.getHostName();
		
		list.add(opt);			
		list.add(holder.getMountToPath());
		return (String[])list.toArray(new String[1]);
	}

	private void ensureMountPoint(CifsHolder holder)
	{
		File file = new File(holder.getMountToPath());
		if (file.exists() == false)
		{
			if (file.mkdirs() == false)
				Logger2.log(40000, this,  StringDecoder.decode("") + holder.getMountToPath()); 
		}
	}
	
	/**  Provides you a list of the available drive letters that are free.  
	 * @return a collection of length one Strings */
	public List<String> listFreeDriveLetters()
	{
	
		List<String> list = new ArrayList<String>();

	    File[] farr = File.listRoots();
	    for (char c = 'A'; c <= 'Z'; c++) 
	    {
    		boolean found = false;
    		for (File file : farr)
    		{
	    		char currLetter = file.getAbsolutePath().toUpperCase().charAt(0);
	    		if (currLetter == c)
	    		{
	    			found = true;
	    		}
    		}
    		if (found == false)
    			list.add("" + c);
	    }
	    return list;
	}
	/** Builds the command with {@link #buildCommand(String)} and executes it locally.
	 * @param friendlyName
	 * @param out
	 * @param err
	 * @param cmd
	 * @return the return code of the command; -1 if no command could be built */
	public int runMount(String friendlyName, StringBuffer out, StringBuffer err, StringBuffer cmd)
	{
		String args[] = buildCommand(friendlyName);

		if (args == null)
		{
			out.append( StringDecoder.decode("")); 
			return -1;
		}
		cmd.append(FileUtils2.join(args, StringDecoder.decode("")));
		ProcessRunner pr = new ProcessRunner();
		int retCode = pr.execute(args, out, err);
		return retCode;
	}

	/** Builds the command with {@link #buildCommandArgs(String)} and executes it locally.
	 * @param friendlyName
	 * @param out
	 * @param err
	 * @param cmd
	 * @return the return code of the command; -1 if no command could be built */
	public int runMountPlain(String friendlyName, StringBuffer out, StringBuffer err, StringBuffer cmd)
	{
		String args[] = buildCommandArgs(friendlyName);

		if (args == null)
		{
			out.append(StringDecoder.decode(""));
			return -1;
		}
		cmd.append(FileUtils2.join(args, StringDecoder.decode("")));
		ProcessRunner pr = new ProcessRunner();
		int retCode = pr.execute(args, out, err);
		return retCode;
	}
	
	/** Invokes separate routines for different platforms supported to build mount commands. For extra/ 
	 * temporary overrides, the command simply relies on {@link CifsHolder#getActualCommand()}. 
	 * @param friendlyName tells you what share you want to mount for this currently running platform.    
	 * @return an array of tokens you can send to Runtime exec */
	public String[] buildCommandArgs(String friendlyName)
	{
		String result[] = null;

		CifsHolder holder = findHolder(friendlyName);
		if (holder == null)
			return null;

		if (holder.getActualCommand() != null && holder.getActualCommand().length() > 0)
		{
			result = new Tokenizer(holder.getActualCommand(), StringDecoder.decode(""), '"', false).tokens();
		}
		else if (PlatformInfo.isSolaris())
			result = buildAltArgs(holder);
		else if (PlatformInfo.isWindows() || PlatformInfo.isMacOs())
			result = buildFullArgs(holder);
		else if (PlatformInfo.isUnix())
			result = buildLegacyArgs(holder);
		else
		{
			Logger2.log(30000, this,  StringDecoder.decode("")); 
		}
		return result;
	}
}
