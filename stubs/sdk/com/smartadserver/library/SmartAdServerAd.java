// Stand-in for the ad SDK, which no registry here serves: it keeps the default banner's settings
// and, on init, hands the banner view the site, page and format it was asked for. No ad server is
// reached.
package com.smartadserver.library;

import android.app.Activity;
import android.graphics.Bitmap;

public class SmartAdServerAd {

	public enum SmartAdServerAdType {
		BANNER(0);

		private final int value;

		SmartAdServerAdType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private static String siteId;
	private int creativeType;
	private int backgroundColor;
	private Bitmap portraitImage, landscapeImage;
	private String portraitClickUrl, landscapeClickUrl;
	private int duration;

	public static void setSiteId(String id) {
		siteId = id;
	}

	public void setCreativeType(int type) {
		creativeType = type;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setPortraitImage(Bitmap image) {
		portraitImage = image;
	}

	public void setLandscapeImage(Bitmap image) {
		landscapeImage = image;
	}

	public void setPortraitClickUrl(String url) {
		portraitClickUrl = url;
	}

	public void setLandscapeClickUrl(String url) {
		landscapeClickUrl = url;
	}

	public void setDuration(int seconds) {
		duration = seconds;
	}

	public void init(SmartAdServerAdBannerView view, Activity activity, String siteId, String pageId,
			String formatId, String master, String target, Object listener) {
		view.request = siteId + "/" + pageId + "/" + formatId;
	}
}
