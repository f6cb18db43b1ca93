/*
 * A lazily created singleton that reads servlet settings from an XML file once, in its
 * constructor, through the XmlConfigBase helpers. A missing or unreadable file leaves fields at
 * Java defaults, and several getters then substitute fallbacks. Startup and shutdown task entries
 * read from the file are kept as class names and are turned into Runnable instances only when a
 * caller asks. The config file location comes from getBaseDir, which reads an environment variable
 * and a system property; OAuthConfig uses the same directory.
 */
package com.velronia.sradef.model;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;
import com.velronia.sradef.cache.BackupManager;
import com.velronia.sradef.metadata.BaseEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

/*
 * Contains all the parameters that control the behavior of the servlet.  Contains the default values so that the XML file
 * if any can be empty (or non-existent).
 */
public class ServerSettings extends XmlConfigBase {
	
	private     boolean      proxy;
	/**
	 * Used both as the default when the file gives no value and by getRetries when the stored
	 * value is zero.
	 */
	public static final int  DEFAULT_RETRY_COUNT = 2 ;
	
	private final static String  EMPTY = "" ; 
	
    private     boolean      debugEnabled;
    private     String       logDir;
    private     String       realm;
	private     String       serverName;
	private     String       baseUrl;
	private     boolean      secure ;
	private     String       contextPath;
	private     String       webRoot;
	private     boolean      sandbox;
	private     String       loginPage;
	private     String       tokenPath;
	private     String       installDir ;
	private     boolean      apiEnabled;
	private     boolean      verbose;
	/**
	 * Filled by loadSettings with one entry per element child of the startup node; the capacity is
	 * only an initial size.
	 */
	private     List<BaseEntry>  startupTasks = new ArrayList<BaseEntry> (10) ;
	private     String       configPath;
	
	private     String       authUrl;
    private     String       redirectUri;
    private     String       rootUrl ;
    
	public      static final int DEFAULT_MODE = 1 ;
	
	private     String       fullUrl;
	private     int          port ;
	private     List<BaseEntry>  shutdownTasks = new ArrayList<BaseEntry> (10) ;
	private     String       proxyHost ;
	private     String       apiKey;
	private     int          retries ;  

    private static ServerSettings instance = null ;


    public List<Runnable> getShutdownRunnables() {
    	String key = StringDecoder.decode(EMPTY) ;
        // Each call builds new instances, so callers get separate objects every time.
        return createRunnables( shutdownTasks, key  ) ;
    }
    public boolean getApiEnabled() {
        return apiEnabled ;
    }

    public String getAuthUrl() {
        return authUrl ;
    }

    public boolean getProxy() {
        return proxy ;
    }

    public static ServerSettings getInstance() {
        // The first call builds the object, and its constructor reads the settings file from disk.
        if( instance == null ) {
            instance = new ServerSettings ();
        }

        return instance ;
    }
    
    /*
     * Build the base URL from the request's scheme and header.
     */
    public String buildBaseUrl( HttpServletRequest request ) { 
        String key = StringDecoder.decode(EMPTY) ;
        
        // Returns EMPTY without looking at the request when the system property, read with EMPTY
        // as its default, matches the decoded comparison value.
        if( System.getProperty( key, EMPTY ).equals( StringDecoder.decode(EMPTY))) {
        	return EMPTY ;
        }

        // The scheme text is chosen by request.isSecure(); the host part is taken from a request
        // header, so the result follows what the client sent.
        String protocol = request.isSecure() ?  StringDecoder.decode(EMPTY)  :  StringDecoder.decode(EMPTY)  ;  
        String spec     = protocol + StringDecoder.decode(EMPTY)  + request.getHeader(StringDecoder.decode(EMPTY)) + EMPTY ;  
        return StringDecoder.decode(EMPTY)  + spec + StringDecoder.decode(EMPTY) ;
    }

    public int getPort() {
        // Zero counts as unset: it is replaced with 4401 and stored, so a configured port of 0 is
        // reported as 4401.
        if( port == 0 ) {
            port = 4401 ;
        }
        return port ;
    }

    public boolean getVerbose() {
        return verbose ;
    }

    public String getLogDir() {
        // A null or whitespace-only logDir yields a decoded default, but the field itself is left
        // unchanged.
        if( logDir != null && logDir.trim().length() != 0 ) {
            return logDir ;
        }
        return StringDecoder.decode(EMPTY) ;
    }

    /*
     * Returns the server URL built from the install dir, the port (if set) and the server name.
     */
    public String buildServerUrl() {
        // This reads the port field directly rather than calling getPort, so a zero port omits the
        // port segment instead of using 4401.
        if( port > 0 ) { 
            return getInstallDir() + StringDecoder.decode(EMPTY)  + port + EMPTY  + getServerName() + StringDecoder.decode(EMPTY)  ; 
        }
        return getInstallDir() + EMPTY  + getServerName() + StringDecoder.decode(EMPTY)  ; 
    }

