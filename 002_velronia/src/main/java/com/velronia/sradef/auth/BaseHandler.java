/*
 * Abstract base for request handlers that share per-request state: the caller injects the request,
 * response, connection, dispatcher and port through the setters or copyFrom before any helper
 * runs, because almost every method reads those fields. The helpers forward or redirect through
 * the dispatcher, stream files with MIME type and disposition headers, send HTTP error codes, and
 * build server and request URLs. They also screen parameters, keep a lazily created session model
 * and publish row lists as request attributes for views. Mail settings are read statically from
 * ServerSettings, and subclasses supply the access decision through checkAccess.
 */
package com.velronia.sradef.auth;

import com.velronia.chart.BlankImageProbe;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.MimeTypeMap;
import com.velronia.perflog.PerfLog;
import com.velronia.embedded.ServerState;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.records.Account;
import com.velronia.sradef.records.StringListQuery;
import com.velronia.sradef.model.UserSession;
import com.velronia.sradef.util.ServerInfo2;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.coyote.Constants;

import unnamed.StringDecoder;

/**
 * A base class that defines common functions needed by the derived handlers.
 */
public abstract class BaseHandler {

	protected static final String EMPTY_TEXT = "";
	/**
	 * Compared ignoring case against the configured protocol in loadMailConfig, so "ssl" and "SSL"
	 * both set the SSL flag; TLS_PROTOCOL works the same way.
	 */
	protected static final String SSL_PROTOCOL = "SSL";
	protected static final String TLS_PROTOCOL = "TLS";
	protected int port;
	protected Connection connection;
	/**
	 * Target of every forward and view call; it stays null until setDispatcher or copyFrom assigns
	 * it.
	 */
	protected LoginGateHandler dispatcher;
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	private static final String EMPTY_HINT = "";
	protected static final String EMPTY_LINE = "";
	protected static final String EMPTY_NOTE = "";
	protected static final String EMPTY_SLOT = "";

	protected static final String EMPTY_PREFIX = "";
	public static final String EMPTY_SUFFIX = "";
	public static final String EMPTY_KEY = "";
	
	/**
	 * Each concrete handler decides its own access rule; nothing in this class calls it.
	 */
	public abstract boolean checkAccess();

	public BaseHandler() {
		// Runs on every construction, but only changes the context when no request encoding is set
		// yet.
		initEncoding();
	}

	protected String buildBaseUrl()
	{
		// Joins the scheme, a decoded separator and the trimmed header from getRequestHeader; a
		// missing header leaves only the scheme and separator.
		return request.getScheme() + StringDecoder.decode("") + getRequestHeader(); 
	}
	
	protected boolean sendFileDefault(File pFile, boolean pInline) {
		// A null third argument makes sendFile name the download after the file itself, and the
		// skip count of zero sends every byte.
		return sendFileWithType(pFile, pInline, null);
	}

	protected boolean sendFileWithType(File pFile, boolean pInline, String pContentType) {
		return sendFile(pFile, pInline, pContentType, 0);
	}

	protected void writeEmptyResponse() {
		// Subclass hook first, then the content type and the blank image; a failed write is
		// dropped without logging.
		onStart();		
		try  {
			response.setContentType(StringDecoder.decode(""));
			BlankImageProbe.writeBlankImage(response.getOutputStream());
		}  catch(IOException e)  {
			return;
		}
	}
	
	protected void loadMimeConfig(MimeTypeMap mp) {
		// The mapping file sits under the server home; when it is absent the map keeps only its
		// built-in entries.
		File f = new File (ServerConfig.getInstance().getHomeWithSeparator() + StringDecoder.decode(""));
		if (!f.exists())
			return;
		Properties p;
		FileReader fr;
		try {
			fr = new FileReader (f);
			p = new Properties ();
			// The whole file is parsed before any mapping is added, so a parse failure adds
			// nothing and is only logged, and the caller goes on with the map as it was.
			p.load (fr);
			fr.close ();
			
			Enumeration<Object> keys = p.keys ();
			String key;
			while (keys.hasMoreElements ()) {
				key = keys.nextElement ().toString ();
				mp.addMapping (key, p.getProperty (key));
			}
		} catch (Exception e) {
			PerfLog.logAt (30000, this, StringDecoder.decode("") + e.getMessage ());
		}
	}
	
