/*
 * Holds the outcome of one scan: the infected flag, the scanner's output text, an error message
 * and the scanned file. infected starts false, so a result that is never updated reads as clean.
 * The constructor is package-private, so only classes in this package can create one.
 */
package com.velronia.wefmanager.antivirus;

import java.io.File;

public class ScanResult {

    private String output;
    private boolean infected = false;
    private String message;
    private File file;
    
    public void setInfected(boolean infected) {
        this.infected = infected;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public String getMessage() {
        return message;
    }
    
    public boolean isInfected() {
        return infected;
    }
    
    public void setFile(File file) {
        this.file = file;
    }
    
    public void setOutput(String output) {
        this.output = output;
    }
    
    public String getOutput() {
        return output;
    }

    public File getFile() {
        return file;
    }

    ScanResult() {
    }
}
