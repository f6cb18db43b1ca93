/*
 * Callback interface whose only method receives a NamedCounter as its result.
 */
package com.velronia.w.callbacks;

import com.velronia.util.NamedCounter;

public interface ResultListener {

	public void onResult(NamedCounter counter);
}
