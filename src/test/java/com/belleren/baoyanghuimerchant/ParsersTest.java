/*
 * Tests of code that needs no server: GetBitmapTask's parameter joining and circle cropping, the
 * entity parsers for discount times, cooperations and comments, and the row texts of
 * MemberDetailAdapter. Each test builds its input in place, as a map, a bitmap or a JSONObject,
 * and checks the parsed or drawn result. The bitmap test runs with native graphics so pixel
 * colours can be read.
 */
package com.belleren.baoyanghuimerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.entity.CarRecordInfo;
import com.belleren.baoyanghuimerchant.entity.DiscountTimeInfo;
import com.belleren.baoyanghuimerchant.entity.MerchantPlaceCoopsInfo;
import com.belleren.baoyanghuimerchant.entity.PlaceCommentInfo;
import com.belleren.baoyanghuimerchant.service.CouponService;
import com.belleren.baoyanghuimerchant.ui.adapter.MemberDetailAdapter;
import com.belleren.baoyanghuimerchant.util.GetBitmapTask;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** GetBitmapTask's rules, the parsers of entity/ not run by another test, MemberDetailAdapter's row texts. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Native graphics mode makes drawing real, so pixels inside and outside the circle can be
	 * checked.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadParamsJoinWithAmpersandsAndTheLogoIsCutToACentredCircle() {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("operate", "GET");
		p.put("file_name", "logo_1.png");
		// Pairs are joined as key=value with "&" in the map's insertion order.
		assertEquals("operate=GET&file_name=logo_1.png", GetBitmapTask.getStringParams(p));

		// 90x60 blue with red side strips of 15: the circle is the middle 60x60
		Bitmap wide = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLUE);
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 15; x++) {
				wide.setPixel(x, y, Color.RED);
				wide.setPixel(89 - x, y, Color.RED);
			}
		}
		// The result is a square whose side is the shorter edge, 60, taken from the middle, so the
		// red strips fall outside it.
		Bitmap round = GetBitmapTask.getRoundedCornerBitmap(wide);
		assertEquals(Arrays.asList(60, 60), Arrays.asList(round.getWidth(), round.getHeight()));
		// (2,2) is about 39.6 from the centre (30,30), beyond the radius of 30, so it is
		// transparent.
		assertEquals(Color.TRANSPARENT, round.getPixel(2, 2));
		assertEquals(Color.TRANSPARENT, round.getPixel(57, 57));
		assertEquals(Color.BLUE, round.getPixel(30, 30));
		// (1,30) is 29 from the centre, inside the circle, and still blue, so no red strip was
		// kept.
		assertEquals(Color.BLUE, round.getPixel(1, 30));
		assertEquals(Color.BLUE, round.getPixel(58, 30));
		// A tall 50x80 bitmap is cut to 50x50 the same way.
		assertEquals(Arrays.asList(50, 50), Arrays.asList(GetBitmapTask.getRoundedCornerBitmap(Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888)).getWidth(),
				GetBitmapTask.getRoundedCornerBitmap(Bitmap.createBitmap(50, 80, Bitmap.Config.ARGB_8888)).getHeight()));
	}

	@Test
	public void discountTimesGiveOneSlotPerHalfHourAndDropOnlyBadSlots() throws Exception {
		// day 1: slot 28 red 80, slot 29 without colour; day 2: a bad colour and a slot without discount; day 3 missing
		JSONObject data = new JSONObject().put("discountData", new JSONObject()
				.put("1", new JSONObject().put("28", new JSONObject().put("color", "#FF0000").put("discount", 80))
						.put("29", new JSONObject().put("discount", 90)))
				.put("2", new JSONObject().put("0", new JSONObject().put("color", "red?").put("discount", 70))
						.put("47", new JSONObject().put("color", "#00FF00")).put("46", new JSONObject().put("discount", 60)))
				.toString());
		List<DiscountTimeInfo> slots = DiscountTimeInfo.JsonToObjects(data);
		// Of five slots three are kept: day 1 slots 28 and 29, and day 2 slot 46.
		assertEquals(3, slots.size());
		DiscountTimeInfo a = slots.get(0), b = slots.get(1), c = slots.get(2);
		assertEquals(Arrays.asList(1, 28, 80.0, Color.RED), Arrays.asList(a.getWeek(), a.getTime(), a.getDiscount(), a.getColor()));
		// A slot with no colour still counts and takes white.
		assertEquals(Arrays.asList(1, 29, 90.0, Color.WHITE), Arrays.asList(b.getWeek(), b.getTime(), b.getDiscount(), b.getColor()));
		// On day 2 only slot 46 survives, and it comes after both day 1 slots.
		assertEquals(Arrays.asList(2, 46), Arrays.asList(c.getWeek(), c.getTime()));
	}

	@Test
	public void cooperationsReadEachKeyAndAListKeepsAnItemWithoutItsName() throws Exception {
		JSONObject full = new JSONObject("{\"id\":\"7\",\"placeName\":\"赵记\",\"merchantId\":\"3\",\"address\":\"中山路\",\"placeId\":\"103\",\"status\":\"1\"}");
		MerchantPlaceCoopsInfo m = MerchantPlaceCoopsInfo.jsonToMerchantCoopInfo(full);
		assertEquals(Arrays.asList("7", "赵记", "3", "中山路", "103", "1"),
				Arrays.asList(m.getId(), m.getPlaceName(), m.getMerchantId(), m.getAddress(), m.getPlaceId(), m.getStatus()));
		full.remove("address");
		// A missing key gives null for that field while the others are still read.
		assertNull(MerchantPlaceCoopsInfo.jsonToMerchantCoopInfo(full).getAddress());
		assertEquals("1", MerchantPlaceCoopsInfo.jsonToMerchantCoopInfo(full).getStatus());

		JSONObject page = new JSONObject().put("items", new org.json.JSONArray().put(full).put(new JSONObject().put("status", "0")).put(full));
		List<MerchantPlaceCoopsInfo> coops = MerchantPlaceCoopsInfo.jsonToMerChantCoopInfos(page);
		assertEquals(3, coops.size());
		// The middle list item, holding only a status, is kept with a null place name.
		assertEquals(Arrays.asList("0", null), Arrays.asList(coops.get(1).getStatus(), coops.get(1).getPlaceName()));
	}

	@Test
	public void commentsKeepNameScoreTextAndTime() throws Exception {
		JSONObject page = new JSONObject("{\"total\":1,\"items\":[{\"customerName\":\"褚娜\",\"avgscore\":\"4.3\",\"comment\":\"总体满意\",\"commentTime\":\"2024-01-15 12:00:00\"}]}");
		// Comments are read from the page's items array into objects keeping all four fields as
		// strings.
		PlaceCommentInfo p = CouponService.jsonToCommentList(page).get(0);
		assertEquals(Arrays.asList("褚娜", "4.3", "总体满意", "2024-01-15 12:00:00"),
				Arrays.asList(p.getCustomerName(), p.getAvgscore(), p.getComment(), p.getCommentTime()));
	}

	private static CarRecordInfo record(String time, String items, String mileage) {
		CarRecordInfo c = new CarRecordInfo();
		c.setMaintainTime(time);
		c.setItemTypeNameList(items);
		c.setMileage(mileage);
		return c;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void carRecordRowsShowTheDateMileageAndItemNames() {
		MemberDetailAdapter adapter = new MemberDetailAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
				record("2015-06-01 10:00:00", "[\"机油\",\"机滤\"]", "12000"), record("", "[\"洗车\"]", "")));
		// A null convertView makes the adapter inflate a new row.
		View row = adapter.getView(0, null, null);
		// The row shows only the date part of the time, the mileage with " km", and the JSON item
		// names joined by commas.
		assertEquals(Arrays.asList("2015-06-01", "12000 km", "机油,机滤"),
				Arrays.asList(text(row, R.id.maintain_time_txt), text(row, R.id.mileage_txt), text(row, R.id.item_txt)));
		// a reused row loses the old date; no mileage reads 0 km
		row = adapter.getView(1, row, null);
		// With an empty time and mileage the reused row shows no date and "0 km".
		assertEquals(Arrays.asList("", "0 km", "洗车"),
				Arrays.asList(text(row, R.id.maintain_time_txt), text(row, R.id.mileage_txt), text(row, R.id.item_txt)));
	}
}
