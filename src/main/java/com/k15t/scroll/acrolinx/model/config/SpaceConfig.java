/*
 * Per-space settings that ConfigurationManager reads with Gson: an enabled flag and a map from
 * language key to guidance profile ID.
 */
package com.k15t.scroll.acrolinx.model.config;

import java.util.HashMap;
import java.util.Map;

public class SpaceConfig {

    private boolean enabledInSpace;
    private Map<String, String> guidanceProfileIds = new HashMap<>();


    public boolean isEnabledInSpace() {
        return enabledInSpace;
    }

    public Map<String, String> getGuidanceProfileIds() {
        return guidanceProfileIds;
    }

    /**
     * Null when the language has no entry in this space.
     */
    public String getGuidanceProfileId(String language) {
        return guidanceProfileIds.get(language);
    }

}
