/*
 * Wraps an existing DOM element in a GWT Hidden widget that can later be re-pointed to another
 * element.
 */
package com.velronia.filedialog;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Hidden;

public class ElementHiddenField extends Hidden {

	public ElementHiddenField(Element element) {
		super(element);
	}
	
	public void attachToElement( Element element )
	{
		this.setElement ( element ) ;
	}
}
