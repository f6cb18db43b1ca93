/*
 * Runs a standalone server from main with a hard-coded ServerConfig and hands it to
 * TomcatLauncher. The config gives a fixed port and two service entries, and reports itself
 * disabled with a thread count of zero. main then sets the web root, starts the launcher and
 * blocks in await2.
 */
package com.velronia.embedded;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;

import com.velronia.core.exceptions.ErrorCodeException;

/**
 * Starts a standalone server with a fixed test configuration.
 */
public class ServerLauncher {

	public static void main( String[] args) {
		ServerConfig c = new ServerConfig () {

			@Override public int getPort() {
				return 53222;
			}

			public String getBaseUrl() {
				return "";
			}
			public Filter getFilter() {
				return null;
			}
			public String getName() {
				return null;
			}

			// Builds a new list on every call, so each caller gets its own two entry objects.
			@Override public List<ServiceEntry> getEntries () {
				List<ServiceEntry> entries = new ArrayList<ServiceEntry>();
				entries.add( new ServiceEntry() {

					@Override public String getPath() {
						return unnamed.StringDecoder.decode( "");
					}

					public String getHost() {
						return unnamed.StringDecoder.decode( "");
					}

					public String getLabel() {
						return "";
					}

					public String getDescription() {
						return unnamed.StringDecoder.decode( "");
					}

					@Override public String getVersion() {
						return unnamed.StringDecoder.decode( "");
					}
				});

				entries.add( new ServiceEntry() {
					@Override public String getLabel() {return "";}
					@Override public String getPath() {return unnamed.StringDecoder.decode( "");}
					@Override public String getHost() {return unnamed.StringDecoder.decode( "");}
					@Override public String getDescription() {return unnamed.StringDecoder.decode( "");}
					@Override public String getVersion() {return unnamed.StringDecoder.decode( "");}
				});


				return entries;
			}

			public boolean isEnabled() {
				return false;
			}

			public int getThreadCount() {
				return 0;
			}
		};

		TomcatLauncher tl = new TomcatLauncher ( c);
		tl.setWebRoot( unnamed.StringDecoder.decode( ""));

		try {
			// start receives a null first argument and three fixed numbers. An ErrorCodeException
			// from start or await2 is printed, and main then returns.
			tl.start( null, 9999, 9998, 9997);
			System.out.println ( unnamed.StringDecoder.decode( ""));
			tl.await2();
		} catch ( ErrorCodeException e) {
			e.printStackTrace();
		}
	}
}
