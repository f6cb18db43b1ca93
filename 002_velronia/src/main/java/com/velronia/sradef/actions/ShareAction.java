/*
 * Finds one RecordEntry for the current site alias by an entry id and sends mail about it.
 * sendMail gets the record's note as its first argument and a subject ending in the record's code.
 * A missing id redirects home, and a missing alias or no matching record forwards with a message.
 * SQL or mail errors are logged and forward to the error page.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.records.RecordEntry;
import com.velronia.sradef.records.ReleasingRecordList;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TemplateRenderer;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.sql.SQLException;

public class ShareAction extends BaseHandler {

    @Override
    public boolean checkAccess() {

        String entryId = request.getParameter(StringDecoder.decode(""));
        if (entryId == null || entryId.length() == 0) {
            redirectHome();
            return true;
        }
        removeEntry(entryId);
        return true;
    }

    private void removeEntry(String entryId) {

        String v = SiteManager.getInstance().getSiteAlias(request);
        if (v == null || v.trim().length() == 0) {
            forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        ReleasingRecordList list = new ReleasingRecordList(connection);
        try {
            // The filter joins the wrapped alias with the entry id, whose single quotes are
            // doubled first. Only the current row is used, even when several rows match.
            int count = list.loadWhere(TemplateRenderer.wrapValue(v) + StringDecoder.decode("") + entryId.replace("'", "''") + "");
            if (count == 0) {
                forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
                return;
            }
            RecordEntry entry = list.current();
            sendNotification(v, entry);
        } catch (SQLException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
            forwardToErrorPage();
        }
    }

    private void sendNotification(String url, RecordEntry entry) {

        String msg = StringDecoder.decode("");
        String subj = StringDecoder.decode("") + entry.getCode();
        // The mail helper from loadMailConfig gets a fixed sender and recipient before sending. On
        // success the forwarded message quotes the record's note.
        EmailValidator emailval = loadMailConfig();
        emailval.setSender(StringDecoder.decode(""));
        emailval.setRecipient(StringDecoder.decode(""));
        try {
            emailval.sendMail(entry.getNote(), "", "", msg, subj); //$NON-NLS-1$ //$NON-NLS-2$
            forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode("") + entry.getNote() + StringDecoder.decode(""));
        } catch (ErrorCodeException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
            forwardToErrorPage();
        }
    }

    private void redirectHome() {
        forwardOrRedirect(StringDecoder.decode(""));
    }
}
