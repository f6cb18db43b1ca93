/*
 * Binds the session to the site record found by an id, then forwards to a target named in the
 * request. Both parameters are required. A key that loadByKey finds is stored as the session site
 * before forwarding, a key it does not find is logged and reported, and a database error gets a
 * server error.
 */
package com.velronia.sradef.actions;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.db.BackupRecord;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.auth.AbstractPage;
import unnamed.StringDecoder;

import java.sql.SQLException;

/**
 * Selects the site record for the given id and forwards to the requested target.
 */
public class ServerRegistrar extends AbstractPage {

    @Override
    public boolean process() {
        String cid = request.getParameter(StringDecoder.decode(""));
        String target = request.getParameter(StringDecoder.decode(""));
        // Either parameter missing ends the request here, with an empty second argument to
        // showError.
        if (cid == null || target == null) {
            showError(StringDecoder.decode(""), "");
            return true;
        }

        BackupRecord record = new BackupRecord(connection);
        try {
            if (record.loadByKey(cid)) {
                SiteManager.getInstance().setSessionSite(request, record);
                // Forwarding after setSessionSite lets the target read the new site from the
                // session.
                servlet.forwardTo(target, request, response);
            } else {
                Logger2.log(40000, this, StringDecoder.decode("")
                        + cid + StringDecoder.decode(""));
                showError(StringDecoder.decode(""),
                        StringDecoder.decode(""));
            }
        } catch (SQLException e) {
            Logger2.log(40000, this, e.getMessage(), e);
            sendServerError();
        }

        return true;

    }

}
