package com.velronia.util;

import unnamed.StringDecoder;
import com.velronia.core.log.Logger2;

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

/** <p>Plays an audio file in a separate thread. Each run plays the file once.</p>
	<p>Usage: From within a class call this:</p>
	<p>AudioPlayer p = new AudioPlayer("mysound.wav");<br/>
	p.start();</p>
	<p> or call p.run() directly.</p> 
  */
public class AudioPlayer extends Thread {
    private final int BUFFER_SIZE = 524288;

    private String filePath;
	private PanSetting pan;

    /** Plays the specified file, panned to the center, will be played once
    	only when started. */
    public AudioPlayer(String audioFilePath) {
        this.filePath = audioFilePath;
		pan = PanSetting.CENTER;
    }
    /** Plays the specified file, panned to the specified setting, will be played 
    	once only when started. */
    public AudioPlayer(String audioFilePath, PanSetting pan) {
        this.filePath = audioFilePath;
		this.pan = pan;
    }
    
    /** Plays the loaded file once. */
    @Override
    public void run() {
        File soundFile = new File(filePath);

        if (!soundFile.exists()) {
            Logger2.log( 40000, this, StringDecoder.decode("") + filePath);
            return;
        }

        AudioInputStream audioInputStream = null;
        try {
            audioInputStream = AudioSystem.getAudioInputStream(soundFile);
        } catch (UnsupportedAudioFileException e1) {
            Logger2.log( 40000, this, e1.getMessage(), e1);
            return;
        } catch (IOException e1) {
            Logger2.log( 40000, this, e1.getMessage(), e1);
            return;
        }

        AudioFormat format = audioInputStream.getFormat();
        SourceDataLine auline = null;
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

        try {
            auline = (SourceDataLine) AudioSystem.getLine(info);
            auline.open(format);
        } catch (LineUnavailableException e) {
            Logger2.log( 40000, this, e.getMessage(), e);
            return;
        } catch (Exception e) {
            Logger2.log( 40000, this, e.getMessage(), e);
            return;
        }
		if ( auline.isControlSupported( FloatControl.Type.PAN )) {
			FloatControl pan = (FloatControl) auline.getControl( FloatControl.Type.PAN );
			if ( this.pan == PanSetting.RIGHT ) pan.setValue( 1.0f );
			else if ( this.pan == PanSetting.LEFT ) pan.setValue( -1.0f );
		}

        auline.start();
        int nBytesRead = 0;
        byte[] abData = new byte[BUFFER_SIZE];
        try {
            while (nBytesRead != -1) {
                nBytesRead = audioInputStream.read(abData, 0, abData.length);
                if (nBytesRead >= 0)
                    auline.write(abData, 0, nBytesRead);
            }
        } catch (IOException e) {
            Logger2.log( 40000, this, e.getMessage(), e);
            return;
        } finally {
            auline.drain();
            auline.close();
        }
    }
}
