package com.k15t.scroll.acrolinx.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import host.PluginHost;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class UiModulesTest {

    private static final String MESSAGE = "\">\n<meta name=\"ajs-k15t-acrolinx-license-message\" content=\"";

    @AutoClose
    private final AnnotationConfigApplicationContext context = PluginHost.start();

    UiModulesTest() {
        PluginHost.setUpAdminData(context, "http://localhost:8031");
    }

    @Test
    void panelRendersTheTagsOfASpace() {
        String html = html(PluginHost.SPACE_KEY);
        for (String tag : List.of("name\" content=\"Acrolinx Connector", "is-configured\" content=\"true", "is-licensed\" content=\"false",
                "error" + MESSAGE + "No license for the &quot;Acrolinx Connector&quot; is installed.", "in-space\" content=\"true",
                "{&quot;en&quot;:&quot;technical&quot;,&quot;de&quot;:&quot;standard&quot;}", "profile-id\" content=\"standard")) {
            assertTrue(html.contains(tag), tag);
        }
        assertFalse(html("").contains("space"));
    }

    @Test
    void panelShowsTheLicenseState() {
        DateTime soon = DateTime.now().plusDays(10);
        license(soon);
        assertTrue(html("").contains("warning" + MESSAGE + "Your license for the &quot;Acrolinx Connector&quot; expires on "
                + soon.toString("yyyy-MM-dd")));
        license(soon.plusDays(30));
        assertTrue(html("").contains("valid" + MESSAGE + "\""));
        license(DateTime.now().minusDays(1));
        assertTrue(html("").contains("error" + MESSAGE + "Your license for the &quot;Acrolinx Connector&quot; expired on "));
    }

    @Test
    void actionOpensTheSpaceToolsApp() {
        SettingsAction action = context.getAutowireCapableBeanFactory().createBean(SettingsAction.class);
        assertEquals("success", index(action, "editor"));
        assertTrue(action.getAppHtml().contains("<h1>Acrolinx Page Scores</h1>"));
    }

    @Test
    void actionRefusesUsersWithoutPermissionOrOutsideTheGroups() {
        SettingsAction action = context.getAutowireCapableBeanFactory().createBean(SettingsAction.class);
        assertEquals("notpermitted", index(action, "guest"));
        context.getBean(SpacePermissionManager.class).savePermission("SETSPACEPERMISSIONS",
                context.getBean(SpaceManager.class).getSpace(PluginHost.SPACE_KEY), context.getBean(UserAccessor.class).getUserByName("guest"));
        assertEquals("notpermitted", index(action, "guest"));
    }

    private void license(DateTime expiryDate) {
        context.getBean(PluginLicenseManager.class).setLicense(new PluginLicense(expiryDate));
    }

    private String html(String spaceKey) {
        ConfigWebPanel panel = context.getAutowireCapableBeanFactory().createBean(ConfigWebPanel.class);
        return PluginHost.asUser(context, "editor", () -> panel.getHtml(Map.of("spacekey", spaceKey)));
    }

    private String index(SettingsAction action, String username) {
        action.setKey(PluginHost.SPACE_KEY);
        return PluginHost.asUser(context, username, action::index);
    }
}
