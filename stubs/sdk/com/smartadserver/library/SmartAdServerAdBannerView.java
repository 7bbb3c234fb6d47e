// Stand-in for the ad SDK's banner view, which no registry here serves: a plain view that a
// layout can hold, keeping the site/page/format of the last ad asked through it.
package com.smartadserver.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SmartAdServerAdBannerView extends View {

	public String request;

	public SmartAdServerAdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
