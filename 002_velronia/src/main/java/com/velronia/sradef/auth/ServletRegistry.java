package com.velronia.sradef.auth;

import com.velronia.util.FileUtils2;
import com.velronia.util.HitBlocklist;
import com.velronia.util.Tokenizer;
import com.velronia.codes.AbstractSettings;
import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.actions.ErrorPageAction;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.metadata.Detail;
import com.velronia.sradef.plugins.CustomMappingManager;
import com.velronia.sradef.plugins.PluginLoader;

import java.io.File;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class ServletRegistry extends AbstractSettings {

	public static final String DEFAULT_ROUTE = "";
	private static final String ROUTE_KEY = "";

	/** registrations indexed by their label */
	private HashMap<String, Detail> entries;

	private static ServletRegistry instance = null;

	private static final String DEFAULT_TARGET = "";

	private boolean loadConfig() {

		File xmlFile = new File(ServerConfig.getInstance().getHomeWithSeparator(), DEFAULT_TARGET);
		if (!xmlFile.exists()) { return false; }

		if (!loadDocument(xmlFile)) { return false; }

		try {
			NodeList nl = document.getDocumentElement().getChildNodes();

			for (int loop = 0; loop < nl.getLength(); loop++) {
				Node node = nl.item(loop);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) node;
					if (node.getNodeName().equals(StringDecoder.decode(""))) {
						Detail rd = new Detail();
						rd.setValue(e.getAttribute(""));
						rd.setLabel(e.getAttribute(StringDecoder.decode("")));
						rd.setRankFromString(e.getAttribute(StringDecoder.decode("")));
						rd.setCount(FileUtils2.toInt(e.getAttribute(StringDecoder.decode("")), 0));
						rd.setActive(e.getAttribute(StringDecoder.decode("")) != null && e.getAttribute(StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode("")));
						rd.setFlag(e.getAttribute(StringDecoder.decode("")) != null && e.getAttribute(StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode("")));

						entries.put(rd.getLabel(), rd);
					}
				}
			}

		} catch (Exception e1) {
			PerfLog.logAt(40000, DEFAULT_TARGET, e1.getMessage());
			return false;
		}
		CustomMappingManager.getInstance().loadMappings(entries);
		PluginLoader.getInstance().loadPlugins(entries);

		return true;
	}

	private boolean checkPortRestriction(Detail detail, HttpServletRequest request) {
		//
		// Checking the port restriction.
		//
		String v = ServerSettings.getInstance().getRawString(StringDecoder.decode(""));
		if (v == null || v.isEmpty()) { return true; }

		if (detail.getCount() == 0) { return true; }

		try {
			Tokenizer tokenizer = new Tokenizer(v, StringDecoder.decode(""));
			for (int loop = 0; loop < tokenizer.getCount(); loop++) {
				v = tokenizer.getToken(loop);

				int p = v.indexOf('=');
				if (p != -1) {
					int rank = Integer.parseInt(RegexUtils.findFirstMatch(v, StringDecoder.decode("")));
					String entries[] = v.substring(p + 1).split(StringDecoder.decode(""));
					int count = entries.length;
					for (String e : entries) {
						int inc = ServerSettings.getInstance().getInt(e.trim(), -1);
						if (inc > 0) {
							if (rank == detail.getCount() && request.getServerPort() != inc) {
								count--; // This does not match the port number. We will not whitelist this action.
							}
						}
					}
					if (count == 0) { return false; }

				} else {
					PerfLog.logAt(40000, this, StringDecoder.decode("") + v + StringDecoder.decode("")); //NON-NLS
				}
			}
		} catch (Throwable th) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + th.getMessage()); //NON-NLS			
		}

		return true;
	}

	private ServletRegistry() {
		entries = new HashMap<String, Detail>(100);
		loadConfig();
	}

	/**
	 * Get the instance of the registry. This is a singleton class
	 * 
	 * @return the instance of the registry
	 */
	public static ServletRegistry getInstance() {
		if (instance == null) {
			instance = new ServletRegistry();
		}
		return instance;
	}

	/**
	 * Check if the action registered for the tag has its flag set.
	 * 
	 * @param tag
	 *            String
	 * @return true if an action is registered for this tag and its flag is set; false otherwise
	 */
	public boolean isEnabled(String tag) {
		if (tag == null) {
			return false;
		}

		Detail detail = entries.get(tag);
		if (detail == null) {
			return false;
		}
		return detail.isFlag();
	}

	/**
	 * Register an action under its label
	 * 
	 * @param detail
	 *            Detail
	 */
	public void register(Detail detail) {
		entries.put(detail.getLabel(), detail);
	}

	/**
	 * Check the system property that enables recording of unknown routes
	 * 
	 * @return true if the property has the expected value
	 */
	public boolean isDebugMode() {
		return System.getProperty(StringDecoder.decode(""), "").equalsIgnoreCase(StringDecoder.decode("")); //NON-NLS
	}

	/**
	 * Get the status of the action registered for the tag
	 * 
	 * @param tag
	 *            the tag
	 * @return -1 if there is no action registered for this tag, 0 if this action is not active and 1 if the action is active
	 */
	public int getStatus(String tag) {
		Detail detail = entries.get(tag);
		if (detail == null) {
			return -1;
		}
		return detail.isActive() ? 1 : 0;
	}

	/**
	 * Get the action (handler) registered for the tag. If the handler cannot be created or is not allowed, an error page action is returned.
	 * 
	 * @param gate
	 *            Session Handler
	 * @param tag
	 *            String
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return BaseHandler
	 */
	public BaseHandler resolveHandler(LoginGateHandler gate, String tag, HttpServletRequest request, HttpServletResponse response) {

		Detail detail = entries.get(tag);
		if (detail == null) {
			detail = entries.get(StringDecoder.decode(""));
		}

		if (detail == null) {
			BaseHandler action = new ErrorPageAction(gate, DEFAULT_ROUTE, StringDecoder.decode(""));
			action.setPort(0);
			action.setDispatcher(gate);
			action.setRequest(request);
			action.setResponse(response);
			if (isDebugMode()) {
				HitBlocklist.getInstance().recordHitDetailed(request.getRemoteAddr(), EventType.UNKNOWN_ROUTE, StringDecoder.decode("") + tag); //NON-NLS
			}
			return action;
		}

		try {
			BaseHandler action = null;

			if (detail.getTarget() == null) {
				action = (BaseHandler) Class.forName(detail.getValue()).newInstance();
			} else {
				action = (BaseHandler) detail.getTarget().loadClass(detail.getValue(), true).newInstance();
			}

			action.setPort(detail.getRank());
			action.setDispatcher(gate);
			action.setRequest(request);
			action.setResponse(response);

			if (!checkPortRestriction(detail, request)) {
				BaseHandler action1 = new ErrorPageAction(gate, DEFAULT_ROUTE, StringDecoder.decode(""));
				action1.setPort(0);
				action1.setDispatcher(gate);
				action1.setRequest(request);
				action1.setResponse(response);
				return action1;
			}

			if (detail.isActive()) {
				if (PerfLog.isDebugEnabled2(DEFAULT_TARGET)) {
					PerfLog.logAt(10000, DEFAULT_TARGET, StringDecoder.decode("") + action.getClass().getName()); //NON-NLS
				}
				return action;
			}

			if (action.validateParameters(detail.isFlag())) {
				request = new SanitizingRequestWrapper(request);
				action.setRequest(request);
				return action;
			} else {
				BaseHandler action1 = new ErrorPageAction(gate, StringDecoder.decode(""), StringDecoder.decode(""));
				action1.setPort(0);
				action1.setDispatcher(gate);
				action1.setRequest(request);
				action1.setResponse(response);
				return action1;
			}

		} catch (ClassNotFoundException e1) {
			tag = StringDecoder.decode("") + detail.getValue(); //NON-NLS
		} catch (IllegalAccessException e2) {
			tag = StringDecoder.decode("") + e2.getMessage(); //NON-NLS
		} catch (InstantiationException e3) {
			tag = StringDecoder.decode("") + e3.getMessage(); //NON-NLS
		} catch (Exception e4) {
			tag = StringDecoder.decode("") + e4.getMessage(); //NON-NLS
		} catch (Throwable th) {
			tag = StringDecoder.decode("") + th.getClass().getName() + StringDecoder.decode("") + th.getMessage(); //NON-NLS
		}

		BaseHandler action = new ErrorPageAction(gate, StringDecoder.decode(""), tag);
		action.setPort(0);
		action.setDispatcher(gate);
		action.setRequest(request);
		action.setResponse(response);
		return action;
	}
}
