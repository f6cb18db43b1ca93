/*
 * Turns each AuditEvent into one delimited text line and hands it to a LineSink chosen by the
 * subclass. onEvent collects the event's derived paths, names and kind code, maps its StorageMode
 * to an action code, escapes the free-text fields and joins thirteen fields with SEPARATOR_CHAR
 * before writing. Subclasses supply only the sink and the listener name.
 */
package com.velronia.events;

import com.velronia.perflog.LineSink;

import unnamed.StringDecoder;

public abstract class AbstractAuditLogger implements ActivityListener {
  public static final String     DELETE_ACTION          = "DELE";
  public static final String     EMPTY_ACTION_1         = "";
  public static final String     READ_ACTION            = "READ";
  public static final String     UNKNOWN_ACTION         = "UNKN";
  public static final String     PERMISSIONS_UPDATE_ACTION= "PBUP";
  public static final String     RENAME_ACTION          = "RNME";
  public static final String     COPY_ACTION            = "COPY";
  public static final String     EMPTY_ACTION_2         = "";
  public static final String     EMPTY_ACTION_3         ="";
  public static final String     EMPTY_ACTION_4         = "";
  public static final String     PASTE_ACTION           = "PSTE";
  public static final String     WRITE_ACTION           = "WRTE";
  /**
   * Read once at class load from a system property with a decoded default; only its first
   * character is used.
   */
  public static final char        SEPARATOR_CHAR     = System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).charAt(0);
  /**
   * Read the same way as the separator and used as its replacement inside field values.
   */
  public static final char        ESCAPE_CHAR        = System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).charAt(0);

  /**
   * Compares against each StorageMode constant in turn; null or any mode not listed here yields
   * UNKNOWN_ACTION.
   */
  public static String actionCodeOf(StorageMode action) {
    if (action == StorageMode.COPY) {
      return COPY_ACTION   ;
    }
    if (action == StorageMode.DELETE) {
      return DELETE_ACTION ;
    }
    if (action == StorageMode.PASTE) {
      return PASTE_ACTION   ;
    }
    if (action == StorageMode.READ) {
      return READ_ACTION    ;
    }
    if (action == StorageMode.RENAME) {
      return RENAME_ACTION ;
    }
    if (action == StorageMode.WRITE) {
      return WRITE_ACTION  ;
    }
    if (action == StorageMode.EMPTY_ACTION_2) {
      return EMPTY_ACTION_2       ;
    }
    if (action == StorageMode.EMPTY_ACTION_3) {
      return EMPTY_ACTION_3   ;
    }
    if (action == StorageMode.EMPTY_ACTION_1) {
      return EMPTY_ACTION_1        ;
    }
    if (action == StorageMode.PERMISSIONS_UPDATE) {
      return PERMISSIONS_UPDATE_ACTION;
    }
    if (action == StorageMode.EMPTY_ACTION_4) {
      return EMPTY_ACTION_4      ;
    }
    return UNKNOWN_ACTION;
  }

  /**
   * Called once per onEvent to get the sink for the finished record.
   */
  protected abstract LineSink getWriter() ;
  
  @Override
public abstract String getName() ;
  
  /**
   * Keeps one value as one field: null becomes "-", and any separator inside the value is swapped
   * for ESCAPE_CHAR. The indexOf check skips the replace when nothing needs changing.
   */
  protected String escapeField(String val) {
    if (val == null) {
      return "-";
    } else if (val.indexOf(SEPARATOR_CHAR) == -1) {
      return val;
    }
    return val.replace(SEPARATOR_CHAR, ESCAPE_CHAR);
  }

  @Override
public void onEvent(AuditEvent event) {
    String targetPath      = event.getTargetPath();
    String targetName      = event.getTargetName();
    String kindCode        = event.getKindCode();
    String sourcePath      = event.getSourcePath();
    String sourceName      = event.getSourceName();
    
    // Field order is format version, current time in milliseconds, kind code, home key, action
    // code, user, host, address, source path, source name, target path, target name and detail.
    // Only values passed through escapeField are escaped. The version, timestamp, kind code and
    // action code are appended unchanged. The timestamp is the time of logging, since the event
    // carries none.
    String record = event.formatVersion+SEPARATOR_CHAR+System.currentTimeMillis()+SEPARATOR_CHAR+kindCode+SEPARATOR_CHAR+escapeField(event.homeKey)+SEPARATOR_CHAR+actionCodeOf(event.action)+SEPARATOR_CHAR
                     +escapeField(event.user)+SEPARATOR_CHAR+escapeField(event.host)+SEPARATOR_CHAR+escapeField(event.address)+SEPARATOR_CHAR+escapeField(sourcePath)+SEPARATOR_CHAR+escapeField(sourceName)+SEPARATOR_CHAR
                     +escapeField(targetPath)+SEPARATOR_CHAR+escapeField(targetName)+SEPARATOR_CHAR+escapeField(event.detail);
    getWriter().write(record) ;
  }
}
