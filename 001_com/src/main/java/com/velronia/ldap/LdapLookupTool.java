package com.velronia.ldap;

import java.util.List;

import javax.naming.CommunicationException;

import com.velronia.errors.AppException;
import unnamed.StringDecoder;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * A Simple tool to lookup an LDAP record. Used for debugging purposes
 */
public class LdapLookupTool {
    
	private static void printUsage() {
		System.out.println(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode(""));
        System.out.println();
        System.out.println(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode(""));
	}
	
	private static void runLookup(String serverUrl, String bindPrincipal, String baseDn, String providerType, String bindName, String bindPassword) throws AppException {
		
		LdapService factory;
		if (providerType != null && !providerType.equalsIgnoreCase(StringDecoder.decode(""))) {
			if (providerType.equalsIgnoreCase(StringDecoder.decode(""))) {
				factory = ProviderFactory.getInstance().getProvider(ProviderType.ALTERNATE);
				System.out.println(StringDecoder.decode(""));
			} else {
				factory = ProviderFactory.getInstance().getProvider(ProviderType.DIRECTORY);
				System.out.println(StringDecoder.decode(""));
				((LdapDirectory) factory).configure("uid", "", "");
			}
        } else {
        	factory = ProviderFactory.getInstance().getProvider(ProviderType.DEFAULT);
        	System.out.println(StringDecoder.decode(""));
        }
		
        List<String> baseDns = null;
		if (baseDn == null || bindName == null) {
	        for (String source: (baseDns = factory.listBaseDns(serverUrl))) {
	        	System.out.println(source);
	        }
		}
		
        if (baseDn == null) {
	        if (baseDns == null || baseDns.size() == 0) {
	        	System.out.println(StringDecoder.decode(""));
	        	System.out.println(StringDecoder.decode(""));
	        	return;
	        }			
	        baseDn = baseDns.get(0);
        } 
       
        if (bindName == null) {
	       return;
        }
        
        DirectoryEntry entry = factory.findUser(bindName, bindPassword, bindPrincipal, serverUrl, baseDn);
        if (entry == null) {
        	System.out.println(StringDecoder.decode(""));
        	System.out.println(StringDecoder.decode(""));
        	return;
        }
        System.out.println(StringDecoder.decode(""));
    	System.out.println(StringDecoder.decode(""));
    	System.out.println(StringDecoder.decode("")+entry.getDn());
	}
	
    public static void main(String [] args){
    	
    	String serverUrl = null;
    	String bindPrincipal = null;
    	String baseDn = null;
    	String providerType = null;
    	String bindName = null;
		String bindPassword = null;
		boolean verbose = false;
    	
    	for (int i = 0; i < args.length; i++) {
    		if (args[i].equalsIgnoreCase(StringDecoder.decode(""))) {
    			serverUrl = args[++i];
    		}
    		if (args[i].equalsIgnoreCase(StringDecoder.decode(""))) {
    			baseDn = args[++i];
    		}
    		if (args[i].equalsIgnoreCase(StringDecoder.decode(""))) {
    			providerType = args[++i];
    		}
    		if (args[i].equalsIgnoreCase(StringDecoder.decode(""))) {
    			bindName = args[++i];
    		}
    		if (args[i].equalsIgnoreCase(StringDecoder.decode(""))) {
    			bindPassword = args[++i];
    		}
    		if (args[i].equalsIgnoreCase(StringDecoder.decode(""))) {
    			bindPrincipal = args[++i];
    		}
    		if (args[i].equalsIgnoreCase(StringDecoder.decode(""))) {
    			verbose = true;
    		}
    	}
    	
    	if (serverUrl == null) {
    		System.out.println(StringDecoder.decode(""));
    		printUsage();
    		System.exit(-1);
    	}
    	
    	if (providerType != null && !providerType.equalsIgnoreCase(StringDecoder.decode(""))) {
    		bindPrincipal = "";
    	}

    	if (bindPrincipal == null) {
    		System.out.println(StringDecoder.decode(""));
    		printUsage();
    		System.exit(-1);
    	}
    	
    	try {
    		if (verbose) {
    			configureLogging();
    		}
    		
    		runLookup(serverUrl, bindPrincipal, baseDn, providerType, bindName, bindPassword);

    	} catch (AppException e) {
        	if (e.getCause() != null) {
        		Throwable t = e.getCause();
        		if (t instanceof CommunicationException ) {
        			System.out.println(StringDecoder.decode("")+t.getMessage());
        			return;
        		}
        	}
        	System.out.println(StringDecoder.decode("")+e.getMessage());
        	return;
    	}
    }

	public static void configureLogging() {

	    Logger.getLogger("").setLevel(Level.DEBUG);
	    Logger.getLogger("").setAdditivity(false);
	    PatternLayout layout =
	    	new PatternLayout(StringDecoder.decode(""));
	    Logger.getLogger("").addAppender(new ConsoleAppender(layout));
	}    
    
}
