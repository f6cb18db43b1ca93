/*
 * Manages network share mounts held by CifsManager: checkAccess sets the page message and link
 * table, checks the license, then branches on an action parameter to add, unmount or edit a mount,
 * or simply list them. Every branch ends in loadMounts, which wraps each holder in a
 * ClientWrapper, stores the list in the request and forwards to a page chosen by the operating
 * system. The holders' list positions serve as the ids that editMount receives.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.cifs.CifsHolder;
import com.velronia.cifs.CifsManager;
import com.velronia.cifs.Descriptor;
import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.core.log.Logger2;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.model.ClientWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.StringDecoder;

/**
 * Lists, adds, edits and removes network share mounts
 */
public class NetworkShareAction extends BasePage{

	@Override
	public boolean checkAccess() {
		
		setMessage( StringDecoder.decode("") );
		
		// Each row pairs a label with a link; the middle link goes through encodeURL so the
		// session id can be added when cookies are off.
		setTableData( new String [][]{
				{"Home", StringDecoder.decode("") },
				{ StringDecoder.decode(""), response.encodeURL( StringDecoder.decode("") ) },
				{ StringDecoder.decode(""), "" }
		});
		
		// check license
		if ( LicenseState.getInstance().getLicenseLevel() < 3 ){
			forwardOrRedirect(  StringDecoder.decode(""));
			return true;
		}
		
		
		// A missing or unknown action falls through to plain listing.
		String act = request.getParameter( StringDecoder.decode(""));
		if ( act != null && act.equals( StringDecoder.decode("")) ){
			
			addMount();
			
		} else if ( act != null && act.equals( StringDecoder.decode("")) ){
			
			unmount();
			
		} else if ( act != null && act.equals( StringDecoder.decode("")) ){
			
			editMount();
			
		} else {
			
			loadMounts();
		}
		
		return true;
	}

	/**
	 * Presents a list of NETWORK holders
	 */
	private void loadMounts(){
		List nwHolders = CifsManager.getExistingInstance().getHolders();
		List mounts = new ArrayList();
		
		for ( Iterator itr = nwHolders.iterator(); itr.hasNext(); ) {
			CifsHolder nwh = (CifsHolder) 
				itr.next();
			
			ClientWrapper nmount = new ClientWrapper(nwh);
			
			mounts.add( nmount );
		}
		
		this.request.setAttribute( StringDecoder.decode(""), mounts);
		// Only on Windows is a list of free drive letters added; a platform matching none of the
		// three checks gets a message page instead.
		if ( PlatformInfo.isWindows() ) {
			request.setAttribute( StringDecoder.decode(""), "windows");
			request.setAttribute( StringDecoder.decode(""), CifsManager.getExistingInstance().listFreeDriveLetters());
			
			this.forwardOrRedirect(  StringDecoder.decode("") );
		} else if ( PlatformInfo.isUnix() ) {
			
			request.setAttribute( StringDecoder.decode(""), StringDecoder.decode(""));
			this.forwardOrRedirect(  StringDecoder.decode("") );
			
		} else if ( PlatformInfo.isMacOs() ) {
			request.setAttribute( StringDecoder.decode(""), "mac");
			
			this.forwardOrRedirect(  StringDecoder.decode("") );
			
		} else {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
		}
	}
	
	/**
	 * Shows the edit form with initialized values for a selected NETWORK MOUNT
	 */
	private void editMount(){
		
		String strId = request.getParameter( StringDecoder.decode(""));
		
		// A missing or non-numeric id gives -1, which skips the status check and only lists the
		// mounts.
		int id = FileUtils2.parseInt( strId, -1);
		
		if ( id >= 0 ) {
		
			CifsHolder h = (CifsHolder)
				CifsManager.getExistingInstance().getHolders().get(id);
			
			// check status ...
			Descriptor hs = CifsManager.getExistingInstance().checkStatus(h);
			// Only non-empty status values are set, the path under errorMsg and the title under a
			// second attribute, so the form can show them beside the list.
			if ( hs.getPath() != null && hs.getPath().length() > 0 ) {
				request.setAttribute( "errorMsg"  , hs.getPath() );
			}
			
			if ( hs.getTitle() != null && hs.getTitle().length() > 0 ) {
				request.setAttribute( StringDecoder.decode("") , hs.getTitle() );
			}
		}
		
		// Preload the form with present details
		this.loadMounts();
		
		return;
	}
		
	
	/**
	 * adds-mount
	 */
	private void addMount(){
		
		String friendlyName = request.getParameter( "friendlyName" );
		String hostname     = request.getParameter( "hostName" );
		String userid 		= request.getParameter( "userID" );
		String password 	= request.getParameter( "password" );
		String fileSystem 	= request.getParameter( "fileSystemType" );
		String mOptions 	= request.getParameter( "mountOptions" );
		String mToPath 		= request.getParameter( "mountToPath" );
		
		// The holder is registered before the mount command runs, so it stays in the list even
		// when mounting fails; type and options are only set when submitted.
		CifsHolder h = CifsManager.getExistingInstance().addHolder( friendlyName, hostname, userid, password, mToPath);
		if ( fileSystem != null ) h.setFileSystemType( fileSystem );
		if ( mOptions != null ) h.setMountOptions( mOptions );
		
		StringBuffer ret = new StringBuffer();
		StringBuffer outp = new StringBuffer();
		StringBuffer errr = new StringBuffer();

		// runCommand fills the three buffers; a result of 0 sets priority 1, anything else puts
		// all three buffers into errorMsg and sets priority 2.
		if ( CifsManager.getExistingInstance().runCommand( friendlyName, ret, outp, errr ) == 0 ) {
			h.setPriority( 1 );
			
		} else {
			
			request.setAttribute( "errorMsg" ,
					StringDecoder.decode("") + ret.toString() + StringDecoder.decode("") + outp.toString() + StringDecoder.decode("") + errr.toString() );
			h.setPriority( 2 );
		}
		
		// Preload the form with present details
		this.loadMounts();
		
	}
	
	/**
	 * Unmounts the share and remove the entry from the holders list
	 */
	private void unmount(){
		
		String name = request.getParameter( StringDecoder.decode(""));
		
		// With no name nothing is removed and the current list is shown.
		if ( name == null ) {
			
			// Preload the form with present details
			this.loadMounts();
			return;
			
		}
		
		// A failed removal is only logged, and the list is shown either way.
		boolean x = CifsManager.getExistingInstance().removeHolder( name, true);
		if ( !x ) {
			Logger2.log(40000, this,  StringDecoder.decode("") + name );
		}
		
		// Preload the form with present details
		this.loadMounts();
		
	}

}
