/*
 * Shows an error page built from a title and message given at construction. process copies both
 * into request attributes, joins them into one errorMsg attribute, and forwards to
 * /GenericError.jsp.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.auth.LoginGateHandler;
import com.velronia.sradef.auth.PageServlet;

public class ErrorPageAction extends AbstractPage {
	
	private String message;
	private String errorTitle;
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Each constructor first wires the action to its owner, a PageServlet or a LoginGateHandler,
	 * so that process can later forward through it.
	 */
	public ErrorPageAction(PageServlet ps, String errTitle, String msg) {
		setServlet(ps);
		errorTitle = errTitle;
		message = msg;
	}

	public ErrorPageAction(LoginGateHandler gate, String title, String msg) {
		setDispatcher(gate);
		errorTitle = title;
		message = msg;
	}
	
	@Override
	public boolean process() {
		request.setAttribute(unnamed.L.m(""),errorTitle);
		request.setAttribute("message",message);
		request.setAttribute("errorMsg", unnamed.L.m("")+errorTitle +
				unnamed.L.m("")+message);
		forward("/GenericError.jsp");
		return true;
	}
}
