package com.velronia.sradef.cache;

import com.velronia.sradef.db.BackupRecord;
import com.velronia.sradef.util.DirectoryCopier;

import java.io.IOException;

/**
 * Copies the files of the manifest into the folder of a new site, the site given as the
 * first folder's record (db.BackupRecord); util.DirectoryCopier.copyEntry does the same for
 * a records.Backup.
 */
public class UserExporter extends DirectoryCopier {

	public void export(BackupRecord record) throws IOException {
		copyManifest(record.getKey());
	}
}
