package com.velronia.wefmanager.upload;

import com.velronia.callbacks.FileAcceptor;

/**
 * Adds a cancellation query to FileAcceptor; the uploader checks it before each chunk.
 */
public interface Cancelable extends FileAcceptor{
	boolean isCancelled();

}
