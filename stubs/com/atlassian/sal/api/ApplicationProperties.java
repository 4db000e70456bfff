// Stand-in for SAL.
package com.atlassian.sal.api;

public class ApplicationProperties {

    public String getBaseUrl(UrlMode urlMode) {
        // Fixed path; SAL returns the configured base URL.
        return "/confluence";
    }
}
