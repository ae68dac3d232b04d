/*
 * Keeps the text on one line and, after each layout, lowers the size in 1 px steps from the size
 * it had at construction until the text fits the inner width or reaches 8sp.
 */
package com.belleren.baoyanghuimerchant.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行 TextView：文字放不下时缩小字号，直到放下或到最小字号
 */
public class AutoResizeTextView extends TextView {

	private float maxTextSize;
	private float minTextSize;

	public AutoResizeTextView(Context context) {
		super(context);
		setSingleLine(true);
		// Captured once, so later size changes made in onLayout never raise the upper limit.
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Compound padding includes any drawables, so only the text area's width counts.
		int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (width <= 0) {
			return;
		}
		// 从最大字号往下试
		TextPaint paint = new TextPaint(getPaint());
		// A copy of the paint, so trial sizes don't change the view until a size is chosen.
		float size = maxTextSize;
		paint.setTextSize(size);
		String text = getText().toString();
		// Measuring 300 px at 40 px in a 250 px width tries 39, 38 and so on until the text fits
		// or size is no longer above the minimum.
		while (size > minTextSize && paint.measureText(text) > width) {
			size -= 1;
			paint.setTextSize(size);
		}
		// setTextSize asks for another layout, so it runs only on a change; the next pass finds
		// the same size and stops.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
