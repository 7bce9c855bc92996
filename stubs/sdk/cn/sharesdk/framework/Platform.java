// Stand-in for the ShareSDK sign-in/sharing SDK (not served by any registry): the base of the
// platforms. No network and no client app: authorize() answers with an account id that is stable for
// this install and platform, share() logs what would be shared and answers onComplete. The listener
// is called on one background thread that has a Looper, as callers do network I/O in onComplete and
// may toast or start an AsyncTask there.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;
	/** Action codes passed to the listener. */
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 2;

	private static Handler callbackHandler;

	private final String name;
	private final Db db = new Db();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** true: sign in through a web page instead of the platform's client app; there is no client here, so nothing differs. */
	public void SSOSetting(boolean disable) {
	}

	public Db getDb() {
		return db;
	}

	public void authorize() {
		final HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("userId", db.getUserId());
		complete(ACTION_AUTHORIZING, res);
	}

	public void share(ShareParams sp) {
		Log.i("ShareSDK", name + " share: " + sp);
		complete(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		callbackHandler().post(new Runnable() {
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}

	private static synchronized Handler callbackHandler() {
		if (callbackHandler == null) {
			HandlerThread t = new HandlerThread("ShareSDK-callback");
			t.setDaemon(true);
			t.start();
			callbackHandler = new Handler(t.getLooper());
		}
		return callbackHandler;
	}

	/** The account this install holds on the platform. */
	public class Db {
		/** A random id made once per install (kept in SharedPreferences), joined with the platform name. */
		public String getUserId() {
			Context c = ShareSDK.getContext();
			if (c == null) {
				throw new IllegalStateException("ShareSDK.initSDK(Context) was not called");
			}
			SharedPreferences sp = c.getSharedPreferences("sharesdk_standin", Context.MODE_PRIVATE);
			String install;
			synchronized (Platform.class) {
				install = sp.getString("install_id", null);
				if (install == null) {
					install = UUID.randomUUID().toString();
					sp.edit().putString("install_id", install).commit();
				}
			}
			return UUID.nameUUIDFromBytes((install + "/" + name).getBytes()).toString().replace("-", "");
		}
	}

	/** What to share; each platform has its own subclass. */
	public static class ShareParams {
		private String text, title, titleUrl, url, imageUrl, site;
		private int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String toString() {
			return "{type=" + shareType + ", title=" + title + ", text=" + text + ", titleUrl=" + titleUrl
					+ ", url=" + url + ", imageUrl=" + imageUrl + ", site=" + site + "}";
		}
	}
}
