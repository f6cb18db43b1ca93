package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;

/**
 * Should be used whenever listening to the mouse events.
 */
public interface WidgetMouseListener {
	public void onMouseMove(Widget sender, Event event);

	public void onMouseUp(Widget sender, Event event);

	public void onMouseDown(Widget sender, Event event);

	public void onDoubleClick(Widget sender, Event event);

}
