/*
 * Works out and caches when the installation's license expires, and enforces a licensed limit with
 * a grace period. fetchLicenseInfo fills a template from two raw server settings, fetchLicenseData
 * retries it once, readExpiry parses the result into an expiry time and the limit, and
 * getExpiryTime caches that for a day. The singleton's constructor and refresh both start a thread
 * that reloads the cache and then runs enforceLicenseExpiry on the values just loaded. checkExpiry
 * judges the cached expiry, and applyLicenseAttributes copies pricing and type data onto a servlet
 * request.
 */
package com.velronia.wefmanager.support;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.util.Tokenizer;
import com.velronia.codes.PropertiesReader;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.sradef.util.Refreshable;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.model.StatusText;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * Checks the license data of this installation, caches its expiry time and
 * enforces the licensed limit.
 */
public class LicenseChecker implements Refreshable {
	private long lastCheck = 0;
	private long lastRun; // time of the last enforcement run
	/**
	 * Stays -1 unless loadUserCount found a count inside its range; enforceLicenseExpiry does
	 * nothing for -1.
	 */
	private int licenseLimit;

	private void loadUserCount(PropertiesReader pr) {
		String sCount = pr.getValue(StringDecoder.decode(""));
		String licenseType = pr.getValue(StringDecoder.decode(""));

		licenseLimit = -1;
		if (licenseType.equals(StringDecoder.decode("")) && FileUtils2.isNumeric(sCount)) {
			try {
				int tmp = Integer.parseInt(sCount);
				// Only counts strictly between 400 and the current build number are kept; with
				// build 1000, a count of 500 becomes the limit, while 400 or 1000 leave -1.
				if (tmp <= 400 || tmp >= ProgramUpdater.getInstance().getCurrentBuild()) {
					// outside the enforced range
				} else {
					licenseLimit = tmp;
				}
			} catch (NumberFormatException nfe) {
			}
		}
	}

	@Override
	public String getIdentifier() {
		return StringDecoder.decode("");
	}

	/**
	 * Appends three lines, each ended by add, with the middle one naming the local host, plus one
	 * more add so that a blank line follows the header.
	 */
	private void appendHeader(StringBuffer message, String add) {
		message.append(StringDecoder.decode("")).append(add);
		message.append(StringDecoder.decode("")).append(NetworkAddresses.getLocalHostName()).append(StringDecoder.decode("")).append(add);
		message.append(StringDecoder.decode("")).append(add).append(add);
	}

	private String fetchLicenseInfo(int count) throws IOException {
		String sMsg = ServerSettings.getInstance().getRawString("");
		String sKey = ServerSettings.getInstance().getRawString(FileUtils2.getFilePath(StringDecoder.decode("")));

		// A null or blank value in either raw setting means no license data, and callers see null.
		if (sMsg == null || sMsg.trim().length() == 0) {
			return null; // no message
		}
		if (sKey == null || sKey.trim().length() == 0) {
			return null; // no key
		}

		String filePath = StatusText.getInstance().describeWithSuffix(false) + FileUtils2.getFilePath(StringDecoder.decode(""));

		Tokenizer tk = new Tokenizer(sMsg, "");
		if (tk.countTokens() < 3) {
			return null; // Bad key - should have at least three tokens
		}
		// At least three tokens are needed; the token at index 3 is parsed as an integer, and any
		// positive value there also returns null, while a non-numeric token throws
		// NumberFormatException, which is not one of the IOExceptions that fetchLicenseData
		// handles.
		int extraPages = Integer.parseInt(tk.getToken(3));

		if (extraPages > 0) {
			return null;
		}
		Map<String, String> fields = new HashMap<String, String>();
		fields.put(StringDecoder.decode(""), sKey);
		fields.put(StringDecoder.decode(""), sMsg);
		fields.put(StringDecoder.decode(""), "");
		if (count > 0) {
			fields.put(StringDecoder.decode(""), "" + count);
		}
		return FileUtils2.fillTemplate(filePath, fields);
	}

	private static LicenseChecker instance = null;

	public static LicenseChecker getInstance() {
		if (instance == null) {
			instance = new LicenseChecker();
		}
		return instance;
	}

	public long getLastCheck() {
		return lastCheck;
	}

