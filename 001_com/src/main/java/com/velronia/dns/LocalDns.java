package com.velronia.dns;

import com.velronia.callbacks.FileProcessor;
import com.velronia.callbacks.StringTransformer;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * Implements resolution of host names. The resolver first consults the 
 * registered resolvers, then the private hosts file, with random selection
 * among multiple entries. Names are finally converted to IP addresses through
 * the system resolver.
 */
public class LocalDns {

	/**
	 * Returns an enumeration of current hosts
	 */
	public Enumeration<String> getHostNames(){
		return hostsTable.keys();
	}

	// The hosts file path
	private static final String HOSTS_FILE = "hosts.txt";

	// The default path of the mx records file.
	static final String MX_RECORDS_PATH = "config/localMXRecs.txt";

	// Cached MX records, reloaded when the file changes
	private List<ServiceEntry> mxRecords = null;

	// Log category name
	public static final String LOG_TAG = "LocalDNS";

	/**
	 * If specified, the designated host is used for all domains that 
	 * have no entry of their own.
	 */
	public static final String ALL_DOMAINS = "ALLDOMAINS";

	/* Maps host names to their addresses */
	private Hashtable<String, String> hostsTable;

	/*
	 * This is a single instance of the implementation.
	 */
	private static LocalDns instance = null;

	// These are used to transform the domain lookup.
	private List<StringTransformer> resolvers = new ArrayList<StringTransformer>();

	/**
	 * Returns an instance of this class. If one does not exists, one is created. Otherwise, the instance is returned
	 * @return instance of this class
	 */
	public static LocalDns getInstance(){
		if (instance == null){
			instance = new LocalDns();
		}
		return instance;
	}

	public static void main(String[] args) {

	}

	private FileProcessor listener;
	private long lastLoadTime = 0;

	/**
	 * Assigns the listener that is called every time the hosts file is saved.
	 * @param listener
	 */
	public void setListener(FileProcessor listener) {
		this.listener = listener;
	}

	/**
	 * Resolves the specified host name using the registered resolvers and the hosts table.
	 * 
	 * @param hostname
	 * @return string representation of the lookup value
	 */
	public String lookup( String hostname){
		return resolve( hostname, true);
	}

	/*
	 * Loads the hosts file into the internal table.
	 */
	public void loadHostsFile(){
		String hostsFile = System.getProperty( StringDecoder.decode(""), HOSTS_FILE);
		File file = new File( hostsFile);
		if( !file.exists()){
			Logger2.log( 10000, this, StringDecoder.decode(""));
			return;
		}
		Properties props = new Properties();
		try {
			InputStream inputStream = new BufferedInputStream( new FileInputStream( file));
			props.load( inputStream);			
			Enumeration enumer = props.propertyNames();


			boolean isOnceMode = System.getProperty( StringDecoder.decode(""), "false").equalsIgnoreCase(StringDecoder.decode(""));
			if( isOnceMode){
				hostsTable.clear();
			}
			while( enumer.hasMoreElements()){
				String hostname = (String) enumer.nextElement();
				if( hostname.trim().length() == 0){
					continue;
				}
				String ip = props.getProperty( hostname);
				if( hostname.equalsIgnoreCase( ALL_DOMAINS)){
					hostname = ALL_DOMAINS;
				}
				hostsTable.put( hostname, ip);
			}
			inputStream.close();
		} catch (IOException e) {
			Logger2.log( 30000, this, StringDecoder.decode(""));
		}		
	}

	/**
	 * Returns the MX records for the given domain, or null if none are configured.
	 * @param domainName
	 */
	public	List<ServiceEntry> getMxRecords( String domainName){

		File file = new File( System.getProperty( StringDecoder.decode(""), MX_RECORDS_PATH));
		if( !file.exists()){
			return null;
		}
		if( lastLoadTime < file.lastModified() || mxRecords == null){
			mxRecords = loadMxRecords( file);
			lastLoadTime = System.currentTimeMillis();
		}

		if( mxRecords == null){
			return null;
		}
		List<ServiceEntry> results = new ArrayList<ServiceEntry>();
		String lcasedomainName = domainName;
		for( ServiceEntry current: mxRecords){
			if( current.getName().equalsIgnoreCase( lcasedomainName)){
				current.setEnabled( true);
				results.add( current);
			}
		}
		Collections.sort( results);
		return results;
	}

	/**
	 * Strips the port from the host record (if one is available) If host:port 
	 * does not exist, the <i>host</i> is returned back to the caller. 
	 * 
	 * @param host
	 */
	public String stripPort( String host){
		Tokenizer tokenizer = new Tokenizer( host, StringDecoder.decode(""));
		if( tokenizer.countTokens() != 2){
			return host;
		}
		return tokenizer.getToken( 0);
	}

	String toIpAddress( String address){
		int index = address.lastIndexOf( ':');
		String host = address;
		if( index > 0){
			host = address.substring( 0, index);
		}
		if( FileUtils2.isIpAddress( host, true)){
			return address;
		}
		try {
			InetAddress internetAddress = InetAddress.getByName( host);
			host = internetAddress.getHostAddress();
			if( index > 0){
				host += address.substring( index);
			}
		} catch (UnknownHostException e){
			return address;
		}
		return host;
	}


