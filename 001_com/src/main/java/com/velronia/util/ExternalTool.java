/*
 * Runs an external command-line converter. The constructor looks up the executable only when
 * PlatformInfo.isSolaris is true. Elsewhere toolFile stays null, isAvailable is false and run
 * throws. run deletes any existing output, runs the tool, output path, input path and a decoded
 * option through ProcessRunner, and captures stdout and stderr. Status 0 returns stdout. Any other
 * status is logged, and above 1 it becomes an AppException with describeExitCode text. convert
 * names the output after the input in the same directory.
 */
package com.velronia.util;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.io.File;

/** A wrapper to call an external command-line conversion tool 
 * 
 *
 */
public class ExternalTool {

	/** Where is the tool */
	File toolFile= null; 

	public static final String EMPTY = "";
	
	/** Is this software available */
	public boolean isAvailable() {
		// Availability only means a path was found and still exists at call time.
		if( toolFile!=null && toolFile.exists()) { 
			return true; 
		} else { 
			return false; 
		}
	}
	
	/** Runs the tool */
	public String run( File inputFile, File outputFile) throws AppException {
		
		if ( !isAvailable() ) {
			throw new AppException( StringDecoder.decode(""));
		} 
		
		// A leftover output file is removed before the run; the delete result is not checked.
		if( outputFile.exists() ) { 
			outputFile.delete(); 
		}
		
		ProcessRunner pr = new ProcessRunner(); 
		
		// The argument order is tool, decoded option, output path, then input path.
		String cmd[] = new String[] {
				toolFile.getAbsolutePath(), 
				StringDecoder.decode(""),
				outputFile.getAbsolutePath(),
				inputFile.getAbsolutePath()
		};

		StringBuffer output = new StringBuffer();
		StringBuffer error 	= new StringBuffer();
		
		// fire the command
		int status = pr.executeCapture(cmd, output, error, 0);
		
		// log some of this : 
		if( status == 0 ) { 
			return output.toString();
		} else { 
			Logger2.log( 
					30000, 
					this, 
					StringDecoder.decode("") 
					+ status 
					+ StringDecoder.decode("")
					+ output.toString()
					+ StringDecoder.decode("") 
					+ error.toString() 
			);
			
			// Status 1 or a negative status is logged but still returns stdout as success.
			if( status > 1 ) { 
				throw new AppException( 
						StringDecoder.decode("")
						+ status 
						+ StringDecoder.decode("")
						+ describeExitCode( status));
			} else { 
				return output.toString(); 
			}
		}
	} 
	
	/** Describe the error for the specified code */
	public String describeExitCode( int exitCode ) { 

		// Match them
		if( exitCode == 1 ){ return StringDecoder.decode("");
		} else if( exitCode == 2 ){ return StringDecoder.decode("");
		} else if( exitCode == 3 ){ return StringDecoder.decode("");
		} else if( exitCode == 4 ){ return StringDecoder.decode("");
		} else if( exitCode == 5 ){ return StringDecoder.decode("");
		} else if( exitCode == 6 ){ return StringDecoder.decode("");
		} else if( exitCode == 7 ){ return StringDecoder.decode("");
		} else if( exitCode == 8 ){ return StringDecoder.decode("");
		} else if( exitCode == 9 ){ return StringDecoder.decode("");
		} else if( exitCode == 10){ return StringDecoder.decode("");
		} else if( exitCode == 11){ return StringDecoder.decode("");
		} else if( exitCode == 255){ return StringDecoder.decode("");
		} else{ 
			// Codes without a case give an empty description.
			return ""; 
		}
	} 
	
	/** Locates the tool */
	void locateTool() {
		
		// Two environment-variable directories are tried first, then a system property path. The
		// first existing one wins. An unset variable gives a null parent, so new File treats the
		// child as relative to the working directory.
		File file = new File( System.getenv( StringDecoder.decode("")), StringDecoder.decode("")); 
		if ( !file.exists()) {
			file = new File( System.getenv( StringDecoder.decode("")), StringDecoder.decode(""));  
		} 
		if ( file.exists()) {
			toolFile = file; 
		} else { 
			String s; 
			if( (s=System.getProperty( StringDecoder.decode(""))) != null ) { 
				File f = new File( s); 
				if( f.exists()) { 
					toolFile = f; 
				}
			}
		}
	} 
	
	/**
	 * The input is deleted only after run returns; status above 1 throws first and leaves it in
	 * place.
	 */
	public File convert( File inputFile , boolean removeInputFile ) throws AppException {
		
		File outputFile = new File( 
				inputFile.getParentFile(), 
				inputFile.getName() + StringDecoder.decode(""));
		
		String output = run( inputFile, outputFile); 
		
		if( removeInputFile ) { 
			inputFile.delete(); 
		}
		
		Logger2.log( 10000, "", output);
		
		return outputFile;
	} 
	
	/**
	 * Off Solaris, locateTool is skipped and the tool stays unavailable.
	 */
	public ExternalTool() {

		if( ! PlatformInfo.isSolaris() ) { 
			return; 
		} 
		locateTool();
	}
}
