// Stand-in for Confluence.
package com.atlassian.confluence.spaces;

public record Space(String key) {
}
