/*
 * Replaces the parent's mode dispatch with one fixed sequence for the site alias, run through a
 * single XmlSyncProcessor on the inherited connection. The sequence loads entries, inserts their
 * records, checks them, finds changed entries, saves records and verifies files, in that order.
 * Each step's password is a hash of the base directory joined with a config-derived string.
 */
package com.velronia.sradef.export.servlet;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.util.SiteManager;

import java.util.ArrayList;
import java.util.List;

public class SignedListServlet extends FileReportServlet {

	/**
	 * Makes sure each entry (nested within list) has a database record with
	 * both required values set.
	 */
	private boolean checkEntries(List<SyncEntry> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get( i).getDbRecord() == null) {
				PerfLog.logAt(40000, this, list.get( i).getDescriptor().getCode() + unnamed.A.j(""));
				return false;
			}
			if (list.get( i).getDbRecord().getCode() == null
			|| list.get( i).getDbRecord().getSummary() == null) {
				PerfLog.logAt(40000, this, unnamed.A.j("") + list.get( i).getDescriptor().getCode() + unnamed.A.j(""));
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean checkAccess() {
		String alias = SiteManager.getInstance().getSiteAlias( request);

		writeSignedList(alias);
		return true;
	}

	private void writeSignedList(String siteLogon) {
		String baseDir = XmlSyncProcessor.getBaseDirectory();
		// Without a base directory nothing is hashed or loaded, and the request is forwarded with
		// a message.
		if (baseDir == null) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return;
		}

		// Each step derives its password from the base directory and a config path
		String exportSalt = ServerConfig.getInstance().getConfigDir() + unnamed.A.j("");
		try {
			String exportPassword = HashUtil.hashUtf8( baseDir + exportSalt);
			XmlSyncProcessor proc = new XmlSyncProcessor();
			List<SyncEntry> repo = new ArrayList<SyncEntry>( 10);
			proc.loadEntries( super.connection, siteLogon, exportPassword, repo);

			// Records are inserted before checkEntries runs. A failed check therefore returns
			// after the inserts, with neither the later steps nor the final forward.
			proc.insertRecords( super.connection, repo);
			if (!checkEntries( repo)) {
				PerfLog.logAt(40000, this, unnamed.A.j(""));
				return;
			}

			String importSalt = ServerConfig.getInstance().getConfigDir() + unnamed.A.j("");
			String importPassword = HashUtil.hashUtf8( baseDir + importSalt);

			List<PagingState> changedItems = new ArrayList<PagingState>();
			proc.findChangedEntries( super.connection, siteLogon, importPassword, changedItems);

			proc.saveRecords( baseDir, super.connection, siteLogon, repo, changedItems);

			String exportSalt2 = ServerConfig.getInstance().getConfigDir() + unnamed.A.j("");
			String exportPassword2 = HashUtil.hashUtf8( baseDir + exportSalt2);
			proc.verifyFiles( super.connection, siteLogon, exportPassword2);

		}catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
			return;
		}

		this.forwardWithMessage( unnamed.A.j(""), unnamed.A.j(""));
	}

}
