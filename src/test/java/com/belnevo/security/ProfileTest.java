/*
 * Robolectric tests that drive the profile screens (profile centre, profile editing, phone
 * rebinding, followed and "my" vendors, followed tags and collections) against the server that
 * Stub.start() brings up. Each test logs a fresh random phone in with password secret1, seeds
 * follows or collections straight through Stub.post, then builds activities, clicks views and
 * waits with Stub.await for the asynchronous replies. Screens later in a chain are built from the
 * Intents captured with getNextStartedActivity, and results are fed back with receiveResult to
 * check how each screen reacts to them. The query helpers at the end ask the server directly, so
 * assertions can compare what the UI shows with what the server then holds.
 */
package com.belnevo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevo.android.utils.SPUtil;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.activity.MineCenterActivity;
import com.belnevo.security.activity.mine.AddMyManufacturerActivity;
import com.belnevo.security.activity.mine.AddMyTagActivity;
import com.belnevo.security.activity.mine.AuthenticationActivity;
import com.belnevo.security.activity.mine.BindPhoneActivity;
import com.belnevo.security.activity.mine.BindSuccessActivity;
import com.belnevo.security.activity.mine.ChangBindActivity;
import com.belnevo.security.activity.mine.CheckPhoneActivity;
import com.belnevo.security.activity.mine.ModifyMineInfoActivity;
import com.belnevo.security.activity.mine.MyCollectActivity;
import com.belnevo.security.activity.mine.SearchCorpActivity;
import com.belnevo.security.activity.mine.SearchTagActivity;
import com.belnevo.security.adapter.TagSearchAdapter2;
import com.belnevo.security.bean.TagSearchBean;
import com.belnevo.security.util.HashUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Shared by newPhone, so each test works with its own phone number and therefore its own
	 * login.
	 */
	private static final Random RANDOM = new Random();

	/** J12: the header shows name, masked phone and counts; the avatar opens its preview; the rows open their screens. */
	@Test
	public void profileCentreShowsHeaderPreviewAndOpensScreens() {
		// Every test calls Stub.start() before any login, post or screen that needs the server.
		Stub.start();
		String phone = newPhone();
		String token = logIn(phone);
		// Seeds one vendor with status 1 and two followed tags, which is why the header later
		// expects the counts 1 and 2.
		Stub.post("v1/follow/add", "access_token", token, "corpId", "1", "status", "1");
		Stub.post("index.php?c=tag&a=follow", "access_token", token, "tag_id", "2");
		Stub.post("index.php?c=tag&a=follow", "access_token", token, "tag_id", "3");
		MineCenterActivity mine = Robolectric.setupActivity(MineCenterActivity.class);
		TextView name = mine.findViewById(R.id.mine_info_top_user_name);
		// The header fills in asynchronously, so the test waits on the name before reading the
		// other fields. The expected name is 用户 plus the last four digits, e.g. 13500012345 gives
		// 用户2345.
		Stub.await(() -> name.getText().toString().equals("用户" + phone.substring(7)));
		// The masked form keeps the first three and last four digits: 13500012345 shows as
		// 135****2345.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(mine, R.id.mine_info_top_phone_tv_num));
		assertEquals("1", text(mine, R.id.mine_info_middle_content_left_tv_corp_num));
		assertEquals("2", text(mine, R.id.mine_info_middle_content_left_tv_tag_num));
		// No status-2 vendor exists yet, so the label shows the not-yet-followed text and the add
		// view beside it stays visible.
		assertEquals("我的厂商（暂未关注）", text(mine, R.id.mine_info_bottom_content_up_tv_tag_num));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_info_bottom_content_up_tv_tag_name).getVisibility());

		// Clicking the avatar must show a dialog that contains the space_image view.
		mine.findViewById(R.id.mine_user_photo_top).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		assertNotNull(preview.findViewById(R.id.space_image));

		opens(mine, R.id.mine_info_middle_content_left, AddMyManufacturerActivity.class);
		// This row is opened with a dispatched touch rather than performClick, and its Intent is
		// kept so that a result can be returned to it later. isMyOrAttention false selects
		// my-vendor mode.
		Intent myVendors = tap(mine, R.id.mine_info_bottom_content_up_tv_tag_name);
		assertFalse(myVendors.getBooleanExtra("isMyOrAttention", true));
		opens(mine, R.id.mine_info_middle_content_right, AddMyTagActivity.class);
		opens(mine, R.id.mine_info_bottom_content_ra_shoucang, MyCollectActivity.class);
		opens(mine, R.id.mine_info_top_phone_content, BindPhoneActivity.class);
		// The edit button sits in the action bar's custom view, not in the activity layout.
		mine.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_edit).performClick();
		assertEquals(ModifyMineInfoActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());

		// Back from the my-vendor screen (result 5) reloads the header: a count shows in brackets, the add button goes.
		Stub.post("v1/follow/add", "access_token", token, "corpId", "2", "status", "2");
		// Result 5 for the my-vendor Intent makes the screen reload its header, which now counts
		// the status-2 vendor posted just before.
		shadowOf(mine).receiveResult(myVendors, 5, null);
		Stub.await(() -> text(mine, R.id.mine_info_bottom_content_up_tv_tag_num).equals("我的厂商（1）"));
		assertEquals(View.GONE, mine.findViewById(R.id.mine_info_bottom_content_up_tv_tag_name).getVisibility());
	}

	/** J13: a new nickname and a gallery avatar, cropped, go to addinfo; getinfo's answer is stored and the screen closes with 7. */
	@Test
	public void editProfileUploadsNicknameAndAvatar() {
		Stub.start();
		String token = logIn(newPhone());
		// The nickname is typed first, so the finish click at the end sends both the new name and
		// the cropped avatar.
		ModifyMineInfoActivity edit = Robolectric.setupActivity(ModifyMineInfoActivity.class);
		type(edit, R.id.modify_mine_info_et_nickname, "新昵称");
		edit.findViewById(R.id.mine_user_photo_top).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		press(picker, DialogInterface.BUTTON_NEGATIVE);    // 打开相册
		// The gallery choice must start ACTION_PICK. Its Intent is kept so the picked image can be
		// handed back to it.
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning a content Uri from the picker makes the screen start the crop Intent checked
		// next.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 150×150 bitmap in a single colour stands for the cropped image and is returned under
		// the "data" extra, where the crop result is read from.
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		// Finish uploads asynchronously, so the test waits until the activity is finishing before
		// it checks result code 7.
		edit.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_finish).performClick();
		Stub.await(edit::isFinishing);
		assertEquals(7, shadowOf(edit).getResultCode());
		assertEquals("新昵称", SPUtil.getInstance().getString("userName", ""));
		// getinfo is asked directly: a non-empty img shows the avatar reached the server, and the
		// same URL must be what the screen stored under userimgurl.
		String img = Stub.post("index.php?c=user&a=getinfo", "access_token", token).getAsJsonObject("data").get("img").getAsString();
		assertFalse(img.isEmpty());
		assertEquals(img, SPUtil.getInstance().getString("userimgurl", ""));
	}

	/** J13: leaving unchanged closes at once; leaving with changes (close or back) asks to discard first. */
	@Test
	public void leavingEditWithChangesAsksToDiscard() {
		Stub.start();
		logIn(newPhone());
		ModifyMineInfoActivity same = Robolectric.setupActivity(ModifyMineInfoActivity.class);
		// With nothing edited, close finishes straight away, so no waiting or idling is needed
		// before the asserts.
		same.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_close).performClick();
		assertTrue(same.isFinishing());
		assertEquals(7, shadowOf(same).getResultCode());

		ModifyMineInfoActivity edit = Robolectric.setupActivity(ModifyMineInfoActivity.class);
		type(edit, R.id.modify_mine_info_et_nickname, "另一个名字");
		// A full back press (down, then up) is dispatched; idle then runs the queued main-looper
		// work so the discard dialog is showing before it is checked.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertFalse(edit.isFinishing());
		press(ask, DialogInterface.BUTTON_POSITIVE);    // 放弃
		assertTrue(edit.isFinishing());
		assertEquals(7, shadowOf(edit).getResultCode());
	}

	/** J14: password, new number, SMS code, success; the chain closes with 5 and the new phone logs in. */
	@Test
	public void changeBoundPhone() {
		Stub.start();
		// Two random numbers: the one bound now, and the one it moves to.
		String phone = newPhone(), newPhone = newPhone();
		logIn(phone);
		BindPhoneActivity bind = Robolectric.setupActivity(BindPhoneActivity.class);
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(bind, R.id.bind_phone_up_cur_phone));
		// Each screen's captured Intent is used to build the next screen, so whatever extras it
		// carries travel down the chain.
		Intent toAuth = opens(bind, R.id.bind_phone_down_chang, AuthenticationActivity.class);

		AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, toAuth).setup().get();
		type(auth, R.id.authentication_et_pwd, "secret1");
		auth.findViewById(R.id.authentication_btn_next).performClick();
		// The password check goes to the server, so the test polls until the next screen has been
		// started.
		Intent toChange = awaitNext(auth);
		assertEquals(ChangBindActivity.class.getName(), toChange.getComponent().getClassName());

		ChangBindActivity change = Robolectric.buildActivity(ChangBindActivity.class, toChange).setup().get();
		type(change, R.id.chang_bind_et_phone, newPhone);
		Intent toCheck = opens(change, R.id.chang_bind_btn_next, CheckPhoneActivity.class);

		CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class, toCheck).setup().get();
		TextView getCode = check.findViewById(R.id.m_tv_code_button);
		getCode.performClick();
		// After the code request the button counts down with text ending 秒后重发 and ignores clicks
		// until the countdown ends.
		Stub.await(() -> getCode.getText().toString().endsWith("秒后重发"));
		assertFalse(getCode.isClickable());
		// The real SMS code for the new number is read from the server, so the submit succeeds.
		type(check, R.id.code_et_pwd, Stub.server.smsCode(newPhone));
		check.findViewById(R.id.code_btn_submit).performClick();
		Intent toSuccess = awaitNext(check);
		// A successful submit stores the new number under "phone" before the success screen opens.
		assertEquals(newPhone, SPUtil.getInstance().getString("phone", ""));

		BindSuccessActivity success = Robolectric.buildActivity(BindSuccessActivity.class, toSuccess).setup().get();
		assertEquals("已绑定新手机号：" + newPhone.substring(0, 3) + "****" + newPhone.substring(7), text(success, R.id.bind_success_tv_phone));
		success.findViewById(R.id.btn_back_mine).performClick();
		assertEquals(5, shadowOf(success).getResultCode());
		// Each screen passes 5 up and closes.
		Activity[] chain = {check, change, auth, bind};
		Intent[] started = {toSuccess, toCheck, toChange, toAuth};
		for (int i = 0; i < chain.length; i++) {
			shadowOf(chain[i]).receiveResult(started[i], 5, null);
			assertTrue(chain[i].isFinishing());
			assertEquals(5, shadowOf(chain[i]).getResultCode());
		}
		// errno "0" is a successful login: the password now works with the new number, and the old
		// number gets "1".
		assertEquals("0", login(newPhone, "secret1"));
		assertEquals("1", login(phone, "secret1"));
	}

	/** J14 rules: a wrong password gives no bind_sign, the new number is validated, a wrong code changes nothing. */
	@Test
	public void changeBoundPhoneRejectsWrongInput() {
		Stub.start();
		String phone = newPhone();
		logIn(phone);
		AuthenticationActivity auth = Robolectric.setupActivity(AuthenticationActivity.class);
		type(auth, R.id.authentication_et_pwd, "wrong");
		auth.findViewById(R.id.authentication_btn_next).performClick();
		// A wrong password only shows a toast and starts no further screen.
		Stub.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(auth).getNextStartedActivity());

		// Built without extras, because only the number checks run here: empty input, then the
		// five-digit "12345", each blocked with its own toast.
		ChangBindActivity change = Robolectric.setupActivity(ChangBindActivity.class);
		EditText number = change.findViewById(R.id.chang_bind_et_phone);
		change.findViewById(R.id.chang_bind_btn_next).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		number.setText("12345");
		change.findViewById(R.id.chang_bind_btn_next).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(change).getNextStartedActivity());

		// A bind_sign from the right password, then a wrong code: the phone stays.
		String sign = Stub.post("index.php?c=account&a=checkpass", "access_token", SPUtil.getInstance().getString("access_token", ""),
				"pass", HashUtil.hash("secret1")).getAsJsonObject("data").get("bind_sign").getAsString();
		String newPhone = newPhone();
		CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class,
				new Intent().putExtra("bindSign", sign).putExtra("inputPhone", newPhone)).setup().get();
		check.findViewById(R.id.m_tv_code_button).performClick();
		Stub.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// Chooses a code that can never be the real one: if the server's code is 000000 it types
		// 111111, otherwise 000000.
		type(check, R.id.code_et_pwd, "000000".equals(Stub.server.smsCode(newPhone)) ? "111111" : "000000");
		check.findViewById(R.id.code_btn_submit).performClick();
		Stub.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(check).getNextStartedActivity());
		// After the failed code the original phone still logs in with errno "0", so the binding is
		// unchanged.
		assertEquals("0", login(phone, "secret1"));
	}

	/** J15: followed vendors (unfollow, follow again), the tip header, and search in follow mode; the list reloads after search. */
	@Test
	public void followedVendorsAndVendorSearch() {
		Stub.start();
		String token = logIn(newPhone());
		// Vendor 1 is followed (status 1) and vendor 2 is set as my vendor (status 2). The follow
		// list must show only the first.
		Stub.post("v1/follow/add", "access_token", token, "corpId", "1", "status", "1");
		Stub.post("v1/follow/add", "access_token", token, "corpId", "2", "status", "2");
		// Setting showtipscorp forces the tip header onto the list. Clicking its image must clear
		// the flag and remove the header.
		SPUtil.getInstance().putBoolean("showtipscorp", true);
		AddMyManufacturerActivity vendors = Robolectric.buildActivity(AddMyManufacturerActivity.class,
				new Intent().putExtra("isMyOrAttention", true)).setup().get();
		ListView list = vendors.findViewById(R.id.add_m_listview);
		Stub.await(() -> rowButton(list, "云帆科技") != null);
		assertEquals(null, rowButton(list, "星河网络"));
		assertTrue(Stub.texts(list).contains(vendors.getString(R.string.search_warning_corp)));
		list.findViewById(R.id.img_search_warning).performClick();
		assertFalse(SPUtil.getInstance().getBoolean("showtipscorp", true));
		assertEquals(0, list.getHeaderViewsCount());

		// Each toggle waits for the new label, then counts type-1 vendors on the server: 0 after
		// unfollowing, 1 after following again.
		Button button = rowButton(list, "云帆科技");
		assertEquals("已关注", button.getText().toString());
		button.performClick();
		Stub.await(() -> button.getText().toString().equals("关注"));
		assertEquals(0, corps(token, "1").size());
		button.performClick();
		Stub.await(() -> button.getText().toString().equals("已关注"));
		assertEquals(1, corps(token, "1").size());

		// Search opened from this list runs in follow mode, which the isMyOrAttentionSearch extra
		// reports as true.
		Intent toSearch = next(vendors, R.id.ra_manufacturer_top);
		assertTrue(toSearch.getBooleanExtra("isMyOrAttentionSearch", false));
		SearchCorpActivity search = Robolectric.buildActivity(SearchCorpActivity.class, toSearch).setup().get();
		ListView found = search(search, "星河");
		Stub.await(() -> rowButton(found, "星河网络") != null);
		// In follow mode, a vendor that is already my vendor is labelled 我的厂商. Clicking it only
		// shows a toast.
		assertEquals("我的厂商", rowButton(found, "星河网络").getText().toString());
		rowButton(found, "星河网络").performClick();
		assertEquals("该厂商已经设置为「我的厂商」", ShadowToast.getTextOfLatestToast());
		// A second search reuses the same result ListView, so found still points at the list being
		// filled.
		search(search, "蓝海");
		Stub.await(() -> rowButton(found, "蓝海软件") != null);
		Button follow = rowButton(found, "蓝海软件");
		follow.performClick();
		Stub.await(() -> follow.getText().toString().equals("已关注"));
		// Back from search gives result 6. Passing 6 to the vendor list makes it reload, and the
		// newly followed 蓝海软件 appears.
		search.findViewById(R.id.img_back).performClick();
		assertEquals(6, shadowOf(search).getResultCode());
		shadowOf(vendors).receiveResult(toSearch, 6, null);
		Stub.await(() -> rowButton(list, "蓝海软件") != null);
	}

	/** J15: a followed-vendor search keeps its labels while a my-vendor search is open too. */
	@Test
	public void vendorSearchesKeepTheirOwnMode() {
		Stub.start();
		logIn(newPhone());
		SearchCorpActivity follow = Robolectric.buildActivity(SearchCorpActivity.class, new Intent().putExtra("isMyOrAttentionSearch", true)).setup().get();
		// A second search screen in my-vendor mode is built and left open. The follow-mode screen
		// must still label its rows 关注.
		Robolectric.buildActivity(SearchCorpActivity.class, new Intent().putExtra("isMyOrAttentionSearch", false)).setup();
		ListView found = search(follow, "北辰");
		Stub.await(() -> rowButton(found, "北辰数据") != null);
		assertEquals("关注", rowButton(found, "北辰数据").getText().toString());
	}

	/** J15: my vendors: remove, add again, and add then remove from search in my-vendor mode. */
	@Test
	public void myVendorsAndMyVendorSearch() {
		Stub.start();
		String token = logIn(newPhone());
		AddMyManufacturerActivity vendors = Robolectric.buildActivity(AddMyManufacturerActivity.class,
				new Intent().putExtra("isMyOrAttention", false)).setup().get();
		// With no status-2 vendors the empty layout appears, and its button opens search in
		// my-vendor mode.
		Stub.await(() -> vendors.findViewById(R.id.ra_manufacturer_middle_null).getVisibility() == View.VISIBLE);
		assertEquals(vendors.getString(R.string.m_add_manufacturer_content2), text(vendors, R.id.tv_manufacturer_middle_null_down));
		Intent toSearch = next(vendors, R.id.btn_manufacturer_middle_null);
		assertFalse(toSearch.getBooleanExtra("isMyOrAttentionSearch", true));

		SearchCorpActivity search = Robolectric.buildActivity(SearchCorpActivity.class, toSearch).setup().get();
		// A keyword made only of a space is rejected with a toast before any search runs.
		search(search, " ");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		ListView found = search(search, "北辰");
		Stub.await(() -> rowButton(found, "北辰数据") != null);
		Button add = rowButton(found, "北辰数据");
		// Add, remove, add: each click waits for the label and checks the type-2 count on the
		// server (1, then 0). The loop ends with the vendor added, so the reloaded list holds it.
		assertEquals("添加", add.getText().toString());
		add.performClick();
		Stub.await(() -> add.getText().toString().equals("已添加"));
		assertEquals(1, corps(token, "2").size());
		add.performClick();
		Stub.await(() -> add.getText().toString().equals("添加"));
		assertEquals(0, corps(token, "2").size());
		add.performClick();
		Stub.await(() -> add.getText().toString().equals("已添加"));

		search.findViewById(R.id.img_back).performClick();
		// Result 6 returned to the list screen reloads it; the same add and remove cycle is then
		// repeated from a list row.
		shadowOf(vendors).receiveResult(toSearch, 6, null);
		ListView list = vendors.findViewById(R.id.add_m_listview);
		Stub.await(() -> rowButton(list, "北辰数据") != null);
		Button mine = rowButton(list, "北辰数据");
		assertEquals("已添加", mine.getText().toString());
		mine.performClick();
		Stub.await(() -> mine.getText().toString().equals("添加"));
		assertEquals(0, corps(token, "2").size());
		mine.performClick();
		Stub.await(() -> mine.getText().toString().equals("已添加"));
		assertEquals(1, corps(token, "2").size());
	}

	/** J16: followed tags: unfollow and follow again; search a tag, follow it, the list reloads with it. */
	@Test
	public void followedTagsAndTagSearch() {
		Stub.start();
		String token = logIn(newPhone());
		// Tag 1 is followed before the screen opens, so its row starts as 已关注.
		Stub.post("index.php?c=tag&a=follow", "access_token", token, "tag_id", "1");
		AddMyTagActivity tags = Robolectric.setupActivity(AddMyTagActivity.class);
		ListView list = tags.findViewById(R.id.add_m_listview);
		Stub.await(() -> rowButton(list, "SQL注入") != null);
		Button button = rowButton(list, "SQL注入");
		assertEquals("已关注", button.getText().toString());
		button.performClick();
		Stub.await(() -> button.getText().toString().equals("关注"));
		assertEquals(0, myTags(token).size());
		button.performClick();
		Stub.await(() -> button.getText().toString().equals("已关注"));
		assertEquals(1, myTags(token).size());

		Intent toSearch = opens(tags, R.id.ra_tag_top, SearchTagActivity.class);
		SearchTagActivity search = Robolectric.buildActivity(SearchTagActivity.class, toSearch).setup().get();
		// A lowercase keyword must still find the XSS tag.
		ListView found = search(search, "xss");
		Stub.await(() -> rowButton(found, "XSS") != null);
		Button follow = rowButton(found, "XSS");
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		Stub.await(() -> follow.getText().toString().equals("已关注"));
		search(search, "无此标签");
		// A keyword with no match must empty the result adapter rather than keep the earlier rows.
		Stub.await(() -> found.getAdapter().getCount() == 0);
		search.findViewById(R.id.img_back).performClick();
		assertEquals(6, shadowOf(search).getResultCode());
		shadowOf(tags).receiveResult(toSearch, 6, null);
		Stub.await(() -> rowButton(list, "XSS") != null);
		// After the reload the server holds two tags: the one re-followed above and XSS.
		assertEquals(2, myTags(token).size());
	}

	/** J16: a searched tag that comes without is_follow shows 关注. */
	@Test
	public void searchedTagWithoutFollowFlagShowsFollow() {
		// No server and no login here: the adapter is given a bean parsed from JSON that has no
		// is_follow field, and a fresh row is built with getView.
		SearchTagActivity search = Robolectric.setupActivity(SearchTagActivity.class);
		TagSearchAdapter2 adapter = (TagSearchAdapter2) ((ListView) search.findViewById(R.id.search_result_listview)).getAdapter();
		adapter.setData(List.of(new Gson().fromJson("{\"tag_id\":\"1\",\"tag_name\":\"XSS\"}", TagSearchBean.class)));
		Button button = adapter.getView(0, null, null).findViewById(R.id.btn_manufacturer_attention);
		assertEquals("关注", button.getText().toString());
	}

	/** J17: collections newest first; a row opens the detail page; a long press removes it; none left shows the empty layout. */
	@Test
	public void collectionsListOpenAndRemove() {
		Stub.start();
		String token = logIn(newPhone());
		List<String> news = Stub.titles("2");
		// The first item is taken as the newer one and the second as the older. The older is
		// collected first, so a newest-first list reverses the order they were added in.
		JsonArray items = Stub.post("v1/news/list", "access_token", token).getAsJsonObject("data").getAsJsonArray("items");
		String older = items.get(1).getAsJsonObject().get("id").getAsString(), newer = items.get(0).getAsJsonObject().get("id").getAsString();
		Stub.post("v1/collect/add", "access_token", token, "type", "2", "typeId", older);
		Stub.post("v1/collect/add", "access_token", token, "type", "2", "typeId", newer);
		MyCollectActivity collect = Robolectric.setupActivity(MyCollectActivity.class);
		RecyclerView list = collect.findViewById(R.id.my_recyclerview);
		Stub.await(() -> Stub.texts(list).containsAll(news.subList(0, 2)));
		assertTrue(Stub.texts(list).indexOf(news.get(0)) < Stub.texts(list).indexOf(news.get(1)));

		// The top row is the newer collection, and the detail page it opens must receive that id
		// as typeId.
		list.getChildAt(0).performClick();
		Intent open = shadowOf(collect).getNextStartedActivity();
		assertEquals(HtmlConeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(newer, open.getStringExtra("typeId"));

		// Two passes, each removing the top row through long press and confirm. The test waits
		// until both the server list and the adapter have left items: 1, then 0.
		for (int left = 1; left >= 0; left--) {
			list.getChildAt(0).performLongClick();
			AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
			press(ask, DialogInterface.BUTTON_POSITIVE);    // 确定
			final int n = left;
			Stub.await(() -> collects(token).size() == n && list.getAdapter().getItemCount() == n);
		}
		Stub.await(() -> collect.findViewById(R.id.ra_collection_empty).getVisibility() == View.VISIBLE);
	}

	// ---- helpers

	private static String newPhone() {
		// Eleven digits: "13", one digit from 1 to 9, then eight zero-padded digits. For example,
		// nextInt(9)=4 and 12345 give 13500012345.
		return "13" + (1 + RANDOM.nextInt(9)) + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Logs in through the server with password secret1, storing the phone as the login screen does. */
	private static String logIn(String phone) {
		// The token comes back for the Stub.post calls, and "phone" is stored because screens such
		// as the header and BindPhoneActivity show it.
		String token = Stub.logIn(phone, "secret1");
		SPUtil.getInstance().putString("phone", phone);
		return token;
	}

	private static String login(String phone, String password) {
		// Returns only the server's errno for the attempt: "0" for success, as the tests expect.
		// The password is hashed with HashUtil before it is sent.
		return Stub.post("index.php?c=user&a=login", "phone", Stub.phone(phone), "pass", HashUtil.hash(password)).get("errno").getAsString();
	}

	private static JsonArray corps(String token, String corpType) {
		// corpType "1" lists followed vendors and "2" lists my vendors, as the tests use them.
		return Stub.post("v1/corp/list", "access_token", token, "corpType", corpType).getAsJsonArray("data");
	}

	private static JsonArray myTags(String token) {
		return Stub.post("index.php?m=android&c=user&a=getmytag", "access_token", token).getAsJsonArray("data");
	}

	private static List<String> collects(String token) {
		List<String> ids = new ArrayList<>();
		// Collects the typeId of each collected item in the server's list order.
		for (JsonElement e : Stub.post("v1/collect/list", "access_token", token).getAsJsonObject("data").getAsJsonArray("items")) {
			ids.add(e.getAsJsonObject().get("typeId").getAsString());
		}
		return ids;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses a dialog button (its click arrives through the main looper). */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	private static void idle() {
		// Runs every task queued on the main looper, so posted clicks and dialog work complete
		// before the next assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks a view and asserts which screen it started. */
	private static Intent opens(Activity activity, int id, Class<?> screen) {
		// Fails unless the click started the given screen's class, and returns that Intent so the
		// screen can be built from it.
		Intent intent = next(activity, id);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks a view and returns the activity it started. */
	private static Intent next(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity removes the Intent from the queue, so a later call sees only
		// screens started after this one.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A finger's tap on the view's centre, down and up through its parent; the screen it opens. */
	private static Intent tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		ViewGroup parent = (ViewGroup) view.getParent();
		// getLeft and getTop are relative to the parent, so this is the view's centre in the
		// parent's coordinates. For example, left 0 and width 200 give x = 100.
		float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent awaitNext(Activity activity) {
		Intent[] next = new Intent[1];
		// A one-element array carries the Intent out of the lambda. The poll consumes the first
		// started Intent that appears.
		Stub.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Types into the search field and presses the keyboard's search key. */
	private static ListView search(Activity activity, String text) {
		EditText field = activity.findViewById(R.id.et_search);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Returns the same result list each time, which fills asynchronously, so callers still
		// wait for rows.
		return activity.findViewById(R.id.search_result_listview);
	}

	/** The action button of the shown row that names the vendor or tag. */
	private static Button rowButton(ListView list, String name) {
		// Only rows currently laid out are searched. It returns null when none matches, which
		// callers treat as "not yet shown" while waiting.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			Button button = row.findViewById(R.id.btn_manufacturer_attention);
			if (button != null && Stub.texts(row).contains(name)) {
				return button;
			}
		}
		return null;
	}
}
