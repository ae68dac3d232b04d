/*
 * Runs a chat screen where messages are appended locally and shown in a list, with four function
 * entries: a contact phone number, a camera photo uploaded before sending, the merchant's name
 * card, and a coupon chosen on another screen. The phone, photo and coupon picks come back through
 * onActivityResult, keyed by request code. The name card and the upload go through HTTP replies
 * handled by ReplyCallBack. Each successful path ends in addMsg, which appends, refreshes the
 * adapter and scrolls to the newest message. photoPath is shared between photograph and the upload
 * that follows the camera result.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.ChatEntity;
import com.belleren.baoyanghuimerchant.entity.CouponInfo;
import com.belleren.baoyanghuimerchant.entity.MerchantInfo;
import com.belleren.baoyanghuimerchant.ui.adapter.ChatDetailAdapter;
import com.belleren.baoyanghuimerchant.ui.adapter.MsgFunctionAdapter;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聊天详情：已发送的消息列表，底部的 MsgFunctionAdapter 发送电话、照片、商家名片和优惠券
 */
public class ChatDetailActivity extends BaseActivity {

	/** 聊天图片缓存，键为图片的本地保存路径，由 GetBitmapTask 填入 */
	public static Map<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	/**
	 * Request codes that onActivityResult uses to tell the three picks apart.
	 */
	private static final int SELECT_PHONE = 1;
	private static final int TAKE_PHOTO = 2;
	private static final int SELECT_COUPON = 3;

	private List<ChatEntity> msgs = new ArrayList<ChatEntity>();
	private ChatDetailAdapter chatDetailAdapter;
	private ListView mMsgList;
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMsgList = (ListView) findViewById(R.id.chat_detail_list);
		chatDetailAdapter = new ChatDetailAdapter(this, msgs);
		mMsgList.setAdapter(chatDetailAdapter);

		// id 与 MsgFunctionAdapter 中的分支一致
		String[] names = { "电话", "拍照", "商家名片", "优惠券" };
		// Each grid entry is a map holding an id equal to its index (0 phone, 1 photo, 2 card, 3
		// coupon), a shared background drawable and a label, so reordering names changes the id
		// each label gets.
		List<Map<String, Object>> functions = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", i);
			map.put("image", R.drawable.chat_function_bg);
			map.put("name", names[i]);
			functions.add(map);
		}
		((GridView) findViewById(R.id.chat_function_grid)).setAdapter(new MsgFunctionAdapter(this, functions));
	}

	private void addMsg(ChatEntity msg) {
		msgs.add(msg);
		chatDetailAdapter.notifyDataSetChanged();
		// Scrolling to the last index keeps the newest message in view; msgs is never empty here
		// because an item was just added.
		mMsgList.setSelection(msgs.size() - 1);
	}

	/** 从通讯录选一个电话发送 */
	public void selectPhone() {
		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), SELECT_PHONE);
	}

	/** 拍照，上传后发送 */
	public void photograph() {
		// Creates the image folder before the camera writes to it. The file name uses the current
		// milliseconds, so photos taken at different moments get separate paths.
		new File(ImageUtils.dir).mkdirs();
		photoPath = ImageUtils.dir + "/chat_" + System.currentTimeMillis() + ".jpg";
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(camera, TAKE_PHOTO);
	}

	/** 发送商家名片：店名与店铺图标，商户信息未取过时先向服务器取 */
	public void sendMerchantInfo() {
		MerchantInfo merchantInfo = MApplication.getInstance().getSimpleMerchantInfo();
		// A cached merchant is sent at once. Otherwise the reply stores the parsed merchant and
		// the method calls itself, this time taking the cached branch.
		if (merchantInfo != null) {
			addMsg(new ChatEntity(ChatEntity.TYPE_CARD, merchantInfo.getPlaceName(), merchantInfo.getIconName()));
			return;
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl + "/" + MApplication.getInstance().getMerchantId(),
				MerchantInfo.getApiParams(), new ReplyCallBack() {
					@Override
					void onReply(JSONObject resultData) throws Exception {
						MApplication.getInstance().setSimpleMerchantInfo(MerchantInfo.jsonToMerchantInfo(resultData));
						sendMerchantInfo();
					}
				});
	}

	/** 选一张优惠券发送 */
	public void selectCoupon() {
		startActivityForResult(new Intent(this, SelectCouponActivity.class), SELECT_COUPON);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a camera closed without saving, ends here, so an upload happens
		// only after a successful capture.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == SELECT_PHONE) {
			// The picked phone row is queried for its NUMBER column alone, and only the first row
			// is sent.
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cursor.moveToFirst()) {
				addMsg(new ChatEntity(ChatEntity.TYPE_PHONE, cursor.getString(0), null));
			}
			cursor.close();
		} else if (requestCode == TAKE_PHOTO) {
			// The camera wrote to the photoPath set in photograph, so photograph must have run
			// before this branch.
			uploadPhoto();
		} else if (requestCode == SELECT_COUPON) {
			// The coupon screen returns the chosen coupon as a serializable couponInfo extra; only
			// its name goes into the message.
			CouponInfo coupon = (CouponInfo) data.getSerializableExtra("couponInfo");
			addMsg(new ChatEntity(ChatEntity.TYPE_COUPON, coupon.getCouponName(), null));
		}
	}

	/** 上传照片，以服务器返回的文件名发送 */
	private void uploadPhoto() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("operate", "POST");
		params.addQueryStringParameter("request_content", "upload");
		// operate and request_content travel in the query string while the photo goes as a body
		// part. The message carries the first file name the server returns, not the local path.
		params.addBodyParameter("file", new File(photoPath));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.FilesServerUrl, params, new ReplyCallBack() {
			@Override
			void onReply(JSONObject resultData) throws Exception {
				addMsg(new ChatEntity(ChatEntity.TYPE_IMAGE, null, resultData.getJSONArray("fileNames").getString(0)));
			}
		});
	}

	/** 应答处理：code 为 0 时交出 resultData，90002 回到登录，其余提示服务器的 message */
	private abstract class ReplyCallBack extends RequestCallBack<String> {

		/**
		 * Called only when code is "0", with the resultData object; anything it throws is caught
		 * and printed in onSuccess.
		 */
		abstract void onReply(JSONObject resultData) throws Exception;

		@Override
		public void onFailure(HttpException error, String msg) {
			BaseUtil.showToast(ChatDetailActivity.this, "网络异常,请检查网络");
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// A body that is not JSON, or that lacks code, ends in the catch without any toast.
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				String code = jsonObject.getString("code");
				if (code.equals("0")) {
					onReply(jsonObject.getJSONObject("resultData"));
				} else if (code.equals("90002")) {
					// Calls logout(true) and opens LoginActivity; this screen is not finished.
					MApplication.getInstance().logout(true);
					startActivity(new Intent(ChatDetailActivity.this, LoginActivity.class));
				} else {
					BaseUtil.showToast(ChatDetailActivity.this, jsonObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
