/*
 * Holds a LangCn, a LangEn and a success string as private fields.
 */
package com.allaren.model;

import java.io.Serializable;

public class GeogInfo implements Serializable {
	private LangCn lang_cn;
	private LangEn lang_en;
	private String success;
}
