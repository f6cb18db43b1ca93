package com.velronia.sradef.plugins;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.velronia.sradef.records.Backup;

public class RequestListenerRegistryTest {
    @Test
    public void eachFireReachesItsOwnListenerMethod() throws Exception {
        final List<String> calls = new ArrayList<String>();
        RequestListenerRegistry registry = RequestListenerRegistry.getInstance();
        registry.addListener(new RequestListener() {
            public void beforeRequest(String table, boolean readOnly, Connection connection, HttpServletRequest request) {
                calls.add("before " + table);
            }
            public void afterSave(Connection connection, HttpServletRequest request, Backup oldRec, Backup newRec,
                    String remoteHost, String user, String function, String description, String table) {
            }
            public void afterRequest(String table, boolean readOnly, Connection connection, HttpServletRequest request) {
                calls.add("after " + table);
            }
        });
        registry.fireBeforeRequest("t", true, null, null);
        registry.fireAfterRequest("t", false, null, null);
        assertEquals("[before t, after t]", calls.toString());
    }
}
