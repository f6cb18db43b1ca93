/*
 * Singleton that, when it is built, reads two rule files and turns each usable line into a regex
 * fragment. The fragments are joined and compiled into one Pattern. findMatches returns every
 * substring that this pattern finds in order, and isLoaded reports whether any fragment was
 * produced. Errors while building are logged, not thrown.
 */
package com.velronia.util;

import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds search rules read from configuration files, compiled into one pattern.
 *
 */
public class PatternRules {
	/** Where do config files come for pattern rules from. */
	private String baseDir = "";
	
	/** The compiled search rules. */
	private Pattern p;
	
	private static PatternRules instance = null;

	private boolean hasRules = false;
	
	private String resolveConfigPath(String fname) throws java.io.IOException {
		
	 	// The path is built from a system property, with a default, followed by the file name.
	 	String systemProfile = System.getProperty( unnamed.A.j(""), unnamed.A.j("")); 
	 	String configPath = unnamed.A.j("") +  systemProfile + "" + fname;
	 	
	 	return configPath;

	}	
	
	/**
	 * fdefault is passed through unchanged to FileUtils2.readFile.
	 */
	private String readRuleFile( String fname, File fdefault	) {
		return FileUtils2.readFile(fname, fdefault);		
	}
	
	
	
	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static PatternRules getInstance() {
		if ( instance == null ) {
			instance = new PatternRules();
		}
		
		return instance;
	}
	
	/**
	 * Read rules from file and append to 'sb'
	 * 
	 * @param fname the config path
	 * @param sb
	 * @param fdefault An absolute file
	 * @throws IOException
	 */
	private void parseRuleFile( String fname, StringBuilder sb, File fdefault ) throws IOException {
		String val = readRuleFile( fname, fdefault);
		

		String line;

		  Pattern pattern = Pattern.compile( unnamed.A.j(""));
		  Matcher matcher;
		  // One matcher is created here and reset for each line instead of compiling per line.
		  matcher = pattern.matcher("");
		  LineNumberReader lis = new LineNumberReader( new StringReader(val) );

		  while ((line = lis.readLine()) != null) {			
				if ( line.trim().isEmpty() ) {
					continue; 
				} else if ( line.startsWith( unnamed.A.j("") ) ) {
					continue; 
				}
				
				// Only the part before ';' is used
				int k2;
				// A line with no ';' is skipped entirely; for other lines, text from the first ';'
				// onward is dropped.
				if ( (k2=line.indexOf(';')) < 0  ) {
					continue;
				}
				
				line = line.substring(0,k2);
				
				// A separator goes before every fragment except the first, so the fragments end up
				// joined into one expression.
				if ( sb.length() > 0 ) {
					sb.append(unnamed.A.j(""));
				}
				
				// A line that fits the line pattern adds its type (group 1) and its rule (group
				// 2). Any other line is split on whitespace, and each word is wrapped as its own
				// fragment.
				if (  matcher.reset(line).find()  ) {
					String ruleType = matcher.group(1) ;

					String rule = matcher.group(2) ;
					sb.append( unnamed.A.j("") ).append( ruleType ).append( unnamed.A.j("") );
					sb.append( unnamed.A.j("") ).append( rule ).append( unnamed.A.j("") );					
				} else {
					Scanner sc = new Scanner(line);
					while (sc.hasNext()) {
						String namesInLine = sc.next();
						sb.append( unnamed.A.j("") ).append( namesInLine ).append(unnamed.A.j(""));
					}					
					
					sc.close();
				}
				
		  }
		  
		  lis.close();
	}
	
	private PatternRules() {
		
		p = null;
		
		
		StringBuilder sb = new StringBuilder();

		// baseDir is still "" here, because setBaseDir can only be called on the instance after
		// this constructor has run.
		File fd0 = new File( baseDir, unnamed.A.j(""));
		File fd1 = new File( baseDir, unnamed.A.j("") );  
		try {
			
			parseRuleFile( resolveConfigPath( unnamed.A.j("") ), sb, fd0 );
			parseRuleFile( resolveConfigPath( unnamed.A.j("") ), sb, fd1 );
			
			// Compiling comes before hasRules is set, so a bad combined expression leaves hasRules
			// false and p null, and the error is logged below.
			p = Pattern.compile( sb.toString() );
			
			if (  sb.length() > 0  ) {
				hasRules = true;
			} else {
				hasRules = false;
			}
		} catch (Throwable e) {
			PerfLog.logAt( 40000, this, unnamed.A.j("") + e.getMessage() );
		}

		

	}
	
	public Collection<String> findMatches(String str) {
		
		
		Collection<String> al = new ArrayList<String>();
		
		Matcher m;
		// Each find continues after the previous match, so the matches come back in order and do
		// not overlap.
		for ( m = p.matcher( str ); m.find(); ) {
		     al.add( m.group() );			
		}
		
		return al;
	}

	
	public boolean isLoaded() {
		return hasRules;
	}
	
	

}
