package com.velronia.storage.journal;

import java.io.File;

class ConnectionKind {

	/** The backup name the original file was moved to */
	File original;
	
	/** The replacement file that was moved into the original's place */
	File backup;
	
	final FileBackup owner;
	
	ConnectionKind(final FileBackup owner, final File original, final File backup ) {
		super();
		this.owner = owner;
		this.original = original;
		this.backup = backup;
	}

	ConnectionKind(final FileBackup owner, final File original ) {
		super();
		this.owner = owner;
		this.original = original;
	}
}
