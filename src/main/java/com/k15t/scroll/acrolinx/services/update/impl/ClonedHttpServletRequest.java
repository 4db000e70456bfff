/*
 * Wraps a servlet request and copies its attributes, scheme, server name, port and context path
 * when constructed, then answers those five getters from the copies. Every other call still goes
 * to the wrapped request.
 */
package com.k15t.scroll.acrolinx.services.update.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Stays readable after the request has ended.
 */
public class ClonedHttpServletRequest extends HttpServletRequestWrapper {

    private final Map<String, Object> attributes = new HashMap<>();
    private final String scheme;
    private final String serverName;
    private final int serverPort;
    private final String contextPath;


    /**
     * Must run while the original request is still live, since each value is read here only once;
     * attributes set on the original afterwards are not seen.
     */
    public ClonedHttpServletRequest(HttpServletRequest request) {
        super(request);
        for (String name : Collections.list(request.getAttributeNames())) {
            attributes.put(name, request.getAttribute(name));
        }
        this.scheme = request.getScheme();
        this.serverName = request.getServerName();
        this.serverPort = request.getServerPort();
        this.contextPath = request.getContextPath();
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public String getServerName() {
        return serverName;
    }

    @Override
    public int getServerPort() {
        return serverPort;
    }

    @Override
    public String getContextPath() {
        return contextPath;
    }

}
