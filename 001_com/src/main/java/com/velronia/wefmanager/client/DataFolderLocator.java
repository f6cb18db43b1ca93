/*
 * Finds, and keeps for the process, the folder where data files go, through a lazily created
 * singleton. resolveFile returns the cached folder if one is set. Otherwise it uses a non-empty
 * system property, or the first existing of three candidates under a base path from another
 * property, or a folder named by a third property. setFile replaces the cached choice.
 */
package com.velronia.wefmanager.client;

import java.io.File;

import unnamed.StringDecoder;

/**
 * Resolves the location to save data files
 * 
 * 
 */

public class DataFolderLocator {
    private static DataFolderLocator instance = null;

    private File file = null;

    private DataFolderLocator() {

    };

    public File resolveFile() {
        if (file != null) {
            return file;
        }
        
        String path = System.getProperty( StringDecoder.decode(""), "");
        String property = System.getProperty( StringDecoder.decode(""), "" );
        // A non-empty property is used without checking that the folder exists.
        if (property!=null && property.length()>0) {
            file = new File(property);
            return file;
        }

        File folder = new File(path, StringDecoder.decode(""));
        if (folder.exists()) {
            file = folder;
            return file;
        }

        File ff = new File(path, "");
        if (ff.exists()) {
            file = ff;
            return file;
        }

        ff = new File(path, StringDecoder.decode(""));
        if (ff.exists()) {
            file = ff;
            return file;
        }

        // This last fallback is cached even if the folder does not exist.
        ff = new File(System.getProperty( StringDecoder.decode(""), "" ));
        file = ff;
        return ff;

    }

    public static DataFolderLocator getInstance() {
        if (instance == null) {
            instance = new DataFolderLocator();
        }
        return instance;
    }

    public void setFile(File file2) {
        // A null file is ignored, so the folder already cached stays.
        if (file2 == null) {
            return;
        }

        file = file2; // Save the file
    }
}
