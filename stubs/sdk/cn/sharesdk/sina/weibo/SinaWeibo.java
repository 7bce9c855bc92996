// Stand-in for the ShareSDK sign-in/sharing SDK (not served by any registry): the Sina Weibo platform.
// Written from its callers.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
