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

	public String describeFlags(){

		StringBuffer temp;
		int flag;
		
		temp = new StringBuffer();
		
		flag = flags == null ? 0 : flags.intValue();

		if( (flag & 4   ) > 0 ){ temp.append(StringDecoder.decode("")); }
		if( (flag & 2   ) > 0 ){if(temp.length() > 0 ) temp.append(StringDecoder.decode("")); temp.append(StringDecoder.decode(""));}
		if( (flag & 0x10) > 0 ){if(temp.length() > 0 ) temp.append(StringDecoder.decode("")); temp.append(StringDecoder.decode(""));}
		
		return temp.toString();
	}
	
	public FormattedEditorList getSession(){
		return session;
	}

	protected void releaseSessions(){
		FormattedEditorList temp;
		
		temp = new FormattedEditorList(connection);
		try{
			if( id == null ){
				temp.execute(StringDecoder.decode(""));
			}else{
				temp.execute(StringDecoder.decode("")+id.intValue());
			}

			session = temp;
			
			if(session.getCount()<=0){
				return;
			}

			do{
				session.getCurrent().close();
			}while(session.moveNext());
			
		}catch(SQLException sqle){
			PerfLog.logAt(40000, this, sqle.getMessage(), sqle);
		}
		
	}

	@Override
	public boolean save(){
		try{
			return super.save();
		}catch(SQLException sqle){
			PerfLog.logAt(40000, this, StringDecoder.decode("")+sqle.getMessage() , sqle);
			return false;
		}
	}

	public String toDelimitedString(String delimiter){
		StringBuffer temp;
		String retval;
		
		retval = StringDecoder.decode("");
		temp = new StringBuffer();
		
		temp.append(id == null ? retval : id.toString()).append(delimiter);
		temp.append(name == null ? retval :      name     ).append(delimiter);
		temp.append(description == null ? retval :      description     ).append(delimiter);
		temp.append(owner == null ? retval :      owner     ).append(delimiter);
		temp.append(flags == null ? retval : flags.toString()).append(delimiter);
		temp.append(timestamp == null ? retval : timestamp.toString()).append(delimiter);
		
		return temp.toString();
		
	}

	public boolean findRecord(String p, String h){

		PreparedStatement pstmt=null;
		ResultSet rs = null;
		boolean retval=false;
		String statement;

		if(disabled ) return false;
		if(p == null || h == null) return false;

		if( connection == null ) return false;

		statement = StringDecoder.decode("");


		try{

			pstmt = connection.prepareStatement(statement);

			pstmt.setString(1,h);
			pstmt.setString(2,p);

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
			dirty=false;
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
	    dirty = false;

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
			dirty=false;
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
	    dirty = false;

	    return retval;

	}
	
	/**
	 * @param s  String containing the delimited field values
	 * @return null if there are no errors, otherwise error message
	 */
	public String parseFields(String s, String delimiter){

		Tokenizer token;

		token = new Tokenizer(s, delimiter, true);
		if( token.countTokens()< 6 ) return StringDecoder.decode("")+s;

		final String DEF_VALUE = StringDecoder.decode("");

		id = token.tokenAt(0).equals(DEF_VALUE) ? null : new Integer( token.tokenAt(0) );

		name = token.tokenAt(1).equals(DEF_VALUE) ? null : token.tokenAt(1);			

		description = token.tokenAt(2).equals(DEF_VALUE) ? null : token.tokenAt(2);			

		owner = token.tokenAt(3).equals(DEF_VALUE) ? null : token.tokenAt(3);			

		flags = token.tokenAt(4).equals(DEF_VALUE) ? null : new Integer( token.tokenAt(4) );

		timestamp = token.tokenAt(5).equals(DEF_VALUE) ? null : new Timestamp( FileUtils2.parseTimestamp(token.tokenAt(5)) );

		// Done
		return null;
	}
	
    public RecordEntry( Connection connection ){
    	super(connection);
    }
    public RecordEntry( ){
    	super();
    }

    public void close(){
    	connection=null;
    	disabled=true;
    }

	
}
