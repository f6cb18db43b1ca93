/*
 * Keeps a lazily created, process-wide table of per-user records. Each record is the text form of
 * a FlagTimestamp, holding a last-access time and a long flag word, keyed by lowercased user name.
 * The constructor loads the table from a properties file under the server home, and because the
 * registry is registered with the Watchdog, each setRunning call writes the whole table back.
 * updateFlags and touch parse a record, change one field and format it again, while hasFlags and
 * getTimestamp only parse. A reserved key stores the registry's creation time alongside the users.
 */
package com.velronia.wefmanager.cache;

import com.velronia.util.BitFlags;
import com.velronia.util.FileUtils2;
import com.velronia.codes.PropertiesReader;
import com.velronia.codes.PropertiesWriter;
import com.velronia.perflog.PerfLog;
import com.velronia.watchdog.MonitoredTask;
import com.velronia.watchdog.Watchdog;
import com.velronia.sradef.config.ServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import unnamed.StringDecoder;

/**
 * Manages a set of persistent flags for users in this server
 * 
 */
public class UserFlagRegistry implements MonitoredTask {

    private static final String USERS_SECTION = "Users";
    private static final String FLAGS_SECTION = "Flags";
    private static final String CREATION_KEY = "__synaMan_CreationUserAccount";
    private static final String DATA_NAME = "UserFlagsData";

    private static UserFlagRegistry instance = null;

    /**
     * Maps lowercased user names, plus the mixed-case creation key, to FlagTimestamp text.
     */
    Map<String, String> entries;

    // Load existing data from the file
    private void load() {
        // A fresh table is made first, so entries is non-null even when reading throws. In that
        // case the table stays empty and has no creation key.
        entries = new Hashtable<String, String>();

        try {
            final File dataFile;

            dataFile = getDataFile();

            // With no data file yet, the table starts with only the creation time set to now.
            if(! dataFile.exists()) {
            	entries.put(CREATION_KEY, 
            		System.currentTimeMillis() + "");
                return;
            }

            // Read existing data
            {
                final PropertiesReader pr;
                FileInputStream fis;

                fis = new FileInputStream(dataFile);
                pr = new PropertiesReader(fis);

                entries = pr.readMap(USERS_SECTION, FLAGS_SECTION);

                // A missing or non-numeric creation value read from the file is replaced by the
                // current time.
                if(entries.get(CREATION_KEY) == null || 
                    ! FileUtils2.isNumber(entries.get(CREATION_KEY))) {
                    entries.put(CREATION_KEY, 
                            System.currentTimeMillis() + "");
                }
            }
        } catch(IOException ie) {
        	PerfLog.logAt(40000, 
            	this, StringDecoder.decode("") + 
                ie.getMessage());
        }
    }

    // Saves data into the data file
    private void save() {
        final PropertiesWriter pw;

        pw = new PropertiesWriter(DATA_NAME);
        pw.addMapElements(USERS_SECTION, FLAGS_SECTION, entries);
        pw.save(getDataFile());
    }

    private UserFlagRegistry() {
        super();

        // Initialize this singleton object
        load();
        // Registering here is what leads to saving, because save runs only from setRunning,
        // whatever argument that call receives.
        Watchdog.getInstance().addTask(this);
    }

    private File getDataFile() {
        return new File(
            ServerConfig.getInstance().getHomeWithSeparator(), 
            StringDecoder.decode(""));
    }

    /**
     * Adds or removes the specified flag(s) for the given user
     * 
     */
    public void updateFlags(String user, long flags2, boolean add) {
        final FlagTimestamp ft;
        String str;

        if(user == null || user.trim().length() == 0) {
            return;
        }

        user = user.toLowerCase();

        // Find this user's data
        str = entries.get(user);

        // An unknown user starts from a record with only the current time, so its flags start at
        // 0.
        if(str == null) {
        	str = System.currentTimeMillis() + "";
        }

        ft = new FlagTimestamp(str);

        if(add) {
            ft.flags = BitFlags.setFlagsLong(ft.flags, flags2);
        } else {
            ft.flags = BitFlags.clearFlags(ft.flags, flags2);
        }
    
        // Changes stay in memory until the next setRunning call saves them.
        this.entries.put(user, ft.toString());
    }

    /** Returns an instance */
    public static UserFlagRegistry getInstance() {
        if(instance == null) {
            instance = new UserFlagRegistry();
        }

        return instance;
    }

    /** Returns true if the user has all the given flags, else false */
    public boolean hasFlags(String user, long flags2) {
        final String str;
        long flags;

        // Lookup is case-insensitive because every stored user key is lowercased.
        str = entries.get(user.toLowerCase());

        if(str == null) {
            return false;
        }

        flags = new FlagTimestamp(str).flags;

        return BitFlags.hasAllFlags(flags, flags2);
    }

	/** @see com.velronia.watchdog.MonitoredTask#getName2() */
	@Override
	public String getName2() {
		return StringDecoder.decode("");
	}

	/** @see com.velronia.watchdog.MonitoredTask#setRunning(boolean) */
	@Override
	public void setRunning(boolean a) {
		// Persists the current flags
		save();
	}

	/** Returns the stored creation timestamp in milliseconds */
    public long getCreationTime() {
        // Returns 0 when the creation key is absent, for example after a failed read.
        return getTimestamp(CREATION_KEY);
    }

    /** Updates the last access time */
    public void touch(String user) {
    	final FlagTimestamp ft;
    	String str;
    	
    	if (user == null) {
    		return;
    	}

    	user = user.toLowerCase();
        str = entries.get(user);

        if(str == null) {
        	// A first touch stores only a timestamp, so the user's flags read as 0.
        	entries.put(user, System.currentTimeMillis() + "");
        	return;
        }

        ft = new FlagTimestamp(str);
        // Only the access time changes, and the parsed flags are written back unchanged.
        ft.timestamp = System.currentTimeMillis();
        this.entries.put(user.toLowerCase(), ft.toString());
    }

    /** 
     * Returns 0 if there is no timestamp
     * 
     */
    public long getTimestamp(String user) {
        final String str;

        // The creation key contains uppercase letters, so lowercasing it would miss its entry.
        if(! user.equals(CREATION_KEY)) {
            user = user.toLowerCase();
        }

        str = entries.get(user);

        if(str == null) {
            return 0;
        }

        return new FlagTimestamp(str).timestamp;
    }
}
