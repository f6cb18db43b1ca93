/*
 * Interactive text console that reads, in order, an application class name, a driver class name, a
 * URL, a user and a password from standard input. It creates the application reflectively as a
 * ConsoleApp, loads the driver, opens a connection, stores it and starts runMenu. runMenu prints
 * the result of count and then loops on handleChoice, which moves a zero-based index over the
 * items vector and closes the command at that position. Subclasses supply count and loadItems;
 * every navigation method throws while items is null.
 */
package com.velronia.db.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Interactive console for browsing a list of commands over a JDBC connection.
 */
public abstract class ConsoleApp {
	
	protected int index;
	/**
	 * Elements are read back as AbstractDbCommand in current; index is the position in this
	 * vector.
	 */
	protected Vector items;
	protected final boolean interactive = true; 
	protected Connection connection;
	
	public ConsoleApp() {
		connection = null;
	}
	
	public ConsoleApp(Connection connection) {
		this.connection = connection;
	}
	
	private static String readInputLine() {
		BufferedReader reader;
		String ret = null;
		// A new reader over System.in is built on each call; on IOException the message is printed
		// and null is returned.
		try { reader = new BufferedReader( new InputStreamReader(System.in) ); ret = reader.readLine(); if ( ret == "") ret = ""; }
		catch(IOException e) { System.err.println(e.getMessage()); }
		return ret;
	}	
	
	public abstract int count() throws Exception;
	
	public abstract int loadItems(String where) throws Exception;
	
	
	public static void main(String[] args) {
		
		String className = prompt(unnamed.A.j(""), unnamed.A.j(""));
		try {
		Class cls = Class.forName(className);
		ConsoleApp muw = null;
		
		// newInstance needs an accessible no-argument constructor; when it fails,
		// InstantiationException or IllegalAccessException is caught and printed below.
		muw = (ConsoleApp) cls.newInstance();
		
		// Load driver
		className 		= prompt(unnamed.A.j(""), 		unnamed.A.j(""));
		// Loading the driver class lets it register with DriverManager before getConnection runs;
		// the Class value itself is not used.
		cls = Class.forName(className);
		
		// Open connection to DB
		String url		= prompt(unnamed.A.j(""), 		unnamed.A.j(""));
		String user		= prompt(unnamed.A.j(""), 		unnamed.A.j(""));
		// The password prompt has an empty default, so a blank answer passes an empty password.
		String password = prompt(unnamed.A.j(""), 	"");

		Connection conn = DriverManager.getConnection(url, user, password);
		
		muw.setConnection(conn);
		
		// Run the interactive menu
		muw.runMenu();
		}
		catch(ClassNotFoundException e) 	{
			System.err.println(e.getMessage());
		}
		catch(IllegalAccessException e) 	{
			System.err.println(e.getMessage());
		}
		catch(InstantiationException e) 	 {
			System.err.println(unnamed.A.j("") + e.getMessage());
		}
		catch(SQLException e) 				{ System.err.println(unnamed.A.j("") + e.getMessage()); }
	}
	
