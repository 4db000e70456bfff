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
import com.atlassian.sal.api.pluginsettings.PluginSettings;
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

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;

public class PluginHost {

    public static final String SPACE_KEY = "DOC";

    public static AnnotationConfigApplicationContext start() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.register(PageManager.class, ContentPropertyManager.class, SynchronizationManager.class, UserAccessor.class,
                SpaceManager.class, SpacePermissionManager.class, EventPublisher.class, TransactionTemplate.class,
                ApplicationProperties.class, I18nResolver.class, PluginSettingsFactory.class, PluginAccessor.class,
                PluginLicenseManager.class);
        context.scan("com.k15t.scroll.acrolinx");
        context.refresh();
        return context;
    }

    /** "editor" is in the user group and may set the space's permissions, "guest" neither. */
    public static void setUpAdminData(ApplicationContext context, String checkingServerUrl) {
        UserAccessor userAccessor = context.getBean(UserAccessor.class);
        userAccessor.createUser("guest");
        userAccessor.addMembership("acrolinx-users", "editor");
        context.getBean(SpacePermissionManager.class).savePermission("SETSPACEPERMISSIONS",
                context.getBean(SpaceManager.class).createSpace(SPACE_KEY), userAccessor.createUser("editor"));
        PluginSettings settings = context.getBean(PluginSettingsFactory.class).createGlobalSettings();
        settings.put(ConfigurationManager.CONFIG_KEY, "{'serverUrl':'" + checkingServerUrl + "','userGroups':['acrolinx-users'],"
                + "'defaultGuidanceProfileId':'standard','languageDefaultGuidanceProfiles':{'en':'standard','de':'standard'}}");
        settings.put(ConfigurationManager.SPACE_CONFIG_KEY_PREFIX + SPACE_KEY, "{'enabledInSpace':true,'guidanceProfileIds':{'en':'technical'}}");
    }

    /** Runs the action inside a web request of the user. */
    public static <T> T asUser(ApplicationContext context, String username, Supplier<T> action) {
        ThreadUtil.setupThreadLocals(context.getBean(UserAccessor.class).getUserByName(username), new MockHttpServletRequest(), new HashMap<>());
        try {
            return action.get();
        } finally {
            ThreadUtil.cleanupThreadLocals();
        }
    }

    public static void savePage(ApplicationContext context, String username, AbstractPage page) {
        asUser(context, username, () -> {
            context.getBean(PageManager.class).saveContentEntity(page);
            context.getBean(EventPublisher.class).publish(page.getVersion() == 1 ? new PageCreateEvent(page) : new PageUpdateEvent(page));
            return null;
        });
    }

    /** The page's stored scores for "de" and "en". */
    public static List<String> scores(ApplicationContext context, long pageId) {
        return Stream.of("de", "en").map(language -> context.getBean(ContentPropertyManager.class).getStringProperty(
                context.getBean(PageManager.class).getPage(pageId), PageScoreHelper.SCORE_PROPERTY_PREFIX + language)).toList();
    }

    public static void main(String[] args) throws IOException {
        try (CheckingServer checkingServer = new CheckingServer("standard", "technical");
                AnnotationConfigApplicationContext context = start()) {
            setUpAdminData(context, checkingServer.getUrl());
            System.out.println("No licence is installed: the plug-in runs unlicensed.");
            savePage(context, "editor", new AbstractPage(1, 1, SPACE_KEY, "Welcome", "Welcome to the documentation."));
            savePage(context, "editor", new AbstractPage(1, 2, SPACE_KEY, "Welcome", "Welcome to the comprehensive documentation."));
            System.out.println("Scores (de, en): " + scores(context, 1));
            ConfigWebPanel panel = context.getAutowireCapableBeanFactory().createBean(ConfigWebPanel.class);
            System.out.println(asUser(context, "editor", () -> panel.getHtml(Map.of("spacekey", SPACE_KEY))));
            for (String username : List.of("editor", "guest")) {
                SettingsAction action = context.getAutowireCapableBeanFactory().createBean(SettingsAction.class);
                action.setKey(SPACE_KEY);
                System.out.println("Space settings for " + username + ": " + asUser(context, username, action::index));
            }
        }
    }
}
