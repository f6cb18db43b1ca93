/*
 * Pulls text out of zip archives. extract unpacks the file into a uniquely named temporary
 * directory, lets a subclass read text from the unpacked tree, then cleans the text and removes
 * the directory. createFor picks the subclass from the file name's suffix. Unpacking and reading
 * failures come back in the ExtractionResult with an error code rather than being thrown.
 */
package com.velronia.extract;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.perflog.PerfLog;
import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;
import com.velronia.util.ZipArchive;

import java.io.File;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.StringDecoder;

/**
 * <p>Is able to extract text content from an archive file.</p>
 */

public abstract class TextExtractor {
  /**
   * Reads from the unpacked directory into buff and returns true, or fills in result's error code
   * and text and returns false.
   */
  protected abstract boolean extractText(File file, StringBuffer buff, ExtractionResult result) ;

  /**
   * Returns a text extractor object suitable for the given file.
   */
  public static TextExtractor createFor(String fileName) {
    // Suffixes are matched case-insensitively and the first match wins; a name matching neither
    // suffix gives null.
    if (fileName.toLowerCase().endsWith(StringDecoder.decode(""))) {
      return new SingleFileTextExtractor();
    } else if (fileName.toLowerCase().endsWith(StringDecoder.decode(""))) {
      return new DirectoryTextExtractor();
    }
    return null;
  }

  /**
   * Unpacks the archive into a temporary directory and extracts text from its content.
   */
  public ExtractionResult extract(File file) {
    ExtractionResult result = new ExtractionResult();

    if (!file.exists()) {         // Quick check.
      result.setErrorCode(ExtractionError.FILE_NOT_FOUND);
      result.setText(StringDecoder.decode("")+file);
      return result;
    }

    // A random name part plus the current milliseconds keeps separate extractions from sharing a
    // directory.
    File tempDirectory = new File(TempFileManager.getInstance().getTempDirectory(), FileUtils2.randomName(8)+""+System.currentTimeMillis());
    try {
      try {
        // An archive that yields zero extracted entries is treated as an invalid format.
        if (ZipArchive.extractZip(file.getAbsolutePath(), tempDirectory.getAbsolutePath()) == 0) {
          result.setText(StringDecoder.decode(""));
          result.setErrorCode(ExtractionError.INVALID_FORMAT);
          return result;
        }
      } catch(ErrorCodeException err) {
        result.setText(StringDecoder.decode("")+err.getMessage());
        result.setErrorCode(ExtractionError.INVALID_FORMAT);
        return result;
      }

      StringBuffer buff = new StringBuffer();
      // On failure the subclass has already filled in result, and the finally block still removes
      // the directory.
      boolean success  = extractText(tempDirectory, buff, result);
      if (!success) {
        return result;
      }

      // Let's clean up the text in a couple of ways

      String t1 = FileUtils2.normalizeText(buff.toString(), false, true);
      String t2 = FileUtils2.stripControlChars(t1);
      // XML entities are unescaped last, turning "a &amp; b" into "a & b"; the cleaned text then
      // goes into the message.
      String text = StringEscapeUtils.unescapeXml(t2);
      result.setSuccess(true);
      result.setMessage(text);
      FileUtils2.deleteFile(tempDirectory);
      return result;
    } catch(Throwable t) {
      // Any other error, including one thrown by a subclass, is logged through PerfLog and
      // reported as UNEXPECTED_ERROR.
      PerfLog.logAt(40000, this, StringDecoder.decode("")+file+ StringDecoder.decode("")+t.getMessage());
      result.setText(StringDecoder.decode("")+t.getMessage());
      result.setErrorCode(ExtractionError.UNEXPECTED_ERROR);
      return result;
    } finally {
      // Runs on every exit from the try, including the early returns, so the temporary tree is
      // removed whether or not extraction succeeded.
      FileUtils2.deleteFile(tempDirectory);
    }
  }
}
