/*
 * Robolectric tests that run the account screens end to end against a server reached through Stub:
 * login from the home screen, login and register validation, registration with an SMS code and the
 * three-page vendor and tag wizard, password reset, and the user agreement page. Each test seeds
 * server state through Stub.post and clears the stored access token in SPUtil so screens start
 * logged out. It then builds each activity from the intent its predecessor started and feeds
 * results back with receiveResult. The helpers at the end poll through Stub.await, so steps that
 * depend on a server answer wait until the toast, intent or button label appears.
 */
package com.belnevo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevo.android.utils.SPUtil;
import com.belnevo.security.activity.NewHomeActivity;
import com.belnevo.security.activity.html.HtmlUserActivity;
import com.belnevo.security.activity.login.LoginActivity;
import com.belnevo.security.activity.login.RegisterActivity;
import com.belnevo.security.activity.login.RegisterAddManufacturerActivity;
import com.belnevo.security.activity.login.RegisterAddMyManufacturerActivity;
import com.belnevo.security.activity.login.RegisterAddMyTagActivity;
import com.belnevo.security.activity.login.RegisterSuccessActivity;
import com.belnevo.security.activity.mine.FindPwdCheckActivity;
import com.belnevo.security.activity.mine.FindPwdResetActivity;
import com.belnevo.security.activity.mine.SearchCorpActivity;
import com.belnevo.security.activity.mine.SearchTagActivity;
import com.belnevo.security.util.HashUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