	protected String getClientAddress() {
		
		// Returns the site base URL for this request; logRequest prints it minus its last
		// character.
		return SiteManager.getBaseUrl(request);
		
	}
	
	protected UserSession getSessionModel() {
		// The model is created on first use and stored in the session, so later calls in the same
		// session return that same object.
		UserSession result = (UserSession) request.getSession().getAttribute(StringDecoder.decode(""));
		if (result != null)
			return result;
		result = new UserSession();
		request.getSession().setAttribute(StringDecoder.decode(""), result);
		return result;
	}

	protected String buildContentDisposition(String pType, String pFileName) {

		// Decompose the file name (NFD) before filtering it
		String s = Normalizer.normalize(pFileName, Normalizer.Form.NFD);
		// The name is decomposed first so that the filter pattern acts on base characters and
		// their combining marks separately.
		s = s.replaceAll(StringDecoder.decode(""), "");
			
		String result = String.format(StringDecoder.decode(""), pType, s); 
		// When filtering changed the name, a second part with the URL-encoded original is
		// appended; an unchanged name gets only the plain formatted value.
		if (!s.equals(pFileName)) {
			
			try {
			
				String encoded = URLEncoder.encode(pFileName, "").replaceAll(StringDecoder.decode(""), StringDecoder.decode(""));
				result += String.format(StringDecoder.decode(""), encoded); 
				
			} catch (UnsupportedEncodingException e) {
				// An unsupported encoding is rethrown unchecked instead of producing a partial
				// header.
				throw new RuntimeException(e);
			}
		}
		return result;
	}
	
	
	public static EmailValidator loadMailConfig () {
		

		String smtpRaw = ServerSettings.getInstance().getRawString("");
		String host = ServerSettings.getInstance().getRawString("");
		String pass = ServerSettings.getInstance().getString("", "");
		// A port other than the default 25 is appended to the first argument, e.g. 587 adds the
		// decoded separator plus "587", while 25 leaves it unchanged.
		int port = ServerSettings.getInstance().getInt("", 25);
		if (port != 25)
			pass += StringDecoder.decode("") + port;
		
		
		String protocol = ServerSettings.getInstance().getString("", "");
		boolean ssl = protocol.equalsIgnoreCase(SSL_PROTOCOL);
		boolean tls = protocol.equalsIgnoreCase(TLS_PROTOCOL);

		// The fourth flag is true only when the raw setting is non-empty; "tls" in any case sets
		// tls, and any protocol other than the two constants leaves both flags false.
		return new EmailValidator(pass, smtpRaw, host, (smtpRaw.length() > 0 ? true : false), tls, ssl);
		
	}

	public static EmailValidator loadMailConfigWithSender (String pDefaultSender) {
		EmailValidator config = loadMailConfig();
		// The configured sender overrides the argument, which is used only when the setting is
		// absent.
		config.setFromAddress(ServerSettings.getInstance().getString(StringDecoder.decode(""), pDefaultSender));
		config.setFromName(ServerSettings.getInstance().getString("", ""));
		return config;
	}

	protected void forwardToPage(String pFunctionPage) {
		// Without the request attribute a fixed decoded value is forwarded; otherwise that
		// attribute's value becomes the second part of the view name.
		if (request.getAttribute("") == null) {
			forwardWithAttribute(StringDecoder.decode(""), StringDecoder.decode(""), pFunctionPage);
			return;
		}
		forwardWithAttribute(StringDecoder.decode(""), (String) request.getAttribute(""), pFunctionPage);
		return;
	}

	protected void forwardTo(String pJsp) {
		dispatcher.forward(pJsp, request, response);
	}
	
