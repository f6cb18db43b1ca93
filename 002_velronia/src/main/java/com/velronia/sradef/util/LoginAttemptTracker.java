package com.velronia.sradef.util;

import com.velronia.report.BlockManager;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.ExclusionList2;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.contract.LoginHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class LoginAttemptTracker {
	
	private final static String LOG_TAG = "LoginWatcher";
	private final static String DISABLE_IP_BLOCKING_PROPERTY = "disable.ip.blocking.by.lw";
	
	private static LoginAttemptTracker instance = null;
	private boolean enabled = false;
	private List<LoginHandler> handlers = new ArrayList<LoginHandler>();
	private List<LoginEntry> loginEntries;
	private List<LoginEntry> ipBlockEntries = new Vector<LoginEntry>();

	private LoginAttemptTracker(){
		loginEntries = new Vector<LoginEntry>();
	}

	public static LoginAttemptTracker getInstance() {
		if ( instance == null) {
			instance = new LoginAttemptTracker();
		}
		instance.purgeIpBlocks();
		instance.purgeLoginEntries();
		return instance;
	}
	
	public int clearAll(){
		int v = ipBlockEntries.size() + loginEntries.size();
		this.ipBlockEntries.clear();
		this.loginEntries.clear();
		return v;
	}
	
	public List<String[]> listIpBlocks(){
		// [IP_Address, First Block Time, Last Block Time, Count]
		List<String[]> v = new ArrayList<String[]>();
		for ( LoginEntry entry : this.ipBlockEntries){
			v.add(entry.toRow());
		}
		return v;
	}
	
	public void removeIpBlock( String ip ){
		// Remove the specified IP from the list of blocks
		for ( int i=0; i<this.ipBlockEntries.size(); i++){
			if ( this.ipBlockEntries.get(i).key.equalsIgnoreCase( ip )){
				this.ipBlockEntries.remove(i);
				return ;
			}		
		}
	}
	
	public List<String[]> listLoginEntries(){
		// [Username, First Block Time, Last Block Time, Count]

		List<String[]> v = new ArrayList<String[]>();
		for ( LoginEntry entry : this.loginEntries){
			v.add(entry.toRow());
		}
		return v;
	}

	public void addHandler( LoginHandler handler){
		this.handlers.add( handler );
	}
	
	public void removeHandler( LoginHandler handler ){
		for (int i=this.handlers.size()-1; i>=0;i--){
			if ( this.handlers.get(i).getSessionKey().equals(handler.getSessionKey())){
				this.handlers.remove(i);
			}
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void onLoginAttempt( HttpServletRequest request, String username, String password, boolean successful){

		if ( !successful ){
			PerfLog.logAt(10000, LOG_TAG, StringDecoder.decode("") + username + StringDecoder.decode("") + "********" + StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request));
			recordIpBlock( ClientAddressResolver.getClientAddress(request));
			recordLoginEntry( username );
		}
		
		LoginEntry ipBlock = findIpBlock( ClientAddressResolver.getClientAddress(request ) );
		for ( int i=0; i < this.handlers.size(); i++){
			int count = 0;
			if ( ipBlock != null ){
				count = ipBlock.count;
			}
			this.handlers.get( i ).recordAccess( request, username, password, successful, count, false );
		}
		if( isEnabled()){
			LoginEntry loginEntry = findLoginEntry( username );
			
			for ( int i=0; i < this.handlers.size(); i++){
				int count = 0;
				if ( loginEntry != null ){
					count = loginEntry.count;
				}
				this.handlers.get( i ).recordAccess( request, username, password, successful, count, true );
			}
		}
		
		// If a login succeeded, then remove it from the block list
		if ( successful ){
			if ( BlockManager.getInstance().removeEntry( ClientAddressResolver.getClientAddress(request) )){
				PerfLog.logAt(20000, this, StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request) + StringDecoder.decode(""));
			}
		}
		
		
	}
	
	public boolean checkHandlers( HttpServletRequest request, String username, String password ){
		// Check if anyone wants to handle this.
		for (int i=0; i<this.handlers.size(); i++){
			// First check whether this IP should be blocked
			LoginEntry ipBlock = findIpBlock( ClientAddressResolver.getClientAddress(request ));
			if ( ipBlock != null ){
				if ( this.handlers.get(i).isAllowed( request, username, password, ipBlock.count, false )){
					// The handler has decided to handle this request,
					// so refresh the last-seen time and bump the count.
					ipBlock.lastSeen = System.currentTimeMillis();
					ipBlock.count++;
					return true;						
				}
			}
			// Now check whether the user should be blocked
			LoginEntry loginEntry = findLoginEntry(username);
			if ( loginEntry != null ){
				boolean b = this.handlers.get(i).isAllowed( request, username, password, loginEntry.count, true );
				if ( b  ){
					loginEntry.lastSeen = System.currentTimeMillis();
					loginEntry.count++;
					return true;
				}
			}
		}
		return false;
	}
	
	private void purgeIpBlocks(){
		int minutes = 10;
		try {
			minutes = Integer.parseInt( System.getProperty(StringDecoder.decode(""),StringDecoder.decode("")));
		}catch(NumberFormatException nfe ){
			PerfLog.logAt(40000, this, StringDecoder.decode("") + System.getProperty(StringDecoder.decode("")));
		}
		
		// Look at each entry and remove it if the firstSeen date happened more than certain time ago
		// Iterate in backward direction so that we can remove it safely
		long time = System.currentTimeMillis() - ( minutes * 60000L );
		for (int i=this.ipBlockEntries.size() - 1; i>=0; i--){
			if ( this.ipBlockEntries.get(i).firstSeen <  time){
				this.ipBlockEntries.remove(i);
			}
		}
	}
	
	public void removeLoginEntry(String username){
		// Remove this entry - basically when an account is unlocked
		for (int i=0; i<this.loginEntries.size(); i++){
			if ( this.loginEntries.get(i).key.equalsIgnoreCase(username)){
				this.loginEntries.remove(i);
				return ;
			}
		}
	}
	
	private void purgeLoginEntries(){
		int minutes = 10;
		try {
			minutes = Integer.parseInt( System.getProperty( StringDecoder.decode(""),StringDecoder.decode("")));
		}catch(NumberFormatException nfe ){
			PerfLog.logAt(40000, this, StringDecoder.decode("") + System.getProperty(StringDecoder.decode("")));
		}
		
		// Look at each entry and remove it if the firstSeen date happened more than certain time ago
		// Iterate in backward direction so that we can remove it safely
		long time = System.currentTimeMillis() - ( minutes * 60000L );
		for (int i=this.loginEntries.size() - 1; i>=0; i--){
			if ( this.loginEntries.get(i).firstSeen <  time){
				this.loginEntries.remove(i);
			}
		}
	}	

	private LoginEntry findIpBlock( String ip ){

		for (int i=0; i<this.ipBlockEntries.size(); i++){
			if ( this.ipBlockEntries.get(i).key.equals(ip)){
				return this.ipBlockEntries.get(i);				
			}
		}
		return null;
	}

	private LoginEntry findLoginEntry( String username ){

		for (int i=0; i<this.loginEntries.size(); i++){
			if ( this.loginEntries.get(i).key.equals(username)){
				return this.loginEntries.get(i);				
			}
		}
		return null;
	}
	
	private void recordIpBlock( String ip ){
		
		// Check if IP-Based blocking is disabled
		if ( System.getProperty( DISABLE_IP_BLOCKING_PROPERTY, "false").equals(StringDecoder.decode(""))){
			// IP Based blocking is disabled, just return without recording the event of block
			return ;
		}
		
		// If this IP is part of the exclusion list, just return, no need to even check
		if ( ExclusionList2.getInstance().matches(ip)){
			// It matches an entry in the exclusion list
			return ;
		}
		LoginEntry entry = findIpBlock( ip );
		if ( entry == null){
			entry = new LoginEntry( ip );
			this.ipBlockEntries.add(entry);
		}
		entry.lastSeen = System.currentTimeMillis();
		entry.count++;
		PerfLog.logAt(20000, this, ip + StringDecoder.decode(""));
	}
	
	private void recordLoginEntry( String username ){

		// Check if IP-Based blocking is disabled
		if ( System.getProperty( DISABLE_IP_BLOCKING_PROPERTY, "false").equals(StringDecoder.decode(""))){
			// IP Based blocking is disabled, just return without recording the event of block
			return ;
		}

		if( !isEnabled()){
			return ;
		}
		
		// Record the login attempt for this user
		LoginEntry entry = findLoginEntry( username );
		if ( entry == null){
			entry = new LoginEntry( username );
			this.loginEntries.add(entry);
		}
		entry.lastSeen = System.currentTimeMillis();
		entry.count++;
		PerfLog.logAt(20000, this, username + StringDecoder.decode("") );
	}
	
	private static class LoginEntry {
		long firstSeen;
		long lastSeen;
		String key ;
		int count;
		LoginEntry( String key ){

			firstSeen = System.currentTimeMillis();
			lastSeen = System.currentTimeMillis();
			count = 0;
			this.key = key;
		}
		
		String [] toRow(){
			// [Key, First Block Time, Last Block Time, Count]
			String [] v = new String[4];
			v[0] = key;
			v[1] = FileUtils2.formatTime( firstSeen );
			v[2] = FileUtils2.formatTime( lastSeen );
			v[3] = String.valueOf( count );
			return v;
		}
		public String toString() {
			return key;
		}
	}
}
