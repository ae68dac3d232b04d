/*
 * Shows a modal loading dialog with a text label and an image whose background frame animation
 * starts once the views are found. Touches outside the dialog do not dismiss it, and setText can
 * change the label later.
 */
package com.belleren.baoyanghuimerchant.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;

public class LoadingDialog extends Dialog implements DialogInterface {

	/**
	 * Empty by default, so the label stays blank unless the three-argument constructor passes a
	 * description.
	 */
	String txt_descStr = "";
	Context context;
	
	TextView txt_desc;
	private ImageView wLoading;
	AnimationDrawable ad;
	

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.dialog_loading);
		initView();
	}

	public LoadingDialog(Context context) {
		this(context,R.style.dialogNeed);
	}

	public LoadingDialog(Context context, int theme, String desc) {
		this(context,theme);
		txt_descStr = desc;
		this.context = context;
		this.setContentView(R.layout.dialog_loading);
		initView();
	}

	private void initView() {
		txt_desc = (TextView) findViewById(R.id.txt_desc);
		txt_desc.setText(txt_descStr);
		
        wLoading = (ImageView) this.findViewById(R.id.welcomeLoading);
        // The image's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        ad = (AnimationDrawable) wLoading.getBackground();
        ad.start();
		this
		.setCanceledOnTouchOutside(false);
	}
	
	public void setText(String txt){
		txt_desc.setText(txt);
	}

}
