package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

public class StoreAttributeAction extends AbstractPage{

	@Override
	public boolean process(){
		String value = getValue();
		request.setAttribute(StringDecoder.m(""), value);
		display(StringDecoder.m(""));
		return true;
	}
}
