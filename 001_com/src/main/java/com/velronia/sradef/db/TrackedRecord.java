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
    

    @Override
    public boolean insert() throws SQLException {
        if (createdAt == null) createdAt = new Timestamp(System.currentTimeMillis()); // if we do not have a date, just set it here
        if (updatedAt == null) updatedAt = new Timestamp(System.currentTimeMillis()); // if we do not have a date, just set it here
        return super.insert();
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
        sequenceId = tokenizer.get(0).equals(NULL) ? null : new Integer(tokenizer.get(0));
        label = tokenizer.get(1).equals(NULL) ? null : tokenizer.get(1);
        details = tokenizer.get(2).equals(NULL) ? null : tokenizer.get(2);
        title = tokenizer.get(3).equals(NULL) ? null : tokenizer.get(3);
        category = tokenizer.get(4).equals(NULL) ? null : tokenizer.get(4);
        ownerId = tokenizer.get(5).equals(NULL) ? new Integer(-1) : new Integer(tokenizer.get(5));
        sortKey = tokenizer.get(6).equals(NULL) ? null : tokenizer.get(6);
        note = tokenizer.get(7).equals(NULL) ? null : tokenizer.get(7);
        createdAt = tokenizer.get(8).equals(NULL) ? null : new Timestamp(FileUtils2.parseMillis(tokenizer.get(8)));
        updatedAt = tokenizer.get(9).equals(NULL) ? null : new Timestamp(FileUtils2.parseMillis(tokenizer.get(9)));
        // TODO -- we do not return an error message if data format is not correct
        // For now, we return error message only if there are insuffient tokens
        parentId = tokenizer.get(10).equals(NULL) ? new Integer(0) : new Integer(tokenizer.get(10));
        remark = tokenizer.get(11).equals(NULL) ? null : tokenizer.get(11);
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
            loaded = false;
            dirty = false;
            throw ex;
        } finally {
            try {
                if (rs != null) rs.close(); 
                if (ps != null) ps.close();
            } catch (SQLException ex) { }
        }

        loaded = true;
        dirty = false;    
        return success;
   }

    public NamedRecord loadOwner() {
        NamedRecord nr = new NamedRecord(connection); // we share the connection
        try {
            if (nr.loadById(ownerId)) return nr; // the keys were used to load NamedRecord, so if we load successful, send it back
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
        if (sortKey == null) return 0; // if not set, then they are the same
        else return tr2.sortKey.compareTo(sortKey);
    }
    
    /**
     * Returns the shorter form of the details, restricted to 64 characters
     * with a suffix appended if the text is longer.
     * 
     * @return shorter form of the details (possibly the same as the details)
     */
    public String getShortDescription() {
        final int MAX_LENGTH = 64;
        if (details == null) return "";
        else if (details.trim().length() <= MAX_LENGTH) return details;
        else return details.substring(0, MAX_LENGTH) + StringDecoder.decode("");
    }
    
    /**
     * Gets the URL for this item.
     */
    public String getUrl() {
        if (Settings.getInstance().getBoolean(StringDecoder.decode(""))) return getKey() + StringDecoder.decode("");
        else return ServerSettings.getInstance().getBaseUrl() + StringDecoder.decode("") + getKey(); 
    }
    
    /**
     * Gets a delimited line for this record
     */
    public String toDelimited(String delimeter) {
        StringBuffer sb = new StringBuffer();
        String NULL = StringDecoder.decode("");
        sb.append(sequenceId == null ? NULL : sequenceId.toString()).append(delimeter);
        sb.append(label == null ? NULL : label).append(delimeter);
        sb.append(details == null ? NULL : details).append(delimeter);
        sb.append(title == null ? NULL : title).append(delimeter);
        sb.append(category == null ? NULL : category.toString()).append(delimeter);
        sb.append(ownerId == null ? NULL : ownerId.toString()).append(delimeter);
        sb.append(sortKey == null ? NULL : sortKey).append(delimeter);
        sb.append(note == null ? NULL : note).append(delimeter);
        sb.append(createdAt == null ? NULL : createdAt.toString()).append(delimeter);
        sb.append(updatedAt == null ? NULL : updatedAt.toString()).append(delimeter);
        sb.append(parentId == null ? NULL : parentId.toString()).append(delimeter);
        sb.append(remark == null ? NULL : remark).append(delimeter);
        return sb.toString();
    }

    /**
     * Builds a link to this item from the given content and context.
     */
    public String buildLink(String content, String context) {
        StringBuffer sb = new StringBuffer(512);
        if (Settings.getInstance().getBoolean(StringDecoder.decode(""))) {
            sb.append(StringDecoder.decode("")).append(getKey()).append(StringDecoder.decode("")).append(context).append(StringDecoder.decode("")).append(content).append(StringDecoder.decode(""));
        } else {
            sb.append(StringDecoder.decode("")).append(ServerSettings.getInstance().getBaseUrl()).append(StringDecoder.decode("")).append(getKey()).append("").append(context).append(StringDecoder.decode("")).append(content).append(StringDecoder.decode(""));
        }
        return sb.toString();
    }
    
    /**
     * Builds the path of this item, prefixed with the base URL unless the setting says otherwise.
     */
    public String buildPath() {
        if (Settings.getInstance().getBoolean(StringDecoder.decode(""))) {
            return StringDecoder.decode("") + getKey() + StringDecoder.decode("") + getKey() + StringDecoder.decode("");
        } else {
            return StringDecoder.decode("") + ServerSettings.getInstance().getBaseUrl() + StringDecoder.decode("") + getKey() + StringDecoder.decode("") + getKey() + StringDecoder.decode("");
        }
    }



    public TrackedRecord loadParent() {
        if (parentId == null || parentId.intValue() == 0) return null;
        TrackedRecord tr = new TrackedRecord(connection); // we share the connection
        try {
            if (tr.load(parentId)) return tr; // the keys were used to load TrackedRecord, so if we load successful, send it back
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
