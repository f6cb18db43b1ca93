/*
 * Answers DNS queries through the dnsjava Lookup API and formats each returned record as one
 * string, with a lazily created single instance.
 */
package com.velronia.dns.lookup;

import java.util.ArrayList;
import java.util.List;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

import unnamed.StringDecoder;

public class ResolverConfig {
	private static ResolverConfig INSTANCE = null;
	private ResolverConfig(){
	}
	
	/**
	 * Lazily creates the instance on the first call, with no locking.
	 */
	public static ResolverConfig  getInstance() {
		if (INSTANCE == null){
			INSTANCE = new ResolverConfig();
		}
		return INSTANCE;
	}
	
	/** 0 = not checked yet, 1 = not available, 2 = available */
	private int state = 0;
	
	
	
	public boolean isDnsAvailable(){
		if (state == 2){
			return true;
		}else if (state == 1){
			return false;
		}
		
		try {
			// Counts DNS as available only if the named class loads and has a (String, int)
			// constructor; any Throwable, including linkage errors, sets state 1.
			Class<?> clazz = Class.forName(StringDecoder.decode(""));
			clazz.getConstructor(String.class, int.class);
			state = 2;
		} catch (Throwable e) {
			state = 1;
			return false;
		}		
		return true;
	}
	
	
	/**
	 * Returns an empty list only for a null hostname. On no answer or any error it returns a list
	 * holding one empty string, so callers must treat "" as failure.
	 */
	public List<String> lookup(String dnsServer, String hostname, String type){
		List<String> list = new ArrayList<String>();
		
		if (hostname == null){
			return list;
		}
		if (hostname.equalsIgnoreCase(StringDecoder.decode(""))){
			list.add(StringDecoder.decode(""));
			return list;
		}
		
		
		try {
			
			
			if (dnsServer != null && dnsServer.trim().length() > 0) {
				// The server is set through a global system property, so it lasts for every later
				// lookup in the JVM.
				System.setProperty(StringDecoder.decode(""), dnsServer);
			}

			int theType = Type.value(type);

			Lookup lookup = new Lookup(hostname, theType);
			Record[] records = lookup.run();
			
			
			if (records == null) {
				list.add("");
				return list;
			}
			
			// MX records add priority then target; each TXT string becomes its own entry; A and
			// AAAA add the address text; other unknown types add the owner name.
			for (Record record : records) {
				if (record instanceof MXRecord) {
					MXRecord mx = (MXRecord) record;
					list.add(mx.getPriority() + StringDecoder.decode("") + mx.getTarget());
				} else if (record instanceof PTRRecord) {
					PTRRecord ptr = (PTRRecord) record;
					list.add(ptr.getTarget().toString());
				} else if (record instanceof CNAMERecord) {
					CNAMERecord cns = (CNAMERecord) record;
					list.add(cns.getTarget().toString());
				} else if (record instanceof ARecord) {
					ARecord a = (ARecord) record;
					list.add(a.getAddress().getHostAddress());
				} else if (record instanceof AAAARecord) {
					AAAARecord aaaa = (AAAARecord) record;
					list.add(aaaa.getAddress().getHostAddress());
				} else if (record instanceof TXTRecord) {
					TXTRecord txt = (TXTRecord) record;
					for (Object t : txt.getStrings()) {
						list.add(t.toString());
					}
				} else if (record instanceof NSRecord) {
					NSRecord ns = (NSRecord) record;
					list.add(ns.getTarget().toString());
				} else {
					list.add(record.getName().toString());
				}
			}
		} catch (Throwable e) {
			list.add("");
		}
		return list;
	}


}
