package com.velronia.sradef.db;

import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import unnamed.StringDecoder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Represents a tracked record in the database.
 */
public class TrackedRecord extends DbRecord2 implements Comparable<TrackedRecord> {

    @Override
    public void setAddress(String address) {
        if (address != null) address = address.toLowerCase(); // always stored in lower case
        super.setAddress(address);
    }
    

    public boolean insert() throws SQLException {
        if (createdAt == null) createdAt = new Timestamp(System.currentTimeMillis()); // if we do not have a date, just set it here
        if (updatedAt == null) updatedAt = new Timestamp(System.currentTimeMillis()); // if we do not have a date, just set it here
        return super.save();
    }


    public TrackedRecord(Connection connection) {
        super(connection);
    }
    
    public TrackedRecord() {
    }

    @Override
    public boolean save() {
        if (createdAt == null) createdAt = new Timestamp(System.currentTimeMillis()); 
        if (updatedAt == null) updatedAt = new Timestamp(System.currentTimeMillis()); // if we do not have a date, just set it here
        
        try {
            return super.save();
        } catch (SQLException sqlException) {
            Logger2.error(40000, this, sqlException.getMessage(), sqlException);
            return false;
        }
    }
    
    /**
     * Loads this record from a delimited string.
     * @param cdLine String from which data for this object should be formed.
     * @param delimiter delimiter between the values
     * @return Error message if error is encountered, null if no error.
     */
    public String parseFromString(String cdLine, String delimiter) {
        Tokenizer tokenizer = new Tokenizer(cdLine, delimiter, true);
        if (tokenizer.countTokens() < 12) {
            return StringDecoder.decode("") + cdLine;
        }
        String NULL = StringDecoder.decode("");
        sequence = tokenizer.get(0).equals(NULL) ? null : new Integer(tokenizer.get(0));
        notes = tokenizer.get(1).equals(NULL) ? null : tokenizer.get(1);
        city = tokenizer.get(2).equals(NULL) ? null : tokenizer.get(2);
        region = tokenizer.get(3).equals(NULL) ? null : tokenizer.get(3);
        email = tokenizer.get(4).equals(NULL) ? null : tokenizer.get(4);
        age = tokenizer.get(5).equals(NULL) ? new Integer(-1) : new Integer(tokenizer.get(5));
        address = tokenizer.get(6).equals(NULL) ? null : tokenizer.get(6);
        phone = tokenizer.get(7).equals(NULL) ? null : tokenizer.get(7);
        createdAt = tokenizer.get(8).equals(NULL) ? null : new Timestamp(FileUtils2.parseMillis(tokenizer.get(8)));
        updatedAt = tokenizer.get(9).equals(NULL) ? null : new Timestamp(FileUtils2.parseMillis(tokenizer.get(9)));
        // TODO -- we do not return an error message if data format is not correct
        // For now, we return error message only if there are insuffient tokens
        limit = tokenizer.get(10).equals(NULL) ? new Integer(0) : new Integer(tokenizer.get(10));
        surname = tokenizer.get(11).equals(NULL) ? null : tokenizer.get(11);
        return null;
    }

    
    
    @Override
    public Timestamp getCreatedAt() {
        if (createdAt == null) return new Timestamp(System.currentTimeMillis());
        else return createdAt; 
    }

    /**
     * Loads the record matching the given key, optionally restricted to the given account.
     */
    public boolean loadByKey(String fileKey2, String accountId) throws SQLException {
        if (this.readOnly) return false;
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean success = false;

        if (connection == null) return false;

        StringBuffer query = new StringBuffer(512);
        query.append(StringDecoder.decode(""));
        query.append(StringDecoder.decode(""));
        query.append(StringDecoder.decode(""));
        if (accountId != null && accountId.length() > 0) query.append(StringDecoder.decode(""));
        else query.append(StringDecoder.decode(""));

        try {
            ps = connection.prepareStatement(query.toString()); 
            if (fileKey2 == null) ps.setNull(1, Types.VARCHAR); 
            else ps.setString(1, fileKey2.toLowerCase()); // the key is matched in lower case
            if (accountId != null && accountId.length() > 0) ps.setString(2, accountId);

            rs = ps.executeQuery();
            if (rs.next()) {
                loadFrom(rs);
                success = true;
            }   

        } catch (SQLException ex) {
            saved = false;
            dirty = false;
            throw ex;
        } finally {
            try {
                if (rs != null) rs.close(); 
                if (ps != null) ps.close();
            } catch (SQLException ex) { }
        }

        saved = true;
        dirty = false;    
        return success;
   }

