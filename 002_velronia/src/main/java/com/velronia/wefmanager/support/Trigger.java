/*
 * Describes one trigger rule that launches an external command when a file action matches: owner,
 * covered action bits, path and file-name patterns, an expiry time, and a field list that becomes
 * the command's arguments. parseLine fills the fields from tokens 1 to 8 of a line and ignores
 * token 0; toLine writes them in the same order after the current build number. executeForFiles
 * runs matches on each file, and for each hit it expands the field list with expandFields and
 * launches it through ProcessRunner. toInfo maps the rule onto a Descriptor.
 */
package com.velronia.wefmanager.support;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.Tokenizer;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.util.ProcessRunner;
import com.velronia.util.TextParser;
import com.velronia.util.WildcardFileFilter;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.wefmanager.model.Descriptor;
import com.velronia.wefmanager.model.LicenseState;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import unnamed.StringDecoder;

public class Trigger {

	public static final String ANY_USER = "$ANY_USER$" ;
	/**
	 * Path pattern that matches a file in any folder; it is checked before any other path test.
	 */
	public static final String ANY_PATH = "$ANY_PATH$" ;
	/**
	 * File-name pattern that skips the wildcard filter entirely.
	 */
	public static final String ANY_FILE_NAME = "$ANY_FILE_NAME$" ;

	private static final String TRIGGER_LOG_TAG = "Trigger.trigMgr" ;

	private String name ;
	private String pathPattern ;
	private String fileNamePattern ;
	private String fieldList ;
	private String owner ;
	private int actions ;  // FLAG_UPLOAD, FLAG_DOWNLOAD , FLAG_MODIFY, FLAG_DELETE
	/**
	 * Epoch milliseconds after which matches returns false; 0 or less means the rule never
	 * expires.
	 */
	private long expiresAt ;
	private String extra ;

	public long getExpiresAt() {
		return expiresAt;
	}

	/**
	 * Order is build number, owner, actions, field list, name, expiry, file-name pattern, path
	 * pattern, extra; parseLine reads the same order starting at token 1, so the build field is
	 * skipped on the way back in.
	 */
	public String toLine() {

		StringBuffer sb = new StringBuffer() ;
		sb.append(ProgramUpdater.getInstance().getCurrentBuild()).append(EMPTY) ;
		sb.append(owner).append(EMPTY);
		sb.append(actions).append(EMPTY) ;
		sb.append(fieldList).append(EMPTY) ;
		sb.append(name).append(EMPTY) ;
		sb.append(expiresAt).append(EMPTY) ;
		sb.append(fileNamePattern).append(EMPTY) ;
		sb.append(pathPattern).append(EMPTY) ;
		sb.append(extra).append(EMPTY) ;

		return sb.toString() ;
	}

	public void setActions(int actions) {
		this.actions = actions;
	}

	/**
	 * Builds the command array: index 0 is name, and each trimmed fieldList token fills the next
	 * slot, so three tokens give four entries. Keyword tokens are replaced by the file path,
	 * trigger name, date, time, host name or trigParam. The path swap needs f, the param swap
	 * needs trigParam, and the name, date, time and host swaps need trigName; with all three null,
	 * as in toInfo, every token stays as written.
	 */
	private String [] expandFields(File f, String trigName, String trigParam) {

		Tokenizer c = new Tokenizer(fieldList, StringDecoder.decode("")) ;

		String [] ret = new String [c.countTokens() + 1] ;

		ret[0] = name ;

		for (int i = 0 ; i < c.countTokens() ; i ++) {
			String s = c.getToken(i) ;

			String x = s.trim() ;
			if (f != null && x.equals(StringDecoder.decode(""))) {
				x = f.getAbsolutePath() ;
			} else if (trigName != null && x.equalsIgnoreCase(StringDecoder.decode(""))) {
				x = trigName ;
			} else if (trigName != null && x.equalsIgnoreCase(StringDecoder.decode(""))) {
				x = FileUtils2.formatDate(System.currentTimeMillis()) ;
			} else if (trigName != null && x.equalsIgnoreCase(StringDecoder.decode(""))) {
				x = FileUtils2.formatTime(System.currentTimeMillis()) ;
			} else if (trigName != null && x.equalsIgnoreCase(StringDecoder.decode(""))) {
				x = NetworkAddresses.getLocalHostName() ;
			} else if (trigParam != null && x.equalsIgnoreCase(StringDecoder.decode(""))) {
					x = trigParam ;
			}

			ret [i + 1] = x ;
		}

		return ret ;
	}



