/*
 * Tests that drive the member list, the weekly discount table, the store photo and video grid, and
 * the cooperation search through AppDriver against the server the tests start. Before each test
 * the server is started, merchant 1 is logged in with its user code, and external storage is
 * reported as mounted so picker output files can be written. cell() and colour() read one cell of
 * the discount table; add() clicks the add button, picks a dialog entry and answers the started
 * picker with a file it writes; longPressAndConfirm() deletes a grid item; liftAtTheBottom()
 * scrolls to the end and lifts a finger to load the next page. Several tests switch to another
 * merchant with AppDriver.session before launching.
 */
package com.belleren.baoyanghuimerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belleren.baoyanghuimerchant.ui.AddCooperateActivity;
import com.belleren.baoyanghuimerchant.ui.DiscountTimeActivity;
import com.belleren.baoyanghuimerchant.ui.LoginActivity;
import com.belleren.baoyanghuimerchant.ui.MainActivity;
import com.belleren.baoyanghuimerchant.ui.MemberActivity;
import com.belleren.baoyanghuimerchant.ui.MerchartInfoActivity;
import com.belleren.baoyanghuimerchant.ui.ShowStoreImageActivity;
import com.belleren.baoyanghuimerchant.ui.ShowStoreImageDetailActivity;
import com.belleren.baoyanghuimerchant.ui.upload56.PlayActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Members, discount times, store photos and videos, cooperation, against
 * stubs/server. Photos change only for zhaowx (3) and, in the paging test alone, zhoumei (5), who
 * has 23 and is also the one asking to cooperate.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantScreensTest {

	@Before
	public void server() {
		AppDriver.startServer();
		AppDriver.session("1", "5f3c9a1e7b2d4c60");
		// Without a mounted state the screens would have nowhere to write or read camera and
		// gallery files under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static TextView cell(AppDriver app, int halfHour, int column) {
		// Each table row is one half hour and each cell in it a column: column 0 holds the time
		// label and columns 1 to 7 the days.
		return (TextView) ((ViewGroup) ((ViewGroup) app.view(R.id.discount_table)).getChildAt(halfHour)).getChildAt(column);
	}

	private static int colour(TextView cell) {
		// The cast fails if a cell's background is not a plain colour, which would fail the test.
		return ((ColorDrawable) cell.getBackground()).getColor();
	}

	/** Picks a menu entry of the add dialog and answers the picker with a file written there. */
	private static void add(AppDriver app, int entry, File file) throws Exception {
		add(app, entry, file, Activity.RESULT_OK);
	}

	/**
	 * Camera entries carry EXTRA_OUTPUT, so the file is written at that path and the result
	 * carries no data; otherwise the given file is written and sent back as a file URI.
	 */
	private static void add(AppDriver app, int entry, File file, int result) throws Exception {
		app.click(R.id.top_save_btn);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		Intent picker = shadowOf(app.current()).peekNextStartedActivityForResult().intent;
		Uri out = picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		file = out != null ? new File(out.getPath()) : file;
		// The bytes need only exist on disk for the screen to accept the file.
		Files.write(file.toPath(), "picture".getBytes("UTF-8"));
		// The result code is passed through so a cancelled pick can be tested with the same steps.
		shadowOf(app.current()).receiveResult(picker, result, out != null ? null : new Intent().setData(Uri.fromFile(file)));
		app.settle();
	}

	private static void longPressAndConfirm(AppDriver app, GridView grid, int position) {
		// The long-click listener is called directly, with the position also used as the item id.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the confirm button the delete request is allowed to finish before counts are read.
		app.settle();
	}

	private static void liftAtTheBottom(AppDriver app) {
		View scroll = app.view(R.id.MainGridViewScroll);
		// Scrolling to the inner layout's height puts the view at its end before the finger lifts.
		scroll.scrollTo(0, app.view(R.id.MainGridViewScrollLinear).getHeight());
		// The ACTION_UP at the end is what makes the screen ask for the next page.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		app.settle();
	}

	@Test
	public void theMemberTileListsTheMerchantsCustomersWithTheirCars() {
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.member_layout);
		assertTrue(app.current() instanceof MemberActivity);
		// Merchant 1 has six members in the list.
		assertEquals(6, ((ListView) app.view(R.id.member_list)).getCount());
		String shown = app.texts().toString();
		assertTrue(shown, shown.contains("孙磊, 13698765432, 沪B67890(2017款 1.5L 手动 别克 英朗 精英型)"));
	}

	@Test
	public void anExpiredLoginOnTheMemberScreenGoesBackToLogin() {
		AppDriver.session("1", "expired");
		AppDriver app = new AppDriver().launch(MemberActivity.class);
		assertTrue(app.current() instanceof LoginActivity);
		// An expired login clears the kept user code as well as returning to the login screen.
		assertEquals("", MApplication.getInstance().getUserCode());
	}

	@Test
	public void theDiscountTileShowsEachHalfHourOfTheWeekInItsColourWithItsDiscount() {
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.coupon_time_layout);
		assertTrue(app.current() instanceof DiscountTimeActivity);
		// Forty-eight half-hour rows cover one day.
		assertEquals(48, ((ViewGroup) app.view(R.id.discount_table)).getChildCount());
		// Row 17 starts at 17 × 30 minutes, which is 08:30.
		assertEquals("08:30", cell(app, 17, 0).getText().toString());
		// Monday to Friday 08:30-10:00 at 85, Saturday and Sunday 17:00-18:00 at 90
		assertEquals("85", cell(app, 17, 1).getText().toString());
		// Row 19 is 09:30 and column 5 is Friday, inside the 85 band, so it takes that band's
		// colour.
		assertEquals(Color.parseColor("#F5CBA7"), colour(cell(app, 19, 5)));
		assertEquals("", cell(app, 20, 1).getText().toString());
		// Row 20 is 10:00, where the weekday band has ended, so the cell is blank and white.
		assertEquals(Color.WHITE, colour(cell(app, 20, 1)));
		// Row 35 is 17:30 on Sunday, column 7, inside the weekend band at 90.
		assertEquals("90", cell(app, 35, 7).getText().toString());
		assertEquals(Color.parseColor("#AED6F1"), colour(cell(app, 34, 6)));
		// Row 34 is 17:00, but column 5 is Friday, which has no evening band.
		assertEquals("", cell(app, 34, 5).getText().toString());
	}

	@Test
	public void storePhotosLoadAPageAtATimeOnScrollAndOpenFullScreen() throws Exception {
		// Merchant 5 has 23 photos, enough for two pages.
		AppDriver.session("5", "9e1d2c3b4a5f6e70");
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.left_layout).click(R.id.rl_store_photos);
		assertTrue(app.current() instanceof ShowStoreImageActivity);
		GridView grid = (GridView) app.view(R.id.MainGridViewGrid);
		// The first page shows 20, the second adds the last 3, and a third lift finds nothing
		// more.
		assertEquals(20, grid.getCount());
		liftAtTheBottom(app);
		assertEquals(23, grid.getCount());
		liftAtTheBottom(app);
		assertEquals(23, grid.getCount());

		// Position 21 lies on the second page, so opening it proves the full-screen view gets both
		// pages.
		grid.performItemClick(grid.getChildAt(21), 21, 21);
		app.settle();
		assertTrue(app.current() instanceof ShowStoreImageDetailActivity);
		Gallery gallery = (Gallery) app.view(R.id.store_gallery);
		assertEquals(23, gallery.getCount());
		assertEquals(21, gallery.getSelectedItemPosition());

		// a photo added after the second page keeps both pages and shows the new photo
		app.current().finish();
		app.settle();
		// Entry 0 with no file uses the camera path in add(), giving 23 + 1 = 24.
		add(app, 0, null);
		assertEquals(24, grid.getCount());

		// a photo deleted from the first page leaves none of the second page out
		app = new AppDriver().launch(ShowStoreImageActivity.class);
		grid = (GridView) app.view(R.id.MainGridViewGrid);
		// The added photo is still on the server, so after deleting the first item the lift must
		// show 24 - 1 = 23.
		longPressAndConfirm(app, grid, 0);
		liftAtTheBottom(app);
		assertEquals(23, grid.getCount());
	}

	@Test
	public void photosAreAddedFromCameraAndGalleryAndDeletedByLongPress() throws Exception {
		AppDriver.session("3", "c4d3e2f1a0b9c8d7");
		AppDriver app = new AppDriver().launch(ShowStoreImageActivity.class);
		GridView grid = (GridView) app.view(R.id.MainGridViewGrid);
		int before = grid.getCount();

		add(app, 0, null);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, grid.getCount());
		File shop = new File(Environment.getExternalStorageDirectory(), "shop.png");
		add(app, 2, shop);
		assertEquals(before + 2, grid.getCount());
		// a cancelled pick that still answers with the file, and a gallery photo with no file path, add nothing
		add(app, 2, shop, Activity.RESULT_CANCELED);
		app.click(R.id.top_save_btn);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(app.current()).receiveResult(shadowOf(app.current()).peekNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		app.settle();
		assertEquals(before + 2, grid.getCount());

		// Position before is the first photo added in this test, so the server returns to one
		// extra photo.
		longPressAndConfirm(app, grid, before);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, grid.getCount());
		liftAtTheBottom(app);
		// Lifting again must not add duplicates of what is already shown.
		assertEquals(before + 1, grid.getCount());
		// A fresh launch reads the same count from the server.
		assertEquals(before + 1, new AppDriver().launch(ShowStoreImageActivity.class).shown()
				.<GridView>findViewById(R.id.MainGridViewGrid).getCount());
	}

	@Test
	public void aVideoGoesToThe56ServiceAndATapPlaysIt() throws Exception {
		AppDriver.session("3", "c4d3e2f1a0b9c8d7");
		AppDriver app = new AppDriver().launch(ShowStoreImageActivity.class);
		File video = new File(Environment.getExternalStorageDirectory(), "shop.mp4");
		// Entry 3 sends a video file through the same picker steps.
		add(app, 3, video);
		assertEquals("上传完成,等待审核", ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) app.view(R.id.MainGridViewGrid);
		assertTrue(grid.getCount() > 0);
		// no photo is left to tap while the videos load
		app.view(R.id.video_btn).performClick();
		assertEquals(0, grid.getCount());
		app.settle();
		// The video list holds only the uploaded video, shown with its play mark.
		assertEquals(1, grid.getCount());
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.child_play_img).getVisibility());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		app.settle();
		assertTrue(app.current() instanceof PlayActivity);
		// The player's WebView is the first child of the content root and must have loaded the
		// local file's URI.
		WebView player = (WebView) ((ViewGroup) app.current().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Uri.fromFile(video).toString(), shadowOf(player).getLastLoadedUrl());

		app.current().finish();
		app.settle();
		longPressAndConfirm(app, grid, 0);
		assertEquals("删除视频完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid.getCount());
	}

	@Test
	public void afterARefusedFirstLoadThePhotoTabAsksAgain() {
		// Merchant 99 is refused by the server on the first load.
		AppDriver.session("99", "none");
		AppDriver app = new AppDriver().launch(ShowStoreImageActivity.class);
		assertEquals("商户不存在", ShadowToast.getTextOfLatestToast());
		// The reset ensures the toast checked below comes from the later request.
		ShadowToast.reset();
		liftAtTheBottom(app);
		app.click(R.id.img_btn);
		// The photo tab button asks the server again and gets the same refusal.
		assertEquals("商户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFoundPlaceOpensItsInfoAndItsMerchantIsAskedToCooperateOnce() {
		AppDriver.session("5", "9e1d2c3b4a5f6e70");
		AppDriver app = new AppDriver().launch(MainActivity.class).click(R.id.left_layout).click(R.id.rl_cooperate).click(R.id.search_place);
		// Searching with an empty name is refused with a toast.
		assertEquals("请输入商家名称", ShadowToast.getTextOfLatestToast());
		app.type(R.id.et_search, "陈记").click(R.id.ok);
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("陈记轮胎", "鼓楼区湖南路66号")));

		ListView list = (ListView) app.view(R.id.lv_search_merchart);
		list.performItemClick(list.getChildAt(0), 0, 0);
		app.settle();
		assertTrue(app.current() instanceof MerchartInfoActivity);
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("陈记轮胎", "鼓楼区湖南路66号", "83331111")));
		app.click(R.id.coop_btn);
		assertEquals("合作申请已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof AddCooperateActivity);

		// The search list from the screen below is reused to open the same place again.
		list.performItemClick(list.getChildAt(0), 0, 0);
		app.settle().click(R.id.coop_btn);
		// A second request to the same merchant is refused and the info screen stays open.
		assertEquals("已申请合作，请等待对方处理", ShadowToast.getTextOfLatestToast());
		assertTrue(app.current() instanceof MerchartInfoActivity);
	}

	@Test
	public void aMerchantDoesNotFindItselfAndCannotAskAPartnerAgain() {
		AppDriver app = new AppDriver().launch(AddCooperateActivity.class);
		app.type(R.id.et_search, "王佳").click(R.id.ok);
		// Searching for the logged-in merchant's own name lists nothing.
		assertEquals(0, ((ListView) app.view(R.id.lv_search_merchart)).getCount());
		app.type(R.id.et_search, "赵记").click(R.id.ok);
		ListView list = (ListView) app.view(R.id.lv_search_merchart);
		list.performItemClick(list.getChildAt(0), 0, 0);
		app.settle().click(R.id.coop_btn);
		// A place that is already a partner cannot be asked again.
		assertEquals("已是合作商家", ShadowToast.getTextOfLatestToast());
	}
}
