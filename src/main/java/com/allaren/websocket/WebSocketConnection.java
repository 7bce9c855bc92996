/*
 * Keeps a single current client: connect replaces it with a fresh one unless the existing one is
 * open or still connecting, sendTextMessage and disconnect act on whichever client is current, and
 * isConnected reports its open state.
 */
package com.allaren.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * 基于 Java-WebSocket 的客户端连接, 回调转到主线程的 WebSocketConnectionHandler
 */
public class WebSocketConnection {

	/**
	 * Bound to the main looper; the client's callbacks arrive on the library's own thread, and
	 * posting through this handler moves them onto the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private WebSocketClient client;

	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	/**
	 * 开始连接(不阻塞); 已连接或正在连接时不再重复连接
	 */
	public void connect(String url, final WebSocketConnectionHandler handler) {
		// A client that is CLOSING or CLOSED falls through and is replaced by a new instance; one
		// that is open or not yet connected is kept, and the handler passed in this call is then
		// ignored.
		if (client != null && (client.getReadyState() == ReadyState.OPEN || client.getReadyState() == ReadyState.NOT_YET_CONNECTED)) {
			return;
		}
		client = new WebSocketClient(URI.create(url)) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onOpen();
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onTextMessage(message);
					}
				});
			}

			@Override
			public void onClose(final int code, final String reason, boolean remote) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onClose(code, reason);
					}
				});
			}

			@Override
			public void onError(Exception ex) {
				// 之后会收到 onClose
				Log.i("WebSocketConnection", "error " + ex);
			}
		};
		// connect() starts the connection on a separate thread and returns at once; onOpen or
		// onClose later reports the outcome.
		client.connect();
	}

	public void sendTextMessage(String payload) {
		// Requires connect to have been called first, since client is null until then.
		client.send(payload);
	}

	public void disconnect() {
		if (client != null) {
			// close() starts the closing handshake; the handler's onClose arrives later through
			// the main looper.
			client.close();
		}
	}
}
