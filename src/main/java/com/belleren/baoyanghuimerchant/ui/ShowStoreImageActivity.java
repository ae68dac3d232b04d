/*
 * Shows a merchant's place photos and videos in one grid with two tabs, and lets the user add or
 * delete either kind. Photos come page by page from the merchant photos endpoint through
 * getPlacePhotos, which fills the parallel imageUrls and imageId lists. Videos come from the SDK's
 * Video class through get56VideoInfo into the videos list. GridAdapter reads TAB_STATUS on every
 * call, so each tab switch must be followed by notifyDataSetChanged to redraw from the other list.
 * Adding opens a camera or picker; onActivityResult then sends a photo through putAvatar and
 * addImage, and a video to upload56.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.entity.MerchantInfo;
import com.belleren.baoyanghuimerchant.ui.upload56.PlayActivity;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.BaseUtil;
import com.belleren.baoyanghuimerchant.util.BitmapHelp;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.GetBitmapTask;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;
import com.belleren.baoyanghuimerchant.view.MyGridView;
import com.wole56.sdk.Uploader;
import com.wole56.sdk.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowStoreImageActivity extends BaseActivity {
	
	/**
	 * 增加TAB标签，当前TAB的状态
	 */
	public final static int TAB_img = 1;
	/**
	 * Second tab value. TAB_STATUS holds either this or TAB_img, and GridAdapter, the scroll
	 * listener and the click listeners all branch on it.
	 */
	public final static int TAB_video = 2;
	/**
	 * Starts on the photo tab to match onCreate, which loads photos first. The two tab buttons are
	 * the only code that changes it.
	 */
	private int TAB_STATUS = TAB_img;
	
	private Button mImgBtn;
	private Button mVideoBtn;	
	
	private MyGridView mGridView;
	private GridAdapter mAdapter;
	/**
	 * imageUrls and imageId are parallel lists: index i of each describes the same photo.
	 * getPlacePhotos fills them together and delateItem removes from them together, so one grid
	 * position indexes both.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Each element is one video object from the SDK list. The code reads its vid, mimg and
	 * iframe_player keys.
	 */
	private ArrayList<JSONObject> videos = new ArrayList<JSONObject>();
	
	Bitmap avatarBitmap;
	String avatarName;
	File file;
	
	Uri uri;
	String name;
	String fileName;
	/**
	 * Set from the videoId key of a successful upload response.
	 */
	private String video_id;
	
	private ScrollView sv;   
	private LinearLayout ll;
    private RelativeLayout RLF;
    private LinearLayout LLF;
    private GifView gif;
    private LoadingDialog myDialog;
    
	private ArrayList<String> imageId = new ArrayList<String>();
	
	/**
	 * Page size and 1-based page index for photo requests. mImagePageNum only grows, once per
	 * load-more. A reload with page size mImageSize * mImagePageNum and page 1 therefore refetches
	 * every loaded photo in one request: after two load-mores it asks for 20 * 3 = 60 items.
	 */
	private int mImageSize = 20;
	private int mImagePageNum = 1;
	/**
	 * Server-reported photo total. The scroll listener compares it with imageUrls.size() to decide
	 * whether scrolling to the bottom may load more.
	 */
	private int mImgTotal;
	
	/**
	 * Page size and page index sent to Video.getUserVideo as strings.
	 */
	private int mVideoSize = 20;
	private int mVideoPageNum = 1;

	private Thread th = null;
	/**
	 * Number of items in the most recent photo response.
	 */
	private int itemLength = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.show_store_image_activity);
		
		getPlacePhotos(mImageSize, mImagePageNum);
		
		initView();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// DIP转换像素 
	public int getConversionDip(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Uses a worker thread only to post a message carrying the addMoreData flag. The finally block
	 * sends it even if filling the bundle throws, and handler then runs the fetch on the main
	 * looper.
	 */
	private void addMoreData() {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// 给Bundle准备数据
				Bundle b = new Bundle();
				try {
					b.putBoolean("addMoreData", true);
				} catch (Exception e) {
					return;
				} finally {
					Message msg = handler.obtainMessage();
					msg.setData(b);
					handler.sendMessage(msg);
				}				
			}
		}).start();
	}

	/**
	 * Bound to the main looper, so getPlacePhotos and the footer change run on the UI thread
	 * whichever thread sends. A message with the addMoreData key loads page mImagePageNum, which
	 * the touch listener has already advanced, then hides the footer. Exceptions are swallowed.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.getData().containsKey("addMoreData")) {
					getPlacePhotos(mImageSize, mImagePageNum);
					
					RLF.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		}
	};
	
	
	/**
	 * Sets up the title bar, the two tab buttons, the add and back actions, the load-more footer
	 * on the scroll view, and the grid's tap and long-press handling.
	 */
	private void initView() {
		((TextView)findViewById(R.id.title1_txt)).setText("商家图片和视频");
		((LinearLayout)findViewById(R.id.save_layout)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.top_save_btn)).setText("添加");
		
		mImgBtn = (Button) findViewById(R.id.img_btn);
		mVideoBtn = (Button) findViewById(R.id.video_btn);
		//添加tab按键的点击事件，按键的点击高亮变化，以及数据的获取
		mImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImgBtn.setBackgroundResource(R.drawable.mycoupon_tab_left_btn_pressed);
				mVideoBtn.setBackgroundResource(R.drawable.mycoupon_tab_right_btn);
				
				mImgBtn.setTextColor(getResources().getColor(R.color.white));
				mVideoBtn.setTextColor(getResources().getColor(R.color.bg_main_color));
				TAB_STATUS = TAB_img;
				
				// An empty imageId means photos were never loaded or all were removed, so the list
				// is fetched again. The adapter is notified first so the grid redraws at once from
				// the photo list. Otherwise the held photos are shown without a request.
				if(imageId.size()==0){
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					getPlacePhotos(mImageSize, mImagePageNum);
				}else{
					mAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		mVideoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoBtn.setBackgroundResource(R.drawable.mycoupon_tab_right_btn_pressed);
				mImgBtn.setBackgroundResource(R.drawable.mycoupon_tab_left_btn);
				
				mVideoBtn.setTextColor(getResources().getColor(R.color.white));
				mImgBtn.setTextColor(getResources().getColor(R.color.bg_main_color));
				TAB_STATUS = TAB_video;

				// The video tab fetches from 56 when no videos are held; otherwise it redraws.
				if (videos.size() != 0) {
					mAdapter.notifyDataSetChanged();
				} else {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					get56VideoInfo();
				}
			}
		});
		
		findViewById(R.id.top_save_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addViewItem();
			}
		});

		findViewById(R.id.back_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// ScrollView 监听事件
		sv = (ScrollView) findViewById(R.id.MainGridViewScroll);
		ll = (LinearLayout) findViewById(R.id.MainGridViewScrollLinear);//用于统计ScrollView高度值
		RLF = (RelativeLayout) findViewById(R.id.MainGridViewFooterLinear);
		LLF = (LinearLayout)findViewById(R.id.ChildGridViewFooterLinear);
		gif = (GifView) findViewById(R.id.MainGridViewFooterGif);
		
		// 加载GIF
		int gifDip = getConversionDip(30);
		gif.setGifImage(com.belleren.baoyanghuimerchant.R.drawable.folder_list_footer);
		gif.setShowDimension(gifDip,gifDip);
		gif.setGifImageType(GifView.GifImageType.COVER);
		ViewGroup.LayoutParams lp = gif.getLayoutParams();
		lp.height = gifDip;
		lp.width = gifDip;
		gif.setLayoutParams(lp);
		// ScrollView的OnTouch事件，滑到底部时加载更多
		sv.setOnTouchListener(new View.OnTouchListener() {
			private int lastY = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// AddMore is true only while the active tab holds fewer items than the server
				// total, for example 20 photos held of 45.
				boolean AddMore = false;
				if(TAB_STATUS==TAB_img){
					if(imageUrls.size()<mImgTotal){
						AddMore=true;
					}
				}else{
					if(videos.size()<mVideoTotal){
						AddMore=true;
					}
				}
				// Checks only when the finger lifts. The view counts as at the bottom when scrollY
				// reaches content height minus viewport height: with 2000 px of content and an 800
				// px view, that is a scrollY of 1200 or more.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastY = sv.getScrollY();
					if (lastY >= (ll.getHeight() - sv.getHeight())) {//降到底了
						if(AddMore){//有更多的数据可以加载
							RLF.setVisibility(View.VISIBLE);
							LLF.setVisibility(View.VISIBLE);
							// The page index is advanced before posting, so the handler requests
							// the next page. Because the page is above 1, getPlacePhotos appends
							// to the lists rather than replacing them.
							mImagePageNum++;
							addMoreData();
						}
					}
				}
				// Returning false leaves the event to the ScrollView so it still scrolls.
				return false;
			}
			
		});
		
		mGridView = (MyGridView) findViewById(R.id.MainGridViewGrid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A video item opens PlayActivity with its iframe_player value. An item without
				// that key leaves address empty, and nothing starts.
				if (TAB_STATUS == TAB_video) {
					JSONObject v = videos.get(position);
					String address = "";
					try {
						address = v.getString("iframe_player");
						Log.d("------------ play address", address);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(address)) {
						Intent i = new Intent(ShowStoreImageActivity.this , PlayActivity.class);
						i.putExtra("address", address);
						startActivity(i);
					}
				} else if (TAB_STATUS == TAB_img) {
					// A photo opens the detail screen with the whole imageUrls list and the tapped
					// index, so that screen can page through all loaded photos.
					Intent intent = new Intent(
							ShowStoreImageActivity.this,ShowStoreImageDetailActivity.class);
					intent.putExtra("images_array", imageUrls);
					intent.putExtra("index", position);
					startActivity(intent);
				}
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A long press asks for confirmation first. position is final, so the confirm
				// handler acts on the item that was pressed.
				AlertDialog.Builder builder =  new AlertDialog.Builder(ShowStoreImageActivity.this);  
		        builder.setMessage("确认删除吗？");  
		        builder.setTitle("提示");  
		        builder.setPositiveButton("确认",  
		                new DialogInterface.OnClickListener() {  
		                    public void onClick(DialogInterface dialog, int which) {  
		                    	// Confirming deletes the photo, or on the video tab the 56 video.
		                    	if(TAB_STATUS == TAB_img){
		                    		delateItem(position);
		                    	}else{
		                    		del56Video(position);
		                    	}
		                        dialog.dismiss();  
		                    }  
		                });  
		             builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		                    public void onClick(DialogInterface dialog, int which) {  
		                        dialog.dismiss();  
		                    }  
		                });  
	                // 创建并显示对话框  
	          builder.create().show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	/**
	 * Video total from the last get56VideoInfo response, lowered by one on each successful delete.
	 * The scroll listener compares it with videos.size().
	 */
	private int mVideoTotal;

	/**
	 * 拿到商家图片列表
	 */
	private void getPlacePhotos(final int pageSize, final int currentNum) {
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantPlacePhotosUrl,
				MerchantInfo.getApiParamsOfGetPlacePhotos(pageSize,currentNum),
				new RequestCallBack<String>() {
					LoadingDialog loadingDialog;
					
					@Override
					public void onStart() {
						super.onStart();
						
						// The dialog is created in onStart, so onFailure and onSuccess dismiss the
						// instance that belongs to this request.
						loadingDialog = new LoadingDialog(
								ShowStoreImageActivity.this, R.style.dialogNeed,
								"更新数据...");

						loadingDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						BaseUtil.showToast(ShowStoreImageActivity.this,
								"网络断开,请检查网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("----------------getPlacePhotos", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);

							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");

							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								JSONArray items = resultData
										.getJSONArray("items");
								mImgTotal = resultData.getInt("total");
								itemLength = items.length();
								
								// 如果为第一页数据，对数组进行初始化；
								if(currentNum==1){
									imageUrls = new ArrayList<String>();
									imageId = new ArrayList<String>();

									for (int i = 0; i < items.length(); i++) {
										imageUrls.add(items.getJSONObject(i).getString("imageName"));
										imageId.add(items.getJSONObject(i).getString("id"));
									}
								}else{
									for (int i = 0; i < (itemLength); i++) {
										imageUrls.add(items.getJSONObject(i).getString("imageName"));
										imageId.add(items.getJSONObject(i).getString("id"));
									}
								}
								
								if (mAdapter == null) {
									mAdapter = new GridAdapter();
									mGridView.setAdapter(mAdapter);
								} else {
									mAdapter.notifyDataSetChanged();
								}
								
							} else if (code.equals("90002")) {
								startActivity(new Intent(
										ShowStoreImageActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(ShowStoreImageActivity.this,jsonObject.getString("message"));
							}

							loadingDialog.dismiss();

						} catch (Exception e) {
							Log.d("---------", e.toString());
							e.printStackTrace();
							loadingDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 删除商家的图片
	 */
	private void delateItem(final int position) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "DELETE");
				param.put("request_content", "remove_place_photo");
				param.put("merchant_id", MApplication
						.getInstance().getMerchantId());
				param.put("usercode", MApplication
						.getInstance().getUserCode());
				param.put("photo_id", imageId.get(position));
				// StringUtil.getSignString receives the map as filled so far plus the photo id,
				// and its result is stored as sign.
				param.put("sign", StringUtil.getSignString(param, imageId.get(position)));
				
				return URLClientUtil
						.AccessWebUtil(param, Constant.MerchantPlacePhotosUrl +"/"+imageId.get(position));
			}

			@Override
			protected void onPostExecute(String resultStr) {
				try {
					JSONObject jsonObject = new JSONObject(resultStr);

					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");

					if (code.equals("0")) {
						showMsg("删除成功");
						// Removing the item locally updates the grid at once; the reload then
						// replaces both lists when its response arrives.
						imageUrls.remove(position);
						imageId.remove(position);
						mImgTotal = mImgTotal-1;
						getPlacePhotos(mImageSize * mImagePageNum, 1);
						if (mAdapter == null) {
							mAdapter = new GridAdapter();
							mGridView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						
					} else {
						showMsg(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.execute();
	}
	
	/**
	 * The chosen index goes straight to avaterSelect: 0 takes a camera photo, 1 records a camera
	 * video, 2 picks a gallery photo and 3 picks a gallery video.
	 */
	private void addViewItem() {
		new AlertDialog.Builder(this)
		.setTitle("添加图片和视频")
		.setItems(
				new String[] { "从摄像头获取图片", "从摄像头获取视频", "从相册获取图片",
				"从相册获取视频" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						avaterSelect(which);
					}
				}).show();
	}

	/**
	 * 选择图片或视频的来源
	 */
	
	private String videoPath = "";
	/**
	 * Builds a timestamped jpg path under DCIM/Camera and creates that folder first. Only the
	 * camera-photo choice writes there, through EXTRA_OUTPUT, and onActivityResult later uploads
	 * avatarName for TAKE_PHOTO. The other choices start capture or GET_CONTENT intents whose
	 * results arrive as a Uri.
	 */
	protected void avaterSelect(int which) {

		CharSequence sdf = "yyyyMMdd_hhmmss";
		name = DateFormat.format(sdf, Calendar.getInstance(Locale.CHINA))+ ".jpg";
		file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera");
		avatarName = file.getPath() + "/" + name;
		File newf = new File(avatarName);
		file.mkdirs();

		if (which == 0) {
			Intent camera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newf));
			startActivityForResult(camera, TAKE_PHOTO);

		} else  if (which==2) {

			// If no app can pick an image, the ActivityNotFoundException is only logged.
			try {

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				startActivityForResult(intent, GET_PHOTO);

			} catch (ActivityNotFoundException e) {

				e.printStackTrace();
			}

		} else if (which == 1) {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			startActivityForResult(intent, TAKE_VIDEO);
		} else if (which == 3) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("video/*");
			intent.putExtra("return-data", true);
			startActivityForResult(intent, GET_VIDEO);
		}
	}
	
	/**
	 * Uploads the file at videoPath with the SDK's Uploader. The upload carries fixed tag, title,
	 * desc and category strings, the current time in milliseconds, and the merchant id as sid. A
	 * progress dialog is shown first. Each callback switches to the UI thread with runOnUiThread
	 * before touching the dialog. On success it reads videoId and reports that the video awaits
	 * review.
	 */
	protected void upload56() {
		JSONObject videoInfo = new JSONObject();
		
		String tag = "保养汇tag";
		String title = "保养汇title";
		String desc = "保养汇desc";
		String category = "保养汇category";
		
		try {
			videoInfo.put("tag", tag);
			videoInfo.put("title", title);
			videoInfo.put("desc", desc);
			videoInfo.put("category", category);
			// 时间需要毫秒
			String time = System.currentTimeMillis()+"";
			videoInfo.put("time", time);
			videoInfo.put("sid", MApplication.getInstance().getMerchantId());
			Log.d("--------------upload  sid", MApplication.getInstance().getMerchantId());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.i("--------------upload", "video info "+videoInfo);
		
		// myDialog is a field so the upload callbacks, which run later, reach the same dialog.
		myDialog = new LoadingDialog(this);
		myDialog.setText("进度 0");
		myDialog.show();
		
		Uploader.uploadVideo(getApplicationContext(), videoPath, videoInfo, new Uploader.UploadCallback() {
			
			@Override
			public void onSuccess(final String info) {
				Log.i("-----------success", info);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myDialog.setText("进度 100%");
						myDialog.dismiss();
						
						try {
							video_id = new JSONObject(info).getString("videoId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.d("----------", video_id);
						showMsg("上传完成,等待审核");
					}
				});
			}
			
			@Override
			public void onProgress(final int progress) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The SDK's progress value is shown as a percentage.
						myDialog.setText("进度 " + progress + "%");
					}
				});
			}
			
			@Override
			public void onFail(final String info) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						myDialog.dismiss();
						showMsg("上传失败 "+info);
					}
				});
			}
		});
		
		
	}
	
	/**
	 * Request codes that pair each startActivityForResult in avaterSelect with its branch in
	 * onActivityResult. All four values are distinct.
	 */
	int TAKE_VIDEO = 12; 
	int GET_VIDEO = 13; 
	
	int TAKE_PHOTO = 10;
	int GET_PHOTO = 11;

	/**
	 * Ignores cancelled or failed results. When external storage is not mounted it only logs,
	 * since both upload routes read files from it. A camera photo is already at avatarName. A
	 * gallery photo or any video arrives as a Uri, and getRealFilePath turns it into a path; a
	 * null path skips the upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode != RESULT_OK) {
			return;
		}
		
		if (!Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
			Log.e("", "sd card unmount");
		} else {
			if (requestCode == TAKE_PHOTO) {
				// 从相机来的返回值
				 putAvatar();
					
			} else if (requestCode == GET_PHOTO) {
				// 从相册来的返回值
				Uri uri = data.getData();

					avatarName = getRealFilePath(this, uri, 1);
					if (avatarName != null) {
						putAvatar();
					}
			
			} else if (requestCode == TAKE_VIDEO) {
				// 从摄像机来的返回变量
				Uri uri = data.getData();
				
				// Video results record videoPath, then upload56 sends it.
				videoPath = getRealFilePath(this, uri, 0);
				if (videoPath != null) {
					Log.d("-------------videoPath", videoPath);
					upload56();
				}
				
			} else if (requestCode == GET_VIDEO) {
				// 从相册来的返回值
				Uri uri = data.getData();
				
				videoPath = getRealFilePath(this, uri, 0);
				if (videoPath != null) {
					Log.d("------------videoPath", videoPath);
					upload56();
				}
				
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Turns a file, content or scheme-less Uri into a filesystem path, and returns null for a null
	 * uri or a content Uri with no row or no DATA column. For content Uris it reads the DATA column
	 * of the first row; that column name is shared by images and videos, so video Uris resolve too.
	 */
	public static String getRealFilePath(Context context, final Uri uri, int isImg) {
         if (null == uri)  return null;
         String data = null;
         final String scheme = uri.getScheme();
         if (scheme == null)
                 data = uri.getPath();
         else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                 data = uri.getPath();
         } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                 // Only the DATA column is requested. An empty cursor makes moveToFirst false and
                 // leaves data null. A non-null cursor is closed whether or not a row was read.
                 Cursor cursor = context.getContentResolver().query(uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
                 if (null != cursor) {
                         if (cursor.moveToFirst()) {
                        	 int index = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
                        	 if (index > -1) {
                        		 data = cursor.getString(index);
                        	 }
                         }
                         cursor.close();
                 }
         }
         String path = Environment.getExternalStorageDirectory().getPath();
         
         if (data != null) {
                 // Paths under /storage/emulated/0 are rewritten to the storage root this device
                 // reports: /storage/emulated/0/DCIM/a.mp4 becomes that root plus /DCIM/a.mp4.
                 // Other paths pass through unchanged.
                 data = data.replace("/storage/emulated/0", path);
         }
         
         return data;
	}

	
	/**
	 * 上传图片文件
	 */
	public void putAvatar() {

		com.lidroid.xutils.http.RequestParams params = new RequestParams();
		params.addQueryStringParameter("operate", "POST");
		params.addQueryStringParameter("request_content", "upload");
		params.addBodyParameter("file", new File(avatarName));

		System.out.println("avatarName2=======================" + avatarName);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.FilesServerUrl, params,
				new RequestCallBack<String>() {
					LoadingDialog dialog = new LoadingDialog(
							ShowStoreImageActivity.this);

					@Override
					public void onStart() {
						// 刚刚开始运行
						dialog.setText("上传中..");
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						Log.d("--------- upload", responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);

							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");

							if (code.equals("0")) {
								JSONObject resultData = jsonObject
										.getJSONObject("resultData");
								JSONArray jar = resultData
										.getJSONArray("fileNames");

								// Only one file is sent, so index 0 holds its stored name.
								fileName = jar.getString(0);
								System.out
										.println("fileName=================="
												+ fileName);

								addImage();
							} else if (code.equals("90002")) {
								startActivity(new Intent(
										ShowStoreImageActivity.this,
										LoginActivity.class));
							} else {
								BaseUtil.showToast(ShowStoreImageActivity.this,jsonObject.getString("message"));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * 上传商家图片文件完成,添加图片名称到imageAPI
	 */
	private void addImage() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("operate", "POST");
				param.put("request_content", "add_place_photo");
				param.put("merchant_id", MApplication
						.getInstance().getMerchantId());
				param.put("usercode", MApplication
						.getInstance().getUserCode());
				param.put("photo_name", fileName);
				// Signed with an empty extra argument, where delateItem passes the photo id.
				param.put("sign", StringUtil.getSignString(param, ""));
				
				return URLClientUtil
						.AccessWebUtil(param, Constant.MerchantPlacePhotosUrl);
			}

			@Override
			protected void onPostExecute(String resultStr) {
				Log.d("--------- add_place_photo", resultStr);
				try {
					JSONObject jsonObject = new JSONObject(resultStr);

					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");

					if (code.equals("0")) {
						showMsg("添加成功");
						getPlacePhotos(mImageSize * mImagePageNum, 1);
					} else if (code.equals("90002")) {
						startActivity(new Intent(
								ShowStoreImageActivity.this,
								LoginActivity.class));
					} else {
						BaseUtil.showToast(ShowStoreImageActivity.this,jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.execute();
	}
			
	/**
	 * 删除56网的视频
	 */
		String mVideoId = "";
		/**
		 * Deletes the video at position through Video.deleteVideo, refusing with a toast when its
		 * vid is empty. Success means the result field equals the string true. Then the video
		 * leaves the list, the total drops by one and the grid redraws. A null or malformed result
		 * leaves r empty and reports failure.
		 */
		private void del56Video(final int position) {
			try {
				mVideoId = videos.get(position).getString("vid");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (TextUtils.isEmpty(mVideoId)) {
				Toast.makeText(getApplicationContext(), "视频id为空", Toast.LENGTH_SHORT).show();
				return;
			}
			new AsyncTask<String, Integer, JSONObject>() {
				
				LoadingDialog dialog = new LoadingDialog(ShowStoreImageActivity.this);

				@Override
				protected void onPreExecute() {
					dialog.setText("正在删除..");
					dialog.show();
				};
				
				@Override
				protected JSONObject doInBackground(String... params) {
					return Video.deleteVideo(ShowStoreImageActivity.this, mVideoId);
				}
				
				@Override
				protected void onPostExecute(JSONObject result) {
					String r = "";
					try {
						r = result.getString("result");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (r.equals("true")) {
						videos.remove(position);
						mVideoTotal =  mVideoTotal-1;
						if (mAdapter == null) {
							mAdapter = new GridAdapter();
							mGridView.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();
						showMsg("删除视频完成");
					} else {
						showMsg("删除视频失败，请重试");
					}
					dialog.dismiss();
				}
				
			}.execute();
		}
	
	
	/**
	 * 获取56视频缩略图列表
	 */
	private void get56VideoInfo() {
		new AsyncTask<String, Integer, JSONObject>() {
			
			LoadingDialog dialog = new LoadingDialog(ShowStoreImageActivity.this);
			@Override
			protected void onPreExecute() {
				dialog.setText("获取56视频缩图..");
				dialog.show();
			};
			
			@Override
			protected JSONObject doInBackground(String... params) {
				return Video.getUserVideo(getApplicationContext(), 
						MApplication.getInstance().getMerchantId(),
						mVideoSize+"", mVideoPageNum+"");
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
				Log.i("-----------get56Img result", result.toString());
				try {
					mVideoTotal=result.getInt("total");
					
					JSONObject list = result.getJSONObject("list");
					Iterator<?> keys = list.keys();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						Log.d("-----------key = vid:", key);
						if (list.get(key) instanceof JSONObject) {
				            Log.d("-----------vedio object:", list.get(key).toString());
							videos.add((JSONObject)list.get(key));
				        }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
				
				if (mAdapter == null) {
					mAdapter = new GridAdapter();
					mGridView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}
	
	
	/**
	 * Messages.
	 */
	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Serves whichever list TAB_STATUS selects, so count, items and views switch together on a tab
	 * change. Callers must notify it after changing TAB_STATUS or either list.
	 */
	public class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return TAB_STATUS == TAB_img ? imageUrls.size() : videos.size();
		}

		/**
		 * Returns the photo file name on the photo tab, or the video's mimg thumbnail URL on the
		 * video tab; it returns an empty string if mimg is missing.
		 */
		@Override
		public Object getItem(int position) {
			String img = "";
			if (TAB_STATUS == TAB_img) {
				img = imageUrls.get(position);
			} else if (TAB_STATUS == TAB_video) {
				try {
					img = videos.get(position).getString("mimg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return img;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the ViewHolder tag, so only new rows are inflated and
			// searched for their two image views.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(ShowStoreImageActivity.this).inflate(
						R.layout.item_grid_merchant_photo, null);
				holder.mImg = (ImageView) convertView.findViewById(R.id.child_image);
				holder.mPlayImg = (ImageView) convertView.findViewById(R.id.child_play_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The play overlay is set on every bind because a recycled row may come from the other
			// tab.
			if (TAB_STATUS == TAB_img) {
				holder.mPlayImg.setVisibility(View.GONE);
			} else {
				holder.mPlayImg.setVisibility(View.VISIBLE);
			}
			
			String url = "";
			// Photos load through the file server's download request using the stored file name.
			// Video rows use the thumbnail URL the SDK returned.
			if (TAB_STATUS == TAB_img) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("operate", "GET");
				params.put("request_content", "download");
				params.put("file_name", imageUrls.get(position));
				
				url = Constant.FilesServerUrl+"?" + GetBitmapTask.getStringParams(params);				
			} else if (TAB_STATUS == TAB_video) {
				try {
					url = videos.get(position).getString("mimg");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// ImageLoader loads asynchronously into the row's image view using the app's display
			// options.
			ImageLoader.getInstance().displayImage(url, holder.mImg, 
					BitmapHelp.getDisplayImageOptions(ShowStoreImageActivity.this, false));
			
			return convertView;
		}
	}

	/**
	 * Caches the thumbnail and play-overlay views of one grid row, stored as that row's tag.
	 */
	class ViewHolder {
		ImageView mImg;
		ImageView mPlayImg;
	}
}
