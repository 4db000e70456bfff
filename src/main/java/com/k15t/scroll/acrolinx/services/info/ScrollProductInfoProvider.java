/*
 * Gives the plugin name and version from the resource bundle scroll-acrolinx-product, loaded once
 * per instance; a missing key throws MissingResourceException.
 */
package com.k15t.scroll.acrolinx.services.info;

import java.util.ResourceBundle;

import org.springframework.stereotype.Component;

@Component
public class ScrollProductInfoProvider {

    private final ResourceBundle productInfo = ResourceBundle.getBundle("scroll-acrolinx-product");


    public String getPluginName() {
        return productInfo.getString("name");
    }

    public String getVersionForAcrolinx() {
        return productInfo.getString("version");
    }

}
