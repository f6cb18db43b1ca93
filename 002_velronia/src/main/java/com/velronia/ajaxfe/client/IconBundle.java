/*
 * GWT ClientBundle that exposes two image files as ImageResource methods. INSTANCE is built once
 * through GWT.create, and each @Source name is resolved next to this interface at compile time.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface IconBundle extends ClientBundle
{
    public static final IconBundle INSTANCE = GWT.create(IconBundle.class);

    @Source("folder.gif")
    public ImageResource folderIcon() ;

    @Source("searchResults.gif")
    public ImageResource searchResultIcon() ;

}
