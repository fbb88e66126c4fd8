/*
 * Covers the followed tab of the home screen and the screens it opens: the logged-out and
 * nothing-followed cards, the followed items list with its weather card, paging, comment counts,
 * and an expired token. logInFollowing logs in a fresh user and sets up follows through the
 * server's endpoints. followedTab then opens the home screen, switches to the tab and waits until
 * a given view is shown. Assertions compare what is shown with Stub.titles lists, which give the
 * bug titles in the order the tests index them. The static phones counter keeps each login's
 * number distinct.
 */
package com.belnevo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belnevo.android.utils.SPUtil;
import com.belnevo.security.activity.NewHomeActivity;
import com.belnevo.security.adapter.AttentionBugAdapter;
import com.belnevo.security.activity.comment.CommentListActivity;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.activity.login.LoginActivity;
import com.belnevo.security.activity.login.RegisterActivity;
import com.belnevo.security.activity.login.RegisterAddMyManufacturerActivity;
import com.belnevo.security.activity.mine.MyCorpBugActivity;
import com.belnevo.security.fragment.info.AttentionBugFragment;
import com.belnevo.security.fragment.info.ComprehensiveSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	/**
	 * It is incremented before formatting, so the first login gets the suffix 0001; four digits
	 * are kept with zero padding.
	 */
	private static int phones = 0;

	/** Logs a fresh user in and follows: vendor 1 as "my vendor" (bugs 201, 206), tag 3 (bug 204). */
	private static String logInFollowing() {
		String token = Stub.logIn("1370000" + String.format("%04d", ++phones), "secret1");
		// status "2" marks vendor 1 as the user's own vendor. The other follows in these tests use
		// "1".
		Stub.post("v1/follow/add", "access_token", token, "corpId", "1", "status", "2");
		// Tag follows go through a different endpoint and parameter from vendor follows.
		Stub.post("index.php?c=tag&a=follow", "access_token", token, "tag_id", "3");
		return token;
	}

	/** The home screen with the followed tab shown, once its view with that id is shown. */
	private static NewHomeActivity followedTab(int shownId) {
		NewHomeActivity home = Robolectric.setupActivity(NewHomeActivity.class);
		home.findViewById(R.id.tv_attention).performClick();
		// The id may be absent until the tab's view exists, so the null check comes before
		// isShown.
		Stub.await(() -> home.findViewById(shownId) != null && home.findViewById(shownId).isShown());
		return home;
	}

	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** J4, logged out: the card asks to log in or register. */
	@Test
	public void loggedOutCardOpensLoginAndRegister() {
		Stub.start();
		NewHomeActivity home = followedTab(R.id.now_login);
		// Logged out, the card shows the attention_null_card_3 text, where a logged-in user with
		// no follows gets attention_null_card_1.
		assertTrue(Stub.texts(home.findViewById(R.id.ra_weather_not_card)).contains(home.getString(R.string.attention_null_card_3)));
		home.findViewById(R.id.now_login).performClick();
		assertEquals(LoginActivity.class.getName(), next(home));
		home.findViewById(R.id.tv_weather_rigester).performClick();
		assertEquals(RegisterActivity.class.getName(), next(home));
	}

	/** J4, logged in: followed items newest first, the weather card at level 4, 查看 lists my vendors' bugs. */
	@Test
	public void loggedInShowsFollowedItemsWeatherAndVendorBugs() {
		Stub.start();
		logInFollowing();
		// The titles are used by index: 0 is bug 201, 3 is 204, 1 is 202 and 5 is 206.
		List<String> bugs = Stub.titles("1");   // 201, 202, 203, 204, 205, 206
		NewHomeActivity home = followedTab(R.id.card_item_attention);
		View tab = home.findViewById(R.id.attention_bug_recyclerView);
		Stub.await(() -> Stub.texts(tab).contains(bugs.get(3)));
		List<String> shown = Stub.texts(tab);
		// Bug 201 is listed above bug 204.
		assertTrue(shown.indexOf(bugs.get(0)) < shown.indexOf(bugs.get(3)));
		// Bug 202 belongs to neither the followed vendor nor the followed tag, so it must not
		// appear.
		assertTrue(!shown.contains(bugs.get(1)));
		home.findViewById(R.id.info_re_btn_down).performClick();
		// After the button, the test waits until the first title of list "3" shows before checking
		// the weather card.
		Stub.await(() -> Stub.texts(tab).contains(Stub.titles("3").get(0)));
		shown = Stub.texts(tab);
		assertTrue(shown.contains("您的厂商正面临极高安全风险，请立即处理、修复漏洞。"));
		// The weather card shows the level digits and bug 201 beside the high-risk text.
		assertTrue(shown.containsAll(List.of("1", "2", bugs.get(0))));
		home.findViewById(R.id.info_tv_safe_corp).performClick();
		Intent article = shadowOf(home).getNextStartedActivity();
		assertEquals("201", article.getStringExtra("typeId"));
		home.findViewById(R.id.card_item_attention).performClick();
		assertEquals(HtmlConeActivity.class.getName(), next(home));
		home.findViewById(R.id.attention_ra_bottom_right).performClick();
		Intent comments = shadowOf(home).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("201", comments.getStringExtra("typeId"));
		home.findViewById(R.id.info_tv_safe_corp_chakan).performClick();
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(MyCorpBugActivity.class.getName(), list.getComponent().getClassName());

		MyCorpBugActivity corpBugs = Robolectric.buildActivity(MyCorpBugActivity.class, list).setup().get();
		View root = corpBugs.findViewById(R.id.my_recyclerview);
		Stub.await(() -> Stub.texts(root).contains(bugs.get(5)));
		// In My vendors' bugs, bug 201 is listed above bug 206.
		assertTrue(Stub.texts(root).indexOf(bugs.get(0)) < Stub.texts(root).indexOf(bugs.get(5)));
		root.findViewById(R.id.card_my_corp_item).performClick();
		Intent open = shadowOf(corpBugs).getNextStartedActivity();
		assertEquals(HtmlConeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("201", open.getStringExtra("typeId"));
	}

	/** J4 rules: logged in with nothing followed the card offers to add vendors; a pull brings new comment counts. */
	@Test
	public void nothingFollowedOffersVendorsAndPullSyncsComments() {
		Stub.start();
		String token = Stub.logIn("1370000" + String.format("%04d", ++phones), "secret1");
		NewHomeActivity home = followedTab(R.id.now_login);
		Stub.await(() -> Stub.texts(home.findViewById(R.id.ra_weather_not_card)).contains(home.getString(R.string.attention_null_card_1)));
		home.findViewById(R.id.now_login).performClick();
		Intent add = shadowOf(home).getNextStartedActivity();
		assertEquals(RegisterAddMyManufacturerActivity.class.getName(), add.getComponent().getClassName());
		// Logged in with nothing followed, the same now_login button opens the add-vendors screen
		// with enterFlag true instead of login.
		assertTrue(add.getBooleanExtra("enterFlag", false));

		// Vendor 5 is followed after the screen is already open, so only a refresh can show its
		// bug.
		Stub.post("v1/follow/add", "access_token", token, "corpId", "5", "status", "1");
		// The tab fragment is reached by position: the child at index 1 of the first top-level
		// fragment.
		AttentionBugFragment tab = (AttentionBugFragment) home.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(1);
		tab.onRefresh();
		// The RecyclerView sits two levels inside the view with this id.
		RecyclerView list = (RecyclerView) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.attention_bug_recyclerView)).getChildAt(0)).getChildAt(0);
		AttentionBugAdapter rows = (AttentionBugAdapter) list.getAdapter();
		// Index 4 of the titles is bug 205, vendor 5's only bug, so the refresh must show exactly
		// that one row.
		Stub.await(() -> rows.getCount() == 1 && rows.getItem(0).getTitle().equals(Stub.titles("1").get(4)));
		Stub.post("v1/comment/add", "access_token", token, "typeId", "205", "content", "ok", "commentType", "1", "commentId", "", "pointName", "");
		tab.onRefresh();
		// A second pull has to pick up the new comment count on the same row.
		Stub.await(() -> rows.getCount() == 1 && "1".equals(rows.getItem(0).getCommentNum()));
	}

	/** J4 load more: following every vendor, the list's end brings the second page, then 没有更多了. */
	@Test
	public void loadMoreShowsSecondPageThenNoMore() {
		Stub.start();
		String token = Stub.logIn("1370000" + String.format("%04d", ++phones), "secret1");
		// Following all six vendors makes every bug in list "1" qualify, enough to span two pages.
		for (int corp = 1; corp <= 6; corp++) {
			Stub.post("v1/follow/add", "access_token", token, "corpId", String.valueOf(corp), "status", "1");
		}
		List<String> bugs = Stub.titles("1");
		NewHomeActivity home = followedTab(R.id.card_item_attention);
		View tab = home.findViewById(R.id.attention_bug_recyclerView);
		RecyclerView list = (RecyclerView) ((ViewGroup) ((ViewGroup) tab).getChildAt(0)).getChildAt(0);
		AttentionBugAdapter rows = (AttentionBugAdapter) list.getAdapter();
		// The first page holds 10 rows.
		Stub.await(() -> rows.getCount() == 10);
		// Scrolling to the last row triggers the next page, after which the count equals every
		// title and row 10 is the first title of page two.
		list.scrollToPosition(rows.getItemCount() - 1);
		Stub.await(() -> rows.getCount() == bugs.size());
		assertEquals(bugs.get(10), rows.getItem(10).getTitle());
		list.scrollToPosition(rows.getItemCount() - 1);
		// A further scroll at the end adds the footer text rather than more rows.
		Stub.await(() -> Stub.texts(tab).contains(bugs.get(bugs.size() - 1)) && Stub.texts(tab).contains("没有更多了"));
	}

	/** J4: a token the server no longer knows: the cached rows show; after the search screen returns, 去登录 logs out and opens login. */
	@Test
	public void expiredTokenAsksToLogInAgain() {
		Stub.start();
		String token = logInFollowing();
		// The first visit lets the tab cache the followed rows before the token is invalidated.
		followedTab(R.id.card_item_attention);
		// This device-login call leaves the user's token unknown to the server.
		Stub.post("index.php?m=android&c=device&a=login", "access_token", token, "type", "0", "channel_id", "");
		NewHomeActivity home = followedTab(R.id.card_item_attention);
		// The cached rows still show even though the server now rejects the token.
		assertTrue(Stub.texts(home.findViewById(R.id.attention_bug_recyclerView)).contains(Stub.titles("1").get(0)));
		home.findViewById(R.id.ic_search).performClick();
		Intent search = shadowOf(home).getNextStartedActivity();
		Activity searchScreen = Robolectric.buildActivity(ComprehensiveSearchActivity.class, search).setup().get();
		searchScreen.findViewById(R.id.img_back).performClick();
		assertEquals(2, shadowOf(searchScreen).getResultCode());
		// The search screen closes with result code 2, and handing that result to home is what
		// brings up the expired-account dialog.
		shadowOf(home).receiveResult(search, 2, null);
		Stub.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的帐号已过期，需重新登录", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog clears the stored token; only then is the login screen expected to
		// be started.
		Stub.await(() -> SPUtil.getInstance().getString("access_token", "").isEmpty());
		assertEquals(LoginActivity.class.getName(), next(home));
	}
}
