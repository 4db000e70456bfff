package com.k15t.scroll.acrolinx.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import host.PluginHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SettingsActionTest {

    private final AnnotationConfigApplicationContext context = PluginHost.start();

    @AfterEach
    void stop() {
        context.close();
    }

    @Test
    void opensTheSpaceToolsApp() {
        SettingsAction action = action();
        assertEquals("success", PluginHost.asUser(context, "editor", action::index));
        assertTrue(action.getAppHtml().contains("<h1>Acrolinx Page Scores</h1>"));
    }

    @Test
    void refusesUsersWithoutPermissionOrOutsideTheGroups() {
        assertEquals("notpermitted", PluginHost.asUser(context, "guest", action()::index));
        context.getBean(SpacePermissionManager.class).savePermission("SETSPACEPERMISSIONS",
                context.getBean(SpaceManager.class).getSpace(PluginHost.SPACE_KEY), context.getBean(UserAccessor.class).getUserByName("guest"));
        assertEquals("notpermitted", PluginHost.asUser(context, "guest", action()::index));
    }

    private SettingsAction action() {
        PluginHost.setUpAdminData(context, "http://localhost:8031");
        SettingsAction action = context.getAutowireCapableBeanFactory().createBean(SettingsAction.class);
        action.setKey(PluginHost.SPACE_KEY);
        return action;
    }
}
