/*
 * Modal dialog that holds a form of text fields, two combo boxes and a check box, and copies their
 * values into a FileEntry. The constructor sizes and places the window, then layoutComponents adds
 * a header, an absolutely positioned form and an OK/Cancel row to a BorderLayout panel. showDialog
 * blocks until a button hides the dialog. It returns values only when OK set confirmed beforehand,
 * and null otherwise.
 */
package com.velronia.wefmanager.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

import unnamed.StringDecoder;

@SuppressWarnings("serial")
public class OptionsDialog extends JDialog {
	
	private JComboBox<String> modeCombo;
	private JCheckBox optionCheckBox;
	private JTextField hostField;
	private JTextField userField;
	private JTextField serverField;
	private JPasswordField passwordField;
	private JTextField noteField;
	private JTextArea bodyArea;
	/**
	 * Each item carries a day count that showDialog copies into the result. The list and its
	 * default are set in createFormPanel.
	 */
	private JComboBox<RetentionOption> retentionCombo;
	
	private Border panelBorder = 
		new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder(5, 5, 5, 5)); 
		
	private JButton okButton;
	
	private JPanel contentPanel = new JPanel();
	private EmptyBorder padding = new EmptyBorder(5, 5, 5, 5);
	private boolean iconMode;
	
	/**
	 * Set only by the OK button's listener in this class. showDialog checks it after the modal
	 * setVisible call returns.
	 */
	protected boolean confirmed = false;
	
	/**
	 * Border styles accepted by createSection. Any other value leaves the panel without a border.
	 */
	private static final int PANEL_TITLED = 2;
	private static final int PANEL_PLAIN = 1;

	/**
	 * Preferred size of the content panel, which the constructor sets before pack. Also used to
	 * compute the form panel's bounds.
	 */
	private static final int DIALOG_WIDTH = 500;
	private static final int DIALOG_HEIGHT = 400;
	
	private Component parentComponent;

	
	
	/**
	 * Returns a horizontal BoxLayout panel aligned to its top-left corner. PANEL_PLAIN adds a
	 * lowered bevel with 5-pixel padding. PANEL_TITLED adds a left/top titled border with the same
	 * padding.
	 */
	private JPanel createSection(int panelType, String title) {
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setAlignmentY(0);
		panel.setAlignmentX(0);
		
		
		if (panelType == PANEL_PLAIN) {
			panel.setBorder(panelBorder);
		}
		else if (panelType == PANEL_TITLED) {
		
			TitledBorder tb = new TitledBorder(null, title, 
				TitledBorder.LEFT, 
				TitledBorder.TOP);
			CompoundBorder cb = new CompoundBorder (tb, padding);
			panel.setBorder(cb);
		}
		return panel;
	}
	private JPanel createHeader() {
	
		JPanel panel = new JPanel();
		JLabel label;
		// iconMode chooses between two label texts and icons, all fetched by decoded keys.
		if (iconMode) {
			label = new JLabel(StringDecoder.decode(""));
			label.setIcon(IconCache.getInstance().getIcon(StringDecoder.decode("")));
			panel.add(label);
		}
		else {
			label = new JLabel(StringDecoder.decode(""));
			label.setIcon(IconCache.getInstance().getIcon(StringDecoder.decode("")));
			panel.add(label);
		}
		return panel;
	}

	/**
	* Shows the modal dialog and returns the entered values,
	* or null if the dialog was not confirmed.
	*/

	public FileEntry showDialog() {
		
		// Because the dialog is modal, setVisible(true) blocks here until a button listener hides
		// the dialog or the window is closed.
		this.setVisible(true);
		
		if (confirmed) {
			
			// Values are copied as follows: server text to path, body text to type name, user text
			// to last modified, host text to name, retention days to row index, note text to size,
			// check box to selected, and password characters to owner.
			FileEntry fi = new FileEntry();
			fi.setPath(serverField.getText());
			fi.setTypeName(bodyArea.getText());
			fi.setLastModified(userField.getText());
			fi.setName(hostField.getText());
			fi.setRowIndex(((RetentionOption) retentionCombo.getSelectedItem()).days);
			// Hidden is true only when the first mode option is chosen.
			fi.setHidden(modeCombo.getSelectedIndex() == 0 ? true:false);
			fi.setSize(noteField.getText());
			fi.setSelected(optionCheckBox.isSelected());
			fi.setOwner(new String(passwordField.getPassword()));
			
			return fi;
		}
		return null;
	}
	
	private void layoutComponents() {

		JPanel mainPanel = this.createFormPanel();
		JPanel buttonPanel = createButtonPanel();

		// Each part goes to the BorderLayout region named by its decoded constraint string.
		contentPanel.add(createHeader(), StringDecoder.decode(""));	
		contentPanel.add(mainPanel, StringDecoder.decode(""));
		contentPanel.add(buttonPanel, StringDecoder.decode(""));
		


	}
	
	/**
	 * noteField exists once the constructor has run layoutComponents, so this can be called on any
	 * constructed dialog.
	 */
	public void setNoteText (String text) {
		this.noteField.setText(text);		
	}
	
	/**
	 * Places nine rows by absolute bounds. Row i sits at y = 10 + i * 25 and is 23 pixels tall,
	 * with labels at x = 10, width 130, and controls at x = 150, width 150 or 280. For example,
	 * the host row (i = 3) is at y = 85, and the body area on row 8 starts at y = 210 and is 75
	 * pixels tall.
	 */
	private JPanel createFormPanel() {
		int x = 10;
		int y = 10;
		int i = 0;
		int height = 25;
		int space = 2;
		
		JPanel formPanel = createSection(PANEL_TITLED, "");	
		// Replaces the BoxLayout from createSection so that the setBounds calls below take effect.
		formPanel.setLayout(null);

		JLabel modeLabel = new JLabel (StringDecoder.decode(""));
		JLabel retentionLabel = new JLabel (StringDecoder.decode(""));
		JLabel hostLabel = new JLabel (StringDecoder.decode(""));
		JLabel userLabel = new JLabel (StringDecoder.decode(""));
		JLabel serverLabel = new JLabel (StringDecoder.decode(""));
		JLabel passwd = new JLabel (StringDecoder.decode(""));
		JLabel note = new JLabel (StringDecoder.decode(""));
		JLabel body = new JLabel (StringDecoder.decode(""));
		JLabel optionLabel = new JLabel (StringDecoder.decode(""));

		String options[] = { StringDecoder.decode(""), StringDecoder.decode("") };
		modeCombo = new JComboBox<String>(options);
		retentionCombo = new JComboBox<RetentionOption>();
		hostField = new JTextField();
		userField = new JTextField();
		serverField = new JTextField();
		passwordField = new JPasswordField();
		noteField = new JTextField();
		bodyArea = new JTextArea();
		optionCheckBox = new JCheckBox(StringDecoder.decode(""));

		
		// The day counts run 1 to 7, then 14, 30, 60, 180 and 365, and finally -1.
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 1));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 2));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 3));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 4));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 5));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 6));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 7));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 14));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 30));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 60));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 180));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), 365));
		retentionCombo.addItem(new RetentionOption(this, StringDecoder.decode(""), -1));
		// Index 6 preselects the entry with 7 days.
		retentionCombo.setSelectedIndex(6);
				
				
		modeLabel.setBounds(x, y + (i * height), 130, height - space);
		modeCombo.setBounds(x + 140, y + (i * height), 150, height - space);
		i++;		
				
		retentionLabel.setBounds(x, y + (i * height), 130, height - space);
		retentionCombo.setBounds(x + 140, y + (i * height), 150, height - space);
		i++;		
		
		optionLabel.setBounds(x, y + (i * height), 130, height - space);
		optionCheckBox.setBounds(x + 140, y + (i * height), 150, height - space);
		i++;		

		hostLabel.setBounds(x, y + (i * height), 130, height - space);
		hostField.setBounds(x + 140, y + (i * height), 150, height - space);
		i++;		
		
		userLabel.setBounds(x, y + (i * height), 130, height - space);
		userField.setBounds(x + 140, y + (i * height), 280, height - space);
		i++;		

		serverLabel.setBounds(x, y + (i * height), 130, height - space);
		serverField.setBounds(x + 140, y + (i * height), 280, height - space);
		i++;		

		passwd.setBounds(x, y + (i * height), 130, height - space);
		passwordField.setBounds(x + 140, y + (i * height), 150, height - space);
		i++;		

		note.setBounds(x, y + (i * height), 130, height - space);
		noteField.setBounds(x + 140, y + (i * height), 280, height - space);
		i++;		

		body.setBounds(x, y + (i * height), 130, height - space);
		// Gives the text area the same font as the labels.
		bodyArea.setFont(body.getFont());
		JScrollPane sp = new JScrollPane(bodyArea);
		sp.setBounds(x + 140, y + (i * height), 280, height * 3);
		i++;		
		

				
		formPanel.add(modeLabel);
		formPanel.add(modeCombo);

		formPanel.add(retentionLabel);
		formPanel.add(retentionCombo);

		formPanel.add(optionLabel);
		formPanel.add(optionCheckBox);

		formPanel.add(hostLabel);
		formPanel.add(hostField);

		formPanel.add(userLabel);
		formPanel.add(userField);

		formPanel.add(serverLabel);
		formPanel.add(serverField);

		formPanel.add(passwd);
		formPanel.add(passwordField);

		formPanel.add(note);
		formPanel.add(noteField);

		formPanel.add(body);
		formPanel.add(sp);

		// The check box starts ticked, so an unchanged form returns selected as true.
		optionCheckBox.setSelected(true);
		
		formPanel.setBounds(10, 10, DIALOG_WIDTH - 20, DIALOG_HEIGHT - 70);

		return formPanel;
	}
	
	/**
	 * The content panel's preferred size is set before pack, so the dialog packs to 500 by 400 and
	 * is then placed relative to parentComp. Only after that does layoutComponents fill the panel.
	 * Closing the window disposes the dialog without setting confirmed.
	 */
	public OptionsDialog(Window w, Component parentComp, boolean iconMode) {
		super(w);
		this.iconMode = iconMode;
		setModal(true);
		this.parentComponent = parentComp;
		contentPanel.setLayout(new BorderLayout());
		this.getContentPane().add(contentPanel);
		contentPanel.setPreferredSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
	
		this.setTitle(StringDecoder.decode(""));
		this.pack();
		this.setLocationRelativeTo(parentComponent);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);	
		layoutComponents();
	}		
		
		
	private JPanel createButtonPanel() {
		
		JPanel buttonPanel = new JPanel ();

        okButton = new JButton(StringDecoder.decode(""));
        okButton.setIcon(IconCache.getInstance().getIcon(StringDecoder.decode("")));

        okButton.addActionListener(new ActionListener() {

          @Override
          public void actionPerformed(ActionEvent e) {
			 // confirmed is set before hiding because hiding releases the blocked showDialog,
			 // which then reads it.
			 confirmed = true;
			OptionsDialog.this.setVisible(false);
          };
        });

        JButton cancelButton = new JButton(StringDecoder.decode(""));
        cancelButton.setIcon(IconCache.getInstance().getIcon(StringDecoder.decode("")));
        cancelButton.addActionListener(new ActionListener() {

          @Override
          public void actionPerformed(ActionEvent e) {
			// Cancel only hides the dialog and leaves confirmed unchanged.
			OptionsDialog.this.setVisible(false);
          };
        });
        // Both buttons get the same 85 by 27 preferred size.
        cancelButton.setPreferredSize(new Dimension(85, 27));
        okButton.setPreferredSize(new Dimension(85, 27));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);		
		return buttonPanel;
	}
		
}
