/*
 * Global settings as parsed by Gson: the checking server's base URL, the groups whose members may
 * use the integration, a fallback guidance profile and default profiles per language key.
 */
package com.k15t.scroll.acrolinx.services.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class IntegrationConfig {

    private String serverUrl;
    private List<String> userGroups = new ArrayList<>();
    private String defaultGuidanceProfileId;
    private Map<String, String> languageDefaultGuidanceProfiles = new HashMap<>();


    /**
     * Only the server URL counts: null, empty or whitespace-only makes the configuration invalid,
     * whatever the other fields hold.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(serverUrl);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public List<String> getUserGroups() {
        return userGroups;
    }

    public String getDefaultGuidanceProfileId() {
        return defaultGuidanceProfileId;
    }

    public Map<String, String> getLanguageDefaultGuidanceProfiles() {
        return languageDefaultGuidanceProfiles;
    }

}
