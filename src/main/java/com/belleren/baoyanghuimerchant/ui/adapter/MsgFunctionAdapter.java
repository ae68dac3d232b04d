/*
 * Shows the function buttons in a chat screen's footer, each built from a map, and sends taps back
 * to that screen. The constructor copies the given maps into its own list, so later changes to the
 * caller's list are not seen here. Each map gives a background resource under "image", a label
 * under "name" and an action number under "id". Tapping the icon parses that number and calls the
 * matching method on the chat screen.
 */
package com.belleren.baoyanghuimerchant.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.ui.ChatDetailActivity;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgFunctionAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
	/**
	 * Typed as the chat screen itself rather than a plain context, because the click handler calls
	 * its methods directly.
	 */
	ChatDetailActivity mContext;
	List<Map<String, Object>> list = new ArrayList<>();

	public MsgFunctionAdapter(ChatDetailActivity context, List<Map<String, Object>> list){
		inflater = LayoutInflater.from(context);
		mContext=context;
		this.list.clear();
		this.list.addAll(list);
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public int getCount() {
		return list.size();
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		ChatHolder chatHolder;
		if(convertView==null){
			chatHolder = new ChatHolder();
			convertView = inflater.inflate(R.layout.im_msg_detail_footer_item, null);

			chatHolder.ll_function_choice = (LinearLayout) convertView.findViewById(R.id.ll_function_choice);
			chatHolder.iv_function_choice = (ImageView) convertView.findViewById(R.id.iv_function_choice);
			chatHolder.tv_function_choice = (TextView) convertView.findViewById(R.id.tv_function_choice);

			convertView.setTag(chatHolder);
		} else{
			chatHolder = (ChatHolder)convertView.getTag();
		}

		// The "image" value must be an Integer resource id, or the cast throws. The "name" value
		// must be non-null for toString.
		chatHolder.ll_function_choice.setBackgroundResource((Integer)list.get(position).get("image"));
		chatHolder.tv_function_choice.setText(list.get(position).get("name").toString());
		// The listener is set on every bind, not only at inflation, so a recycled row acts for its
		// current position and not the one it was first built for.
		chatHolder.iv_function_choice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids 0 to 3 each map to one chat-screen action, and any other number does
				// nothing.
				switch (Utils.parseInt(String.valueOf(list.get(position).get("id")))) {
					case 0://选择电话
						mContext.selectPhone();
						break;
					case 1://拍照
						mContext.photograph();
						break;
					case 2://发送商家信息
						mContext.sendMerchantInfo();
						break;
					case 3://选择卡券
						mContext.selectCoupon();
						break;
					default:
						break;
				}
			}
		});
		return convertView;
	}


	private class ChatHolder{
		private LinearLayout ll_function_choice;
		private ImageView iv_function_choice;
		private TextView tv_function_choice;
	}


	private void showMsg(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

}
