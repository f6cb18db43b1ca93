package com.velronia.transfer2;

/**
 * Be forewarned that without an event inheritance hierarchy, adding a new event to this interface
 * will break existing code.
 */
public interface ProgressListener {
    void reportProgress(long completed);
    void reportTotal(long totalBytes);
    void onCancel();
    void onRetry(int attempt);
    boolean isCancelled();
    void onComplete();
    void reportSent(long sent);
    void reportReceived(long received);
    void reportWritten(long written);
    void reportSkipped(long skipped);
}