	protected boolean sendFile(final File pFile, final boolean pInline, final String pContentType, final long pSkipBytes) {

		boolean bResult = false;
		boolean responseSent = false;
		
		// A missing file ends in a message view and false, and no headers are written.
		if (! pFile.exists()) {
			forwardWithMessage(StringDecoder.decode(""),  StringDecoder.decode(""));
			return bResult;
		}

		// The third argument, when not blank, is the name used for MIME lookup and headers;
		// otherwise the file's own name is used.
		String fileName = pContentType;
		
		if ((fileName == null) || (fileName.trim().length() == 0)) {
			fileName = pFile.getName();
		}
		
		try {
				
			// Determine MIME type of the file
			MimeTypeMap mp = new MimeTypeMap ();
			// The mapping file is reread on every send, so edits take effect without a restart.
			loadMimeConfig (mp);
			String type = mp.getContentTypeFor(fileName);
			
			// Encode the file name
			String encodedFileName = MimeUtility.encodeText(fileName, "", null);
			String contentType;
			// With no known type, only a decoded fallback prefix precedes the encoded name.
			if (type == null) {
				contentType = StringDecoder.decode("") + encodedFileName;
			} else {
				contentType = type + StringDecoder.decode("") + encodedFileName;
			}
	
			// The disposition header is sent only for inline requests and is built from the
			// unencoded name.
			if (pInline) {
				String headerValue = buildContentDisposition("", fileName);
				response.setHeader("", headerValue);
			}
			
			response.setContentType(contentType);
			// The length is set only when it fits an int, reduced by the skip count, e.g. a
			// 1000-byte file with 200 skipped gives 800; larger files are logged and sent without
			// a length.
			if (pFile.length() < Integer.MAX_VALUE) {
				response.setContentLength((int) (pFile.length() - pSkipBytes));
			} else {
				PerfLog.logAt(10000, this, StringDecoder.decode("") + pFile.length());
			}
			
			if ((String)request.getSession().getAttribute("") != null) {
				response.setHeader (StringDecoder.decode(""), StringDecoder.decode(""));
				PerfLog.logAt(10000, this, StringDecoder.decode("") + pFile.getPath());
			}

			// Set before the output stream is opened, so a later IOException never tries to
			// forward to an error page over a committed response.
			responseSent = true;
			
			OutputStream os = response.getOutputStream();
			long length;
			long expectedSize = pFile.length();
			String err = "";
			try {
				// Skipping applies only when 0 < skip < file size; any other value sends the whole
				// file and expects its full length.
				if (pSkipBytes > 0 && pSkipBytes < pFile.length()) {
					expectedSize = pFile.length() - pSkipBytes;
					length = FileUtils2.writeFileFrom (pFile, os, pSkipBytes, null);
				} else {
					length = FileUtils2.writeFile (pFile, os);
				}
				bResult = true;
				
			} catch (Exception e) {
				// A socket failure records -2 and any other failure -3; neither can equal the
				// expected size, so both reach the mismatch log below.
				if (e instanceof SocketException) {
					PerfLog.logAt (10000, this, StringDecoder.decode("") + e.getMessage() + StringDecoder.decode("") +  pFile.getPath());				
					length = -2;
					err = StringDecoder.decode("") + e.getMessage(); 
				} else {
					PerfLog.logAt (10000, this, StringDecoder.decode("") + pFile.getPath() +  StringDecoder.decode(""), e);
					length = -3;
					err = e.getClass ().getName() + StringDecoder.decode("") + e.getMessage();
				}
			}
			os.flush();
			os.close();
			
			// Short or failed writes are logged with the byte count, the expected size, the client
			// address and the error text.
			if (expectedSize != length) {
				PerfLog.logAt(30000, this, StringDecoder.decode("") + pFile.getPath() + StringDecoder.decode("") + length + StringDecoder.decode("") + expectedSize + StringDecoder.decode("") + ClientAddressResolver.getClientAddress (request) + StringDecoder.decode("") + err);
			}
			
			// The byte count, or the negative failure code, is left as a request attribute for
			// later steps.
			request.setAttribute("", "" + length);
			
			return bResult;
		
		} catch (IOException e) {
			// Socket failures end quietly; other I/O errors are logged and reach the error page
			// only if no output was started.
			if (!(e instanceof SocketException)) {
				PerfLog.logAt(10000, this, e.getMessage(), e);
				if (!responseSent) {
					forwardToErrorPage();
				}
			}
			return bResult;
		}
	}
	
	protected void forward(String pFunctionPage) {
		dispatcher.forward(pFunctionPage, request, response);
	}

