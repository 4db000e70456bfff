// Stand-in for Confluence.
package com.atlassian.confluence.web.context;

import com.atlassian.core.filters.ServletContextThreadLocal;

import javax.servlet.http.HttpServletRequest;

public class StaticHttpContext {

    public HttpServletRequest getRequest() {
        return ServletContextThreadLocal.getRequest();
    }
}
