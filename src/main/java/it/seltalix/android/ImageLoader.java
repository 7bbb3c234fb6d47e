package it.seltalix.android;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * The screens' image loader: it hands each image to the shared ImageLoaderWithQueue, which sets it
 * on the view only while the view's tag is still the image's URL.
 */
public class ImageLoader {

	private final ImageLoaderWithQueue queue = ImageLoaderWithQueue.getInstance();

	public ImageLoader(Context context) {
	}

	public void clearCache() {
		queue.clearCache();
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		queue.load(imageView, url, true);
	}
}
