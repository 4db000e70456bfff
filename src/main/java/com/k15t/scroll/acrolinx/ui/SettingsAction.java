/*
 * Space tools action that serves the Acrolinx settings app only to users who may set space
 * permissions and who belong to an Acrolinx users group; all other users get the notpermitted
 * result.
 */
package com.k15t.scroll.acrolinx.ui;

import com.google.common.collect.ImmutableList;
import com.k15t.spark.confluence.ConfluenceSpaceAppAction;

import org.springframework.beans.factory.annotation.Autowired;

public class SettingsAction extends ConfluenceSpaceAppAction {

    @Autowired
    AcrolinxPermissionHelper permissionHelper;

    @Override
    public String index() {
        // The resource path and selected tab are set before the checks, so they are in place
        // whichever result index returns.
        setSparkResourcePath("/com/k15t/scroll/acrolinx/ui/acrolinx-spacetools");
        setSparkSelectedWebItemKey("alx-page-scores-tab-web-item");
        if (!hasPermissionForSpace(ImmutableList.of("SETSPACEPERMISSIONS"), getSpace())) {
            return "notpermitted";
        }
        if(!permissionHelper.isCurrentUserInAcrolinxUsersGroups()) {
            return "notpermitted";
        }
        return super.index();
    }

    public String getTitleAsHtml() {
        return "Settings - Acrolinx Connector";
    }

}
