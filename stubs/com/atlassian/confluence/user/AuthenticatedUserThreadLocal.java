// Stand-in for Confluence.
package com.atlassian.confluence.user;

public class AuthenticatedUserThreadLocal {

    private static final ThreadLocal<ConfluenceUser> user = new ThreadLocal<>();

    public static ConfluenceUser get() {
        return user.get();
    }

    public static void set(ConfluenceUser confluenceUser) {
        user.set(confluenceUser);
    }

    public static String getUsername() {
        return get() == null ? null : get().getName();
    }
}
