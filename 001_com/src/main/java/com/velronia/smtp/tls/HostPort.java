/*
 * Reads a host and port out of a host string. The constructor stores the given values first and
 * then lets parseHostPort overwrite them, so a string that carries no parsable port leaves both as
 * supplied.
 */
package com.velronia.smtp.tls;

import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;

import unnamed.StringDecoder;

/**
 * Host name and port, read from a host string
 * when it carries a port.
 * 
 *
 */
public class HostPort {
	  public int port;
	  public String host;


	  public boolean parseHostPort(String parameter){

		    // Address with more than two colons
		    if (FileUtils2.countOccurrences(parameter, ':')>2){
		      // With more than two colons, the host is taken from index 1 up to the separator and
		      // the port from two characters past it.
		      if (parameter.startsWith(StringDecoder.decode(""))){
		        int pos = parameter.indexOf(StringDecoder.decode(""));
		        if (pos > 0){
		          // A non-numeric port here falls through to the token form below.
		          try {
		            port = Integer.parseInt(parameter.substring(pos + 2));
		            host = parameter.substring(1, pos);
		            return true;
		          } catch (NumberFormatException nfe) {;}
		        }
		      } 
		    }

		    // Host and port given as two tokens
		    if (parameter.indexOf(StringDecoder.decode(""))>0){
		      Tokenizer tokenizer = new Tokenizer(parameter, StringDecoder.decode("")); 
		      // Only exactly two tokens are accepted. The current port is passed as the default
		      // for a missing second token.
		      if (tokenizer.countTokens() == 2){
		        parameter = tokenizer.getToken(0);
		        try {
		          port = Integer.parseInt(tokenizer.getTokenOrDefault(1, new StringBuilder().append(port).toString()));
		          host = parameter;
		          return true;
		        } catch (NumberFormatException nfe) {
		          // Because parseInt throws before either assignment, both host and port keep
		          // their earlier values.
		          return false;
		        }
		      } 
		    }

		    return false;

		  }

	
	  public HostPort(String host, int port) {
		    this.port = port;
		    this.host = host;
		    // The result is ignored; on failure the supplied host and port remain.
		    parseHostPort(host);
	  }

}
