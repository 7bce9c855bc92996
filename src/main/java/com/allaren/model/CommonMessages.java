/*
 * Reply bean that carries a list of CommonMessage entries next to the inherited code and message;
 * the list is null until set and is stored without copying.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply with the messages of one kind.
 */
public class CommonMessages extends CommonResult implements Serializable {
	private List<CommonMessage> messages;

	public List<CommonMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<CommonMessage> messages) {
		this.messages = messages;
	}
}
