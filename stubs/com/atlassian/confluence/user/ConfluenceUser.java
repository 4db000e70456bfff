// Stand-in for Confluence.
package com.atlassian.confluence.user;

/**
 * A record; Confluence's is an interface.
 */
public record ConfluenceUser(String name) {

    public String getName() {
        return name;
    }
}
