/*
 * start runs main, which starts the Sradef launcher and then loops, printing a status line, until
 * stop sets the flag and exits the process.
 */
package com.velronia.wefmanager.launcher;

import com.velronia.util.FileUtils2;
import com.velronia.sradef.SradefLauncher;

import unnamed.StringDecoder;

public class ServiceLauncher {
    
    private static boolean stopped = false; 

    public static void stop(String[] args) {
        System.out.println(StringDecoder.decode(""));
        stopped = true; 
        // The process ends here, so the loop in main never reads the flag again.
        System.exit(0);
           
    }
    
    public static void start(String[] args) {
        System.out.println(StringDecoder.decode(""));
        // This call blocks, because main keeps looping until stop is called.
        main(args);
    }
    
    private ServiceLauncher() {
    
    }
    
    private static ServiceLauncher instance = null; 
    
    public static ServiceLauncher getInstance() {
        if(instance == null) instance = new ServiceLauncher(); 
        return instance; 
    }
    
    public static void main(String[] args) {
        SradefLauncher.main(args);
        System.out.println(StringDecoder.decode("") + System.getProperty(StringDecoder.decode("")));
        
        // Keep running until stop() is called.
        while(!stopped) {
            FileUtils2.sleep(20000);
            System.out.println(StringDecoder.decode("")); 
        }
    }

}
