// Stand-in for atlassian-plugins.
package com.atlassian.plugin.web.model;

import com.atlassian.plugin.PluginAccessor;

public abstract class AbstractWebPanel {

    /**
     * Ignores the accessor, which the library keeps.
     */
    protected AbstractWebPanel(PluginAccessor pluginAccessor) {
    }
}
