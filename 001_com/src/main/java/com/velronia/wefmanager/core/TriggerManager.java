/*
 * Singleton that reads trigger definitions from a UTF-8 line file once, on first use, then
 * registers itself for file events. Each event that passes the license check is routed to
 * dispatch, which runs every loaded trigger against the affected files. addEntry changes only
 * memory; save writes all entries back to the file.
 */
package com.velronia.wefmanager.core;

import com.velronia.errors.AppException;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.wefmanager.event.EventListener;
import com.velronia.wefmanager.event.ListenerRegistry;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.support.Trigger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class TriggerManager implements EventListener {

	// A list of entries, each represent a Trigger
	private List<Trigger> entries;

	/**
	 * Path is recomputed from ServerSettings on every call, so load and save follow the current
	 * config folder.
	 */
	private File triggerFile() {
		return new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode(""));
	}

	//
	// Static Initialization
	//
	private static TriggerManager instance = null;

	@Override
	public void onEvent(HttpServletRequest req, List<File> files, int type, String reference, int returnCode,
			Object url, String msg) {
		Logger2.log(10000, "Trigger.trigMgr",
				StringDecoder.decode("") + reference + StringDecoder.decode("") + FileUtils.joinNames(files));

		// Triggers are only available from license level 3 upwards
		if (LicenseState.getInstance().getLevel() < 3) {
			Logger2.log(10000, "Trigger.trigMgr", StringDecoder.decode(""));
			return;
		}

		// Event type 1 dispatches trigger type 2, event type 2 dispatches trigger type 1
		if (type == 1) {
			// The client address from the request becomes the trigger's userId, and the event
			// reference is passed as its URL argument.
			dispatch(files, 2, ClientAddressResolver.getClientAddress(req), reference);
		} else if (type == 2) {
			dispatch(files, 1, ClientAddressResolver.getClientAddress(req), reference);
		}
	}

	/**
	 * Writes a header line, then one toLine per trigger, each ending in CRLF, and replaces the
	 * file. The output must be accepted by Trigger.parseLine, or load will log and drop those
	 * lines.
	 */
	public void save() {
		StringBuffer b = new StringBuffer();
		b.append(StringDecoder.decode("")).append("\r\n");
		for (int i = 0; i < entries.size(); i++) {
			String s = (entries.get(i)).toLine();
			b.append(s).append("\r\n");
		}

		FileUtils.writeText(triggerFile(), b.toString(), "UTF-8");
	}

	/**
	 * The first call builds the instance, which reads the file and registers the listener; later
	 * calls reuse it, so the file is not reread.
	 */
	public static TriggerManager getInstance() {
		if (instance == null) {
			instance = new TriggerManager();
		}
		return instance;
	}

	/**
	 * The list must exist before load fills it. Registering last means events only ever see a
	 * fully loaded list.
	 */
	private TriggerManager() {
		entries = new ArrayList();
		load();
		ListenerRegistry.getInstance().addListener(this);
	}

	private void load() {

		// It is possible that the user has not configured anything. If this
		// file is not there, just return
		File file = triggerFile();
		if (!file.exists()) {
			return;
		}

		try {
			InputStream fis = new FileInputStream(file);
			Reader ir = new InputStreamReader(fis, "UTF-8");
			LineNumberReader in = new LineNumberReader(ir);
			String s;
			while ((s = in.readLine()) != null) {
				// Lines are trimmed first, so indented marker lines and whitespace-only lines are
				// skipped too.
				s = s.trim();
				if (s.startsWith(StringDecoder.decode(""))) {
					continue;
				} else if (s.length() == 0) {
					continue;
				} else {

					// A line that cannot be parsed is logged and skipped
					Trigger item = new Trigger();
					try {
						item.parseLine(s);
						entries.add(item);
					} catch (CheckedWrapperException e) {
						Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
					}

				}
			}
			ir.close();
			fis.close();

		} catch (IOException e) {
			// Triggers parsed before a read error stay loaded.
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}

	}

	/**
	 * Memory only; call save to persist the new trigger.
	 */
	public void addEntry(Trigger te) {
		this.entries.add(te);
	}

	/**
	 * This method is called when a file is created or deleted under the managed
	 * folder
	 */
	public void dispatch(List<File> files, int type, String userId, String URL) {
		// Each trigger's AppException is logged and caught inside the loop, so one failing trigger
		// does not stop the rest.
		Logger2.log(10000, "Trigger.trigMgr", StringDecoder.decode("") + this.entries.size());
		for (int i = 0; i < entries.size(); i++) {
			try {
				((Trigger) this.entries.get(i)).executeForFiles(files, type, userId, URL);
			} catch (AppException e) {
				Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			}
		}
	}

	/**
	 * Returns the live list, so changes made through it affect dispatch and save.
	 */
	public List<Trigger> getEntries() {
		return this.entries;
	}

}
