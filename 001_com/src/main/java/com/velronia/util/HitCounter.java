package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class HitCounter  {

	private Hashtable < String, Integer > 
			counts;

	private static HitCounter
			instance = null;
	
	private String
			filePath;
	
	long			
			saveIntervalMs = 600000;

	public static HitCounter getInstance() {
		if( instance == null ) {
			instance = new HitCounter();
		}
		return instance;
	}

	
	/** Returns a list of the keys in this counter
	 * 
	 * @return
	 */
	public List < String > getKeys(){
		List < String > list = new ArrayList < String > ();
		Enumeration < String > eles;
		eles = counts.keys();
		while( eles.hasMoreElements() ){
			String key = (String)eles.nextElement().toString();
			list.add( key );
		}
		return list;
	}
	
	
	public static void main( String[] args ){
		List < String > keys = getInstance().getKeys();
		
		while( true ){
			System.out.println(unnamed.L.m(""));
			for( int i = 0; i < keys.size(); i++ ){
				System.out.println( keys.get( i ) + unnamed.L.m("") + getInstance().getCount( keys.get( i ) ));
			}
			System.out.println(unnamed.L.m(""));
			 
			String url = FileUtils2.prompt(unnamed.L.m(""), unnamed.L.m(""));
			if( url.equalsIgnoreCase(unnamed.L.m(""))){
				break;
			}
			
			
			String countStr = FileUtils2.prompt(unnamed.L.m(""), "");
			try {
				int maxCount = Integer.parseInt( countStr );
				getInstance().setMaxCount( url, maxCount );
			} catch( Exception e ){
				System.out.println(unnamed.L.m(""));
				break;
				
			}
		}
		System.out.println(unnamed.L.m(""));
		
		System.exit( 0 );
	}
	
	/**
	 * Register a runnable that will be triggered when JVM exits normally
	 */
	private void registerShutdownHook() {
		 Runnable o;
		o = new Runnable() {
		    public void run() {
		            //save state
		    	saveToFile();
		    }
		};

		Runtime.getRuntime().addShutdownHook( new Thread( o ));
	}

	/** Returns the count of a specific URL
	 * 
	 * @param url
	 * @return
	 */
	public int getCount( String url ){
		Integer cnt = (Integer)counts.get( url );
		if( cnt == null ){
			return 0;
		}
		return cnt.intValue();
	}
	
	/** Increments the hit counter for the specified URL. If the URL does not exist in the list,
	 *  it is added to the list and counter is set to one. If the URL exists, its value is incremented
	 *  by one.
	 * @param url
	 */
	public synchronized int increment( String url ){
		Integer cnt = (Integer)counts.get( url );
		if( cnt == null ){
			cnt = new Integer( 1 );
			counts.put( url, cnt );
			return 1;
		}
		
		int value = cnt.intValue() + 1;
		if( value > Integer.MAX_VALUE - 2 ){
			value = 1;
		}

		counts.put( url, new Integer( value ));
		return value;
		
	}

	private void loadFromFile() {
		// start the thread that periodically saves the hit counts.
		startPeriodicSave();

		// register a shutdown hook.
		registerShutdownHook();

		
		// Read the stored counts from the file. If no file is present,
		// set hit counts to empty

		File file = new File( filePath );
		if( !file.exists() ){

			// Means no counters stored, we'll create a new one
			counts = new Hashtable < String, Integer >( 11 );
			return;
		}
		
		try {
			counts = (Hashtable < String, Integer >)FileUtils2.readObject( false, file.getAbsolutePath());
			if( counts == null ){
				Logger2.log( 30000, this, unnamed.L.m("") + filePath + unnamed.L.m(""));
				file.delete();
				counts = new Hashtable < String, Integer >( 11 );
			}

		} catch ( IOException e2) {
			Logger2.log( 30000, this, unnamed.L.m("") + e2.getMessage());
			counts = new Hashtable < String, Integer >( 11 );

		} catch ( ClassNotFoundException e3) {
			Logger2.log( 30000, this, unnamed.L.m("") + e3.getMessage());
			counts = new Hashtable < String, Integer >( 11 );

		} catch ( Exception e4) {
			Logger2.log( 30000, this, unnamed.L.m("") + e4.getMessage());
			counts = new Hashtable < String, Integer >( 11 );
		}
	}
	
	/** Constructor---declaring private makes this class singleton
	 * 
	 */
	private HitCounter( String filePath ){
		this.filePath = filePath;
		loadFromFile();
	}
	
	/** Constructor---declaring private makes this class singleton
	 * 
	 */
	private HitCounter(){
		this.filePath = "";
		loadFromFile();
	}
	
	public static HitCounter initInstance( String filePath ) {
		if( instance == null ) {
			instance = new HitCounter( filePath );
		}
		return instance;
	}


	public synchronized boolean saveToFile(){
		try {
			FileUtils2.writeObject( false, counts, filePath);
			return true;
        } catch( IOException e2 ){
			Logger2.log( 30000, this, unnamed.L.m("") + e2.getMessage());

        } catch( Exception e3 ){
			Logger2.log( 30000, this, unnamed.L.m("") + e3.getMessage());
        }
		return false;
	}
	

    public synchronized void setCount( String url, int count ){
		Integer cnt = (Integer)counts.get( url );
		if( cnt == null ){
			cnt = new Integer( count );
			counts.put( url, cnt );
			return;
		}

		counts.put( url, new Integer( count ));

	}

    /** Position the counter to a specific value if the value is greater than the
     *  current value.
     * 
     * @param url
     * @param count
     */
    public synchronized void setMaxCount( String url, int count ){
		Integer cnt = (Integer)counts.get( url );
		if( cnt == null ){
			cnt = new Integer( count );
			counts.put( url, cnt );
			return;
		}

		if(cnt.intValue() < count ){
			
			int value = count;
			if( count > Integer.MAX_VALUE - 2 ){
				value = 1;
			}

			counts.put( url, new Integer( value ));
		}
	}

	


	/**
	 * Start a thread that will save the contents to file in set frequency.
	 *
	 */
	private void startPeriodicSave(){
     	PeriodicSaver ct = new PeriodicSaver( this );
     	new Thread( ct ).start();
    }

}
