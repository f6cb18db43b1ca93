/*
 * Extracts text from an unpacked archive by locating one entry with a decoded name and appending
 * its whole content.
 */
package com.velronia.extract;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import unnamed.StringDecoder;

public class SingleFileTextExtractor extends TextExtractor {
  @Override
  protected boolean extractText(File file, StringBuffer buff, ExtractionResult result) {
    // A missing entry marks the archive as an invalid format. A read failure reports the found
    // path with READ_ERROR.
    File found = FileUtils2.findFile(file, StringDecoder.decode(""), false);
    if (found == null) {
      result.setText(StringDecoder.decode(""));
      result.setErrorCode(ExtractionError.INVALID_FORMAT);
      return false;
    }

    try {
      buff.append(FileUtils2.readFile(found));
    } catch (IOException e) {
      result.setText(StringDecoder.decode("")+found);
      result.setErrorCode(ExtractionError.READ_ERROR);
      return false;
    }
    return true;
  }
}
