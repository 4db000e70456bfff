// Stand-in for Confluence's ContentPropertyManager, in memory; synchronized for the check workers.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.AbstractPage;

import java.util.HashMap;
import java.util.Map;

public class ContentPropertyManager {

    private final Map<String, String> properties = new HashMap<>();

    public synchronized String getStringProperty(AbstractPage page, String key) {
        return properties.get(page.getId() + ":" + key);
    }

    public synchronized void setStringProperty(AbstractPage page, String key, String value) {
        properties.put(page.getId() + ":" + key, value);
    }
}
