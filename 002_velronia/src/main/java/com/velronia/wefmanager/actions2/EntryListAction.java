/*
 * Manages the item list of one FileEntry, which UserDirectory finds by the id request parameter.
 * checkAccess sets the page message and table data, then runs saveEntry, deleteEntry or a plain
 * listing depending on the action parameter. Both changing paths edit the entry's list in place,
 * save the directory and end in forwardToList, which finds the entry again and puts its items in a
 * request attribute. An unknown id sets an error attribute instead.
 */
package com.velronia.wefmanager.actions2;

import java.util.List;

import com.velronia.mail.filter.EmailValidator;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.model.ListItem;

import unnamed.StringDecoder;

public class EntryListAction extends BasePage{

	/**
	 * Removes only the first item whose label matches the parameter, ignoring case; the break ends
	 * the loop right after removal, so shifted indexes are never read. A null or unmatched
	 * parameter removes nothing, but the directory is still saved.
	 */
	private void deleteEntry(String id) {
		FileEntry entry = UserDirectory.getInstance().findEntry( id, request);
		if( entry==null ){
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forwardToList(id);
			return;
		}
		String email = request.getParameter(StringDecoder.decode(""));
		List<ListItem> items = entry.getItems();
		for (int i=0; i<items.size(); i++) {
			if (items.get(i).getLabel().equalsIgnoreCase(email)) {
				items.remove(i);
				break;
			}	
		}
		UserDirectory.getInstance().save();
		forwardToList(id);
	}

	private void saveEntry(String id) {
		
		FileEntry entry = UserDirectory.getInstance().findEntry( id, request);
		if( entry==null ){
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forwardToList(id);
			return;
		}
		
		String newEntry = request.getParameter(StringDecoder.decode(""));
		boolean enabled;
		// Each flag is true whenever its parameter is present, even with an empty value.
		if (request.getParameter(StringDecoder.decode("")) == null){
			enabled = false;
		}
		else{
			enabled = true;
		}
		boolean selected;
		if (request.getParameter(StringDecoder.decode("")) == null){
			selected = false;
		}
		else{
			selected = true;
		}
		
		// Null becomes empty so the validator never gets null; an invalid value is echoed in the
		// error attribute.
		if (newEntry == null){
			newEntry = "";
		}
		if (!EmailValidator.isValid(newEntry)) {
			request.setAttribute(StringDecoder.decode(""), newEntry+StringDecoder.decode(""));
			forwardToList(id);
			return;
		}
		
		List<ListItem> items = entry.getItems();
		boolean isModified = false;
		for (int i=0; i<items.size(); i++) {
			if (items.get(i).getLabel().equalsIgnoreCase(newEntry)) {
				isModified = true;
				items.get(i).setSelected(selected);
				items.get(i).setEnabled(enabled);
				break;
			}
		}
		if (!isModified) {
			ListItem item = new ListItem();
			item.setLabel(newEntry.toLowerCase());
			item.setSelected(selected);
			item.setEnabled(enabled);
			entry.getItems().add(item);
		}
		UserDirectory.getInstance().save();
		
		forwardToList(id);
	}

	@Override
	public boolean checkAccess() {
		
		String action = request.getParameter(StringDecoder.decode(""));
		String id     = request.getParameter(StringDecoder.decode("") );
		
		setMessage( StringDecoder.decode("") );
		setTableData( new String[][]{
				{"", StringDecoder.decode("")},
				{StringDecoder.decode(""), response.encodeURL(StringDecoder.decode(""))},
				{StringDecoder.decode(""), StringDecoder.decode("")}});
		
		// Without an id nothing changes and super.checkAccess is never reached; true is returned
		// on every path.
		if( id == null ){
			forwardToErrorPage();
			return true;
		}
		
		super.checkAccess();
		if (action != null && action.equals(StringDecoder.decode(""))) {
			saveEntry(id);
		} 
		else if (action != null && action.equals(StringDecoder.decode(""))) {
			deleteEntry(id);
		}
		else{
			forwardToList(id);
		}
		
		return true;
	}

	
	private void forwardToList(String fid ){
		
		FileEntry entry = UserDirectory.getInstance().findEntry( fid, request);
		if( entry==null ){
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		else{
			request.setAttribute(StringDecoder.decode(""), entry.getItems());
		}
		forwardOrRedirect( StringDecoder.decode("") );
	}

}
