/*
 * Reads a QR code from a picture. On first creation it asks a camera app for a photo, and if that
 * launch throws it opens an image picker instead. The result is either a thumbnail bitmap in the
 * extras or a content URI; it is turned into a bitmap and passed to decode, which runs the zxing
 * QR reader. Decoded text goes back to the caller as the code extra with RESULT_OK. Otherwise a
 * toast is shown and the screen closes without setting a result.
 */
package com.belleren.baoyanghuimerchant.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码：请相机应用拍一张照片（没有相机时改为选一张图片），从中识别二维码，以 code 返回
 */
public class CaptureActivity extends Activity {
	private static final int PICTURE_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when the activity is restored, so a recreated activity does not start a second
		// request while the first is still pending.
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICTURE_REQUEST);
			} catch (RuntimeException e) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, PICTURE_REQUEST);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or missing data closes the screen without a result, so the caller sees
		// RESULT_CANCELED.
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		String code = null;
		try {
			// 相机返回缩略图在 data 中，选图返回图片地址
			Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
			if (bitmap == null && data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			// If no bitmap could be read, decode throws, which ends in the same not-recognized
			// toast as a failed decode.
			code = decode(bitmap);
		} catch (Exception e) {
			BaseUtil.log("CaptureActivity", e.toString());
		}
		if (code == null) {
			BaseUtil.showToast(this, "未识别到二维码");
		} else {
			setResult(RESULT_OK, new Intent().putExtra("code", code));
		}
		finish();
	}

	/** 用 zxing 从图片中识别二维码内容 */
	static String decode(Bitmap bitmap) throws Exception {
		// Pixels are copied into an ARGB int array for RGBLuminanceSource, so a 100 by 80 bitmap
		// needs 8000 ints.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER gives up speed for accuracy, and the charset hint reads the payload as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// Throws when no QR code is found, and the caller treats that as no result.
		Result result = new QRCodeReader().decode(binary, hints);
		return result.getText();
	}
}
