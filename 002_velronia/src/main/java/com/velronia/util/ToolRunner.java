package com.velronia.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

/**
 * Handle for running a utility within the installation directory of the application.
 * 
 */
public class ToolRunner {
    private static ToolRunner instance = null;
    private File directory = null;
    private static final String unusedText = "";
    
    
    public boolean isInstalled (){
        if (!PlatformInfo.isSolaris()){
            return false;
        }
        if (directory ==  null){
            resolveDirectory();
        }
        return directory.exists();        
    }
    
    private void resolveDirectory (){
        // the directory comes from an environment variable, with a fixed fallback
        Map<String, String> env = System.getenv();
        String home = env.get(StringDecoder.decode(""));
        if (home == null) {
        	directory = new File(StringDecoder.decode(""));
        }else {	
            String ndFile = new StringBuilder(home).append(StringDecoder.decode("")).toString();
	        this.directory = new File(ndFile);
        }
    }
    
    /**
     * Execute the named utility... the name does NOT include the directory path.
     * @param shellName  String
     * @param out StringBuffer
     * @param err StringBuffer
     * @param useWinPath boolean if Windows path is needed
     * @return integer
     */
    public int execute(String shellName, StringBuffer out, StringBuffer err, boolean useWinPath){
        if (shellName == null || shellName.length() == 0){
            err.append(StringDecoder.decode(""));
            return 0;
        }

        ProcessRunner e = new ProcessRunner();
        String subPath = useWinPath? StringDecoder.decode("") : "";
        
        String scriptName = new StringBuilder(directory.getAbsolutePath()).append(subPath)
                .append(StringDecoder.decode("")).append(shellName).toString();

        Tokenizer cl = new Tokenizer(scriptName, StringDecoder.decode(""));
        String[] args = cl.getTokens();
        ByteArrayOutputStream cmdout = new ByteArrayOutputStream();
        ByteArrayOutputStream cmderr = new ByteArrayOutputStream();
        PerfLog.logAt(10000, "", 
                new StringBuilder(StringDecoder.decode("")).append(shellName).toString());
        e.setCloseInput();
        int ret = e.runCommand(args, cmdout, cmderr, null);
        PerfLog.logAt(10000, "", 
                new StringBuilder(StringDecoder.decode("")).append(shellName).append(StringDecoder.decode("")).append(ret).toString());
        out.append(cmdout.toString());
        err.append(cmderr.toString());
        return ret;            
    }

    private ToolRunner(){
        // private constructor on singleton
    }

    public static ToolRunner getInstance (){
        if (instance == null) {
            instance = new ToolRunner();
        }
        return instance;
    }
}
