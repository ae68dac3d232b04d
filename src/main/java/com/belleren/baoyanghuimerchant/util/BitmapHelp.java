/*
 * Builds Universal Image Loader display options that always cache in memory and show the same
 * placeholder drawable while an image loads and when loading fails; disk caching is on unless
 * turned off.
 */
package com.belleren.baoyanghuimerchant.util;

import android.content.Context;

import com.belleren.baoyanghuimerchant.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载的显示设置
 */
public class BitmapHelp {

	public static DisplayImageOptions getDisplayImageOptions(Context context) {
		return getDisplayImageOptions(context, true);
	}

	/** cacheOnDisk 为 false 时只缓存在内存 */
	public static DisplayImageOptions getDisplayImageOptions(Context context, boolean cacheOnDisk) {
		// The default overload passes true, so images also go to the disk cache.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.coupon_default_detail_pic)
				.showImageOnFail(R.drawable.coupon_default_detail_pic)
				.cacheInMemory(true)
				.cacheOnDisk(cacheOnDisk)
				.build();
	}
}
