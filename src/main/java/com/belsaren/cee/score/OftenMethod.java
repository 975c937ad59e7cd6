/*
 * Downloads an image on a new thread and passes the decoded bitmap to the main thread, the only
 * thread allowed to touch the ImageView.
 */
package com.belsaren.cee.score;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belsaren.db.HttpWeather;

public class OftenMethod {

	/**
	 * 在后台线程下载图片，回到主线程显示。
	 */
	public static void loadImage(Context context, final String url, final ImageView imageView) {
		// The handler is bound to the main looper, so loadImage works when called from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				byte[] data = new HttpWeather().connServerResultPic(url);
				// connServerResultPic reports a non-200 reply or an error with an empty array; in
				// that case the view is left unchanged.
				if (data.length == 0) {
					return;
				}
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// decodeByteArray returns null for bytes that are not an image.
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}
}
