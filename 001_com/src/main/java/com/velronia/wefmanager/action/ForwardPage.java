/*
 * Forwards every request to one fixed view and reports it handled.
 */
package com.velronia.wefmanager.action;

public class ForwardPage extends BasePage {

	@Override
	public boolean process() {
		forwardTo(unnamed.L.m(""));
		return true;
	}
}
