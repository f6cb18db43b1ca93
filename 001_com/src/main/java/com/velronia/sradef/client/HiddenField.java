package com.velronia.sradef.client;

import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Hidden;

public class HiddenField extends Hidden {

    public HiddenField(Element e) {
        super(e);
    }

    public void replaceElement(Element newElement) {
        setElement(newElement);
    }


	/** Binds the element to an existing element in DOM. The 
	 * element becomes the element of the Hidden field
	 * @param elem
	 */
	public void bindElement(Element elem) {
		setElement(elem);
	}

}
