// Stand-in for the ShareSDK sign-in/sharing SDK (not served by any registry): the WeChat Moments platform.
// Written from its callers.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
