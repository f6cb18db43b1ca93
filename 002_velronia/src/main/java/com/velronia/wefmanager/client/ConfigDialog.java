/*
 * A modal dialog that collects a server URL, a user value, a password and a check box, writes them
 * into a UrlBuilder and passes it to a callback for checking. showFor fills the fields from the
 * settings, builds the UI and blocks in setVisible until the dialog is hidden. submit runs from
 * the OK button or from Enter in any field: saveInput copies the input, the settings are cast to
 * TokenConfig and given to the handler, and its integer result either closes the dialog as
 * accepted or highlights fields. The OK button is enabled only while all three text fields hold
 * text.
 */
package com.velronia.wefmanager.client;

import com.velronia.util.FileUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

import unnamed.StringDecoder;

/**
 *
 * 	Dialog for entering the server URL, user and password. Reports whether
 *  the entered settings were accepted.
 *
 */
public class ConfigDialog extends JDialog {

	/**
	 * Matches the STYLE value 2 in createSectionPanel, which draws a titled border; MODE_BORDERED
	 * matches value 1.
	 */
	private final static int MODE_TITLED = 2;
	private JTextField urlField;
	private EmptyBorder paddingBorder = new EmptyBorder(5, 5, 5, 5);
	private ImageIcon errorIcon;

	private JButton okButton;
	/**
	 * Stays null until showFor runs; saveInput writes into it and submit passes it to the handler,
	 * so it must be a TokenConfig or the cast in submit fails.
	 */
	private UrlBuilder settings;
	private JPanel contentPanel = new JPanel();
	private final static int MODE_BORDERED = 1;
	private ItemCallback handler;
	/**
	 * Only submit sets this, and only when the handler returns 3; Cancel or closing the window
	 * leaves it false, so showFor then returns false.
	 */
	private boolean accepted = false;

	private JTextField userField;
	/**
	 * Used only for STYLE 1 in createSectionPanel.
	 */
	private Border fieldBorder = new CompoundBorder(new SoftBevelBorder(1), new EmptyBorder(5, 5, 5, 5));
	private JLabel userErrorLabel;

	private JLabel passwordErrorLabel;

	private JPasswordField passwordField;

	private JLabel urlErrorLabel;

	private JCheckBox rememberCheckBox;

	public ConfigDialog(JFrame f, ItemCallback handler) {
		// The second argument makes the dialog modal, which is why setVisible in showFor waits for
		// the dialog to close.
		super(f, true);
		loadIcons();
		this.handler = handler;

		contentPanel.setLayout(new BorderLayout());
		this.getContentPane().add(contentPanel);
		contentPanel.setPreferredSize(new Dimension(430, 200));

		this.setTitle(StringDecoder.decode(""));
		this.pack();
		this.setLocationRelativeTo(f);
		int DISPOSE_MODE = DISPOSE_ON_CLOSE;
		this.setDefaultCloseOperation(DISPOSE_MODE);
	}

	/**
	 * Copies the input from the fields and the check box into the settings.
	 *
	 * @return false if the URL is malformed, true otherwise
	 *
	 */
	private boolean saveInput() {

		// The URL is parsed before anything else is written, so a malformed URL shows a message,
		// returns false and leaves the other settings unchanged.
		try {
			String s = this.urlField.getText();
			StringBuilder sb = null;

			if (!s.endsWith("")) {
				sb = new StringBuilder(s);
				sb.append("");
				s = sb.toString();
			}
			this.settings.setBaseUrl(new URL(s));

		} catch (MalformedURLException mue) {
			FileUtils2.showMessage(this.getParent(),
					(StringDecoder.decode("") + mue.getMessage()));
			return false;
		}

		// The user field goes into the app path, the password characters into the token and the
		// check box into the secure flag.
		this.settings.setAppPath(this.userField.getText());
		this.settings.setToken(new String(this.passwordField.getPassword()));
		this.settings.setSecure(rememberCheckBox.isSelected());


		// OK
		return true;
	}

	/**
	 * Load the UI and display the dialog box
	 *
	 * @param settings the settings to show and update
	 * @return true if the settings were accepted
	 *
	 */
	public boolean showFor(UrlBuilder settings) {
		// The fields are filled only after buildUi, because buildUi is what creates them.
		this.settings = settings;
		buildUi();

		this.urlField.setText(this.settings.getBaseUrlString(false));
		this.userField.setText(this.settings.getAppPath());
		this.passwordField.setText(this.settings.getToken());
		this.rememberCheckBox.setSelected(settings.isSecure());

		// Sets the starting OK state from the prefilled values; for example, settings with an
		// empty token leave OK disabled.
		this.updateOkState();

		// Blocks here until Cancel, a result of 3 from the handler or a window close hides the
		// dialog.
		this.setVisible(true);

		return this.accepted;
	}

