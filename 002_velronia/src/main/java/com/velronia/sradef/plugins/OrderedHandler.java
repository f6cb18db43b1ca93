package com.velronia.sradef.plugins;

import com.velronia.sradef.auth.BaseHandler;

/**
 * OrderedHandlers are handlers that come with an order.
 *
 */
public abstract class OrderedHandler extends BaseHandler {
		
	public abstract int getOrder();
}
