// Stand-in for the Confluence host: the plug-in's Spring context, its modules, and a demo.
package host;

import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.SynchronizationManager;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.k15t.scroll.acrolinx.model.check.PageScoreHelper;
import com.k15t.scroll.acrolinx.services.config.ConfigurationManager;
import com.k15t.scroll.acrolinx.services.task.scm.ThreadUtil;
import com.k15t.scroll.acrolinx.ui.ConfigWebPanel;
import com.k15t.scroll.acrolinx.ui.SettingsAction;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Starts a Spring context from the Confluence and SAL service classes registered directly plus the
 * scanned plug-in package, then drives the plug-in as a host would. The demo seeds users, a space,
 * a space permission and JSON settings, then saves page versions as a user. Each acting call runs
 * inside asUser, which sets ThreadUtil thread locals from a mock request and clears them
 * afterwards. It then reads per-language score properties and renders the config panel and the
 * space settings action.
 */
public class PluginHost extends AnnotationConfigApplicationContext {

    public static final String SPACE_KEY = "DOC";

    /** Starts the plug-in as Confluence does. */
    public PluginHost() {
        register(PageManager.class, ContentPropertyManager.class, SynchronizationManager.class, UserAccessor.class,
                SpaceManager.class, SpacePermissionManager.class, EventPublisher.class, TransactionTemplate.class,
                ApplicationProperties.class, I18nResolver.class, PluginSettingsFactory.class, PluginAccessor.class,
                PluginLicenseManager.class);
        scan("com.k15t.scroll.acrolinx");
        refresh();
    }

    /** "editor" is in the user group with SETSPACEPERMISSIONS, "guest" neither. */
    public void setUpAdminData(String checkingServerUrl) {
        UserAccessor userAccessor = getBean(UserAccessor.class);
        userAccessor.createUser("guest");
        userAccessor.addMembership("acrolinx-users", "editor");
        getBean(SpacePermissionManager.class).savePermission("SETSPACEPERMISSIONS", getBean(SpaceManager.class).createSpace(SPACE_KEY),
                userAccessor.createUser("editor"));
        putSetting(ConfigurationManager.CONFIG_KEY, "{'serverUrl':'" + checkingServerUrl + "','userGroups':['acrolinx-users'],"
                + "'defaultGuidanceProfileId':'standard','languageDefaultGuidanceProfiles':{'de':'standard'}}");
        putSetting(ConfigurationManager.SPACE_CONFIG_KEY_PREFIX + SPACE_KEY, "{'enabledInSpace':true,'guidanceProfileIds':{'en':'technical'}}");
    }

    public void putSetting(String key, String json) {
        getBean(PluginSettingsFactory.class).createGlobalSettings().put(key, json);
    }

    public <T> T asUser(String username, Supplier<T> action) {
        ThreadUtil.setupThreadLocals(getBean(UserAccessor.class).getUserByName(username), new MockHttpServletRequest(), new HashMap<>());
        try {
            return action.get();
        } finally {
            ThreadUtil.cleanupThreadLocals();
        }
    }

    public void savePage(String username, AbstractPage page) {
        asUser(username, () -> {
            getBean(PageManager.class).saveContentEntity(page);
            getBean(EventPublisher.class).publish(page.getVersion() == 1 ? new PageCreateEvent(page) : new PageUpdateEvent(page));
            return null;
        });
    }

    public List<String> scores(long pageId) {
        return Stream.of("de", "en").map(language -> getBean(ContentPropertyManager.class).getStringProperty(
                getBean(PageManager.class).getPage(pageId), PageScoreHelper.SCORE_PROPERTY_PREFIX + language)).toList();
    }

    public String panelHtml(String spaceKey) {
        ConfigWebPanel panel = getAutowireCapableBeanFactory().createBean(ConfigWebPanel.class);
        return asUser("editor", () -> panel.getHtml(Map.of("spacekey", spaceKey)));
    }

    public String openSpaceSettings(String username, SettingsAction action) {
        action.setKey(SPACE_KEY);
        return asUser(username, action::index);
    }

    public static void main(String[] args) throws IOException {
        try (CheckingServer checkingServer = new CheckingServer(); PluginHost host = new PluginHost()) {
            host.setUpAdminData(checkingServer.getUrl());
            System.out.println("Unlicensed: no licence is installed.");
            for (int version = 1; version <= 2; version++) {
                host.savePage("editor", new AbstractPage(1, version, SPACE_KEY, "Welcome", "Welcome to version " + version + "."));
                System.out.println("Scores (de, en) of version " + version + ": " + host.scores(1));
            }
            System.out.println(host.panelHtml(SPACE_KEY));
            for (String username : List.of("editor", "guest")) {
                SettingsAction action = host.getAutowireCapableBeanFactory().createBean(SettingsAction.class);
                System.out.println(action.getTitleAsHtml() + ", " + username + ": " + host.openSpaceSettings(username, action));
            }
        }
    }
}
