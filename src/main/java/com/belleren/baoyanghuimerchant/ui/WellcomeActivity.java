/*
 * First-launch guide that pages through four full-screen images in a gallery and shows a start
 * button on the last one. onCreate finishes at once if the launch only brought an existing task to
 * the front. Otherwise it reads "isFisrtStart" from the loginConfig preferences, defaulting to
 * true. It then either builds the guide or goes straight to FlashActivity. The skip path and the
 * start button both start FlashActivity and finish, and nothing here writes the flag.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.ui.widget.MyGallery;
import com.belleren.baoyanghuimerchant.util.Constant;

/**
 * 首次启动时的引导页
 */
@ContentView(R.layout.activity_wellcome_layout)
public class WellcomeActivity extends Activity {

	/**
	 * The page count comes from this array, and its last index decides when the start button
	 * appears.
	 */
	private int[] imgResIds = { R.drawable.wellcome1, R.drawable.wellcome2,
			R.drawable.wellcome3, R.drawable.wellcome4 };
	@ViewInject(R.id.gallery)
	private MyGallery gallery;
	@ViewInject(R.id.start_btn)
	private Button startBtn;
	/**
	 * True only while the last page is selected, so the slide-out animation plays only when
	 * leaving that page.
	 */
	boolean isFinal = false;
	private Animation pushRightInAnim;
	private Animation pushLeftOutAnim;

	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		/**
		 * Filled once in the constructor, one view per drawable.
		 */
		ImageView[] imageViews = new ImageView[imgResIds.length];

		public ImageAdapter(Context c) {
			mContext = c;

			for (int i = 0; i < imgResIds.length; i++) {
				imageViews[i] = new ImageView(mContext);
				imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
				imageViews[i].setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				// The drawable is set as a background, so it stretches to the view's bounds; the
				// scale type set above affects only a foreground image.
				imageViews[i].setBackgroundResource(imgResIds[i]);
			}
		}

		@Override
		public int getCount() {
			return imgResIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the prebuilt view for the position and ignores convertView.
			return imageViews[position];
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 带有 FLAG_ACTIVITY_BROUGHT_TO_FRONT 启动时直接结束该 activity
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			this.finish();
		} else {
			ViewUtils.inject(this);
			// 根据标志判断是否第一次加载
			SharedPreferences shared = getSharedPreferences(
					Constant.loginConfig, Context.MODE_PRIVATE);
			// A missing key counts as a first start, so the guide is shown.
			boolean isFisrtStart = shared.getBoolean("isFisrtStart", true);
			if (isFisrtStart) {
				initView();
			} else {
				startActivity(new Intent(WellcomeActivity.this,
						FlashActivity.class));
				finish();
			}
		}
	}

	private void initView() {
		gallery.setAdapter(new ImageAdapter(this));
		// Alpha 1 keeps neighbouring pages as opaque as the selected one.
		gallery.setUnselectedAlpha(1);
		pushRightInAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in);
		pushLeftOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// With four images, position 3 shows the button and slides it in. Position 2 hides
				// it, with the slide-out only if the last page was showing. Positions 0 and 1 just
				// hide it.
				if (position == imgResIds.length - 1) {
					isFinal = true;
					startBtn.setVisibility(View.VISIBLE);
					startBtn.startAnimation(pushRightInAnim);
				} else if (position == imgResIds.length - 2) {
					if (isFinal) {
						startBtn.startAnimation(pushLeftOutAnim);
					}
					isFinal = false;
					startBtn.setVisibility(View.INVISIBLE);
				} else {
					isFinal = false;
					startBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WellcomeActivity.this,
						FlashActivity.class));
				// Finishing keeps back navigation from FlashActivity from returning to the guide.
				finish();// 注销当前活动
			}
		});
	}

}
