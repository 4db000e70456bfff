// Stand-in for Confluence.
package com.atlassian.confluence.user;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UserAccessor {

    private final Map<String, ConfluenceUser> users = new ConcurrentHashMap<>();
    private final Set<List<String>> memberships = ConcurrentHashMap.newKeySet();

    public ConfluenceUser createUser(String name) {
        return users.computeIfAbsent(name, ConfluenceUser::new);
    }

    public ConfluenceUser getUserByName(String name) {
        return users.get(name);
    }

    public void addMembership(String groupName, String userName) {
        memberships.add(List.of(groupName, userName));
    }

    /**
     * Only pairs added here count; Confluence looks groups up in its user directories.
     */
    public boolean hasMembership(String groupName, String userName) {
        return memberships.contains(List.of(groupName, userName));
    }
}
