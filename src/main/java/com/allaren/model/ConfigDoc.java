/*
 * Bean for one configured document: ids, title, document body, a type code and creation time, all
 * Strings in private fields with plain accessors. CommodityDetail nests one of these as its
 * description.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * One configured document: doc is HTML or a link; type "7" means inline HTML.
 */
public class ConfigDoc implements Serializable {
	private String docId;
	private String subDocId;
	private String title;
	/**
	 * Holds either inline HTML or a link, depending on type, so read type before rendering it.
	 */
	private String doc;
	private String type;
	private String createdTime;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getSubDocId() {
		return subDocId;
	}

	public void setSubDocId(String subDocId) {
		this.subDocId = subDocId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDoc() {
		return doc;
	}

	public void setDoc(String doc) {
		this.doc = doc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
}
