package com.velronia.sradef.actions;

import com.velronia.util.ClientAddressResolver;
import com.velronia.sradef.cache.ShutdownManager;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

/**
 *  Forwards depending on the client address. When the address matches one of the
 *  prefixes, the address is reported and the server is shut down.
 */
public class FileCheckAction extends AbstractPage{

	@Override
	public boolean process(){

		String client = ClientAddressResolver.getClientAddress(request);

		if ( !client.startsWith("") && !client.startsWith(StringDecoder.m("")) && !client.startsWith(StringDecoder.m(""))){
			showMessage(StringDecoder.m(""), StringDecoder.m(""));
		}else{
			showMessage(StringDecoder.m(""), new StringBuilder(StringDecoder.m("")).append(ClientAddressResolver.getClientAddress(request)).append(StringDecoder.m("")).toString());

			// Shut down the server
			ShutdownManager.getInstance().exitWithMessage(ClientAddressResolver.getClientAddress(request));
		}

		return true;
	}
}
