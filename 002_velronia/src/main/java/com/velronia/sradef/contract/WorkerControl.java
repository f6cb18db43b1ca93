package com.velronia.sradef.contract;

/**
 * Lifecycle contract for a worker: stop, reset, flush, change the log level and close.
 */
public interface WorkerControl
{

    void stop();

    void reset();

    void flush();

    void setLevel(int logLevel);

    void close();
}
