// Small working replacement for GifView (com.ant.liao), written for this project: a plain
// ImageView that shows the given image resource (first frame only) at the given size.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public enum GifImageType {
		COVER
	}

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	public void setShowDimension(int width, int height) {
		setMinimumWidth(width);
		setMinimumHeight(height);
	}

	public void setGifImageType(GifImageType type) {
	}
}
