/*
 * Robolectric tests for the settings, about and scan screens, run against the stub API server.
 * Every test calls Stub.start before touching the app, so the database handles are reset and the
 * app talks to the stub. Each test then clicks real views and uses Stub.await to idle the main
 * looper until the asynchronous answers arrive. It checks dialogs, toasts, started intents, SPUtil
 * preferences and the server's own record of the account. The private helpers hold the steps the
 * tests share.
 */
package com.belnevo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.belnevo.android.utils.SPUtil;
import com.belnevo.security.activity.AboutActivity;
import com.belnevo.security.activity.SetActivity;
import com.belnevo.security.activity.WelActivity;
import com.belnevo.security.activity.html.HtmlUserActivity;
import com.belnevo.security.activity.login.LoginActivity;
import com.belnevo.security.bean.CommentNoticeBean;
import com.belnevo.security.dao.CommentNoticeDao;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import scanner.ScanActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** J23: the cache size of the cache folders, clearing it after confirming, and the no-cache dialog after that; 欢迎页 opens the guide. */
	@Test
	public void cacheSizeClearAndGuide() throws IOException {
		Stub.start();
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Internal cache 1024 bytes plus external cache 1536 bytes is 2560 bytes, which must show
		// as 2.5KB (2560 / 1024), so both folders, subfolders included, count toward the total.
		write(new File(app.getCacheDir(), "a/img.png"), 1024);
		write(new File(app.getExternalCacheDir(), "b.bin"), 1536);
		Activity set = Robolectric.setupActivity(SetActivity.class);
		TextView size = set.findViewById(R.id.set_middle_tv_cache);
		assertEquals("2.5KB", size.getText().toString());

		set.findViewById(R.id.set_middle_tv_clear).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要清除缓存吗?", shadowOf(confirm).getTitle().toString());
		// click idles the looper, so the clearing and the new size label are done before the
		// asserts.
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("0B", size.getText().toString());
		assertFalse(new File(app.getCacheDir(), "a/img.png").exists());
		// With the cache empty, the same button must not ask again but show a dialog with another
		// title.
		set.findViewById(R.id.set_middle_tv_clear).performClick();
		assertEquals("当前应用没有缓存!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		set.findViewById(R.id.set_middle_tv_welcome).performClick();
		Intent guide = shadowOf(set).getNextStartedActivity();
		assertEquals(WelActivity.class.getName(), guide.getComponent().getClassName());
		// The default is true, so this passes only when the extra is present and false.
		assertFalse(guide.getBooleanExtra("startRes", true));
	}

	/** J23: two push switches turned off are stored by the server; log out ends the session (result 5); the next login shows them off. */
	@Test
	public void pushSwitchesSurviveLogoutAndLogin() {
		Stub.start();
		String token = Stub.logIn("13600000011", "pass1234");
		SPUtil prefs = SPUtil.getInstance();
		// Stub.logIn registered the account; deleting its token leaves the app logged out, so the
		// login below goes through the screen with an existing account.
		prefs.delData("access_token");
		logIn("13600000011", "pass1234");

		Activity set = Robolectric.setupActivity(SetActivity.class);
		Switch warning = set.findViewById(R.id.set_middle_s_warning), notice = set.findViewById(R.id.set_middle_s_mynotice);
		assertTrue(warning.isChecked() && notice.isChecked());
		warning.performClick();
		notice.performClick();
		// The switch clicks are handled asynchronously; the wait ends once both stored flags read
		// "0".
		Stub.await(() -> "0".equals(prefs.getString("push_warning", "")) && "0".equals(prefs.getString("push_comment", "")));
		String now = prefs.getString("access_token", "");
		// Asks the server directly with the current token, so this checks what the server kept;
		// push_corp, which no click touched, must stay "1".
		JsonObject device = Stub.post("index.php?m=android&c=device&a=get", "access_token", now).getAsJsonObject("data");
		assertEquals("0", device.get("push_warning").getAsString());
		assertEquals("1", device.get("push_corp").getAsString());

		// A stored notice row gives the logout something to delete, checked by the zero count
		// below.
		CommentNoticeBean row = new CommentNoticeBean();
		row.setId("1");
		row.setDateline("1");
		new CommentNoticeDao(set).insert(row);
		set.findViewById(R.id.set_middle_tv_logout).performClick();
		Stub.await(set::isFinishing);
		// The same result code that logIn expects from the login screen.
		assertEquals(5, shadowOf(set).getResultCode());
		assertEquals("", prefs.getString("access_token", ""));
		assertEquals("", prefs.getString("userName", ""));
		assertEquals(0, new CommentNoticeDao(set).countWhere(""));
		// The old token is refused afterwards: the same request now answers errno "2".
		assertEquals("2", Stub.post("index.php?m=android&c=device&a=get", "access_token", now).get("errno").getAsString());

		logIn("13600000011", "pass1234");
		// A new screen after the new login must show the states the server kept, not the defaults.
		set = Robolectric.setupActivity(SetActivity.class);
		assertFalse(((Switch) set.findViewById(R.id.set_middle_s_warning)).isChecked());
		assertFalse(((Switch) set.findViewById(R.id.set_middle_s_mynotice)).isChecked());
		assertTrue(((Switch) set.findViewById(R.id.set_middle_s_mychangshang)).isChecked());
	}

	/** J24: version, rate, feedback mail, update check (dialog, 忽略, toast, 立即更新 to DownloadManager), share board, terms. */
	@Test
	public void aboutScreen() throws ReflectiveOperationException {
		Stub.start();
		SPUtil.getInstance().putString("cur_version", "1.7");
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("当前版本 1.7", ((TextView) about.findViewById(R.id.tv_cur_version)).getText().toString());

		about.findViewById(R.id.about_bottom_tv_pingjia).performClick();
		Intent rate = shadowOf(about).getNextStartedActivity();
		assertEquals("market://details?id=com.belnevo.security", rate.getDataString());
		about.findViewById(R.id.about_bottom_tv_feed).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.7"));

		AlertDialog update = checkUpdate(about);
		// The negative button stores the offered "1.8" under "ignore", after which the same check
		// ends in the up-to-date toast instead of the dialog.
		click(update, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1.8", SPUtil.getInstance().getString("ignore", ""));
		about.findViewById(R.id.about_bottom_tv_update).performClick();
		Stub.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		SPUtil.getInstance().delData("ignore");
		click(checkUpdate(about), DialogInterface.BUTTON_POSITIVE);
		DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		// The queued request is found by the id held in AboutActivity's private downloadId field
		// and must point at the stub server's apk path.
		assertEquals(Stub.server.baseUrl() + "/download/app-1.8.apk", shadowOf(shadowOf(downloads).getRequest(downloadId(about))).getUri().toString());

		about.findViewById(R.id.about_bottom_tv_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("微信分享失败", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.about_bottom_tv_tiaokuan).performClick();
		assertEquals(HtmlUserActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	/** J25: 扫码 opens the scanner; the typed link shows its item, 签到 signs in once; again, or an empty code, is refused. */
	@Test
	public void scanCodeShowsItemAndSignsIn() {
		Stub.start();
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		// The same code twice: the second sign-in is refused; an empty code shows only the label
		// in the result dialog and is refused.
		assertEquals("签到成功", scanAndSignIn(about, "/page/news/101", "零信任架构落地的五个关键步骤"));
		assertEquals("您已签到过了", scanAndSignIn(about, "/page/news/101", "零信任架构落地的五个关键步骤"));
		assertEquals("二维码无效", scanAndSignIn(about, "", "二维码内容："));
	}

	/** Types the code into the scanner 扫码 opens, checks what the result dialog shows, presses 签到; the sign-in answer. */
	private static String scanAndSignIn(AboutActivity about, String code, String shown) {
		about.findViewById(R.id.about_bottom_tv_saomiao).performClick();
		Intent scan = shadowOf(about).getNextStartedActivity();
		// Built from the intent AboutActivity started, so the scanner sees its extras.
		Activity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
		// The scanner's form is the first child of the content view: text field at index 0, submit
		// button at index 1.
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(code);
		form.getChildAt(1).performClick();
		// Hands the scanner's result to AboutActivity as if the scanner had finished.
		shadowOf(about).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		AlertDialog result = awaitDialog("扫描结果如下：");
		assertEquals(shown, shadowOf(result).getMessage().toString());
		click(result, DialogInterface.BUTTON_POSITIVE);
		return shadowOf(awaitDialog("签到结果如下：")).getMessage().toString();
	}

	private static AlertDialog awaitDialog(String title) {
		// Matching the title keeps an older dialog from ending the wait; the null check covers the
		// time before any dialog exists.
		Stub.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static AlertDialog checkUpdate(Activity about) {
		// Remembering the previous dialog makes the wait end only on a new one; on the second call
		// in aboutScreen the first update dialog would otherwise match at once.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		about.findViewById(R.id.about_bottom_tv_update).performClick();
		Stub.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本！", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("优化消息中心"));
		return dialog;
	}

	/** Logs in through the login screen as the user does; returns when it has finished. */
	private static void logIn(String phone, String password) {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.l_et_phone_num)).setText(phone);
		((EditText) login.findViewById(R.id.l_et_password)).setText(password);
		((android.support.v7.app.AppCompatActivity) login).getSupportActionBar().getCustomView().findViewById(R.id.toolbar_finish).performClick();
		Stub.await(login::isFinishing);
		assertEquals(5, shadowOf(login).getResultCode());
	}

	private static long downloadId(AboutActivity about) throws ReflectiveOperationException {
		java.lang.reflect.Field field = AboutActivity.class.getDeclaredField("downloadId");
		field.setAccessible(true);
		return field.getLong(about);
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs what the click posted to the main thread, so callers can assert right after.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void write(File file, int bytes) throws IOException {
		// Creates missing parent folders such as "a"; the file holds that many zero bytes, since
		// only its length matters.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
	}
}
