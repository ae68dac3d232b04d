/*
 * Shows one coupon to its merchant and lets them take it online or offline. onCreate reads the
 * coupon id and an on/off flag from the intent, binds the views, then sends three requests through
 * URLClientUtil. Each reply comes back to initView(boolean, Object...) with tag 1, 2 or 3. Tag 1
 * fills the image gallery, prices, dates and line items; tag 2 fills the rating stars; tag 3 fills
 * up to three merchant rows. The bottom button sends a PUT that toggles the coupon and broadcasts
 * a list refresh to CouponActivity. couponDetail stays null until reply 1 arrives, so sharing and
 * ImageAdapter depend on that reply.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.CouponDetail;
import com.belleren.baoyanghuimerchant.entity.CouponDetailSet;
import com.belleren.baoyanghuimerchant.entity.CouponImageSet;
import com.belleren.baoyanghuimerchant.entity.MerchantInfo2;
import com.belleren.baoyanghuimerchant.service.CouponService;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.ui.widget.MyGallery;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.BitmapHelp;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.GetBitmapTask;
import com.belleren.baoyanghuimerchant.util.ShareHelp;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;
import com.belleren.baoyanghuimerchant.util.Utils;
import com.belleren.baoyanghuimerchant.view.AutoResizeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.activity_coupon_detail2)
public class CouponDetailActivity extends BaseActivity implements View.OnClickListener,URLClientUtil.InitViewListener{

	/**
	 * Intent extra "flag". "on" or "off" picks the button label, and it is sent unchanged in the
	 * refresh broadcast.
	 */
	private String flag;
	
	/**
	 * Null until the tag 1 reply is parsed; initData and ImageAdapter read it without a null
	 * check.
	 */
	private CouponDetail couponDetail;
	
	MyGallery gallery;
	
	/**
	 * Indicator container handed to the gallery, together with the image count, in initData.
	 */
	private LinearLayout Playout;
	
	private TextView title1_txt;
	private Button buy_now_btn;
	private TextView coupon_detail_name;
	private TextView coupon_detail_subTitle;
	private TextView original_price_tv;
	private TextView discount_price_tv;
	private TextView expiration_time_tv;
	private TextView usable_period_tv;
	private TextView order_note_tv;
	private TextView service_regulations_tv;
	private TextView package_price_tv;
	private TextView baoyh_price_tv;
	/**
	 * Sent in every request. The two requests to the coupon URL also use it as the second argument
	 * when building the sign.
	 */
	private String coupon_id;
	
	@ViewInject(R.id.save_layout)
	private LinearLayout mSaveLayout;
	
	private LoadingDialog myDialog;

	URLClientUtil clientUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView(), because mSaveLayout is filled by @ViewInject and the
		// @OnClick handlers are bound here.
		ViewUtils.inject(this);
		coupon_id=getIntent().getStringExtra("coupon_id");
		flag = getIntent().getStringExtra("flag");
		gallery=(MyGallery)findViewById(R.id.gallery);
		Playout=(LinearLayout)findViewById(R.id.pointer_layout);
		
		clientUtil = new URLClientUtil(this);
		// Views are looked up before any request is sent, so the fields are set by the time a
		// reply reaches the callback.
		initView();
		loadDate();
	}
	
	

	@OnClick(R.id.top_back_btn)
	public void back(View v){
		finish();
	}
	
	@OnClick(R.id.search_btn_img)
	public void share(View v){
		// Nothing is shared before the coupon has loaded, nor for a coupon without an image.
		if (couponDetail == null || couponDetail.getCouponImageSet().isEmpty()) {
			return;
		}
		// Uses the same file-server download parameters as the gallery, but without a width, and
		// points at the first image only.
		Map<String, String> map_params = new HashMap<String, String>();
		map_params.put("operate", "GET");
		map_params.put("request_content", "download");
		map_params.put("file_name", couponDetail.getCouponImageSet().get(0).getImageName());
		String message = "我在宝养汇发现一张不错的优惠券："+couponDetail.getCouponName() +" "+ couponDetail.getSubTitle() +" ；查看详情:"+couponDetail.getShareUrl();
		String url = Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(map_params);
		ShareHelp.getShareHelp().share(CouponDetailActivity.this,message , url);
	}
	
	// 点击评论进入评论列表页面
	@OnClick(R.id.commet_container)
	public void comment(View v){
		// The coupon id is passed under the key "couponId", not "coupon_id".
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("couponId", coupon_id);
		startActivity(intent);
	}
	
	// 查看全部适用商户
	@OnClick({R.id.suit_merchant, R.id.all_suit_merchant})
	private void suitMerchant(View v){
		// Bound to both the first merchant row and the "all merchants" row, so either one opens
		// the full list.
		Intent intent = new Intent(this, SuitMerchantActivity.class);
		intent.putExtra("couponId", coupon_id);
		startActivity(intent);
	}
	
	/**
	 * Merchant count reported by the server. It can be larger than merchantList, which holds at
	 * most one page of five.
	 */
	private int total;
	ArrayList<MerchantInfo2> merchantList = new ArrayList<MerchantInfo2>();
	/**
	 * Holds "avgLevel" and "sumCommet" as strings, read back by initCommet.
	 */
	Map<String, String> comment = new HashMap<String, String>();
	
	@Override
	public void initView(boolean isSuccess, Object... flagObj) {
		if (isSuccess) {
			// flagObj[0] is the tag given to loadData and flagObj[1] is the parsed JSON reply.
			// When isSuccess is false, nothing on the screen changes.
			int flag = Utils.parseInt(flagObj[0].toString());
			JSONObject json = (JSONObject) flagObj[1];
			switch (flag) {
			case 1:
				couponDetail = CouponService.jsonToCoupenDetail(json);
				initData();
				break;
			case 2:
				try {
					// With no rating entries, avgLevel is forced to "0", so initCommet fills no
					// stars; the comment count is still shown.
					if (json.getJSONArray("countList").length() == 0) {
						comment.put("avgLevel", "0");
						comment.put("sumCommet", json.getString("sumCommet") + "");
					} else {
						comment.put("avgLevel", json.getString("avgLevel") + "");
						comment.put("sumCommet", json.getString("sumCommet") + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				initCommet();
				break;
			case 3:
				try {
					// If getInt fails after the list parsed, total stays at its last value (0 at
					// first), and initMerchant then shows the placeholder text.
					merchantList = CouponService.jsonToMerchantList(json);
					total = json.getInt("total");
				} catch (Exception e) {
					e.printStackTrace();
				}
				initMerchant();
				break;
			default:
				break;
			}
		}
	}

	private RelativeLayout all_suit_merchant;
	private TextView merchant_placename;
	private LinearLayout suit_merchant;
	private TextView merchant_placename2;
	private LinearLayout suit_merchant2;
	private TextView merchant_placename3;
	private LinearLayout suit_merchant3;
	/**
	 * Sends three independent requests tagged 1 (coupon info), 2 (rating summary) and 3
	 * (merchants). Their replies may arrive in any order, and each one fills only its own part of
	 * the screen.
	 */
	private void loadDate() {
		// 获取
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("operate", "GET");
		p.put("request_content", "get_coupon_info");
		p.put("coupon_id", coupon_id);
		// The sign is computed from p after the other entries are in place, so it is put last.
		p.put("sign", StringUtil.getSignString(p, coupon_id));
		clientUtil.loadData(this, p,  Constant.CouponServerUrl + "/" + coupon_id, true, true, 1);
		
		// 获取评论
		HashMap<String, String> p2 = new HashMap<String, String>();
		p2.put("operate", "GET");
		p2.put("request_content", "get_coupon_comments_level");
		p2.put("coupon_id", coupon_id);
		p2.put("sign", StringUtil.getSignString(p2, ""));
		clientUtil.loadData(this, p2, Constant.CommentsServerUrl, false, true, 2);
		
		// 获取适用商户
		HashMap<String, String> p3 = new HashMap<String, String>();
		p3.put("operate", "GET");
		p3.put("request_content", "get_merchant_places");
		p3.put("coupon_id", coupon_id);
		p3.put("current_page_num",1 + "");
		// Only the first page of five is requested; initMerchant shows at most three of them by
		// name.
		p3.put("page_size", "5");
		p3.put("sign", StringUtil.getSignString(p3, ""));
		clientUtil.loadData(this, p3, Constant.MerchantsServerUrl, false, true, 3);
	}

	
	private void initView() {
		// Shows the save layout, swaps the search icon for a share icon and hides the top save
		// button.
		mSaveLayout.setVisibility(View.VISIBLE);
		title1_txt=(TextView)findViewById(R.id.title1_txt);
		title1_txt.setText("优惠详情");
		findViewById(R.id.search_btn_img).setVisibility(View.VISIBLE);
		findViewById(R.id.search_btn_img).setBackgroundResource(R.drawable.share_icon);
		findViewById(R.id.top_save_btn).setVisibility(View.GONE);

		buy_now_btn=(Button)findViewById(R.id.buy_now_btn);
		// For any other flag value the button keeps its layout text, and onClick matches neither
		// label, so a click does nothing.
		if ("on".equals(flag)) {
			buy_now_btn.setText("优惠券下线");
		} else if ("off".equals(flag)) {
			buy_now_btn.setText("优惠券上线");
		}
		
		coupon_detail_name=(TextView)findViewById(R.id.coupon_detail_name);
		coupon_detail_subTitle=(TextView)findViewById(R.id.coupon_detail_subTitle);
		original_price_tv=(TextView)findViewById(R.id.original_price_tv);
		discount_price_tv=(TextView)findViewById(R.id.discount_price_tv);
		expiration_time_tv=(TextView)findViewById(R.id.expiration_time_tv);
		usable_period_tv=(TextView)findViewById(R.id.usable_period_tv);
		order_note_tv=(TextView)findViewById(R.id.order_note_tv);
		service_regulations_tv=(TextView)findViewById(R.id.service_regulations_tv);
		package_price_tv=(TextView)findViewById(R.id.package_price_tv);
		baoyh_price_tv=(TextView)findViewById(R.id.baoyh_price_tv);
		
		merchant_placename=(TextView)findViewById(R.id.merchant_placename);
		suit_merchant = (LinearLayout) findViewById(R.id.suit_merchant);  //合作商户1
		merchant_placename2=(TextView)findViewById(R.id.merchant_placename2);
		suit_merchant2 = (LinearLayout) findViewById(R.id.suit_merchant2);  //合作商户2
		merchant_placename3=(TextView)findViewById(R.id.merchant_placename3);
		suit_merchant3 = (LinearLayout) findViewById(R.id.suit_merchant3);  //合作商户3
		all_suit_merchant=(RelativeLayout)findViewById(R.id.all_suit_merchant);
		Playout=(LinearLayout)findViewById(R.id.pointer_layout);
	}
	
	private void initCommet(){
		// Whole stars fill stars[0] up to avgLevel minus one, and any fraction adds a half star
		// after them. For example, 3.5 gives three full stars plus a half star at stars[3], and
		// 4.0 gives four full stars and no half star. Stars that are not reached keep their layout
		// image.
		double avgLevel = Utils.parseDouble(comment.get("avgLevel"));
		((TextView)findViewById(R.id.commet_avgLevel)).setText(comment.get("avgLevel"));
		((TextView)findViewById(R.id.commet_sum)).setText("(共"+comment.get("sumCommet")+"条评论)");
		ImageView[] stars = new ImageView[5];
		int[] img_id = new int[]{R.id.comment_star1,R.id.comment_star2,R.id.comment_star3,R.id.comment_star4,R.id.comment_star5};
		for(int i=0;i<img_id.length;i++){
			stars[i] = (ImageView)findViewById(img_id[i]);
		}
		for(int i=0 ;i < (int)avgLevel;i++){
			stars[i].setImageResource(R.drawable.fullstar_icon);
		}
		if(avgLevel - ((int)avgLevel) > 0 ){
			stars[(int) avgLevel].setImageResource(R.drawable.halfstar_icon);
		}
	}

	private void initMerchant(){
		// The first row is filled from the list whenever it is not empty. The switch below then
		// decides how many more rows and separators to show.
		if(merchantList == null || merchantList.size() == 0){
		}else{
			merchant_placename.setText(merchantList.get(0).getPlaceName());
		}
		// Rows follow total, not the list size, so the list must hold at least min(total, 3)
		// entries. For example, total 7 shows three names, all separators and the "all merchants"
		// link; total 0 hides the link and shows the placeholder text.
		switch(total){
		case 0 :
			findViewById(R.id.all_suit_merchant).setVisibility(View.GONE);
			merchant_placename.setText("暂无");
			break;
		case 1 :
			findViewById(R.id.all_suit_merchant).setVisibility(View.GONE);
			break;
		case 2 :
			findViewById(R.id.all_suit_merchant).setVisibility(View.GONE);
			suit_merchant2.setVisibility(View.VISIBLE);
			findViewById(R.id.line_1).setVisibility(View.VISIBLE);
			merchant_placename2.setText(merchantList.get(1).getPlaceName());
			break;
		case 3 :
			findViewById(R.id.all_suit_merchant).setVisibility(View.GONE);
			suit_merchant2.setVisibility(View.VISIBLE);
			suit_merchant3.setVisibility(View.VISIBLE);
			findViewById(R.id.line_1).setVisibility(View.VISIBLE);
			findViewById(R.id.line_2).setVisibility(View.VISIBLE);
			merchant_placename2.setText(merchantList.get(1).getPlaceName());
			merchant_placename3.setText(merchantList.get(2).getPlaceName());
			break;
		default :
			suit_merchant2.setVisibility(View.VISIBLE);
			suit_merchant3.setVisibility(View.VISIBLE);
			findViewById(R.id.line_1).setVisibility(View.VISIBLE);
			findViewById(R.id.line_2).setVisibility(View.VISIBLE);
			findViewById(R.id.line_3).setVisibility(View.VISIBLE);
			merchant_placename2.setText(merchantList.get(1).getPlaceName());
			merchant_placename3.setText(merchantList.get(2).getPlaceName());
			break;
		}
	}
	
	private void initData() {
		
		//创建一个ImageAdapter
		final ImageAdapter adapter=new ImageAdapter(this);	
		// Runs only after couponDetail is set, because ImageAdapter sizes its views from
		// couponDetail when it is built.
		gallery.setConfig(this, Playout, couponDetail.getCouponImageSet().size());
		gallery.setAdapter(adapter);

		/*
		 * 设置Item点击监听器
		 */
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
			}
		});
		
		// A remaining count of exactly "0" greys the button and never sets its listener, so a
		// sold-out coupon cannot be toggled from here.
		if(couponDetail.getRemainCount().equals("0")){
			buy_now_btn.setBackgroundResource(R.drawable.common_btn_noclick_selector);
			buy_now_btn.setClickable(false);
		}else{
			buy_now_btn.setBackgroundResource(R.drawable.common_btn_selector);
			buy_now_btn.setClickable(true);
			buy_now_btn.setOnClickListener(this);
		}
		coupon_detail_name.setText(couponDetail.getCouponName());
		coupon_detail_subTitle.setText(couponDetail.getSubTitle());
		// Prices use two decimals, e.g. 128.5 becomes "￥128.50". The original price is drawn
		// struck through.
		original_price_tv.setText("￥"+String.format("%.2f", couponDetail.getOriginalPrice()));
		original_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		discount_price_tv.setText("￥"+String.format("%.2f", couponDetail.getDiscountPrice()));
		
		// Takes the yyyy-MM-dd prefix of each timestamp and shows it as yyyy.MM.dd, so both
		// strings need at least ten characters. A holiday flag of 0 adds the "not usable on
		// weekends and holidays" note; any other value adds the "usable" note.
		if(couponDetail.getIsHolidayUsable()==0){
			expiration_time_tv.setText(couponDetail.getPublicTime().substring(0,10).replace("-", ".") + " - " + couponDetail.getExpirationTime().substring(0,10).replace("-", ".") + "\n(周末、法定节假日不可用)");
		}else{
			expiration_time_tv.setText(couponDetail.getPublicTime().substring(0,10).replace("-", ".") + " - " + couponDetail.getExpirationTime().substring(0,10).replace("-", ".") + "\n(周末、法定节假日通用)");
		}
		usable_period_tv.setText(couponDetail.getUsablePeriod());
		order_note_tv.setText(couponDetail.getOrderNote());
		service_regulations_tv.setText(couponDetail.getServiceRegulations());
		// Every item row is 80 px high. Its columns are weighted 2:2:1 for the content, the count
		// with unit, and the right-aligned total price.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,80);
		for(int i=0;i<couponDetail.getCouponDetailSet().size();i++){
			LinearLayout parent_item = new LinearLayout(CouponDetailActivity.this);
			parent_item.setOrientation(LinearLayout.HORIZONTAL);
			parent_item.setLayoutParams(param);
			parent_item.setGravity(Gravity.CENTER_VERTICAL);
			TextView content = new TextView(CouponDetailActivity.this);
			content.setEllipsize(TextUtils.TruncateAt.END);
			content.setLines(1);
			LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,2);
			content.setLayoutParams(cp);
			content.setText(couponDetail.getCouponDetailSet().get(i).getContent());
			content.setTextColor(getResources().getColor(R.color.black));
			parent_item.addView(content);
			TextView  count= new TextView(CouponDetailActivity.this);
			count.setEllipsize(TextUtils.TruncateAt.END);
			count.setLines(1);
			cp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,2);
			count.setLayoutParams(cp);
			String unit = "";
			// The unit is left out when it is null or the literal text "null", so a count shows
			// alone rather than as "3null".
			if(couponDetail.getCouponDetailSet().get(i).getUnit() != null && !"null".equals(couponDetail.getCouponDetailSet().get(i).getUnit())){
				unit = couponDetail.getCouponDetailSet().get(i).getUnit();
			}
			count.setText(couponDetail.getCouponDetailSet().get(i).getCount()+unit);
			count.setTextColor(getResources().getColor(R.color.black));
			parent_item.addView(count);
			AutoResizeTextView  total_price = new AutoResizeTextView(CouponDetailActivity.this);
			cp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
			total_price.setLayoutParams(cp);
			total_price.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			total_price.setText("￥"+String.format("%.2f",couponDetail.getCouponDetailSet().get(i).getTotalPrice()) );
			total_price.setTextColor(getResources().getColor(R.color.black));
			parent_item.addView(total_price);
			((LinearLayout)findViewById(R.id.coupon_detail_item)).addView(parent_item);
			// A 1 px dotted separator follows each row, including the last one.
			View line = new View(CouponDetailActivity.this);
			line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1));
			line.setBackgroundResource(R.drawable.dottedline_bk);
			((LinearLayout)findViewById(R.id.coupon_detail_item)).addView(line);
		}
		// The package summary repeats the original and discount prices shown at the top.
		package_price_tv.setText("￥"+String.format("%.2f", couponDetail.getOriginalPrice()) );
		baoyh_price_tv.setText("￥"+String.format("%.2f",couponDetail.getDiscountPrice()));
		
		}
	
	@Override
	public void onClick(View v) {
		// The current label acts as the state: after a toggle the label flips, so the next click
		// sends the opposite request.
		if (v == buy_now_btn) {
			if (buy_now_btn.getText().equals("优惠券上线")) {
				operateCoupon("coupon_online");
			} else if (buy_now_btn.getText().equals("优惠券下线")) {
				operateCoupon("coupon_offline");
			}
		}
	}

	/**
	 * Sends a PUT with the user code and merchant id, signed with coupon_id like the info request.
	 */
	private void operateCoupon(final String request_content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("operate", "PUT");
		params.put("request_content", request_content);
		params.put("coupon_id", coupon_id);
		params.put("usercode", MApplication.getInstance().getUserCode());
		params.put("merchant_id", MApplication.getInstance().getMerchantId());
		params.put("sign", StringUtil.getSignString(params, coupon_id));
		clientUtil.loadData(CouponDetailActivity.this, params,  Constant.CouponServerUrl + "/" + coupon_id, true, true, new URLClientUtil.InitViewListener() {
			@Override
			public void initView(boolean isSucc, Object... obj) {
				// Flips the label to the opposite action and shows a matching toast.
				if (request_content.equals("coupon_online")) {
					buy_now_btn.setText("优惠券下线");
					BaseUtil.showToast(CouponDetailActivity.this, "优惠券上线成功");
				} else {
					buy_now_btn.setText("优惠券上线");
					BaseUtil.showToast(CouponDetailActivity.this, "优惠券下线成功");
				}
				// The refresh broadcast goes out only while CouponActivity's static manager
				// exists. It carries the flag from the intent, not the new state.
				if (CouponActivity.mLocalBroadcastManager != null) {
					Intent intent = new Intent("com.belleren.baoyanghuimerchant.update_couponList");
					intent.putExtra("flag", flag);
					CouponActivity.mLocalBroadcastManager.sendBroadcast(intent);
				}
			}
		});
	
	}
	
	//创建一个Adapter类继承BaseAdapter
		public class ImageAdapter extends BaseAdapter{
			
			int mGalleryItemBackground;
			//定义Context
			private Context mContext;
			/**
			 * One ImageView per coupon image is built up front, so the adapter must be created
			 * after couponDetail is loaded.
			 */
			private ImageView[] imageViews=new ImageView[couponDetail.getCouponImageSet().size()];
			/**
			 * Screen width in pixels. It is used both as the requested download width and as the
			 * target width when scaling.
			 */
			int w;
			//ImageAdapter的构造器
			public ImageAdapter(Context c){
				mContext=c;
				
				// 获取当前屏幕的大小
				DisplayMetrics dm = new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				w = dm.widthPixels;
                
                
				for (int i = 0; i < couponDetail.getCouponImageSet().size(); i++) {
					imageViews[i]=new ImageView(mContext);
				
					//设置图像显示的风格方式 并且设置ImageView对象的布局参数 Width Height
					imageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageViews[i].setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
					
					// 相对路径
					String imageUrl ;
					// An image name that is already a URL is used as it is. Otherwise a
					// file-server download URL is built that asks for the screen width.
					if(StringUtil.isUrl(couponDetail.getCouponImageSet().get(i).getImageName())){
						imageUrl = couponDetail.getCouponImageSet().get(i).getImageName();
					}else{
						Map<String, String> m = new HashMap<String,String>();
						m.put("operate", "GET");
						m.put("request_content", "download");
						m.put("file_name", couponDetail.getCouponImageSet().get(i).getImageName());
						m.put("width", w + "");
						imageUrl = Constant.FilesServerUrl + "?" + GetBitmapTask.getStringParams(m);
					}
					// The default picture stays as the background until a bitmap is loaded over
					// it.
					imageViews[i].setBackgroundResource(R.drawable.coupon_default_detail_pic);
					ImageLoader.getInstance().displayImage(imageUrl, imageViews[i], BitmapHelp.getDisplayImageOptions(mContext, false), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						}
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap bmp) {
							((ImageView)arg1).setScaleType(ImageView.ScaleType.MATRIX);
							// The target height comes from the galary_height dimension, and the
							// target width is the screen width.
							float ivh = mContext.getResources().getDimensionPixelSize(R.dimen.galary_height);
							float ivw = w ;
							float dh = ((ImageView)arg1).getDrawable().getIntrinsicHeight();
							float dw = ((ImageView)arg1).getDrawable().getIntrinsicWidth();
							Log.e("test", "iv height:"+ivh);
							Log.e("test", "iv width:"+ivw);
							Log.e("test", "image height:"+dh);
							Log.e("test", "image width:"+dw);
					        // Moves the image's center to the origin, scales it evenly so its
					        // width matches the screen, then moves the center to the view's
					        // center. For example, a 640x480 image on a 1080 px screen with a 400
					        // px view is scaled by 1.6875 to 1080x810, and 205 px are cut from the
					        // top and the bottom.
					        Matrix matrix = new Matrix();
					        matrix.preTranslate(-dw / 2, -dh / 2);
					        matrix.postScale(ivw/dw, ivw/dw);
					        matrix.postTranslate(ivw / 2, ivh / 2);
							((ImageView)arg1).setImageMatrix(matrix);
						}
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
				}
			}
			
			//获取图片的个数
			@Override
			public int getCount() {
				// Equals the number of prebuilt views, so getView never indexes past imageViews.
				return couponDetail.getCouponImageSet().size();
			}

			//获取图片在库中的位置
			@Override
			public Object getItem(int position) {
				// Item and id are both just the position; the adapter keeps no other item data.
				return position;
			}

			//获取图片ID
			@Override
			public long getItemId(int position) {
				return position;
			}

			//获取图像并且进行使用
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Returns the prebuilt view for the position; convertView is not reused.
				return imageViews[position];
			}
		}
		
		@Override
		protected void onDestroy() {
			// Adds nothing beyond BaseActivity's own handling.
			super.onDestroy();
		}
		
		@Override
		protected void onResume() {
			// Adds nothing beyond BaseActivity's own handling.
			super.onResume();
		}
		
}
