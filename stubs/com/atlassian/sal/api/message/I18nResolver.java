// Stand-in for SAL.
package com.atlassian.sal.api.message;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class I18nResolver {

    private final ResourceBundle bundle = ResourceBundle.getBundle("i18n/scroll-acrolinx");

    /**
     * One fixed bundle; SAL searches every plugin's bundles.
     */
    public String getText(String key, Serializable... arguments) {
        return MessageFormat.format(bundle.getString(key), (Object[]) arguments);
    }
}
