// Stand-in for atlassian-plugins' PluginAccessor.
package com.atlassian.plugin;

public class PluginAccessor {
}
