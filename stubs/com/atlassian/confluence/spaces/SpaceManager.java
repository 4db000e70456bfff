// Stand-in for Confluence.
package com.atlassian.confluence.spaces;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpaceManager {

    private final Map<String, Space> spaces = new ConcurrentHashMap<>();

    /**
     * Confluence's createSpace also takes name, description and creator.
     */
    public Space createSpace(String key) {
        return spaces.computeIfAbsent(key, Space::new);
    }

    public Space getSpace(String key) {
        return spaces.get(key);
    }
}
