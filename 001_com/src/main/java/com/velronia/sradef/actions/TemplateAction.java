/*
 * Handles template selection for the current site, dispatching on one request parameter after a
 * registration check. process disables caching through a session attribute and a response header,
 * then shows a default view, loads a list, switches templates or clears tables. resetAndRedirect
 * builds a Group from the chosen template name, the site path and the site owner's email. It
 * deletes the files listed by the old template in sendNotifications before createSite imports the
 * new one. It then keeps the group and template in the session for the following step.
 */
package com.velronia.sradef.actions;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.metadata.Group;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.cache.TemplateRegistry;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

import unnamed.StringDecoder;

/**
 *  Handles the selection of a new template for a site. Before the new template is
 *  imported, the resource files of the current template are deleted.
 */
public class TemplateAction extends RegistrationAction{

	protected void showDefault(){
		display(StringDecoder.m(""));
	}

	@Override
	public boolean process(){

		// A true result ends processing here, before the session and header changes below.
		if ( validateRegistration() )
			return true;

		request.getSession().setAttribute("NoCachePlease", StringDecoder.m(""));
		response.setHeader(StringDecoder.m(""), StringDecoder.m(""));

		String caller = request.getParameter(StringDecoder.m(""));

		// A missing or empty parameter shows the default view; a value matching no branch writes
		// nothing.
		if ( caller == null || caller.equals("")){
			showDefault();
		}else if (caller.equals(StringDecoder.m("")) || caller.equals(StringDecoder.m(""))){
			request.setAttribute(StringDecoder.m(""), servlet.getCurrentPage());
			loadList(null);
		}else if (caller.equals(StringDecoder.m(""))){
			resetAndRedirect();
		}else if (caller.equals(StringDecoder.m(""))){
			clearTables(StringDecoder.m(""));
		}


		return true;
	}

	protected void resetAndRedirect(){

		Group dh = new Group();

		String dialogAnswer = request.getParameter(StringDecoder.m(""));
		// Without a dialog answer nothing is deleted or created, only a message is shown.
		if ( dialogAnswer == null) {
			showMessage( StringDecoder.m(""), StringDecoder.m(""));
			return;
		}

		// The site path becomes the group key passed to createSite.
		String sessionName = SiteManager.getInstance().getSitePath(request);

		dh.setLabel(request.getParameter(StringDecoder.m("")));
		dh.setKey(sessionName);
		dh.setOwner(SiteManager.getInstance().getCurrentSite(request).getEmail());
		
		// Delete the resource files of the current template
		sendNotifications();

		// Set the basics ...
		PageTemplate newTemplate = TemplateRegistry.getInstance().findTemplateByName(dh.getLabel());
		// The template's tags become the group's members, which createSite receives as its last
		// argument.
		dh.setMembers(newTemplate.getTemplateTags());

		// Import the new template files
		SiteManager.getInstance().createSite(dh.getKey(), dh.getOwner(), dh.getLabel(), dh.getMembers());

		request.getSession().setAttribute("newSiteDataHolder", dh);
		request.getSession().setAttribute("currentTemplateObject", newTemplate);
		request.setAttribute(StringDecoder.m(""), servlet.getCurrentPage());

		// When checkStatusAndForward returns false, a new Throwable is logged to record the call
		// stack and the session is cleared.
		if ( checkStatusAndForward(dh,0)){
			return;
		}else{
			Logger2.log(40000,this, StringDecoder.m(""), new Throwable());
			clearSession(); // To clear the menus etc.
		}
	}

	protected void sendNotifications(){
		// Paths come from plain concatenation relative to the working directory, e.g. site path
		// "a/" gives htdocs/webapps/ROOT/a/TemplateResources.txt.
		final String htdocsDir = "htdocs/webapps/ROOT/" + SiteManager.getInstance().getSitePath(request);
		File oldTemplateFile = new File(htdocsDir + "TemplateResources.txt");

		if (!oldTemplateFile.exists())
			// No resource list, so nothing to do
			return;

		FileReader fReader;
		try{
			fReader = new FileReader(oldTemplateFile);
			LineNumberReader reader = new LineNumberReader(fReader);

			File file;
			String line;
			// Each line names one file under resources/ to delete; the result of delete is
			// ignored, so files already gone are skipped silently.
			while((line=reader.readLine())!=null){
				file = new File(htdocsDir+"resources/"+line);
				file.delete();
			}
			reader.close();

		}catch(IOException e){
			// A read error is logged and ends the deletion loop, leaving later listed files in
			// place.
			Logger2.log(40000, this, e.getMessage(), e);
		}


	}

}
