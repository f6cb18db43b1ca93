/*
 * Extracts text from an unpacked archive by gathering matching files through
 * FileUtils2.collectFiles and appending the content of each, followed by CRLF, to the buffer.
 */
package com.velronia.extract;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.StringDecoder;

public class DirectoryTextExtractor extends TextExtractor {
  @Override
  protected boolean extractText(File file, StringBuffer buff, ExtractionResult result) {
      List<File> files = new ArrayList<File>();
      // No matching file means the archive is not of the expected format.
      if (FileUtils2.collectFiles(file, StringDecoder.decode(""), true, files) == 0) {
        result.setText(StringDecoder.decode(""));
        result.setErrorCode(ExtractionError.INVALID_FORMAT);
        return false;
      }

      // One unreadable file fails the whole extraction. The text already appended is then left
      // unused, because the caller returns the result at once.
      try {
        for(Iterator<File> iter = files.iterator(); iter.hasNext();) {
          File f = iter.next();
          buff.append(FileUtils2.readFile(f)).append("\r\n");
        }
      } catch (IOException e) {
        result.setText(StringDecoder.decode("")+file);
        result.setErrorCode(ExtractionError.READ_ERROR);
        return false;
      }
      return true;
  }
}
