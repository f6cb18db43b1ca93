/*
 * Starts and runs a Swing desktop client. The constructor copies a properties file into the system
 * properties, reads a title and an optional token from the command-line arguments, and loads the
 * config from that token if one is given. Showing the frame first runs the login dialog when the
 * config is not loaded yet. It then sets the window icon, fills and lays out the browser panel,
 * centers the window, loads the panel's content and starts the config file monitor. Login reads
 * and writes remembered values in the user Preferences, and exiting clears the monitor cache
 * before the JVM stops.
 */
package com.velronia.wefmanager.client;

import com.velronia.util.FileUtils2;

import com.velronia.perflog.PerfLog;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import unnamed.StringDecoder;

public class SynaManClientApp extends JFrame {

	private static final long serialVersionUID = 1;

	static {
		// Runs when the class loads, before any instance field is created, so the menus and panels
		// built later pick up the chosen look and feel.
		initLookAndFeel();
	}

	/**
	 * If the file is missing, nothing happens. Loaded entries replace system properties that have
	 * the same keys, and a read error is printed and startup continues.
	 */
	private void loadSystemProperties() {
		File f = new File(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")), StringDecoder.decode(""));
		if (f.exists()) {
			try {
				FileInputStream fis = new FileInputStream(f);
				System.getProperties().load(fis);
				fis.close();
			} catch (IOException e) {
				System.err.println(StringDecoder.decode(""));
			}
		}
	}

	/**
	 * Any failure is printed, and the current look and feel stays in use.
	 */
	private static void initLookAndFeel() {
		try {
			String laf = null;
			if (null == laf) {
				// Last resort
				laf = UIManager.getSystemLookAndFeelClassName();
			}
			UIManager.setLookAndFeel(laf);
		} catch (Exception e) {
			System.err.println(StringDecoder.decode("") + e.getMessage()); //$NON-NLS-1$
		}

	}
	private FileBrowserPanel connectDialog;
	private JMenuItem exitItem = new JMenuItem();

	private JMenu fileMenu = new JMenu();
	private JMenuItem settingsItem = new JMenuItem();
	private JMenuItem aboutItem = new JMenuItem();
	private JMenu helpMenu = new JMenu();

	private JMenuBar menuBar = new JMenuBar();
	private String title = "";

	/**
	 * Called from layoutFrame after the constructor has read the arguments, so a title given on
	 * the command line is already set here.
	 */
	private void initMenus() {
		this.setTitle(title);

		fileMenu.setText(StringDecoder.decode("")); //$NON-NLS-1$
		exitItem.setText(StringDecoder.decode("")); //$NON-NLS-1$
		settingsItem.setText(StringDecoder.decode("")); //$NON-NLS-1$

		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitSynaManClient();
			}
		});
		settingsItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				ConsoleFrame.getInstance().show();
			}
		});

		helpMenu.setText(StringDecoder.decode("")); //$NON-NLS-1$
		aboutItem.setText(StringDecoder.decode("")); //$NON-NLS-1$

		fileMenu.add(settingsItem);
		fileMenu.add(exitItem);
		helpMenu.add(aboutItem);

		menuBar.add(fileMenu);
		this.setJMenuBar(menuBar);
	}

	public static void main(String[] args) {
		SynaManClientApp frame = new SynaManClientApp(args);
		frame.setVisible(true);
	}

	/**
	 * Returns quietly without a base URL. The icon URL is the base URL string plus the suffix, and
	 * the icon is cached by that URL and then looked up by the suffix. Any exception is logged
	 * through PerfLog and not thrown, so the frame still opens.
	 */
	private void loadIcon() {
		if (config == null || config.getBaseUrl() == null) {
			return;
		}

		try {
			String iconUrlSuffix = StringDecoder.decode("");
			String iconUrlStr = config.getBaseUrl().toString() + iconUrlSuffix ; //$NON-NLS-1$
			URL url = new URL(iconUrlStr);
			if (url == null) {
				return;
			}
			IconCache.getInstance().cacheIcon(url);
			ImageIcon ii = IconCache.getInstance().getIcon("" + iconUrlSuffix); //$NON-NLS-1$
			if (ii == null) {
				return;
			}
			setIconImage(ii.getImage());
			
		} catch (Exception e) {
			PerfLog.logAt(30000, this,
					StringDecoder.decode(""));
		}

	}
	
	@Override
	public void setVisible(boolean b) {
		
		if (b) {	
			
			// Login runs only when no token config was loaded. When login fails, this returns and
			// the frame is never shown. The later steps need the config that the dialog fills in.
			if ((!config.isLoaded()) && !login(connectDialog)) {
				return;
			}

			loadIcon();
			connectDialog.initialize(config, config.isLoaded());
			layoutFrame();
			FileUtils2.centerWindow((Container) this, (Container) null);
			connectDialog.loadAll();
			ConfigFileMonitor.getInstance(null).start3();		
		}
		
		// setVisible(false) skips all the setup and goes straight to the superclass.
		super.setVisible(b);
	}
	
	private void layoutFrame() {
		getContentPane().add(connectDialog);
		initMenus();
		pack();	
	}

	private TokenConfig config = new TokenConfig();

	/**
	 * The loop tests each argument against two options. The title option skips over its value, but
	 * the token option does not, so the token's value is tested as an option on the next pass.
	 * With four arguments (title option, "A", token option, "B"), the title becomes "A", i jumps
	 * to 1, collabUser becomes "B" at i=2, and "B" at i=3 matches nothing. An option given as the
	 * last argument is ignored, and when an option appears more than once, the last value wins.
	 */
	private SynaManClientApp(String[] args) {
		loadSystemProperties();

		// Makes the console instance now, so the settings item can show it later.
		ConsoleFrame.getInstance();

		this.connectDialog = new FileBrowserPanel(this, true);

		String collabUser = null;
		for (int i = 0; i < args.length; i++) {
			
			// The title option consumes its value; the token option only reads the next argument
			if (args[i].equals(StringDecoder.decode("")) && (i + 1 < args.length)) { //$NON-NLS-1$
				title = args[++i];
			}
			if (args[i].equals(StringDecoder.decode("")) && (i + 1 < args.length)) { //$NON-NLS-1$
				collabUser = args[i + 1];
			}
			
		}
		
		if (collabUser != null) {
			config.loadFromToken(collabUser);
		}
	}

	protected void exitSynaManClient() {
		ConfigFileMonitor.getInstance(null).cleanCache(false);
		System.exit(0);
		
	}
	
	/**
	 * Returns false only after exit has been called. The remember flag sets the starting secure
	 * state, and the dialog may change it. After the dialog, a secure config saves its URL, path,
	 * encrypted token and flag; otherwise those four entries are set to empty strings.
	 */
	private boolean login(ItemCallback callback) {
		ConfigDialog connect = new ConfigDialog(this, callback);

		// Load the remembered values
		boolean rememberMe = Preferences.userRoot().get(
				StringDecoder.decode(""),
				StringDecoder.decode("")).equals(StringDecoder.decode("")); //$NON-NLS-1$
		config.setSecure(rememberMe);
		
		if (rememberMe) {
			try {
				// A malformed stored URL is ignored, and the base URL keeps its earlier value.
				config.setBaseUrl(new URL(Preferences.userRoot().get(
						StringDecoder.decode(""), ""))); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (MalformedURLException e) {
				// No Operation
			}
			config.setAppPath(Preferences.userRoot().get(
					StringDecoder.decode(""), "")); //$NON-NLS-1$ //$NON-NLS-2$
			String encryptedPwd = Preferences.userRoot().get(StringDecoder.decode(""), ""); //$NON-NLS-1$ //$NON-NLS-2$
			String password = ""; //$NON-NLS-1$
			// Only a stored string longer than 16 characters is decrypted; any shorter one gives
			// an empty token.
			if (encryptedPwd != null && encryptedPwd.length() > 16) {
				password = FileUtils2.decrypt(encryptedPwd, 16);
			}			
			config.setToken(password);
		}

		config.getSettings().setSystem(false);
		
		if (!connect.showFor(config)) {
			exitSynaManClient();
			return false;
		}

		// Authenticated?
		if (config.isSecure()) {
			Preferences.userRoot().put(StringDecoder.decode(""), //$NON-NLS-1$
							config.getBaseUrlString(false));
			Preferences.userRoot().put(StringDecoder.decode(""), //$NON-NLS-1$
					config.getAppPath());
			
			String encryptedPwd = FileUtils2.encrypt(config.getToken(), 16);
			Preferences.userRoot().put(StringDecoder.decode(""), //$NON-NLS-1$
					encryptedPwd);
			
			Preferences.userRoot().put(StringDecoder.decode(""),
					StringDecoder.decode(""));
		} else {
			Preferences.userRoot().put(StringDecoder.decode(""), //$NON-NLS-1$
					""); //$NON-NLS-1$
			Preferences.userRoot().put(StringDecoder.decode(""), //$NON-NLS-1$
					"");
			Preferences.userRoot().put(StringDecoder.decode(""), ""); //$NON-NLS-1$ //$NON-NLS-2$
			Preferences.userRoot().put(StringDecoder.decode(""), //$NON-NLS-1$
					""); //$NON-NLS-1$
		}
		return true;		
	}

	// ---- Event Handlers	
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// The superclass runs first, so the normal window listeners still get the event. A closing
		// window then exits the whole program.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			this.exitSynaManClient();
		}
	}

}
