/*
 * Keeps one shared map from route key to PluginFile, filled once when the instance is created. The
 * map is loaded from an XML file in the server configuration directory, then from custom mappings,
 * and is then handed to PluginLoader. dispatch looks a key up, falling back to a default key, and
 * creates the page class by reflection. It wires the servlet, request and response into the page,
 * then applies the port filter and parameter validation. On any failure along that path it returns
 * an ErrorPageAction instead of the page. Misses can be recorded with LoginThrottle when a system
 * property enables attempt tracking.
 */
package com.velronia.sradef.auth;

import com.velronia.util.FileUtils2;
import com.velronia.util.LoginThrottle;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexUtils;
import com.velronia.lookup.XmlConfigBase;
import com.velronia.sradef.actions.ErrorPageAction;
import com.velronia.sradef.auth.types.AttemptType;
import com.velronia.sradef.mapping.PluginLoader;
import com.velronia.sradef.metadata.Detail;
import com.velronia.sradef.metadata.PluginFile;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.plugins.CustomMappingManager;

import java.io.File;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

/**
 * Loads the routes from the XML configuration file and creates the page instance for a requested route.
 */
public class RouteRegistry extends XmlConfigBase {

	/**
	 * File name of the routes XML, resolved against the server configuration directory in
	 * loadConfig.
	 */
	private static final String configKey = "";
	/**
	 * A later put with the same key replaces the earlier entry. Custom mappings therefore override
	 * XML routes, and register overrides both.
	 */
	private HashMap<String, PluginFile> routes = new HashMap<String, PluginFile>(100);
	private static final String defaultKey = "";

	/**
	 * Returns -1 for a key that has no route; otherwise 1 or 0 from the route's loaded flag.
	 */
	public int getStatus(String key){
		PluginFile pageFile = routes.get(key);
		
		if ( pageFile == null ){
			return -1;
		}else if ( pageFile.isLoaded() ){	
			return 1;	// Route is loaded
		}
		
		return 0;	// Route is not loaded
	}
	
	// Checked against a system property
	public boolean isAttemptTrackingEnabled(){
		// The property is read on every call, so changing it affects the next dispatch without
		// reloading the registry.
		return System.getProperty(StringDecoder.decode(""),"").equalsIgnoreCase(StringDecoder.decode(""));
	}
	
	public void register(PluginFile page){
		// Replaces any route already stored under the same key.
		routes.put(page.getKey(), page);
	}
	
	/**
	 * Sort index is used to determine the route! This method validates if the requested page (based on sort index) is supposed to land on the current port.
	 * 
	 * A page with a sort index of 0 is allowed on all ports. A route is rejected only when every port listed for its index
	 * is a valid port that differs from the port of the request.
	 */
	private boolean checkPorts(PluginFile pageFile, HttpServletRequest httpServletRequest){
		String filterStr = Settings.getInstance().getString(StringDecoder.decode(""));
		// Without a filter setting, every route is served on every port.
		if ( filterStr==null || filterStr.isEmpty() ){
			return true;
		}

		if ( pageFile.getSortIndex() == 0 ){
			// Sort index 0 means a page is allowed to be loaded on ALL ports.
			return true;
		}
		
		try{
			Tokenizer tok1 = new Tokenizer(filterStr, StringDecoder.decode(""));
			for( int i = 0; i < tok1.countTokens(); i++ ){
				String token2 = tok1.tokenAt(i);
				int pos1 = 	token2.indexOf('=');
				if ( pos1 != -1 ){
					// Constraint is that sort index MUST begin with a number.
					int index = Integer.parseInt(RegexUtils.extractFirst(token2,StringDecoder.decode("")));

					// Loop through each port number provided in the value part of the expression
					String[] parts = token2.substring(pos1+1).split(StringDecoder.decode(""));
					// Example: the page has sort index 3, and a token with index 3 has two parts
					// resolving to 8080 and 8443. A request on 8080 decrements once, leaving 1, so
					// the page is allowed. On 9000 both parts differ, remaining reaches 0, and the
					// page is rejected.
					int remaining = parts.length;
					for(String part:parts){
						// Each trimmed part goes through Settings.getIntOrDefault with -1 as the
						// default. A result of 0 or less never decrements, so an entry that does
						// not resolve keeps the route open.
						int port = Settings.getInstance().getIntOrDefault(part.trim(),-1);
						
						if ( port > 0 && index == pageFile.getSortIndex() && httpServletRequest.getServerPort() != port ){
							// This port does not serve the page
							remaining--;
						}
					}
					
					// Looks like the route in question is disabled for this port!
					if ( remaining == 0 ) {
						// The first token that rejects ends the check. Tokens for other indexes
						// leave remaining unchanged.
						return false;
					}
				}else{
					// Tokens without '=' are logged and skipped.
					Logger2.log(40000,this,StringDecoder.decode("")+token2+StringDecoder.decode(""));			
				}
			}

		}catch(Throwable t){
			// Any failure while parsing the filter, such as an index that parseInt rejects, is
			// logged and the route is allowed.
			Logger2.log(40000,this,StringDecoder.decode("")+t.getMessage());			
			return true;
		}
		return true;
	}
	static private RouteRegistry instance = null;
	/**
	 * The first call builds the instance, and the constructor reads the configuration files at
	 * that point.
	 */
	static public RouteRegistry getInstance(){
		if ( instance == null ){
			instance = new RouteRegistry();
		}
		return instance;
	}
	
