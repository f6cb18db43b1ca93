package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * Whether an action is shown and enabled for an item, and its label.
 */
public class ActionPolicy implements Serializable {

	private boolean visible;
	private boolean enabled;
	private String label;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
