package com.velronia.wefmanager.action;

import com.velronia.wefmanager.actions2.BasePage;

public class ForwardPage extends BasePage {

	@Override
	public boolean process() {
		forwardTo(unnamed.L.m(""));
		return true;
	}
}
