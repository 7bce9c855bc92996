// Stand-in for the AMap (Gaode) location SDK 1.x (not served by any registry): the outcome of a fix,
// 0 for success. Written from its callers.
package com.amap.api.location;

public class AMapException extends Exception {
	private final int errorCode;

	public AMapException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
