// Stand-in for the AMap (Gaode) location SDK 1.x (not served by any registry): passes on the fixes of
// Android's LocationManager (the newest last known fix at once, then its updates) as AMapLocation, on
// the main thread, with province/city/district looked up by android.location.Geocoder on a worker
// thread when one is present. Provider "lbs" is the network provider; GPS is added when enabled.
// Written from its callers.
package com.amap.api.location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager lm;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Relay> relays = new HashMap<AMapLocationListener, Relay>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		Relay relay = new Relay(listener);
		relays.put(listener, relay);
		if (lm == null) {
			return;
		}
		// The "lbs" name becomes Android's own network provider here, whereas the AMap SDK answers
		// it with its own network positioning.
		String p = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		List<String> all = lm.getAllProviders();
		try {
			Location last = null;
			for (String name : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(name);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
			if (all.contains(p)) {
				lm.requestLocationUpdates(p, minTime, minDistance, relay, Looper.getMainLooper());
			}
			if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(p) && all.contains(LocationManager.GPS_PROVIDER)) {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, relay, Looper.getMainLooper());
			}
			if (last != null) {
				relay.onLocationChanged(last);
			}
		} catch (SecurityException e) {
			Log.w("LocationManagerProxy", "no location permission", e);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Relay relay = relays.remove(listener);
		if (relay != null) {
			relay.active = false;
			if (lm != null) {
				lm.removeUpdates(relay);
			}
		}
	}

	public void destroy() {
		for (AMapLocationListener l : relays.keySet().toArray(new AMapLocationListener[0])) {
			removeUpdates(l);
		}
	}

	private class Relay implements LocationListener {
		final AMapLocationListener target;
		volatile boolean active = true;

		Relay(AMapLocationListener target) {
			this.target = target;
		}

		public void onLocationChanged(Location location) {
			final AMapLocation fix = new AMapLocation(location);
			new Thread(new Runnable() {
				public void run() {
					describe(fix);
					main.post(new Runnable() {
						public void run() {
							if (active) {
								target.onLocationChanged(fix);
							}
						}
					});
				}
			}, "AMapLocation-geocode").start();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			target.onStatusChanged(provider, status, extras);
		}

		public void onProviderEnabled(String provider) {
			target.onProviderEnabled(provider);
		}

		public void onProviderDisabled(String provider) {
			target.onProviderDisabled(provider);
		}
	}

	/** Fills in the region names from Geocoder; they stay empty when there is none or it fails. */
	@SuppressWarnings("deprecation")
	private void describe(AMapLocation fix) {
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				fix.province = a.getAdminArea() != null ? a.getAdminArea() : "";
				fix.city = a.getLocality() != null ? a.getLocality() : "";
				fix.district = a.getSubLocality() != null ? a.getSubLocality() : "";
			}
		} catch (Exception e) {
			Log.w("LocationManagerProxy", "geocoder failed", e);
		}
	}
}
