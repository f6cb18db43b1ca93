package com.velronia.filedialog.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Hidden;

/**
 * HiddenFieldWrapper is used to bind an existing INPUT Element
 * to the Hidden GWT widget.
 */
public class HiddenFieldWrapper extends Hidden {

	public void bindElement(Element element) {
     	setElement(element);
	}
    
  /**
   * Constructs a HiddenFieldWrapper by binding it to the specified Element. This is
   * useful if you want to bind an existing Element (supplied by third-party
   * code) with a Widget.
   * 
   * @param element the hidden element to bind to
   */
  public HiddenFieldWrapper(Element element) {
  	super (element);
  }

}
