/*
 * Keeps one shared list of ResponseLogger sinks and forwards each message to them in registration
 * order, prefixed with a timestamp and a fixed separator. logInfo reaches each sink's logDebug,
 * logEvent its logInfo.
 */
package com.velronia.net.server;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a singleton class
 *
 */
public class LogBroadcaster {
    private static LogBroadcaster instance = null;
    private List<ResponseLogger> sinks;

    public void logInfo(String s) {
        s = timestamp() + unnamed.L.m("") + s;
        // One try covers the whole loop, so a sink that throws stops delivery to the sinks after
        // it; the error is logged at level 40000.
        try {
            for (int i = 0; i < sinks.size(); i++) {
                sinks.get(i).logDebug(s);
            }
        } catch (Exception e) {
            Logger2.log(40000, this, e.getMessage(), e);
        }
    }

    public void addSink(ResponseLogger logger) {
        sinks.add(logger);
    }

    private String timestamp() {
        // A matching system property selects raw epoch milliseconds instead of the formatted time.
        if (System.getProperty(unnamed.L.m(""), "").equalsIgnoreCase(unnamed.L.m(""))) {
            return "" + System.currentTimeMillis();
        } else {
            return FileUtils2.formatTimestamp(System.currentTimeMillis());
        }
    }

    public static LogBroadcaster getInstance() {
        if (instance == null) {
            instance = new LogBroadcaster();
        }
        return instance;
    }

    private LogBroadcaster() {
        sinks = new ArrayList<ResponseLogger>(10);
    }

    public void logEvent(String s) {
        s = timestamp() + unnamed.L.m("") + s;
        try {
            for (int i = 0; i < sinks.size(); i++) {
                sinks.get(i).logInfo(s);
            }
        } catch (Exception e) {
            Logger2.log(40000, this, e.getMessage(), e);
        }
    }

}
