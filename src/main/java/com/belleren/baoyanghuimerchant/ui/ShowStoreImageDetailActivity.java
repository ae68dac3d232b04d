/*
 * Shows store images full screen in a Gallery. The image file names arrive in the intent extra
 * "images_array", and the gallery opens at the extra "index". The adapter builds one ImageView per
 * file name up front and starts each download through ImageLoader. Each URL is FilesServerUrl plus
 * a GET download query for that file name. getView then returns the prebuilt views.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.util.BitmapHelp;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.GetBitmapTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShowStoreImageDetailActivity extends BaseActivity {
	private Gallery mGalary;
	/**
	 * Replaced by the intent list in onCreate; this must happen before the adapter is created,
	 * because the adapter sizes its view array from this list.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private GalaryAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_store_image_detail_activity);
		imageUrls = getIntent().getStringArrayListExtra("images_array");
		initView();
	}

	private void initView() {
		mGalary = (Gallery)findViewById(R.id.store_gallery);
		adapter = new GalaryAdapter();
		mGalary.setAdapter(adapter);
		// Position 0 when the intent has no "index" extra.
		mGalary.setSelection(getIntent().getIntExtra("index",0));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public class GalaryAdapter extends BaseAdapter{
		
		/**
		 * Sized once, when the adapter is constructed, to one view per file name.
		 */
		private ImageView[] imageViews = new ImageView[imageUrls.size()];
		public GalaryAdapter(){
			
			for(int i=0;i<imageViews.length;i++){
				imageViews[i] = new ImageView(ShowStoreImageDetailActivity.this);
				imageViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageViews[i].setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				
				// 从服务器请求图片，文件名取自 imageUrls
				Map<String,String> params=new HashMap<String,String>();
				params.put("operate", "GET");
				params.put("request_content", "download");
				params.put("file_name",imageUrls.get(i));
				// GetBitmapTask.getStringParams turns the map into the query string.
				String url=Constant.FilesServerUrl+"?"+GetBitmapTask.getStringParams(params);
				ImageLoader.getInstance().displayImage(url,imageViews[i],
						BitmapHelp.getDisplayImageOptions(ShowStoreImageDetailActivity.this));
			}
		}
		
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Ignores convertView and returns the same prebuilt view for a position every time.
			return imageViews[position];
		}
	}
}
