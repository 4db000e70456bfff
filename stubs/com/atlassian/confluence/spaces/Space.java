// Stand-in for Confluence's Space.
package com.atlassian.confluence.spaces;

public record Space(String key) {
}
