/*
 * Shows and saves the fields of a TrackedRecord located by a URL parameter. process calls
 * createRecord when no action parameter is given. createRecord finds the record through
 * TemplateRenderer.findPageGroup for the site path, fills request attributes and option markup
 * from a ColumnListQuery, and forwards. A matching action value calls updateRecord instead, which
 * copies three request parameters onto the record and saves it.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.db.ColumnListQuery;
import com.velronia.sradef.db.TrackedRecord;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.util.SiteManager;
import unnamed.StringDecoder;

import java.sql.SQLException;
import java.util.List;

public class RecordEditAction extends AbstractPage {

    /**
     * Builds option markup from the column values for the site path; a null or empty result leaves
     * the attribute unset.
     */
    private void loadOptions(String existing) {
        String siteIndex = SiteManager.getInstance().getSitePath(request);
        ColumnListQuery query = new ColumnListQuery(connection);
        List<String> surnames = query.queryStrings(siteIndex);
        
        if ( surnames == null || surnames.size() == 0 ) {
            return; 
        }
        
        StringBuffer buff = new StringBuffer(512);
        buff.append(StringDecoder.decode(""));
        for ( int i=0; i<surnames.size(); i++ ) {
            if ( surnames.get(i) == null ) {
                continue;
            }
            // Each value is written twice between fixed pieces, and null entries are skipped
            // above.
            buff.append(StringDecoder.decode("") + surnames.get(i) + StringDecoder.decode("") + surnames.get(i) + StringDecoder.decode(""));
        }
        request.setAttribute(StringDecoder.decode(""), buff.toString());
    }
    
    private void createRecord(String url) {
        // A null url or a record that cannot be found ends in showError and returns before any
        // attribute is set.
        if ( url == null ) {
            showError(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return;
        }
        
        String siteIndex = SiteManager.getInstance().getSitePath(request);
        
        TemplateRenderer renderer = new TemplateRenderer();
        TrackedRecord item = renderer.findPageGroup(connection, url, siteIndex);
        if (item == null) {
            showError(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return;
        }
        // The record's surname is passed to loadOptions, and the options are loaded before the
        // record's own attributes are set.
        loadOptions(item.getSurname());
        request.setAttribute(StringDecoder.decode(""), item.getAddress());
        request.setAttribute(StringDecoder.decode(""), item.getEmail());
        request.setAttribute(StringDecoder.decode(""), item.getRegion());
        request.setAttribute(StringDecoder.decode(""), item.getSurname());
        forward(StringDecoder.decode(""));
    }

    private void updateRecord(String url) {
        if (url == null) {
            showError(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return;
        }
        String siteIndex = SiteManager.getInstance().getSitePath(request);

        TemplateRenderer renderer = new TemplateRenderer();
        TrackedRecord item = renderer.findPageGroup(connection, url, siteIndex);
        if (item == null) {
            showError(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return;
        }

        // Parameters are copied as read, so a missing one is passed to its setter as null.
        String email = request.getParameter(StringDecoder.decode(""));
        String region = request.getParameter(StringDecoder.decode(""));
        String surname = request.getParameter(StringDecoder.decode(""));

        item.setEmail(email);
        item.setRegion(region);
        item.setSurname(surname);

        // On success the url is stored as an attribute and display runs; on SQLException the error
        // is logged at level 40000 and the no-argument showError runs.
        try {
            item.update();
            request.setAttribute(StringDecoder.decode(""), url);
            display(StringDecoder.decode(""));
        } catch (SQLException e) {
            Logger2.log(40000, this, e.getMessage(), e);
            showError();
        }
    }

    @Override
    public boolean process() {
        String url = request.getParameter("");
        String action = request.getParameter(StringDecoder.decode(""));

        // No action parameter opens the record; a matching value saves it; any other value returns
        // true without calling either method.
        if (action == null) {
            createRecord(url);
        } else if (action.equals(StringDecoder.decode(""))) {
            updateRecord(url);
        }

        return true;
    }
}
