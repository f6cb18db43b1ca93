/*
 * Extractor variant that gathers every matching file in the unpacked folder and joins their
 * contents, each followed by CRLF.
 */
package com.velronia.app.extract;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

public class MultiFileExtractor extends Extractor {

	@Override
	protected boolean extractText(File file, StringBuffer text, ExtractResult result) {
		List<File> files = new ArrayList<File>();
		// A count of zero from findFiles means no matching file was found, which counts as a
		// conversion failure.
		if ( FileUtils2.findFiles( file, StringDecoder.m(""), true, files) == 0) {  // $NON-NLS-1$
			result.setMessage( StringDecoder.m("")); //$NON-NLS-1$
			result.setErrorType( ErrorType.CONVERSION_FAILED);
			return false;
		}
		// One unreadable file aborts the whole extraction, and the message names the folder, not
		// the file that failed.
		try {
			for( File f : files ) {
				text.append(FileUtils2.readFile( f)).append( "\r\n");
			}
			return true;
		} catch (IOException e) {
			result.setMessage( StringDecoder.m("") + file); //$NON-NLS-1$
			result.setErrorType( ErrorType.READ_FAILED);
			return false;
		}
	}

}
