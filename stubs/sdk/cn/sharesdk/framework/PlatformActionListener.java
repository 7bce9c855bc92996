// Stand-in for the ShareSDK sign-in/sharing SDK (not served by any registry): the callback a
// Platform answers authorize() and share() with. Written from its callers.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
