// Stand-in for Confluence.
package com.atlassian.confluence.pages;

import java.util.HashMap;
import java.util.Map;

public class PageManager {

    /**
     * In-memory and synchronized, unlike Confluence's database-backed page manager.
     */
    private final Map<Long, AbstractPage> pages = new HashMap<>();

    public synchronized void saveContentEntity(AbstractPage page) {
        pages.put(page.getId(), page);
    }

    public synchronized AbstractPage getPage(long id) {
        return pages.get(id);
    }

    public AbstractPage getAbstractPage(long id) {
        return getPage(id);
    }
}
