/*
 * Holds one discount cell of a weekly grid and builds the whole grid from a server reply.
 * JsonToObjects parses a nested JSON text keyed by day "1" to "7" and slot "0" to "47", and
 * creates one object for each cell that parses. StringHex2Int turns each cell's color text into an
 * Android color int. Cells come out ordered by day, then by slot. A cell, day or payload that
 * fails to parse is skipped and logged, and the other cells are still built.
 */
package com.belleren.baoyanghuimerchant.entity;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 营业时间折扣实体类
 */
public class DiscountTimeInfo {
	private int week;
	private int time;
	private int discount;
	private int color;
	public int getWeek() {
		return week;
	}
	public int getTime() {
		return time;
	}
	/**
	 * Returns the stored int widened to double, so values are always whole numbers because
	 * setDiscount only takes an int.
	 */
	public double getDiscount() {
		return discount;
	}
	public int getColor() {
		return color;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public void setColor(int color) {
		this.color = color;
	}
	
	/**
	 * 将json对象转换为DisCountTimeInfo数组
	 * */
	public static List<DiscountTimeInfo> JsonToObjects(JSONObject resultData) {
		List<DiscountTimeInfo> ds = new ArrayList<DiscountTimeInfo>();
		try {

			String discountData = resultData.getString("discountData"); // 门店工作时间的折扣信息数据
			
			// The field carries JSON as text, so it is parsed a second time into an object before
			// the day keys are read.
			JSONObject dis = new JSONObject(discountData);
			for(int i = 1;i <= 7; i++){
				try {
					JSONObject day = dis.getJSONObject(i+"");
					if(day == null){
						continue;
					}
					for(int j = 0; j < 48; j++){
						try {
							JSONObject time = day.getJSONObject(j+"");
							if(time == null){
								continue;
							}
							DiscountTimeInfo d = new DiscountTimeInfo();
							d.setWeek(i);
							d.setTime(j);
							// White is used when the cell has no "color" key. A color text that
							// Color.parseColor cannot read throws, and the inner catch then drops
							// the whole cell.
							String temp = "#ffffff";
							try {
								temp = time.getString("color");
							} catch (Exception e) {
							}
							d.setColor(StringHex2Int(temp));
							// A missing or non-integer "discount" also throws here, so the cell is
							// logged and never added to the list.
							d.setDiscount(time.getInt("discount"));
							ds.add(d);
						} catch (Exception e) {
							Log.d("------", e.toString());
						}
					}
				} catch (Exception e) {
					Log.d("------2", e.toString());
				}
			
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return ds;
	}
	
	private static int StringHex2Int (String color) {
        if (!TextUtils.isEmpty(color))
        {
            return Color.parseColor(color);
        }
        return Color.parseColor("#ffffff");
    }
}
