package com.velronia.transfer;

/**
 * The asynchronous form of {@link UploadService}, under the name GWT looks for.
 */
public interface UploadServiceAsync extends FileAsyncService {
}
