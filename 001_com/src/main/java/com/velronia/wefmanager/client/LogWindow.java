/*
 * A Swing frame with a read-only, word-wrapped text area that collects application output. When a
 * system property equals a set value, the constructor replaces System.out and System.err with a
 * stream that appends each written byte to the area and scrolls to the end; otherwise it appends a
 * notice. getInstance lazily creates one shared window. Closing only hides it, so display shows it
 * again with its text intact.
 */
package com.velronia.wefmanager.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import unnamed.StringDecoder;

public class LogWindow extends JFrame {
	JTextArea textArea;
	private static LogWindow instance = null;
	
	public static LogWindow getInstance(){
		if( instance == null )
			instance = new com.velronia.wefmanager.client.LogWindow();
		return instance;
	}
	public LogWindow() {
        setTitle(StringDecoder.decode(""));
        setSize(900, 450);
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        textArea = new JTextArea(10, 30);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);

        textArea.setBackground(new Color(0xFF, 0xFF, 0xF0));
        JScrollPane scrollPane = new JScrollPane(textArea);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        panel.add(scrollPane, StringDecoder.decode(""));
        add(panel);

        // Set position in the center of the screen
        setLocationRelativeTo(null);

        // Redirect standard output and error to the text area when the property matches
        if( System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode("")) ){
	        // Each byte is cast to a char on its own, so characters encoded in several bytes
	        // appear as separate characters.
	        PrintStream out = new PrintStream(
	        		new OutputStream() {
	        		    @Override
	        		    public void write(int i) throws IOException {
	        		    	textArea.append( String.valueOf( (char)i ));
	        		    	textArea.setCaretPosition(textArea.getDocument().getLength());
	        		    }
	        		}
	        	);
	        System.setOut(out);
	        System.setErr(out);
        }else
            textArea.append( StringDecoder.decode("") );

        // Window icon
        URL location = this.getClass().getResource(StringDecoder.decode(""));
        if (location == null)
            location = this.getClass().getResource(StringDecoder.decode(""));
        if (location != null)
            setIconImage(new ImageIcon(location).getImage());
	}
	public void display(){
		setVisible( true );
	}
	/**
	 * Unlike redirected output, this does not move the caret to the end.
	 */
	public void appendText( String text ) {
		textArea.append(text);
	}
}
