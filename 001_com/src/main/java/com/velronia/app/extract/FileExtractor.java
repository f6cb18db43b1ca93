/*
 * Extractor variant that takes its text from one named file found in the unpacked folder; unlike
 * MultiFileExtractor it passes false as findFile's last argument.
 */
package com.velronia.app.extract;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import unnamed.StringDecoder;

public class FileExtractor extends Extractor {
	@Override
	protected boolean extractText( File file, StringBuffer text, ExtractResult result) {
		file = FileUtils2.findFile( file, StringDecoder.m(""), false); //$NON-NLS-1$
		if ( file == null) {
			result.setMessage( StringDecoder.m("")); //$NON-NLS-1$
			result.setErrorType( ErrorType.CONVERSION_FAILED);
			return false;
		}
		try {
			text.append( FileUtils2.readFile( file));
			return true;
		} catch (IOException e) {
			// Here file has been replaced by the found file, so the message names that file rather
			// than the folder.
			result.setMessage( StringDecoder.m("") + file); //$NON-NLS-1$
			result.setErrorType( ErrorType.READ_FAILED);
			return false;
		}
	}
}
