/*
 * Runs the plugin inside PluginHost against a CheckingServer on the loopback interface. It checks
 * page scoring, licence and permission gating, the panel's meta tags, the space settings action
 * and ThreadUtil's thread-local handling. JUnit makes a new instance for each test, so every test
 * gets its own server and host, both closed afterwards through @AutoClose. The constructor points
 * the host's admin data at the server's URL.
 */
package com.k15t.scroll.acrolinx;

import static host.PluginHost.SPACE_KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.RequestCacheThreadLocal;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.k15t.scroll.acrolinx.services.config.ConfigurationManager;
import com.k15t.scroll.acrolinx.services.task.scm.ThreadUtil;
import com.k15t.scroll.acrolinx.ui.SettingsAction;
import com.opensymphony.xwork2.ActionContext;
import host.CheckingServer;
import host.PluginHost;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.struts2.ServletActionContext;
import org.joda.time.DateTime;
import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class PluginJobsTest {

    private static final String BODY = "Short words, and one extraordinarily long sentence.";
    /**
     * Computed with the server's own formula: 6 of the body's 7 words are under ten characters, so
     * 600 / 7 rounds down to 85.
     */
    private static final String SCORE = String.valueOf(CheckingServer.score(BODY));
    /**
     * The markup between the licence-state meta value and the licence-message value, so "warning"
     * + MESSAGE + text asserts both tags and their order in one contains check.
     */
    private static final String MESSAGE = "\">\n<meta name=\"ajs-k15t-acrolinx-license-message\" content=\"";

    static {
        // One worker, so queued checks run in order.
        System.setProperty("com.k15t.scroll.scroll-acrolinx.check-worker-count", "1");
    }

    @AutoClose
    private final CheckingServer checkingServer = new CheckingServer();
    @AutoClose
    private final PluginHost host = new PluginHost();

    PluginJobsTest() throws IOException {
        host.setUpAdminData(checkingServer.getUrl());
    }

    @Test
    void pageScoresAreMarkedUpdatingThenChecked() throws Exception {
        // A licence a year out is valid and not near expiry.
        license(365);
        // Holding the page manager holds back the worker.
        synchronized (host.getBean(PageManager.class)) {
            // savePage returns with the scores marked updating while the single worker waits on
            // the page manager's monitor; leaving the block releases it.
            host.savePage("editor", page(1));
            assertEquals(List.of("updating", "updating"), host.scores(1));
        }
        // awaitScores polls until no score is still updating.
        assertEquals(List.of(SCORE, SCORE), awaitScores(1));
    }

    @Test
    void pagesAreNotCheckedUnlicensedForOtherUsersOrInDisabledSpaces() {
        // No licence is set yet, so this save is expected to mark page 1 outdated only.
        host.savePage("editor", page(1));
        license(365);
        // Licensed now, but a save by guest still leaves the scores outdated.
        host.savePage("guest", page(2));
        // A page in space OTHER gets no score properties at all, hence the nulls.
        host.savePage("editor", new AbstractPage(3, 1, "OTHER", "Page", BODY));
        assertEquals(List.of("outdated", "outdated"), host.scores(1));
        assertEquals(List.of("outdated", "outdated"), host.scores(2));
        assertEquals(Arrays.asList(null, null), host.scores(3));
    }

    @Test
    void changedPagesAreSkippedAndFailedLanguagesMarkedOutdated() throws Exception {
        license(365);
        // Maps en to a profile the server rejects with 400, so en ends outdated while de still
        // gets a score.
        host.putSetting(ConfigurationManager.SPACE_CONFIG_KEY_PREFIX + SPACE_KEY, "{'enabledInSpace':true,'guidanceProfileIds':{'en':'unknown'}}");
        synchronized (host.getBean(PageManager.class)) {
            host.savePage("editor", page(1));
            // Saved straight through the page manager, so no save by a user is involved; the test
            // thread already holds the monitor, so this synchronized call goes through. The queued
            // check of version 1 then meets version 2 and is expected to be skipped, leaving page
            // 1 updating.
            host.getBean(PageManager.class).saveContentEntity(new AbstractPage(1, 2, SPACE_KEY, "Page", BODY));
        }
        // With one worker, page 2's check runs only after page 1's, so awaiting page 2 also means
        // page 1 is done.
        host.savePage("editor", page(2));
        assertEquals(List.of(SCORE, "outdated"), awaitScores(2));
        assertEquals(List.of("updating", "updating"), host.scores(1));
    }

    @Test
    void panelRendersTheTagsOfASpace() {
        // No licence is set in this test, hence is-licensed false and the missing-licence error;
        // quotes inside values appear HTML-escaped as &quot;.
        String html = host.panelHtml(SPACE_KEY);
        for (String tag : List.of("name\" content=\"Acrolinx Connector", "is-configured\" content=\"true", "is-licensed\" content=\"false",
                "error" + MESSAGE + "No license for the &quot;Acrolinx Connector&quot; is installed.", "in-space\" content=\"true",
                "{&quot;de&quot;:&quot;standard&quot;,&quot;en&quot;:&quot;technical&quot;}", "profile-id\" content=\"standard")) {
            assertTrue(html.contains(tag), tag);
        }
        // An empty space key gives a panel without any space tags.
        assertFalse(host.panelHtml("").contains("space"));
    }

    @Test
    void panelShowsTheLicenseState() {
        // 10 days left is inside the 30-day warning window.
        String date = license(10).toString("yyyy-MM-dd");
        assertTrue(host.panelHtml("").contains("warning" + MESSAGE + "Your license expires on " + date));
        // 40 days is outside it, so the state is valid with an empty message.
        license(40);
        assertTrue(host.panelHtml("").contains("valid" + MESSAGE + "\""));
        // Expired yesterday.
        license(-1);
        assertTrue(host.panelHtml("").contains("error" + MESSAGE + "Your license expired on "));
    }

    @Test
    void actionOpensTheSpaceToolsAppOnlyWithPermissionAndInTheGroups() {
        // createBean lets Spring autowire the action's managers.
        SettingsAction action = host.getAutowireCapableBeanFactory().createBean(SettingsAction.class);
        // editor passes both the permission and the group check, so the app HTML is loaded.
        assertEquals("success", host.openSpaceSettings("editor", action));
        assertTrue(action.getAppHtml().contains("<h1>Acrolinx Page Scores</h1>"));
        assertEquals("notpermitted", host.openSpaceSettings("guest", action));
        // This replaces the whole global configuration with one naming only the group others,
        // which editor is not in.
        host.putSetting(ConfigurationManager.CONFIG_KEY, "{'userGroups':['others']}");
        assertEquals("notpermitted", host.openSpaceSettings("editor", action));
    }

    @Test
    void threadLocalsAreBoundAndCleared() {
        ConfluenceUser user = new ConfluenceUser("editor");
        MockHttpServletRequest request = new MockHttpServletRequest();
        Map<String, Object> cache = Map.of();
        // An empty immutable map serves as the request cache.
        ThreadUtil.setupThreadLocals(user, request, cache);
        // The request is expected twice: from the Struts action context and from
        // ServletContextThreadLocal.
        assertEquals(Arrays.asList(user, request, request, cache), threadLocals(ServletActionContext.getRequest()));
        ThreadUtil.cleanupThreadLocals();
        // After cleanup the whole action context is gone, not just its request.
        assertEquals(Arrays.asList(null, null, null, null), threadLocals(ActionContext.getContext()));
    }

    private static AbstractPage page(long id) {
        return new AbstractPage(id, 1, SPACE_KEY, "Page", BODY);
    }

    /**
     * Polls up to 100 times at 100 ms, about ten seconds, then returns whatever is stored, so a
     * timeout shows up as a failed equality check rather than an exception.
     */
    private List<String> awaitScores(long pageId) throws InterruptedException {
        for (int i = 0; i < 100 && host.scores(pageId).contains("updating"); i++) {
            Thread.sleep(100);
        }
        return host.scores(pageId);
    }

    /**
     * Installs a licence expiring the given number of days from now; a negative number gives one
     * already expired. The expiry is returned so tests can format it.
     */
    private DateTime license(int days) {
        DateTime expiryDate = DateTime.now().plusDays(days);
        host.getBean(PluginLicenseManager.class).setLicense(new PluginLicense(expiryDate));
        return expiryDate;
    }

    /**
     * Order: authenticated user, the passed action-context value, the servlet request
     * thread-local, then the request cache.
     */
    private static List<Object> threadLocals(Object actionContextValue) {
        return Arrays.asList(AuthenticatedUserThreadLocal.get(), actionContextValue,
                ServletContextThreadLocal.getRequest(), RequestCacheThreadLocal.getRequestCache());
    }
}
