/*
 * Pairs a messageType string with an int count; NewMessageCountEachType collects these into a
 * list.
 */
package com.allaren.model;

public class NewMessageCount {
	private String messageType;
	private int newMessageCount;
	/**
	 * Stores both values unchecked, so a negative count is kept as given.
	 */
	public NewMessageCount(String messageType, int newMessageCount) {
		this.messageType = messageType;
		this.newMessageCount = newMessageCount;
	}

	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public int getNewMessageCount() {
		return newMessageCount;
	}
	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
	}
	/**
	 * Leaves messageType null and the count zero.
	 */
	public NewMessageCount(){
		
	}
}
