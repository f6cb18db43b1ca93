package com.velronia.sradef.actions;

import java.util.ArrayList;
import java.util.List;

import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.metadata.PluginSpec;
import com.velronia.sradef.metadata.Version;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

/**
 * 
 * This class implements the logic required to show, add and delete versions from the file.
 * <ul>
 * <li>It scans the template file for configuration parameters</li> 
 * <li>Displays them on the page</li>
 * <li>Allows user to select a parameter, and modify its values (add new, or delete existing).</li>
 * <li>Rewrite the values back to the template</li>
 * <li>User ends up with a sync up header file.</li>
 * </ul>
 */
public class ItemListServlet extends AbstractPage {

	// Key of the master template (header / footer) (whichever is in session at the time!
	String fileKey = "";
	
	public static final String EMPTY_STRING_A = "";
	public static final String EMPTY_STRING_E = "";
	public static final String EMPTY_STRING_L = "";
	
	/**
	 * Find what is the next 'index' for the given version, when we have to add something to it.
	 * @param version Version object. If null or empty, the index is 1. Otherwise we find the index of the last object and add 1 to it.
	 */
	private int nextIndex(List<Version> version) {
		if (version == null) {
			return 1;
		} else if (version.size() == 0) {
			return 1;
		} else {
			return version.get(version.size()-1).getMajor()+1;			
		}		
	}		
	
	private void renderPage() {
		StringBuffer sb = new StringBuffer();
		
		String fileName = SiteManager.getInstance().getSitePath(request);
		sb.append(StringDecoder.decode(""));
		this.appendTreeNodes(fileName, sb, 0, 3, true);

		request.setAttribute(StringDecoder.decode(""), sb.toString());
		forward(StringDecoder.decode(""));
	}
	
	private void moveItem() {
		String pluginName = request.getParameter("");  // Name of the item - plugin, ticker, site
		int index = Integer.parseInt(request.getParameter(""));	
		String direction = request.getParameter(StringDecoder.decode(""));
				
		List<Version> list = this.findItem(pluginName).getVersions();
		if (list.size() == 0 || list.size() == 1) {
			return;
		}
		for (int i=0; i<list.size(); i++) {
			if (list.get(i).getMajor() == index) {
				if (direction.equals(StringDecoder.decode(""))) {
					Version ref = list.get((i-1));
					list.set(i-1, list.get(i));
					list.set(i, ref);
				} else {
					Version ref = list.get((i+1));
					list.set(i+1, list.get(i));
					list.set(i, ref);
				}
				break;								
			}
		}
		
		saveItems();
		
		showResult();
	}
	
	/**
	 * Searches the header (and then the footer) for the section marked with start and end.
	 * @param start Start marker
	 * @param end End marker
	 * @return The content (including start and end) from the HTML, null if not found
	 */
	private String extractSection(String start, String end) {
		String body = SiteManager.getInstance().readHeader(fileKey);
		
		// If start is not in the header, try the footer
		if (body.indexOf(start) == -1) {
			body = SiteManager.getInstance().readFooter(fileKey);
		}
		
		// It must be there in either header or footer
		if (body.indexOf(start) == -1) {
			Logger2.logMessage(30000, this, new StringBuilder(StringDecoder.decode("")).append(fileKey).append(StringDecoder.decode("")).append(start).toString());
			return null;
		}
		
		// Find start index and end index and from there extract the content
		int startIndex = body.indexOf(start);
		int endIndex = body.indexOf(end, startIndex);
		
		if (startIndex == -1 || endIndex == -1) {
			Logger2.logMessage(30000, this, new StringBuilder(StringDecoder.decode("")).append(fileKey).append(StringDecoder.decode("")).append(start).append(StringDecoder.decode("")).append(end).toString());
			return null;
		} 
		
		return body.substring(startIndex, endIndex + end.length());
	}
	
	private String startMarker(String pluginName) {
		return "".replaceAll(StringDecoder.decode(""), pluginName);		
	}

