// Stand-in for SAL.
package com.atlassian.sal.api.pluginsettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginSettings {

    private final Map<String, Object> settings = new ConcurrentHashMap<>();

    public Object get(String key) {
        return settings.get(key);
    }

    /**
     * Any type kept; SAL restricts value types.
     */
    public void put(String key, Object value) {
        settings.put(key, value);
    }
}