	private boolean handleChoice() throws SQLException, Exception {
		
		System.out.println("\n");
		System.out.println(unnamed.A.j(""));
		System.out.println("");
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));

		String choice = prompt(unnamed.A.j(""), unnamed.A.j(""));
		if (choice.equalsIgnoreCase(unnamed.A.j("")))
			return false;
	
		else
		if (choice.equalsIgnoreCase("")) {
			boolean exists = next();
			// When next or previous cannot move, a message is printed and the method returns
			// before closing anything, so the loop goes on with the index unchanged.
			if (!exists) {
				System.out.println(unnamed.A.j(""));
				return true;
			}
		}
		else if (choice.equalsIgnoreCase(unnamed.A.j(""))) {
			boolean exists = previous();
			if (!exists) {
				System.out.println(unnamed.A.j(""));
				return true;
			}
		}
		else if (choice.equalsIgnoreCase(unnamed.A.j("")))
			first();
		else if (choice.equalsIgnoreCase(unnamed.A.j("")))
			last();
	
		else if (choice.equalsIgnoreCase(unnamed.A.j(""))) {
			// Reporting the size returns early and leaves the current command open.
			System.out.println(unnamed.A.j("") + size());
			return true;
		}
		
		// Close the current command
		AbstractDbCommand cmd = null;
		// Every branch that did not return above, including a successful move, first, last and an
		// unmatched answer, ends by closing the command at the current index; an exception from
		// close propagates to runMenu.
		cmd = current();
		cmd.close();
		return true;
	}
	/**
	 * Shows the prompt, with the default between two markers when it is non-empty, and returns the
	 * trimmed answer; a blank answer yields defValue, so a default of "abc" and the input "  "
	 * give "abc".
	 */
	private static String prompt(String sPrompt, String defValue) {
		
		String ret = null;
		
		// Display the prompt and get the response.
		if (defValue.length() > 0)
			System.out.print(sPrompt + unnamed.A.j("") + defValue + unnamed.A.j(""));
		else
			System.out.print(sPrompt + unnamed.A.j(""));		

			ret = readInputLine();
			ret = ret.trim();
			
			if (ret.length()==0)
				ret = defValue;
			
		return ret;
	} 
				
	// --------------------------------------------------------------------------------
	// Number of loaded items
	// --------------------------------------------------------------------------------
	public int size() throws Exception {
		
		if (items == null)
			throw new Exception(unnamed.A.j(""));
		
		return items.size();
	}
	
	public boolean moveTo(int record) {
		
		if (record<=items.size()) {
			// Takes a one-based record number and stores it as a zero-based index, so record 3
			// sets index 2.
			index = record-1;
			return true;
		}
		return false;
	}
	
	// --------------------------------------------------------------------------------
	// Move to the previous item
	// --------------------------------------------------------------------------------
	public boolean previous() throws Exception {
		
		if (items == null)
			throw new Exception(unnamed.A.j(""));
		
		// The index never drops below 0; at the first item the call returns false and nothing
		// moves.
		if (index > 0) {
			index--;
			return true;
		}
		else {
			return false;
		}
	}
	
	// --------------------------------------------------------------------------------
	// Move to the first item
	// --------------------------------------------------------------------------------
	public void first() throws Exception {
		
		if (items == null)
			throw new Exception(unnamed.A.j(""));
		index = 0;
	}	
	

	// --------------------------------------------------------------------------------
	// Move to the last item
	// --------------------------------------------------------------------------------
	public void last() throws Exception {
		
		if (items == null)
			throw new Exception(unnamed.A.j(""));
		index = items.size()-1;
	}
	
	public boolean next() throws Exception {
		
		if (items == null)
			throw new Exception(unnamed.A.j(""));
		
		// Advances only while index is below size minus one; with 5 items, index 4 returns false.
		if (index < items.size() -1 ) {
			index++;
			return true;
		}
		else {
			return false;
		}
	}
	
	public AbstractDbCommand	current() throws SQLException, Exception {
		
		if (items == null)
			throw new Exception(unnamed.A.j(""));
		
		// elementAt throws ArrayIndexOutOfBoundsException when index is outside the vector, for
		// example when the vector is empty.
		AbstractDbCommand cmd = (AbstractDbCommand)items.elementAt(index);
		return cmd;
	}
	
	public void setConnection(Connection conn) {
		this.connection = conn;
	}
	
	private boolean runMenu() {
		
		System.out.println("\n");
		System.out.println(unnamed.A.j(""));
		System.out.println("");
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));

		String choice = prompt(unnamed.A.j(""), unnamed.A.j(""));
		if (choice.equalsIgnoreCase(unnamed.A.j("")))
			return false;
		if (choice.equalsIgnoreCase("")) {
			try {
				// count runs once, before the loop; any Exception from it or from handleChoice
				// ends the menu with a stack trace, and runMenu still returns true.
				int count = count();
				System.out.println(unnamed.A.j("") + count + unnamed.A.j(""));

				while(handleChoice())
					;
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
				
		return true;
	}

}
