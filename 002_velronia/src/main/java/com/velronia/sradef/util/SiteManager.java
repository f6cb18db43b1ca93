package com.velronia.sradef.util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.cache.ContentItem;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.metadata.Group;
import com.velronia.sradef.db.BackupRecord;
import com.velronia.sradef.records.Backup;
import com.velronia.sradef.records.Contact;
import com.velronia.sradef.records.DefaultStore;
import com.velronia.sradef.records.TimestampedRecord;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.pool.ConnectionPool;

/**
 * Logic to help manage different sites.
 */
public class SiteManager {
	
	public static final String RESOURCES_PATH = "/resources/";        // This is the physical path to web resources
	
	private Hashtable<String, String> siteCache = new Hashtable<String, String>(101);
	
	public static final String PROFILES_FOLDER = "profiles";
	public static final String EMPTY_STRING = ""; 
	public static final String FILES_PATH = "/files/";
	
	
	public String withPrefix(String path){
		return new StringBuilder().append(unnamed.A.j("")).append(path).toString();
	}
	
	public boolean isSiteActive(HttpServletRequest req){
		return getSite(req).isEnabled();
	}

	public Backup createDefaultSite(){
		Backup site = new Backup((Connection)null);
		site.setEnabled(true);
		site.setKey("/");
		site.release();
		site.setDescription(EMPTY_STRING);
		site.setNickname(EMPTY_STRING);
		return site;
	}
	public String getDownloadBase(HttpServletRequest req){
		return new StringBuilder().append(getSitePath(req)).append("dnload/").toString();
	}
	
	/** 
	 * Given the host header in a servlet request and database connection, 
	 * returns the site that should be applied.
	 * This will also cache the lookup result in memory for later use.
	 * Also adds the site instance into the session.
	 * 
	 * @param req servlet request with header
	 * @param conn database connection to be used to find the site. 
	 * @return Backup instance of the currently active site. 
	 */

	private Backup resolveSite(HttpServletRequest req, Connection conn){
		String hostKey = getHostKey(req);
		if (hostKey == null || (hostKey.trim().length() == 0)){
			return createDefaultSite();
		}

		try {
			DefaultStore store = new DefaultStore(conn);
			int count = store.executeQuery2(unnamed.A.j("") + hostKey.replace("'", "''") + "'");
			if (count >= 1){
				TimestampedRecord record = store.getCurrent();
				String recordName = record.getTitle();
				Backup site = new Backup(conn);
				if (site.load(recordName)){ 
					site.release();
					req.getSession().setAttribute("sessionsite", site);
					siteCache.put(hostKey, site.getKey().toLowerCase());
					return site;
				}
			}
	
			// Could not find one. Use the default site
			Backup site = createDefaultSite();
			req.getSession().setAttribute("sessionsite", site);
			return site;
	
		} catch(SQLException ex){
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
			return createDefaultSite();			
		}
	}

	/**
	 * Inserts text before the first (case-insensitive) match unless the text is already present.
	 */
	private String insertBeforeMatch(String path){
		if (path == null || path.isEmpty()) return path;

		if (path.indexOf(unnamed.A.j("")) > 0){
			// Already present, return as-is
			return path;
		}
		
		int indx = path.toLowerCase().indexOf(unnamed.A.j(""));
		if (indx >= 0){
			path = path.substring(0,indx) + unnamed.A.j("") + path.substring(indx);
		}
		// No match, return as-is
		return path;
	}


	/**
	 * Reads the header file
	 */
	public String readHeader(String sitePath){
		sitePath = "htdocs/webapps/ROOT" + withPrefix(sitePath) + FileUtils2.SEPARATOR + "Header.jsp";
		File file = new File(sitePath);
		if (!file.exists()){
			return EMPTY_STRING;
		}
		
		try {
			return FileUtils2.readFile(file);
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
			return EMPTY_STRING;
		}
	}
	
	/*--------------------------------------------------------
	 * Writes a listing of fiiles from the TEMPLATE resources directory
	 *--------------------------------------------------------*/
	private void writeResourceList(PageTemplate template, String siteRoot){
		StringBuffer files = new StringBuffer(512);
		File[] resourceFolder = template.getResourcesDir().listFiles();
		if (resourceFolder == null) return;
		
		for (int j=0;j<resourceFolder.length;j++){
			String fname = resourceFolder[j].getName();
			files.append(fname);
			files.append("\r\n");
		}
		
		FileUtils2.writeFile(new File(siteRoot + FileUtils2.SEPARATOR + "TemplateResources.txt"), files.toString());
	}
	
	
	
