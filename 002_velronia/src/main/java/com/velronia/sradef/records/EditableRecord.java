package com.velronia.sradef.records;

import java.sql.Connection;

public class EditableRecord extends DatabaseRecord2 {
   
   public final static String EDITOR_NAME = "FormattedEditor";
   protected boolean editable;
   
	/**
	   * Default constructor
	   */
	  public EditableRecord() {}
	  
	  /**
	   * Sets whether this record can be edited
	   */
	  public void setEditable(boolean state) {
	    editable = state;
	  }
	  
	  /**
	   * Associates a connection with this record
	   *
	   */
	  public void setConnection(Connection c) {
	    connection = c;
	    detached = false;
	  }
	  
	  /**
	   * Returns whether this record can be edited
	   *
	   */
	  public boolean isEditable() {
	    return editable;
	  }
	  
	  /**
	   * Constructor initializes database Connection
	   *
	   */
	  public EditableRecord(Connection c) {
	    super(c);
	  }

	  /**
	   * Disconnects the record from the database.
	   * 
	   */
	  public void detach() {
	    connection = null;
	    detached = true;
	  }


}
