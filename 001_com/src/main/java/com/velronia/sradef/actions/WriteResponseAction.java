/*
 * Looks up a domain name given as a request parameter through NameResolver and writes the result
 * string as the raw response body; with no parameter an error message is shown instead.
 */
package com.velronia.sradef.actions;

import com.velronia.dns.NameResolver;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;

import java.io.IOException;
import java.io.OutputStream;

import unnamed.StringDecoder;

public class WriteResponseAction extends AbstractPage{

	@Override
	public boolean process(){

		String domain = request.getParameter("");
		if (domain == null){
			showMessage(StringDecoder.m(""), StringDecoder.m(""));
			return true;
		}

		NameResolver resolver = new NameResolver();
		String result = resolver.lookup(domain, null);

		response.setContentType("");
		OutputStream out;
		try{
			out = response.getOutputStream();
			// getBytes uses the platform default charset, so any non-ASCII result depends on the
			// server's locale.
			out.write(result.getBytes());
			out.flush();
		}catch(IOException e){
			Logger2.log(40000,this, e.getMessage(), e);
		}

		return true;
	}
}