	/**
	 * Returns the path associated with the site identified by the string.
	 * The string parameter is the domain key of the current site. For example if you 
	 * are accessing the site as http://mysite.example this string value would 
	 * be 'mysite.example'
	 * 
	 * @return the site path if one is found, empty string "" otherwise
	 */
	public String lookupSite(String hostName){
		if (hostName == null){
			return EMPTY_STRING;
		}
		hostName = hostName.toLowerCase();
		String path = siteCache.get(hostName);
		if (path == null){
			path = EMPTY_STRING;
		}
		return path;
	}

	/*------------------------------------------------------------------------
	 * Returns the alias based on the host tag in the request header.
	 *------------------------------------------------------------------------*/
	public String getSiteAlias(HttpServletRequest req){
		if (!ServerConfig.getInstance().isSecureMode()){
			return EMPTY_STRING;
		}
		return getSite(req).getKey();
	}
	
	/**
	 * Looks for the saved site and makes it the sessionsite. If no saved site is
	 * found returns false to indicate the site could not be assigned. 
	 * If the saved site is found, also clears the saved value.
	 * 
	 * @return true if site was reassigned.
	 */
	public boolean assignSessionSite(HttpServletRequest req){
		Backup site = getSessionSite(req);
		if (site == null){
			return false;
		}
		req.getSession().setAttribute("sessionsite", site);
		req.getSession().removeAttribute(unnamed.A.j(""));
		return true;
	}


	
	/*------------------------------------------------------------------------
	 * Reads th CenterBody
	 *------------------------------------------------------------------------*/
	public String readCenterBody(String sitePath){
		sitePath = "htdocs/webapps/ROOT" + withPrefix(sitePath) + FileUtils2.SEPARATOR + "CenterBody.jsp";
		File file = new File(sitePath);
		if (!file.exists()){
			return EMPTY_STRING;
		}
		
		try {
			return FileUtils2.readFile(file);
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
			return EMPTY_STRING;
		}
	}
	
	
	
