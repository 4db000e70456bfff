/*
 * Checks one page's current body for one language on the checking server and stores the returned
 * number as that language's score through PageScoreHelper. The body is POSTed to the configured
 * server URL plus /api/check, with the chosen guidance profile ID as query parameter. Only a 200
 * reply whose body is an integer is stored. Any other reply, an I/O error or an interruption ends
 * in an IllegalStateException and leaves the score property untouched.
 */
package com.k15t.scroll.acrolinx.services.update.impl;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.k15t.scroll.acrolinx.model.check.PageScoreHelper;
import com.k15t.scroll.acrolinx.services.config.ConfigurationManager;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class AcrolinxScoreUpdateTask {

    private static final HttpClient httpClient = HttpClient.newHttpClient();

    @Autowired
    private PageManager pageManager;

    @Autowired
    private ConfigurationManager configurationManager;

    @Autowired
    private PageScoreHelper pageScoreHelper;

    private final long pageId;
    private final String languageKey;


    public AcrolinxScoreUpdateTask(long pageId, String languageKey) {
        this.pageId = pageId;
        this.languageKey = languageKey;
    }

    /** Checks the page for one language and stores its score. Null means the language's profile. */
    public void execute(String guidanceProfileId) {
        // The page is fetched when the task runs, not when it is created, so the check sees the
        // latest saved version.
        AbstractPage page = pageManager.getPage(pageId);
        // Example: language en with the merged map {en: technical} gives technical; a language
        // absent from the map or mapped to a blank ID falls back to the global default profile.
        String profileId = guidanceProfileId != null ? guidanceProfileId : StringUtils.defaultIfBlank(
                pageScoreHelper.getGuidanceProfiles(page.getSpaceKey()).get(languageKey), configurationManager.getDefaultGuidanceProfileId());
        URI uri = URI.create(configurationManager.getConfig().getServerUrl() + "/api/check?guidanceProfileId="
                + URLEncoder.encode(profileId, StandardCharsets.UTF_8));
        try {
            HttpResponse<String> response = httpClient.send(HttpRequest.newBuilder(uri)
                    .POST(HttpRequest.BodyPublishers.ofString(page.getBodyAsString())).build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IllegalStateException("Check failed: " + response.body());
            }
            // Parsing first means a reply that is not an integer throws NumberFormatException
            // instead of being stored.
            pageScoreHelper.setScore(page, languageKey, String.valueOf(Integer.parseInt(response.body())));
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

}
