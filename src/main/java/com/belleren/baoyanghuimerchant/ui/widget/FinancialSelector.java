/*
 * Drives three NumberPickers found in a given view, for year, month and income type.
 * initDateTimePicker fills them and must run before getSelect, which turns the picker indexes back
 * into a year, a 1-based month and a type index.
 */
package com.belleren.baoyanghuimerchant.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.util.BaseUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 营收详情的选择器：年、月、收入类型三个滚轮(financial_picker 布局)，getSelect 取回所选值
 */
public class FinancialSelector {
	/** 滚轮文字大小(像素)，在 initDateTimePicker 之前设置 */
	public int mTextSize;
	private View view;
	private NumberPicker wv_year, wv_month, wv_type;
	private int startYear;

	public FinancialSelector(View view) {
		this.view = view;
	}

	/** month 为 1-12，incomeType 为 data 中的序号 */
	public void initDateTimePicker(int year, int month, String[] data, int incomeType) {
		// The year range ends at the later of the given year and the current year and starts ten
		// years earlier. If the current year is Y and year is Y-3, the range is Y-10 to Y and the
		// starting index is 7.
		int endYear = Math.max(year, BaseUtil.getNowYear());
		startYear = endYear - 10;
		// Eleven entries, from startYear to endYear inclusive.
		String[] years = new String[endYear - startYear + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (startYear + i) + "年";
		}
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = (i + 1) + "月";
		}
		wv_year = initWheel(R.id.financial_year, years, year - startYear);
		wv_month = initWheel(R.id.financial_month, months, month - 1);
		wv_type = initWheel(R.id.financial_type, data, incomeType);
	}

	private NumberPicker initWheel(int id, String[] items, int index) {
		NumberPicker wheel = (NumberPicker) view.findViewById(id);
		wheel.setMinValue(0);
		// Values run from 0 to one less than the number of labels, so every value read back is an
		// index into items.
		wheel.setMaxValue(items.length - 1);
		wheel.setDisplayedValues(items);
		wheel.setValue(index);
		wheel.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps the picker's text field from taking focus and bringing
		// up the keyboard.
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		if (mTextSize > 0) {
			wheel.setTextSize(mTextSize);
		}
		return wheel;
	}

	/** 键为 year、month(1-12)、income_type */
	public Map<String, Integer> getSelect() {
		Map<String, Integer> select = new HashMap<String, Integer>();
		// Adding the picker index to startYear gives the year back, undoing the offset used in
		// initDateTimePicker.
		select.put("year", startYear + wv_year.getValue());
		select.put("month", wv_month.getValue() + 1);
		select.put("income_type", wv_type.getValue());
		return select;
	}
}
