// Stand-in for SAL.
package com.atlassian.sal.api;

public enum UrlMode {
    RELATIVE
}
