// Stand-in for the maker's Spark library, written from SettingsAction's calls.
package com.k15t.spark.confluence;

import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.google.common.io.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class ConfluenceSpaceAppAction {

    @Autowired
    private SpaceManager spaceManager;

    @Autowired
    private SpacePermissionManager spacePermissionManager;

    private String key;
    private String sparkResourcePath;
    private String sparkSelectedWebItemKey;
    private String appHtml;

    public void setKey(String key) {
        this.key = key;
    }

    public Space getSpace() {
        return spaceManager.getSpace(key);
    }

    protected boolean hasPermissionForSpace(List<String> permissions, Space space) {
        return permissions.stream().anyMatch(permission ->
                spacePermissionManager.hasPermission(permission, space, AuthenticatedUserThreadLocal.get()));
    }

    public void setSparkResourcePath(String sparkResourcePath) {
        this.sparkResourcePath = sparkResourcePath;
    }

    public void setSparkSelectedWebItemKey(String sparkSelectedWebItemKey) {
        this.sparkSelectedWebItemKey = sparkSelectedWebItemKey;
    }

    public String index() {
        try {
            appHtml = Resources.toString(getClass().getResource(sparkResourcePath + "/index.html"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return "success";
    }

    public String getAppHtml() {
        return appHtml;
    }
}