	/**
	 * The page attribute is stored only when given, so forwardWithMessage leaves any existing one
	 * untouched.
	 */
	protected void forwardWithAttribute(String pName, String pValue, String pFunctionPage) {
		if (pFunctionPage != null) {
			request.setAttribute(StringDecoder.decode(""), pFunctionPage);
		}
		// The view name is a decoded prefix, the name, a separator and the value, passed to
		// showView instead of forward.
		String nextPage = StringDecoder.decode("") + pName + StringDecoder.decode("") + pValue;
		dispatcher.showView(nextPage, request, response);
	}

	protected void forwardWithMessage(String pMessage, String pBorder) {
		forwardWithAttribute(pMessage, pBorder, null);
	}

	protected void forwardWithValues(String pValue1, String pValue2, String pValue3) {
		// The three values go into fixed request attributes before the fixed page is shown.
		request.setAttribute (StringDecoder.decode(""), pValue1);
		request.setAttribute (StringDecoder.decode(""), pValue2);
		request.setAttribute (StringDecoder.decode(""), pValue3);
		forwardOrRedirect (StringDecoder.decode(""));
	}
	
	protected void forwardWith(String pAttributeName, String pAttributeValue) {
		// The attribute value travels as the fourth argument, unlike forwardOrRedirect, which
		// passes null.
		dispatcher.forwardView(pAttributeName, request, response, pAttributeValue);
	}

	protected String dumpAttributes() {
		// One line per attribute, name and value split by a decoded separator, with a decoded
		// placeholder for null values.
		Enumeration e = request.getAttributeNames();
		StringBuffer sb = new StringBuffer ();
		while (e.hasMoreElements()) {
			String application = (String) e.nextElement();
			String appId = request.getAttribute(application) == null ? StringDecoder.decode("") : request.getAttribute(application).toString();
			sb.append(application + StringDecoder.decode("") + appId + FileUtils2.LINE_END);
		}
		return sb.toString();
	}


	protected String dumpSessionAttributes() {
		Enumeration e = request.getSession().getAttributeNames();
		StringBuffer sb = new StringBuffer ();
		while (e.hasMoreElements()) {
			String application = (String) e.nextElement();
			String appId = request.getSession().getAttribute(application) == null ? StringDecoder.decode("") : request.getSession().getAttribute(application).toString();
			sb.append(application + StringDecoder.decode("") + appId + FileUtils2.LINE_END);
		}
		return sb.toString();
	}

	
	protected void forwardToErrorPage() {
		// A null page takes forwardToPage's usual branches without storing a page attribute.
		forwardToPage(null);
	}
	
	protected void storeRandomToken(String pStoreName) {
		// Each call replaces any earlier token stored under the same name with a fresh
		// 15-character one.
		String s = FileUtils2.randomString(15);
		// The token is kept both in the session and in the request.
		request.getSession().setAttribute(pStoreName, s);
		request.setAttribute(pStoreName, s);
	}

	
	protected void setAttributeAndForward(String pFunctionPage) {
		request.setAttribute(StringDecoder.decode(""), pFunctionPage);
		// The requested page travels as an attribute while the dispatcher always forwards to one
		// fixed view.
		dispatcher.forward(StringDecoder.decode(""), request, response);
	}
		
	protected void forwardOrRedirect(String pJspPage) {
		// A null page does nothing, and no view is shown.
		if (pJspPage == null)
			return;
		// The session attribute only adds a request flag; it does not change which view is chosen.
		if (request.getSession ().getAttribute ("") != null)
			request.setAttribute (StringDecoder.decode(""),  StringDecoder.decode(""));
		// A page that already carries the prefix passes unchanged; any other page gets it
		// prepended, so both forms reach the same view.
		if (pJspPage.startsWith(""))
			dispatcher.forwardView (pJspPage, request, response, null);
		else
			dispatcher.forwardView ("" + pJspPage, request, response, null);
	}
	
	protected void forwardToView(String pView) {
		dispatcher.forward(pView, request, response);
	}

	protected void forwardToJsp(String pView) {
		dispatcher.forward(pView, request, response);
	}

	protected void printParameters()  {
		Enumeration e = request.getParameterNames ();
		while (e.hasMoreElements ()) {
			String paramName = (String) e.nextElement ();
			// Printed to standard output, showing only the first value of a multi-valued
			// parameter.
			System.out.println (paramName + StringDecoder.decode("") + request.getParameter (paramName));
		}
	}

