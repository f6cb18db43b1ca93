/*
 * Holds the allowed client address entries in a file under the server configuration directory,
 * handled through FileBackedList, behind a lazily created singleton. containsUser answers false
 * when the file is absent. Otherwise it calls needsReload and checks the address against each
 * stored entry with IpAddressUtils.isAddressMatch.
 */
package com.velronia.wefmanager.servlet;

import com.velronia.sradef.model.ServerSettings;
import com.velronia.util.FileBackedList;
import com.velronia.dns.IpAddressUtils;

import java.io.File;
import java.util.Iterator;

import unnamed.StringDecoder;

public class UserRegistry 
	extends FileBackedList
{			
	private static UserRegistry instance = null;
	
    public static UserRegistry getInstance(){
        if (instance == null) instance = new UserRegistry();   
        return instance;
    }

	@Override
	protected File getFile() {
	    File f = new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode( "" ) );
		return f;
	}

	private UserRegistry(){
		super(false, false, false);
	}

	
	@Override
    protected String getHeader() 	{
    	return StringDecoder.decode("");  //$NON-NLS-1$
	}

	public boolean containsUser(String requestorsIp)
	{
		// With no registry file, validateUser rejects every non-local client.
		if (getFile().exists() == false){
			return false;		/* Without a registry file no address is listed */
		}
    	needsReload();
		Iterator<String>	iter;
		
		iter		= getItems(false).iterator();
		while ( iter.hasNext()){
			String 	entry	= iter.next();
			// The first entry that matches ends the search with true.
			if (IpAddressUtils.isAddressMatch(requestorsIp, entry)){
				return true;
			}
		}
		
		return false;
	}

}
