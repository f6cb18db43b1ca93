/*
 * Page base for plugins; subclasses must supply an integer priority.
 */
package com.velronia.sradef.mapping;

import com.velronia.sradef.auth.AbstractPage;

public abstract class PluginBase extends AbstractPage {

	public abstract int getPriority();
}
