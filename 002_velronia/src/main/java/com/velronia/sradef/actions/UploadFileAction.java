package com.velronia.sradef.actions;

import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.util.ContentResolver;
import com.velronia.sradef.util.SiteManager;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.exceptions.ErrorCodeException;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class UploadFileAction extends BaseHandler {

	private String resolveFilePath(String key, String key2) {
		
		if (key2.equals(unnamed.A.j(""))) {
			File x = new File(key);
			if (!x.exists())
				return null;
			return x.getAbsolutePath();
		} else if (key2.equals(unnamed.A.j(""))) {
			File x = new File(key);
			if (!x.exists())
				return null;
			return x.getAbsolutePath();
		} else if (key2.equals(unnamed.A.j(""))) {
			key2 = ServerConfig.getInstance().getResolvedProperty(true) + unnamed.A.j("");
			if (ServerConfig.getInstance().isSecureMode() == true && SiteManager.getInstance().isSiteActive(request) == false)
				key2 += SiteManager.getInstance().getSitePath(request);
			
			File x = new File(key2 + key);
			if (!isWithin(new File(key2), x))
				return null;
			if (!x.exists())
				return null;
			return x.getAbsolutePath();
		} else {
			return null;
		}
	}

	private static boolean isWithin(File base, File file) {
		try {
			String b = base.getCanonicalPath();
			String f = file.getCanonicalPath();
			String prefix = b.endsWith(File.separator) ? b : b + File.separator;
			return f.equals(b) || f.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public boolean checkAccess() {
		
		
		String key = request.getParameter(unnamed.A.j(""));
        if (ContentResolver.getInstance().loadFromLine(key) == false) {
        	forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
         	PerfLog.logAt(4*(100*10*10), this, unnamed.A.j("") + ClientAddressResolver.getClientAddress(request) + unnamed.A.j("") + SiteManager.getInstance().getSiteAlias(request) + unnamed.A.j("") + key);
        	return true;
        }
        
		String sourceType = request.getParameter("");
		if (key == null || sourceType == null || key.trim().length() == 0 || sourceType.trim().length() == 0) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return true;
		}

		String contents = request.getParameter(unnamed.A.j(""));
		
		// Convert the parameter name into full path
		String fileName = null;
		if ((fileName = resolveFilePath(key, sourceType)) == null) {
        	forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return true;
		}
		
		// Make sure all variables conform to the rules and are available
		if (contents != null)
			try {
				contents = substituteVariables(contents);
			} catch (ErrorCodeException e) {
				PerfLog.logAt(4*(100*10*10), this, e.getMessage() + unnamed.A.j("") + fileName + unnamed.A.j("") + ClientAddressResolver.getClientAddress(request) + unnamed.A.j("") + SiteManager.getInstance().getSiteAlias(request));
				forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
				return true;
			}
		
		if (contents != null && isNewContent(key, contents) == false) {
			request.setAttribute(unnamed.A.j(""), contents);
			forwardOrRedirect(unnamed.A.j(""));
			return true;
		}
		
		if (contents == null) {
			String text = null;
			String tmp = null;
			
			if ((text = readFileText(fileName)) == null) {
	        	forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
				return true;
			}
			
			tmp = replaceVariables(text);
	        request.setAttribute(unnamed.A.j(""), FileUtils2.decodeText(tmp));
			forwardOrRedirect(unnamed.A.j(""));
			
		} else {
			FileUtils2.writeFile(new File(fileName), contents);
	        forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
		}

		return true;
	}
	
	
	/**
	 * if contents could not be loaded then null is returned. 
	 */
	private String readFileText(String fileName) {
		
		String text = null;
		try {
			text = FileUtils2.readFile(fileName);
			return text;
		} catch (java.io.FileNotFoundException e) {
			return null;
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/**
	 * Search for variables inside the text and store them in the session 
	 * for subsequent substitution. Also replace variables inside the text
	 * with a token indicating these variables.
	 */
	private String replaceVariables(String tmp) {
		String p = unnamed.A.j("");
		List<RegexMatch> list = new ArrayList<RegexMatch>();
		int N = RegexUtils.findAll(tmp, p, list);
		Hashtable<String, String> hTable = new Hashtable<String, String>();
		
		for (int i = N - 1; i >= 0; i--) {
			String t = formatVariableKey(i);
			hTable.put(t, ((RegexMatch)list.get(i)).getText());
			tmp = FileUtils2.replaceSegment(tmp, ((RegexMatch)list.get(i)).getStart(), ((RegexMatch)list.get(i)).getEnd(), t);
		}
		
		request.getSession().setAttribute(unnamed.A.j(""), hTable);
		return tmp;
	}
	
	private String substituteVariables(String text) throws ErrorCodeException {
		
		// Count the number of substitute variables available in the
		// uploaded content.
		String p = unnamed.A.j("");
		List<RegexMatch> entrySet = new ArrayList<RegexMatch>();
		int N = RegexUtils.findAll(text, p, entrySet);
		if (N > 0)
			throw new ErrorCodeException(unnamed.A.j("") + text);
			
		Hashtable<?, ?> hTable = (Hashtable<?, ?>)request.getSession().getAttribute(unnamed.A.j(""));
		if (hTable == null)
			throw new ErrorCodeException(unnamed.A.j(""));

		// Replace substitution variables
        String key = null;
        String val = null;
		for (Enumeration<?> iter = hTable.keys(); iter.hasMoreElements(); ) {
			key = (String)iter.nextElement();
			val = (String)hTable.get(key);
			text = FileUtils2.replaceToken(text, key, val);
		}
			
		return text;
	}

	/** formats a variable index into a token name, the index padded to 5 digits
	 */
	private String formatVariableKey(int num) {
		return unnamed.A.j("") + FileUtils2.padLeft("" + num, 5,'0') + unnamed.A.j("");
	}
	
	// -------------------------------------------------------------------------
	/** checks the uploaded contents against the stored key file. Each line of
	 * the file whose first token is not found in the uploaded contents is
	 * collected; if any were collected, they are set as a request attribute
	 * and false is returned. If the file does not exist or cannot be read,
	 * true is returned.
	 */
	private boolean isNewContent(String keyfile, String uploaded) {
		File file = new File(ServerConfig.getInstance().getHomeWithSeparator() + keyfile + unnamed.A.j(""));
		if (!isWithin(new File(ServerConfig.getInstance().getHomeWithSeparator()), file))
			return true;
		if (!file.exists())
			return true;
					
		try {
			keyfile = FileUtils2.readFile(file);
			LineNumberReader reader = new LineNumberReader(new StringReader(keyfile));
			StringBuffer sb = new StringBuffer(1042);
			while (true) {
				String s = reader.readLine();
				if (s == null)
					break;
		        Tokenizer tizer = new Tokenizer(s, unnamed.A.j(""));
		        if (tizer.countTokens() < 2 || RegexUtils.contains(uploaded, tizer.tokenAt(0)) == true)
		        	continue;
		        sb.append(unnamed.A.j("") + FileUtils2.decodeText(tizer.tokenAt(1)) + unnamed.A.j(""));
			}
			
			// if there is a difference in memory version vs. existing file
			// then send the error message
			if (sb.length() > 0) {
				request.setAttribute("", unnamed.A.j("") + sb.toString() + unnamed.A.j(""));
				return false;
			}
			
		} catch (java.io.IOException e) {
			PerfLog.logAt(4*(100*10*10), this, e.getMessage(), e);
		}
		return true;
	}
}
