/*
 * Keeps a process-wide list of RequestListener objects and sends each event to them in the order
 * they were added. The singleton is created on first use by getInstance. addListener appends
 * without checking for duplicates, so a listener added twice is called twice. No fire method
 * catches anything, so the first listener that throws stops the remaining ones for that event.
 */
package com.velronia.sradef.plugins;

import com.velronia.sradef.records.Backup;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RequestListenerRegistry {

	/**
	 * Package-visible, so other classes in this package can read or change it directly.
	 */
	List<RequestListener> listeners = new ArrayList<RequestListener>(5);
	
	private static RequestListenerRegistry instance = null;
	
	/**
	 * Returns an instance of the class 
	 *
	 */
	public static RequestListenerRegistry getInstance(){
		if ( instance == null) {
			instance = new RequestListenerRegistry();
		}
		return instance;
	}
	
	public void addListener(RequestListener p){
		listeners.add(p);
	}
	
	/**
	 * Runs every listener's beforeRequest with the same arguments; a thrown SQLException ends the
	 * loop and reaches the caller.
	 */
	public void fireBeforeRequest(String table, boolean readOnly, Connection connection, HttpServletRequest request)throws SQLException {
		for ( int i = 0; i < listeners.size(); i++){
			RequestListener p = (RequestListener) listeners.get(i);
			p.beforeRequest(table, readOnly, connection, request);
		}
	}
	public void fireAfterRequest(String table, boolean readOnly, Connection connection, HttpServletRequest request)throws SQLException {
		for ( int i = 0; i < listeners.size(); i++){
			RequestListener p = (RequestListener) listeners.get(i);
			p.afterRequest(table, readOnly, connection, request);
		}
	}
	
	/**
	 * No checked exception is declared, so only an unchecked exception can interrupt this loop.
	 */
	public void fireAfterSave(Connection connection, HttpServletRequest request, Backup oldRec, Backup newRec, String remoteHost, String user, String function, String description, String table){
		for ( int i = 0; i < listeners.size(); i++){
			RequestListener p = (RequestListener) listeners.get(i);
			p.afterSave(connection, request, oldRec, newRec, remoteHost, user, function, description, table);
		}
	}
	
	private RequestListenerRegistry(){
		
	}
}
