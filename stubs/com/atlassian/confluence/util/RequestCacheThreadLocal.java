// Stand-in for Confluence.
package com.atlassian.confluence.util;

import java.util.Map;

public class RequestCacheThreadLocal {

    private static final ThreadLocal<Map> requestCache = new ThreadLocal<>();

    public static Map getRequestCache() {
        return requestCache.get();
    }

    public static void setRequestCache(Map cache) {
        requestCache.set(cache);
    }
}
