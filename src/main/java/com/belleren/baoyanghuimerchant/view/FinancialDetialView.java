/*
 * Builds a row that inflates view_financial_detial into itself and shows a text label beside a
 * horizontal progress bar, all set once from the constructor arguments; nothing updates them
 * afterwards and the click handler does nothing.
 */
package com.belleren.baoyanghuimerchant.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;

public class FinancialDetialView extends RelativeLayout implements
		View.OnClickListener {
	private Context mContext;
	private TextView mDataTxt;
	private ProgressBar mProgressBar;

	public FinancialDetialView(Context context, int MAX, int pro, String data) {
		super(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.view_financial_detial,
				this, true);
		mContext = context;
		mDataTxt = (TextView) view.findViewById(R.id.data_txt);
		mProgressBar = (ProgressBar) view
				.findViewById(R.id.progress_horizontal);

		mDataTxt.setText(data);
		// Max is set before progress so the progress value is clamped against the new range: with
		// MAX 500 and pro 300, setting progress first would clamp it to the default max of 100.
		mProgressBar.setMax(MAX);
		mProgressBar.setProgress(pro);
	}

	@Override
	public void onClick(View v) {
	}
}