	private RouteRegistry(){
		// The result of loadConfig is ignored. After a failure the registry still works, holding
		// whatever routes were put before it.
		loadConfig();
	}
	private boolean loadConfig(){
		
		File configFile = new File(ServerSettings.getInstance().getConfigFilePath(), configKey);
		
		// Config file must be present
		if ( !configFile.exists() ){
			// Without this file, custom mappings and plugins are not loaded either, and routes
			// stays empty.
			return false;
		}
		
		if ( !loadDocument(configFile) ){
			return false;
		}
		
		try {
			// Each child element of the root may describe a route
			NodeList servers = document.getDocumentElement().getChildNodes();
			for(int i = 0; i < servers.getLength(); i++) {
				Node nodez = servers.item(i);
				if(nodez.getNodeType() != Node.ELEMENT_NODE) {
			      continue;
			    }
				
			    Element ele1 = (Element)nodez;
			    String nodeName = nodez.getNodeName();
			    // Only children with the route element name become routes; other elements are
			    // skipped.
			    if ( nodeName.equals(StringDecoder.decode("")) ){
			    	PluginFile page = new PluginFile();
			    	page.setLabel(ele1.getAttribute(""));
			    	page.setKey(ele1.getAttribute(StringDecoder.decode("")));
			    	page.setPriorityFromString(ele1.getAttribute(StringDecoder.decode("")));
			    	// A sort index that toIntOrDefault cannot convert becomes 0, which checkPorts
			    	// treats as allowed on every port.
			    	page.setSortIndex(FileUtils2.toIntOrDefault(ele1.getAttribute(StringDecoder.decode("")),0));
			    	// The loaded and required flags are set only when their attribute matches the
			    	// expected value, ignoring case.
			    	page.setLoaded(ele1.getAttribute(StringDecoder.decode(""))!=null && ele1.getAttribute(StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode("")));
			    	page.setRequired(ele1.getAttribute(StringDecoder.decode(""))!=null && ele1.getAttribute(StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode("")));
			    	routes.put(page.getKey(), page);
			    }
				
			}
		}catch(Exception ex){
			// A parse failure returns before custom mappings and plugins are loaded, and routes
			// already put stay in the map.
			Logger2.log(40000,"", ex.getMessage());
			return false;
		}
		
		HashMap<String, Detail> mappings = new HashMap<String, Detail>();
		// Custom mappings go in after the XML routes, so a mapping with an existing key replaces
		// that route. Sort index and the loaded flag are not set here.
		CustomMappingManager.getInstance().loadMappings(mappings);			// Load Mapping
		for (Detail mapping : mappings.values()) {
			PluginFile page = new PluginFile();
			page.setLabel(mapping.getValue());
			page.setKey(mapping.getLabel());
			// The mapping's rank becomes the priority, which dispatch later passes to setPort.
			page.setPriority(mapping.getRank());
			page.setRequired(mapping.isActive());
			routes.put(page.getKey(), page);
		}
		// PluginLoader receives the map last, once every XML route and custom mapping is in it.
		PluginLoader.getInstance().loadAll(routes);

		return true;
	}
	
	/**
	 * Reports the route's required flag. A null or unknown key gives false.
	 */
	public boolean isEnabled(String key){
		if ( key == null )
			return false;
		
		PluginFile file = routes.get(key);
		if ( file == null )
			return false;
		
		return file.isRequired();
	}
	
