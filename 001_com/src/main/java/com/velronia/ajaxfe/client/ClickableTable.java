/*
 * Extends a flex table so that its owner can find which row and column a mouse event hit. It also
 * reports double clicks and button releases to one registered listener.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlexTable;

public class ClickableTable extends FlexTable
{
	/**
	 * Mouse event listener
	 */
	private WidgetMouseListener listener = null;
	/**
	 * Climbs from the cell that was hit to its row and then to the row's parent, and returns the
	 * row's position among that parent's children. Returns -1 when the event did not land in a
	 * cell.
	 */
	public int getRowIndex(Event event)
	{
		final com.google.gwt.user.client.Element cellElem = getEventTargetCell(Event.as(event));
		if (null == cellElem) {
			return -1;
		}
		final com.google.gwt.user.client.Element rowElem = DOM.getParent(cellElem);
		final com.google.gwt.user.client.Element bodyElem = DOM.getParent(rowElem);
		return DOM.getChildIndex(bodyElem, rowElem);
	}
	
	public void setListener(WidgetMouseListener listener)
	{
		this.listener = listener;
	}
	
	 
	public void onBrowserEvent(Event event)
	{
		event.stopPropagation(); // don't want the table to steal all our events
		event.preventDefault(); // don't want to select any text
		switch (DOM.eventGetType(event)) {		
			case Event.ONDBLCLICK:
				if (listener != null) {
					listener.onDoubleClick(this, event);
				}
				return;

			case Event.ONMOUSEUP:
				// A left-button release goes to onMouseUp. A right-button release, or any release
				// with Ctrl held, goes to onMouseDown, so a Ctrl+left release reaches both.
				if (DOM.eventGetButton(event) ==  Event.BUTTON_LEFT && listener != null) {
					listener.onMouseUp(this, event);
				}
				if (DOM.eventGetButton(event) ==  Event.BUTTON_RIGHT || DOM.eventGetCtrlKey(event)) {
					if (listener != null) {
						listener.onMouseDown(this, event);
					}
				} 
				break;
			
			case Event.ONCONTEXTMENU:
				System.out.println(unnamed.L.m(""));
				return;
			
			default:
				break;
		} 
	}
	
	/**
	 * Returns the hit cell's position within its row, or -1 when no cell was hit.
	 */
	public int getColumnIndex(Event event)
	{
	    final com.google.gwt.user.client.Element cellElem = getEventTargetCell(Event.as(event));
	    if (null == cellElem) {
	      return -1;
	    }
	    final com.google.gwt.user.client.Element rowElem = DOM.getParent(cellElem);
	    return DOM.getChildIndex(rowElem, cellElem);
	}
	
	public ClickableTable()
	{
		super();
		sinkEvents(Event.ONMOUSEUP | Event.ONDBLCLICK | Event.ONCONTEXTMENU);
	}

	
}