	private void updateOkState() {
		// All field are NOT empty
		this.okButton.setEnabled(this.urlField.getText().length() > 0
				&& this.userField.getText().length() > 0
				&& this.passwordField.getPassword().length > 0);
	}

	private void submit() {
		// OK button
		FileUtils2.setBusy(this, true);
		if (saveInput()) {

			// A result of 3 accepts and hides the dialog, 0 marks the URL field, 1 marks both the
			// user and password fields, and any other value leaves the dialog open with nothing
			// marked.
			switch (handler.apply((TokenConfig) settings)) {
			case 3:
				this.accepted = true;
				this.setVisible(false);
				break;

			case 0:
				highlightField(this.urlField, true);
				break;

			case 1:
				highlightField(this.userField, true);
				highlightField(this.passwordField, true);
				break;
			}
		}
		FileUtils2.setBusy(this, false);

	}

	private void buildUi() {

		// Field container
		JPanel fieldPanel = new JPanel();
		JPanel buttonPanel = new JPanel();

		fieldPanel.setSize(420, 180);
		buttonPanel.setSize(420, 70);

		// A null layout makes the setBounds calls below the only positioning for these panels;
		// authPanel is switched to null too, which replaces its BoxLayout.
		fieldPanel.setLayout(null);

		contentPanel.add(fieldPanel, StringDecoder.decode(""));
		contentPanel.add(buttonPanel, StringDecoder.decode(""));

		JPanel authPanel = createSectionPanel(2, (StringDecoder.decode("")));
		authPanel.setBounds(10, 10, 410, 135);
		authPanel.setLayout(null);
		fieldPanel.add(authPanel);

		// Column titles
		JLabel urlLabel = new JLabel(StringDecoder.decode(""));
		JLabel userLabel = new JLabel(StringDecoder.decode(""));
		JLabel passwordLabel = new JLabel(StringDecoder.decode(""));

		// Rows sit at y = 25, 50, 75 and 100 inside authPanel, which is 135 high, so the check box
		// row fits below the password row.
		int offSet = 0;
		int separation = 25;
		urlLabel.setBounds(10, offSet + separation * 1, 140, 20);
		userLabel.setBounds(10, offSet + separation * 2, 140, 20);
		passwordLabel.setBounds(10, offSet + separation * 3, 140, 20);

		urlField = new JTextField();
		userField = new JTextField();
		passwordField = new JPasswordField();
		urlErrorLabel = new JLabel(StringDecoder.decode(""));
		userErrorLabel = new JLabel(StringDecoder.decode(""));
		passwordErrorLabel = new JLabel(StringDecoder.decode(""));
		rememberCheckBox = new JCheckBox(StringDecoder.decode(""));
		
		urlField.setBounds(140, offSet + separation * 1, 230, 20);
		// The error labels share x = 375, to the right of the widest field, which ends at 370.
		urlErrorLabel.setBounds(375, offSet + separation * 1, 18, 18);

		userField.setBounds(140, offSet + separation * 2, 155, 20);
		userErrorLabel.setBounds(375, offSet + separation * 2, 18, 18);

		passwordField.setBounds(140, offSet + separation * 3, 155, 20);
		passwordErrorLabel.setBounds(375, offSet + separation * 3, 18, 18);

		rememberCheckBox.setBounds(140, offSet + separation * 4, 155, 20);

		// Add all
		authPanel.add(urlLabel);
		authPanel.add(userLabel);
		authPanel.add(passwordLabel);
		authPanel.add(urlField);
		authPanel.add(userField);
		authPanel.add(passwordField);
		authPanel.add(urlErrorLabel);
		authPanel.add(userErrorLabel);
		authPanel.add(passwordErrorLabel);
		authPanel.add(rememberCheckBox);

		// Assign the error icon
		if (this.errorIcon != null) {
			this.urlErrorLabel.setIcon(errorIcon);

			this.userErrorLabel.setIcon(errorIcon);
			this.passwordErrorLabel.setIcon(errorIcon);

		}

		// The error labels stay hidden until highlightField shows them.
		this.urlErrorLabel.setVisible(false);

		this.userErrorLabel.setVisible(false);
		this.passwordErrorLabel.setVisible(false);

		buttonPanel.setBorder(new BevelBorder(BevelBorder.RAISED));

		this.okButton = new JButton(StringDecoder.decode(""));
		JButton cancelButton = new JButton(StringDecoder.decode(""));

		this.okButton.setPreferredSize(new Dimension(120, 30));
		cancelButton.setPreferredSize(new Dimension(120, 30));

		// Key handlers update the OK button while typing and submit on Enter
		this.urlField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent ke) {
			}

