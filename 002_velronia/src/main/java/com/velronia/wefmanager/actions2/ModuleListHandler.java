/*
 * Shows pending update items, or sends the automatic ones by mail and refreshes. A session marker
 * or a matching action parameter goes straight to refreshAndForward. Otherwise loadModules walks
 * UpdateChecker's pending items: it collects the text of manual items for display and mails each
 * automatic item through handleModule. Any mailed item forces a refresh, which resets the
 * checker's last-check time when the request asks for it.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.mail.filter.EmailMessage;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.UpdateCategory;
import com.velronia.sradef.util.UpdateChecker;
import com.velronia.sradef.util.UpdateItem;
import com.velronia.wefmanager.support.EmailSender;
import unnamed.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class ModuleListHandler extends BasePage {

	@Override
	public boolean checkAccess() {

		super.checkAccess();

		String actionStr;
		actionStr = request.getParameter(StringDecoder.decode(""));
		// The session attribute wins over the action parameter. When it is present, the parameter
		// is never looked at.
		if (request.getSession().getAttribute(StringDecoder.decode("")) != null) {
			refreshAndForward();
		} else if (actionStr != null && actionStr.equalsIgnoreCase(StringDecoder.decode("")) ) {
			request.getSession().setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			refreshAndForward();
		} else {
			loadModules();
		}
		
	
		return true;

	}

	private void loadModules() {

		if (request.getSession().getAttribute("") != null) {
			refreshAndForward();
			return;
		}

		List<UpdateItem> availableList = UpdateChecker.getInstance().getPendingItems();
		// A null list and an empty list are treated the same way.
		if (availableList == null || availableList.size() == 0) {
			refreshAndForward();
		} else {

			boolean forceRefresh = false;
			int i = 0;
			StringBuffer modulesTextBuffer = new StringBuffer();
			List<String> modulesToMail = new ArrayList<String>( availableList.size() );
			
			// Items whose category is neither MANUAL nor AUTOMATIC are skipped.
			while (i < availableList.size()) {
				
				if ( availableList.get( i ).getCategory() == UpdateCategory.MANUAL ) {
					modulesToMail.add( availableList.get( i ).getText() );
					modulesTextBuffer.append( availableList.get( i ).getText() ).append( StringDecoder.decode("") );
				} else if ( availableList.get( i ).getCategory() == UpdateCategory.AUTOMATIC ) {
					handleModule(availableList.get( i ).getText());
					forceRefresh = true;
				}
				i++;
			}
			// One automatic item overrides the manual ones. With [MANUAL a, AUTOMATIC b], a is
			// collected and b is mailed, forceRefresh becomes true, and the collected list is
			// never shown.
			if (forceRefresh) {
				refreshAndForward();
				return;
			}

			request.setAttribute(StringDecoder.decode(""),  modulesToMail);

			if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""))) {
				request.setAttribute(StringDecoder.decode(""), modulesTextBuffer.toString());
				// This sets the same session key checked at the top of loadModules, so later calls
				// there go straight to a refresh.
				request.getSession().setAttribute("", StringDecoder.decode(""));
				refreshAndForward();
				return;
			}

			forwardOrRedirect(StringDecoder.decode(""));
		}

	}

	private void refreshAndForward() {

		String refreshFlag;
		// Only a matching refresh parameter resets the last-check time; the forward happens in
		// every case.
		if ((refreshFlag = request.getParameter(StringDecoder.decode("")))!=null && refreshFlag.equalsIgnoreCase(StringDecoder.decode(""))) {
			UpdateChecker.getInstance().resetLastCheck();
		}
		forwardTo(FileUtils2.lookup(StringDecoder.decode("")));
	}

	private void handleModule( final String module ) {

		String subject = EmailMessage.getHeaderValue(module, StringDecoder.decode("")); 
		if (subject==null) subject = StringDecoder.decode("");
		if (subject.startsWith(StringDecoder.decode(""))) subject = subject.substring(StringDecoder.decode("").length());
		// This removes the last two characters whenever the subject ends with that suffix.
		if (subject.endsWith("")) subject = subject.substring(0, subject.length()-2);
		int code = new EmailSender().sendMail( ServerSettings.getInstance().getValue( "" ), subject, module );

		// Codes 1 and 2 reset the last check so the list reloads. Any other code is only logged.
		switch (code) {
			case 2:
			case 1:
				UpdateChecker.getInstance().resetLastCheck();		// Force a reload once the message was sent
				break;
			default:
				PerfLog.logAt(40000, this, StringDecoder.decode(""));
		}
	}
}
