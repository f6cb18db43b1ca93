/*
 * Copies the value from getTrimmedHeader into a request attribute, then displays a view that reads
 * it.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

public class StoreAttributeAction extends AbstractPage{

	@Override
	public boolean process(){
		String value = getTrimmedHeader();
		request.setAttribute(StringDecoder.m(""), value);
		display(StringDecoder.m(""));
		return true;
	}
}