	/**
	 * Resolves a host name, first through the registered resolvers (if fancy 
	 * is set), then through the hosts table.
	 */
	public String resolve( String host, boolean fancy){
		// First check the transformers and see if there is a resolver amongst them.
		if( fancy){
			for( int i=0 ; i<resolvers.size() ; i++){
				String result = resolvers.get( i).transform( host);
				if( result != null){
					if( Logger2.isEnabled( LOG_TAG)){
						Logger2.log( 10000, LOG_TAG, StringDecoder.decode("")+ host+ StringDecoder.decode("")+ result);
					}
					return result;
				}
			}
		}

		/* Host names are looked up in lower case; if there is no entry,
		 * the ALLDOMAINS entry is used.
		 */
		String ipAddressPlusPort = (String)hostsTable.get( host.toLowerCase());
		if( ipAddressPlusPort == null){
			ipAddressPlusPort = (String)hostsTable.get( ALL_DOMAINS);
		}

		if( ipAddressPlusPort == null){
			return "";
		}

		// Check for Round-Robin features
		int index = ipAddressPlusPort.indexOf( StringDecoder.decode(""));
		if( index > 0){
			Tokenizer tokenizer = new Tokenizer( ipAddressPlusPort, StringDecoder.decode(""));
			int randomIndex = FileUtils2.randomInt( 0, tokenizer.countTokens() - 1);
			Logger2.log( 10000, LOG_TAG, StringDecoder.decode("")+ randomIndex + StringDecoder.decode("")+ host);
			ipAddressPlusPort = tokenizer.getToken( randomIndex).trim();
			return toIpAddress(ipAddressPlusPort );
		}

		return toIpAddress(ipAddressPlusPort );
	}

	/*
	 * Private constructor to prevent more than one instance
	 */
	private LocalDns(){
		hostsTable = new Hashtable<String, String>();
		loadHostsFile();
	}

	/**
	 * Removes the designated host name from the set of hosts maintained by this class. Saves the hosts file
	 * as well.
	 */
	public void removeHost( String name){
		hostsTable.remove( name);
		saveHostsFile();
	}

	/**
	 * Returns the address registered for the given host name.
	 * @param hostname
	 */
	public String getHost( String hostname){
		if( hostname == null){
			return null;
		}
		if( hostname.equals( LocalDns.ALL_DOMAINS)){
			return hostsTable.get( hostname);	
		}
		return hostsTable.get( hostname.toLowerCase());
	}

	/**
	 * Adds a transformer that can be used as a custom resolver. For example, a simple transformer
	 * may be to convert a domain-name into a TCP address. This implementation supports multiple
	 * resolvers, and they are consulted based on the order of addition.
	 * @param transformer
	 */
	public void addResolver(StringTransformer transformer) {
		resolvers.add( transformer);
	}

	/* Loads the MX records
	 * 
	 */
	private List<ServiceEntry> loadMxRecords( File file) {
		try {		
			List<String> allLines = FileUtils2.readLines( file, true);
			List <ServiceEntry> results = new ArrayList<ServiceEntry>();
			for( String current: allLines){
				ServiceEntry entry = new ServiceEntry();
				if( entry.parse( current)){
					results.add( entry);
				}
			}
			return results;
		} catch (IOException e) {
			Logger2.log( 40000, this, StringDecoder.decode("") + e.getMessage());
			return null;
		}		
	}

	/**
	 * Parses the port from a host:port value, defaulting to 25.
	 * @param host
	 */
	public int parsePort( String host){
		if( host == null || host.isEmpty()){
			return 25;
		}
		Tokenizer tokenizer = new Tokenizer( host, StringDecoder.decode(""));
		if( tokenizer.countTokens() != 2){
			return 25;
		}
		try {
			return Integer.parseInt( tokenizer.getToken( 1));
		} catch( Throwable fall){
			return 25;
		}
	}

	/**
	 * Writes out the internal table to the private hosts file
	 */
	public boolean saveHostsFile(){
		String hostsFileName = System.getProperty( StringDecoder.decode(""), HOSTS_FILE);
		File file = new File( hostsFileName);

		try {
			PrintWriter printWriter = new PrintWriter( new BufferedWriter( new FileWriter( file)));
			Enumeration<String> enumer = hostsTable.keys();
			printWriter.println( StringDecoder.decode(""));
			printWriter.println( StringDecoder.decode(""));
			printWriter.println( StringDecoder.decode(""));
			printWriter.println( StringDecoder.decode(""));
			printWriter.println( StringDecoder.decode(""));
			printWriter.println( StringDecoder.decode(""));
			printWriter.println( StringDecoder.decode(""));
			printWriter.println( StringDecoder.decode(""));

			while( enumer.hasMoreElements()){
				String hostname = (String) enumer.nextElement();
				String ip = (String) hostsTable.get( hostname);
				printWriter.println( hostname +  StringDecoder.decode("")+ ip);
			}

			printWriter.flush();
			printWriter.close();
			if( listener != null){
				listener.process( file, 1);
			}
		} catch (IOException e) {
			Logger2.log( 40000, this, e.getMessage());
			return false;
		}
		return true;
	}

	public String putHost(String name, String value) {
		return hostsTable.put( name, value);
	}	
}
