// Stand-in for the EaseMob chat SDK 2.x (not served by any registry): the process's chat store.
// There is no chat server: sent messages are kept in memory in the conversation with their receiver.
// Written from its callers.
package com.easemob.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** The signed-in chat user; the app never signs in to the chat service, so this is "". */
	public String getCurrentUser() {
		return "";
	}

	/** The conversation with userName, made empty when there was none. */
	public synchronized EMConversation getConversation(String userName) {
		EMConversation c = conversations.get(userName);
		if (c == null) {
			c = new EMConversation(userName);
			conversations.put(userName, c);
		}
		return c;
	}

	/** Conversations by user name. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(conversations);
	}

	public void sendMessage(EMMessage message) {
		getConversation(message.getTo()).addMessage(message);
	}
}
