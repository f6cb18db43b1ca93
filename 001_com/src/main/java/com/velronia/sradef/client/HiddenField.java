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

}
