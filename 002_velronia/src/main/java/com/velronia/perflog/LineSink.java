/*
 * Target for single text lines; DailyFileWriter implements it by printing each line to the current
 * day's file.
 */
package com.velronia.perflog;

public interface LineSink {
    void write(String line);
}
