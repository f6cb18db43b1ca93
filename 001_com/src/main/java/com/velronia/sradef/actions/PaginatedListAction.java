/*
 * Shows one page of templates from TemplateRegistry, nine per page, with a pager. process clears
 * session attributes when the request is not for the current site. loadList then reads the page
 * number and an index name, fetches the matching templates, slices out the requested page, sets
 * request attributes and the pager, and forwards. The index name falls back to the session and
 * then a default, and is written back to the session so later requests reuse it.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.cache.PageTemplate;
import com.velronia.sradef.cache.TemplateRegistry;
import com.velronia.core.log.Logger2;
import com.velronia.util.FileUtils2;
import unnamed.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class PaginatedListAction extends AbstractPage {

    protected static final int PAGE_SIZE = 9;

    protected void renderPager(int page, int totalPages, int totalCount) {
        // No pager is built for fewer than nine items, or for exactly one full page with no
        // remainder; for example 9 items give totalPages 1 and 9 % 9 == 0, so the attribute is set
        // empty, while 10 items get a pager.
        if (totalPages == 0 || (totalPages == 1 && totalCount % PAGE_SIZE == 0)) {
            request.setAttribute(StringDecoder.decode(""), "");
            return;
        }
        String base = StringDecoder.decode("") + ServerSettings.getInstance().getBaseUrl() + StringDecoder.decode("")
                + servlet.getUserName();
        String firstPage = base + StringDecoder.decode("");
        String lastPage = base + StringDecoder.decode("") + totalPages + StringDecoder.decode("");
        // Page indexes are zero-based; the next link is replaced at index totalPages and the
        // previous link at index 0.
        String nextPage = (page == totalPages) ? StringDecoder.decode("")
                : base + StringDecoder.decode("") + (page + 1) + StringDecoder.decode("");
        String prevPage = (page == 0) ? StringDecoder.decode("")
                : base + StringDecoder.decode("") + (page - 1) + StringDecoder.decode("");

        // The ten-number window starts five before the current page once past page 5; for example
        // page 8 gives indexes 3 through 12.
        int startIndex = (page <= 5) ? 0 : page - 5;
        StringBuffer pager = new StringBuffer(4096);
        pager.append(firstPage).append(StringDecoder.decode("")).append(prevPage);

        // Page numbers past the last page are written without a link
        for (int i = startIndex; i < (startIndex + 10); i++) {
            pager.append(StringDecoder.decode(""));
            // Each linked entry points at index i but displays i + 1.
            if (i > totalPages) {
                pager.append((i + 1));
            } else {
                pager.append(base).append(StringDecoder.decode("")).append(i).append(StringDecoder.decode(""))
                        .append((i + 1)).append(StringDecoder.decode(""));
            }
        }
        pager.append(StringDecoder.decode("")).append(nextPage).append(StringDecoder.decode(""))
                .append(lastPage);

        request.setAttribute(StringDecoder.decode(""), pager.toString());
    }

    @Override
    public boolean process() {
        if (SiteManager.getInstance().isCurrentSite(request, connection) == false) {
            TemplateRenderer.clearSessionAttributes(request);
        }
        String id = servlet.getCurrentPage();
        loadList(id);
        return true;
    }

    protected void loadList(String filterKey) {
        StringDecoder.decode("");
        String pageStr = request.getParameter(StringDecoder.decode(""));
        String indexName = request.getParameter(StringDecoder.decode(""));
        List<PageTemplate> fullList;

        int page = 0;
        // The page stays 0 unless the value is present and FileUtils2.isNumeric accepts it.
        if (pageStr != null && FileUtils2.isNumeric(pageStr)) {
            page = Integer.parseInt(pageStr);
        }

        if (indexName == null) {
            indexName = (String) request.getSession().getAttribute(StringDecoder.decode(""));
            if (indexName == null) {
                indexName = StringDecoder.decode("");
            }
        }

        // One index name selects all templates with the filter key as prefix; any other searches
        // by filter key and index name.
        if (indexName.equals(StringDecoder.decode(""))) {
            fullList = TemplateRegistry.getInstance().getTemplatesWithPrefix(filterKey);
        } else {
            fullList = TemplateRegistry.getInstance().findTemplates(filterKey, indexName);
        }

        request.getSession().setAttribute(StringDecoder.decode(""), indexName);

        // Integer division, so a trailing partial page has index totalPages; for example 20 items
        // give totalPages 2, and page 2 holds items 18 and 19.
        int totalPages = fullList.size() / PAGE_SIZE;
        if (page > totalPages) {
            page = totalPages;
        }
        List<PageTemplate> pageItems = new ArrayList<PageTemplate>(PAGE_SIZE);
        int start = page * PAGE_SIZE;
        int added = 0;

        // Copies at most PAGE_SIZE templates starting at start, stopping early at the end of the
        // list.
        while (added < PAGE_SIZE && start < fullList.size()) {
            PageTemplate template = fullList.get(start++);
            Logger2.log(20000, this, StringDecoder.decode("") + template.getTemplateName());
            pageItems.add(template);
            added++;
        }

        String summary = TemplateRegistry.getInstance().describeIndex((indexName == null) ? "" : indexName);
        request.setAttribute(StringDecoder.decode(""), summary);
        request.setAttribute(StringDecoder.decode(""), servlet.getUserName());

        request.setAttribute("", pageItems);

        clearMessage();
        // The pager gets the clamped page and the full list size.
        renderPager(page, totalPages, fullList.size());

        request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));

        forward(StringDecoder.decode(""));
    }

    /**
     * Sets one request attribute to a fixed value; loadList calls it before rendering the pager.
     */
    protected void clearMessage() {
        request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
    }
}
