/*
 * Storage entry whose location is a fixed prefix plus the name URL-encoded as UTF-8, and whose
 * kind is always ENCODED.
 */
package com.velronia.wefmanager.recyclebin;

import com.velronia.wefmanager.listing.StorageEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodedItem extends StorageEntry  {
	
	public EncodedItem(String name, long amount) {
		super (name, amount);
	}

	@Override
	public String getLocation() {
		String s = name;
		try {
			// If encoding throws, the raw name is kept unchanged.
			s = URLEncoder.encode (s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return unnamed.L.m("") + s ;
	}

	
	
	@Override
	public ItemKind getDetails() {
		return ItemKind.ENCODED;
	}
	
	
}
