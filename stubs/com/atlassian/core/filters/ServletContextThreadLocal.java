// Stand-in for atlassian-core.
package com.atlassian.core.filters;

import javax.servlet.http.HttpServletRequest;

public class ServletContextThreadLocal {

    private static final ThreadLocal<HttpServletRequest> request = new ThreadLocal<>();

    public static HttpServletRequest getRequest() {
        return request.get();
    }

    public static void setRequest(HttpServletRequest httpServletRequest) {
        request.set(httpServletRequest);
    }
}
