package com.allaren.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The program's start (not a test): run with `mvn -q test -Dtest=AppStart`. Starts the manifest's
 * MAIN/LAUNCHER activity against the backend stand-in, follows each activity the app starts and
 * prints each screen's class and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.allaren.main");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String name = found.get(0).activityInfo.name;
		Activity a = Host.start(Class.forName(name).asSubclass(Activity.class), main.setClassName("com.allaren.main", name));
		for (int i = 0; a != null && i < 10; i++) {
			System.out.println("== " + a.getClass().getSimpleName());
			for (String text : Host.texts(a)) {
				System.out.println("   " + text);
			}
			a = Host.next();
		}
	}
}
