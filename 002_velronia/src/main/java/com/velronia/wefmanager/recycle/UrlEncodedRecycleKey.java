/*
 * Sized item whose path is a prefix followed by the name URL-encoded as UTF-8, handled as
 * URL_ENCODED_KEY.
 */
package com.velronia.wefmanager.recycle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.velronia.wefmanager.model.SizedItem;

import unnamed.StringDecoder;

/**
 * <p>URL encoded key space</p>
 *
 */
public class UrlEncodedRecycleKey extends SizedItem{
	@Override
	public String getPath() {
		String convertedName=name; 
		try {
			// For example, "a b" becomes "a+b". If the encoding is rejected, the raw name is used.
			convertedName = URLEncoder.encode(convertedName, "UTF-8");			
		}catch (UnsupportedEncodingException aEx) {		}
		return new StringBuilder(StringDecoder.decode("")).append(convertedName).toString();
	}

	@Override
	public HandlerType getHandler() {
		return HandlerType.URL_ENCODED_KEY;
	}

	public UrlEncodedRecycleKey(String aEncodedName, long aSize) {
		super(aEncodedName, aSize);
	}

}
