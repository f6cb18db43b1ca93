/*
 * Shows a paged listing for an id parameter. Numeric ids are resolved with NamedRecord.findById
 * and other ids with TemplateRenderer.loadPageRecord. TemplateRenderer then fills a content list
 * and builds an HTML fragment, and both are forwarded to a view. process reads the parameters and
 * supplies a default page size; handleRequest validates them and resolves the record; renderResult
 * fills the request attributes and chooses the view.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.db.NamedRecord;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.sql.SQLException;
import java.util.ArrayList;

public class ReportAction extends AbstractPage {

    /**
     * The page size is parsed before the id is checked, so a non-numeric size shows its message
     * even when the id is also missing.
     */
    private void handleRequest(String id_str, String result_per_page) {

        int results_per_page;
        try {
            results_per_page = Integer.parseInt(result_per_page);
        } catch (NumberFormatException e) {
            showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        if (id_str == null) {
            showMessage(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return;
        }

        ReportAction ref = this;

        // the site path is only used when the API is enabled; an empty one counts as none
        String site_path = null;
        // The site path is read only when the API is enabled; getSitePath must return non-null
        // here because its length is taken.
        if (ServerSettings.getInstance().getApiEnabled()) {
            site_path = SiteManager.getInstance().getSitePath(ref.request);
            if (site_path.length() == 0) {
                site_path = null;
            }
        }

        NamedRecord record = null;
        try {
            // The inner catch uses NumberFormatException to choose the lookup: "42" goes to
            // findById(42), and "about" goes to loadPageRecord. An SQLException from either route
            // reaches the outer handler. An unknown numeric id leaves record null.
            try {
                int value = Integer.parseInt(id_str);
                record = new NamedRecord(connection);
                if (!record.findById(value)) { // if id could not be found in the database
                    record = null;
                }
            } catch (NumberFormatException e) { // not a number, look the record up by the given value
                record = new TemplateRenderer().loadPageRecord(connection, id_str, site_path);
            }
        } catch (SQLException e) {
            Logger2.error(40000, this, e.getMessage(), e);
            showError();
            return;
        }

        renderResult(record, results_per_page, site_path, id_str);
    }

    @Override
    public boolean process() {

        String id_str = request.getParameter(StringDecoder.decode(""));
        String result_per_page = request.getParameter(StringDecoder.decode(""));
        // A missing page-size parameter falls back to a decoded default, so handleRequest never
        // parses null.
        if (result_per_page == null) {
            result_per_page = StringDecoder.decode("");
        }
        handleRequest(id_str, result_per_page);
        return true;
    }

    private void renderResult(NamedRecord record, int results_per_page, String site_path, String url) {

        ReportAction ref = this;
        ArrayList content_list = new ArrayList(100);
        // An unknown numeric id also ends up here, since record is null and the id is non-empty.
        // The view receives an empty list and an empty label.
        if (record == null && url != null && url.length() > 0) { // if a non-numeric id was supplied and nothing was found
            ref.request.setAttribute(StringDecoder.decode(""), content_list);
            ref.request.setAttribute(StringDecoder.decode(""), "");
            forward(StringDecoder.decode(""));
            return;
        }

        TemplateRenderer render_util = new TemplateRenderer();
        // storePageEntries fills content_list; a false result shows the generic error and nothing
        // is forwarded.
        boolean status = render_util.storePageEntries(connection, content_list, record, results_per_page, site_path, url);
        if (status == false) {
            showError();
            return;
        }

        // record can only be null here when the id was an empty string, which skips the short path
        // above; the label is then empty.
        if (record == null) {
            ref.request.setAttribute(StringDecoder.decode(""), "");
        } else {
            ref.request.setAttribute(StringDecoder.decode(""), record.getLabel());
        }
        ref.request.setAttribute(StringDecoder.decode(""), content_list);

        // The HTML fragment is built after the list is stored and is passed to the view as its own
        // attribute.
        String html_slice = render_util.buildOutputHtml(connection, record, url, site_path);
        ref.request.setAttribute(StringDecoder.decode(""), html_slice);
        forward(StringDecoder.decode(""));
    }

}
