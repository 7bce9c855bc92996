// Stand-in for the AMap (Gaode) location SDK 1.x (not served by any registry): the listener that
// LocationManagerProxy hands fixes to. Written from its callers.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
