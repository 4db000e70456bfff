// Stand-in for atlassian-plugins.
package com.atlassian.plugin;

public class PluginAccessor {
}