    public NamedRecord loadOwner() {
        NamedRecord nr = new NamedRecord(connection); // we share the connection
        try {
            if (nr.findById(age)) return nr; // the keys were used to load NamedRecord, so if we load successful, send it back
            return null;
        } catch (SQLException sqlException) {
            Logger2.error(40000, this, sqlException.getMessage(), sqlException);
            return null;
        }
    }
    
    public String getUpdatedText() {
        return FileUtils2.formatMillis(getUpdatedAt().getTime());
    }
    
    @Override
    public int compareTo(TrackedRecord tr2) {
        if (address == null) return 0; // if not set, then they are the same
        else return tr2.address.compareTo(address);
    }
    
    /**
     * Returns the shorter form of the details, restricted to 64 characters
     * with a suffix appended if the text is longer.
     * 
     * @return shorter form of the details (possibly the same as the details)
     */
    public String getShortDescription() {
        final int MAX_LENGTH = 64;
        if (city == null) return "";
        else if (city.trim().length() <= MAX_LENGTH) return city;
        else return city.substring(0, MAX_LENGTH) + StringDecoder.decode("");
    }
    
    /**
     * Gets the URL for this item.
     */
    public String getUrl() {
        if (Settings.getInstance().getBoolean(StringDecoder.decode(""))) return getAddress() + StringDecoder.decode("");
        else return ServerSettings.getInstance().getBaseUrl() + StringDecoder.decode("") + getAddress(); 
    }
    
    /**
     * Gets a delimited line for this record
     */
    public String toDelimited(String delimeter) {
        StringBuffer sb = new StringBuffer();
        String NULL = StringDecoder.decode("");
        sb.append(sequence == null ? NULL : sequence.toString()).append(delimeter);
        sb.append(notes == null ? NULL : notes).append(delimeter);
        sb.append(city == null ? NULL : city).append(delimeter);
        sb.append(region == null ? NULL : region).append(delimeter);
        sb.append(email == null ? NULL : email.toString()).append(delimeter);
        sb.append(age == null ? NULL : age.toString()).append(delimeter);
        sb.append(address == null ? NULL : address).append(delimeter);
        sb.append(phone == null ? NULL : phone).append(delimeter);
        sb.append(createdAt == null ? NULL : createdAt.toString()).append(delimeter);
        sb.append(updatedAt == null ? NULL : updatedAt.toString()).append(delimeter);
        sb.append(limit == null ? NULL : limit.toString()).append(delimeter);
        sb.append(surname == null ? NULL : surname).append(delimeter);
        return sb.toString();
    }

    /**
     * Builds a link to this item from the given content and context.
     */
    public String buildLink(String content, String context) {
        StringBuffer sb = new StringBuffer(512);
        if (Settings.getInstance().getBoolean(StringDecoder.decode(""))) {
            sb.append(StringDecoder.decode("")).append(getAddress()).append(StringDecoder.decode("")).append(context).append(StringDecoder.decode("")).append(content).append(StringDecoder.decode(""));
        } else {
            sb.append(StringDecoder.decode("")).append(ServerSettings.getInstance().getBaseUrl()).append(StringDecoder.decode("")).append(getAddress()).append("").append(context).append(StringDecoder.decode("")).append(content).append(StringDecoder.decode(""));
        }
        return sb.toString();
    }
    
    /**
     * Builds the path of this item, prefixed with the base URL unless the setting says otherwise.
     */
    public String buildPath() {
        if (Settings.getInstance().getBoolean(StringDecoder.decode(""))) {
            return StringDecoder.decode("") + getAddress() + StringDecoder.decode("") + getAddress() + StringDecoder.decode("");
        } else {
            return StringDecoder.decode("") + ServerSettings.getInstance().getBaseUrl() + StringDecoder.decode("") + getAddress() + StringDecoder.decode("") + getAddress() + StringDecoder.decode("");
        }
    }



    public TrackedRecord loadParent() {
        if (limit == null || limit.intValue() == 0) return null;
        TrackedRecord tr = new TrackedRecord(connection); // we share the connection
        try {
            if (tr.load(limit)) return tr; // the keys were used to load TrackedRecord, so if we load successful, send it back
            return null;
        } catch (SQLException sqlException) {
            Logger2.error(40000, this, sqlException.getMessage(), sqlException);
            return null;
        }
    }

    @Override
    public Timestamp getUpdatedAt() {
        if (updatedAt == null) return new Timestamp(System.currentTimeMillis() - 100*24*3600*1000L); // if not set, use 100 days ago
        else return updatedAt; 
    }
}
