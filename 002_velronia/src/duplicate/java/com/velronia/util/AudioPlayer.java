/*
 * Streams one audio file to the sound system on its own thread, so callers start it and continue.
 * The path and pan side are fixed at construction and read only by run(). run() opens the file as
 * an AudioInputStream, gets a SourceDataLine matching the stream's format, optionally pans it hard
 * left or right, then copies the stream to the line in buffer-sized chunks. Any failure before
 * playback starts is logged at level 40000 and ends the thread without sound.
 */
package com.velronia.util;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

//~--- classs ---------------------------------------------------------------------------------

public class AudioPlayer extends Thread {
    /**
     * Each read pulls up to 512 * 1024 = 524288 bytes from the stream before handing them to the
     * line.
     */
    private final int BUFFER_SIZE = 512 * 1024;
    /**
     * CENTER leaves the line's pan control untouched; only LEFT and RIGHT change it.
     */
    private PanSide   pan;
    private String    path;

    //~--- constructors -------------------------------------------------------------------------

    public AudioPlayer(String path) {
        this.path = path;
        pan       = PanSide.CENTER;
    }

    public AudioPlayer(String path, PanSide side) {
        this.path = path;
        this.pan  = side;
    }

    //~--- methods ------------------------------------------------------------------------------

    @Override
    public void run() {
        File file = new File(this.path);

        // A missing file is logged with the path appended and playback is skipped.
        if (!file.exists()) {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + path);

            return;
        }

        AudioInputStream audioInputStream = null;

        try {
            // The format is detected from the file contents; an unsupported format or a read error
            // ends the thread here.
            audioInputStream = AudioSystem.getAudioInputStream(file);
        } catch (UnsupportedAudioFileException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);

            return;
        } catch (IOException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);

            return;
        }

        AudioFormat     audioFormat = audioInputStream.getFormat();
        SourceDataLine  line        = null;
        // Asks for a line that accepts exactly the stream's format, so no conversion happens on
        // write.
        DataLine.Info   info        = new DataLine.Info(SourceDataLine.class, audioFormat);

        try {
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(audioFormat);
        } catch (LineUnavailableException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);

            return;
        } catch (Exception e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);

            return;
        }

        // Not every line offers a pan control, so the requested side is silently ignored when it
        // is absent.
        if (line.isControlSupported(FloatControl.Type.PAN)) {
            FloatControl pan = (FloatControl) line.getControl(FloatControl.Type.PAN);

            if (this.pan == PanSide.RIGHT) {
                // 1.0 and -1.0 are the two ends of the pan range, giving full right and full left.
                pan.setValue(1.0f);
            } else if (this.pan == PanSide.LEFT) {
                pan.setValue(-1.0f);
            }
        }

        // The line is started before writing so data plays as soon as write() fills its buffer;
        // write blocks while the line is full.
        line.start();

        int    nBytesRead = 0;
        byte[] abData     = new byte[BUFFER_SIZE];

        try {
            // read() returns -1 only at end of stream; a read of 0 bytes writes nothing and the
            // loop continues.
            while (nBytesRead != -1) {
                nBytesRead = audioInputStream.read(abData, 0, abData.length);

                if (nBytesRead >= 0) {
                    line.write(abData, 0, nBytesRead);
                }
            }
        } catch (IOException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
        } finally {
            // drain() waits until queued audio has played, so close() does not cut off the tail;
            // being in finally, it also runs after a read error.
            line.drain();
            line.close();
        }
    }
}