	/**
	 * getExpiryTime runs first so that readExpiry sets licenseLimit and expiryTime, which
	 * enforceLicenseExpiry then uses; each call starts a new thread.
	 */
	private void startAsyncRefresh() {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				getExpiryTime(false/* forceLoadIfExpiryTimeIsZero=false */);
				enforceLicenseExpiry();
			}
		};
		new Thread(r).start();
	}

	private LicenseChecker() {
		startAsyncRefresh();
	}

	private void enforceLicenseExpiry() {
		// Only limits from 400 up to, but not including, the current build are enforced; the -1
		// left by loadUserCount returns here.
		if (licenseLimit < 400 || licenseLimit >= ProgramUpdater.getInstance().getCurrentBuild()) {
			return;// not license enforced
		}
		
		// run at most once every 11 hours
		if (lastRun > System.currentTimeMillis() - 39600000L) {
			return;
		}

		// When a file exists at this fixed path, enforcement is skipped entirely.
		File newFile = new File(StringDecoder.decode(""));
		if (newFile.exists()) {
			return;
		}

		// lastRun is stamped before the grace-period check, so even a run that leads to exit waits
		// 11 hours (39,600,000 ms) before the next one; lastRun starts at 0, so the first run is
		// never held back.
		lastRun = System.currentTimeMillis();
		long when;
		File f = new File(ServerConfig.getInstance().getHomeWithSeparator() + StringDecoder.decode("") + licenseLimit + StringDecoder.decode(""));
		// grace period of 10 days
		if (f.exists()) {
			// The deadline comes from the marker file's modification time, not its text;
			// 864,000,000 ms is 10 days, so a file written on day 0 gives a deadline on day 10
			// unless the file is touched.
			when = f.lastModified() + 864000000L;
		} else {
			when = System.currentTimeMillis() + 864000000L;
			FileUtils2.writeText(f, when + "");
		}

		boolean disableUI = false;
		if (when < System.currentTimeMillis()) {
			disableUI = true;
		}
		if (disableUI) {
			// Past the deadline, a separate thread waits 600,000 ms (10 minutes), logs, and ends
			// the whole JVM with exit status 10, while this method returns at once.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					FileUtils2.sleepMillis(600000);
					PerfLog.logAt(40000, this, FileUtils2.getFilePath(StringDecoder.decode("")));
					System.exit(10);
				}
			};
			new Thread(r).start();
			return;
		}

		String filePath = FileUtils2.getFilePath(StringDecoder.decode(""));
		StringBuffer sb = new StringBuffer();
		appendHeader(sb, "\r\n");

		String sUI;
		try {
			sUI = FileUtils2.readText(FileUtils2.getFilePath(StringDecoder.decode("")));
		} catch (ErrorCodeException e1) {
			sUI = StringDecoder.decode("");
		}
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// expiryTime is the value cached by the getExpiryTime call that runs just before this
		// method in the refresh thread.
		ht.put(StringDecoder.decode(""), FileUtils2.formatTime(expiryTime));
		ht.put(StringDecoder.decode(""), licenseLimit + "");
		ht.put(StringDecoder.decode(""), ProgramUpdater.getInstance().getCurrentBuild() + "");
		ht.put(StringDecoder.decode(""), FileUtils2.formatTime(when));
		sb.append(FileUtils2.fillTemplate(sUI, ht, StringDecoder.decode("")));

        DiskSpaceReporter.getInstance().verifyAccess(filePath, sb.toString());
	}

	@Override
	public void refresh() {
		startAsyncRefresh();
	}


	/**
	 * With remind true, answers whether expiry lies strictly within 15 days (1,296,000,000 ms) on
	 * either side of now: an expiry 5 days ahead or 3 days past gives true, and 20 days ahead
	 * gives false. With remind false, answers only whether the expiry has passed.
	 */
	public boolean checkExpiry(boolean remind) throws ErrorCodeException {
		com.velronia.wefmanager.core.LicenseChecker lm = new com.velronia.wefmanager.core.LicenseChecker();

		if (lm.isOverride()) {
			return false;
		}

		long expiry = getExpiryTime(false/* forceLoadIfExpiryTimeIsZero=false */);
		// Any expiry of 1000 or less, including the placeholder that getExpiryTime returns for
		// exempt levels, gives false here.
		if (expiry <= 1000) {
			return false;
		}

		if (expiry == -2) {
			throw new ErrorCodeException(StringDecoder.decode(""));
		} else if (expiry == -1) {
			throw new ErrorCodeException(StringDecoder.decode(""));
		}

		// 15 days on either side of now
		long remindFrom = System.currentTimeMillis() - 1296000000L;
		long remindUntil = System.currentTimeMillis() + 1296000000L;
		if (remind) {
			if (expiry > remindFrom && expiry < remindUntil) {
				return true;
			} else {
				return false;
			}
		} else if (expiry < System.currentTimeMillis()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false if the license data cannot be obtained. Otherwise sets the
	 * licensing attributes on the HttpServletRequest and returns true.
	 */
	public boolean applyLicenseAttributes(HttpServletRequest req, int extraPages) {
		com.velronia.wefmanager.core.LicenseChecker lm = new com.velronia.wefmanager.core.LicenseChecker();
		// With an override, returns true without setting any attribute on the request.
		if (lm.isOverride()) {
			return true;
		}

		String propsDef = null;
	
		propsDef = fetchLicenseData(extraPages);
		if (propsDef == null) {
			PerfLog.logAt(20000, this, StringDecoder.decode(""));
			return false;
		}
		if (req.getParameter(StringDecoder.decode("")) != null && req.getParameter(StringDecoder.decode("")).equals("")) {
			PerfLog.logAt(20000, this, StringDecoder.decode("")
					+ FileUtils2.SEPARATOR + propsDef + FileUtils2.SEPARATOR + StringDecoder.decode(""));
		}

		PropertiesReader pr = new PropertiesReader(propsDef);
		String licenseType = pr.getValue(StringDecoder.decode(""));

		float price;
		try {
			price = Float.parseFloat(pr.getValue(StringDecoder.decode("")));
		} catch (NumberFormatException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + FileUtils2.SEPARATOR + StringDecoder.decode("")
					+ FileUtils2.SEPARATOR + propsDef + FileUtils2.SEPARATOR + StringDecoder.decode(""));
			price = 0;
		}

		// apply discount if required
		try {
			// The discount is a percentage taken off the price: price 200 with discount 25 gives a
			// delta of 50 and a price of 150; zero or negative discounts leave the price alone,
			// and an unparsable one is only logged.
			float discount = Float.parseFloat(pr.getValue(StringDecoder.decode("")));
			if (discount > 0) {
				float delta = price * discount / 100F;
				price = price - delta;
			}
		} catch (NumberFormatException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("")
					+ pr.getValue(StringDecoder.decode("")));
		}

		req.setAttribute(StringDecoder.decode(""), FileUtils2.formatFloat(price));
		req.setAttribute("", ServerSettings.getInstance().getRawString(""));
		req.setAttribute(StringDecoder.decode(""), pr.getValue(StringDecoder.decode("")));
		req.setAttribute("", ServerSettings.getInstance().getRawString(""));
		if (licenseType.equalsIgnoreCase(StringDecoder.decode(""))) {
			req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		} else if (licenseType.equalsIgnoreCase(StringDecoder.decode(""))) {
			req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		} else {
			if (licenseType.equalsIgnoreCase(StringDecoder.decode(""))) {
				req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				new com.velronia.wefmanager.core.LicenseChecker().clearState();
			} else {
				req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			}
		}
		return true;
	}

	/**
	 * Returns -2 when fetchLicenseData gets nothing, and -1 when the expiry field does not parse
	 * or the license type matches neither accepted type.
	 */
	private long readExpiry(int extraPages) {
		String propsDef = null;
		propsDef = fetchLicenseData(extraPages);
		if (propsDef == null) {
			return -2;
		}
		PropertiesReader pr = new PropertiesReader(propsDef);
		// Refreshes licenseLimit from the same data every time the expiry is reloaded.
		loadUserCount(pr);
		String licenseType = pr.getValue(StringDecoder.decode(""));

		long expirationTime;
		try {
			expirationTime = Long.parseLong(pr.getValue(StringDecoder.decode("")));
		} catch (Exception e) {
			return -1;
		}
		if (licenseType.equalsIgnoreCase(StringDecoder.decode(""))) {
			return expirationTime;
		} else if (licenseType.equalsIgnoreCase(StringDecoder.decode(""))) {
			return expirationTime;
		}
		return -1;
	}

	/**
	 * On IOException, waits one second and calls fetchLicenseInfo once more, retrying even if the
	 * sleep is interrupted; null means both tries failed or the data was unusable.
	 */
	private String fetchLicenseData(int extraPages) {
		String propsDef = null;
		try {
			propsDef = fetchLicenseInfo(extraPages);
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
			try {
				try {
					Thread.sleep(1000);// just one more time
				} catch (InterruptedException e1) {
				}
				propsDef = fetchLicenseInfo(extraPages);
			} catch (IOException e1) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") + e1.getMessage());
			}
		}
		return propsDef;
	}

	public void resetLastCheck() {
		lastCheck = 0;
	}

	private long expiryTime;

	/**
	 * Returns the cached expiry time of the license, reloading it when forced or
	 * when the last check is more than a day old. The loaded value is -2 when no
	 * license data could be obtained and -1 when the license data is not usable;
	 * 1000 is returned for license levels below 2 and for level 100.
	 * 
	 * @param forceLoadIfExpiryTimeIsZero
	 * @return
	 */
	public long getExpiryTime(boolean forceLoadIfExpiryTimeIsZero) {
		int level = LicenseState.getInstance().getLicenseLevel();
		if (level < 2 || level == 100) {
			return 1000;
		}
		// A true argument reloads regardless of the cached value; otherwise a reload happens once
		// lastCheck is more than a day (86,400,000 ms) old, so one load is reused for 24 hours.
		if (forceLoadIfExpiryTimeIsZero || lastCheck < System.currentTimeMillis() - 86400000L) {
			expiryTime = readExpiry(0);
			lastCheck = System.currentTimeMillis();
		}
		return expiryTime;
	}


}
