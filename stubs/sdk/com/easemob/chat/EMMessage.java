// Stand-in for the EaseMob chat SDK 2.x (not served by any registry): a text message with string
// attributes, kept in memory. Written from its callers (TellChatActivity reads the attributes back).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	private final String from, to, text;
	private final long msgTime = System.currentTimeMillis();
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	/** A text message from the current user to toUser, to be passed to EMChatManager.sendMessage. */
	public static EMMessage createTxtSendMessage(String text, String toUser) {
		return new EMMessage(EMChatManager.getInstance().getCurrentUser(), toUser, text);
	}

	public synchronized void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/** null when the attribute is not set. */
	public synchronized String getStringAttribute(String name) {
		return attributes.get(name);
	}

	public synchronized String getStringAttribute(String name, String defaultValue) {
		String v = attributes.get(name);
		return v != null ? v : defaultValue;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The message text. */
	public String getBody() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
