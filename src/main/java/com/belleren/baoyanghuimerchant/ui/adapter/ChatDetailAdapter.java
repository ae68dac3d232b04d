/*
 * Turns a list of chat messages into rows, each with a text part and an image part. The text gets
 * a prefix chosen by the message type. An image is looked up in ChatDetailActivity.imagesCache by
 * its saved path. If it is not there, a grey placeholder is shown and a GetBitmapTask is created
 * with download parameters for the file.
 */
package com.belleren.baoyanghuimerchant.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.ChatEntity;
import com.belleren.baoyanghuimerchant.ui.ChatDetailActivity;
import com.belleren.baoyanghuimerchant.util.GetBitmapTask;
import com.belleren.baoyanghuimerchant.util.ImageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天详情的消息列表：文字按类型加前缀，图片先取 ChatDetailActivity.imagesCache，没有时由 GetBitmapTask 下载
 */
public class ChatDetailAdapter extends BaseAdapter {

	/**
	 * Indexed by the ChatEntity type, so every non-image type must be 0 to 3. Index 1 adds no
	 * prefix.
	 */
	private static final String[] PREFIX = { "[电话] ", "", "[商家名片] ", "[优惠券] " };

	private Context mContext;
	private List<ChatEntity> msgs;
	private LayoutInflater mInflater;

	public ChatDetailAdapter(Context context, List<ChatEntity> msgs) {
		mContext = context;
		this.msgs = msgs;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, so both branches below set the visibility of each view
		// to clear the previous message's state.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.im_msg_detail_item, null);
		}
		TextView content = (TextView) convertView.findViewById(R.id.chat_content);
		ImageView image = (ImageView) convertView.findViewById(R.id.chat_image);
		ChatEntity msg = msgs.get(position);

		if (msg.getType() == ChatEntity.TYPE_IMAGE) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(PREFIX[msg.getType()] + msg.getContent());
		}

		String fileName = msg.getFileName();
		if (TextUtils.isEmpty(fileName)) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			// GetBitmapTask 以保存路径为键放入缓存
			Bitmap bitmap = ChatDetailActivity.imagesCache.get(ImageUtils.dir + "/" + fileName);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				// The same placeholder drawable is passed to the task along with the target view
				// and the file name.
				ColorDrawable defaultDraw = new ColorDrawable(Color.LTGRAY);
				image.setImageDrawable(defaultDraw);
				Map<String, String> params = new HashMap<String, String>();
				params.put("operate", "GET");
				params.put("request_content", "download");
				params.put("file_name", fileName);
				new GetBitmapTask(mContext, image, defaultDraw, params, fileName);
			}
		}
		return convertView;
	}
}
