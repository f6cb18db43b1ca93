package com.velronia.wefmanager.actions2;

import com.velronia.util.FileUtils2;
import com.velronia.fileops.FileInspector;
import com.velronia.wefmanager.support.Trigger;
import com.velronia.wefmanager.support.TriggerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.StringDecoder;

/** 
 * Description:
 * 		Lists, saves, shows and deletes triggers.
 */

public class EntryPage extends BasePage 
{
	private void refreshEntryList(){
		List triggers = TriggerManager.getInstance().getTriggers();
		List temp = new ArrayList();
		for (int i=0;i<triggers.size();i++)
			temp.add(((Trigger) triggers.get(i)).toInfo());
		
		request.setAttribute (StringDecoder.j(""), temp);		
		forwardOrRedirect(StringDecoder.j(""));
		
	}
	
	private void saveEntry(){

		//-----------------------------------------------------------------------------------------//
		// Obtain the input
		String owner = request.getParameter ("");
		String name = request.getParameter (StringDecoder.j(""));	// full path for the file
		String fieldList = request.getParameter (StringDecoder.j(""));
		String pathPattern = request.getParameter ("");
		String fileNamePattern = request.getParameter ("");
		String extra = request.getParameter (StringDecoder.j(""));
		
		String actionUpload = request.getParameter (StringDecoder.j(""));
		String actionDelete = request.getParameter (StringDecoder.j(""));
		String actionSendEmail = request.getParameter (StringDecoder.j(""));
		String actionHttpUpload = request.getParameter (StringDecoder.j(""));
		
		//-----------------------------------------------------------------------------------------//
		// Validate the input
		StringBuffer buff = new StringBuffer();
		
		if (owner == null || owner.trim().length() == 0)	buff.append(StringDecoder.j(""));
		if (name == null|| name.trim().length() == 0){
			buff.append(StringDecoder.j(""));
		}else{
			// Does the file exists?
			File f = new File(name);
			if (!f.exists())
				buff.append(StringDecoder.j(""));
			
			// Is it valid? 
			if (!FileInspector.selectImplementation().isFile(f))
				buff.append(StringDecoder.j("")).append(f.getName()).append(StringDecoder.j(""));
		}
		if (pathPattern == null || pathPattern.trim().length() == 0) buff.append(StringDecoder.j(""));
		if (fileNamePattern == null || fileNamePattern.trim().length() == 0) buff.append(StringDecoder.j(""));
		if (extra == null || extra.trim().length() == 0) buff.append(StringDecoder.j(""));
		
		if (buff.length() > 0){
			request.setAttribute ("", buff.toString());
			refreshEntryList();
			return;
		}

		// No errors detected. Proceed to save the trigger
		//-----------------------------------------------------------------------------------------//
		
		// Expiry in days, converted to an absolute time
		long expiresAt = -1;
		try{
			expiresAt = Long.parseLong(request.getParameter (StringDecoder.j(""))); 
			if (expiresAt > 0)
				expiresAt = System.currentTimeMillis() + expiresAt * 24 * 60 * 60 * 1000; 
			else
				expiresAt = -1;
		}catch (NumberFormatException nfe){
		}
		
		// Save the entry
		int recNo = Integer.parseInt(request.getParameter(StringDecoder.j("")));
		Trigger trig;
		
		// Create new record
		if (recNo < 0){
			trig = new Trigger();
		}
		
		// Reuse an existing record
		else
			trig = (Trigger) TriggerManager.getInstance().getTriggers().get(recNo);

		trig.setFieldList(fieldList);
		trig.setName(name);
		trig.setExpiresAt(expiresAt);
		trig.setFileNamePattern(fileNamePattern);
		trig.setOwner(owner);
		trig.setPathPattern(pathPattern);
		trig.setExtra(extra);

		// Set the actions
		int actions = 0;
		if (actionUpload != null && actionUpload.equals("")) actions |= 1;
		if (actionDelete != null && actionDelete.equals("")) actions |= 2;
		if (actionSendEmail != null && actionSendEmail.equals("")) actions |= 4;
		if (actionHttpUpload != null && actionHttpUpload.equals("")) actions |= 8;
		trig.setActions (actions);
		
		// Add the trigger to the collection of triggers
		if (recNo < 0)
			TriggerManager.getInstance().add(trig);

		TriggerManager.getInstance().save();
		
		refreshEntryList();
	}
	
	private void deleteEntry ()
	{
		int row = Integer.parseInt (request.getParameter (StringDecoder.j("")));
		
		// Delete the row from the trigger manager
		TriggerManager.getInstance().getTriggers().remove(row);
		refreshEntryList();
	}
	
	
	@Override
	public boolean checkAccess()
	{
		super.checkAccess();
		
		setMessage (StringDecoder.j(""));
		setTableData (new String[][]{ 
			{"", StringDecoder.j("")},
			{StringDecoder.j(""), response.encodeURL(StringDecoder.j(""))},
			{StringDecoder.j(""), StringDecoder.j("")}
			});			
		
		String cmd = request.getParameter(StringDecoder.j(""));
		
		// Show the entries page
		if (cmd != null && cmd.equals( StringDecoder.j("") ))
			showEntries();
		
		// Save a new entry
		else if (cmd != null && cmd.equals( StringDecoder.j("") ))
			saveEntry();
		
		// Obtain the details for an entry
		else if (cmd != null && cmd.equals( StringDecoder.j("") ))
			showEntryDetails();
		
		// Delete an entry
		else if (cmd != null && cmd.equals( StringDecoder.j("") ))
			deleteEntry();
		
		// Otherwise refresh the list
		else
			refreshEntryList ();	
		
		return true;
	}

	private void showEntries(){
		forwardOrRedirect(StringDecoder.j(""));
	}

	private void showEntryDetails(){
		int rsn = Integer.parseInt(request.getParameter(StringDecoder.j("")));
		Trigger trig = (Trigger) TriggerManager.getInstance().getTriggers().get(rsn);  
		
		request.setAttribute("", trig.getOwner());
		request.setAttribute(StringDecoder.j(""), trig.getName());
		request.setAttribute(StringDecoder.j(""), trig.getFieldList());
		if (trig.getExpiresAt() <= 0)
			request.setAttribute(StringDecoder.j(""), StringDecoder.j(""));
		else
			request.setAttribute(StringDecoder.j(""), "" + FileUtils2.formatDate(new Date (trig.getExpiresAt()))); 
		request.setAttribute("", trig.getPathPattern());
		request.setAttribute("", trig.getFileNamePattern());
		request.setAttribute(StringDecoder.j(""), trig.getExtra());
		
		if ((trig.getActions() & 1) == 1)
			request.setAttribute (StringDecoder.j(""),  StringDecoder.j(""));

		if ((trig.getActions() & 2) == 2)
			request.setAttribute (StringDecoder.j(""),  StringDecoder.j(""));

		if ((trig.getActions() & 4) == 4)
			request.setAttribute (StringDecoder.j(""),  StringDecoder.j(""));

		if ((trig.getActions() & 8) == 8)
			request.setAttribute (StringDecoder.j(""),  StringDecoder.j(""));
		
		showEntries();
	}
}
