/*
 * Reads the plugin licence from UPM's licence manager. validateLicense throws a LicenseException
 * with a localized text when there is no licence or it is not valid, adding the expiry date as
 * yyyy-MM-dd in the second case.
 */
package com.k15t.scroll.acrolinx.services.license;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import java.util.Optional;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AlxLicenseManager {

    @Autowired
    private PluginLicenseManager pluginLicenseManager;

    @Autowired
    private I18nResolver i18nResolver;


    public void validateLicense() throws LicenseException {
        PluginLicense license = pluginLicenseManager.getLicense()
                .orElseThrow(() -> new LicenseException(i18nResolver.getText("scroll.acrolinx.license.error.missing")));
        if (!license.isValid()) {
            throw new LicenseException(i18nResolver.getText("scroll.acrolinx.license.error.expired",
                    license.getExpiryDate().toString("yyyy-MM-dd")));
        }
    }

    public boolean isNearExpirationDate() {
        // True from 30 days before expiry on, and after it; e.g. expiry in 10 days gives a cut-off
        // 20 days ago, so true, while 40 days gives false. No licence gives false.
        return getExpirationDate().map(date -> date.minusDays(30).isBeforeNow()).orElse(false);
    }

    public Optional<DateTime> getExpirationDate() {
        return pluginLicenseManager.getLicense().map(PluginLicense::getExpiryDate);
    }

}
