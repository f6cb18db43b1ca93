package com.velronia.util;

import com.velronia.regex.RegexUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.List;

/**
 * This class reads last few lines of a file.
 *
 */
public class FileTailReader {
	
	private File file;
	
	
	public FileTailReader( File file ) {
		this.file = file;
	}


	public FileTailReader( String filename ) {
		file = new File( filename );
	}
	/**
	 * Returns last x lines of the file. 
	 * @param numberOfLines number of lines to return (up to this count)
	 * @param criteria pattern to include
	 * @param respectWildCards if true, each kept line is passed through FileUtils.normalize
	 * @return
	 */
	public String readTail( int numberOfLines, String criteria, boolean respectWildCards ) {
		return readTail( numberOfLines, criteria, respectWildCards, null );
	}
	
	
	public String readTail( int numberOfLines, String criteria, boolean respectWildCards, List<String> list ) {
		int index = 0;
		String line;		
		String[] lines = new String[numberOfLines]; // Only stores few lines... this virtually acts as a queue

		try {
			LineNumberReader r = new LineNumberReader( new BufferedReader( new FileReader( file ) ) );
			while ((line = r.readLine()) != null) {
				// Filter the lines based on the request criteria
				if ( criteria != null && criteria.length() > 0 ) {
					if ( ! RegexUtils.containsMatch(line, criteria) ) 
						continue;
				}			
				if ( index >= numberOfLines ) {
					index = 0; // We can't read any more. Reset index
				}
				lines[index++] = line;
			}
			r.close();

			for( int i = 0; respectWildCards && i < lines.length; i++ ) {
				lines[i] = FileUtils.normalize( lines[i] );
			}
			
            StringBuffer b = new StringBuffer(32000);
            int i;
            for ( i = index; i < numberOfLines; i++ ) {            
                if (lines[i] != null) {
                    b.append(lines[i]).append(FileUtils.LINE_SEPARATOR);
                    if ( list != null ) {
                    	list.add( lines[i] );
                    }
                }
            }
            // Now read starting index
            for ( i = 0; i < index; i++ ) {
                if (lines[i] != null) {
                    b.append(lines[i]).append(FileUtils.LINE_SEPARATOR);
                    if ( list != null ) {
	                	list.add( lines[i] );
	                }
                }
            }
			return b.toString();
		}
		catch (FileNotFoundException e1) {
			return "" + file.getAbsolutePath() + StringDecoder.decode("");		
		}
		catch (IOException e1) {
			return "" + e1.getMessage();		
		}
	}
	
	public static void main(String[] args) {

		FileTailReader r = new FileTailReader( StringDecoder.decode("") );
		long time = System.currentTimeMillis();
		String s = r.readTail(20, null, false);
        System.out.println(StringDecoder.decode("") + (System.currentTimeMillis() - time) + StringDecoder.decode(""));
		System.out.println(s);
		
		
	}
}
