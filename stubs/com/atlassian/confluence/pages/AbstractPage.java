// Stand-in for Confluence.
package com.atlassian.confluence.pages;

/**
 * A record, unlike Confluence's mutable abstract entity class.
 */
public record AbstractPage(long id, int version, String spaceKey, String title, String body) {

    public long getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getBodyAsString() {
        return body;
    }
}
