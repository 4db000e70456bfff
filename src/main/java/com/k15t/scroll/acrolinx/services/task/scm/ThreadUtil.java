/*
 * Sets up and clears the per-thread Confluence and Struts state that code running outside a normal
 * web request needs. setupThreadLocals fills in the action context, authenticated user, servlet
 * request and request cache. cleanupThreadLocals resets each of these to null. Both must be called
 * on the same thread, because every value is thread-local.
 */
package com.k15t.scroll.acrolinx.services.task.scm;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.RequestCacheThreadLocal;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.opensymphony.xwork2.ActionContext;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class ThreadUtil {

    public static void setupThreadLocals(ConfluenceUser remoteUser, HttpServletRequest request, Map requestCache) {
        // Set required values in the thread

        ActionContext.setContext(new ActionContext(new HashMap<>()));
        AuthenticatedUserThreadLocal.set(remoteUser);

        // make the request available to the servlet contexts
        ServletActionContext.setRequest(request);
        ServletContextThreadLocal.setRequest(request);

        RequestCacheThreadLocal.setRequestCache(requestCache);
    }

    public static void cleanupThreadLocals() {
        // Cleanup thread

        AuthenticatedUserThreadLocal.set(null);

        ServletActionContext.setRequest(null);
        ServletContextThreadLocal.setRequest(null);
        ActionContext.setContext(null);

        RequestCacheThreadLocal.setRequestCache(null);
    }

}
