/*
 * Hosts the file browser inside an applet and ties the shared file monitor to the applet
 * lifecycle. init sets the system look and feel, then on the event thread fills a TokenConfig with
 * a base URL, application path and time-based token and builds and loads the browser panel. start
 * launches the monitor thread and stop clears cached files older than a day.
 */
package com.velronia.wefmanager.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import unnamed.StringDecoder;

public class SynaManApplet extends JApplet {
	FileBrowserPanel mainPanel;
	TokenConfig config = new TokenConfig();

	public void stop() {
		ConfigFileMonitor.getInstance(null).cleanCache(false);
	}
	
	public void init() {
		applyLookAndFeel();		
		try {
			final SynaManApplet applet= this;

			// invokeAndWait makes init return only after the panel is built; an exception thrown
			// inside arrives wrapped and is printed by the catch below.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						URL url = applet.getCodeBase();
						// A missing code base, or one whose protocol does not start with the
						// tested prefix, falls back to a fixed URL; a malformed fallback leaves
						// the base URL unset.
						if (url == null || !url.getProtocol().toLowerCase().startsWith(StringDecoder.decode("")) )
							config.setBaseUrl(new URL(StringDecoder.decode("")));
						else
							config.setBaseUrl(url);
					} catch (MalformedURLException e) {
					}

					String path = applet.getParameter(StringDecoder.decode(""));
					// A missing path is only reported; the null or blank value is still stored in
					// the config.
					if (path == null || path.trim().length() == 0) {
						System.out.println(StringDecoder.decode(""));
					}
					config.setAppPath(path);
					// The token is the current time in milliseconds, as text.
					config.setToken(System.currentTimeMillis() + "");

					mainPanel = new FileBrowserPanel(applet, false);
					mainPanel.initialize(config, false);
					applet.add(mainPanel);
					mainPanel.loadAll();
				}
			});

		} catch (Exception e) {
			System.err.println(StringDecoder.decode("") + e.getMessage());
			e.printStackTrace();
		}

	}

	public void start() {
		ConfigFileMonitor.getInstance(null).start3();
	}

	private void applyLookAndFeel() {
		try {
			String lf = null;
			if (null == null)
				lf = UIManager.getSystemLookAndFeelClassName();

			UIManager.setLookAndFeel(lf);
		} catch (Exception e) {
			System.err.println(StringDecoder.decode("") + e.getMessage());
		}
	}
}
