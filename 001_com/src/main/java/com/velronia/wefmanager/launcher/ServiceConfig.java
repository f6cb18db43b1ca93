/*
 * A command-line tool on ToolBase that takes its settings from a properties file read once at
 * startup. main loads that file, then compares the first argument case-insensitively against fixed
 * strings to choose a checked run, a plain execute, or printing a config or header block built in
 * a StringBuffer. The overridden getters pass properties, with defaults, to ToolBase, so a missing
 * file gives default values throughout.
 */
package com.velronia.wefmanager.launcher;

import com.velronia.errors.AppException;
import com.velronia.util.ToolBase;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import unnamed.StringDecoder;

/**
 * Service configuration tool driven by a properties file.
 */
public class ServiceConfig extends ToolBase {

    private Properties settings;

    @Override
    protected String buildPath(String flag) {
        return collectPropertyArgs(flag, settings);
    }

    public static void main(String[] args) {
        // With no arguments, one message is printed and no settings are loaded.
        if(args.length == 0) {
            System.out.println(StringDecoder.decode(""));
            return; 
        }
        
        ServiceConfig launcher = new ServiceConfig();
        // This must run before any action, because every overridden getter reads settings.
        launcher.loadSettings();
        
        try {
            // A first argument that matches none of the four strings falls through with no action
            // and no message.
            if(args[0].equalsIgnoreCase(StringDecoder.decode(""))) {
                launcher.runChecked(true);
            }
            else if(args[0].equalsIgnoreCase(StringDecoder.decode(""))) {
                launcher.execute();
            }
            else if(args[0].equalsIgnoreCase(StringDecoder.decode(""))) {
                StringBuffer sb = new StringBuffer(); 
                launcher.appendConfig(sb, StringDecoder.decode("")); 
                System.out.println(sb.toString());
            }
            else if(args[0].equalsIgnoreCase(StringDecoder.decode(""))) {
                StringBuffer sb = new StringBuffer(); 
                launcher.appendHeader(sb, StringDecoder.decode("")); 
                System.out.println(sb.toString());
            }
        }
        catch (Throwable e) {
            // Any Throwable from the chosen action is logged instead of escaping main.
            Logger2.log(40000, StringDecoder.decode("") , e.getMessage(), e); 
        }
    }
    
    private void loadSettings() {
        settings = new Properties();
        File file = new File("", StringDecoder.decode(""));
        // A missing file leaves settings empty rather than null, so the getters fall back to their
        // defaults.
        if(!file.exists()) return;
        try{
            FileReader fr = new FileReader(file); 
            settings.load(fr);
            fr.close(); 
        }
        catch (IOException e) {
            Logger2.log(40000, this, e.getMessage()); 
        }
    }

    @Override
    protected String getCommandName() {
        File f = new File( 
            settings.getProperty(StringDecoder.decode(""), StringDecoder.decode(""))
        );
        // A relative path is resolved against the working directory.
        return f.getAbsolutePath(); 
    }

    @Override
    protected void validateInput() { }

    @Override
    protected String getSourcePath() {
        return settings.getProperty(StringDecoder.decode(""), StringDecoder.decode("")); 
    }

    @Override
    protected String getOutputFile() {
        return settings.getProperty(StringDecoder.decode(""), StringDecoder.decode("")); 
    }

    @Override
    protected String getHostName() {
        return ""; 
    }

    @Override
    protected String getMode() throws AppException {
        File holder = new File(settings.getProperty(StringDecoder.decode(""), StringDecoder.decode(""))); 
        // A missing directory is logged and yields an empty string rather than an exception.
        if(!holder.exists()) {
            Logger2.log(40000, this, StringDecoder.decode("") + holder.getAbsolutePath() + StringDecoder.decode(""));
            return ""; 
        }
        
        // listFiles returns null when the path is not a directory or cannot be read.
        File[] lst = holder.listFiles(); 
        if(lst == null) {
            Logger2.log(40000, this, StringDecoder.decode(""));
           return ""; 
        }
        
        StringBuffer sb = new StringBuffer(); 
        
        for(int i=0;i<lst.length;i++){
            // Only files whose lowercased name ends with a fixed suffix are kept.
            if(!lst[i].getName().toLowerCase().endsWith(StringDecoder.decode(""))) continue; 
            String path = lst[i].getAbsolutePath(); 
            // The kept absolute paths are joined with a separator string in listFiles order. For
            // example, matches a and b give a, separator, b, and no matches give an empty string.
            if(sb.length()==0) sb.append(path);
            else sb.append(StringDecoder.decode("")).append(path);
        }
        
        return sb.toString();
    }

    @Override
    protected String getInputFile() {
        return settings.getProperty(StringDecoder.decode(""), StringDecoder.decode("")); 
    }

    @Override
    protected String getFormat() {
        return "";
    }
}
