/*
 * Keeps one in-memory map from user name to a stored string that packs a time value and a set of
 * long flag bits. The map also holds one entry under a fixed mixed-case key that records when the
 * data was first created. getInstance loads the map once from an XML data file in the server
 * config directory, and each watchdog onCheck writes the whole map back to that file. touch
 * updates an entry's time part, getTimestamp reads it, and setFlagBits and hasFlag work on its bit
 * part.
 */
package com.velronia.wefmanager.cache;

import com.velronia.util.BitUtils;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.w.z.monitor.Watchdog;
import com.velronia.w.z.monitor.WatchdogListener;
import com.velronia.lookup.LicenseWriter;
import com.velronia.lookup.XmlSettings;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import unnamed.StringDecoder;

/**
 * Keeps per-user flag bits and timestamps. The entries are loaded from a data file
 * and written back whenever the watchdog fires.
 */
public class UserFlagsCache implements WatchdogListener 
{


    private static final String USER_FLAGS_FILE 			= "UserFlagsData";
    Map<String, String>flags; 
    /**
     * This key stays in mixed case, so getTimestamp skips lowercasing for it. setFlagBits and
     * touch lowercase every name and so never write to this entry.
     */
    private static final String CREATION_ACCOUNT_KEY = "__synaMan_CreationUserAccount"; 

    private static UserFlagsCache instance 				= null; 
	private static final String USERS_SECTION = "Users";
	private static final String FLAGS_SECTION = "Flags";
    
    

    @Override
    public String getDescription() {
        return StringDecoder.decode("");
    }

    /**
     * Called once, from the constructor. 
     */
    private void loadFlags() {
        // The map starts empty so that after an IOException the cache still works with no entries,
        // and getCreationTime then returns 0.
        flags = new Hashtable<String, String>(); 
        try {
            File file = null; 
            // When there is no data file yet, the current time becomes the creation time and
            // nothing else is loaded.
            if(!(file = getDataFile()).exists()) {
                flags.put(CREATION_ACCOUNT_KEY, String.valueOf(System.currentTimeMillis()));
                return; 
            }
            
            FileInputStream is = new FileInputStream(file); 
            XmlSettings eh = new XmlSettings(is);
            
            flags = eh.getChildAttributes(USERS_SECTION, FLAGS_SECTION);
            
            // A loaded creation time is kept only when it is present and numeric; otherwise it is
            // restamped with the current time.
            if(flags.get(CREATION_ACCOUNT_KEY) != null && FileUtils2.isNumeric(flags.get(CREATION_ACCOUNT_KEY)))
                return;
            
            flags.put(CREATION_ACCOUNT_KEY, String.valueOf(System.currentTimeMillis())); 
        }
        catch (IOException ioe) {
            Logger2.log(
                40000, 
                this, 
                    StringDecoder.decode("") + ioe.getMessage()
            ); 
        }
    }
    
    /**
     * Returns the time when the UserFlagsCache file was created. 
     * @return the creation time
     */
    public long getCreationTime() {
        return getTimestamp(CREATION_ACCOUNT_KEY); 
    }

    /**
     * Loading runs before the watchdog registration, so the first save already writes the loaded
     * map.
     */
    private UserFlagsCache() {
        loadFlags();
        
        // The watchdog triggers the periodic save of the flags. 
        Watchdog.getInstance().addListener(this);
    }
    
    private File getDataFile() {
        return new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode("")); 
    }
    
    private void save() {
        LicenseWriter writer = new LicenseWriter(USER_FLAGS_FILE); 
        // Writes under the same Users/Flags sections that loadFlags reads, to the same file, so
        // each save is what the next load sees.
        writer.setChildAttributes(USERS_SECTION, FLAGS_SECTION, flags);
        File file = getDataFile(); 
        writer.writeTo(file); 
    }
    
    public long getTimestamp(String userName) {
        if(!userName.equals(CREATION_ACCOUNT_KEY))
            userName = userName.toLowerCase();
        
        String timestamp = flags.get(userName); 
       
        if(timestamp == null)
            return 0; 
        
        // The time part is held in FileStamp's size field, and an unknown user yields 0.
        FileStamp fs = new FileStamp(timestamp); 
        return fs.size;
    }
    
    
    public void setFlagBits(String userName, long bit, boolean value) {
        if(userName == null || userName.trim().length() == 0)
            return; 
        
        userName = userName.toLowerCase(); 
        String timestamp = flags.get(userName); 
        // A user with no entry starts from the current time as its stored string, and the bit
        // change is applied to that.
        if(timestamp == null)
            timestamp = String.valueOf(System.currentTimeMillis()); 
        FileStamp fs = new FileStamp(timestamp); 
        
        if(value)
            fs.timestamp = BitUtils.setLongBits(fs.timestamp, bit);
        else 
            fs.timestamp = BitUtils.clearLongBits(fs.timestamp, bit); 
        
        flags.put(userName, fs.toString()); 
    }
    

    public void touch(String userName) {
        if(userName == null) return; 
        
        userName = userName.toLowerCase(); 
        
        String timeStr = flags.get(userName); 
        if(timeStr == null) {
            flags.put(userName, String.valueOf(System.currentTimeMillis())); 
            return; 
        }
        
        FileStamp fs = new FileStamp(timeStr); 
        // Only the time part is replaced, so the flag bits parsed from the old entry survive the
        // write back. A new user gets the bare current time as its string.
        fs.size = System.currentTimeMillis(); 
        
        flags.put(userName.toLowerCase(), fs.toString()); 
    }
    
    
    public static UserFlagsCache getInstance() {
        // The instance is created on the first call, which also loads the file and registers the
        // watchdog listener.
        if(instance == null)
            instance = new UserFlagsCache(); 
        return instance; 
    }


    @Override
    public void onCheck(boolean threadName)  {
       // The boolean argument is ignored, and every check rewrites the whole map.
       save(); 
    }
    
    /**
     * Checks whether the given bit is set for a user. 
     * @param userName The user to retrieve the flag for 
     * @param bit the bit value to check for
     * @return true if the bit is set for this entry 
     */
    public boolean hasFlag(String userName, long bit) {
        // userName must not be null because it is lowercased directly. A missing entry counts as
        // no bit set.
        String timeStr = flags.get(userName.toLowerCase()); 
        if(timeStr == null) return false; 
        FileStamp fs = new FileStamp(timeStr); 
        return BitUtils.hasLongBits(fs.timestamp, bit); 
    }
}