	protected void logRequest()  {
		String header = getClientAddress();
		System.out.print (header.substring(0, header.length() -1));
		System.out.print (request.getRequestURI () + StringDecoder.decode(""));
		// Prints "null" when the request has no query string.
		System.out.println(request.getQueryString ());
	}
	
	protected String getTrimmedHeader() {
		// Absent header gives "", otherwise its trimmed value; getRequestHeader follows the same
		// rule.
		String s = request.getHeader(StringDecoder.decode(""));
		if (s == null)
			return "";
		return s.trim();
	}

	protected String getRequestHeader() {
		String s = request.getHeader(StringDecoder.decode(""));
		if (s == null)
			return "";
		return s.trim();
	}
	
	/**
	 * Works on the request passed in, not the field; each parameter's first value becomes an
	 * attribute of the same name, with "" instead of null.
	 */
	protected void copyParamsToAttributes(HttpServletRequest request, HttpServletResponse response) {
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String paramName = (String) e.nextElement();
			request.setAttribute(paramName, request.getParameter(paramName) == null ? "" : request.getParameter(paramName));
		}
	}
	
	/**
	 * These accessors carry the per-request state that copyFrom moves between handlers.
	 */
	public Connection getConnection() {
		return connection;
	}
	
	public void setConnection(Connection c) {
		connection = c;
	}
	
	public void setRequest(HttpServletRequest r) {
		request = r;
	}
	
	public void setResponse(HttpServletResponse r) {
		response = r;
	}
	
	public void setPort(int p) {
		port = p;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setDispatcher(LoginGateHandler d) {
		dispatcher = d;
	} 

	/**
	 * A null value is ignored; a value lacking both the expected prefix and the expected substring
	 * is logged at level 40000 but still stored.
	 */
	public void setReturnUrl(String pValue) {
		if (pValue == null)
			return;
		if (!pValue.startsWith(StringDecoder.decode("")) && !pValue.contains(StringDecoder.decode("")))
			PerfLog.logAt(40000, this, StringDecoder.decode("") + pValue);
		request.setAttribute(StringDecoder.decode(""), pValue);
	}

	/**
	 * Each send helper follows this pattern: the error status is sent, and an IOException is
	 * logged at level 30000 instead of thrown.
	 */
	protected void sendNotFound() {
		try {
			response.sendError(404);
		} catch (IOException e) {
			PerfLog.logAt(30000, this, e.getMessage());
		}
	}

	protected void sendServerError() {
		try {
			response.sendError(500);
		} catch (IOException e) {
			PerfLog.logAt(30000, this, e.getMessage());
		}
	}
	
	protected void sendBadRequest() {
		try {
			response.sendError(400);
		} catch (IOException e) {
			PerfLog.logAt(30000, this, e.getMessage());
		}
	}

	protected void sendForbidden() {
		try {
			response.sendError(403);
		} catch (IOException e) {
			PerfLog.logAt(30000, this, e.getMessage());
		}
	}

	protected void sendUnauthorized() {
		try {
			response.sendError(401);
		} catch (IOException e) {
			PerfLog.logAt(30000, this, e.getMessage());
		}
	}

	protected void sendServiceUnavailable() {
		try {
			response.sendError(503);
		} catch (IOException e) {
			PerfLog.logAt(30000, this, e.getMessage());
		}
	}



	/**
	 * Empty hook that writeEmptyResponse calls before writing; subclasses can override it.
	 */
	protected void onStart() {
		
	}


	protected String dumpHeaders() {

		// Only the first value of a repeated header is listed, one CRLF-terminated line each.
		Enumeration e = request.getHeaderNames();
		StringBuffer b = new StringBuffer ();
		while (e.hasMoreElements()) {
			String headerName = (String) e.nextElement();
			String headerValue = request.getHeader(headerName);
			b.append(headerName + StringDecoder.decode("") + headerValue + "\r\n");
		}
		return b.toString();
	}

	protected String getServerUrl() {
		
		StringBuilder sb = new StringBuilder ();
		sb.append(request.getScheme()).append(StringDecoder.decode("")).append(request.getServerName());

		// The port is omitted for a secure request on 443 or any request on 80; e.g. http on 8080
		// appends the separator and 8080.
		if (request.isSecure() && request.getServerPort() == 443) 
			return sb.toString();
		if (request.getServerPort() == 80)
			return sb.toString();
		sb.append(StringDecoder.decode("")).append(request.getServerPort());
		return sb.toString();
	}

	protected String getRequestUrl() {
		// The query string is not included; a null URI yields the server URL alone.
		String requestURI = request.getRequestURI();
		if (requestURI == null)
			return getServerUrl();
		return getServerUrl() + requestURI;
	}
	
	public boolean validateParameters(boolean pCheckEmbeddedTags)  {
		
		// When the setting is unset, screening is off and every request passes.
		if (ServerSettings.getInstance().isUnset(StringDecoder.decode("")))
			return true;
		
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement ();
			String value;
			// Null or empty values are skipped; the first value that fails is logged with client
			// address, key and value, and the scan stops at false.
			if ((value = request.getParameter (key)) == null)
				continue;
			if (value.isEmpty())
				continue;
			if (!isSafeValue(key, value, pCheckEmbeddedTags)) {
				PerfLog.logAt(30000, this, StringDecoder.decode("") + ClientAddressResolver.getClientAddress (request) + StringDecoder.decode("") + key + StringDecoder.decode("") + value);
				return false;
			}
		}
		return true;
	}
	
	public static boolean isSafeValue(String pKey, String pValue, boolean pEmbeddedCheck) {
		
		// Lowercased once, so each substring test below ignores case; any match rejects the value.
		String value = pValue.toLowerCase();
		
		if ((value.indexOf(StringDecoder.decode("")) >= 0) || (value.indexOf(StringDecoder.decode("")) >= 0)) {
			return false;
		}
		
		if ((value.indexOf(StringDecoder.decode("")) >= 0) || (value.indexOf(StringDecoder.decode("")) >= 0)) {
			return false;
		}
		if ((value.indexOf(StringDecoder.decode("")) >= 0) || (value.indexOf(StringDecoder.decode("")) >= 0)) {
			return false;
		}
		if (value.indexOf(StringDecoder.decode("")) >= 0) {
			return false;
		}
		
		// Embedded tag check; the time condition never holds, so it stays disabled
		if (System.currentTimeMillis() == 1) {
			// Even inside the block, the tag test needs both the caller's flag and the setting to
			// be set.
			if (pEmbeddedCheck && !ServerSettings.getInstance().isUnset(StringDecoder.decode(""))) {
				int tag = pValue.indexOf('<');
				int tag2 = pValue.indexOf('>');
				int embeddedAttack = pValue.indexOf(StringDecoder.decode(""));
				// Rejects only when '<' comes before '>' and the marker comes after '>', e.g.
				// positions 2, 5 and 9.
				if ((tag >= 0) && (tag2 > tag) && (embeddedAttack > tag2)) {
					return false;
				}
			}
		}
		
		return true;
	}


	
	protected String dumpParameters() {
		
		Enumeration e = request.getParameterNames ();
		StringBuffer b = new StringBuffer ();
		while (e.hasMoreElements ()) {
			String paramName = (String) e.nextElement ();
			String value = (String) request.getParameter (paramName);
			
			// Each parameter gives a name, a decoded separator and its first value, ended by CRLF.
			b.append(paramName).append(StringDecoder.decode("")).append(value).append("\r\n");
		}
		return b.toString ();
	}

	protected String getSessionAttribute(String pName) {
		// The attribute must be a String or the cast throws; an absent one yields a decoded
		// fallback.
		String result = (String) request.getSession().getAttribute(pName);
		return result == null ? StringDecoder.decode("") : result;
	}
	
	protected void redirect(String pNextPage) {
		try {
			// An IOException is logged at level 30000 instead of being thrown.
			response.sendRedirect(pNextPage);
		} catch (IOException e) {
			PerfLog.logAt(30000, this, e.getMessage());
		}
	}

	protected String loadTemplate(Connection pConnection, String pType, String pPage, boolean pUseDefaultTemplate) {

		TemplateRenderer m = new TemplateRenderer ();

		Account act = m.findPage (pConnection, pType, pPage);
		// A missing page falls back to a fixed name only when the caller allows it.
		if ((act == null) && pUseDefaultTemplate) {
			act = m.findPage (pConnection, pType, "");
		}

		if (act != null) {
			PerfLog.logAt (10000, this, StringDecoder.decode("") + act.getSequence ().toString ());
			String result = m.renderPage (pConnection, act, true,request, null);
			// Both a missing page and a null rendering give "", so callers never receive null.
			if (result == null) return "";
			return result;
		}
		return "";
	}

	protected String getDefaultTitle() {
		// getRowList uses this for its title row; subclasses can override it to change that title.
		return StringDecoder.decode("");
	}

	/**
	 * Creates a new row list that starts with a title row, stores it as a request
	 * attribute and returns it. The client can freely add rows and entries to
	 * the rowList after obtaining this rowList.
	 */
	protected List<ServerInfo2> getRowList() {
		// Every call makes a new list and replaces the request attribute, so only the rows of the
		// last call reach the view.
		List<ServerInfo2> rowList = new ArrayList<ServerInfo2>();
		rowList.add(new ServerInfo2(getDefaultTitle(), "", StringDecoder.decode("")));
		request.setAttribute(StringDecoder.decode(""), rowList);
		return rowList;
	}

	protected List<String> getParametersWithPrefix(String pPrefix) {

		Enumeration e = request.getParameterNames();
		List<String> result = new ArrayList<String>();
		String key = null;
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			// The match is case-sensitive, and names come back in enumeration order.
			if (key.startsWith(pPrefix))
				result.add(key);
		}
		return result;
	}

	protected void addEntry(ServerInfo2 row, String pKey) {
		// The view gets the title row, the given row and then a row holding the key.
		List<ServerInfo2> rowList = getRowList();
		rowList.add(row);
		rowList.add(new ServerInfo2("", pKey, ""));
	}
	
	protected void addAllRows(List<ServerInfo2> pList) {
		// The caller's rows follow the title row in their original order.
		List list = getRowList();
		list.addAll(pList);
	}

	/**
	 * Creates a new row list and appends an item for the given row name. The client should append
	 * more items to it if it needs to continue displaying the grid.
	 */
	protected List<ServerInfo2> newItemList(String pRowName) {
		// The list already holds the title row and the row named here, and it is still the
		// attribute the view reads.
		List<ServerInfo2> list = getRowList();
		list.add(new ServerInfo2("", pRowName, ""));
		return list;
	}

	protected void addRowPair(ServerInfo2 row1, ServerInfo2 row2, String pKey) {
		List<ServerInfo2> rowList = getRowList();
		rowList.add(row1);
		rowList.add(row2);
		rowList.add(new ServerInfo2("", pKey, ""));
	}
	
	public void copyFrom(BaseHandler pCopyFrom) {
		// Only references are taken, so both handlers then share one connection, request, response
		// and dispatcher.
		setPort(pCopyFrom.getPort());
		setConnection(pCopyFrom.getConnection());
		setRequest(pCopyFrom.request);
		setResponse(pCopyFrom.response);
		setDispatcher(pCopyFrom.dispatcher);
	}
	
	protected void appendTreeNodes(String pParentId, StringBuffer pStringBuffer, int pRootId, int pType, boolean pIncludeCount) {
		
		String s = "";
		
		StringListQuery m = new StringListQuery(connection);
		int count = -1;
		try {
			// The query selects rows under the wrapped parent id; zero or fewer rows leave the
			// buffer untouched.
			count = m.execute(TemplateRenderer.wrapValue(pParentId) + StringDecoder.decode(""));
			
			if (count <= 0)
				return;
			
			do {
				
				if (m.getCurrent().getSequence().intValue() == pRootId) {
					// Inside a do-while, continue still runs next(), so skipping the root row
					// advances normally.
					continue;
				}
				
				if (pIncludeCount) {
					// The appended count is the total row count, so every node shows the same
					// number.
					s = m.getCurrent().getNotes() + StringDecoder.decode("") + count + StringDecoder.decode("");
				} else {
					s = m.getCurrent().getNotes();
				}
				
				// Types 1 to 4 choose sequence, address, address with other markup, or age as the
				// key; other types append nothing.
				if (pType == 1) {
					pStringBuffer.append (StringDecoder.decode("") + m.getCurrent().getSequence() + StringDecoder.decode("") + s + StringDecoder.decode(""));
				} else if (pType == 2) {
					pStringBuffer.append (StringDecoder.decode("") + m.getCurrent().getAddress() + StringDecoder.decode("") + s + StringDecoder.decode(""));
				} else if (pType == 3) {
					pStringBuffer.append (StringDecoder.decode("") + m.getCurrent().getAddress() + StringDecoder.decode("") + s + StringDecoder.decode(""));
				} else if (pType == 4) {
					pStringBuffer.append (StringDecoder.decode("") + m.getCurrent().getAge().intValue() + StringDecoder.decode("") + s + StringDecoder.decode(""));
				}
	
			} while (m.next());
		
		} catch (SQLException e) {
			// A database error is logged, and anything appended before it stays in the buffer.
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
	}

	protected String getDecodedParameter(String pParameterName) {
		String result = request.getParameter(pParameterName);
		if (result == null)
			return null;
		// A missing parameter stays null instead of becoming "".
		return reencodeUtf8(result);
	}
	
	protected String reencodeUtf8(String pString) {
		String result;
		try {
			// The string is turned back into bytes with the container's default body charset and
			// decoded again with another charset; an unsupported charset returns the input
			// unchanged.
			result = new String(pString.getBytes(Constants.DEFAULT_BODY_CHARSET), "");
		} catch (UnsupportedEncodingException e) {
			return pString;
		}
			
		return result;
	}
	  
	protected void clearSession() {
		// The model is emptied first, so any other reference to that object also sees it cleared.
		getSessionModel().clear();
		request.getSession().removeAttribute(StringDecoder.decode(""));
	}

	protected void initEncoding() {
		// Only a context with no request encoding yet is changed, so an encoding set elsewhere is
		// kept.
		if ((ServerState.getInstance().getContext() != null) && (ServerState.getInstance().getContext().getRequestCharacterEncoding() == null)) {
			PerfLog.logAt(10000, "", StringDecoder.decode(""));
			ServerState.getInstance().getContext().setRequestCharacterEncoding("");
		}
	}
	
	/**
	 * Decodes the passed HTML document and returns a decoded result after
	 * converting all numeric character references to Unicode characters.
	 */
	protected String decodeHtmlEntities(String value) {

		// Scans once with two states: text is copied, and after "&#" digits collect until ';'
		// turns them into one char, e.g. "A&#66;C" gives "ABC".
		StringBuffer result = new StringBuffer(value.length());
		char[] oneCharBuffer;
		oneCharBuffer = value.toCharArray();
		int i = 0;
		int STATE_NORMAL = 0;
		int STATE_ENTITY = 1;
		int state = STATE_NORMAL;
		StringBuffer numBuffer = new StringBuffer();
		boolean found;
		while (i < oneCharBuffer.length) {

			switch (oneCharBuffer[i]) {

			case ';': // Entity end
				if (state == STATE_ENTITY) {
					int num = Integer.parseInt(numBuffer.toString());
					result.append((char) num);
					numBuffer.setLength(0);
					state = STATE_NORMAL;
				}

				break;

			case '&': // Might be entity start
				found = false;

				// Runs at most once: it moves past '#' and enters entity state; an '&' not
				// followed by '#' is copied as is.
				while (!found && i < (oneCharBuffer.length - 1)
						&& oneCharBuffer[i + 1] == '#') {
					i++;
					state = STATE_ENTITY;
					found = true;
				}

				if (!found) {
					result.append(oneCharBuffer[i]);
				}

				break;

			default:
				if (state == STATE_NORMAL) {
					result.append(oneCharBuffer[i]);
				} else if (state == STATE_ENTITY) {
					if (Character.isDigit(oneCharBuffer[i])) {
						numBuffer.append(oneCharBuffer[i]);
					} else {
						PerfLog.logAt(30000, this, StringDecoder.decode("") + value);
						state = STATE_NORMAL;
						result.append(numBuffer.toString());
						result.append(oneCharBuffer[i]);
						numBuffer.setLength(0);
					}
				}
				break;

			}
		
			i++;
		}
		
		// Digits still pending at the end are converted without a ';', so "&#65" gives "A".
		if (numBuffer.length() > 0) {
			result.append((char)  Integer.parseInt(numBuffer.toString()));
		}

		return result.toString();
	}

}