	public void setExtra(String extra) {
		this.extra = extra ;
	}


	public String getFileNamePattern() {
		return fileNamePattern;
	}

	public void setFileNamePattern(String fileNamePattern) {
		this.fileNamePattern = fileNamePattern;
	}

	/**
	 * Returns false for a comment-style line or one with fewer than nine tokens, without touching
	 * any field. Throws CheckedWrapperException when actions or expiry is not a number; by then
	 * owner, and for a bad expiry also actions, fieldList and name, have already been overwritten.
	 */
	public boolean parseLine(String t) throws CheckedWrapperException {

		t = t.trim() ;

		if (t.startsWith(StringDecoder.decode(""))) {
			return false ;
		}

		Tokenizer c = new Tokenizer(t, EMPTY, true) ;

		if (c.countTokens() < 9) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + c.countTokens()) ;
			return false ;
		}

		owner = c.getToken(1) ;

		try {
			actions = Integer.parseInt(c.getToken(2)) ;
		} catch (NumberFormatException nfe) {
			throw new CheckedWrapperException(StringDecoder.decode("") + t) ;
		}

		fieldList = c.getToken(3) ;

		name = c.getToken(4) ;

		try {
			expiresAt = Long.parseLong(c.getToken(5)) ;
		} catch (NumberFormatException nfe) {
			throw new CheckedWrapperException(StringDecoder.decode("") + t) ;
		}

		fileNamePattern = c.getToken(6) ;
		pathPattern = c.getToken(7) ;
		if (pathPattern.endsWith(EMPTY) || pathPattern.endsWith(StringDecoder.decode(""))) {
			pathPattern = pathPattern.substring(0, pathPattern.length() - 1) ;
		}

		extra = c.getToken(8) ;

		return true ;
	}

	/**
	 * A null or empty list is logged and gives false. Files are matched one by one; the first
	 * launch failure throws ErrorCodeException with code 1 and ends the loop, and launches already
	 * made for earlier files are not undone. Returns true when at least one command was launched.
	 */
	public boolean executeForFiles(List<File> files,
			int actionFlag, String trigName, String trigParam) throws ErrorCodeException {

		if (files == null || files.size() == 0) {
			PerfLog.logAt(10000, TRIGGER_LOG_TAG, StringDecoder.decode("")) ;
			return false ;
		}

		boolean atleastOneExecuted = false ;
		for (Iterator<File> itr = files.iterator() ; itr.hasNext() ; ) {
			File f = itr.next() ;
			PerfLog.logAt(10000, TRIGGER_LOG_TAG, StringDecoder.decode("") + f + StringDecoder.decode("")) ;

			if (matches(f, actionFlag)) {
				// A new runner for each matching file; launch receives the expanded array and null
				// as its second argument.
				ProcessRunner r = new ProcessRunner() ;
				String [] sa = expandFields(f, trigName, trigParam) ;
				PerfLog.logAt(20000, TRIGGER_LOG_TAG, StringDecoder.decode("") + FileUtils2.join(sa, StringDecoder.decode(""))) ;
				if (! r.launch(sa, null)) {
					// Launch failed
					throw new ErrorCodeException(StringDecoder.decode("") + name, 1);
				}

				atleastOneExecuted = true ;
			} else {
				PerfLog.logAt(10000, TRIGGER_LOG_TAG, StringDecoder.decode("") + f.getName()) ;
			}
		}

		return atleastOneExecuted ;
	}

	public void setPathPattern(String pathPattern) {
		this.pathPattern = pathPattern;
	}

	public String getPathPattern() {
		return pathPattern;
	}

	/**
	 * Checks run in order: license level 3 or more, not expired, every bit of actionFlag present
	 * in actions, then the path, then the file name; the first failing check logs and returns
	 * false. Example: with actions 0x5, actionFlag 0x4 passes the bit test, 0x2 fails it, and 0x6
	 * fails because 0x2 is missing.
	 */
	public boolean matches(File f, int actionFlag) {

        if (LicenseState.getInstance().getLicenseLevel() < 3) {
            PerfLog.logAt(10000, TRIGGER_LOG_TAG, StringDecoder.decode("")) ;
            return false;
        }

		if (this.expiresAt > 0 && this.expiresAt < System.currentTimeMillis()) {
			PerfLog.logAt(10000, TRIGGER_LOG_TAG, StringDecoder.decode("")) ;
			return false ;
		}

		if ( (this.actions & actionFlag) != actionFlag) {
			PerfLog.logAt(10000, TRIGGER_LOG_TAG, StringDecoder.decode("")) ;
			return false ;
		}

		boolean pass = false ;

		// A pattern with the tested ending becomes a case-insensitive prefix test on the absolute
		// path with its last character dropped; any other pattern needs the parent folder to equal
		// the pattern exactly.
		if (this.pathPattern.equals(ANY_PATH)) {
			pass = true ;
		} else if (this.pathPattern.endsWith(StringDecoder.decode(""))) {
			String s = this.pathPattern.substring(0, this.pathPattern.length() - 1) ;
			pass = f.getAbsolutePath().toLowerCase().startsWith(s.toLowerCase()) ;
		} else {
			pass = f.getParentFile().equals(new File(this.pathPattern)) ;
		}

		// A file with no parent passes the path stage whatever the result above.
		if (f.getParent() == null || pass) {
		} else {
			PerfLog.logAt(10000, TRIGGER_LOG_TAG, StringDecoder.decode("") + f.getParent() + StringDecoder.decode("") + this.pathPattern + StringDecoder.decode("")) ;
			PerfLog.logAt(10000, TRIGGER_LOG_TAG, StringDecoder.decode("")) ;
			return false ;
		}

		if (this.fileNamePattern.equals(ANY_FILE_NAME)) {
			return true ;
		}

		// The pattern is parsed again on every call into a WildcardFileFilter in mode 1, then
		// tested against the parent folder and the file name.
		WildcardFileFilter wff = new TextParser().parseWithMode(this.fileNamePattern, 1) ;

		if (wff.accept(f.getParentFile(), f.getName())) {
		} else {
			PerfLog.logAt(10000, TRIGGER_LOG_TAG, StringDecoder.decode("")) ;
			return false ;
		}

		return true ;
	}

	public int getActions() {
		return actions;
	}

	public String getName() {
		return name;
	}

	public String getExtra() {
		return extra;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFieldList() {
		return fieldList;
	}

	public void setFieldList(String fieldList) {
		this.fieldList = fieldList;
	}

	/**
	 * One bit per action so a rule can cover several; for example 0x9 is upload plus delete.
	 */
	public static final int FLAG_UPLOAD = 0x1 ;
	public static final int FLAG_DOWNLOAD = 0x2 ;
	public static final int FLAG_MODIFY = 0x4 ;
	public static final int FLAG_DELETE = 0x8 ;

	private static final String EMPTY = "" ;

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	/**
	 * Display mapping: the unexpanded argument list goes into email, expiry into size, file-name
	 * pattern into title, owner into user name, path pattern into company, and extra into
	 * department. Action names are added in the order upload, modify, download, delete, which is
	 * not the bit order.
	 */
	public Descriptor toInfo() {

		Descriptor info = new Descriptor() ;

		info.setEmail(FileUtils2.join(expandFields(null, null, null), StringDecoder.decode(""))) ;
		info.setSize(this.expiresAt) ;
		info.setTitle(fileNamePattern) ;
		info.setUserName(this.owner) ;
		info.setCompany(pathPattern) ;

		StringBuffer sb = new StringBuffer() ;
		if ((actions & FLAG_UPLOAD) == FLAG_UPLOAD) {
			sb.append("Upload") ;
		}
		if ((actions & FLAG_MODIFY) == FLAG_MODIFY) {
			if (sb.length() > 0) {
				sb.append(StringDecoder.decode("")) ;
			}
			sb.append(StringDecoder.decode("")) ;
		}
		if ((actions & FLAG_DOWNLOAD) == FLAG_DOWNLOAD) {
			if (sb.length() > 0) {
				sb.append(StringDecoder.decode("")) ;
			}
			sb.append("Download") ;
		}
		if ((actions & FLAG_DELETE) == FLAG_DELETE) {
			if (sb.length() > 0) {
				sb.append(StringDecoder.decode("")) ;
			}
			sb.append(StringDecoder.decode("")) ;
		}

		info.setTag(sb.toString()) ;

		info.setDepartment(this.extra) ;


		return info ;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}
}
