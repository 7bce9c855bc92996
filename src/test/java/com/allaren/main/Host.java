package com.allaren.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

/**
 * The host's part under Robolectric: starts the backend stand-in (which points the server setting at it),
 * lets the main looper and the background tasks run, and starts the activities the app asks for.
 */
public class Host {

	static {
		Backend.start();
	}

	/** AsyncTasks handed over and not yet done: a task just handed to a pool thread that has not started shows in no pool count. */
	private static final AtomicInteger tasks = new AtomicInteger();
	private static final Executor COUNTED = new Executor() {
		public void execute(final Runnable r) {
			tasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				public void run() {
					try {
						r.run();
					} finally {
						tasks.decrementAndGet();
					}
				}
			});
		}
	};

	/** Runs the main looper and waits for background tasks until both stay quiet. */
	public static void settle() {
		ShadowPausedAsyncTask.overrideExecutor(COUNTED); // (reset after each test)
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 5 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean busy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return tasks.get() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
	}

	private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<Activity, ActivityController<?>>();

	/** Starts an activity as the system would for this intent, and lets it settle. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ShadowPausedAsyncTask.overrideExecutor(COUNTED);
		// the device has its SD card (Robolectric resets this for each test)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		controllers.put(c.get(), c);
		T a = c.setup().get();
		settle();
		return a;
	}

	/** A started screen comes back to the front, as when the screen above it closes: paused, then resumed. */
	public static void resume(Activity a) {
		controllers.get(a).pause().resume();
		settle();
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

	/** Like next(), for a start asked from another thread (an SDK callback): waits for it up to 20 s. */
	public static Activity nextAwaited() {
		long end = System.currentTimeMillis() + 20000;
		Activity a = next();
		while (a == null && System.currentTimeMillis() < end) {
			a = next();
		}
		return a;
	}

	/** Logs in on the login screen; the screen the app goes to (home when the account and password are right). */
	public static Activity login(String account, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_email)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.tv_login).performClick();
		return next();
	}

	/** The media players the app made since media(), as Robolectric's media shadow keeps them. */
	public static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** The device's media: every video file and sound the app opens plays for ms (the shadow plays no bytes). */
	public static void media(final int ms) {
		players.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** The window system gives the surface view its surface. */
	public static void surface(SurfaceView v) {
		SurfaceHolder holder = v.getHolder();
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf(v).getFakeSurfaceHolder().getCallbacks())) {
			c.surfaceCreated(holder);
		}
		settle();
	}

	/** The window system takes the surface view's surface away (a full-screen activity covers it). */
	public static void surfaceGone(SurfaceView v) {
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf(v).getFakeSurfaceHolder().getCallbacks())) {
			c.surfaceDestroyed(v.getHolder());
		}
		settle();
	}

	/** Lets up to ms of the device's time pass on the main looper (players play their clips), until the app asks for another screen. */
	public static void elapse(long ms) {
		Application app = RuntimeEnvironment.getApplication();
		for (long t = 0; t < ms && shadowOf(app).peekNextStartedActivity() == null; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (busy()) {
				settle();
			}
		}
		settle();
	}

	/** The device is on Wi-Fi. */
	public static void wifi() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
	}

	/** The server cannot be reached (down: the app's address points at a closed port) or can again. */
	public static void serverDown(boolean down) throws IOException, ReflectiveOperationException {
		String to = com.allaren.net.httpUtil.server + "/sandbagapp";
		if (down) {
			java.net.ServerSocket closed = new java.net.ServerSocket(0);
			closed.close();
			to = "http://127.0.0.1:" + closed.getLocalPort() + "/sandbagapp";
		}
		java.lang.reflect.Field url = com.allaren.net.httpUtil.class.getDeclaredField("strurl");
		url.setAccessible(true);
		url.set(null, to);
	}

	/** Answers the gallery pick (ACTION_GET_CONTENT) the activity asked for with a small image file. */
	public static void pickImage(Activity a) throws IOException {
		File f = new File(a.getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		settle();
	}

	/** The device is at this place: location(lat, lng) plus the names the geocoder gives it (tests use @Config(shadows = Host.Geo.class)). */
	public static void place(double lat, double lng, String province, String city, String district) {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(province);
		a.setLocality(city);
		a.setSubLocality(district);
		Geo.here = a;
		location(lat, lng);
	}

	/** The device's geocoder: names the place given to place(). */
	@Implements(Geocoder.class)
	public static class Geo {
		static Address here;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return here == null ? new ArrayList<Address>() : Collections.singletonList(here);
		}
	}

	/** The texts a screen shows. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	/** The texts a dialog shows. */
	public static List<String> texts(android.app.Dialog d) {
		List<String> out = new ArrayList<String>();
		collect(d.getWindow().getDecorView(), out);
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

	/** The device's position, as the network location provider gives it (location permission granted). */
	public static void location(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	// ---- services: one instance per class, onStartCommand for each start, as the system runs them ----
	private static Application servicesOf;
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/** Runs the services the app asked for since the last call. */
	@SuppressWarnings("unchecked")
	public static void services() {
		Application app = RuntimeEnvironment.getApplication();
		if (app != servicesOf) {
			services.clear();
			servicesOf = app;
		}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			String cls = app.getPackageManager().resolveService(i, 0).serviceInfo.name;
			ServiceController<? extends Service> c = services.get(cls);
			try {
				if (c == null) {
					services.put(cls, c = Robolectric.buildService((Class<Service>) Class.forName(cls), i).create());
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			c.withIntent(i).startCommand(0, 1);
		}
		settle();
	}

	// ---- Bluetooth: the sandbag is an LE device with the heart-rate service whose notifications carry the punches ----
	static final UUID HR = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	static final UUID HR_CHAR = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** Bluetooth LE on, and a device of this name and address in range (name null: a device without a name). */
	public static BluetoothDevice sandbag(String name, String address) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice d = adapter.getRemoteDevice(address);
		shadowOf(d).setName(name);
		shadowOf(d).setGattConnectionInterceptor(gatt -> {
			BluetoothGattService s = new BluetoothGattService(HR, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(HR_CHAR, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
			s.addCharacteristic(c);
			shadowOf(gatt).addDiscoverableService(s);
			shadowOf(gatt).allowCharacteristicNotification(c);
		});
		return d;
	}

	/** The devices answer the LE scans running. */
	public static void advertise(BluetoothDevice... devices) {
		Application app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
			for (BluetoothDevice d : devices) {
				cb.onLeScan(d, -50, new byte[0]);
			}
		}
		settle();
	}

	/** The device answers the app's GATT connection: connected, or failed (status 133, disconnected). */
	public static void link(BluetoothDevice d, boolean ok) {
		shadowOf(d).simulateGattConnectionChange(ok ? BluetoothGatt.GATT_SUCCESS : 133,
				ok ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
		settle();
	}

	/** One heart-rate notification of the device to the GATT clients that enabled it (wrote ENABLE to its CCCD). */
	public static void notification(BluetoothDevice d, byte[] value) {
		for (BluetoothGatt gatt : shadowOf(d).getBluetoothGatts()) {
			BluetoothGattService s = gatt.getService(HR);
			BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(HR_CHAR);
			if (c != null && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, c.getDescriptor(CCCD).getValue())) {
				c.setValue(value);
				shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
			}
		}
		settle();
	}
}
