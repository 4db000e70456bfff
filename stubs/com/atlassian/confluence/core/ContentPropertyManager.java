// Stand-in for Confluence.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.AbstractPage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentPropertyManager {

    /**
     * Memory only, unlike Confluence, which persists properties in its database.
     */
    private final Map<String, String> properties = new ConcurrentHashMap<>();

    public String getStringProperty(AbstractPage page, String key) {
        return properties.get(page.getId() + ":" + key);
    }

    public void setStringProperty(AbstractPage page, String key, String value) {
        properties.put(page.getId() + ":" + key, value);
    }
}