	public AbstractPage dispatch(PageServlet servlet, String key, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse){
		PluginFile file = routes.get(key);
		if ( file == null ){
			file = routes.get(StringDecoder.decode(""));				// Try default
		}
		
		
		// Nothing matches
		if ( file == null ){
			// When even the default route is missing, an error page with port 0 is returned. If
			// tracking is enabled, the miss is also recorded as a failed attempt for the client
			// address.
			AbstractPage page =  new ErrorPageAction(servlet, "", StringDecoder.decode(""));
			page.setPort(0);
			page.setServlet(servlet);
			page.setRequest(httpServletRequest);
			page.setResponse(httpServletResponse);
			if ( isAttemptTrackingEnabled() )
				LoginThrottle.getInstance().recordAttemptDetailed(httpServletRequest.getRemoteAddr(), AttemptType.FAILURE, StringDecoder.decode("")+key);	// It counts.
			return page ;
		}
		
		Class<?> clazz = null;
		try{
			AbstractPage page ;
			// Without a plugin class loader, the label is loaded as a class name from the
			// application's class path. Either way the class needs an accessible no-argument
			// constructor and must be an AbstractPage, or a catch below returns an error page.
			if( file.getClassLoader() == null ){
				clazz = Class.forName(file.getLabel());
				page = (AbstractPage)clazz.newInstance();
			}else{
				clazz = (Class<?>)file.getClassLoader().loadClass(file.getLabel(),true);
				page = (AbstractPage)clazz.newInstance();
			}
			
			// The route's priority becomes the page's port value.
			page.setPort(file.getPriority());
			page.setServlet(servlet);
			page.setRequest(httpServletRequest);
			page.setResponse(httpServletResponse);
				
			// The page is created before the port check, so class loading errors surface even on
			// ports where the route is rejected.
			if ( !checkPorts(file, httpServletRequest) ) {
				ErrorPageAction errorPage =  new ErrorPageAction(servlet, "", StringDecoder.decode(""));
				errorPage.setPort(0);
				errorPage.setServlet(servlet);
				errorPage.setRequest(httpServletRequest);
				errorPage.setResponse(httpServletResponse);
				return errorPage;
			}
			// Routes not marked loaded must pass validateParameters with their required flag, and
			// then get a SanitizingRequest instead of the raw request. Loaded routes keep the raw
			// request.
			if ( !file.isLoaded() ){
				if ( !page.validateParameters(file.isRequired()) ){

					ErrorPageAction errorPage =  new ErrorPageAction(servlet, StringDecoder.decode(""), StringDecoder.decode(""));
					errorPage.setPort(0);
					errorPage.setServlet(servlet);
					errorPage.setRequest(httpServletRequest);
					errorPage.setResponse(httpServletResponse);
					return errorPage;
				}
				
				page.setRequest(new SanitizingRequest(httpServletRequest));
				return page ;
			}
				
			if ( Logger2.isEnabled("") )
				Logger2.log(10000,"",StringDecoder.decode("")+page.getClass().getName());
			
			return page ;
		}catch(ClassNotFoundException ex){
			String errorMsg = StringDecoder.decode("")+file.getLabel();
			ErrorPageAction errorPage =  new ErrorPageAction(servlet, StringDecoder.decode(""), errorMsg);
			errorPage.setPort(0);
			errorPage.setServlet(servlet);
			errorPage.setRequest(httpServletRequest);
			errorPage.setResponse(httpServletResponse);
			return errorPage;
		}catch(IllegalAccessException ex){
			String errorMsg = StringDecoder.decode("")+ex.getMessage();
			ErrorPageAction errorPage =  new ErrorPageAction(servlet, StringDecoder.decode(""), errorMsg);
			errorPage.setPort(0);
			errorPage.setServlet(servlet);
			errorPage.setRequest(httpServletRequest);
			errorPage.setResponse(httpServletResponse);
			return errorPage;
		}catch(InstantiationException ex){
			String errorMsg = StringDecoder.decode("")+ex.getMessage();
			ErrorPageAction errorPage =  new ErrorPageAction(servlet, StringDecoder.decode(""), errorMsg);
			errorPage.setPort(0);
			errorPage.setServlet(servlet);
			errorPage.setRequest(httpServletRequest);
			errorPage.setResponse(httpServletResponse);
			return errorPage;
		}catch(Exception ex){
			String errorMsg = StringDecoder.decode("")+ex.getMessage();
			ErrorPageAction errorPage =  new ErrorPageAction(servlet, StringDecoder.decode(""), errorMsg);
			errorPage.setPort(0);
			errorPage.setServlet(servlet);
			errorPage.setRequest(httpServletRequest);
			errorPage.setResponse(httpServletResponse);
			return errorPage;
		}
		catch(Throwable t){
			// This last catch also covers Errors, such as linkage or initializer failures while
			// loading the class, and reports the throwable's class name.
			String errorMsg = StringDecoder.decode("")+t.getClass().getName()+StringDecoder.decode("")+t.getMessage();
			ErrorPageAction errorPage =  new ErrorPageAction(servlet, StringDecoder.decode(""), errorMsg);
			errorPage.setPort(0);
			errorPage.setServlet(servlet);
			errorPage.setRequest(httpServletRequest);
			errorPage.setResponse(httpServletResponse);
			return errorPage;
		}
	}
	
	public static final String version = "";

}
