// Stand-in for SAL's ApplicationProperties.
package com.atlassian.sal.api;

public class ApplicationProperties {

    public String getBaseUrl(UrlMode urlMode) {
        return "/confluence";
    }
}
