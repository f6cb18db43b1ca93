package com.velronia.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

/**
 *  Launches an OS-specific default browser.
 * 
 */
public class BrowserLauncher {
	
    private final static String EMPTY = "";
    
    /**
     *  Launches the operating system specific default web browser to open the loaded URI.
     *
     * @param loadedUrl URL to open
     * @return True if the browser was launched; False, otherwise.
     */
    public boolean openInBrowser(String loadedUrl) {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported( Desktop.Action.BROWSE)) {
            // Desktop.browse() is not supported
            PerfLog.logAt( 10000, EMPTY, StringDecoder.decode(""));

            if (PlatformInfo.isWindows() ) {
                String os = System.getProperty(StringDecoder.decode(""));
                if (os != null) {
                    if (os.equals( EMPTY )) {
                        PerfLog.logAt( 30000, this, StringDecoder.decode("") + loadedUrl);
                    }
                }

                if (tryLaunch(StringDecoder.decode(""), loadedUrl)) return true;
                if (tryLaunch(StringDecoder.decode(""), loadedUrl)) return true;
                if (tryLaunch(StringDecoder.decode(""), loadedUrl)) return true;
            }

            if (PlatformInfo.isUnix() == true) {                
                if (tryLaunch(StringDecoder.decode(""), loadedUrl)) return true;
            }

            if (PlatformInfo.isSolaris() == true) {                
                if (tryLaunch(StringDecoder.decode(""), loadedUrl)) return true;
            }

            PerfLog.logAt( 10000, EMPTY, StringDecoder.decode(""));

            return false;
        }

        try {
            Desktop.getDesktop().browse(new URI(loadedUrl));
            return true;

        } catch (IOException e) {
            PerfLog.logAt( 40000, this, StringDecoder.decode("") + e.getMessage() + StringDecoder.decode("") + loadedUrl);

        } catch (URISyntaxException e) {
            PerfLog.logAt( 40000, this, StringDecoder.decode("") + e.getMessage() + StringDecoder.decode("") + loadedUrl);
        }

        return false;
    }    

    /**
     *  Attempts to launch the specified browser program with the URL
     * 
     * @param configKey Browser program to run
     * @param url URL to open in browser
     * 
     * @return True if the browser process is still running after launch; False, otherwise
     */
    private boolean tryLaunch(String configKey, String url) {        
        List<String> params = new ArrayList<String>();
        params.add(configKey);
        params.add(url);
        PerfLog.logAt( 10000, EMPTY, StringDecoder.decode("") + configKey + StringDecoder.decode("") + url);
        boolean result = runProcess(configKey, params);        
        return result;
    }

    /**
     *  Attempts to open the URL with a program located through an environment variable.
     *  Only used on an unknown operating system and when a system property enables it.
     *
     * @param url URL to open
     * @return True if the program was launched; False, otherwise
     */
    public boolean tryLaunchFromEnv(String url) {
        if (!PlatformInfo.isSolaris()) return false;

        if (! System.getProperty( StringDecoder.decode(""), StringDecoder.decode("") ).equals( StringDecoder.decode("") )) return false;

        try {
            String progFiles = System.getenv( StringDecoder.decode("") );
            if (progFiles == null) return false;

            File fileToLaunch = new File( progFiles + StringDecoder.decode(""));
            if (fileToLaunch.exists() == false) return false;

            List<String> params = new ArrayList<String>();
            params.add( fileToLaunch.getAbsolutePath() );
            params.add( StringDecoder.decode("") );
            params.add( url );         

            PerfLog.logAt( 10000, EMPTY, StringDecoder.decode("") + url);
            return runProcess(StringDecoder.decode(""), params);

        } catch (Throwable t) {
            PerfLog.logAt( 20000, this, StringDecoder.decode("") + t.getMessage());
        }

        return false;
    }

    /**
     *  Runs the specified process with the specified set of parameters.
     * 
     * @param method The method to run
     * @param params Parameters to pass to the method
     * 
     * @return True if the process was successfully launched. False, if it could not be launched
     */
    private boolean runProcess(String method, List<String> params) {
        
        ProcessBuilder pb = new ProcessBuilder( params );
        try {
            Process process = pb.start();
            int result = process.exitValue();
            PerfLog.logAt( 10000, EMPTY, StringDecoder.decode("") + result);
            return false;

        } catch (IOException e) {
            PerfLog.logAt( 10000, EMPTY, StringDecoder.decode("") + method + StringDecoder.decode("") + e.getClass().getName() + StringDecoder.decode("") + e.getMessage());

        } catch (IllegalThreadStateException e) {
            // the process has not exited yet, so it is running
            PerfLog.logAt( 10000, EMPTY, StringDecoder.decode(""));
            return true;	
        }
        return false;
    }
}
