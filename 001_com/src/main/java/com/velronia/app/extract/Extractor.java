/*
 * Turns a zip archive into plain text: extract unpacks it into a fresh temporary folder, asks the
 * subclass's extractText to gather text from the unpacked files, then normalizes the text and
 * stores it in an ExtractResult. Failures do not throw; they come back as a result with an error
 * type and message. forPath picks a subclass by file suffix.
 */
package com.velronia.app.extract;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;
import com.velronia.util.ZipArchiver;
import com.velronia.core.log.Logger2;

import java.io.File;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.StringDecoder;

public abstract class Extractor {
	
	/** Picks the extractor by the file's extension, or <code>null</code> if none fits */
	public static Extractor forPath( String filePath) {
		// The suffixes are tested in order on the lower-cased path, so a path matching both gets a
		// FileExtractor.
		if ( filePath.toLowerCase().endsWith( StringDecoder.m(""))) // $NON-NLS-1$
			return new FileExtractor();
		else if ( filePath.toLowerCase().endsWith( StringDecoder.m(""))) // $NON-NLS-1$
			return new MultiFileExtractor();
		return null;
	}
	
	protected abstract boolean extractText( File file, StringBuffer text, ExtractResult result);

	/** Unpacks the archive into a temporary folder and collects the text of its contents */
	public ExtractResult extract( File zipPath) {
		ExtractResult result = new ExtractResult();
		if ( !zipPath.exists()) {
			result.setErrorType( ErrorType.NOT_FOUND);
			result.setMessage( StringDecoder.m("") + zipPath); //$NON-NLS-1$
			return result;
		}
		// A random eight-character part plus the current time in milliseconds names the folder,
		// making a collision between runs unlikely.
		File tempDir = new File( TempFileManager.getInstance().getTempDir(), FileUtils2.randomString(8) + "" + System.currentTimeMillis());
		try {
			int files;
			try {
				// An archive that unpacks zero files counts as a conversion failure, as does an
				// AppException from unpacking.
				if ( (files = ZipArchiver.extract( zipPath.getAbsolutePath(), tempDir.getAbsolutePath())) == 0) {
					result.setMessage( StringDecoder.m("")); //$NON-NLS-1$
					result.setErrorType( ErrorType.CONVERSION_FAILED);
					return result;
				}
			} catch (AppException e) {
				result.setMessage( StringDecoder.m("") + e.getMessage()); //$NON-NLS-1$
				result.setErrorType( ErrorType.CONVERSION_FAILED);
				return result;
			}
			StringBuffer sb = new StringBuffer();
			// On false the subclass has already set the message and error type, so the result is
			// returned as it is.
			if ( !extractText( tempDir, sb, result))
				return result;

			// Normalizing and collapsing whitespace run before XML unescaping, so characters
			// produced by unescaping are not touched by those earlier steps.
			String text = FileUtils2.normalizeText(sb.toString(), false, true);
			text = FileUtils2.collapseWhitespace( text);
			text = StringEscapeUtils.unescapeXml(text);

			
			result.setSuccess(true);
			result.setText( text);
			
			FileUtils2.deleteFile( tempDir);
		} catch( Throwable e) {
			Logger2.log( 40000, this, StringDecoder.m("") + zipPath + StringDecoder.m("") + e.getMessage()); //$NON-NLS-1$  $NON-NLS-2$
			result.setMessage( StringDecoder.m("") + e.getMessage()); //$NON-NLS-1$
			result.setErrorType( ErrorType.UNEXPECTED);
		} finally {
			// The folder is deleted here on every path, including the early returns above, since
			// they sit inside this try.
			FileUtils2.deleteFile( tempDir);
		}
		return result;
	}
}
