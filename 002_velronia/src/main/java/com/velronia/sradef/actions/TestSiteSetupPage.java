/*
 * Handles a request that names a template and, depending on an action parameter, builds a test
 * site from it or submits a registration. checkAccess returns true on every path, so access is
 * never refused here. recordActivity builds a Backup record and a Group from the template, creates
 * the site, copies the record's entry and stores both objects in the session before
 * authenticating.
 */
package com.velronia.sradef.actions;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.metadata.Group;
import com.velronia.sradef.records.Backup;
import com.velronia.sradef.util.DirectoryCopier;
import com.velronia.sradef.util.SiteManager;

import java.io.File;
import java.io.IOException;

import static unnamed.StringDecoder.decode;

/**
 * <p>
 * Sets up a test site from a selected template.</p>
 * 
 * @see TemplateRegistry
 */
public class TestSiteSetupPage extends AuthAction {

	@Override
	public boolean checkAccess() {

		String name = request.getParameter(decode(""));
		String action = request.getParameter(decode(""));

		// A missing or empty name stops processing with a message forward, and nothing is set on
		// the request.
		if (name == null || name.length() == 0) {
			forwardWithMessage(decode(""), decode(""));
			return true;
		
		} else {
			request.setAttribute(decode(""), decode(""));
			request.setAttribute(decode(""), name);
			
			// With no action the test site is built; an unmatched action value does nothing beyond
			// the attributes already set.
			if (action == null || action.isEmpty()) {
				this.recordActivity(name);
				return true;
			} else if (action.equals(decode(""))) {
				this.submitRegistration();
				return true;
			} else {
				return true;
			}
		
		}
		
	}

	/**
	 * <p>
	 * Creates the test site from the named template. If the test site directory
	 * already exists and is not locked, forwards to the error page instead.</p>
	 * 
	 * @param siteName name of the template to build the test site from
	 */
	protected void recordActivity(String siteName) {

		File file;
		String newDir = SiteManager.getInstance().withPrefix("templateTestSite");
		// An existing directory that FileUtils2 does not report as locked ends setup here, so no
		// site is created.
		if ((file = new File(newDir)).exists() && !FileUtils2.isLocked(file)) {
			PerfLog.logAt(40000, this, decode("")+newDir);			

			forwardToErrorPage();
			return;
		}

		PageTemplate t = TemplateRegistry.getInstance().findTemplateByName(siteName);
		
		Backup record = new Backup(null);
		record.setDescription("templateTestSite");
		record.setKey("templateTestSite");
		record.setNickname("");
		
		Group group = new Group();
		group.setTitle("");
		group.setDetail("password");
		group.setKey("templateTestSite");
		group.setLabel(siteName);
		group.setOwner("Other");
		group.setMembers(t.getTemplateTags());
		
		// createSite reads the values set on the group just above, so those setters must run
		// first.
		SiteManager.getInstance().createSite(group.getKey(), group.getOwner(), group.getLabel(), group.getMembers());
		
		
	   DirectoryCopier copier=new DirectoryCopier();
	   // A copy failure is only logged; the session attributes, header and authentication below
	   // still run.
	   try {
		copier.copyEntry(record);
	} catch (IOException e) {
PerfLog.logAt(40000, this, decode("")+e.getMessage());	
	
	}
		request.getSession().setAttribute("newSiteDataHolder", group); 
		request.getSession().setAttribute("sessionsite", record);		
		response.addHeader(decode(""), decode(""));
		
		tryAuthenticate(group, 0);
	}


	@Override
	protected void forwardToDefault() {
		String label = decode("");
		// The path is built from the server config directory and a request attribute read when
		// this method runs.
		final String configDir=ServerConfig.getInstance().getConfigDir()+decode("")+request.getAttribute(decode(""));
		forwardWithValues(decode(""), label, configDir);

	}

}
