/*
 * Tests Utils' stream copy and array growth, the getBitmapFromURL helper on both activity bases,
 * and how StretchImageButton measures its height from its width.
 */
package it.seltalix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View.MeasureSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class UtilsTest extends AppTestBase {

	@Test
	public void copyStreamCopiesEveryBufferOfTheStream() {
		// Any copy that stops after one read with a buffer smaller than 2500 bytes fails the
		// comparison below.
		byte[] data = new byte[2500];
		Arrays.fill(data, (byte) 7);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Utils.CopyStream(new ByteArrayInputStream(data), out);
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void arrayExpandGrowsAnArrayByHalfAndGivesNullForAnythingElse() {
		// The lengths match integer halving: 10 + 10/2 gives 15, with the first ten values kept in
		// place, while 1 + 1/2 gives 1, so a one-element array keeps its length.
		int[] grown = (int[]) Utils.arrayExpand(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		assertEquals(15, grown.length);
		assertEquals(10, grown[9]);
		assertEquals(1, ((String[]) Utils.arrayExpand(new String[] { "a" })).length);
		// An argument that is not an array gives null rather than an exception.
		assertNull(Utils.arrayExpand("not an array"));
	}

	@Test
	public void getBitmapFromUrlDownloadsTheImageOrGivesNull() {
		// Both activity bases offer the helper and decode the same 300x150 image. A path with no
		// image gives null instead of throwing.
		Bitmap bitmap = SeltaLixListActivity.getBitmapFromURL("http://tweb.example/tweb/grafici/FTSEMIB.png");
		assertEquals(300, bitmap.getWidth());
		assertEquals(150, SeltaLixActivity.getBitmapFromURL("http://tweb.example/tweb/grafici/FTSEMIB.png").getHeight());
		assertNull(SeltaLixListActivity.getBitmapFromURL("http://tweb.example/tweb/grafici/none.png"));
	}

	@Test
	public void stretchImageButtonHeightFollowsItsWidthByTheImageAspect() {
		StretchImageButton button = new StretchImageButton(app);
		button.setImageDrawable(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
		// The width is fixed at 250 and the height is left open. 250 times 40/100 gives the
		// measured 100, which keeps the 100x40 image's aspect.
		button.measure(MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(250, button.getMeasuredWidth());
		assertEquals(100, button.getMeasuredHeight());
	}
}
