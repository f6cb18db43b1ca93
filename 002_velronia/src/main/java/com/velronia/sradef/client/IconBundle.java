/*
 * Declares eighteen icon accessors for GWT's ImageBundle generator, which combines the images into
 * one composite image; each method returns a prototype that callers turn into an Image widget or
 * HTML, and each image is matched to its method by name.
 */
package com.velronia.sradef.client;

import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.ImageBundle;

public interface IconBundle extends ImageBundle {
	AbstractImagePrototype iconK();
	AbstractImagePrototype iconA();
	AbstractImagePrototype iconB();
	AbstractImagePrototype iconL();
	AbstractImagePrototype iconG();
	AbstractImagePrototype iconLIcon();
	AbstractImagePrototype iconKUpper();
	AbstractImagePrototype iconJUpper();
	AbstractImagePrototype iconH();
	AbstractImagePrototype iconCUpper();
	AbstractImagePrototype iconMUpper();
	AbstractImagePrototype iconBUpper();
	AbstractImagePrototype iconIUpper();
	AbstractImagePrototype iconDUpper();
	AbstractImagePrototype iconAUpper();
	AbstractImagePrototype iconD();
	AbstractImagePrototype iconJ();
	AbstractImagePrototype iconE();
}
