/*
 * Shows one bold status line in an undecorated, non-modal, always-on-top window centered on its
 * owner. setStatusText sets the label and shows the window, or hides it when the text is null or
 * blank, applying the change on the Swing event thread.
 */
package com.velronia.wefmanager.client;

import com.velronia.util.FileUtils2;
import unnamed.StringDecoder;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class StatusDialog extends JDialog {
	private JLabel label;
	private JPanel panel = new JPanel();
	private Container owner;


	public void setStatusText(final String status) {		
		Runnable run= new Runnable() {
			public void run() {
				if(status== null || status.trim().length()== 0)
					setVisible(false);
				else {
					label.setText(status);
					setVisible(true);	
				}
			}
		};
		
		// Centering runs on the caller's thread before the label changes, so it uses the size from
		// the last pack, based on the 450x30 panel.
		FileUtils2.centerOn(this, owner);
		if( SwingUtilities.isEventDispatchThread())
			run.run();
		else
			SwingUtilities.invokeLater(run);
	}
	
	public StatusDialog(Container owner){
		super();
		setModal(false);
		setUndecorated(true);
		this.owner = owner;
		getContentPane().add(panel);

		panel.setPreferredSize(new Dimension(450,30));
		panel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		label = new JLabel();
		label.setText(StringDecoder.decode(""));
		Font f= label.getFont();
		// Keeps the label's default font family and size and only switches the style to bold.
		label.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		panel.add(label);
		
		try {
			setAlwaysOnTop(true);
			}
		catch(Exception e) {System.out.println(StringDecoder.decode("")+ e.getMessage());}

		this.pack();
	}
}
