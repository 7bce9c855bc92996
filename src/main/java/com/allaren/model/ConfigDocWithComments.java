/*
 * Bundles a ConfigDoc with its DocComment list, its PraisedPerson list and an isCollected flag, on
 * top of CommonResult. Each field has a plain getter and setter.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class ConfigDocWithComments extends CommonResult implements Serializable{

    private ConfigDoc configDoc;
    private List<DocComment> docComments;
    private List<PraisedPerson> praisedPersons;
    /**
     * An int rather than a boolean, with no range check, so any int value is kept as given; it is
     * 0 after the no-argument constructor.
     */
    private int isCollected;

    public ConfigDocWithComments() {
    }

    /**
     * The lists are stored by reference, so later edits by the caller show up here too.
     */
    public ConfigDocWithComments(ConfigDoc configDoc, List<DocComment> docComments, List<PraisedPerson> praisedPersons, int isCollected) {
        this.configDoc = configDoc;
        this.docComments = docComments;
        this.praisedPersons = praisedPersons;
        this.isCollected = isCollected;
    }

    public ConfigDoc getConfigDoc() {
        return configDoc;
    }

    public void setConfigDoc(ConfigDoc configDoc) {
        this.configDoc = configDoc;
    }

    public List<DocComment> getDocComments() {
        return docComments;
    }

    public void setDocComments(List<DocComment> docComments) {
        this.docComments = docComments;
    }

    public List<PraisedPerson> getPraisedPersons() {
        return praisedPersons;
    }

    public void setPraisedPersons(List<PraisedPerson> praisedPersons) {
        this.praisedPersons = praisedPersons;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }
}
