/*
 * Logger subclass whose no-argument constructor passes one fixed name to log4j's Logger
 * constructor.
 */
package com.velronia.perflog;

import org.apache.log4j.Logger;

import unnamed.StringDecoder;

public class PerfLogger extends Logger {

    public PerfLogger() {
        super(StringDecoder.decode(""));
    }
}
