// Stand-in for the ShareSDK sign-in/sharing SDK (not served by any registry): the entry point that
// hands out one Platform object per platform name for the whole process. Written from its callers.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Context appContext;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static synchronized void initSDK(Context context) {
		if (appContext == null && context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/** Uses the context given to initSDK (or to an earlier getPlatform(Context, String)). */
	public static Platform getPlatform(String name) {
		return getPlatform(null, name);
	}

	/** The same instance for a name within the process, so a listener set on it stays; null for an unknown name. */
	public static synchronized Platform getPlatform(Context context, String name) {
		initSDK(context);
		Platform p = platforms.get(name);
		if (p == null) {
			if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo();
			} else if (QQ.NAME.equals(name)) {
				p = new QQ();
			} else if (QZone.NAME.equals(name)) {
				p = new QZone();
			} else if (Wechat.NAME.equals(name)) {
				p = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				p = new WechatMoments();
			} else {
				return null;
			}
			platforms.put(name, p);
		}
		return p;
	}

	static synchronized Context getContext() {
		return appContext;
	}
}
