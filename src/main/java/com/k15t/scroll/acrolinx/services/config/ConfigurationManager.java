/*
 * Loads the global integration settings and each space's settings from SAL's global plugin
 * settings, where they are stored as JSON strings. Gson maps them onto IntegrationConfig and
 * SpaceConfig. Every getter reads and parses the stored value again, so a saved change shows up on
 * the next call.
 */
package com.k15t.scroll.acrolinx.services.config;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.gson.Gson;
import com.k15t.scroll.acrolinx.model.config.SpaceConfig;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationManager {

    public static final String CONFIG_KEY = "com.k15t.scroll.scroll-acrolinx.config";
    public static final String SPACE_CONFIG_KEY_PREFIX = "com.k15t.scroll.scroll-acrolinx.space.";

    private static final Gson gson = new Gson();

    @Autowired
    private PluginSettingsFactory pluginSettingsFactory;


    public IntegrationConfig getConfig() {
        return load(CONFIG_KEY, IntegrationConfig.class);
    }

    /** Nothing stored gives an empty config with the plugin disabled. */
    public SpaceConfig loadSpaceConfiguration(String spaceKey) {
        return load(SPACE_CONFIG_KEY_PREFIX + spaceKey, SpaceConfig.class);
    }

    public String getDefaultGuidanceProfileId() {
        return getConfig().getDefaultGuidanceProfileId();
    }

    public Map<String, String> getLanguageDefaultGuidanceProfiles() {
        return getConfig().getLanguageDefaultGuidanceProfiles();
    }

    private <T> T load(String key, Class<T> type) {
        String json = (String) pluginSettingsFactory.createGlobalSettings().get(key);
        // A missing key is parsed as "{}", giving an object with only its field defaults, so
        // callers do not get null here; a stored value that is not a String makes the cast above
        // throw ClassCastException.
        return gson.fromJson(json == null ? "{}" : json, type);
    }

}
