// Stand-in for the ShareSDK sign-in/sharing SDK (not served by any registry): the QQ platform.
// Written from its callers.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