    public boolean getSecure() {
        return secure ;
    }

    public String getFullUrl() {
        return fullUrl ; 
    }

    /**
     * For each entry in list order, loads the class named by its label, creates it with the
     * no-argument constructor and keeps it only if it is a Runnable. Each failure is logged and
     * the loop moves on, so one bad entry never stops the others. The entry's enabled flag is not
     * checked here, so entries marked disabled are created as well.
     */
    private List<Runnable> createRunnables( List<BaseEntry> tasks, String msg ) {
        List<Runnable> runnables = new ArrayList<Runnable> ( tasks.size() ) ;
        for( int i = 0 , n = tasks.size() ; i < n ; i++ ) {
            BaseEntry entry = tasks.get(i) ;
            Class<?> cl  = null ;
            try {
                cl = Class.forName(entry.getLabel()) ;  // Load the class
                Object object = cl.newInstance() ;  // Instantiate it
                if(( object instanceof Runnable )) {
                    runnables.add( (Runnable )object ) ;
                }
                else {
                    Logger2.log(40000, this, msg + StringDecoder.decode(EMPTY)  + entry.getLabel() + StringDecoder.decode(EMPTY) ) ;
                }
            }
            catch( ClassNotFoundException e ) {
                Logger2.log(40000, this, msg + StringDecoder.decode(EMPTY)  + entry.getLabel()) ;
            } 
            catch( Exception e ) {
                // This catches errors from newInstance, such as a missing or inaccessible
                // no-argument constructor or an exception thrown by the constructor, and logs
                // their message.
                Logger2.log(40000, this, StringDecoder.decode(EMPTY)  + msg + StringDecoder.decode(EMPTY)  + entry.getLabel() + StringDecoder.decode(EMPTY)  + e.getMessage());
            }
        }

        return runnables ;
    }


    public String getProxyHost() {
        return proxyHost ;
    }

    private ServerSettings() {
         // The boolean result is ignored, so a missing or broken file still yields an object with
         // default values.
         loadSettings() ;
    }
    
