/*
 * Wraps a list of LangCn values in the lang_cn field; the constructor and the setter store the
 * passed list itself, not a copy.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class LangCns implements Serializable {
	private List<LangCn> lang_cn;
	public LangCns(List<LangCn> lang_cn){
		this.lang_cn = lang_cn;
	}
	public List<LangCn> getLang_cn() {
		return lang_cn;
	}

	public void setLang_cn(List<LangCn> lang_cn) {
		this.lang_cn = lang_cn;
	}
	public LangCns(){
		
	}
}
