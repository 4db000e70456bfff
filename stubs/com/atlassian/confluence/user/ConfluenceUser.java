// Stand-in for Confluence's ConfluenceUser.
package com.atlassian.confluence.user;

public record ConfluenceUser(String name) {

    public String getName() {
        return name;
    }
}
