package com.velronia.wefmanager.listing;

import com.velronia.cifs.CifsHolder;

/**
 * One network share mount, as the network share page lists it.
 */
public class WrappedRequest {

	private final CifsHolder holder;

	public WrappedRequest(CifsHolder holder) {
		this.holder = holder;
	}
}
