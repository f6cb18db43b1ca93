/*
 * Loads one row into this record through a keyed prepared query, with either two or three keys,
 * then loads a related FormattedEditorList chosen by limit and calls detach on each of its
 * entries. The six fields limit, code, note, title, count and createdAt are written to and read
 * back from a delimited string in that fixed order. Bits of count are rendered as text, save
 * reports SQL failures as false, and close disables further lookups.
 */
package com.velronia.sradef.records;

import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import unnamed.StringDecoder;

public class RecordEntry extends TableRecord {

	/** Related records loaded for this entry. */
	private FormattedEditorList session;

	/**
	 * Tests only bits 4, 2 and 0x10 of count, treating null as 0; the second and third pieces get
	 * a separator only if text is already present, so count 6 gives piece one, separator, piece
	 * two.
	 */
	public String describeFlags(){

		StringBuffer temp;
		int flag;
		
		temp = new StringBuffer();
		
		flag = count == null ? 0 : count.intValue();

		if( (flag & 4   ) > 0 ){ temp.append(StringDecoder.decode("")); }
		if( (flag & 2   ) > 0 ){if(temp.length() > 0 ) temp.append(StringDecoder.decode("")); temp.append(StringDecoder.decode(""));}
		if( (flag & 0x10) > 0 ){if(temp.length() > 0 ) temp.append(StringDecoder.decode("")); temp.append(StringDecoder.decode(""));}
		
		return temp.toString();
	}
	
	public FormattedEditorList getSession(){
		return session;
	}

	/**
	 * When the query throws, session keeps its previous value, because the assignment comes only
	 * after query succeeds.
	 */
	protected void releaseSessions(){
		FormattedEditorList temp;
		
		temp = new FormattedEditorList(connection);
		try{
			if( limit == null ){
				temp.query(StringDecoder.decode(""));
			}else{
				temp.query(StringDecoder.decode("")+limit.intValue());
			}

			session = temp;
			
			// The do-while calls current() before next() is ever tested, so an empty list must
			// return here first.
			if(session.size()<=0){
				return;
			}

			do{
				session.current().detach();
			}while(session.next());
			
		}catch(SQLException sqle){
			PerfLog.logAt(40000, this, sqle.getMessage(), sqle);
		}
		
	}

	@Override
	public boolean save(){
		// Logs any SQLException from the superclass save at level 40000 and reports it as false.
		try{
			return super.save();
		}catch(SQLException sqle){
			PerfLog.logAt(40000, this, StringDecoder.decode("")+sqle.getMessage() , sqle);
			return false;
		}
	}

	/**
	 * Every field, the last one included, is followed by the delimiter, and null fields are
	 * written as the same decoded placeholder that parseFields maps back to null.
	 */
	public String toDelimitedString(String delimiter){
		StringBuffer temp;
		String retval;
		
		retval = StringDecoder.decode("");
		temp = new StringBuffer();
		
		temp.append(limit == null ? retval : limit.toString()).append(delimiter);
		temp.append(code == null ? retval :      code     ).append(delimiter);
		temp.append(note == null ? retval :      note     ).append(delimiter);
		temp.append(title == null ? retval :      title     ).append(delimiter);
		temp.append(count == null ? retval : count.toString()).append(delimiter);
		temp.append(createdAt == null ? retval : createdAt.toString()).append(delimiter);
		
		return temp.toString();
		
	}

