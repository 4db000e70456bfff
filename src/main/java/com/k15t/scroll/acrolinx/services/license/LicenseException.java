package com.k15t.scroll.acrolinx.services.license;

/**
 * A missing or invalid license. The text is shown to the user.
 */
public class LicenseException extends Exception {

    public LicenseException(String text) {
        super(text);
    }

    public String getText() {
        return getMessage();
    }

}
