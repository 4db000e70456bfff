// Stand-in for UPM.
package com.atlassian.upm.api.license.entity;

import org.joda.time.DateTime;

public record PluginLicense(DateTime expiryDate) {

    public DateTime getExpiryDate() {
        return expiryDate;
    }

    /**
     * Expiry only; UPM's also checks other errors.
     */
    public boolean isValid() {
        return expiryDate.isAfterNow();
    }
}
