package com.k15t.scroll.acrolinx.services.task.scm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.RequestCacheThreadLocal;
import com.atlassian.core.filters.ServletContextThreadLocal;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.struts2.ServletActionContext;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class ThreadUtilTest {

    @Test
    void bindsAndClearsTheThreadLocals() {
        ConfluenceUser user = new ConfluenceUser("editor");
        MockHttpServletRequest request = new MockHttpServletRequest();
        Map<String, Object> cache = Map.of();
        ThreadUtil.setupThreadLocals(user, request, cache);
        assertEquals(Arrays.asList(user, request, request, cache), threadLocals());
        ThreadUtil.cleanupThreadLocals();
        assertEquals(Arrays.asList(null, null, null, null), threadLocals());
    }

    private static List<Object> threadLocals() {
        return Arrays.asList(AuthenticatedUserThreadLocal.get(), ServletActionContext.getRequest(),
                ServletContextThreadLocal.getRequest(), RequestCacheThreadLocal.getRequestCache());
    }
}
