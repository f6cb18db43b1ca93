/*
 * Keeps a list of Trigger objects read from a file in the server home directory and, as a
 * registered EventListener, runs each one against the files of incoming events. The single
 * instance loads the file in its constructor, then registers. onEvent turns events into dispatch
 * calls once the license level is high enough, and triggers added with add stay in memory until
 * save rewrites the file.
 */
package com.velronia.wefmanager.support;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.wefmanager.event.EventListener;
import com.velronia.wefmanager.event.ListenerRegistry;
import com.velronia.wefmanager.model.LicenseState;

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
	
	private List<Trigger> triggers = new ArrayList<Trigger>();

	/**
	 * Returns the backing list itself, so callers that change it change what dispatch runs and
	 * what save writes.
	 */
	public List<Trigger> getTriggers() {
		return triggers;
	}
	private static TriggerManager instance = null;
	/**
	 * Loading comes before registering so the list is filled before this object is handed to the
	 * registry.
	 */
	private TriggerManager() {
		load();
		ListenerRegistry.getInstance().addListener(this);
	}
	public static TriggerManager getInstance() {
		if (instance == null) {
			instance = new TriggerManager();
		}
		return instance;
	}
	private File triggerFile() {
		return new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
	}
	/**
	 * A missing file leaves the list empty; lines are trimmed, and blank lines or those starting
	 * with a decoded prefix are skipped.
	 */
	private void load() {
		File fi = null;
		if ((fi = triggerFile()).exists() == false) {
			return;
		}
		try {
			InputStream is = new FileInputStream(fi);
			Reader rr = new InputStreamReader(is, "UTF-8");
			LineNumberReader lnr = new LineNumberReader(rr);
			String s = null;
			while ((s = lnr.readLine()) != null) {
				s = s.trim();
				if (s.startsWith(StringDecoder.decode(""))) {
					continue;
				}
				if (s.length() == 0) {
					continue;
				}
				Trigger t = new Trigger();
				// A line that fails to parse is logged and dropped while later lines are still
				// read.
				try {
					t.parseLine(s);
					triggers.add(t);
				} catch (CheckedWrapperException ex) {
					PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
				}
			}
			rr.close();
			is.close();
		} catch (IOException iex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + iex.getMessage());
		}
	}
	/**
	 * Overwrites the file as UTF-8 with a decoded header line, then one toLine per trigger, each
	 * line ending in CRLF.
	 */
	public void save() {
		StringBuffer sb = new StringBuffer();
		sb.append(StringDecoder.decode(""));
		sb.append("\r\n");
		for (int i = 0; i < triggers.size(); i++) {
			sb.append(triggers.get(i).toLine());
			sb.append("\r\n");
		}
		FileUtils2.writeFile(triggerFile(), sb.toString(), "UTF-8");
	}
	/**
	 * Only changes memory; call save to keep the trigger across a reload of the file.
	 */
	public void add(Trigger tr) {
		triggers.add(tr);
	}
	public void dispatch(List<File> files, int job, String clientAddress, String userName) {
		PerfLog.logAt(10000, "Trigger.trigMgr", StringDecoder.decode("") + triggers.size());
		// An ErrorCodeException from one trigger is logged and the loop goes on to the next.
		for (int i = 0; i < triggers.size(); i++) {
			try {
				Trigger tr = triggers.get(i);
				tr.executeForFiles(files, job, clientAddress, userName);
			} catch (ErrorCodeException ex) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
			}
		}
	}
	@Override
	public void onEvent(HttpServletRequest request, List<File> files, int operation, String userName, int destinationType,
			Object destinationParams, String subject) {
		PerfLog.logAt(10000, "Trigger.trigMgr", StringDecoder.decode("") + userName + StringDecoder.decode("") + FileUtils2.describeFiles(files));
		// License levels below 3 log and return, so no trigger runs; operations other than 1 or 2
		// also dispatch nothing.
		if (LicenseState.getInstance().getLicenseLevel() < 3) {
			PerfLog.logAt(10000, "Trigger.trigMgr", StringDecoder.decode(""));
			return;
		}
		// operation 1 dispatches as job 2 and operation 2 as job 1
		if (operation == 1) {
			dispatch(files, 2, ClientAddressResolver.getClientAddress(request), userName);
		} else if (operation == 2) {
			dispatch(files, 1, ClientAddressResolver.getClientAddress(request), userName);
		}
	}
}
