/*
 * Wraps a list of NewMessageCount entries in a CommonResult subtype and exposes it through one
 * getter and setter pair.
 */
package com.allaren.model;

import java.util.List;

public class NewMessageCountEachType extends CommonResult {
	/**
	 * Has no access modifier, so other classes in com.allaren.model can read and replace it
	 * directly without going through the setter.
	 */
	List<NewMessageCount> newMessageCountEachType;

	public NewMessageCountEachType(List<NewMessageCount> newMessageCountEachType){
		this.newMessageCountEachType = newMessageCountEachType;
	}
	public List<NewMessageCount> getNewMessageCountEachType() {
		return newMessageCountEachType;
	}

	public void setNewMessageCountEachType(
			List<NewMessageCount> newMessageCountEachType) {
		this.newMessageCountEachType = newMessageCountEachType;
	}
	public NewMessageCountEachType(){
		
	}
}
