/*
 * Buffers log4j events in memory and writes them to one file only when flush or close runs. append
 * renders each event with the constructor's layout into the shared buffer. flush swaps in an empty
 * buffer before writing out the old contents.
 */
package com.velronia.perflog;

import com.velronia.util.FileUtils2;

import java.io.File;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class BufferedFileAppender extends AppenderSkeleton {
    private Layout layout;
    private File file;
    StringBuffer buffer = new StringBuffer();

    public void close() {
        flush();
    }

    public void flush() {
        StringBuffer buf = buffer;
        buffer = new StringBuffer();
        FileUtils2.writeFile(file, buf.toString(), "UTF-8");
    }

    public boolean requiresLayout() {
        return false;
    }

    protected void append(LoggingEvent event) {
        // The limit counts characters, not bytes; once it is passed, everything not yet flushed is
        // discarded before the new event is added.
        if (buffer.length() > 20971520) // 20 MB max length
            buffer = new StringBuffer(); // Drops the buffered records
        buffer.append(layout.format(event));
    }

    /**
     * Inserts a timestamp before the file extension, so every run writes to a
     * new file.
     */
    public BufferedFileAppender(Layout layout, String filePath) {
        this.layout = layout;
        // For "perf.log" this yields "perf_<millis>.log"; a path with no dot, or with its only dot
        // at index 0, is used unchanged.
        int dot = filePath.lastIndexOf('.');
        if (dot > 0) {
            String name = filePath.substring(0, dot) + "_" + System.currentTimeMillis() + filePath.substring(dot);
            file = new File(name);
        }
        else file = new File(filePath);
    }

}
