// Stand-in for the ShareSDK sign-in/sharing SDK (not served by any registry): the WeChat (friends) platform.
// Written from its callers.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
