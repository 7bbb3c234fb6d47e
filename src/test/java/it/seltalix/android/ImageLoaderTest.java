/*
 * Checks the shared image queue. Downloads reach only views whose tag still equals their URL, and
 * a bitmap is cached only when asked. A cached URL is set at once, the background variant fills
 * the view's background, and a set missing bitmap stands for an image that cannot be loaded.
 */
package it.seltalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;

public class ImageLoaderTest extends AppTestBase {

	private static final String BLUE = "http://tweb.example/content/upload/img/ANSA/101/foto.png";
	private static final String GREEN = "http://tweb.example/content/upload/img/ANSA/102/foto.png";
	private static final String MISSING = "http://tweb.example/content/upload/img/none.png";

	/**
	 * The loader is a process-wide singleton, so each test first cancels its queue, clears its
	 * cache and unsets the missing bitmap.
	 */
	private final ImageLoaderWithQueue loader = ImageLoaderWithQueue.getInstance();

	@Before
	public void emptyTheLoader() {
		loader.cancel();
		loader.clearCache();
		loader.setMissingBitmap(null);
	}

	private ImageView view(String tag) {
		ImageView view = new ImageView(app);
		view.setTag(tag);
		return view;
	}

	@Test
	public void queuedDownloadsGoIntoTheViewsTaggedWithTheirUrlCachedWhenAsked() throws Exception {
		ImageView blue = view(BLUE);
		ImageView green = view(GREEN);
		ImageView moved = view(BLUE);
		loader.load(blue, BLUE, true);
		// A null view is accepted, and the download still runs.
		loader.load(null, GREEN);
		loader.load(green, GREEN);
		loader.load(moved, BLUE);
		// The view is retagged before its download lands, so it must stay empty.
		moved.setTag("elsewhere");
		waitFor(() -> blue.getDrawable() != null && green.getDrawable() != null);
		assertNull(moved.getDrawable());
		assertNotNull(loader.get(BLUE));
		// Only the load passed true is cached. GREEN was loaded without it.
		assertNull(loader.get(GREEN));

		ImageView cached = view(BLUE);
		loader.load(cached, BLUE);
		// No wait is needed: a cached URL is set on the view at once.
		assertEquals(loader.get(BLUE), ((BitmapDrawable) cached.getDrawable()).getBitmap());
	}

	@Test
	public void theBackgroundVariantAndTheMissingBitmap() throws Exception {
		ImageView background = view(GREEN);
		loader.loadBackground(background, GREEN, false);
		waitFor(() -> background.getBackground() != null);
		// The background variant leaves the image drawable unset.
		assertNull(background.getDrawable());

		Bitmap missing = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		loader.setMissingBitmap(missing);
		ImageView absent = view(MISSING);
		loader.load(absent, MISSING);
		waitFor(() -> absent.getDrawable() != null);
		// The URL cannot be loaded, so the view gets the missing bitmap instead.
		assertEquals(missing, ((BitmapDrawable) absent.getDrawable()).getBitmap());
	}
}