	private void addItem() {
		String pluginName = request.getParameter(StringDecoder.decode(""));
		String build = request.getParameter(StringDecoder.decode(""));
		String tag = request.getParameter(StringDecoder.decode(""));
		if (build == null || tag == null || build.isEmpty() || tag.isEmpty() ) {
			this.forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		
		
		PluginSpec item = this.findItem(pluginName);
		List<Version> versions = item.getVersions();
		if (versions == null) {
			versions = new ArrayList<Version>();
		}
		int id = nextIndex(versions);				
		
		versions.add(new Version(build, tag, id));

		saveItems();
						
		this.showResult();		
	}
	/**
	 * Rewrites the description for the given item.
	 */
	private void rewriteItem() {
		boolean headerModified = false;
		boolean footerModified = false;
		String header = SiteManager.getInstance().readHeader(fileKey);
		String footer = SiteManager.getInstance().readFooter(fileKey);
		
		String pluginName = request.getParameter("");
		PluginSpec spec = this.findItem(pluginName);
		
		String sm = startMarker(pluginName);
		String em = endMarker(pluginName);		
		String replace = spec.getDescription();

		if (header.indexOf(sm) != -1) {
			header = header.replaceAll(new StringBuilder(StringDecoder.decode("")).append(sm).append(StringDecoder.decode("")).append(em).append(StringDecoder.decode("")).append(em).toString(), replace);					
			headerModified = true;
		} else if (footer.indexOf(sm) != -1) {
			footer = footer.replaceAll(new StringBuilder(StringDecoder.decode("")).append(sm).append(StringDecoder.decode("")).append(em).append(StringDecoder.decode("")).append(em).toString(), replace);					
			footerModified = true;			
		} 
		
		if (headerModified) {
			SiteManager.getInstance().writeHeader(header, fileKey);
		}
		if (footerModified) {
			SiteManager.getInstance().writeFooter(footer, fileKey);
		}
		
		showResult();
	}
	/**
	 * 
	 * Returns an HTML to be used as the description based on the template.
	 * Each match of the marker in the description is replaced with the values of the version at the same position.
	 */
	private String expandTemplate(PluginSpec spec) {
		String buf = spec.getDescription();
		List<RegexMatch> matches = new ArrayList<RegexMatch>();
		RegexUtils.findAll(buf, StringDecoder.decode(""), matches);
		
		for (int i=0; i< matches.size(); i++) {
			String orig = matches.get(i).getText();			
			String url = spec.getUrl() != null && !spec.getUrl().equals("")?StringDecoder.decode("")+spec.getUrl()+"":"";

			StringBuilder sb = new StringBuilder(StringDecoder.decode("")).append(escapeHtml(spec.getVersions().get(i).getReleaseTag())).append("").append(url).append(StringDecoder.decode("")).append(escapeHtml(spec.getVersions().get(i).getBuildNumber())).append(StringDecoder.decode(""));
			buf = buf.replaceFirst(orig, sb.toString());		
		}
		
		return buf;				
	}
	
	/**
	 * Parses the template meta data and gets the list of all items (plugins, ticker, more-links, etc).
	 * The description and versions of each item are read from the header or footer; items whose
	 * section is not found are dropped. The list is stored in the session.
	 * @return false if the meta data is missing or no item could be loaded
	 */
	private boolean loadItems() {
		List<PluginSpec> list = null;
		
		// First read the meta data
		String buf = SiteManager.getInstance().readTemplateMeta(fileKey);
		if ( buf == null ) {
			Logger2.logMessage(30000, this, new StringBuilder(StringDecoder.decode("")).append(fileKey).toString());
			return false;
		}
		
		// Parse the meta data
		list = parseItems();
		if (list == null) {
			Logger2.logMessage(30000, this, new StringBuilder(StringDecoder.decode("")).append(fileKey).toString());
			return false;
		}
		
		// Process the meta. 
		String pluginName;
		for (int i=list.size()-1; i>=0; i--) {
			PluginSpec spec = list.get(i);
			pluginName = spec.getType();
			
			buf = extractSection(startMarker(pluginName), endMarker(pluginName));
			if (buf == null) {
				list.remove(i);
				Logger2.logMessage(30000, this, new StringBuilder(StringDecoder.decode("")).append(fileKey).append(StringDecoder.decode("")).append(pluginName).toString());
				continue;
			}			
			spec.setDescription(buf);
			spec.setVersions(this.collectParts(spec));
		}

		// If none of the Specs were initialized properly, then forget it!
		if (list.size() == 0) {
			Logger2.logMessage(30000, this, StringDecoder.decode(""));
			return false;			
		} else {
			request.getSession(true).setAttribute(StringDecoder.decode(""), list);
			return true;
		}
	}

	private void saveItems() {
		boolean headerModified = false;
		boolean footerModified = false;
		String header = SiteManager.getInstance().readHeader(fileKey);
		String footer = SiteManager.getInstance().readFooter(fileKey);
		
		// Now write them back
		List<PluginSpec> list = (ArrayList<PluginSpec>) request.getSession().getAttribute(StringDecoder.decode(""));
		String buf;
		for (int i=list.size()-1; i>=0; i--) {
			PluginSpec spec = list.get(i);
			String pluginName = spec.getType();
			String sm = startMarker(pluginName);
			String em = endMarker(pluginName);		
			
			buf = buildValue(spec);
			if (buf == null) {
				continue;
			}
			
			if (header.indexOf(sm) != -1) {
				header = header.replaceAll(new StringBuilder(StringDecoder.decode("")).append(sm).append(StringDecoder.decode("")).append(em).append(StringDecoder.decode("")).append(em).toString(), buf);					
				headerModified = true;
			} else if (footer.indexOf(sm) != -1) {
				footer = footer.replaceAll(new StringBuilder(StringDecoder.decode("")).append(sm).append(StringDecoder.decode("")).append(em).append(StringDecoder.decode("")).append(em).toString(), buf);					
				footerModified = true;			
			} 
		}
				
		if (headerModified) {
			SiteManager.getInstance().writeHeader(header, fileKey);
		}
		if (footerModified) {
			SiteManager.getInstance().writeFooter(footer, fileKey);
		}
	}	
	
	private boolean hasSession() {
		if (request.getSession(true).getAttribute(StringDecoder.decode("")) == null) {
			return false;
		}
		return true;
	}
	
	private void exposeItem(){
		String id = request.getParameter("");
		String pluginName = request.getParameter("");
		Version item = findPart(Integer.parseInt(id), pluginName);
		if (item == null) {
			Logger2.logMessage(30000, this, StringDecoder.decode(""));
			return;
		}
		
		request.setAttribute(StringDecoder.decode(""), ""+item.getMajor());
		request.setAttribute(StringDecoder.decode(""), ""+item.getBuildNumber());
		request.setAttribute(StringDecoder.decode(""), ""+item.getReleaseTag());
	}
	
	private void showResult() {
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		forward(StringDecoder.decode(""));
	}

	private void deleteItem() {
		int index = Integer.parseInt(request.getParameter(""));
		
		List<Version> list = this.findItem(request.getParameter("")).getVersions();
		if (list != null ) {
			for (int i=0; i<list.size(); i++) {
				if (list.get(i).getMajor() == index) {
					list.remove(i);
					break;
				}
			}
			
			saveItems();
		}
		
		showResult();
	}
	
	/**
	 * Parse the items in the template and return the list of them.
	 * @return the valid items, null if there are none
	 */
	private List<PluginSpec> parseItems() {
		String buf = SiteManager.getInstance().readTemplateMeta(fileKey);
		if ( buf == null ) {
			return null;
		}
		
		PluginSpec spec;
		List<PluginSpec> list = new ArrayList<PluginSpec>();
		Tokenizer tz = new Tokenizer(buf, "\r\n");

		for (int i=0; i<tz.countTokens(); i++) {
			if (tz.getToken(i).startsWith(StringDecoder.decode(""))) {
				spec = new PluginSpec(tz.getToken(i));
				if (spec.isValid()) {
					list.add(spec);
				}
			}				
		}
		return list.size() > 0? list:null;
	}
	
	/**
	 * 
	 * Searchs the items in the HttpSession, and generates the string to save for the given item
	 * @return String - the string to save in the template.. If it fails to build the string, it returns null.
	 */
	private String buildValue(PluginSpec spec) {
		List<Version> list = spec.getVersions();
		if (list == null) {
			return "";
		}
		if (!spec.isActive()) {
			return expandTemplate(spec);
		}
		
		String delimiter = spec.getLicense();		
		String author = spec.getAuthor();
		String prefix="", postfix="";
		
		if (!author.equals("")) {
			try {
				prefix = author.substring(0, author.indexOf(StringDecoder.decode("")));
				postfix = author.substring(author.indexOf(StringDecoder.decode("")) + 18);				
			} catch (Exception e) {
				Logger2.logMessage(40000, this, StringDecoder.decode(""), e);
				return null;
			}
		}		
		
		String pluginName = spec.getType();
		String sm = startMarker(pluginName);
		String em = endMarker(pluginName);
		StringBuilder sb = new StringBuilder();
		sb.append(sm);
		for (int i=0; i<list.size(); i++) {
			if (i > 0) {
				sb.append(delimiter);
			}
			sb.append(prefix);
			String url = spec.getUrl() != null && !spec.getUrl().equals("")?StringDecoder.decode("")+spec.getUrl()+"":"";
			sb.append(StringDecoder.decode("")+escapeHtml(list.get(i).getReleaseTag()));
			sb.append("").append(url).append(StringDecoder.decode("")).append(escapeHtml(list.get(i).getBuildNumber()));
			sb.append(StringDecoder.decode(""));
			sb.append(postfix);			
		}
		sb.append(em);
		
		return sb.toString();
	}
	
	/**
	 * This method finds the PluginSpec item that matches the give pluginName 
	 * @param pluginName Symname for the plugin to fine.
	 * @return The corresponding PluginSpect. Null, if there is no match. 
	 */
	private PluginSpec findItem(String pluginName) {
		List<PluginSpec> list = (ArrayList<PluginSpec>) request.getSession(true).getAttribute(StringDecoder.decode(""));
		for (int i=0; i<list.size(); i++) {
			if (list.get(i).getType().equals(pluginName)) {
				return list.get(i);
			}
		}
		
		return null;
		
	}
	/**
	 * 
	 * This method uses the parameter passed in the HTML to decide what 
	 * action is required and executes it.
	 */	
	@Override
	public boolean process() {
		fileKey = SiteManager.getInstance().getSitePath(request);
		if (SiteManager.getInstance().isSiteActive(request)) {
			this.forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return true;
		}
				
		String action = request.getParameter(StringDecoder.decode(""));
		if (!hasSession() || action == null) {
			if (!loadItems()) {
				this.forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			} else {
				showResult();
			}
		} else if (action.equals(StringDecoder.decode(""))) {
			renderPage();
		} else if (action.equals(StringDecoder.decode(""))) {
			exposeItem();
			renderPage();
		} else if (action.equals(StringDecoder.decode(""))) {
			deleteItem();
		} else if (action.equals(StringDecoder.decode(""))) {
			addItem();
		} else if (action.equals(StringDecoder.decode(""))) {
			updatePart();
		} else if (action.equals(StringDecoder.decode(""))) {
			rewriteItem();
		} else if (action.equals(StringDecoder.decode(""))) {
			moveItem();
		} else if (action.equals(StringDecoder.decode(""))) {
			showResult();
		}
		return true;
	}
	
	private String endMarker(String pluginName) {
		return "".replaceAll(StringDecoder.decode(""), pluginName);
	}

	/**
	 * Encodes the characters that have a meaning in HTML so that the text shows as written.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Goes through template to find number of entries for the given PluginSpec and returns them in a list
	 */
	private List<Version> collectParts(PluginSpec spec) {
		String userStr = spec.getName();
		List<Version> versions = new ArrayList<Version>();
		List<RegexMatch> matches = new ArrayList<RegexMatch>();
		
		if (userStr.equals("")) {
			RegexUtils.findAll(spec.getDescription(), StringDecoder.decode(""), matches);
		} else {
			RegexUtils.findAll(spec.getDescription(), userStr, matches);					
		}		
		
		RegexMatch match;
		String buf;
		for (int i=0; i<matches.size(); i++) {
			match = matches.get(i);
			buf = match.getText();
			if (buf.indexOf(StringDecoder.decode("")) == -1) {
				continue;
			}
			String build = buf.substring(buf.indexOf(StringDecoder.decode("")), buf.indexOf(StringDecoder.decode("")) + 4);
			versions.add(new Version(i, build));
		}
		
		return versions;		
	}
	/**
	 * Updates the given (from index) index with new part no and tag value.
	 * The new value comes from HTML.
	 * After finding the old value, we just update the values in place.
	 */
	private void updatePart() {
		String pluginName = request.getParameter(StringDecoder.decode(""));
		String newBuild = request.getParameter(StringDecoder.decode(""));
		String newTag = request.getParameter(StringDecoder.decode(""));
		int buildIndex = Integer.parseInt(request.getParameter(""));
		
		if (newBuild == null || newTag == null || newBuild.isEmpty() || newTag.isEmpty()) {
			this.forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		
		PluginSpec spec = this.findItem(pluginName);
		
		List<Version> versions = spec.getVersions();
		for (int i=0; i<versions.size(); i++) {
			if (versions.get(i).getMajor() == buildIndex) {
				versions.get(i).setBuildNumber(newBuild);
				versions.get(i).setReleaseTag(newTag);
			}			
		}
		
		saveItems();		

		showResult();
	}
	
	
	private Version findPart(int index, String pluginName) {
		PluginSpec spec = this.findItem(pluginName);
		if (spec == null) {
			Logger2.logMessage(30000, this, new StringBuilder().append(StringDecoder.decode("")).append(pluginName).append(StringDecoder.decode("")).append(fileKey).toString());
			return null;
		}
		
		List<Version> list = spec.getVersions();
		if (list == null) {
			Logger2.logMessage(30000, this, new StringBuilder().append(StringDecoder.decode("")).append(pluginName).append(StringDecoder.decode("")).append(fileKey).toString());
			return null;
		}
		for (int i=0; i<list.size(); i++) {
			if (list.get(i).getMajor() == index) {
				return list.get(i);
			}			
		}
		return null;
	}	
}
