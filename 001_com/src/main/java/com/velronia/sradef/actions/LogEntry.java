/*
 * Holds one line of the upload report: a message, a detail shown only on failure, and a success
 * flag. processFiles counts entries whose flag is false as errors.
 */
package com.velronia.sradef.actions;

import unnamed.StringDecoder;

class LogEntry {
    final FileBatchAction owner;
    boolean succeeded;
    String detail;
    String message;

    LogEntry(FileBatchAction owner, String message, String detail, boolean succeeded) {
        this.owner = owner;
        this.message = message;
        this.detail = detail;
        this.succeeded = succeeded;
    }

    /**
     * Builds the line from a prefix chosen by the flag, then the message, then the wrapped detail
     * for failures only, then a closing decoded segment.
     */
    String describe() {
        StringBuffer sb = new StringBuffer();
        if (succeeded) {
            sb.append(StringDecoder.decode(""));
        } else {
            sb.append(StringDecoder.decode(""));
        }
        sb.append(message);
        if (!succeeded) {
            sb.append(StringDecoder.decode("")).append(detail)
                    .append(StringDecoder.decode(""));
        }
        sb.append(StringDecoder.decode(""));
        return sb.toString();
    }

}
