/*
 * Shows a coupon's comments page by page. onCreate reads couponId, disables both pull-refresh and
 * load-more, and fetches page 1. Each reply appends the parsed comments, stores the server total,
 * and enables load-more only while fewer comments are held than that total. onLoadMore advances
 * currentPage and fetches again, so pages accumulate in commentList, which the inner adapter reads
 * directly.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.PlaceCommentInfo;
import com.belleren.baoyanghuimerchant.service.CouponService;
import com.belleren.baoyanghuimerchant.ui.widget.XListView;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 优惠券的评论列表，分页
 */
@ContentView(R.layout.activity_comment)
public class CommentActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.comment_listview)
	private XListView listView;
	@ViewInject(R.id.none_data_text)
	private TextView noneData;

	/**
	 * Grows with every page loaded and is never cleared, since the screen has no refresh.
	 */
	private ArrayList<PlaceCommentInfo> commentList = new ArrayList<PlaceCommentInfo>();
	private CommentAdapter commentAdapter;
	private URLClientUtil clientUtil = new URLClientUtil();
	private String couponId;
	/**
	 * Server-reported comment count, compared with commentList's size to decide whether more pages
	 * exist.
	 */
	private int total;
	private int pageSize = 20;
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		((TextView) findViewById(R.id.title1_txt)).setText("评论");
		couponId = getIntent().getStringExtra("couponId");
		// Load-more starts off and is switched on only after a reply shows that more comments
		// remain.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		commentAdapter = new CommentAdapter();
		listView.setAdapter(commentAdapter);
		loadComment();
	}

	@OnClick(R.id.layout_back)
	private void back(View v) {
		finish();
	}

	private void loadComment() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "get_coupon_comments");
		// The page number and size are in the map before the sign is computed from it.
		param.put("coupon_id", couponId);
		param.put("current_page_num", currentPage + "");
		param.put("page_size", pageSize + "");
		param.put("sign", StringUtil.getSignString(param, ""));
		clientUtil.loadData(this, param, Constant.CommentsServerUrl, true, true, new URLClientUtil.InitViewListener() {
			@Override
			public void initView(boolean hasParam, Object... obj) {
				// The load-more footer is stopped whether or not the request produced data.
				listView.stopLoadMore();
				if (hasParam) {
					try {
						JSONObject resultData = (JSONObject) obj[0];
						commentList.addAll(CouponService.jsonToCommentList(resultData));
						// If total cannot be read, it keeps its old value. Example: with total 45
						// and pageSize 20, load-more stays on after page 1 (20 held) and page 2
						// (40 held), then turns off after page 3 brings the count to 45.
						total = resultData.getInt("total");
					} catch (Exception e) {
						e.printStackTrace();
					}
					commentAdapter.notifyDataSetChanged();
					noneData.setVisibility(commentList.size() == 0 ? View.VISIBLE : View.GONE);
					listView.setPullLoadEnable(commentList.size() < total);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page advances before fetching, so loadComment requests the next page number.
		currentPage++;
		loadComment();
	}

	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated without a parent and reused when offered; all four fields are set on every
			// call so a recycled row shows the current comment.
			if (convertView == null) {
				convertView = LayoutInflater.from(CommentActivity.this).inflate(R.layout.comment_list_item, null);
			}
			PlaceCommentInfo p = commentList.get(position);
			((TextView) convertView.findViewById(R.id.customer_name)).setText(p.getCustomerName());
			((TextView) convertView.findViewById(R.id.comment_time)).setText(p.getCommentTime());
			((TextView) convertView.findViewById(R.id.comment_score)).setText("评分：" + p.getAvgscore());
			((TextView) convertView.findViewById(R.id.comment_content)).setText(p.getComment());
			return convertView;
		}
	}
}
