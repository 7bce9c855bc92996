// Stand-in for the EaseUI 2.x chat UI kit (not served by any registry): its set-up entry point.
// Written from its callers.
package com.easemob.easeui.controller;

import android.content.Context;

public class EaseUI {
	private static final EaseUI instance = new EaseUI();

	public static EaseUI getInstance() {
		return instance;
	}

	/** Nothing to set up: the chat store (EMChatManager) is in memory and needs no context. */
	public void init(Context context) {
	}
}
