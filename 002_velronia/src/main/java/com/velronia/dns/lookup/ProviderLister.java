package com.velronia.dns.lookup;

import java.security.Provider;
import java.security.Security;

/**
 * This class will allow to display all the Providers in the current Java Runtime
 * 
 */
public class ProviderLister {
	
	public static void main(String[] args) {

		Provider[] all;
	
		if ((all = Security.getProviders()) != null && all.length != 0) {
			for (int i = 0 ; i < all.length ; System.out.println(all[i].getName() + unnamed.A.j("") + all[i++].getClass().getName()));
			System.out.println(unnamed.A.j(""));
			System.out.println(unnamed.A.j("") + all.length);
		} else {
			System.out.println(unnamed.A.j(""));
		}
	}
}
