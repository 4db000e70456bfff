/*
 * Checked exception whose message is the user-facing text getText returns.
 */
package com.k15t.scroll.acrolinx.services.license;

public class LicenseException extends Exception {

    public LicenseException(String text) {
        super(text);
    }

    public String getText() {
        return getMessage();
    }

}
