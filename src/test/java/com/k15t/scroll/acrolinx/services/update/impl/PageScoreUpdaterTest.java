package com.k15t.scroll.acrolinx.services.update.impl;

import static host.PluginHost.SPACE_KEY;
import static host.PluginHost.savePage;
import static host.PluginHost.scores;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.k15t.scroll.acrolinx.services.config.ConfigurationManager;
import host.CheckingServer;
import host.PluginHost;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AutoClose;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class PageScoreUpdaterTest {

    private static final String BODY = "Short words, and one extraordinarily long sentence.";
    private static final String SCORE = String.valueOf(CheckingServer.score(BODY));

    static {
        // One worker, so queued checks run in order.
        System.setProperty("com.k15t.scroll.scroll-acrolinx.check-worker-count", "1");
    }

    @AutoClose
    private final CheckingServer checkingServer = new CheckingServer("standard", "technical");
    @AutoClose
    private final AnnotationConfigApplicationContext context = PluginHost.start();

    PageScoreUpdaterTest() throws IOException {
        PluginHost.setUpAdminData(context, checkingServer.getUrl());
        context.getBean(PluginLicenseManager.class).setLicense(new PluginLicense(DateTime.now().plusYears(1)));
    }

    @Test
    void marksUpdatingThenStoresTheScorePerLanguage() throws Exception {
        // Holding the page manager holds back the worker.
        synchronized (context.getBean(PageManager.class)) {
            savePage(context, "editor", page(1, SPACE_KEY));
            assertEquals(List.of("updating", "updating"), scores(context, 1));
        }
        assertEquals(List.of(SCORE, SCORE), awaitScores(1));
    }

    @Test
    void checksNothingForOtherUsersUnlicensedOrInDisabledSpaces() {
        savePage(context, "guest", page(1, SPACE_KEY));
        savePage(context, "editor", page(2, "OTHER"));
        context.getBean(PluginLicenseManager.class).setLicense(null);
        savePage(context, "editor", page(3, SPACE_KEY));
        assertEquals(List.of("outdated", "outdated"), scores(context, 1));
        assertEquals(Arrays.asList(null, null), scores(context, 2));
        assertEquals(List.of("outdated", "outdated"), scores(context, 3));
    }

    @Test
    void skipsChangedPagesAndMarksFailedLanguagesOutdated() throws Exception {
        context.getBean(PluginSettingsFactory.class).createGlobalSettings().put(ConfigurationManager.SPACE_CONFIG_KEY_PREFIX + SPACE_KEY,
                "{'enabledInSpace':true,'guidanceProfileIds':{'de':'unknown'}}");
        synchronized (context.getBean(PageManager.class)) {
            savePage(context, "editor", page(1, SPACE_KEY));
            context.getBean(PageManager.class).saveContentEntity(new AbstractPage(1, 2, SPACE_KEY, "Page", BODY));
        }
        savePage(context, "editor", page(2, SPACE_KEY));
        assertEquals(List.of("outdated", SCORE), awaitScores(2));
        assertEquals(List.of("updating", "updating"), scores(context, 1));
    }

    private static AbstractPage page(long id, String spaceKey) {
        return new AbstractPage(id, 1, spaceKey, "Page", BODY);
    }

    private List<String> awaitScores(long pageId) throws InterruptedException {
        for (int i = 0; i < 100 && scores(context, pageId).contains("updating"); i++) {
            Thread.sleep(100);
        }
        return scores(context, pageId);
    }
}