	/*
	 * Returns the site path for the request, or an empty string
	 * when the site directory is '/'.
	 */
	public String getSitePath(HttpServletRequest req){
		if (getSiteDirectory(req).equals("/")){
			// Do not allow the site directory to be '/'
			return "";
		} else {
			return new StringBuilder().append(unnamed.A.j("")).append(getSiteDirectory(req)).toString();
		}
	}
	
	
	/*
	 * Checks whether the site is registered by looking up the list of 
	 * configured sites for the specified name.
	 * 
	 * @param targetSite the site name
	 * @return
	 */
	public boolean isSiteRegistered(String targetSite){
		Connection conn = null;
		try {
			conn = ConnectionPool.getInstance().getConnection();
		} catch (SQLException ex) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + ex.getMessage(), ex);
			return false;
		}

		try {
			Backup site = new Backup(conn);
			boolean isRegistered = site.load(targetSite.toLowerCase());
			site.release();
			return isRegistered;
			
		} catch(Exception ex){
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
			return false;
			
		} finally {
			ConnectionPool.getInstance().releaseConnection(conn);			
		}
	}
	
	/*
	 * Makes sure that the string input has a trailing / and if not adds one.
	 */
	private String withTrailingSlash(String siteNameString, String input){
		if (input != null){
			if (input.endsWith("/")){
				return input;
			} else {
				return input + "/";
			}
		}
		PerfLog.logAt(40000, this, unnamed.A.j("") +  siteNameString);
		return EMPTY_STRING;
	}
	
	// -----------------------------------------------------------------------------
	// Singleton implementation
	// -----------------------------------------------------------------------------
	private static SiteManager instance = null;
	public static SiteManager getInstance(){
		if (instance == null){
			instance = new SiteManager();
		}
		return instance;
	}
	private SiteManager(){}
	

	/*---------------------------------------------------------
	 * Applies the specified header (HTML) to the header file
	 *---------------------------------------------------------*/
	public void writeHeader(String htm, String siteRoot){
		siteRoot = "htdocs/webapps/ROOT" + withPrefix(siteRoot);
		FileUtils2.writeFile(new File(siteRoot + FileUtils2.SEPARATOR + "Header.jsp"), htm);
	}
	
	
	/*------------------------------------------------------------------------
	 * Reads the DefaultBody if present, else looks for the CenterBody
	 *------------------------------------------------------------------------*/
	public String readDefaultBody(String siteRoot){
		String bodyFile = "htdocs/webapps/ROOT" + withPrefix(siteRoot) + FileUtils2.SEPARATOR + "DefaultBody.jsp";
		File file = new File(bodyFile);
		if (!file.exists()){
			return readCenterBody(siteRoot);
		}
		
		try {
			return  FileUtils2.readFile(file);
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
			return EMPTY_STRING;
		}
	}

	

	/**
	 * Returns the site associated with the current request. 
	 * If the sessionsite is found in session, then that is returned.
 
	 * If not, then the site is resolved from database and session (and cache)
	 * are updated. 
	 * 
	 * @param req servlet request
	 * @return Backup instance of the currently active site. 
	 */
	public Backup getSite(HttpServletRequest req){		
		Backup site = (Backup) req.getSession().getAttribute("sessionsite");
		if (site != null) return site;

		Connection conn = null;
		try {
			conn = ConnectionPool.getInstance().getConnection();
		} catch (SQLException ex) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + ex.getMessage(), ex);			
			return createDefaultSite();
		}

		try { 
			site = resolveSite(req, conn);
			site.release();
			return site;				

		} catch(Exception ex){
			PerfLog.logAt(40000, this, ex.getMessage(), ex);			
			return createDefaultSite();
			
		} finally {
			ConnectionPool.getInstance().releaseConnection(conn);
			
		}
	}
	
	/*------------------------------------------------------------------------
	 * Records the request once per request.
	 *------------------------------------------------------------------------*/
	public void logRequest(HttpServletRequest req){
		if (req.getAttribute(unnamed.A.j("")) != null){
			return;
		}
		String uri = req.getRequestURI();
		if (req.getQueryString() != null){
			uri = uri + unnamed.A.j("") + req.getQueryString();
		}
		RequestTracker.getInstance().addEntry(ClientAddressResolver.getClientAddress(req), uri, req.getHeader(unnamed.A.j("")), getSiteAlias(req));
		req.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
	}
	
	/*--------------------------------------------------------
	 * Produces a notice if this site is not enabled.
	 * The expectation is that the header file will include this notice.
	 *--------------------------------------------------------*/
	public String getSiteNotice(HttpServletRequest req){
		if (!ServerConfig.getInstance().isSecureMode()){
			return EMPTY_STRING;
		}
		if (isSiteActive(req))
			return EMPTY_STRING;

		
		if (getSite(req).getNickname().equals(EMPTY_STRING)){
			return unnamed.A.j("") + ServerConfig.getInstance().getConfigDir() + unnamed.A.j("");
		} else {
			return EMPTY_STRING;
		}
	}
	
	/*--------------------------------------------------------
	 * Returns the base url built from the request header.
	 *--------------------------------------------------------*/
	public static String getBaseUrl(HttpServletRequest req){
		String prefix = unnamed.A.j("");
		if (req.isSecure()){
			prefix = unnamed.A.j("");
		}
		String baseURL = prefix + unnamed.A.j("") + req.getHeader(unnamed.A.j("")) + "/";
		return baseURL;
	}
	
	/*---------------------------------------------------------------
	 * Returns the value for resource base.
	 * Resurce base = (site path or empty) + resources path
	 * 
	 *---------------------------------------------------------------*/
	public String getResourceBase(HttpServletRequest req){
		if (isSiteActive(req)){
			return new StringBuilder().append(getSitePath(req)).append(unnamed.A.j("")).toString();
		} else {
			return new StringBuilder().append(getSitePath(req)).append("resources/").toString();
		}
	}
	
	
	/*------------------------------------------------------------------------
	 * Reads the Template.meta
	 * Returns null if the template meta was not found.
	 *------------------------------------------------------------------------*/
	public String readTemplateMeta(String siteRoot){
		String templateMetaFile = "htdocs/webapps/ROOT" + withPrefix(siteRoot) + FileUtils2.SEPARATOR + unnamed.A.j("") + FileUtils2.SEPARATOR +  "Template.meta";
		File file = new File(templateMetaFile);
		if (!file.exists()){
			return null;
		}
		
		try {
			return FileUtils2.readFile(file);
			
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
			return null;
		}
	}
	
	
	public String readFooter(String sitePath){
		sitePath = "htdocs/webapps/ROOT" + withPrefix(sitePath) + FileUtils2.SEPARATOR + "Footer.jsp";
		
		File file = new File(sitePath);
		if (!file.exists()){
			return EMPTY_STRING;
		}
		
		try {
			return FileUtils2.readFile(file);
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
			return EMPTY_STRING;
		}
	}
	
	
	/**
	 * Determines whether the site resolved for this request (from host header)
	 * equals the site returned by getSite().
	 * 
	 * The site is resolved first by calling resolveSite(), then compared
	 * with the site returned by getSite().
	 */
	public boolean isCurrentSite(HttpServletRequest req, Connection conn){
		Backup cur = resolveSite(req, conn);
		Backup prev = getSite(req);
		return cur.equals(prev);
	}
	
	public static String getHostKey(HttpServletRequest req){
		String hostKey = req.getHeader(unnamed.A.j(""));
		if (hostKey == null){
			return null;
		}
		
		int indx = hostKey.indexOf(':');
		if (indx > 0){
			hostKey = hostKey.substring(0, indx);
		}
		return hostKey.toLowerCase();
	}
	

	/*
	 * writes the specified footer (HTML) to the footer file
	 */
	public void writeFooter(String htm, String siteRoot){
		siteRoot = "htdocs/webapps/ROOT" + withPrefix(siteRoot);
		FileUtils2.writeFile(new File(siteRoot + FileUtils2.SEPARATOR + "Footer.jsp"), htm);
	}
	
	
	/*--------------------------------------------------------
	 *  Returns true if the setting has not been configured.
	 *--------------------------------------------------------*/
	public boolean isSiteSettingEmpty(){
		String value = ServerSettings.getInstance().getRawString(unnamed.A.j(""));
		if (value == null || value.trim().length() == 0){
			return true;
		}
		return false;
	}
	
	/*------------------------------------------------------------------------
	 * Registers the current site in session object.
	 * The session instance of the site is for the user to dynamically apply different sites.
	 * Before applying a site a backup of the current session site is maintained. 
	 *------------------------------------------------------------------------*/
	public void setSessionSite(HttpServletRequest req, Backup site){
		Object obj = req.getSession().getAttribute("sessionsite");
		if (obj != null){
			req.getSession().setAttribute(unnamed.A.j(""), obj);
		}
		req.getSession().setAttribute("sessionsite", site);
	}

	/*------------------------------------------------------------------------
	 * Registers a site given as the first folder's record (db.BackupRecord)
	 * in session, as the records.Backup that getSite reads back.
	 *------------------------------------------------------------------------*/
	public void setSessionSite(HttpServletRequest req, BackupRecord site){
		Backup backup = new Backup();
		copyColumns(site, backup);
		backup.setEnabled(site.isPendingDelete());
		backup.setLabel(site.getLabel());
		setSessionSite(req, backup);
	}

	/*------------------------------------------------------------------------
	 * Returns the site of the request (see getSite) as the first folder's
	 * record, db.BackupRecord.
	 *------------------------------------------------------------------------*/
	public BackupRecord getCurrentSite(HttpServletRequest req){
		Backup site = getSite(req);
		BackupRecord record = new BackupRecord();
		copyColumns(site, record);
		record.setPendingDelete(site.isEnabled());
		record.setLabel(site.getLabel());
		return record;
	}

	private static void copyColumns(Contact from, Contact to){
		to.setKey(from.getKey());
		to.setDescription(from.getDescription());
		to.setCreatedAt(from.getCreatedAt());
		to.setNickname(from.getNickname());
		to.setLastSeen(from.getLastSeen());
		to.setAddress(from.getAddress());
		to.setName(from.getName());
		to.setEmail(from.getEmail());
	}
	

	/*---------------------------------------------------------
	 * Writes the template files for the site.
	 * If bak is set, copies of the template files are also written.
	 *---------------------------------------------------------*/
	public boolean writeTemplate(String key, String title, PageTemplate template, List<ContentItem> entries, boolean bak){
		String siteRoot = "htdocs/webapps/ROOT" + withPrefix(key);

		// Write template files
		String contents;
		
		// Header Template
		contents = template.render(template.getHeaderFile(), entries, title);
		FileUtils2.writeFile(new File(siteRoot + FileUtils2.SEPARATOR + "Header.jsp"), contents);
		
		// CenterBody Template
		contents = template.render(template.getCenterBodyFile(), entries, title);
		FileUtils2.writeFile(new File(siteRoot + FileUtils2.SEPARATOR + "CenterBody.jsp"), contents);
		
		// Footer Template
		contents = template.render(template.getFooterFile(), entries, title);
		contents = insertBeforeMatch(contents);
		FileUtils2.writeFile(new File(siteRoot + FileUtils2.SEPARATOR + "Footer.jsp"), contents);		
			
		try {
			// Template.mete will be written in the resources folder
			String meta = FileUtils2.readFile(template.getMetaFile());
			FileUtils2.writeFile(new File(siteRoot + FileUtils2.SEPARATOR + "resources/" +  "Template.meta"), meta);
		} catch (IOException ex) {
			// No meta file to copy; skip it
		}
	
		try {
			if (bak){
				FileUtils2.copyFile(template.getHeaderFile(), new File(siteRoot + FileUtils2.SEPARATOR + "Header.bak"));
				FileUtils2.copyFile(template.getFooterFile(), new File(siteRoot + FileUtils2.SEPARATOR + "Footer.bak"));
				FileUtils2.copyFile(template.getCenterBodyFile(), new File(siteRoot + FileUtils2.SEPARATOR + "CenterBody.bak"));
			}
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
		}

		return true;
	}
	
	/*---------------------------------------------------------
	 * Applies the specified template all the associated resources (java scripts, css, success pages, etc.)
	 *---------------------------------------------------------*/
	public boolean applyTemplate(Group group, PageTemplate template){
		return writeTemplate(group.getKey(), group.getOwner(), template, group.getMembers(), false);
	}

	public boolean applyTemplateWithBackup(Group group, boolean bak){
		PageTemplate template = TemplateRegistry.getInstance().findTemplateByName(group.getLabel());
		return writeTemplate(group.getKey(), group.getOwner(), template, group.getMembers(), bak);
	}
	
	/*------------------------------------------------------------------------
	 * Retrieves the saved instance of the site, if any, from the HttpSession.
	 * If not present, null is returned.
	 *------------------------------------------------------------------------*/
	public Backup getSessionSite(HttpServletRequest req){
		Object obj = req.getSession().getAttribute(unnamed.A.j(""));
		if (obj == null){
			return null;
		} else {
			return (Backup)obj;
		}
	}
	
	/*------------------------------------------------------------------------
	 * Returns the path to use for prefixing the paths of the html body.
	 * This is "resources/" when the site is not active.
	 *------------------------------------------------------------------------*/
	public String getBodyPathPrefix(HttpServletRequest req){
		if (isSiteActive(req)){
			return unnamed.A.j("");
		} else {
			return "resources/";
		}
	}
	
	/*--------------------------------------------------------
	 * Returns the name of the site directory name along with 
	 * the path from the ROOT folder.
	 *--------------------------------------------------------*/
	public String getSiteRoot(String sitePath){
		return "htdocs/webapps/ROOT" + withPrefix(sitePath);
	}
	
	/**
	 * Creates a new site and applies a template to it.
	 * 
	 *@param sitePath Path to the site directory
	 *@param entries list of ContentItem elements that are to be included in this site.
	 */

	public boolean createSite(String sitePath, String owner, String templateName, List<ContentItem> entries){
		if (sitePath == null || sitePath.trim().length() == 0){
			return false;
		}
		
		PageTemplate template = TemplateRegistry.getInstance().findTemplateByName(templateName);
		if (template == null){
			return false;
		}
		
		String siteRoot = "htdocs/webapps/ROOT" + withPrefix(sitePath);
		File resources = new File(siteRoot + RESOURCES_PATH);
		if (!resources.exists()){
			resources.mkdirs();
		}
		
		writeTemplate(sitePath, owner, template, entries, true);
		try {
			PerfLog.logAt(10000, this, unnamed.A.j("") + template.getResourcesDir().toString() + unnamed.A.j("") +  resources.toString());
			int count = FileUtils2.copyTree(template.getResourcesDir(), resources, null, false);
			PerfLog.logAt(10000, this, unnamed.A.j("") + count + unnamed.A.j(""));
			writeResourceList(template, siteRoot);
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + templateName + unnamed.A.j("") +  ex.getMessage());
		}
		return true;
	}
	
	/**
	 * Returns teh physical path of the site directory currently active.
	 * This will be based on the sessionsite or based on the request's host header
	 */
	public String getSiteDirectory(HttpServletRequest req){
		String hostKey = getHostKey(req);
		if (hostKey == null || (hostKey.trim().length() == 0)){
			return createDefaultSite().getKey();
		}
		Backup site = getSite(req);
		return withTrailingSlash(hostKey, site.getKey());
	}
}
