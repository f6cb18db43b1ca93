/*
 * Counts how many entries the request tracker holds for each key under the current site path, then
 * hands the entries and the formatted counts to a view through request attributes. process builds
 * a Hashtable of counts, and formatCounts turns each count into a display string. The first
 * attribute depends on whether the site path is null or empty.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.util.RequestTracker;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.util.TextLookup;
import com.velronia.sradef.auth.AbstractPage;
import unnamed.StringDecoder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class CountSummaryAction extends AbstractPage {

    @Override
    public boolean process() {
        String site_path = SiteManager.getInstance().getSitePath(request);
        // Tallies occurrences per key, e.g. keys a, b, a give a→2 and b→1. Integer is immutable,
        // so each increment stores a new object. Entry keys must be non-null, since Hashtable
        // throws NullPointerException on a null key.
        List<CountEntry> list = RequestTracker.getInstance().findByKey(site_path);

        // compute summary
        Hashtable<String, Integer> hash = new Hashtable<String, Integer>(23);
        for (int i = 0; i < list.size(); i++) {
            Integer val = hash.get(list.get(i).key);
            if (val == null) {
                val = new Integer(1);
            } else {
                val = new Integer(val.intValue() + 1);
            }
            hash.put(list.get(i).key, val);
        }

        // When the site path is null or empty this attribute gets a decoded value; otherwise it
        // gets the empty string.
        request.setAttribute(StringDecoder.decode(""), ((site_path == null || site_path.length() == 0) ? StringDecoder.decode(""): ""));
        request.setAttribute(StringDecoder.decode(""), list);
        request.setAttribute(StringDecoder.decode(""), formatCounts(hash));
        request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
        forward(StringDecoder.decode(""));
        return true;
    }

    /**
     * Produces one display string per counted key: decoded text, the count, more decoded text,
     * then the TextLookup text for that key. Hashtable enumeration order is unspecified, so the
     * view cannot rely on the order of entries.
     */
    private Hashtable<String, String> formatCounts(Hashtable<String, Integer> hash) {
        Hashtable<String, String> hash2 = new Hashtable<String, String>(hash.size());
        for (Enumeration<String> e = hash.keys(); e.hasMoreElements();) {
            String key = e.nextElement();
            String new_val = new StringBuilder().append(StringDecoder.decode("")).append(hash.get(key).toString()).append(StringDecoder.decode("")).append(TextLookup.getInstance().lookup(key)).toString();
            hash2.put(key, new_val);
        }
        return hash2;
    }

}
