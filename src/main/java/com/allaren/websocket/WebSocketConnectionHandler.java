/*
 * Empty default bodies let a subclass override only the events it needs.
 */
package com.allaren.websocket;

/**
 * WebSocketConnection 的回调, 都在主线程调用; 按需覆盖
 */
public class WebSocketConnectionHandler {

	public void onOpen() {
	}

	public void onTextMessage(String payload) {
	}

	public void onClose(int code, String reason) {
	}
}
