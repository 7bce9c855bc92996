/*
 * Wraps a list of LangEn values in the lang_en field; the constructor and the setter store the
 * passed list itself, not a copy.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class LangEns implements Serializable {
	private List<LangEn> lang_en;
	public LangEns(List<LangEn> lang_en){
		this.lang_en = lang_en;
	}
	public List<LangEn> getLang_en() {
		return lang_en;
	}

	public void setLang_en(List<LangEn> lang_en) {
		this.lang_en = lang_en;
	}
	public LangEns(){
		
	}
}