			public void keyReleased(KeyEvent ke) {
				updateOkState();
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					submit();
				}

			}

			public void keyPressed(KeyEvent ke) {
			}

		});

		// One listener shared by all three fields: focusing a field clears its highlight and error
		// icons and selects its whole text, so typing replaces the old value.
		FocusListener crossCheckRequired = new FocusListener() {

			public void focusGained(FocusEvent fe) {
				highlightField((JComponent) fe.getSource(), false);

				if (fe.getSource() instanceof JTextField) {
					JTextField tf = (JTextField) fe.getSource();
					tf.setSelectionStart(0);
					tf.setSelectionEnd(tf.getText().length());
				}
			}

			public void focusLost(FocusEvent arg0) {
			}

		};

		this.userField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent ke) {
			}

			public void keyReleased(KeyEvent ke) {
				updateOkState();

				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					submit();
				}
			}

			public void keyPressed(KeyEvent ke) {
			}

		});

		this.passwordField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent ke) {
			}

			public void keyReleased(KeyEvent ke) {
				updateOkState();
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					submit();
				}
			}

			public void keyPressed(KeyEvent ke) {
			}
		});

		this.urlField.addFocusListener(crossCheckRequired);
		this.userField.addFocusListener(crossCheckRequired);
		this.passwordField.addFocusListener(crossCheckRequired);

		loadButtonIcon(this.okButton, StringDecoder.decode(""));
		loadButtonIcon(cancelButton, (StringDecoder.decode(
				""
				)));

		buttonPanel.add(this.okButton);
		buttonPanel.add(cancelButton);

		// Cancel only hides the dialog, so accepted keeps its current value.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				ConfigDialog.this.setVisible(false);
			}
		}

				);

		this.okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				submit();
			}
		}

				);

	}

	/**
	 * Load the icon on a button using the passed image name, from the Jar.
	 *
	 * @param button
	 * @param resourceName
	 *
	 */
	private void loadButtonIcon(AbstractButton button, String resourceName) {
		try {
			// Any exception, such as a resource that cannot be found, is ignored and leaves the
			// button without an icon.
			button.setIcon(new ImageIcon(ClassLoader.getSystemResource(resourceName)));
		} catch (Exception e) {

		}
	}

	private JPanel createSectionPanel(int STYLE, String sectionName) {
		JPanel panel = new JPanel();
		// Axis 0 is the horizontal BoxLayout axis.
		panel.setLayout(new BoxLayout(panel, 0));
		panel.setAlignmentY(0.0F);
		panel.setAlignmentX(0.0F);
		if (STYLE == 1) {
			panel.setBorder(this.fieldBorder);
		} else if (STYLE == 2) {
			// Justification 1 and position 2 put the title at the left on the top edge; the
			// padding border adds 5 pixels inside it.
			CompoundBorder cb = new CompoundBorder(new TitledBorder(null,
					sectionName, 1, 2), this.paddingBorder);
			panel.setBorder(cb);
		}
		return panel;
	}


	/**
	 *
	 * 	Changes the background color of the passed field, based on flag whether
	 *  the data is valid or not, and shows or hides the error icons.
	 *
	 */
	private void highlightField(JComponent c, boolean on) {
		if (on) {
			c.setBackground(Color.pink);
			// User and password errors are shown together, matching the handler result 1 that
			// marks both fields; the URL icon depends only on whether c is the URL field.
			if (c.equals(this.passwordField) || c.equals(this.userField)) {
				this.passwordErrorLabel.setVisible(true);
				this.userErrorLabel.setVisible(true);
			} else {
				this.passwordErrorLabel.setVisible(c.equals(this.passwordField));
				this.userErrorLabel.setVisible(c.equals(this.userField));
			}

			this.urlErrorLabel.setVisible(c.equals(this.urlField));
		} else {
			// Turning off resets only this field's color but hides all three error icons.
			c.setBackground(Color.white);
			this.passwordErrorLabel.setVisible(false);
			this.userErrorLabel.setVisible(false);
			this.urlErrorLabel.setVisible(false);
		}
	}

	/**
	 * 	Load all icons that are used on this UI.
	 *
	 */
	private void loadIcons() {
		URL url;
		// The second resource is tried only when the first is missing; if both are missing,
		// errorIcon stays null.
		if ((url = this.getClass().getResource(StringDecoder.decode(""))) != null) {
			this.errorIcon = new ImageIcon(url);
		}

		else if ((url = this.getClass().getResource(StringDecoder.decode(""))) != null) {
			this.errorIcon = new ImageIcon(url);
		}

		// The same url variable is reused for the window icon, with a second resource as fallback;
		// the window icon is set only if one of them is found.
		if (((url = this.getClass().getResource(StringDecoder.decode("")))) == null) {
			url = this.getClass().getResource(StringDecoder.decode(""));
		}
		if (url != null) {
			this.setIconImage(new ImageIcon(url).getImage());
		}
	}
}
