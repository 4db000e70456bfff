// Stand-in for Confluence's PageManager: the latest saved version of each page, in memory.
package com.atlassian.confluence.pages;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageManager {

    private final Map<Long, AbstractPage> pages = new ConcurrentHashMap<>();

    public void saveContentEntity(AbstractPage page) {
        pages.put(page.getId(), page);
    }

    public AbstractPage getPage(long id) {
        return pages.get(id);
    }

    public AbstractPage getAbstractPage(long id) {
        return getPage(id);
    }
}
