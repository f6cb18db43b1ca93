package com.velronia.sradef.client;

import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Hidden;

public class HiddenField extends Hidden {

	public HiddenField(Element elem) {
		super(elem);
	}
	
	/** Binds the element to an existing element in DOM. The 
	 * element becomes the element of the Hidden field
	 * @param elem
	 */
	public void bindElement(Element elem) {
		setElement(elem);
	}

}
