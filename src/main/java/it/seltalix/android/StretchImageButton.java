/*
 * ImageButton that takes the full width it is offered and sets its height to keep the drawable's
 * aspect ratio.
 */
package it.seltalix.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class StretchImageButton extends ImageButton {
	
	public StretchImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StretchImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StretchImageButton(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	   Drawable logo = this.getDrawable();
	   int width = View.MeasureSpec.getSize(widthMeasureSpec);
	   // Multiplying before dividing keeps precision, e.g. width 480 with a 200x100 drawable gives
	   // height 240.
	   int height = width*logo.getIntrinsicHeight()/logo.getIntrinsicWidth();
	   setMeasuredDimension(width, height);
	}
}
