/*
 * Turns commands from the web interface into operations on the repository entries held by the
 * UserDirectory singleton, and answers each one through sendResponse. checkAccess reads the
 * command parameter. It serves the login command itself, and serves any other command only when
 * the session holds the marker that authenticate stores. Each handler reads and checks its
 * parameters from the inherited request, changes the directory, saves it and then forwards the
 * status, message and content as request attributes. Because login goes through the client address
 * check and then the user level check, a client must log in before any other command is served in
 * that session.
 */
package com.velronia.wefmanager.servlet;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.config.UserManager;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.client.StatusCodes;
import com.velronia.wefmanager.actions2.RecipientImportPage;

import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;

/**
 * Handles the action command sent via the user interface.
 */
public class ActionHandler extends BaseHandler implements StatusCodes {

	/**
	 * These constants are used in two ways: sometimes passed through StringDecoder.decode and
	 * sometimes used as they are. They serve as parameter names, response messages, session keys
	 * and request attribute keys.
	 */
	protected static final String EMPTY_VALUE_C = "";

	static final String EMPTY_VALUE_D = "";
	static final String EMPTY_VALUE_K = "";
	static final String EMPTY_VALUE_J = "";

	/* Applies permissions to one of the repositories */
	private boolean applyPermissions() {

		String alias 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_J) );
		String uuid 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_K) );
		// A mask of -1 counts as absent, whether it came from the -1 fallback passed here or was
		// sent explicitly.
		int mask 	= FileUtils2.parseInt( request.getParameter( StringDecoder.decode(EMPTY_VALUE_D) ) , -1 );

		boolean b, c, d, e, f, g, h;
		// Absent or empty values get status -6, while present but unusable values get -7, such as
		// a zero mask or an unknown entry.
		if( alias == null || alias.isEmpty() ) {
			return sendResponse( -6, StringDecoder.decode(EMPTY_VALUE_J) , EMPTY_VALUE_C);
		} else if( uuid == null || uuid.isEmpty() ) {
			return sendResponse( -6, StringDecoder.decode(EMPTY_VALUE_K) , EMPTY_VALUE_C);
		} else if( mask == -1 ) {
			return sendResponse( -6, StringDecoder.decode(EMPTY_VALUE_D) , EMPTY_VALUE_C);
		}

		else if( mask == 0 ) {
			return sendResponse( -7, StringDecoder.decode(EMPTY_VALUE_D) , EMPTY_VALUE_C);
		}

		else {

			FileEntry entry = com.velronia.wefmanager.cache.UserDirectory.getInstance().findEntry(uuid, (CacheFolder) null);
			CacheFolder cache = com.velronia.wefmanager.cache.UserDirectory.getInstance().findFolder( alias ) ;

			if( entry == null ) {
				return sendResponse( -7, StringDecoder.decode(EMPTY_VALUE_K) , EMPTY_VALUE_C);
			} else if( cache == null ) {
				return sendResponse( -7, StringDecoder.decode(EMPTY_VALUE_J) , EMPTY_VALUE_C);
			}

			else {
				// This flag defaults to true. It is false only when the parameter is present and
				// equals the constant, ignoring case.
				c = request.getParameter( StringDecoder.decode(EMPTY_VALUE_D) ) == null || !request.getParameter( StringDecoder.decode(EMPTY_VALUE_D) ).equalsIgnoreCase( EMPTY_VALUE_C );
				// Each flag is one bit of the mask. For example, mask 0x45 (69) sets b (0x01), e
				// (0x04) and itemize (0x40), and clears g, f, d and h.
				b = ( (mask & 0x00000001) == 0x00000001 ) ;
				g = (mask & 0x00000002) == 0x00000002 ;
				f = (mask & 0x00000010) == 0x00000010 ;
				e = (mask & 0x00000004) == 0x00000004 ;
				d = (mask & 0x00000020) == 0x00000020 ;
				h = (mask & 0x00000008) == 0x00000008 ;


				boolean itemize = (mask & 0x00000040) == 0x00000040;
				// The arguments follow neither the variable names nor the bit order. They go bits
				// 0x01, 0x02, then c, then 0x10, 0x04, 0x20, 0x08, 0x40, so any reordering changes
				// which permission each bit controls.
				cache.applyRule( entry, b, g, c, f, e, d, h, itemize);

				com.velronia.wefmanager.cache.UserDirectory.getInstance().save();
			}

		}

		// The reply is sent only after the rule has been applied and the directory saved.
		return respondOk();
	}

	/* Saves this configuration */
	private boolean saveRepository() {

		String alias, folder;
		// Each flag is true only when its parameter is present and equals its constant, ignoring
		// case, so an absent parameter means false.
		boolean 
			enabled 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_D) ) != null && request.getParameter( StringDecoder.decode(EMPTY_VALUE_D) ).equalsIgnoreCase( StringDecoder.decode(EMPTY_VALUE_C) ),
			recursive 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_J) ) != null && request.getParameter( StringDecoder.decode(EMPTY_VALUE_J) ).equalsIgnoreCase(  StringDecoder.decode(EMPTY_VALUE_K) ),
			readonly 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_K) ) != null && request.getParameter( StringDecoder.decode(EMPTY_VALUE_K) ).equalsIgnoreCase( StringDecoder.decode(EMPTY_VALUE_D) ),
			overwrite 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_J) ) != null && request.getParameter( StringDecoder.decode(EMPTY_VALUE_J) ).equalsIgnoreCase( StringDecoder.decode(EMPTY_VALUE_K) )
		;

		alias 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_J) ) ;
		folder 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_K) ) ;

		// Both checks trim first, so a value of only spaces is rejected as missing with status -6.
		if( alias == null || alias.trim().length() == 0 ) {
			return sendResponse( -6, StringDecoder.decode(EMPTY_VALUE_J) , EMPTY_VALUE_C );
		} else if( folder == null || folder.trim().length() == 0 ) {
			return sendResponse( -6, StringDecoder.decode(EMPTY_VALUE_K) , EMPTY_VALUE_C );
		}

		// When the setting is not unset, readonly is forced to false whatever the request asked.
		if( !ServerSettings.getInstance().isUnset( EMPTY_VALUE_C ) ) {
			readonly = false;
		}

		alias 	= alias.trim() ;
		folder 	= folder.trim() ;

		// Here the lookup is by alias, while removal, refresh and permissions identify an entry by
		// its uuid.
		FileEntry entry = com.velronia.wefmanager.cache.UserDirectory.getInstance().getEntry( alias );

		File f = new File( folder );
		// A missing folder is created, including parents, before the entry is stored. If mkdirs
		// fails, the request ends with -1 and the directory is left unchanged.
		if( !f.exists() ) {
			PerfLog.logAt( 20000, this, StringDecoder.decode(EMPTY_VALUE_D) + alias + StringDecoder.decode(EMPTY_VALUE_K) + folder );
			if( !f.mkdirs() ) {
				return sendResponse( -1, StringDecoder.decode(EMPTY_VALUE_J) , EMPTY_VALUE_C);
			}
		}

		// New entry
		if( entry == null ) {
			com.velronia.wefmanager.cache.UserDirectory.getInstance().addEntry( alias, folder, enabled, recursive , readonly, overwrite );
		} else {

			// overwrite is used only when a new entry is added. Updating an existing entry does
			// not change it.
			entry.setLocalPath( folder );
			entry.setEnabled( enabled );
			entry.setRecursive( recursive );
			entry.setReadOnly( readonly );
		}

		// The list is returned only when save reports success. Otherwise the reply has status -1.
		if( com.velronia.wefmanager.cache.UserDirectory.getInstance().save() ) {
			return respondList();
		} else {
			return sendResponse( -1, StringDecoder.decode(EMPTY_VALUE_J) , EMPTY_VALUE_C);
		}
	}

	/* Authenticates the user */
	private boolean authenticate() {

		String uid = request.getParameter( "uid" );
		String pwd = request.getParameter( EMPTY_VALUE_C );

		// The client address is checked before the credentials. Every failure returns the same -2
		// response, so the client cannot tell which check failed.
		if( ! checkAccess2() ) {
			return sendResponse( -2, StringDecoder.decode(EMPTY_VALUE_J) , EMPTY_VALUE_C);
		} else if( uid == null || pwd == null ) {
			return sendResponse( -2, StringDecoder.decode(EMPTY_VALUE_J) , EMPTY_VALUE_C);
		}

		else {
			int level = UserManager.getInstance().getUserLevel(uid, pwd, request );
			// The level > 0 test is needed because a negative level such as -1 also has bit 2 set.
			// For example, level 3 passes, while levels 1, 0 and -1 are refused.
			if( level > 0 ) {
				if( (level & 2) == 2 ) {
					// Success
					request.getSession().setAttribute( EMPTY_VALUE_C, StringDecoder.decode(EMPTY_VALUE_C) );
					// A successful login sends status 1 with empty content instead of the entry
					// list.
					return sendResponse( 1, EMPTY_VALUE_C, EMPTY_VALUE_C );
				} else {
					return sendResponse( -2, StringDecoder.decode(EMPTY_VALUE_J) , EMPTY_VALUE_C);
				}
			} else {
				return sendResponse( -2, StringDecoder.decode(EMPTY_VALUE_J) , EMPTY_VALUE_C);
			}
		}
	}
	
	/* Responds with the full entry list */
	private boolean respondOk() {
		return sendResponse( 1, EMPTY_VALUE_C, com.velronia.wefmanager.cache.UserDirectory.getInstance().getList() );
	}
	
	/* Removes one of the repositories */
	private boolean removeRepository() {

		String uuid;
		// A uuid made only of spaces is treated as missing.
		if( (uuid = request.getParameter( StringDecoder.decode(EMPTY_VALUE_D) ) ) == null || uuid.trim().length() == 0  ) {
			return sendResponse( -6, StringDecoder.decode(EMPTY_VALUE_K) , EMPTY_VALUE_C);
		}

		else if( com.velronia.wefmanager.cache.UserDirectory.getInstance().remove( uuid ) ) {
			// The directory is saved only when remove reports that an entry was removed. Otherwise
			// the uuid is put into a -1 message.
			com.velronia.wefmanager.cache.UserDirectory.getInstance().save();
		} else {
			return sendResponse( -1, StringDecoder.decode(EMPTY_VALUE_J) + uuid + StringDecoder.decode(EMPTY_VALUE_K) , EMPTY_VALUE_C);
		}


		return respondList();
	}

	/**
	 * This method always returns true, so every handler that returns its result also returns true.
	 * The status is stored as its decimal string, for example -6 becomes "-6", next to the message
	 * and content attributes, and then the request is forwarded or redirected.
	 */
	protected boolean sendResponse( int status, String message, String content ) {
		request.setAttribute( EMPTY_VALUE_K, status+"" );
		request.setAttribute( EMPTY_VALUE_J, content );
		request.setAttribute( EMPTY_VALUE_D, message);
		forwardOrRedirect( StringDecoder.decode(EMPTY_VALUE_C) );
		return true;
	}

	/* Transfers a file */
	private boolean transferFile() {

		String path, name ; boolean encoded;
		int ttllifeinhrs;

		path	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_D) );
		name 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_J) ) ;
		encoded	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_K) ) != null && request.getParameter( StringDecoder.decode(EMPTY_VALUE_K) ).equalsIgnoreCase( EMPTY_VALUE_C );
		String ttllife =  request.getParameter( StringDecoder.decode(EMPTY_VALUE_J) ) ;
		// The lifetime in hours is converted with FileUtils2.toInt and passed to createRecipient
		// unchecked.
		ttllifeinhrs = FileUtils2.toInt( ttllife );

		RecipientImportPage recip = new RecipientImportPage();
		// Both exception types are logged at level 40000, and each turns into a -1 response that
		// carries the exception message.
		try {
			recip.createRecipient( path, name , encoded, ttllifeinhrs );
			return sendResponse( 1, "", "" );
		} catch (IOException e) {
			PerfLog.logAt( 40000, this, StringDecoder.decode(EMPTY_VALUE_D) + e.getMessage() );
			return sendResponse( -1, e.getMessage(), "" );
		} catch (ErrorCodeException e) {
			PerfLog.logAt( 40000, this, StringDecoder.decode(EMPTY_VALUE_D) + e.getMessage() );
			return sendResponse( -1, e.getMessage(), "" );
		}
	}

	/* Creates a new repository entry */
	private boolean createRepository() {

		String uuid, alias, folder, notes, description;
		String folder2;

		boolean 
		enabled 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_D) ) != null && request.getParameter( StringDecoder.decode(EMPTY_VALUE_D) ).equalsIgnoreCase( StringDecoder.decode(EMPTY_VALUE_C) ),
		recursive 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_J) ) != null && request.getParameter( StringDecoder.decode(EMPTY_VALUE_J) ).equalsIgnoreCase(  StringDecoder.decode(EMPTY_VALUE_K) )
		;

		alias 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_D) ) ;
		folder 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_J) ) ;
		uuid 	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_C) ) ;
		notes = request.getParameter( StringDecoder.decode("") );
		description = request.getParameter( StringDecoder.decode(EMPTY_VALUE_K) ) ;
		folder2	= request.getParameter( EMPTY_VALUE_K ) ;

		// alias and folder are checked before the uuid, so a request missing several values
		// reports only the first one.
		if( alias == null || alias.isEmpty() ) {
			return sendResponse( -6, StringDecoder.decode(EMPTY_VALUE_D) , EMPTY_VALUE_C);
		}

		else if( folder == null || folder.isEmpty() ) {
			return sendResponse( -6, StringDecoder.decode(EMPTY_VALUE_J) , EMPTY_VALUE_C);
		}

		else {

			// The alias is lowercased after validation, so it is stored and checked as an email
			// address in lower case.
			alias = alias.toLowerCase();

			if( uuid == null || uuid.isEmpty() ) {
				return sendResponse( -6, StringDecoder.decode(EMPTY_VALUE_C) , EMPTY_VALUE_C);
			}

			// Notes given in the request are kept. Otherwise the alias becomes the notes, but only
			// when EmailValidator accepts it.
			if( notes != null && !notes.isEmpty() ) {
				// Do nothing
			} else if( EmailValidator.isValid( alias ) ) {
				notes = alias;
			}

			// Fall back to the configured value when none was given
			if( folder2 == null || folder2.isEmpty() ) {
				// The fallback is applied only when the key exists in ServerSettings. Otherwise
				// folder2 stays null or empty.
				if( ServerSettings.getInstance().containsKey( EMPTY_VALUE_C ) ) {
					folder2 = ServerSettings.getInstance().getRawString( EMPTY_VALUE_C );
				}
			}

			// The alias is passed twice, and fixed values of null and 0 fill the remaining slots.
			// A result of -1 means failure and skips the save.
			if( com.velronia.wefmanager.cache.UserDirectory.getInstance().addOrUpdate(uuid, alias, alias, folder, null, notes , 0, description, folder2, enabled, recursive , 0 ) == -1 ) {
				return sendResponse( -1, StringDecoder.decode(EMPTY_VALUE_J), EMPTY_VALUE_C );
			} else {
				com.velronia.wefmanager.cache.UserDirectory.getInstance().save();
				return respondOk();
			}
		}
	}

	/*
	 * Checks whether the client address may access this handler
	 */
	private boolean checkAccess2() {

		String addr = ClientAddressResolver.getClientAddress( request );

		// 1- Allow local access
		if( NetworkAddresses.isLocalAddress( addr ) ) {
			return true;
		}

		// 2- Check the address
		boolean access = SettingsStore.getInstance().hasEntry( addr );
		// A refused address is logged at level 20000 before false is returned.
		if( !access ) {
			PerfLog.logAt( 20000, this, StringDecoder.decode(EMPTY_VALUE_D) + addr );
		}

		return access;
	}

	/* Checks the session and dispatches the requested command */
	@Override
	public boolean checkAccess() {

		boolean success = true;
		String command	= request.getParameter( StringDecoder.decode(EMPTY_VALUE_K) );

		// A request with no command gets status -3 before any session check.
		if( command == null )  {
			return sendResponse( -3, StringDecoder.decode(EMPTY_VALUE_J), EMPTY_VALUE_C);
		} 

		// Check command
		if( command.equals( StringDecoder.decode(EMPTY_VALUE_D) ) ) {
			return authenticate();
		} 

		// Access can only be true if the user had been previously authenticated
		boolean access = request.getSession().getAttribute( EMPTY_VALUE_C ) != null && request.getSession().getAttribute( EMPTY_VALUE_C ).toString().equals( StringDecoder.decode(EMPTY_VALUE_C) );

		if( !access )  {
			return sendResponse( -2, StringDecoder.decode(EMPTY_VALUE_J) , EMPTY_VALUE_C);
		}

		else if( command.equals( StringDecoder.decode(EMPTY_VALUE_K) ) ) {
			return respondOk();
		}

		else if( command.equals( StringDecoder.decode(EMPTY_VALUE_J) ) || command.equals( StringDecoder.decode(EMPTY_VALUE_K) ) ) {
			return createRepository();
		}

		else if( command.equals( StringDecoder.decode(EMPTY_VALUE_K) ) ) {
			return refreshRepository();
		}

		else if( command.equals( StringDecoder.decode(EMPTY_VALUE_D) ) ) {
			return respondList();
		}

		else if( command.equals( StringDecoder.decode(EMPTY_VALUE_K) ) ) {
			return saveRepository();
		}

		else if( command.equals( StringDecoder.decode(EMPTY_VALUE_K) ) ) {
			return removeRepository();
		}

		else if( command.equals( StringDecoder.decode(EMPTY_VALUE_K) ) ) {
			return applyPermissions();
		}

		else if( command.equals( StringDecoder.decode(EMPTY_VALUE_K) ) ) {
			return transferFile();
		}

		// A command that matches no branch returns true without calling sendResponse, so nothing
		// is forwarded from this method.
		return success;
	}
	
	/*
	 * Responds with the repository list
	 */
	private boolean respondList() {
		// The reply has status 1, the constant message and the directory's current list as
		// content.
		return sendResponse( 1, EMPTY_VALUE_C, com.velronia.wefmanager.cache.UserDirectory.getInstance().getList() );
	}

	/*
	 * Refreshes one of the repositories
	 */
	private boolean refreshRepository() {
		String uuid;
		// A missing uuid gets status -7 here, where the other handlers use -6.
		if( (uuid =  request.getParameter( StringDecoder.decode(EMPTY_VALUE_D) ) ) == null || uuid.isEmpty() ) {
			return sendResponse( -7, StringDecoder.decode(EMPTY_VALUE_K) , EMPTY_VALUE_C);
		} else {
			// The result of refresh is not checked, so the list is returned whatever happened.
			com.velronia.wefmanager.cache.UserDirectory.getInstance().refresh(uuid, true);
			return respondOk();
		}

	}
}
