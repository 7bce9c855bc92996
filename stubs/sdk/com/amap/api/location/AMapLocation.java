// Stand-in for the AMap (Gaode) location SDK 1.x (not served by any registry): a device fix plus the
// region names Android's Geocoder gives for it (empty when it gives none). Written from its callers.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapException exception = new AMapException(0);
	String province = "", city = "", district = "";

	public AMapLocation(Location l) {
		super(l);
	}

	public AMapException getAMapException() {
		return exception;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
