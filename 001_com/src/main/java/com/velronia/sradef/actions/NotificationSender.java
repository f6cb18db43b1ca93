/*
 * Sends a notification mail for one registration of the current site. process forwards to a
 * default view when no id is given. Otherwise, processRequest checks the site path, loads the
 * registration records that match a filter built from the site and the id, and hands the current
 * record to sendEmail. sendEmail mails to the record's code and shows a message naming it.
 * Database and mail failures are logged and answered with a server error.
 */
package com.velronia.sradef.actions;

import com.velronia.errors.AppException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.db.RecordList;
import com.velronia.sradef.db.RegistrationRecord;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.auth.AbstractPage;
import unnamed.StringDecoder;

import java.sql.SQLException;

/**
 * Looks up a registration of the current site and sends a notification mail for it.
 */
public class NotificationSender extends AbstractPage {

    private void processRequest(String id) {

        String site;
        // A null or blank site path ends the request with an error before the database is touched.
        if ((site = SiteManager.getInstance().getSitePath(request)) == null
                || site.trim().length() == 0) {
            showError(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        RecordList rl = new RecordList(connection);
        try {
            int count;
            // The where clause joins the filtered site with the id; each single quote in the id is
            // doubled, so a'b becomes a''b, as SQL string literals require.
            if ((count = rl.loadWhere(TemplateRenderer.filterUrl(site)
                    + StringDecoder.decode("") + id.replace("'", "''") + "")) == 0) {
                showError(StringDecoder.decode(""), StringDecoder.decode(""));
                return;
            }
            // Only the current record is mailed, even when count is greater than one.
            RegistrationRecord record = rl.current();

            sendEmail(site, record);

        } catch (SQLException e) {
            Logger2.log(40000, this, e.getMessage(), e);
            sendServerError();
        }

    }

    private void forwardToDefault() {
        forwardTo(StringDecoder.decode(""));
    }

    private void sendEmail(String site, RegistrationRecord record) {
        String subject = StringDecoder.decode("");
        // The body is a decoded prefix followed by the record's limit value.
        String body = StringDecoder.decode("") + record.getLimit();
        EmailValidator mimeParser = loadMailConfig();
        mimeParser.setSubject(StringDecoder.decode(""));
        mimeParser.setFrom(StringDecoder.decode(""));
        try {
            // record.getCode() is the first argument to send and is echoed in the success message
            // below.
            mimeParser.send(record.getCode(), "", "", subject, body);
            // showError also serves here to display the success message.
            showError(StringDecoder.decode(""), StringDecoder.decode("")
                    + record.getCode() + StringDecoder.decode(""));
        } catch (AppException ae) {
            Logger2.log(40000, this, ae.getMessage(), ae);
            sendServerError();
        }
    }

    @Override
    public boolean process() {
        String id = request.getParameter(StringDecoder.decode(""));
        if (id == null || id.length() == 0) {
            forwardToDefault();
        } else {
            processRequest(id);
        }
        return true;
    }
}
