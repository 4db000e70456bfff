/*
 * Renders a block of HTML meta tags with ajs- names that expose the Acrolinx setup to the page.
 * The tags carry the plugin name and version, whether the integration is configured, the user's
 * group membership, the license state and message, and the server, config and guidance-profile
 * URLs. When the panel context has a space key, they also carry the space's enablement and
 * guidance profiles. Every value is read fresh from the configuration manager, license manager,
 * product info provider and application properties on each call.
 */
package com.k15t.scroll.acrolinx.ui;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.web.model.AbstractWebPanel;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.UrlMode;
import com.atlassian.sal.api.message.I18nResolver;
import com.google.gson.Gson;
import com.k15t.scroll.acrolinx.model.config.SpaceConfig;
import com.k15t.scroll.acrolinx.services.config.ConfigurationManager;
import com.k15t.scroll.acrolinx.services.config.IntegrationConfig;
import com.k15t.scroll.acrolinx.services.info.ScrollProductInfoProvider;
import com.k15t.scroll.acrolinx.services.license.AlxLicenseManager;
import com.k15t.scroll.acrolinx.services.license.LicenseException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;

public class ConfigWebPanel extends AbstractWebPanel {

    private static final String CONFIG_URL = "/plugins/servlet/acrolinx-globalconfig/#/config";
    private static final String GUIDANCE_PROFILE_URL = "/plugins/servlet/acrolinx-globalconfig/#/guidance-profiles";

    private static final Gson gson = new Gson();

    @Autowired
    private ConfigurationManager configurationManager;

    @Autowired
    private AlxLicenseManager alxLicenseManager;

    @Autowired
    private ApplicationProperties applicationProperties;

    @Autowired
    private I18nResolver i18nResolver;

    @Autowired
    private ScrollProductInfoProvider scrollProductInfoProvider;

    @Autowired
    private AcrolinxPermissionHelper acrolinxPermissionHelper;


    public ConfigWebPanel(PluginAccessor pluginAccessor) {
        super(pluginAccessor);
    }

    public String getHtml(Map<String, Object> context) {
        final String pluginName = scrollProductInfoProvider.getPluginName();
        final String pluginVersionForAcrolinx = scrollProductInfoProvider.getVersionForAcrolinx();
        final IntegrationConfig integrationConfig = configurationManager.getConfig();
        final boolean isConfigured = integrationConfig.isValid();
        // The relative base URL is prefixed to the servlet path, so a context path such as
        // "/confluence" yields "/confluence/plugins/servlet/acrolinx-globalconfig/#/config".
        final String configUrl = applicationProperties.getBaseUrl(UrlMode.RELATIVE) + CONFIG_URL;
        final boolean isInGroup = acrolinxPermissionHelper.isCurrentUserInAcrolinxUsersGroups();

        // The defaults stand for a valid license with an empty message. They change only when the
        // license is near expiry, which gives a warning, or when LicenseException is thrown, which
        // gives an error and sets isLicensed to false.
        boolean isLicensed = true;
        String licenseMessageType = "valid";
        String licenseMessage = "";
        try {
            alxLicenseManager.validateLicense();
            if (alxLicenseManager.isNearExpirationDate()) {
                // If expiry is reported as near but no date is present, the IllegalStateException
                // is not caught and escapes getHtml. The date is formatted as year-month-day.
                String date = ((DateTime) alxLicenseManager.getExpirationDate().orElseThrow(IllegalStateException::new)).toString("yyyy-MM-dd");
                licenseMessage = i18nResolver.getText("scroll.acrolinx.ui.warning.license.near.expiration", new Serializable[]{date});
                licenseMessageType = "warning";
            }
        } catch (LicenseException e) {
            licenseMessage = e.getText();
            licenseMessageType = "error";
            isLicensed = false;
        }
        // The message comes from i18n text or exception text, so it is HTML-escaped before it is
        // placed inside a quoted attribute.
        licenseMessage = StringEscapeUtils.escapeHtml4(licenseMessage);

        final String serverUrl = applicationProperties.getBaseUrl(UrlMode.RELATIVE) + "/plugins/servlet/com.k15t.confluence.acrolinx/proxy";
        // A null, empty or whitespace-only default profile ID counts as not defined.
        boolean isDefaultGuidanceProfileDefined = StringUtils.isNotBlank(configurationManager.getDefaultGuidanceProfileId());
        final String guidanceProfileUrl = applicationProperties.getBaseUrl(UrlMode.RELATIVE) + GUIDANCE_PROFILE_URL;

        String result = "<meta name=\"ajs-k15t-acrolinx-name\" content=\"" + pluginName + "\">\n" +
                "<meta name=\"ajs-k15t-acrolinx-version\" content=\"" + pluginVersionForAcrolinx + "\">\n" +
                "<meta name=\"ajs-k15t-acrolinx-is-configured\" content=\"" + isConfigured + "\">\n" +
                "<meta name=\"ajs-k15t-acrolinx-config-url\" content=\"" + configUrl + "\">\n" +
                "<meta name=\"ajs-k15t-is-user-in-acrolinx-group\" content=\"" + isInGroup + "\">\n" +
                "<meta name=\"ajs-k15t-acrolinx-is-licensed\" content=\"" + isLicensed + "\">\n" +
                "<meta name=\"ajs-k15t-acrolinx-license-message-type\" content=\"" + licenseMessageType + "\">\n" +
                "<meta name=\"ajs-k15t-acrolinx-license-message\" content=\"" + licenseMessage + "\">\n" +
                "<meta name=\"ajs-k15t-acrolinx-server-url\" content=\"" + serverUrl + "\">\n" +
                "<meta name=\"ajs-k15t-acrolinx-is-default-guidance-profile-defined\" content=\"" + isDefaultGuidanceProfileDefined + "\">\n" +
                "<meta name=\"ajs-k15t-acrolinx-guidance-profile-url\" content=\"" + guidanceProfileUrl + "\">\n";

        // With no "spacekey" in the context, or a blank one, all space-specific tags are left out.
        String spaceKey = (String)context.get("spacekey");
        if (StringUtils.isNotBlank(spaceKey)) {
            SpaceConfig spaceConfig = configurationManager.loadSpaceConfiguration(spaceKey);
            boolean enabledInSpace = spaceConfig.isEnabledInSpace();
            result += "<meta name=\"ajs-k15t-acrolinx-is-enabled-in-space\" content=\"" + enabledInSpace + "\">\n";

            // Global language defaults are copied first, and the space's entries then override
            // them per language. For example, global {en: A, de: B} with space {de: C} gives {en:
            // A, de: C}.
            Map<String, String> languagesMappedToProfileIds = new HashMap<>();
            languagesMappedToProfileIds.putAll(configurationManager.getLanguageDefaultGuidanceProfiles());
            languagesMappedToProfileIds.putAll(spaceConfig.getGuidanceProfileIds());
            String json = gson.toJson(languagesMappedToProfileIds);
            // The JSON is escaped so its quotes cannot end the content attribute.
            result += "<meta name=\"ajs-k15t-acrolinx-guidance-profiles\" content=\"" + StringEscapeUtils.escapeHtml4(json) +
                    "\">\n";

            // Uses the space's profile for the "default" key, or the global default profile when
            // that is blank.
            String guidanceProfileId = StringUtils.defaultIfBlank(spaceConfig.getGuidanceProfileId("default"),
                    configurationManager.getDefaultGuidanceProfileId());
            result += "<meta name=\"ajs-k15t-acrolinx-default-guidance-profile-id\" content=\"" + guidanceProfileId + "\">\n";
        }

        return result;
    }

}
