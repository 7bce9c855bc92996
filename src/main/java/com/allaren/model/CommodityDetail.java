/*
 * Reply bean for one commodity. It adds to CommonResult's code and message the commodity's id,
 * name and remaining amount, plus a nested ConfigDoc that carries its description.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * Reply with one commodity; its description is in configDoc.
 */
public class CommodityDetail extends CommonResult implements Serializable {
	private String id;
	private String name;
	/**
	 * A primitive int, so it reads 0 when the reply leaves it out.
	 */
	private int balance;
	private ConfigDoc configDoc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public ConfigDoc getConfigDoc() {
		return configDoc;
	}

	public void setConfigDoc(ConfigDoc configDoc) {
		this.configDoc = configDoc;
	}
}
