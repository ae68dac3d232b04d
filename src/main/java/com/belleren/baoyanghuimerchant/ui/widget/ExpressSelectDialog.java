/*
 * A dialog that lists express company names. Tapping one closes the dialog and passes the tapped
 * position, an index into the names list given to the constructor, to the listener set with
 * setItemListener.
 */
package com.belleren.baoyanghuimerchant.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belleren.baoyanghuimerchant.R;

import java.util.List;

/**
 * 快递公司选择框：列出公司名，点选后关闭并把位置交给监听器
 */
public class ExpressSelectDialog extends Dialog {

	public interface ListOnItemSelectListener {
		void onItemClick(int pos);
	}

	private ListOnItemSelectListener listener;

	public ExpressSelectDialog(Context context, List<String> names) {
		super(context, R.style.listDialog);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener has no null check, so setItemListener must be called before the
				// dialog is shown.
				dismiss();
				listener.onItemClick(position);
			}
		});
		setContentView(listView);
	}

	public void setItemListener(ListOnItemSelectListener listener) {
		this.listener = listener;
	}
}
