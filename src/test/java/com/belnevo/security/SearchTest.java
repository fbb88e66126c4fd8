/*
 * Robolectric tests for the combined search screen. A keyword brings back tag, vendor and article
 * rows; follow buttons flip and the server is then asked to confirm; an article row opens the
 * detail page; a search with no hits empties the list; back returns 2. A second test checks the
 * rules: a blank keyword, following while logged out, and a vendor that is already my vendor. The
 * helpers type and submit the keyword, wait for a row by its text, and toggle a row's button by
 * waiting for its label to change.
 */
package com.belnevo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.fragment.info.ComprehensiveSearchActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Shared by the tests in this class. Each login increments it, so the first gives 13710000001
	 * and the next 13710000002.
	 */
	private static int phones = 0;

	private static ComprehensiveSearchActivity open() {
		return Robolectric.buildActivity(ComprehensiveSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ComprehensiveSearchActivity.class)).setup().get();
	}

	/** Types the keyword and presses the keyboard's search key. */
	private static void search(ComprehensiveSearchActivity screen, String keyword) {
		EditText input = (EditText) screen.findViewById(R.id.et_search);
		input.setText(keyword);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The shown result row with this text, once the list shows it. */
	private static View row(ComprehensiveSearchActivity screen, String text) {
		ListView list = (ListView) screen.findViewById(R.id.search_result_listview);
		View[] found = new View[1];
		// Polls the laid-out rows until one contains the text, and passes that row out through the
		// array.
		Stub.await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (Stub.texts(list.getChildAt(i)).contains(text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Clicks a row's follow button and waits until it shows the other state. */
	private static String toggle(View row) {
		View button = row.findViewById(R.id.btn_all_attention);
		// The first text in the button is its label. The wait is for any change from it, and the
		// new label is returned.
		String before = Stub.texts(button).get(0);
		button.performClick();
		Stub.await(() -> !Stub.texts(button).get(0).equals(before));
		return Stub.texts(button).get(0);
	}

	private static boolean has(JsonObject reply, String key, String value) {
		// A substring test on the serialised data, so it matches only string-valued fields:
		// has(reply, "corpId", "1") looks for "corpId":"1".
		return reply.get("data").toString().contains("\"" + key + "\":\"" + value + "\"");
	}

	/** J22: a keyword finds tags, vendors, bugs and articles; follow and unfollow from the rows; open one; a keyword without results clears them; back returns 2. */
	@Test
	public void searchFollowsOpensAndReturns() {
		Stub.start();
		String token = Stub.logIn("1371000" + String.format("%04d", ++phones), "secret1");
		ComprehensiveSearchActivity screen = open();
		search(screen, "xss");
		View tag = row(screen, "XSS");
		// Also waits for the second title from Stub.titles("1"), so that rows besides tags are
		// present.
		row(screen, Stub.titles("1").get(1));
		assertEquals("已关注", toggle(tag));
		assertTrue(has(Stub.post("index.php?c=user&a=getmytag", "access_token", token), "tag_name", "XSS"));
		assertEquals("关注", toggle(tag));
		assertTrue(!has(Stub.post("index.php?c=user&a=getmytag", "access_token", token), "tag_name", "XSS"));

		search(screen, "云");
		assertEquals("已关注", toggle(row(screen, "云帆科技")));
		assertTrue(has(Stub.post("v1/corp/list", "access_token", token, "corpType", "1"), "corpId", "1"));
		row(screen, "云原生环境下的容器安全").findViewById(R.id.tv_all_name_bug).performClick();
		Intent article = shadowOf(screen).getNextStartedActivity();
		assertEquals(HtmlConeActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("2", article.getStringExtra("type"));
		assertEquals("109", article.getStringExtra("typeId"));
		// A keyword with no hits must empty the adapter rather than leave the earlier results.
		search(screen, "无此结果");
		Stub.await(() -> ((ListView) screen.findViewById(R.id.search_result_listview)).getAdapter().getCount() == 0);

		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals(2, shadowOf(screen).getResultCode());
	}

	/** J22 rules: a blank keyword, a vendor that is already "my vendor", following while logged out. */
	@Test
	public void blankKeywordMyVendorAndLoggedOut() {
		Stub.start();
		ComprehensiveSearchActivity screen = open();
		search(screen, "   ");
		assertEquals(screen.getString(R.string.m_search_null), ShadowToast.getTextOfLatestToast());

		search(screen, "星河");
		// While logged out, following a vendor or a tag only shows 请登录后操作, and the tag keeps its
		// 关注 label.
		row(screen, "星河网络").findViewById(R.id.btn_all_attention).performClick();
		Stub.await(() -> "请登录后操作".equals(ShadowToast.getTextOfLatestToast()));
		search(screen, "CSRF");
		View tag = row(screen, "CSRF");
		// Clearing the toasts first stops the next wait from matching the toast left by the vendor
		// click.
		ShadowToast.reset();
		tag.findViewById(R.id.btn_all_attention).performClick();
		Stub.await(() -> "请登录后操作".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", Stub.texts(tag.findViewById(R.id.btn_all_attention)).get(0));

		String token = Stub.logIn("1371000" + String.format("%04d", ++phones), "secret1");
		// Vendor 2 is made my vendor after login. Its row, found by the 我的厂商 label, must answer a
		// click with a toast instead of following.
		Stub.post("v1/follow/add", "access_token", token, "corpId", "2", "status", "2");
		search(screen, "星河");
		View mine = row(screen, "我的厂商");
		mine.findViewById(R.id.btn_all_attention).performClick();
		assertEquals("该厂商已经设置为「我的厂商」", ShadowToast.getTextOfLatestToast());
	}
}
