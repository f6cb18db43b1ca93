/*
 * Provides one shared console window whose text area can take over everything printed to
 * System.out and System.err. The constructor builds the window and, when a system property equals
 * a set value, replaces both standard streams with a stream that appends each byte to the area;
 * otherwise it shows a fixed message there. getInstance creates the window lazily, and showConsole
 * only makes it visible.
 */
package com.velronia.wefmanager.client;

import unnamed.StringDecoder;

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

/**
 * Console window that can take over System.out and System.err.
 */
public class ConsoleFrame extends JFrame{
	

	JTextArea consoleArea;
	
	private static ConsoleFrame instance=null;
	
	public ConsoleFrame() {	
		
		setTitle(StringDecoder.decode(""));
		
		setSize(900, 450);
		
		// Closing only hides the frame, so the shared instance keeps its text and showConsole can
		// show it again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		
		consoleArea = new JTextArea(10, 30);
		consoleArea.setLineWrap(true);
		consoleArea.setWrapStyleWord(true);

		consoleArea.setEditable(false);
		consoleArea.setBackground(new Color(255,255,240));
		JScrollPane scrollPane = new JScrollPane(consoleArea);

		JPanel mainPanel= new JPanel();
		mainPanel.setLayout(new BorderLayout());
			mainPanel.add(scrollPane, StringDecoder.decode(""));
		add(mainPanel);
		setLocationRelativeTo(null);
		
		boolean redirectSystemOut= false;
		String sRedirect= System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		if(sRedirect.equals(StringDecoder.decode("")))
			redirectSystemOut= true;
		if(redirectSystemOut) {
			// Redirect system out and err.
			PrintStream printStream = new PrintStream(new OutputStream(){
				public void write(int b) throws IOException {
					// Each byte is cast to a char on its own, so only single-byte characters map
					// one to one; moving the caret to the end keeps the newest output in view.
					consoleArea.append(String.valueOf((char)b));
					consoleArea.setCaretPosition(consoleArea.getDocument().getLength());
				}
			});
			// Both streams share the one PrintStream, so normal output and errors interleave in
			// the same area.
			System.setOut(printStream);			
			System.setErr(printStream);
		}
		else {	
			String m= StringDecoder.decode("");
			consoleArea.append(m);
		}
		
		// A second resource path is tried when the first is absent; with neither found the frame
		// keeps the default icon.
		URL iconURL= getClass().getResource(StringDecoder.decode(""));
		if(iconURL== null)
			iconURL= getClass().getResource(StringDecoder.decode(""));
		
		if(iconURL!= null) {
			ImageIcon icon= new ImageIcon(iconURL);
			setIconImage(icon.getImage());
		}		
	}
	
	/**
	 * Creates the frame on the first call; later calls return the same frame.
	 */
	public static ConsoleFrame getInstance() {
		if(instance== null)
			instance= new ConsoleFrame();
		return instance;
	}
	
	public void showConsole() {
		setVisible(true);
	}
	
	public void appendText(String s) {
		consoleArea.append(s);
	}

}
