package com.k15t.scroll.acrolinx.services.info;

import java.util.ResourceBundle;

import org.springframework.stereotype.Component;

/**
 * The plugin's name and version, filtered into a resource by the build.
 */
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
