/*
 * Loads bitmaps for views from a network URL or a local file on AsyncTask workers, and caches them
 * in memory under the view's tag. Each loadBitmap variant reads the tag, which is the URL or path.
 * It shows a live cached bitmap directly, or else starts one of the GetMapTask classes with the
 * tag and a save path. The task decodes in doInBackground, then in onPostExecute stores the result
 * in imageCache, shows it on the view if the view is still reachable, and writes remote images to
 * disk. loadBitmap4 must set dWidthPixels before its task finishes, because GetMapTask4 scales to
 * that width.
 */
package com.allaren.wgt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allaren.function.comFunction;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderTask {

	/**
	 * Maps a tag (URL or file path) to a soft reference, so the system may drop a bitmap under
	 * memory pressure; an entry whose referent is gone counts as a miss and is removed before
	 * reloading.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * The tag must be a String; it is both the cache key and the source passed to GetMapTask, and
	 * the finished task caches under that same string, so later calls with the same tag hit the
	 * cache.
	 */
	public void loadBitmap(ImageView imageView, String savePath, Bitmap drawableId, int position) {
		final String tag = (String) imageView.getTag();	
		
		Log.i("","tag sss logoodd1="+tag);
		if (imageCache.containsKey(tag)){
			SoftReference<Bitmap> softReference = imageCache.get(tag);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageCache.remove(tag);
				GetMapTask task = new GetMapTask(imageView); 
				task.execute(tag, savePath);	
			}
		} else {
			 GetMapTask task = new GetMapTask(imageView); 
			 task.execute(tag, savePath);	
		}
		
		
	}

	
	public void loadBitmap2(ImageView imageView, String savePath, Bitmap drawableId, int position) {
		final String tag = (String) imageView.getTag();	
		// Always loads anew, bypassing the cache
		GetMapTask2 task = new GetMapTask2(imageView);
		 task.execute(tag, savePath);			
		
	}
	
	
	/**
	 * Same cache logic as loadBitmap, but the image becomes the layout's background; GetMapTask3
	 * uses savePath as the full file path rather than a directory.
	 */
	public void loadBitmap3(LinearLayout  mLinearLayout, String savePath, Bitmap drawableId) {
		final String tag = (String) mLinearLayout.getTag();	
		
			if (imageCache.containsKey(tag)){
				SoftReference<Bitmap> softReference = imageCache.get(tag);
				Bitmap bitmap = softReference.get();
				if (bitmap != null) {
					mLinearLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
					imageCache.remove(tag);
					GetMapTask3 task = new GetMapTask3(mLinearLayout);
					task.execute(tag, savePath);	
				}
			} else {
				 GetMapTask3 task = new GetMapTask3(mLinearLayout);
				 task.execute(tag, savePath);	
			}

		
		
	}
	
	/**
	 * Screen width in pixels, written by loadBitmap4 and read later by GetMapTask4.onPostExecute;
	 * every pending GetMapTask4 shares it, so the width from the latest call is used.
	 */
	private int dWidthPixels;
	
	public void loadBitmap4(ImageView imageView, String savePath, Activity activity) {
		Log.i("","tag sss==dong="+savePath);
		dWidthPixels = activity.getResources().getDisplayMetrics().widthPixels;		
		final String tag = (String) imageView.getTag();	
		
			if (imageCache.containsKey(tag)){
				SoftReference<Bitmap> softReference = imageCache.get(tag);
				Bitmap bitmap = softReference.get();
				if (bitmap != null) {
					// Width and height share one factor, e.g. a 540x300 bitmap on a
					// 1080-pixel-wide screen scales by 2.0 to 1080x600.
					float scaleWidth  = (float)dWidthPixels/bitmap.getWidth();
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleWidth);
					imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
				} else {
					imageCache.remove(tag);
					GetMapTask4 task = new GetMapTask4(imageView); 
					task.execute(tag, savePath);	
				}
			} else {
				GetMapTask4 task = new GetMapTask4(imageView); 
				task.execute(tag, savePath);	
			}
		
		
	}
	
	/**
	 * ImageView loader for loadBitmap; holds the view weakly so a pending download does not keep a
	 * discarded view alive.
	 */
	class GetMapTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private String url;
		private String position;
		private boolean isLocal = false;
		private String savePath = null;
		
		public GetMapTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {		 
			url = params[0];
			String[] strs = url.split("/");
			int i = strs.length - 1;
			if(i < 0)
				i = 0;
			// Saved under the directory given in params[1], named after the last URL segment
			savePath = params[1] + strs[i];
			// A path starting with "/" has an empty first segment and is treated as a local file
			if(comFunction.isNullorSpace(strs[0])){
				isLocal = true;
				return comFunction.createBitmapByLocal(url);
			}
			else
				return comFunction.createBitmapByUrl(url);
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task discards its result, so the view is cleared and a null referent is
			// cached, which the next loadBitmap treats as a miss.
			if (isCancelled()) {
				bitmap = null; 
			} 
			if (imageViewReference != null) {
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				} 
				// Only remote images are written to disk, since a local file already exists.
				if(!isLocal && !comFunction.isNullorSpace(savePath)){
					comFunction.saveBitmap(bitmap, savePath);
				}
			} 
		}
		
	} 
	
	
	/**
	 * Loader for loadBitmap4; the second parameter is the full save path, and a first parameter
	 * equal to it means the image is read from that local file instead of the network.
	 */
	class GetMapTask4 extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private String url;
		private String position;
		private boolean isLocal = false;
		private String savePath = null;
		
		public GetMapTask4(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {		 
			url = params[0];
			savePath = params[1];
			if(url.equals(savePath)){
				Log.i("","tag sss==dong=loc");
				isLocal = true;
				return comFunction.createBitmapByLocal(url);
			}
			else
				return comFunction.createBitmapByUrl(url);
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null; 
			} 
			if (imageViewReference != null) {
				// The cache keeps the unscaled original, so a later cache hit in loadBitmap4 scales
				// it again.
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				ImageView imageView = imageViewReference.get();
				if (imageView != null && bitmap != null) {
					// Scale to fill the screen width, keeping the aspect ratio
					int pWidth = bitmap.getWidth();
					int pHeight = bitmap.getHeight();					
					float scaleWidth  = (float)dWidthPixels/pWidth;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleWidth);
					Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, pWidth, pHeight, matrix, true);
					imageView.setImageBitmap(newBmp);
				} 
				if(!isLocal && !comFunction.isNullorSpace(savePath)){
					comFunction.saveBitmap(bitmap, savePath);
				}
			} 
		}
		
	} 	
	
	/**
	 * Loader behind loadBitmap2; unlike GetMapTask, params[1] is the complete save path, and its
	 * result still enters imageCache, so later loadBitmap calls with the same tag can reuse it.
	 */
	class GetMapTask2 extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private String url;
		private String position;
		private boolean isLocal = false;
		private String savePath = null;
		
		public GetMapTask2(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {		 
			url = params[0];
			String[] strs = url.split("/");
			int i = strs.length - 1;
			savePath = params[1];
			if(comFunction.isNullorSpace(strs[0])){
				isLocal = true;
				return comFunction.createBitmapByLocal(url);
			}
			else
				return comFunction.createBitmapByUrl(url);
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null; 
			} 
			if (imageViewReference != null) {
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				} 
				if(!isLocal && !comFunction.isNullorSpace(savePath)){
					comFunction.saveBitmap(bitmap, savePath);
				}
			} 
		}
		
	} 	
	
	/**
	 * Same decode-and-save flow as GetMapTask2, but the result is set as a LinearLayout background
	 * through a BitmapDrawable.
	 */
	class GetMapTask3 extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<LinearLayout> imageViewReference;
		private String url;
		private String position;
		private boolean isLocal = false;
		private String savePath = null;
		
		public GetMapTask3(LinearLayout mLinearLayout) {
			imageViewReference = new WeakReference<LinearLayout>(mLinearLayout);
		}

		@Override
		protected Bitmap doInBackground(String... params) {		 
			url = params[0];
			String[] strs = url.split("/");
			int i = strs.length - 1;
			savePath = params[1];
			if(comFunction.isNullorSpace(strs[0])){
				isLocal = true;
				return comFunction.createBitmapByLocal(url);
			}
			else
				return comFunction.createBitmapByUrl(url);
		}
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null; 
			} 
			if (imageViewReference != null) {
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				LinearLayout mLinearLayout = imageViewReference.get();
				if (mLinearLayout != null) {
					mLinearLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
				if(!isLocal && !comFunction.isNullorSpace(savePath)){
					comFunction.saveBitmap(bitmap, savePath);
				}
			} 
		}
		
	} 		
	
	/**
	 * Recycles every bitmap still held by the cache, freeing its pixel memory, then empties the
	 * map; views still showing one of these bitmaps cannot draw it after recycling, so call this
	 * once they no longer display them.
	 */
	public void releaseBitmapCache() {
		if (imageCache != null) {
			for (Map.Entry<String, SoftReference<Bitmap>> next : imageCache.entrySet()) {
				Bitmap bitmap = next.getValue().get();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			imageCache.clear();
		}
	}

	

}
