package com.velronia.wefmanager.upload;

import com.velronia.w.callbacks.FileAcceptor;

/**
 * Lets {@link FileUploader} find out whether an upload should stop.
 */
public interface Cancellable extends FileAcceptor {
	public boolean isCancelled();
}
