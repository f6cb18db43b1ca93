/*
 * Shows the stored sessions from SessionManager and lets a request remove one. checkAccess sets
 * the page message and table data, then either removes the session named by a request parameter
 * and lists again, or only lists. The caller's client address is added to the list view only when
 * the dispatcher flags equal 1.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.util.ClientAddressResolver;
import com.velronia.perflog.PerfLog;
import com.velronia.wefmanager.support.SessionManager;

import java.util.List;

public class ItemListPage extends BasePage {
	

	/**
	 * Shows the list of sessions 
	 */
	private void showList() {
		// Only a flags value of exactly 1 adds the client address attribute.
		int cout = dispatcher.getFlags();
		
		List list = null;

		// Retrieve sessions
		list = SessionManager.getInstance().listSessionInfos();
		
		if (cout == 1) {
			request.setAttribute(unnamed.A.j(""), ClientAddressResolver.getClientAddress(request));
		}
		request.setAttribute(unnamed.A.j(""), list);
		forwardOrRedirect(unnamed.A.j(""));
	}
	
	@Override
	public boolean checkAccess() {
		
		super.checkAccess();
		
    	setMessage(unnamed.A.j(""));
		setTableData( new String[][]{
    			{"", unnamed.A.j("")},
    			
    			{unnamed.A.j(""), unnamed.A.j("")},
    	});

		String subAction; // sub-action to take
		
		// This attribute is set before branching, so both the remove and list paths see it.
		request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		if ( ( subAction = request.getParameter(unnamed.A.j(""))) != null  && subAction.equals(unnamed.A.j("")) ) {
			removeItem();
		} else {
			showList();
		}
		
		return true;
	}


	/**
	 * Removes a session
	 *
	 */
	private void removeItem() {
		
		String id = request.getParameter("");
		
		// Logs the session id with the resolved client address at level 20000 before removal.
		PerfLog.logAt(20000, this, unnamed.A.j("") + id + unnamed.A.j("") + ClientAddressResolver.getClientAddress(request) + unnamed.A.j("") + ClientAddressResolver.getClientAddress(request));
		SessionManager.getInstance().removeSession(id);
		// saveSessions persists the removal before showList reads the sessions again.
		SessionManager.getInstance().saveSessions();
		
		showList();
	}

	
}
