package com.velronia.storage.journal;

import com.velronia.util.FileUtils2;
import com.velronia.fileops.FileInspector;
import com.velronia.perflog.PerfLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Backs up files and removes old backups.
 * Supports rollback of files.
 * 
 */
public class FileBackup {
	
	/**
	 * Keep list of files that are backed up
	 */
	List<ConnectionKind> backups = new ArrayList<ConnectionKind>();
	
	int pendingCount = 0;
	
	/**
	 * Undo the "backups". For files that were overwritten, 
	 * move the replacement back. For all, simply rename the backup file back
	 * to the original file 
	 */
	private void rollback() {
		
		for ( ConnectionKind kind : backups ) {
			
			// Where should the backup be moved back to, i.e. the true name of the file
			File target = withoutExtension( kind.original );
			
			// Did we replace the file? then move the
			// replacement back to where it came from
			if ( kind.backup != null ) {
				
				// Replacement source doesn't exist?
				if ( !kind.backup.exists() ) {
					// Move the replacement back
					if ( !FileInspector.selectImplementation().copyWithOverwrite( target, kind.backup, false ) ) {
			            PerfLog.logAt(30000, this, unnamed.A.j("") + target + unnamed.A.j("") + kind.backup);
						
					} else {
						PerfLog.logAt(20000, this, unnamed.A.j("") + target + unnamed.A.j("") + kind.backup + unnamed.A.j("") );
					}
				} else {
		            PerfLog.logAt(30000, this, unnamed.A.j("") + kind.backup  );
	
				}
			}

			// Restore the original file
			if ( !FileInspector.selectImplementation().copyWithOverwrite( kind.original, target, false ) ) {
	            PerfLog.logAt(30000, this, unnamed.A.j("") + kind.original + unnamed.A.j("") + target);
			} else {
	            PerfLog.logAt(20000, this, unnamed.A.j("") + kind.original + unnamed.A.j("") + target + unnamed.A.j(""));
			}
		}
	}
	
	/**
	 * Delete all the backups in the list
	 */
	public int deleteBackups() {
		
		int count = 0;
		
		for ( ConnectionKind kind : backups ) {
			if ( kind.original.exists() ) {
				kind.original.delete();
				count++;
			}
		}
		
		return count;
	}
	
	public boolean backupFile( File original ) {
		
		if ( original == null || !original.exists() ) {
			return true;
		}

		// Get a name
		File backup =  tempNameFor( original );
				
		if (  !FileInspector.selectImplementation().copyWithOverwrite( original, backup, false ) ) {
			rollback();
			return false;
		}
		
		ConnectionKind kind = new ConnectionKind( this, backup );
				
		backups.add( kind );
		
		return true;
		
	}

	@SuppressWarnings("nls")
	public File withoutExtension( final File original ) {
		int idx = original.getName().lastIndexOf( '.' );
		return new File( original.getParent(), original.getName().substring( 0, idx ) );
	}
	
	@SuppressWarnings("nls")
	public File tempNameFor( final File original ) {
		File f = new File( original.getParent(), original.getName() + unnamed.A.j("") + FileUtils2.randomString( 8 ) ); 
		return f;
	}
	

	/**
	 * 1. Move the original file "f" aside to a backup name <br>
	 * 2. Move the replacement file to "f" <br>
	 * 3. Remember the backups so they can be rolled back or deleted later
	 * 
	 * @param original
	 * @param replacement
	 * @return true is success
	 */
	public boolean replaceFile( final File original, final File replacement ) {
		
		// This is the name we will use for the backup of the original file
		File copy =  tempNameFor( original );
		
		// If the original file doesn't exist, simply overwrite it without doing much
		if ( !original.exists() ) {
			if ( !FileInspector.selectImplementation().copyWithOverwrite( replacement, original, false ) ) {
				return false;
			}
			return true;			

		// Original exists. Back it up
		} else {
			
			if ( !FileInspector.selectImplementation().copyWithOverwrite( original, copy, false ) ) {
				rollback();
				return false;
			}
			ConnectionKind k = new ConnectionKind( this, copy );
			backups.add( k );
		}
		
		// Ok. Now fill the vacant spot "original" with the replacement
		if ( !FileInspector.selectImplementation().copyWithOverwrite( replacement, original, false ) ) {
			rollback();
			return false;
		}
		
		// Remember this important change
		backups.get( backups.size() - 1 ).backup = replacement;
		
		return true;
	}


}
