/*
 * Edits a tree of NamedRecord rows for the current site path. execute dispatches on an action
 * parameter to create, update, remove, show the main view or redisplay. Create, update and remove
 * each end by calling validatePage. validatePage stores the filtered options, and when records
 * match it also stores the builder, before forwarding. Unknown actions return false.
 */
package com.velronia.sradef.actions;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.db.NamedRecord;
import com.velronia.sradef.records.OptionTreeBuilder;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

public class PageEditor2 extends AbstractPage {

	private void showMain () {
		
		this.forward (StringDecoder.decode(""));
		
	}
	private void removePage (String account) {
		
		int optionId = Integer.parseInt (this.request.getParameter (StringDecoder.decode("")));
		NamedRecord line = new NamedRecord (this.connection);
		try {
			if (line.findById(new Integer(optionId))){
				line.delete();
			}

		} catch (java.sql.SQLException sqle){
			Logger2.logException (40000, this, sqle.getMessage(), sqle);
			this.showError ();
			return;
		}
		
		this.validatePage (account);
		
	}
	private void validatePage (String account) {
		OptionTreeBuilder otb = new OptionTreeBuilder (this.connection);
		int totalUsedByPages = 0;
		// The filtered options are stored before the query runs, so they are present even when the
		// query fails.
		request.setAttribute (StringDecoder.decode(""), otb.buildFilteredOptions(account));
		try {
			String pattern = TemplateRenderer.filterUrl(account) + StringDecoder.decode("");
			totalUsedByPages = otb.query (pattern);
			// The builder is stored only when at least one record matches the pattern. A count of
			// zero leaves that attribute unset.
			if (totalUsedByPages > 0){
				request.setAttribute (StringDecoder.decode(""), otb);
			}
			
		} catch (java.sql.SQLException sqle) {
			Logger2.logException (40000, this, sqle.getMessage(), sqle);
			this.showError ();
			return;
		}
		
		request.setAttribute (StringDecoder.decode(""), StringDecoder.decode(""));
		this.forward (StringDecoder.decode(""));
	}
	@Override
	public boolean execute() {
		
		String action = this.request.getParameter (StringDecoder.decode(""));
		String account = SiteManager.getInstance().getSitePath(this.request);
		
		if (action == null || action.equals(StringDecoder.decode(""))){
			this.validatePage (account);		
		} else if (action.equals(StringDecoder.decode(""))){
			this.createPage (account);
			
		} else if (action.equals(StringDecoder.decode(""))){
			this.showMain ();
		
		} else if (action.equals(StringDecoder.decode(""))){
			this.removePage (account);
		
		} else if (action.equals(StringDecoder.decode(""))){
			this.updatePage (account);
		} else {
			return false;
		}
		return true;
	}
	private void updatePage (String account) {

		String nodeName = this.request.getParameter (StringDecoder.decode(""));
		if (nodeName == null || nodeName.isEmpty()){
			this.showMessage (StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		try {
			String nodeId = this.request.getParameter (StringDecoder.decode(""));
			NamedRecord page = new NamedRecord (this.connection);
			if (page.findById(new Integer (nodeId))){
				page.setCode(nodeName);
				page.update();
			}	

		} catch (java.lang.NumberFormatException e){
			Logger2.logException (40000, this, e.getMessage(), e);	
			this.showError();

		}  catch (java.sql.SQLException sqle){
			Logger2.logException (40000, this, sqle.getMessage(), sqle);	
			this.showError ();
		}
		this.validatePage (account);
		
	}
	/**
	 * template receives the site path from execute. It becomes the new record's label and is
	 * passed on when the list is redisplayed.
	 */
	private void createPage (String template) {

		String name = this.request.getParameter (StringDecoder.decode(""));
		String parentId = this.request.getParameter (StringDecoder.decode(""));
		// A parent id that is missing or not a number ends the request with a message before any
		// database work.
		int pId = 0;
		try {
			pId = Integer.parseInt(parentId);

		} catch (Exception e){
			this.showMessage (StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		NamedRecord line = new NamedRecord (this.connection);
		
		try {
			String parentPath = "";
			// A negative parent id skips the lookup and leaves the summary empty. An id of zero or
			// more must name an existing record. That record's summary, a decoded joiner and its
			// size form the new summary.
			if (pId >= 0){
				if (!line.findById(new Integer (pId))){
					this.showMessage (StringDecoder.decode(""), StringDecoder.decode(""));
					return;	
				}
				parentPath = line.getSummary() + StringDecoder.decode("") + line.getSize().toString();
			}
			
			// Attempt to insert the node now
			NamedRecord page = new NamedRecord (this.connection);
			page.setCode(name);
			// The parent id is stored as the rank, negative values included.
			page.setRank(pId);
			page.setSummary(parentPath);
			
			if (template != null && template.length () > 0) {
				page.setLabel(template);
			} else {
				page.setLabel(null);
			}
			page.insert();
			
		} catch (java.sql.SQLException sqle){
			Logger2.logException (40000, this, StringDecoder.decode(""), sqle);
		
		}
		
		this.validatePage (template);
	}

}
