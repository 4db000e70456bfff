// Stand-in for Confluence.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.AbstractPage;

/**
 * Holds only the page; Confluence's event also keeps the original page.
 */
public record PageUpdateEvent(AbstractPage page) {

    public AbstractPage getPage() {
        return page;
    }
}
