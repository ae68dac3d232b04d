/*
 * Collects a courier company and a tracking number for a shipment. On construction it fetches the
 * company list from a web service in the background, keeps one map per company and builds a
 * selection dialog. Tapping the company field opens that dialog, and picking an entry fills the
 * field and records the company code that getExpressCom returns. Callers attach one listener to
 * the cancel and detect buttons and read the number from getExpressNo.
 */
package com.belleren.baoyanghuimerchant.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.URLClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogisticsDialog extends Dialog implements DialogInterface,
		View.OnClickListener {
	/**
	 * Holds one map per company with keys id, comType, comCode and comName, in the order the
	 * server returned them.
	 */
	final ArrayList<HashMap<String, String>> lst = new ArrayList<HashMap<String, String>>();

	private TextView cancel;
	private TextView detect;
	private EditText expressCom;
	private EditText expressNo;

	private Context context;

	ExpressSelectDialog listDialog;

	public LogisticsDialog(Context context) {
		super(context, R.style.listDialog);

		this.context = context;

		this.setContentView(R.layout.logistics_dialog);

		initView();
	}

	private void initView() {
		expressCom = (EditText) this.findViewById(R.id.express_com);
		expressCom.setOnClickListener(this);
		expressNo = (EditText) this.findViewById(R.id.express_no);
		cancel = (TextView) this.findViewById(R.id.cancel);
		detect = (TextView) this.findViewById(R.id.detect);
		// lst is created with the object and only filled later in onPostExecute, so the list is
		// always empty here and the load always starts.
		if (lst.size() == 0) {
			loadExpressComs();
		}
		// Hides the cursor so the company field acts as a picker whose text comes from the
		// selector.
		expressCom.setCursorVisible(false);
	}

	private void loadExpressComs() {
		final HashMap<String, String> param = new HashMap<String, String>();
		param.put("request_content", "get_express_coms");
		param.put("operate", "GET");
		// The sign is computed from the map as it stands with its two entries, before the sign key
		// itself is added.
		param.put("sign",StringUtil.getSignString(param,""));
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return URLClientUtil.AccessWebUtil(param,
						Constant.ExpressDeliveryUrl);
			}

			// Runs on the main thread. A parse error, such as a missing resultData or items key,
			// is only logged and leaves listDialog null, so tapping the company field does
			// nothing.
			protected void onPostExecute(String resultStr) {

				Log.d("---------------dget_item_count", resultStr);
				List<String> names = new ArrayList<String>();
				try {
					JSONArray jsonArray = new JSONObject(resultStr)
							.getJSONObject("resultData").getJSONArray("items");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", json.getString("id"));
						map.put("comType", json.getString("comType").trim());
						map.put("comCode", json.getString("comCode").trim());
						map.put("comName", json.getString("comName").trim());
						lst.add(map);
						// The selector shows "name,type". For example, a company with comName X
						// and comType Y appears as "X,Y".
						names.add(map.get("comName") + "," + map.get("comType"));

					}

					listDialog = new ExpressSelectDialog(context, names);
					Log.d("---------------dget_item_count", lst.size() + "");

				} catch (Exception e) {
					Log.e("Exception==", e.toString());
				}

			}
		}.execute();
	}

	public CharSequence getExpressCom() {
		// Returns the comCode of the last company picked, or null until the user picks one.
		return code;
	}

	public CharSequence getExpressNo() {
		return expressNo.getText();
	}

	public void setClickListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
		detect.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.express_com:
			showExpressSelector();
			break;
		default:
			break;
		}
	}

	/**
	 * Set only by the selector callback.
	 */
	String  code;

	private void showExpressSelector() {
		// the company list has not been loaded yet
		if (listDialog == null) {
			return;
		}
		// Built from lst in the same order as the selector's names, so a picked position indexes
		// both comNames and lst.
		final List<Object> comNames = new ArrayList<Object>();
		for (int i = 0; i < lst.size(); i++) {
			comNames.add(lst.get(i).get("comName"));
		}

		listDialog.setItemListener(new ExpressSelectDialog.ListOnItemSelectListener() {

			public void onItemClick(int pos) {
				expressCom.setText(comNames.get(pos).toString());
				
				code = lst.get(pos).get("comCode");
			}
		});
		listDialog.show();
	}

}
