// Stand-in for SAL.
package com.atlassian.sal.api.pluginsettings;

public class PluginSettingsFactory {

    private final PluginSettings globalSettings = new PluginSettings();

    /**
     * Same in-memory object; SAL's settings persist.
     */
    public PluginSettings createGlobalSettings() {
        return globalSettings;
    }
}
