package com.velronia.cifs;

import com.velronia.codes.AbstractSettings;
import com.velronia.perflog.PerfLog;
import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.util.ProcessRunner;
import com.velronia.util.Tokenizer;
import com.velronia.core.exceptions.ServiceRuntimeException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class CifsManager extends AbstractSettings {
	private static final String ROOT_TAG = "CifsData"; //$NON-NLS-1$
	private static final String HOLDERS_TAG = "cifsHolders";	 //$NON-NLS-1$
	private static final String HOLDER_TAG = "cifsHolder"; //$NON-NLS-1$
	
	private String configPath = "config/CifsMappings.xml"; //$NON-NLS-1$
	private List<CifsHolder> holders;
	
	private static CifsManager instance = null;
	
	/**
	 * @param configPath configuration file; the default path is used when null or empty
	 */
	private CifsManager( final String configPath ) {
		holders = new ArrayList<CifsHolder>();
		if( configPath != null && !configPath.isEmpty()) {
			this.configPath = configPath;
		}
		load();	
	}
	
	/**
	 * Writes all holders to the configuration file
	 * @return true if the file was written
	 */
	public boolean save() {

        document = createDocument();

        Element e, root;
        Node parent;
        root = document.createElement( ROOT_TAG );
        document.appendChild( root );
        parent = document.createElement( HOLDERS_TAG);

        for( final Iterator<?> it=holders.iterator(); it.hasNext(); ) {
        	final CifsHolder holder = (CifsHolder) it.next();
        	e = document.createElement( HOLDER_TAG );
        	if( holder.getActualCommand() != null && holder.getActualCommand().length() > 0 ) {
	        	addChildValue( e, CifsHolder.ACTUAL_COMMAND_KEY, holder.getActualCommand());
        	}
        	addChildValue( e, CifsHolder.FRIENDLY_NAME_KEY, holder.getFriendlyName());
        	addChildValue( e, CifsHolder.FILE_SYSTEM_TYPE_KEY, holder.getFileSystemType());
        	addChildValue( e, CifsHolder.HOST_NAME_KEY, holder.getHostName());
        	addChildValue( e, CifsHolder.MOUNT_TO_PATH_KEY, holder.getMountToPath());
        	addChildValue( e, CifsHolder.MOUNT_OPTIONS_KEY, holder.getMountOptions());
        	addSecretValue( e, CifsHolder.PASSWORD_KEY, holder.getPassword()  );
        	addChildValue( e, CifsHolder.USER_ID_KEY, holder.getUserId());
        	parent.appendChild( e );
        }       
        root.appendChild( parent );
        return writeDocument( new File( configPath));
	}
	
	private String[] buildAltCommand( final CifsHolder holder ) {
		final List<String> cmdList = new ArrayList<String>();
		cmdList.add( StringDecoder.decode( "") );
		cmdList.add( StringDecoder.decode( ""));
		cmdList.add( holder.getMountToPath()); 
		cmdList.add( holder.getHostName());
		cmdList.add( StringDecoder.decode( ""));
		cmdList.add( new StringBuilder( StringDecoder.decode( "")).append( holder.getUserId()).toString());
		cmdList.add( holder.getPassword());
		return cmdList.toArray( new String[ 1]);
	}
	
	private void ensureMountPoint( final CifsHolder holder ) {
		final File mountPath = new File( holder.getMountToPath());
		if( !mountPath.exists()) {
			if( !mountPath.mkdirs()) {
				PerfLog.logAt( 40000, this, StringDecoder.decode( "") + holder.getMountToPath());
			}
		}		
	}
	
	private String[] buildPlainCommand( final CifsHolder holder ) {
		return buildMinimalCommand( holder);
	}
	
	private String[] buildUnmountCommand( final CifsHolder holder ) {
		final List<String> cmdList = new ArrayList<String>();
		cmdList.add( StringDecoder.decode( "") );
		cmdList.add( StringDecoder.decode( "") );
		cmdList.add( holder.getMountToPath());
		cmdList.add( StringDecoder.decode( "") );
		return cmdList.toArray( new String[ 1]);
	}
	
	private String[] buildCredentialArgs( final CifsHolder holder ) {
		final List<String> cmdList = new ArrayList<String>();
		ensureMountPoint( holder );
		
		cmdList.add( StringDecoder.decode( "") );
		if( holder.getMountOptions() != null && holder.getMountOptions().length() > 0) {
			cmdList.add( StringDecoder.decode( "") );
			cmdList.add( holder.getMountOptions());
		}
		final StringBuilder sb = new StringBuilder();
		sb.append( holder.getUserId())
			.append( StringDecoder.decode( "") )
			.append( holder.getPassword())
			.append( StringDecoder.decode( "") )
			.append( holder.getHostName());
		
		cmdList.add( sb.toString());
		cmdList.add( holder.getMountToPath());
		return cmdList.toArray( new String[ 1]);
	}
	
	private String[] buildMinimalCommand( final CifsHolder holder ) {
		final List<String> cmdList = new ArrayList<String>();
		cmdList.add( StringDecoder.decode( "") );
		cmdList.add( holder.getMountToPath());
		return cmdList.toArray( new String[ 1]);
	}
	
	private String[] buildMountCommand( final CifsHolder holder ){
		ensureMountPoint( holder );
		final List<String> cmdList = new ArrayList<String>();
		
		cmdList.add( StringDecoder.decode( "") );	
		cmdList.add( StringDecoder.decode( "") );	
		cmdList.add( holder.getFileSystemType());
		cmdList.add( holder.getHostName());
		cmdList.add( holder.getMountToPath());
		cmdList.add( StringDecoder.decode( "") );
		
		// sanity check for userid and password
		String withOptions = holder.getMountOptions();
		if( withOptions == null || withOptions.isEmpty()) {
			withOptions = new StringBuilder( StringDecoder.decode( "") ).append( holder.getUserId())
				.append( StringDecoder.decode( "") ).append( holder.getPassword()).toString();
		}
		else {
			if( withOptions.toLowerCase().indexOf( StringDecoder.decode( "") ) == -1 ) {
				withOptions = new StringBuilder( withOptions ).append( StringDecoder.decode( "") ).append( holder.getUserId()).toString();
			}
			if( withOptions.toLowerCase().indexOf( StringDecoder.decode( "") ) == -1 ) {
				withOptions = new StringBuilder( withOptions ).append( StringDecoder.decode( "") ).append( holder.getPassword()).toString();
			}
		}
		cmdList.add( withOptions );
		
		return cmdList.toArray( new String[ 1]);
	}
	
	/**
	 * Returns the specific (object) holder
	 * @param fn - Friendly name of the holder
	 * @return - If found, it returns valid (existing) holder.
	 */
	public CifsHolder findHolder( final String fn )
	{	
		CifsHolder holder;
		for( final Iterator<?> it=holders.iterator(); it.hasNext(); ) {
			if(( holder = (CifsHolder) it.next()).getFriendlyName().equalsIgnoreCase( fn)) {
				return holder;
			}
		}
		return null;
	}
	
	/**
	 * Removes a holder, optionally unmounting it first
	 * @param fn friendly name
	 * @param removeEffect true to unmount before removing
	 * @return true if the holder was removed
	 */
	public boolean removeHolder( final String fn, final boolean removeEffect ) {
		final CifsHolder holder = findHolder( fn );
		if( removeEffect) {
			final StringBuffer output = new StringBuffer();
			final StringBuffer error = new StringBuffer();
			final StringBuffer command = new StringBuffer();
			
			final int exitVal;
			
			if( ( exitVal = unmount( fn, output, error, command ) ) == 0 ) {
				PerfLog.logAt( 20000, this, new StringBuilder( StringDecoder.decode( "") ).append( command.toString() ).append( StringDecoder.decode( "") )
						.append( output.toString() ).append( StringDecoder.decode( "") ).append( error.toString() ).toString() );
			}
			else {
				PerfLog.logAt( 30000, this, new StringBuilder( StringDecoder.decode( "") ).append( exitVal )
						.append( StringDecoder.decode( "") ).append( command.toString() )
						.append( StringDecoder.decode( "") ).append( output.toString() )
						.append( StringDecoder.decode( "") ).append( error.toString() ).toString() );
			}
		}
		if( holders.remove( holder )) {
			save();
			return true;
		}
		return false;
	}
	
	public List<CifsHolder> getHolders() {
		return holders;
	}
	
	/**
	 * Runs the mount command of a holder
	 * @param fn friendly name
	 * @param output receives the standard output
	 * @param error receives the error output
	 * @param command receives the command line
	 * @return exit value, -1 if no such holder
	 */
	public int runCommand( final String fn, final StringBuffer output, final StringBuffer error, final StringBuffer command ) {
		final String[] cmds;
		if( ( cmds = getCommand( fn )) == null ) {
			output.append( StringDecoder.decode( "") );
			return -1;
		}
		command.append( FileUtils2.join( cmds, StringDecoder.decode( "") ) );
		return new ProcessRunner().runCaptureArgs( cmds, output, error );
	}
	
	/**
	 * Runs the unmount command of a holder
	 * @param fn friendly name
	 * @param output receives the standard output
	 * @param error receives the error output
	 * @param command receives the command line
	 * @return exit value, -1 if no such holder
	 */
	public int unmount( final String fn, final StringBuffer output, final StringBuffer error, final StringBuffer command ) {
		final String[] cmds;
		if( ( cmds = getUnmountCommand( fn )) == null ) {
			output.append( StringDecoder.decode( "") );
			return -1;
		}
		command.append( FileUtils2.join( cmds, StringDecoder.decode( "") ) );
		return new ProcessRunner().runCaptureArgs( cmds, output, error );
	}
	
	/**
	 * Loads the content from the file into buffer
	 * @return true if file is successfully loaded, false otherwise
	 */
	private boolean load() {
		final File file = new File( configPath );
		if( !file.exists()) {
			return false;
		}
		CifsHolder holder;
		try {
			final InputStream inputStream = new BufferedInputStream( new FileInputStream( file ));

			// Build DOM
			if( !parseDocument( inputStream )) {
				PerfLog.logAt( 40000, this, StringDecoder.decode( "") );
				return false;
			}

			// <cifsHolders> entries
			Node node, child;
			if(( node = findNode( HOLDERS_TAG, 2)) != null ) {
				final NodeList nodeList = node.getChildNodes();
				int i, NUM_OF_NODES = nodeList.getLength();
				for( i = 0; i < NUM_OF_NODES; i++ ) {
					if(( child = nodeList.item( i )).getNodeType() == Node.ELEMENT_NODE ) {
						
						// Get node name and value
						holder = new CifsHolder();
						
						holder.setActualCommand( getChildValue( child, CifsHolder.ACTUAL_COMMAND_KEY, "" )); //$NON-NLS-1$
						holder.setFriendlyName( getChildValue( child, CifsHolder.FRIENDLY_NAME_KEY, "" )); //$NON-NLS-1$
						holder.setFileSystemType( getChildValue( child, CifsHolder.FILE_SYSTEM_TYPE_KEY, "" )); //$NON-NLS-1$
						holder.setHostName( getChildValue( child, CifsHolder.HOST_NAME_KEY, "" )); //$NON-NLS-1$
						holder.setMountToPath( getChildValue( child, CifsHolder.MOUNT_TO_PATH_KEY, "" )); //$NON-NLS-1$
						holder.setMountOptions( getChildValue( child, CifsHolder.MOUNT_OPTIONS_KEY, "" )); //$NON-NLS-1$
						holder.setUserId( getChildValue( child, CifsHolder.USER_ID_KEY, "" )); //$NON-NLS-1$
						holder.setPassword( getSecretValue( child, CifsHolder.PASSWORD_KEY));						
						if( !holder.getFriendlyName().isEmpty()) {
							holders.add( holder );
						}
					}				
				}
			}
			inputStream.close();
		}
		catch (IOException e) {
			PerfLog.logAt( 40000, this, StringDecoder.decode( "") + configPath + StringDecoder.decode( "") + e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the shared instance, creating it on first use
	 * @param configFile configuration file
	 */
	public static CifsManager getInstance( final String configFile )
	{
		if( instance == null ) {
			instance = new CifsManager( configFile );
		}
		return instance;
	}
	
	/**
	 * Returns the shared instance; getInstance must have been called before
	 */
	public static CifsManager getExistingInstance(  )
	{
		if( instance == null ) {
			throw new ServiceRuntimeException( StringDecoder.decode( "") );
		}
		return instance;
	}
	
	public void reload() {
		holders.clear();
		load();
	}

	/**
	 * Adds a new holder to the list, or updates an existing one
	 * @param friendlyName
	 * @param hostName
	 * @param userId
	 * @param password
	 * @param mountToPath
	 */
	public CifsHolder addHolder( final String friendlyName, final String hostName, final String userId, final String password, final String mountToPath ) {
		CifsHolder holder;
		if(( holder = findHolder( friendlyName)) == null ) {
			holder = new CifsHolder( friendlyName, hostName, mountToPath, userId, password );
			holders.add( holder );
		}
		else {
			holder.setHostName( hostName );
			holder.setUserId( userId );
			holder.setPassword( password );
			holder.setMountToPath( mountToPath );
		}
		save();
		return holder;
	}
	
	/**
	 * Mounts the holder and reports the result
	 * @param holder holder to check
	 */
	public Descriptor checkStatus( final CifsHolder holder ) {
		final Descriptor d = new Descriptor( holder.getFriendlyName() );
		if( PlatformInfo.isSolaris() && holder.isMountReady() )
		{
			// already mounted, nothing to run
			d.setCount( 1222 );
			d.setTitle( StringDecoder.decode( "") );
			holder.setPriority( 1 );
			return d;
		}
		final StringBuffer output = new StringBuffer();
		final StringBuffer error = new StringBuffer();
		final StringBuffer command = new StringBuffer();
		final int errCode = runCommand( holder.getFriendlyName(), output, error, command );
		holder.setPriority( ( errCode == 0 ? 1 : 2 ) );
		d.setCount( errCode );
		d.setPath( error.toString() );
		d.setTitle( output.toString() );
		return d;
	}
	
	public List<Descriptor> listStatuses() {
		final List<Descriptor> list = new ArrayList<Descriptor>();
		Descriptor d;
		for( final Iterator<?> it=holders.iterator(); it.hasNext(); ) {
			d = checkStatus( (CifsHolder) it.next() );
			if( d.getCount() != 1222 ) { // 1222 means already mounted, so don't report
				list.add( d );
			}
		}
		return list;
	}
	
	/**
	 * Returns the list of drive letters (under Windows) that are still available to accommodate a new entry
	 */
	public List<String> listFreeDriveLetters() {
		final List<String> resList = new ArrayList<String>();
		final File[] f = File.listRoots();
		for( char i='A'; i <= 'Z'; i++ ) {
			boolean used = false;
			
			// skip if already in use
			for( int j=0; j < f.length; j++ ) {
				if( f[ j ].getAbsolutePath().toUpperCase().charAt( 0 ) == i ) {
					used = true;
				}
			}
			if( !used ) {				
				resList.add( i + "" );
			}
		}
		return resList;
	}

	public List<Descriptor> checkAll(  ) {
		final List<Descriptor> list = new ArrayList<Descriptor>();
		Descriptor d;
		for( final Iterator<?> it=holders.iterator(); it.hasNext(); ) {
			final CifsHolder holder = (CifsHolder) it.next();
			if( !holder.isMountReady() ) {
				PerfLog.logAt( 20000, this, StringDecoder.decode( "") + holder.getFriendlyName() );
				d = checkStatus( holder );
				if( d.getCount() != 1222 ) { // 1222 means already mounted, so don't report
					list.add( d );
				}
				if( d.getPath() != null && d.getPath().length() > 0 ) {
					PerfLog.logAt( 40000, this, StringDecoder.decode( "") + holder.getFriendlyName() + StringDecoder.decode( "") + d.getPath() );
				}
				if( d.getTitle() != null && d.getTitle().length() > 0 ) {
					PerfLog.logAt( 20000, this, StringDecoder.decode( "") + holder.getFriendlyName() + StringDecoder.decode( "") + d.getTitle() );
				}
			}
		}
		return list;
	}

	/**
	 * Returns the command string for a given holder when unmount is invoked
	 * @param fn Friendly name
	 * @return If found, it returns the corresponding string, null otherwise
	 */
	public String[] getUnmountCommand( final String fn ) {
		
		final CifsHolder holder;
		if(( holder = findHolder( fn)) == null ) {
			return null;
		}
		
		// return explicit command, if defined 
		if( holder.getActualCommand() != null && holder.getActualCommand().length() > 0 ) {
			return new Tokenizer( holder.getActualCommand(), StringDecoder.decode( ""), '"', false ).getTokens();
		}
		
		// check the OS
		if( PlatformInfo.isSolaris() ) {
			return buildUnmountCommand( holder );				
		}
		else if( PlatformInfo.isWindows() || PlatformInfo.isMacOs() ) {
			return buildPlainCommand( holder );
		}
		else if( PlatformInfo.isUnix() ) {
			return buildMinimalCommand( holder );
		}
		PerfLog.logAt( 30000, this, StringDecoder.decode( "") );
		return null;
	}
		
	/**
	 * Returns the command string for a given holder when mount is invoked
	 * @param fn - Friendly Name
	 * @return If found, it returns the corresponding string, null otherwise
	 */
	public String[] getCommand( final String fn )
	{
		CifsHolder holder;
		if(( holder = findHolder( fn )) != null ) {
			// return explicit command, if defined 
			if( holder.getActualCommand() != null && holder.getActualCommand().length() > 0 ) {
				return new Tokenizer( holder.getActualCommand(), StringDecoder.decode( ""), '"', false ).getTokens();
			}
			
			// check the OS, if necessary
			if( PlatformInfo.isSolaris() ) {
				return buildAltCommand( holder);				
			}
			else if( PlatformInfo.isWindows() || PlatformInfo.isMacOs()) {
				return buildMountCommand( holder);
			}
			else if( PlatformInfo.isUnix()) {
				return buildCredentialArgs( holder);
			}
			PerfLog.logAt( 30000, this, StringDecoder.decode( "") );
		}
		return null;
	}
}
