/*
 * Builds and launches a square crop request for an image Uri, with the cropped image written to
 * the output Uri and not returned as data. Callers chain the constructor, output and setCropType,
 * then call start. The outcome arrives in onActivityResult under REQUEST_CROP, including a
 * RESULT_CANCELED reply when no crop activity can be found.
 */
package com.allaren.crop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 调用系统裁剪 (com.android.camera.action.CROP), 正方形, 结果写到 output 的 Uri
 */
public class Crop {

	/**
	 * One request code is used both by the launched cropper and by the fallback cancel result, so
	 * onActivityResult can handle both in one branch.
	 */
	public static final int REQUEST_CROP = 6709;

	private final Uri source;
	private Uri output;
	private boolean circle;

	public Crop(Uri source) {
		this.source = source;
	}

	public Crop output(Uri output) {
		this.output = output;
		return this;
	}

	// true: 圆形裁剪, false: 方形
	public Crop setCropType(boolean circle) {
		this.circle = circle;
		return this;
	}

	public void start(Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("circleCrop", circle);
		// With return-data false, the cropper writes to EXTRA_OUTPUT and does not pack a bitmap
		// into the result. The output field is read here, so output() has to be called before
		// start for a destination to be passed.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// These grants let the crop app read source and write output when those are content Uris
		// owned by this app.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			activity.startActivityForResult(intent, REQUEST_CROP);
		} catch (ActivityNotFoundException e) {
			Log.i("Crop", "no crop activity: " + e);
			try {
				// createPendingResult routes a RESULT_CANCELED back into this activity's
				// onActivityResult, so code waiting on REQUEST_CROP still gets a reply.
				activity.createPendingResult(REQUEST_CROP, new Intent(), PendingIntent.FLAG_ONE_SHOT)
						.send(Activity.RESULT_CANCELED);
			} catch (PendingIntent.CanceledException ce) {
				Log.i("Crop", "cannot deliver crop result: " + ce);
			}
		}
	}
}
