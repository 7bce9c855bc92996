package com.allaren.model;

import java.io.Serializable;

/**
 * Pairs a ConfigDoc with its ConfigDocAnalytics and serves as the element type of the docs list in
 * DocsWithPagePara. Unlike that wrapper it does not extend CommonResult.
 */
public class ConfigDocWitAnalytics implements Serializable{

    private ConfigDoc configDoc;
    private ConfigDocAnalytics configDocAnalytics;

    public ConfigDocWitAnalytics(ConfigDoc configDoc, ConfigDocAnalytics configDocAnalytics) {
        this.configDoc = configDoc;
        this.configDocAnalytics = configDocAnalytics;
    }

    /**
     * Leaves both parts null until the setters fill them.
     */
    public ConfigDocWitAnalytics() {
    }

    public ConfigDoc getConfigDoc() {
        return configDoc;
    }

    public void setConfigDoc(ConfigDoc configDoc) {
        this.configDoc = configDoc;
    }

    public ConfigDocAnalytics getConfigDocAnalytics() {
        return configDocAnalytics;
    }

    public void setConfigDocAnalytics(ConfigDocAnalytics configDocAnalytics) {
        this.configDocAnalytics = configDocAnalytics;
    }
}
