// Stand-in for the ShareSDK sign-in/sharing SDK (not served by any registry): the QQ Zone platform.
// Written from its callers.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
