/*
 * Callbacks for mouse down, mouse up and click, each given the source widget and the raw GWT
 * Event.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;

public interface WidgetEventHandler
{
    void onMouseDown(Widget sender, Event event) ;
    void onMouseUp(Widget sender, Event event) ;
    void onClick(Widget sender, Event event) ;
}