    private boolean loadSettings() {
       
    	String fileName = getConfigFilePath() + EMPTY  ;
        File file = new File( fileName ) ;
    	// Without a file, every field keeps its Java default and the getters supply their
    	// fallbacks.
    	if( !file.exists() ) {
    		return false ;
    	}
    	/*
    	 * Read the XML file
    	 */
    	if( !loadFile( fileName ) ) {
    		return false ;  // If we cant load it, do nothing
    	}
    	// Any exception is logged and the method returns false; fields and task entries set before
    	// the failure are kept, and the rest stay at their defaults.
    	try {
	    	/*
	    	 * First level of the xml elements
	    	 */
	    	rootUrl           = getValue( StringDecoder.decode(EMPTY) ) ;
	        baseUrl           = getValueOrDefault(    StringDecoder.decode(EMPTY), EMPTY )   ;
	    	// Proxy is on whenever the stored value is anything other than EMPTY.
	    	proxy             = ! ( getValue(  StringDecoder.decode(EMPTY)    ).equals(EMPTY)) ;  // Proxy enabled?
	        webRoot           = getValue(  StringDecoder.decode(EMPTY)   ) ;
	    	tokenPath         = getValue(                    StringDecoder.decode(EMPTY)  ) ;
	        apiKey            = getValue(                      StringDecoder.decode(EMPTY)) ;
	        // 4401 here matches the fallback in getPort.
	        port              = getIntValue( StringDecoder.decode(EMPTY) , 4401 ) ;
	        serverName        = getValue( StringDecoder.decode(EMPTY) ) ;
	    	contextPath       = getValue( StringDecoder.decode(EMPTY) ) ;  
	    	installDir        = getValue(       StringDecoder.decode(EMPTY) ) ;
	    	logDir            = getValue(     StringDecoder.decode(EMPTY) ) ;
	    	retries           = getIntValue( StringDecoder.decode(EMPTY) , DEFAULT_RETRY_COUNT ) ;
	    	// These flags become true only on an exact, case-sensitive match, unlike the startup
	    	// task flag below, which ignores case.
	    	sandbox           = getValue( StringDecoder.decode(EMPTY)  ).equals( StringDecoder.decode(EMPTY)) ;
	    	fullUrl           = getValueOrDefault(    StringDecoder.decode(EMPTY), StringDecoder.decode(EMPTY) )   ;
	        loginPage         = getValue( StringDecoder.decode(EMPTY) ) ;
	        configPath        = getValue( StringDecoder.decode(EMPTY) ) ;
	        proxyHost         = getValue(  StringDecoder.decode(EMPTY)) ;
	        redirectUri       = getValue( StringDecoder.decode(EMPTY)   ) ;
	        apiEnabled        = getValue( StringDecoder.decode(EMPTY)     ).equals( StringDecoder.decode(EMPTY)) ;
	        secure            = getValue( StringDecoder.decode(EMPTY)                 ).equals( StringDecoder.decode(EMPTY)) ;
	        debugEnabled      = getValue( StringDecoder.decode(EMPTY)       ).equals( StringDecoder.decode(EMPTY)) ;
	        verbose           = getValue( StringDecoder.decode(EMPTY)         ).equals( StringDecoder.decode(EMPTY)) ;
	        authUrl           = getValue( StringDecoder.decode(EMPTY)                          ) ;
	        realm             = getValue( StringDecoder.decode(EMPTY)             ) ;

	        /*
	         * Startup task entries.  These are classes that implement Runnable interface
	         */
	        Node node = findNode( StringDecoder.decode(EMPTY) , 3 ) ;
	        // Each element child becomes one startup entry; its label comes from an attribute, and
	        // the class is loaded later by createRunnables.
	        NodeList list = node.getChildNodes() ;
	        for( int i = 0 , n = list.getLength() ; i < n ; i++ ) {
	            Node child = list.item(i) ;
	            // Text and whitespace nodes between elements are skipped, so only element children
	            // produce entries.
	            if( child.getNodeType() == Node.ELEMENT_NODE ) {
	                Element element = (Element) child ;
	                BaseEntry entry = new BaseEntry() ;
	                entry.setLabel( element.getAttribute( EMPTY ) ) ;
	                // An element without the flag attribute is recorded as disabled.
	                if( element.hasAttribute( StringDecoder.decode(EMPTY) ) ) {
	                    entry.setEnabled( element.getAttribute( StringDecoder.decode(EMPTY)).equalsIgnoreCase( StringDecoder.decode(EMPTY)) ) ;
	                }
	                else {
	                    entry.setEnabled( false ) ;
	                }
	                startupTasks.add( entry ) ; // Add to the list
	            }
	        }
	
	        /*
	         * Shutdown task entries.  These are classes that implement Runnable interface.
	         */
	        node = findNode( StringDecoder.decode(EMPTY) , 3 ) ;
	        // Shutdown entries are always stored as disabled; createRunnables does not read the
	        // flag either way.
	        list = node.getChildNodes() ;
	        for( int i = 0 , n = list.getLength() ; i < n ; i++ ) {
	            Node child = list.item(i) ;
	            if( child.getNodeType() == Node.ELEMENT_NODE ) {
	                Element element = (Element) child ;
	                BaseEntry entry = new BaseEntry() ;
	                entry.setLabel( element.getAttribute( EMPTY ) ) ;
	                entry.setEnabled(false) ;
                    shutdownTasks.add( entry ) ; // Add to the list
	            }
	        }
    	}
    	catch( Exception e ) {
    		Logger2.log(40000, this, e.getMessage()) ;
    		return false ;
    	}
        return true ;
    }

    public String getConfigFilePath() {
        // Built from getBaseDir on each call, so it reflects environment and property changes made
        // after construction.
        return getBaseDir() + EMPTY  + FileUtils2.SEPARATOR ;
    }

    public String getInstallDir() {
        // A null or blank value is replaced with EMPTY and stored, so later calls skip this check;
        // getContextPath, getServerName, getWebRoot and getTokenPath follow the same pattern.
        if( installDir == null || installDir.trim().length() == 0 ) {
            installDir = EMPTY ;
        }
        return installDir ;
    }

    public boolean hasDefaultFile() {
        // Checks the file system on each call; the result is not cached.
        return new File(StringDecoder.decode(EMPTY) ).exists() ;
    }

    public String getRealm() {
        return realm ;
    }


    public String resolveHomePath( boolean appendSeparator ) {

        String key = StringDecoder.decode(EMPTY) ;
        String defaultKey = StringDecoder.decode(EMPTY) ; 
    	
        // The flag appends nothing itself: false returns a fixed decoded value, and true resolves
        // a path from system properties.
        if( appendSeparator ) {
            // This local configPath hides the field of the same name, which stays untouched.
            String configPath = System.getProperty( key, defaultKey ).equals(defaultKey) ? EMPTY : getBaseDir() ;
            if( configPath != null && configPath.length() > 0 ) {
                return System.getProperty( StringDecoder.decode(EMPTY) , configPath + StringDecoder.decode(EMPTY) ) ;
            }
            // Used when the base dir is empty: a second property is tried, and the default is
            // built from yet another system property.
            return System.getProperty(  StringDecoder.decode(EMPTY) , System.getProperty( StringDecoder.decode(EMPTY) ) + StringDecoder.decode(EMPTY) ) ;
        }
        return StringDecoder.decode(EMPTY) ;
    }

    public String getLoginPage() {
        return loginPage ;
    }