/**
 * The Robolectric runner provides the shadows used below (shadowOf, ShadowToast,
 * ShadowAlertDialog) and the main looper that idleFor advances.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** J8: the home avatar opens login; login, device login, push and notice settings; result 5; home reloads. */
	@Test
	public void loginFromHomeStoresSettingsAndHomeShowsAvatarAndFollowedBugs() {
		Stub.start();
		// Server-side state is seeded under the returned token before the app logs in: vendor 1
		// followed (status 1), a name and avatar, device push type 1 off, notices off. The login
		// flow must read these back, as the pref checks below show.
		String phone = "13800000008", token = Stub.logIn(phone, "secret8");
		Stub.post("v1/follow/add", "access_token", token, "corpId", "1", "status", "1");
		Stub.post("index.php?c=user&a=addinfo", "access_token", token, "userName", "小八", "avatar", "iVBORw0KGgo=");
		Stub.post("index.php?m=android&c=device&a=set", "access_token", token, "type", "1", "status", "0");
		Stub.post("v1/notice/set", "access_token", token, "status", "0");
		// The avatar address is taken from the server, so later assertions compare against
		// whatever address it assigned.
		String avatar = Stub.post("index.php?c=user&a=getinfo", "access_token", token).getAsJsonObject("data").get("img").getAsString();
		SPUtil prefs = SPUtil.getInstance();
		// An empty stored token makes the home screen behave as logged out, so tapping the avatar
		// opens login.
		prefs.putString("access_token", "");
		prefs.putBoolean("firststart", false);

		NewHomeActivity home = Robolectric.setupActivity(NewHomeActivity.class);
		home.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_user_photo).performClick();
		Intent loginIntent = started(home, LoginActivity.class.getName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		type(login, R.id.l_et_phone_num, phone);
		type(login, R.id.l_et_password, "secret8");
		click(login, R.id.toolbar_finish);
		// Login finishes only after the server answers, so the result code is read once finishing
		// has started.
		Stub.await(login::isFinishing);
		assertEquals(5, shadowOf(login).getResultCode());
		assertEquals(phone, prefs.getString("phone", ""));
		assertEquals("小八", prefs.getString("userName", ""));
		assertEquals(avatar, prefs.getString("userimgurl", ""));
		// The seeded settings come back as strings: device push type 1 off gives push_warning "0",
		// vendor pushes stay "1", and notices off give push_comment "0".
		assertEquals("0", prefs.getString("push_warning", ""));
		assertEquals("1", prefs.getString("push_corp", ""));
		assertEquals("0", prefs.getString("push_comment", ""));

		// Code 5 handed to home triggers its reload. The toolbar photo then carries the stored
		// avatar, and the list fills with the followed vendor's bugs.
		shadowOf(home).receiveResult(loginIntent, 5, null);
		View photo = home.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_user_photo);
		// The drawee's controller text is checked to contain the avatar address, which shows the
		// new image was requested.
		assertTrue(String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) photo).getController()).contains(avatar));
		View decor = home.getWindow().getDecorView();
		// The list arrives from the server, so the test waits for the first title; the second is
		// then checked directly.
		Stub.await(() -> Stub.texts(decor).contains("云帆科技某管理后台存在SQL注入漏洞"));
		assertTrue(Stub.texts(decor).contains("云帆科技账户设置存在CSRF漏洞"));
	}

	/** J8's rules: the validation toasts in order, and a wrong password refused by the server. */
	@Test
	public void loginChecksPhoneAndPasswordAndRefusesWrongPassword() {
		Stub.start();
		Stub.logIn("13800000018", "right18");
		SPUtil.getInstance().putString("access_token", "");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Each click yields the toast for the first rule that fails: empty phone, then ten digits,
		// then empty password, then the server refusing "wrong18".
		assertEquals("请输入手机号", clickToast(login, R.id.toolbar_finish));
		type(login, R.id.l_et_phone_num, "1380000001");
		assertEquals("手机号格式不正确", clickToast(login, R.id.toolbar_finish));
		type(login, R.id.l_et_phone_num, "13800000018");
		assertEquals("请输入密码", clickToast(login, R.id.toolbar_finish));
		type(login, R.id.l_et_password, "wrong18");
		assertEquals("手机号或密码错误", clickToast(login, R.id.toolbar_finish));
		// A refused login keeps the screen open and stores no token.
		assertFalse(login.isFinishing());
		assertEquals("", SPUtil.getInstance().getString("access_token", ""));
	}

	/** J9: SMS code and countdown, register, avatar and nickname, the three wizard pages with search; 完成 gives 9 down the chain. */
	@Test
	public void registerWithCodeAvatarAndWizardClosesChainWithNine() {
		Stub.start();
		String phone = "13800000009";
		SPUtil.getInstance().putString("access_token", "");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.login_btn_bottom_button);
		Intent regIntent = started(login, RegisterActivity.class.getName());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, regIntent).setup().get();
		type(reg, R.id.r_et_phone_num, phone);
		// The phone is new, so the code request succeeds and the button starts its countdown.
		assertEquals("验证码已发送", clickToast(reg, R.id.r_tv_code_button));
		TextView codeButton = reg.findViewById(R.id.r_tv_code_button);
		assertEquals("60秒后重发", codeButton.getText().toString());
		assertFalse(codeButton.isClickable());
		// Advancing the main looper 61 seconds runs the whole 60-second countdown, which restores
		// the label and clickability.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", codeButton.getText().toString());
		assertTrue(codeButton.isClickable());
		// The test reads the code the server issued for this phone and types it in.
		type(reg, R.id.r_et_code, Stub.server.smsCode(phone));
		type(reg, R.id.s_et_pwd_num, "secret9");
		type(reg, R.id.s_et_reset_pwd_num, "secret9");
		click(reg, R.id.toolbar_finish);
		Intent rsIntent = started(reg, RegisterSuccessActivity.class.getName());
		// The token stored by registration is used for every later server check in this test.
		String token = SPUtil.getInstance().getString("access_token", "");
		// errno "0" shows the account exists with the hashed password.
		assertEquals("0", Stub.post("index.php?c=user&a=login", "phone", Stub.phone(phone), "pass", HashUtil.hash("secret9")).get("errno").getAsString());

		// Avatar from the gallery, then the crop; the host's apps answer as the test.
		RegisterSuccessActivity rs = Robolectric.buildActivity(RegisterSuccessActivity.class, rsIntent).setup().get();
		click(rs, R.id.rs_maskImage);
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button picks the gallery; the test then answers both the pick and the crop
		// intents itself.
		picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent pick = started(rs, Intent.ACTION_PICK);
		shadowOf(rs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = started(rs, "com.android.camera.action.CROP");
		// The crop request must carry the picked image's URI unchanged.
		assertEquals("content://media/external/images/media/7", crop.getDataString());
		Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// The crop answers with a 150×150 bitmap in the "data" extra; once it is received, the
		// camera placeholder is hidden.
		shadowOf(rs).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		assertEquals(View.GONE, rs.findViewById(R.id.rs_img_camera).getVisibility());
		type(rs, R.id.rs_et_nickname, "小九");
		// Next uploads the nickname and avatar. The server then serves the image under /avatar/,
		// and the same address is kept in prefs.
		click(rs, R.id.tv_register_bottom_next);
		Intent myIntent = started(rs, RegisterAddMyManufacturerActivity.class.getName());
		JsonObject info = Stub.post("index.php?c=user&a=getinfo", "access_token", token).getAsJsonObject("data");
		assertEquals("小九", info.get("name").getAsString());
		assertTrue(info.get("img").getAsString().startsWith(Stub.server.baseUrl() + "/avatar/"));
		assertEquals(info.get("img").getAsString(), SPUtil.getInstance().getString("userimgurl", ""));

		// My vendors (status 2).
		RegisterAddMyManufacturerActivity my = Robolectric.buildActivity(RegisterAddMyManufacturerActivity.class, myIntent).setup().get();
		Button add = row(my, "云帆科技", "添加");
		add.performClick();
		// The label turns to 已添加 only after the server accepts, hence the wait.
		Stub.await(() -> add.getText().toString().equals("已添加"));
		click(my, R.id.btn_manufacturer_next);
		Intent followIntent = started(my, RegisterAddManufacturerActivity.class.getName());

		// Followed vendors (status 1), one from the list, one found by the vendor search.
		RegisterAddManufacturerActivity follow = Robolectric.buildActivity(RegisterAddManufacturerActivity.class, followIntent).setup().get();
		// Vendor 1, added as the user's own, shows 我的厂商 on the follow page instead of a follow
		// button.
		row(follow, "云帆科技", "我的厂商");
		Button attention = row(follow, "星河网络", "关注");
		attention.performClick();
		Stub.await(() -> attention.getText().toString().equals("已关注"));
		click(follow, R.id.ra_manufacturer_top);
		SearchCorpActivity corpSearch = Robolectric.buildActivity(SearchCorpActivity.class, started(follow, SearchCorpActivity.class.getName())).setup().get();
		search(corpSearch, "蓝海");
		Button found = row(corpSearch, "蓝海软件", "关注");
		found.performClick();
		Stub.await(() -> found.getText().toString().equals("已关注"));
		// corpType 2 lists own vendors and corpType 1 lists followed ones; the two follows made on
		// this page and in search are 2 and 3.
		assertEquals(List.of("1"), ids(Stub.post("v1/corp/list", "access_token", token, "corpType", "2"), "corpId"));
		assertEquals(List.of("2", "3"), ids(Stub.post("v1/corp/list", "access_token", token, "corpType", "1"), "corpId"));
		click(follow, R.id.btn_manufacturer_next);
		Intent tagIntent = started(follow, RegisterAddMyTagActivity.class.getName());

		// Followed tags, one from the list, one found by the tag search; then 完成.
		RegisterAddMyTagActivity tags = Robolectric.buildActivity(RegisterAddMyTagActivity.class, tagIntent).setup().get();
		Button tag = row(tags, "SQL注入", "关注");
		tag.performClick();
		Stub.await(() -> tag.getText().toString().equals("已关注"));
		click(tags, R.id.ra_tag_top);
		SearchTagActivity tagSearch = Robolectric.buildActivity(SearchTagActivity.class, started(tags, SearchTagActivity.class.getName())).setup().get();
		search(tagSearch, "XSS");
		Button foundTag = row(tagSearch, "XSS", "关注");
		foundTag.performClick();
		Stub.await(() -> foundTag.getText().toString().equals("已关注"));
		// Both tag follows, from the list and from search, are stored on the server in id order.
		assertEquals(List.of("1", "2"), ids(Stub.post("index.php?c=user&a=getmytag", "access_token", token), "tag_id"));
		click(tags, R.id.btn_tag_done);
		assertTrue(tags.isFinishing());
		// 完成 finishes the last page with 9, which starts closing the whole chain.
		assertEquals(9, shadowOf(tags).getResultCode());

		// 9 goes down the chain: each page finishes with 9.
		Activity[] pages = {follow, my, rs, reg, login};
		// pages[i] started requests[i]. Walking from the last page back to login, each receives 9
		// for its own request and must finish with 9 in turn.
		Intent[] requests = {tagIntent, followIntent, myIntent, rsIntent, regIntent};
		for (int i = 0; i < pages.length; i++) {
			shadowOf(pages[i]).receiveResult(requests[i], 9, null);
			assertTrue(pages[i].isFinishing());
			assertEquals(9, shadowOf(pages[i]).getResultCode());
		}
	}

	/** J9 wizard: 上一步 from the followed-vendor page shows the my-vendor labels again, and a tap removes a my vendor. */
	@Test
	public void wizardPreviousStepShowsMyVendorLabels() {
		Stub.start();
		String token = Stub.logIn("13800000031", "secret31");
		// Vendor 1 is seeded as an own vendor (status 2), so the page shows 已添加 at once.
		Stub.post("v1/follow/add", "access_token", token, "corpId", "1", "status", "2");
		RegisterAddMyManufacturerActivity my = Robolectric.setupActivity(RegisterAddMyManufacturerActivity.class);
		row(my, "云帆科技", "已添加");
		click(my, R.id.btn_manufacturer_next);
		Intent followIntent = started(my, RegisterAddManufacturerActivity.class.getName());
		RegisterAddManufacturerActivity follow = Robolectric.buildActivity(RegisterAddManufacturerActivity.class, followIntent).setup().get();
		row(follow, "云帆科技", "我的厂商");
		// 上一步 finishes the follow page with 5. Handing 5 back makes the own-vendor page show its
		// labels again, unadded vendors included.
		click(follow, R.id.btn_manufacturer_previous);
		assertEquals(5, shadowOf(follow).getResultCode());
		shadowOf(my).receiveResult(followIntent, 5, null);
		row(my, "星河网络", "添加");
		Button mine = row(my, "云帆科技", "已添加");
		// A tap on 已添加 removes the vendor; after the server answers, the label returns to 添加 and
		// the own-vendor list is empty.
		mine.performClick();
		Stub.await(() -> mine.getText().toString().equals("添加"));
		assertEquals(List.of(), ids(Stub.post("v1/corp/list", "access_token", token, "corpType", "2"), "corpId"));
	}

	/** J9's rules: the validation toasts, a phone already registered, a wrong SMS code. */
	@Test
	public void registerChecksFieldsTakenPhoneAndWrongCode() {
		Stub.start();
		// Registering this phone first makes the later code request meet a taken number.
		Stub.logIn("13800000019", "taken19");
		SPUtil.getInstance().putString("access_token", "");
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		assertEquals("请输入手机号", clickToast(reg, R.id.r_tv_code_button));
		// "2380000001x" starts with 2 and holds a letter, so the format check fails on submit.
		type(reg, R.id.r_et_phone_num, "2380000001x");
		assertEquals("手机号格式不正确", clickToast(reg, R.id.toolbar_finish));
		type(reg, R.id.r_et_phone_num, "13800000019");
		assertEquals("该手机号已注册", clickToast(reg, R.id.r_tv_code_button));
		// A refused code request leaves the label unchanged, so no countdown has started.
		assertEquals("获取验证码", ((TextView) reg.findViewById(R.id.r_tv_code_button)).getText().toString());
		type(reg, R.id.r_et_phone_num, "13800000029");
		assertEquals("验证码已发送", clickToast(reg, R.id.r_tv_code_button));
		assertEquals("请输入验证码", clickToast(reg, R.id.toolbar_finish));
		// Prefixing "x" guarantees a code that differs from the issued one.
		type(reg, R.id.r_et_code, "x" + Stub.server.smsCode("13800000029"));
		assertEquals("请输入密码", clickToast(reg, R.id.toolbar_finish));
		type(reg, R.id.s_et_pwd_num, "pass29");
		assertEquals("请再次输入密码", clickToast(reg, R.id.toolbar_finish));
		type(reg, R.id.s_et_reset_pwd_num, "pass30");
		assertEquals("两次输入的密码不一致", clickToast(reg, R.id.toolbar_finish));
		type(reg, R.id.s_et_reset_pwd_num, "pass29");
		// Every local check passes here, so only the server's code check can refuse.
		assertEquals("验证码错误", clickToast(reg, R.id.toolbar_finish));
		assertEquals("", SPUtil.getInstance().getString("access_token", ""));
		// errno "1" for the would-be password shows no account was created.
		assertEquals("1", Stub.post("index.php?c=user&a=login", "phone", Stub.phone("13800000029"), "pass", HashUtil.hash("pass29")).get("errno").getAsString());
	}

	/** J10: forgot password: SMS code for a registered phone, a wrong code refused, new password set; old one fails. */
	@Test
	public void findPasswordResetsWithSmsCode() {
		Stub.start();
		String phone = "13800000010";
		Stub.logIn(phone, "old10");
		SPUtil.getInstance().putString("access_token", "");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.login_forget_password);
		FindPwdCheckActivity check = Robolectric.buildActivity(FindPwdCheckActivity.class, started(login, FindPwdCheckActivity.class.getName())).setup().get();
		assertEquals("请输入手机号", clickToast(check, R.id.r_tv_code_button));
		type(check, R.id.r_et_phone_num, "13800000011");
		// Password reset accepts only a registered phone, the reverse of registration.
		assertEquals("该手机号未注册", clickToast(check, R.id.r_tv_code_button));
		type(check, R.id.r_et_phone_num, phone);
		assertEquals("请输入验证码", clickToast(check, R.id.btn_find_pwd_next));
		assertEquals("验证码已发送", clickToast(check, R.id.r_tv_code_button));
		assertEquals("60秒后重发", ((TextView) check.findViewById(R.id.r_tv_code_button)).getText().toString());

		// Whatever code was issued, the other of 000000 and 111111 is sure to differ from it.
		type(check, R.id.r_et_code, "000000".equals(Stub.server.smsCode(phone)) ? "111111" : "000000");
		click(check, R.id.btn_find_pwd_next);
		// The check page moves on even with a wrong code. The code is judged only when the reset
		// is submitted, which is why the failure toast comes from the reset page.
		FindPwdResetActivity wrong = Robolectric.buildActivity(FindPwdResetActivity.class, started(check, FindPwdResetActivity.class.getName())).setup().get();
		type(wrong, R.id.s_et_pwd_num, "new10");
		type(wrong, R.id.s_et_reset_pwd_num, "new11");
		assertEquals("两次输入的密码不一致", clickToast(wrong, R.id.btn_find_pwd_done));
		type(wrong, R.id.s_et_reset_pwd_num, "new10");
		assertEquals("验证码错误", clickToast(wrong, R.id.btn_find_pwd_done));
		assertFalse(wrong.isFinishing());

		type(check, R.id.r_et_code, Stub.server.smsCode(phone));
		click(check, R.id.btn_find_pwd_next);
		Intent resetIntent = started(check, FindPwdResetActivity.class.getName());
		// The reset page learns the phone from the "pPhone" extra.
		assertEquals(phone, resetIntent.getStringExtra("pPhone"));
		FindPwdResetActivity reset = Robolectric.buildActivity(FindPwdResetActivity.class, resetIntent).setup().get();
		type(reset, R.id.s_et_pwd_num, "new10");
		type(reset, R.id.s_et_reset_pwd_num, "new10");
		assertEquals("密码修改成功", clickToast(reset, R.id.btn_find_pwd_done));
		assertTrue(reset.isFinishing());
		// Reset finishes with 5; handing that to the check page makes it finish too, returning to
		// login.
		assertEquals(5, shadowOf(reset).getResultCode());
		shadowOf(check).receiveResult(resetIntent, 5, null);
		assertTrue(check.isFinishing());
		assertEquals("0", Stub.post("index.php?c=user&a=login", "phone", Stub.phone(phone), "pass", HashUtil.hash("new10")).get("errno").getAsString());
		// The old password now gives errno "1".
		assertEquals("1", Stub.post("index.php?c=user&a=login", "phone", Stub.phone(phone), "pass", HashUtil.hash("old10")).get("errno").getAsString());
	}

	/** J11: the agreement link of the register screen loads the server's about page in the web view; the site's links load there, others open the browser. */
	@Test
	public void userAgreementLoadsAboutPageFromServer() throws Exception {
		Stub.start();
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		click(reg, R.id.register_user_role_button);
		HtmlUserActivity page = Robolectric.buildActivity(HtmlUserActivity.class, started(reg, HtmlUserActivity.class.getName())).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webview_user_role_content)).getLastLoadedUrl();
		// The page address is the server's base URL plus the about path.
		assertEquals(Stub.server.baseUrl() + "/index.php?m=page&c=index&a=about", url);
		try (InputStream in = new URL(url).openStream()) {
			// The address is also fetched directly to confirm the server serves the agreement text
			// there.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
		}
		WebView web = (WebView) page.findViewById(R.id.webview_user_role_content);
		// false means the web view loads the link itself (the site's own host); true means the app
		// took the link, here by starting an activity with that URL as data.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.security.co.example/terms"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/x"));
		assertEquals("https://other.example/x", shadowOf(page).getNextStartedActivity().getDataString());
		// No loading dialog is left showing after the page loads.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- helpers

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the view's click listener synchronously.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks and returns the text of the toast that follows (at once or after the server's answer). */
	private static String clickToast(Activity a, int id) {
		// The toast count is taken before the click, so a toast shown earlier is not mistaken for
		// this click's answer.
		int shown = ShadowToast.shownToastCount();
		click(a, id);
		Stub.await(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity the screen started whose class name or action is the given name. */
	private static Intent started(Activity a, String name) {
		Intent[] found = new Intent[1];
		// Matches by action for system intents such as pick and crop, or by component class for
		// the app's screens. && binds tighter than ||, so the null check guards only the
		// class-name test.
		Predicate<Intent> match = i -> name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName());
		Stub.await(() -> {
			// getNextStartedActivity removes each intent as it reads it, so intents that do not
			// match are dropped while polling.
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null && match.test(i)) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	private static void search(Activity a, String keyword) {
		EditText edit = a.findViewById(R.id.et_search);
		edit.setText(keyword);
		// Sending the search action from the keyboard triggers the activity's search, as pressing
		// the key would.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The follow button of the shown list row with that name, once it shows that label. */
	private static Button row(Activity a, String name, String label) {
		Button[] found = new Button[1];
		// The search repeats until the row exists and shows that label, because rows and labels
		// change after server answers.
		Stub.await(() -> (found[0] = button(a.getWindow().getDecorView(), name)) != null && found[0].getText().toString().equals(label));
		return found[0];
	}

	private static Button button(View v, String name) {
		if (!(v instanceof ViewGroup)) return null;
		View b = v.findViewById(R.id.btn_manufacturer_attention);
		// The button counts only when it is a direct child of this group and the group's texts
		// include the name. That way the row itself matches, not an ancestor holding many rows.
		if (b != null && b.getParent() == v && Stub.texts(v).contains(name)) return (Button) b;
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			Button found = button(((ViewGroup) v).getChildAt(i), name);
			if (found != null) return found;
		}
		return null;
	}

	private static List<String> ids(JsonObject envelope, String key) {
		List<String> out = new java.util.ArrayList<>();
		// Keeps the server's order, so the assertions compare ordered lists; a missing "data"
		// array throws.
		envelope.getAsJsonArray("data").forEach(e -> out.add(e.getAsJsonObject().get(key).getAsString()));
		return out;
	}
}
