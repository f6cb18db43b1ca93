/*
 * Writes lines to one file per day under a directory, named prefix + today's stamp + suffix. Each
 * write first compares today's stamp with the last one seen. On a change, or on the very first
 * write, it closes the open writer and opens that day's file in append mode. write is synchronized
 * and runs the date check itself, so rotation and printing happen under one lock.
 */
package com.velronia.perflog;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import unnamed.StringDecoder;

public class DailyFileWriter implements LineSink {
    protected File directory;
    protected String currentDate;
    protected String prefix;
    protected PrintWriter writer;
    protected String suffix;

    /**
     * Make sure to terminate with ".txt", ".log" or whatever extension!
     */
    public DailyFileWriter(File directory, String prefix, String suffix) {
        this.directory = directory;
        this.prefix = prefix;
        // The prefix was already stored above before its null check, so the later assignment is
        // what keeps the defaulted value.
        if (suffix == null) suffix = StringDecoder.decode("");
        if (prefix == null) prefix = "";
        this.prefix = prefix;
        this.suffix = suffix;
        if (!directory.exists()) directory.mkdirs();
    }

    public synchronized void write(String string) {
        checkDate();
        // If no file was ever opened successfully, writer is null and the line is dropped.
        if (writer != null) writer.println(string);
    }

    protected void checkDate() {
        String datestamp = FileUtils2.todayStamp();
        // A null currentDate makes the first write open a file even though no date change
        // happened.
        if (currentDate == null || !currentDate.equals(datestamp)) {
            currentDate = datestamp;
            rotate();
        }
    }

    /**
     * Close any file that is open and open the current day's file
     */
    private void rotate() {
        File file = currentFile();
        PerfLog.logAt(PerfLog.CODE_20000, this, StringDecoder.decode("") + file.getName());
        try {
            if (writer != null) writer.close();
            // Append mode keeps lines already written that day across restarts; the autoflush flag
            // flushes the writer after every println.
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8), true);
        } catch (FileNotFoundException e) {
            // By now the old writer is closed and currentDate is already updated, so no new open
            // is tried until the date changes.
            PerfLog.logAt(PerfLog.CODE_40000, this, StringDecoder.decode("") + file + StringDecoder.decode("") + e.getMessage());
        }
    }

    File currentFile() {
        String datestamp = FileUtils2.todayStamp();
        return new File(directory, prefix + datestamp + suffix);
    }
}