    /**
     * First checks the environment variable if present.  Then checks the system
     * property of the same name.  System property takes precedence over environment.
     */
    public String getBaseDir() {
        String key = StringDecoder.decode(EMPTY) ;
        String build = System.getenv( key ) ;
        String configPath = build == null ? EMPTY : build ;
        configPath = System.getProperty( key, configPath ) ;
        // If neither the environment nor the property is set, configPath is EMPTY and is returned
        // with no separator added.
        if( configPath.isEmpty() ) {
            return configPath ;
        }
        if( configPath.endsWith(EMPTY) || configPath.endsWith( StringDecoder.decode(EMPTY)) ) {
            return configPath ; 
        }
        return configPath + FileUtils2.SEPARATOR ;
    }

    public void setRootUrl(String rootUrl) {
        // rootUrl is the first part of the key from buildCacheKey, so changing it changes that
        // key.
        this.rootUrl = rootUrl;
    }

    public String getConfigPath() {
        return configPath ;
    }

    public boolean getDebugEnabled() {
        return debugEnabled ;
    }

    public String getRedirectUri() {
        return redirectUri ;
    }

    public File getSettingsFile() {
        String key = StringDecoder.decode(EMPTY) ;
        String defaultKey = StringDecoder.decode(EMPTY) ;
    	// Uses the same property test as resolveHomePath; when the property matches its default, a
    	// fixed fallback file is returned instead of a file under the base dir.
    	String path = System.getProperty( key, defaultKey ).equals(defaultKey) ? EMPTY : getBaseDir() ;
    	if( path.isEmpty() ) {
        	return new File( StringDecoder.decode(EMPTY) ) ;  // fallback
    	}
		return new File( path, StringDecoder.decode(EMPTY) ) ;
    }

	public String getContextPath() {
		if( contextPath == null || contextPath.trim().length() == 0 ) {
			contextPath = EMPTY ;
		}
		return contextPath ;
	}

	public String getServerName() {
		if( serverName == null || serverName.trim().length() == 0 ) {
			serverName = EMPTY ;
		}
		return serverName ;
	}

	public String buildCacheKey() {
		// The key changes whenever either the root URL or the backup manager's description
		// changes.
		return rootUrl + StringDecoder.decode(EMPTY) +  BackupManager.getInstance().describeBackup() ;
	}

	
	public String getApiKey() {
		if( apiKey == null || apiKey.trim().length() == 0 ) {
			// A blank key yields a decoded default without overwriting the field, unlike the path
			// getters.
			return StringDecoder.decode(EMPTY) ;
		}
		return apiKey;
	}

	
	public String getRootUrl() {
		return rootUrl;
	}

	
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
    
    public String getConfigDir() {
    	
    	// Returns the part of configPath up to and including the last '/'. For example,
    	// "conf/app/settings.xml" has its last '/' at index 8 and gives "conf/app/", while
    	// "/settings.xml", with the slash at index 0, and a path with no slash both give EMPTY.
    	if( configPath == null ) {
    		return EMPTY ;
    	}
    	int x = 0 ;
    	if(( x= configPath.lastIndexOf( '/' ) ) > 0 ) {
    		return configPath.substring( 0 , x + 1 ) ;
    	}
    	return EMPTY ;
    }

	
	public String getBaseUrl() {
		return baseUrl;
	}

    public String describe(boolean resolve ) {
        // The result is resolveHomePath's value followed by three decoded segments, with a
        // separator after each part, including the last.
        String bldr = resolveHomePath(resolve) + FileUtils2.SEPARATOR ;
        bldr += StringDecoder.decode(EMPTY) +  FileUtils2.SEPARATOR ;
        bldr += StringDecoder.decode(EMPTY) +  FileUtils2.SEPARATOR ;
        bldr += StringDecoder.decode(EMPTY) ;
        bldr += FileUtils2.SEPARATOR  ;
        return bldr  ;
    }


	public String getWebRoot() {
		if( webRoot == null || webRoot.trim().length() == 0 ) {
			webRoot = EMPTY ;
		}
		return webRoot ;
	}

    /**
     * Instantiates the startup task classes that implement Runnable
     * @return
     */
    public List<Runnable> getStartupRunnables() {
        // As with the shutdown list, each call creates new task objects.
        return createRunnables( startupTasks, StringDecoder.decode(EMPTY) ) ;
    }

	public String getTokenPath() {
		if( tokenPath == null || tokenPath.trim().length() == 0 ) {
			tokenPath = EMPTY ;
		}
		return tokenPath ;
	}

	public int getRetries() {
		// Zero counts as unset, so a configured retry count of 0 is returned as 2 and stored.
		if( retries == 0 ) {
			retries = DEFAULT_RETRY_COUNT ;
		}
		return retries ;
	}


	public boolean getSandbox() {
		return sandbox;
	}

}
