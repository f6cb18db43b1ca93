package com.velronia.mail.filter;

import com.velronia.mail.message.model.AddressUtils;
import com.velronia.util.FileUtils2;
import com.velronia.dns.lookup.NetmaskFormatter;
import com.velronia.perflog.PerfLog;
import com.velronia.codes.AbstractSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

/**
 * Implements the routing table, which is read from the routing config file.
 */
public class RouteTable extends AbstractSettings {

	private List<RouteEntry> routes;
	private boolean loaded = false;

	private static final String RECIPIENT_TAG = "recipient";
	private static final String SENDER_TAG = "sender";
	private static final String RECIPIENT_EXCEPTIONS_TAG = "recipientExceptions";
	private static final String EMPTY = "";

	// Root of the routing config file
	private static final String ROUTES_TAG = "Routes";

	private File getConfigFile(){
		return new File(System.getProperty(StringDecoder.decode(""), "config"), StringDecoder.decode(""));
	}

	/**
	 * Singleton instance
	 */
	private static RouteTable instance = null;

	public static RouteTable getInstance(){
		if (instance == null){
			instance = new RouteTable();
		}
		return instance;
	}

	/**
	 * Find the route to use based on the specified <code>recipient</code> and
	 * <code>sender</code>.
	 *
	 * @param recipient	The recipient address. This address should be NOT normalized.
	 * @param sender	The sender address. This address should be NOT normalized.
	 * @return The route details, null if no route is found.
	 */
	public String findRoute(String recipient, String sender){
		if (!loaded){
			return null;
		}

		Iterator it = routes.iterator();
		while (it.hasNext()){
			RouteEntry we = (RouteEntry)it.next();
			String route = we.matches(recipient, sender);
			if (route != null){
				return route;
			}
		}
		return null;
	}

	/**
	 * Loads the filters to use in processing.
	 */
	private void loadRoutes(){

		File configFile = getConfigFile();
		if (!configFile.exists()){
			return;
		}
		if (!loadXml(configFile)){
			PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode("")).append(configFile.getAbsolutePath()).append(StringDecoder.decode("")).toString());
			return;
		}
		routes = new ArrayList<RouteEntry>();
		Node root = getElement(ROUTES_TAG, 2); // This is the "<Routes>" tag
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {

				RouteEntry we = new RouteEntry();

				we.route = readNodeAttribute(node, EMPTY);
				we.sender = readNodeAttribute(node, SENDER_TAG);
				we.recipient = readNodeAttribute(node, RECIPIENT_TAG);
				we.exceptions = readNodeAttribute(node, RECIPIENT_EXCEPTIONS_TAG);
				if (we.route != null && we.route.length() > 0 && we.sender != null && we.sender.length() > 0 && we.recipient != null && we.recipient.length() > 0){
					routes.add(we);
				}
			}
		}
		loaded = true;
	}

	private RouteTable(){
		loadRoutes();
	}

	static private class RouteEntry {

		String route;
		String sender;
		String recipient;
		String exceptions;

		static final String ANY_VALUE = "ANY";


		/**
		 * Checks to see if the specified <code>recipient</code> and
		 * <code>sender</code> matches with this rule. If it does, then it
		 * returns the route to use.
		 *
		 * @param recipient	The recipient address. This address should be NOT normalized.
		 * @param sender	The sender address. This address should be NOT normalized.
		 * @return The route, null if there is no match.
		 */
		public String matches(String recipient, String sender){
			if (recipient == null || sender == null){
				return null;
			}

			String normalizedRecipient = AddressUtils.normalizeAddress(recipient);
			String normalizedSender = AddressUtils.normalizeAddress(sender);
			if (normalizedSender.equalsIgnoreCase(normalizedRecipient)){
				return null;
			}
			if (this.sender.startsWith(StringDecoder.decode(""))){
				// This represent a whole domain
				String domainWildCard = new StringBuilder(StringDecoder.decode("")).append(normalizedSender).toString();
				if (!domainWildCard.equalsIgnoreCase(this.sender)){
					return null;
				}
			} else {
				if (!sender.equalsIgnoreCase(this.sender)){
					return null;
				}
			}

			// At this point we know that the sender matches with this rule.

			// If it is not a wild card, then all we need to be concerned about
			// is the recipient
			if (!this.recipient.equals(ANY_VALUE)){
				// Special Case: the recipient of the rule may stand for an
				// entire domain.
				if (this.recipient.startsWith(StringDecoder.decode(""))){
					String domainWildCard = new StringBuilder(StringDecoder.decode("")).append(AddressUtils.normalizeAddress(recipient)).toString();
					if (domainWildCard.equalsIgnoreCase(this.recipient)){
						return getRouteTarget();
					}
					return null;
				}
				if (recipient.equalsIgnoreCase(this.recipient)){
					return getRouteTarget();
				}
				return null;
			}

			// If we are here, it means that recipient is a wildcard. In that case
			// only exceptions remain. It checks against the exceptions,
			List<String> exceptionList = FileUtils2.splitValues(exceptions, StringDecoder.decode(""));
			Iterator it = exceptionList.iterator();
			while (it.hasNext()){
				final String e = (String)it.next();
				if (e.startsWith(StringDecoder.decode(""))){
					// This is a whole domain
					String domain = new StringBuilder(StringDecoder.decode("")).append(normalizedRecipient).toString();
					if (domain.equalsIgnoreCase(e)){
						return null;
					}
				} else {
					if ( recipient.equalsIgnoreCase(e)){
						// This wild card is disqualified because the recipient address
						// in question is specifically excluded.
						return null;
					}
				}
			}
			// If we are here, it means that recipient is a wild card. The sender
			// matches, and the recipient is not listed as an exception. So the rule is a match.
			return getRouteTarget();
		}

		/**
		 * Formats the route for use by the system.
		 *
		 * @return	The formatted route.
		 */
		private String getRouteTarget(){
			return new NetmaskFormatter().resolveAddress(route);
		}

		/**
		 * Convenient method to obtain the content of this entry
		 */
		@Override
		public String toString(){
			return new StringBuilder(StringDecoder.decode("")).append(recipient).append(StringDecoder.decode("")).append(sender).append(StringDecoder.decode("")).append(route).toString();
		}
	}
}
