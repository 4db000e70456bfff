// Stand-in for UPM: no licence, unless a test sets one.
package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

import java.util.Optional;

public class PluginLicenseManager {

    private PluginLicense license;

    public Optional<PluginLicense> getLicense() {
        return Optional.ofNullable(license);
    }

    public void setLicense(PluginLicense license) {
        this.license = license;
    }
}
