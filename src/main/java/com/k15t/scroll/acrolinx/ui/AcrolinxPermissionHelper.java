/*
 * Tells whether the logged-in user is a member of at least one group listed in the global
 * integration settings. No logged-in user, or an empty group list, gives false, and the settings
 * are read again on each call.
 */
package com.k15t.scroll.acrolinx.ui;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.k15t.scroll.acrolinx.services.config.ConfigurationManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AcrolinxPermissionHelper {

    @Autowired
    private ConfigurationManager configurationManager;

    @Autowired
    private UserAccessor userAccessor;


    public boolean isCurrentUserInAcrolinxUsersGroups() {
        String username = AuthenticatedUserThreadLocal.getUsername();
        return username != null && configurationManager.getConfig().getUserGroups().stream()
                .anyMatch(group -> userAccessor.hasMembership(group, username));
    }

}