	public boolean findRecord(String p, String h){

		PreparedStatement pstmt=null;
		ResultSet rs = null;
		boolean retval=false;
		String statement;

		// Returns false without touching the database when the record is disabled, a key is null
		// or there is no connection.
		if(disabled ) return false;
		if(p == null || h == null) return false;

		if( connection == null ) return false;

		statement = StringDecoder.decode("");


		try{

			pstmt = connection.prepareStatement(statement);

			// Parameter 1 takes h and parameter 2 takes p, the reverse of the argument order, to
			// match the placeholders in the query.
			pstmt.setString(1,h);
			pstmt.setString(2,p);

			rs = pstmt.executeQuery();

			if( rs.next() ){
				loadFrom(rs);
				retval = true;
			}

			// Closed and nulled here so the finally block does not close them a second time.
			rs.close();
			pstmt.close();

			rs=null;
			pstmt=null;

			// Retrieve all related records
			releaseSessions();

	    }catch(SQLException sqle){
			saved = false;
			changed=false;
			PerfLog.logAt(40000, this, sqle.getMessage() , sqle);
	    }finally{
	    	try{
		    	if(rs!=null)    rs.close();
		    	if(pstmt!=null) pstmt.close();
	    	}catch(SQLException sqle){
				PerfLog.logAt(40000, this, sqle.getMessage() , sqle);
	    	}
	    }

	    saved = true;
	    changed = false;

	    return retval;

	}

	/**
	 * Loads the record matching the given keys.
	 * @return true if a record was found; false otherwise.
	 */	 
	public boolean findRecord(String request, String machine, String product){

		PreparedStatement pstmt=null;
		ResultSet rs = null;
		boolean retval=false;
		String statement;

		if(disabled ) return false;
		if(request == null || product == null || machine == null) return false;

		if( connection == null ) return false;

		statement = StringDecoder.decode("");


		try{

			pstmt = connection.prepareStatement(statement);

			// Binding order is product, request, machine, which must follow the placeholder order
			// in the query rather than the argument order.
			pstmt.setString(1,product);
			pstmt.setString(2,request);
			pstmt.setString(3,machine);

			rs = pstmt.executeQuery();

			if( rs.next() ){
				loadFrom(rs);
				retval = true;
			}

			rs.close();
			pstmt.close();

			rs=null;
			pstmt=null;

			// Retrieve all related records
			releaseSessions();

	    }catch(SQLException sqle){
			saved = false;
			changed=false;
			PerfLog.logAt(40000, this, sqle.getMessage() , sqle);
	    }finally{
	    	try{
		    	if(rs!=null)    rs.close();
		    	if(pstmt!=null) pstmt.close();
	    	}catch(SQLException sqle){
				PerfLog.logAt(40000, this, sqle.getMessage() , sqle);
	    	}
	    }

	    saved = true;
	    changed = false;

	    return retval;

	}
	
	/**
	 * @param s  String containing the delimited field values
	 * @return null if there are no errors, otherwise error message
	 */
	public String parseFields(String s, String delimiter){

		Tokenizer token;

		token = new Tokenizer(s, delimiter, true);
		// Fewer than six tokens leaves every field unchanged and returns a message followed by the
		// input.
		if( token.countTokens()< 6 ) return StringDecoder.decode("")+s;

		final String DEF_VALUE = StringDecoder.decode("");

		// A non-numeric token makes new Integer throw NumberFormatException, which is not caught
		// here, so fields already assigned stay changed.
		limit = token.tokenAt(0).equals(DEF_VALUE) ? null : new Integer( token.tokenAt(0) );

		code = token.tokenAt(1).equals(DEF_VALUE) ? null : token.tokenAt(1);			

		note = token.tokenAt(2).equals(DEF_VALUE) ? null : token.tokenAt(2);			

		title = token.tokenAt(3).equals(DEF_VALUE) ? null : token.tokenAt(3);			

		count = token.tokenAt(4).equals(DEF_VALUE) ? null : new Integer( token.tokenAt(4) );

		// FileUtils2.parseTime must yield epoch milliseconds, since that is what the Timestamp
		// constructor takes.
		createdAt = token.tokenAt(5).equals(DEF_VALUE) ? null : new Timestamp( FileUtils2.parseTime(token.tokenAt(5)) );

		// Done
		return null;
	}
	
    public RecordEntry( Connection connection ){
    	super(connection);
    }
    public RecordEntry( ){
    	super();
    }

    /**
     * After this call, both findRecord overloads return false at their disabled check.
     */
    public void close(){
    	connection=null;
    	disabled=true;
    }

	
}
