/*
 * A list dialog built in code, with a title bar above a ListView that fills the rest of a window
 * of the given height. setConfig fills the title and the rows from maps that hold an itemName
 * entry. Tapping a row dismisses the dialog and reports the row's position to the listener, if one
 * is set.
 */
package com.belleren.baoyanghuimerchant.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 单选列表对话框：显示每项的 itemName，点选后回调其位置并关闭
 */
public class MyListDialog extends Dialog {

	/** 选中某项的回调，pos 为 setConfig 所给列表中的位置 */
	public interface ListOnItemSelectListener {
		void onItemClick(int pos);
	}

	private TextView mTitle;
	private ListView mList;
	private ListOnItemSelectListener mListener;

	/**
	 * @param height 对话框高度（像素）
	 */
	public MyListDialog(Context context, int height) {
		super(context, R.style.listDialog);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(context.getResources().getColor(R.color.white));
		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTextSize(18);
		mTitle.setTextColor(context.getResources().getColor(R.color.white));
		mTitle.setBackgroundColor(context.getResources().getColor(R.color.bg_main_color));
		// The padding is 12 dp converted to pixels, so at density 2 it is 24 px.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mTitle.setPadding(pad, pad, pad, pad);
		root.addView(mTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mList = new ListView(context);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		// Zero height with weight 1 lets the list take whatever height the title leaves.
		root.addView(mList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// Set after setContentView, so the window gets full width and the given pixel height.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
	}

	/**
	 * @param list 元素为 Map，含 itemId 与 itemName
	 */
	public void setConfig(String title, List<?> list) {
		mTitle.setText(title);
		List<String> names = new ArrayList<String>();
		for (Object o : list) {
			// Each element must be a Map whose itemName value is a String, or the casts throw. Row
			// order follows the order of list.
			names.add((String) ((Map<?, ?>) o).get("itemName"));
		}
		mList.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.list_textview_item, names));
	}

	public void setItemListener(ListOnItemSelectListener listener) {
		mListener = listener;
	}
}
