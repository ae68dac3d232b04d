/*
 * Downloads an image over HTTP on a background AsyncTask, scales it down, and then, depending on
 * the constructor used, shows it in an ImageView, saves it as a PNG under ImageUtils.dir, or both.
 * Each constructor builds the request URL, then at once starts one inner task. PictureAsync saves,
 * caches a 200 by 200 sample in ChatDetailActivity.imagesCache and fades it in. PictureAsync2 only
 * saves to disk. PictureAsync3 stores a sample as the application avatar and shows a round crop.
 * The static helpers for query strings, sampled decoding and round cropping also work on their
 * own.
 */
package com.belleren.baoyanghuimerchant.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.entity.ChatEntity;
import com.belleren.baoyanghuimerchant.ui.ChatDetailActivity;
import com.belleren.baoyanghuimerchant.ui.adapter.ChatDetailAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GetBitmapTask {

	/**
	 * First layer of the fade-in transition, so a loaded image fades up from transparent instead
	 * of from the old drawable.
	 */
	public ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
	/**
	 * FinalFilePath is the directory prefix (ImageUtils.dir plus "/"); photoName is appended to it
	 * for both the saved file and the cache key. The first constructor sets neither, and its task
	 * never reads them.
	 */
	private String url, photoName, FinalFilePath;
	private ImageView mPhotoIv;
	private Context mContext;

	/**
	 * Shown when the download yields no bitmap or the URL is null.
	 */
	private Drawable defaultDraw;

	List<ChatEntity> msgs;

	ChatDetailAdapter chatDetailAdapter;

	ChatEntity chatEntity;

	/**
	 * Display-only load: runs PictureAsync3, which shows a round image and stores the avatar but
	 * writes nothing to disk.
	 */
	public GetBitmapTask(Context context, ImageView iv, Map<String, String> params, String fileName) {

		// A file name containing the fixed avatar-host prefix is already a full URL and is fetched
		// as is. Any other name plays no part in the URL, which then comes only from params.
		// fileName must not be null.
		if (fileName.contains("http://wx.qlogo.cn/mmopen")) {
			url = fileName;
		} else {
			url = Constant.FilesServerUrl + "?" + getStringParams(params);
		}
		mPhotoIv = iv;
		mContext = context;

		setAImage();
	}

	/**
	 * Display-and-save load: runs PictureAsync, falling back to drawable on failure.
	 */
	public GetBitmapTask(Context context, ImageView iv, Drawable drawable, Map<String, String> params, String fileName) {

		if (fileName.contains("http://wx.qlogo.cn/mmopen")) {
			url = fileName;
		} else {
			url = Constant.FilesServerUrl + "?" + getStringParams(params);
		}
		mPhotoIv = iv;
		mContext = context;
		photoName = fileName;
		defaultDraw = drawable;
		FinalFilePath = ImageUtils.dir + "/";

		setImage();

	}

	/**
	 * Download-and-save load with no view: runs PictureAsync2.
	 */
	public GetBitmapTask(Context context, Map<String, String> params, String fileName, List<ChatEntity> msgs,
			ChatDetailAdapter chatDetailAdapter, ChatEntity chatEntity) {

		if (fileName.contains("http://wx.qlogo.cn/mmopen")) {
			url = fileName;
		} else {
			url = Constant.FilesServerUrl + "?" + getStringParams(params);
		}
		mContext = context;
		photoName = fileName;

		/** 以下两个参数只进行图片的下载类handler中不使用 */
		this.msgs = msgs;
		this.chatDetailAdapter = chatDetailAdapter;

		this.chatEntity = chatEntity;

		FinalFilePath = ImageUtils.dir + "/";
		getImage();

	}

	/**
	 * Joins each entry's toString() (key=value for standard map entries) with '&', in the map's
	 * iteration order and without URL encoding. Example: entries a=1 and b=2 give "a=1&b=2".
	 */
	public static String getStringParams(Map<String, String> map) {
		List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		String signStr = "";
		try {
			for (int i = 0; i < infoIds.size(); i++) {
				signStr = signStr + infoIds.get(i).toString() + "&";
			}
		} catch (Exception e) {
		}
		// Drops the trailing '&'. With an empty map signStr is "", so substring(0, -1) throws;
		// params needs at least one entry.
		signStr = signStr.substring(0, signStr.length() - 1);
		return signStr;
	}

	public void getImage() {

		if (url != null) {
			// The lock on mContext only covers starting the task; the download runs later on the
			// background thread, after the lock is released.
			synchronized (mContext) {
				new PictureAsync2().execute();
			}
		}
	}

	public void setImage() {

		if (url != null) {
			synchronized (mContext) {
				new PictureAsync().execute();
			}
		} else {
			mPhotoIv.setImageDrawable(defaultDraw);
		}
	}

	public void setAImage() {
		if (url != null) {
			synchronized (mContext) {
				new PictureAsync3().execute();
			}
		}
	}

	private Bitmap File2Bitmap(File camFile) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		BitmapFactory.decodeFile(camFile.getPath(), opts);

		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(camFile.getPath(), opts);
	}

	/**
	 * Cross-fades from transparent to the bitmap over 500 ms. Does nothing when no ImageView was
	 * given, as with the third constructor.
	 */
	public void fadeInDisplay(Bitmap bitmap) {
		if (null != mPhotoIv) {
			final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { TRANSPARENT_DRAWABLE,
					new BitmapDrawable(mPhotoIv.getResources(), bitmap) });
			mPhotoIv.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(500);
		}
	}

	/**
	 * Writes the bitmap as PNG to FinalFilePath + photoName, creating parent directories and
	 * overwriting any existing file. The quality value 100 has no effect for the lossless PNG
	 * format.
	 */
	public void SaveBitmap2SD(Bitmap bitmap) {
		File personPhotoFile = new File(FinalFilePath + photoName);

		if (!personPhotoFile.getParentFile().exists()) {
			personPhotoFile.getParentFile().mkdirs();
		}

		if (!personPhotoFile.exists()) {

			try {
				personPhotoFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(personPhotoFile);

			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e1) {
			}
			// Removing the file on failure keeps a partly written PNG from being read later.
			personPhotoFile.delete();
		}

	}

	class PictureAsync extends AsyncTask<Void, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				// Any exception leaves bitmap null, which sends onPostExecute to the default
				// drawable.
				bitmap = getResizedImage(url, 100);
			} catch (Exception e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			if (bitmap != null) {
				// The full downloaded bitmap goes to disk. Only a sample of at most 200 by 200 is
				// cached and shown, keyed by the same full path as the saved file.
				SaveBitmap2SD(bitmap);
				Bitmap bit = ImageUtils.decodeSampledBitmapFromBitmap(bitmap, 200, 200);

				// The shared cache is created lazily on first use.
				if (ChatDetailActivity.imagesCache == null)
					ChatDetailActivity.imagesCache = new HashMap<String, Bitmap>();

				ChatDetailActivity.imagesCache.put(FinalFilePath + photoName, bit);

				fadeInDisplay(bit);

			} else {
				if (null != mPhotoIv) {
					mPhotoIv.setImageDrawable(defaultDraw);
				}
			}
		}
	}

	class PictureAsync2 extends AsyncTask<Void, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			// getResizedImage catches its own exceptions and returns null, so a failed download
			// just skips the save.
			return getResizedImage(url, 100);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			if (bitmap != null) {
				SaveBitmap2SD(bitmap);
			}
		}
	}

	/**
	 * The stream cannot be rewound, so the URL is opened twice. The first pass sets
	 * inJustDecodeBounds and reads only the dimensions. The second decodes pixels with the chosen
	 * inSampleSize. Any exception is printed and bm is returned, which is null if the second
	 * decode never finished.
	 */
	public static Bitmap getResizedImage(String url, int targetWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		int ssize = 0;
		Bitmap bm = null;
		try {
			InputStream in = new URL(url).openStream();
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Finding Scale Factor

			ssize = ImageUtils.calculateInSampleSize(options, 1024, 768);

			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inSampleSize = ssize;
			options1.inJustDecodeBounds = false;
			in = new URL(url).openStream();
			bm = BitmapFactory.decodeStream(in, null, options1);
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}

	/**
	 * Integer ratio of the widths, at least 1. Example: 450/100 gives 4; 80/100 gives 0, raised to
	 * 1.
	 */
	private static int sampleSize(int imageWidth, int targetWidth) {
		int resutlt = imageWidth / targetWidth;
		if (resutlt == 0) {
			resutlt = 1;
		}
		return resutlt;
	}

	/**
	 * 将图片变成圆形的
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {

		// Crops a square whose side is the shorter edge: the top square of a portrait image, the
		// horizontally centred square of a landscape one. That square is drawn through a rounded
		// rectangle whose radius is half the side, which makes a circle. Example: 300x200 gives
		// roundPx 100, clip 50, src (50,0,250,200) and a 200x200 output.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float src_left;
		float src_top;
		float src_right;
		float src_bottom;

		float dst_left;
		float dst_top;
		float dst_right;
		float dst_bottom;

		float roundPx = 0;

		if (width <= height) {
			// Integer division happens before the float conversion, so an odd width such as 201
			// gives a radius of 100.
			roundPx = width / 2;

			src_left = 0;
			src_top = 0;
			src_right = width;
			src_bottom = width;

			// Setting height to width makes the output bitmap square.
			height = width;

			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;

		} else {
			roundPx = height / 2;

			float clip = (width - height) / 2;

			src_left = clip;
			src_right = width - clip;
			src_top = 0;
			src_bottom = height;
			width = height;

			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect src = new Rect((int) src_left, (int) src_top, (int) src_right, (int) src_bottom);
		Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// Clearing to fully transparent keeps the area outside the circle transparent.
		canvas.drawARGB(0, 0, 0, 0);

		// 去白色拐角
		paint.setColor(0xff424242);
		// Only the alpha of this colour matters: the opaque circle becomes the mask for the next
		// draw.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the circle was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	class PictureAsync3 extends AsyncTask<Void, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				bitmap = getResizedImage(url, 100);
			} catch (Exception e) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				Bitmap bit = ImageUtils.decodeSampledBitmapFromBitmap(bitmap, 200, 200);
				// The application keeps the square sample; only the displayed copy is rounded.
				MApplication.getInstance().setAvatarBitmap(bit);
				fadeInDisplay(getRoundedCornerBitmap(bit));
			}

		}
	}

}
