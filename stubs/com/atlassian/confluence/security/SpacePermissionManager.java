// Stand-in for Confluence.
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SpacePermissionManager {

    private final Set<List<Object>> granted = ConcurrentHashMap.newKeySet();

    public void savePermission(String permissionType, Space space, ConfluenceUser user) {
        granted.add(Arrays.asList(permissionType, space, user));
    }

    /**
     * Exact grants only; Confluence also honours group and anonymous permissions.
     */
    public boolean hasPermission(String permissionType, Space space, ConfluenceUser user) {
        return granted.contains(Arrays.asList(permissionType, space, user));
    }
}
