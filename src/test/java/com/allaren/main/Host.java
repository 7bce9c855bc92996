package com.allaren.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;

import com.allaren.function.comFunction;
import com.allaren.model.SimpleUser;
import com.allaren.pref.sPreferences;
import com.allaren.wheelview.md5;
import com.google.gson.Gson;

/**
 * The host's part under Robolectric: starts the backend stand-in (which points the server setting at it),
 * lets the main looper and the background tasks run, and starts the activities the app asks for.
 */
public class Host {

	static {
		Backend.start();
		// the device has its SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper and waits for background tasks until both stay quiet. */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 5 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Starts an activity as the system would for this intent, and lets it settle. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** The next activity the app asked for, started; null when it asked for none. */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		settle();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user picks this image in the gallery the activity asked for (startActivityForResult). */
	public static void pick(Activity a, java.io.File image) {
		settle();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == r.intent) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		settle();
	}

	/** Logs in through the stand-in's /users/login and keeps the reply where LoginActivity does; returns the userId. */
	public static String login(String account, String password) {
		try {
			JSONObject js = new JSONObject().put("account", account).put("password", md5.MD5(password));
			Application app = RuntimeEnvironment.getApplication();
			SimpleUser u = new Gson().fromJson(comFunction.getDataFromServer_P(app, "/users/login", js, false, "", "")[1], SimpleUser.class);
			sPreferences p = new sPreferences(app);
			p.updateSp("m_userLoginId", u.getUserLoginId());
			p.updateSp("m_accessToken", u.getAccessToken());
			p.updateSp("m_userId", u.getUserId());
			return u.getUserId();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts a screen shows. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
