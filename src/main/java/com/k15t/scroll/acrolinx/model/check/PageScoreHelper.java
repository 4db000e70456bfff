/*
 * Works out which languages a page is scored in and writes each language's score as a string
 * content property on the page. The languages are the keys of the guidance-profile map that
 * getGuidanceProfiles merges from the global and space settings in ConfigurationManager. A score
 * property holds either a number in text form or one of the status words "updating" and
 * "outdated", and both go through setScore.
 */
package com.k15t.scroll.acrolinx.model.check;

import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.k15t.scroll.acrolinx.services.config.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PageScoreHelper {

    public static final String SCORE_PROPERTY_PREFIX = "com.k15t.scroll.scroll-acrolinx.score.";

    @Autowired
    private ConfigurationManager configurationManager;

    @Autowired
    private ContentPropertyManager contentPropertyManager;


    public List<String> getLanguageKeys(AbstractPage page) {
        List<String> languageKeys = new ArrayList<>(getGuidanceProfiles(page.getSpaceKey()).keySet());
        // With no profile configured globally or in the space, the page still gets one language,
        // "default".
        return languageKeys.isEmpty() ? List.of("default") : languageKeys;
    }

    /** The global language defaults, overridden by the space's. */
    public Map<String, String> getGuidanceProfiles(String spaceKey) {
        // The TreeMap sorts the keys, which fixes the language order getLanguageKeys returns; e.g.
        // global {en: standard} plus space {de: standard, en: technical} gives {de: standard, en:
        // technical}.
        Map<String, String> profiles = new TreeMap<>(configurationManager.getLanguageDefaultGuidanceProfiles());
        profiles.putAll(configurationManager.loadSpaceConfiguration(spaceKey).getGuidanceProfileIds());
        return profiles;
    }

    public void markAsUpdating(AbstractPage page, String languageKey) {
        setScore(page, languageKey, "updating");
    }

    public void markAsOutdated(AbstractPage page, String languageKey) {
        setScore(page, languageKey, "outdated");
    }

    public void setScore(AbstractPage page, String languageKey, String score) {
        contentPropertyManager.setStringProperty(page, SCORE_PROPERTY_PREFIX + languageKey, score);
    }

}
