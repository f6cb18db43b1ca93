package com.velronia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.List;
import com.velronia.regex.RegexUtils;
import unnamed.StringDecoder;

/**
 *  The class reads the last several lines of a text file.
 *
 */
public class FileTailReader {

    private File file;

    /**
     *  Main method
     */
    public static void main(String[] params) {
        FileTailReader listener = new FileTailReader( StringDecoder.decode(""));
        long time1 = System.currentTimeMillis();
        String text = listener.readLastLines( 20, null, false );
        long time2 = System.currentTimeMillis();
        System.out.println( StringDecoder.decode("") + (time2-time1) + StringDecoder.decode(""));
        System.out.println( text );
    }

    /** 
     * Constructor
     * 
     * @param filePath Full path to the file to read
     */
    public FileTailReader(String filePath) {
        file = new File(filePath);
    }

    /** 
     * Constructor
     * 
     * @param file File object to read
     */
    public FileTailReader(File file) {
        this.file = file;
    }

    /**
     *  Reads X amount of lines from a log file starting from the last line
     * 
     * @param numberOfLines Number of lines to read
     * @param filterText Line filter to use. Can be null
     * @param showNullLines If true, every line is passed through FileUtils2.trimLine
     * 
     * @return the lines read, each followed by a line separator, or an error message
     */
    public String readLastLines(int numberOfLines, String filterText, boolean showNullLines) {
        return readLastLines(numberOfLines, filterText, showNullLines, null);
    }

    /**
     *  Reads X amount of lines from a log file starting from the last line
     * 
     * @param numberOfLines Number of lines to read
     * @param filterText Line filter to use. Can be null
     * @param showNullLines If true, every line is passed through FileUtils2.trimLine
     * @param list If specified, all the resulting lines are added to this location.
     * 
     * @return the lines read, each followed by a line separator, or an error message
     */
    public String readLastLines(int numberOfLines, String filterText, boolean showNullLines, List<String> list) {    
        String line;    
        int lineCount;
        int cursorOnArray;

        try {
            cursorOnArray = 0;
            // ring buffer holding the last matching lines
            String[] textFromFile = new String[numberOfLines];
            LineNumberReader br = new LineNumberReader( new BufferedReader( new FileReader( file ) ) );
            while ((line = br.readLine()) != null) {               
                if (filterText != null && filterText.length() > 0 ) {
                    if ( RegexUtils.contains(line, filterText) == false ) continue;
                }
                if (cursorOnArray >= numberOfLines) cursorOnArray = 0;       // avoid OoB
                textFromFile[cursorOnArray++] = line;           
            }
            br.close();      

            // trim data
            if (showNullLines) {
                for (int i = 0; i < textFromFile.length;) {                
                    textFromFile[i] = FileUtils2.trimLine( textFromFile[i++]);
                }        
            }

            // copy over list, oldest line first
            StringBuffer result  = new StringBuffer(32000);
            for (lineCount = cursorOnArray; lineCount < numberOfLines; lineCount++) {
                if (textFromFile[lineCount] != null) {
                    result.append( textFromFile[lineCount] ).append( FileUtils2.LINE_SEPARATOR );
                    if (list != null) {
                        list.add(textFromFile[lineCount]);
                    }
                }
            }
            for (lineCount = 0; lineCount < cursorOnArray; lineCount++) {
                if (textFromFile[lineCount] != null) {
                    result.append( textFromFile[lineCount] ).append( FileUtils2.LINE_SEPARATOR );
                    if (list != null) {
                        list.add(textFromFile[lineCount]);
                    }
                }      
            }

            return result.toString();        

        } catch (FileNotFoundException fnfe) {                     
            return "" + file.getAbsolutePath() + StringDecoder.decode("") ;

        } catch (IOException e) {
            return "" + e.getMessage();
        } 
    }

    public String readTail(int numberOfLines, String criteria, boolean respectWildCards) {
        return readLastLines(numberOfLines, criteria, respectWildCards, null);
    }

}
