/*
 * Wraps a list of ConfigDocTagName on top of CommonResult. The getter returns the stored list
 * itself, and the no-argument constructor leaves it null.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class ConfigDocTagNames extends CommonResult implements Serializable{

    private List<ConfigDocTagName> configDocTagNames;

    public ConfigDocTagNames(List<ConfigDocTagName> configDocTagNames) {
        this.configDocTagNames = configDocTagNames;
    }

    public ConfigDocTagNames() {
    }

    public List<ConfigDocTagName> getConfigDocTagNames() {
        return configDocTagNames;
    }

    public void setConfigDocTagNames(List<ConfigDocTagName> configDocTagNames) {
        this.configDocTagNames = configDocTagNames;
    }
}
