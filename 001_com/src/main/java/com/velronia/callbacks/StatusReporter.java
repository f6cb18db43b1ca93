/*
 * Exposes a label, title, description, path, count, and ready and enabled flags, plus refresh,
 * flush and stop actions.
 */
package com.velronia.callbacks;

public interface StatusReporter {
	public void refresh();
	public String getLabel();
	public boolean isEnabled();
	public int getCount();
	public void flush();
	public boolean isReady();
	public String getTitle();
	public void stop();
	public String getDescription();
	public String getPath();
}
