/*
 * Scales bitmaps to target sizes, either by choosing a power-of-two decode sample rate or by
 * resizing an existing bitmap, and names the local image directory.
 */
package com.belleren.baoyanghuimerchant.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

/**
 * 图片缩放与本地保存目录
 */
public class ImageUtils {

	/**
	 * Computed at class load from the external storage root.
	 */
	public static final String dir = Environment.getExternalStorageDirectory() + "/baoyanghui/images";

	/** 取不小于目标尺寸的最大 2 的幂作为采样率 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// options must already hold the source size: 4000x3000 to 1000x700 gives 2, then 4 (1000
		// and 750 still fit), then stops at 8 since 500 < 1000.
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** 等比缩小到不超过 reqWidth x reqHeight */
	public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
		// Capped at 1 so images are never enlarged: 800x600 into 400x400 uses min(0.5, 0.667) =
		// 0.5 and gives 400x300; max(1, ...) keeps each side at least 1 px.
		float scale = Math.min(1f, Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
