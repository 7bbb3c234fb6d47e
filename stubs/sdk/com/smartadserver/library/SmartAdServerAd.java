// Stand-in for the ad SDK, which no registry here serves: the default banner's settings are taken
// and dropped, and init hands the banner view the site, page and format it was asked for. No ad
// server is reached.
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

	public static void setSiteId(String id) {
	}

	public void setCreativeType(int type) {
	}

	public void setBackgroundColor(int color) {
	}

	public void setPortraitImage(Bitmap image) {
	}

	public void setLandscapeImage(Bitmap image) {
	}

	public void setPortraitClickUrl(String url) {
	}

	public void setLandscapeClickUrl(String url) {
	}

	public void setDuration(int seconds) {
	}

	public void init(SmartAdServerAdBannerView view, Activity activity, String siteId, String pageId,
			String formatId, String master, String target, Object listener) {
		view.request = siteId + "/" + pageId + "/" + formatId;
	}
}
