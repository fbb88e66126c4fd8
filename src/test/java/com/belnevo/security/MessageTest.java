/*
 * Robolectric tests for the message centre, against the test server started by Stub.start().
 * Logged out, it lists the type 3 warnings. Logged in, one tab lists notices and the other lists
 * pushes. Users are set up by logging in with test accounts and posting comments, likes and
 * settings straight to the server. The UI is then driven and checked against server state read
 * back through the helpers at the end of the file. Network failures are simulated by pointing
 * belnevo.server at base + "/down", and the property is always restored in a finally block.
 */
package com.belnevo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belnevo.security.activity.comment.CommentListActivity;
import com.belnevo.security.activity.comment.MessagesCenterActivity;
import com.belnevo.security.activity.comment.WriteCommentActivity;
import com.belnevo.security.activity.html.HtmlConeActivity;
import com.belnevo.security.adapter.CommentNoticeAdapter;
import com.belnevo.security.adapter.MsgPushAdapter;
import com.belnevo.security.bean.PushBean;
import com.belnevo.security.fragment.comment.CommentMsgFragment;
import com.belnevo.security.fragment.comment.PushMsgFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/** J21 logged out: the warnings, newest first; a card opens the page; a pull asks again without duplicates. */
	@Test
	public void loggedOutListsWarningsAndOpensPage() {
		Stub.start();
		// An empty intent opens the centre with no extras. Because no one is logged in here, the
		// list shows the warning titles.
		Activity center = Robolectric.buildActivity(MessagesCenterActivity.class, new Intent()).setup().get();
		View decor = center.getWindow().getDecorView();
		List<String> warnings = Stub.titles("3");
		Stub.await(() -> Stub.texts(decor).containsAll(warnings));
		RecyclerView list = center.findViewById(R.id.my_recyclerview);
		assertEquals(warnings.size(), list.getAdapter().getItemCount());
		List<String> shown = Stub.texts(decor);
		assertTrue(shown.indexOf(warnings.get(0)) < shown.indexOf(warnings.get(1)));

		card(list, 0).performClick();
		Intent next = shadowOf(center).getNextStartedActivity();
		assertEquals(HtmlConeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(warnings.get(0), next.getStringExtra("pTitle"));

		((android.support.v4.widget.SwipeRefreshLayout) center.findViewById(R.id.swipe_refresh_widget)).setRefreshing(false);
		((MessagesCenterActivity) center).onRefresh();
		Stub.await(() -> !((android.support.v4.widget.SwipeRefreshLayout) center.findViewById(R.id.swipe_refresh_widget)).isRefreshing());
		assertEquals(warnings.size(), list.getAdapter().getItemCount());
	}

	/** J21 logged in: another user's reply and like show as notices; a tap marks one read; its dialog opens reply, comments, article. */
	@Test
	public void noticesOpenMarkReadAndLeadOn() throws Exception {
		Stub.start();
		// Logging in as other first and me last makes me the current user. Me's comment then gets
		// a like and a reply from other, which gives me two notices.
		String other = Stub.logIn("13800000002", "pass1234");
		String me = Stub.logIn("13800000001", "pass1234");
		String commentId = comment(me, "101", "我的评论", "");
		Stub.post("v1/like/add", "access_token", other, "commentId", commentId);
		comment(other, "101", "同意 你说得对", commentId);

		ActivityController<MessagesCenterActivity> controller = Robolectric.buildActivity(MessagesCenterActivity.class, new Intent()).setup();
		MessagesCenterActivity center = controller.get();
		View decor = center.getWindow().getDecorView();
		Stub.await(() -> Stub.texts(decor).contains("回复了你："));
		List<String> shown = Stub.texts(decor);
		// The reply came after the like, so being newest first it is listed above the like.
		assertTrue(shown.indexOf("回复了你：") < shown.indexOf("赞了你的评论："));
		assertTrue(shown.contains("同意 你说得对"));
		assertTrue(shown.contains("用户0002"));

		RecyclerView list = recycler(decor, R.id.comment_recyclerView);
		card(list, 0).performClick();
		// The tap marks only the first notice as read. Here the server's isread is "0" for read
		// and "1" for unread, so the second notice still reads "1".
		Stub.await(() -> isread(me).get(0).equals("0"));
		assertEquals("1", isread(me).get(1));

		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ra_reply_comment).performClick();
		Intent reply = shadowOf(center).getNextStartedActivity();
		assertEquals(WriteCommentActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("用户0002", reply.getStringExtra("replyMan"));
		// Replying from a notice passes commentType false and names the replying user as replyMan.
		assertFalse(reply.getBooleanExtra("commentType", true));
		card(list, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ra_look_comment).performClick();
		assertEquals(CommentListActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		// Row 1 is the like notice. Its dialog opens the article that the comment was posted on,
		// typeId 101.
		card(list, 1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ra_look_aticle).performClick();
		Intent article = shadowOf(center).getNextStartedActivity();
		assertEquals(HtmlConeActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("101", article.getStringExtra("typeId"));
	}

	/** J21 notices paging: ten at first, the older two on load more, then a pull puts a new reply on top. */
	@Test
	public void noticesLoadMoreThenRefresh() throws Exception {
		Stub.start();
		String other = Stub.logIn("13800000007", "pass1234");
		String me = Stub.logIn("13800000006", "pass1234");
		String first = twelveLikedComments(me, other);
		MessagesCenterActivity center = Robolectric.buildActivity(MessagesCenterActivity.class, new Intent()).setup().get();
		View decor = center.getWindow().getDecorView();
		RecyclerView list = recycler(decor, R.id.comment_recyclerView);
		CommentNoticeAdapter adapter = (CommentNoticeAdapter) list.getAdapter();
		// Twelve notices exist, so the first page stops at 10. Scrolling to position 10 loads the
		// remaining 2, making 12.
		Stub.await(() -> adapter.getCount() == 10);
		list.scrollToPosition(10);
		Stub.await(() -> adapter.getCount() == 12);
		// The last row is the oldest notice, the like on the first of the twelve comments. Its
		// content is that comment's text as comment() URL-encoded it.
		assertEquals("%E8%AF%84%E8%AE%BA0", adapter.getItem(11).getSelfCommentContent());

		comment(other, "102", "新回复", first);
		CommentMsgFragment notices = (CommentMsgFragment) center.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().getFragments().get(0);
		// After a new reply to the first comment, a pull must put it on top: 12 + 1 = 13 rows. Its
		// notice type "2" marks it as a reply, not a like.
		notices.onRefresh();
		Stub.await(() -> adapter.getCount() == 13);
		assertEquals("2", adapter.getItem(0).getNoticeType());
	}

	/** J21 notices paging: a load more that fails leaves the next pull a refresh (the new reply on top); load more then adds the older two once. */
	@Test
	public void noticesLoadMoreFailsThenRefreshAndLoadMore() throws Exception {
		Stub.start();
		String other = Stub.logIn("13800000223", "pass1234");
		String me = Stub.logIn("13800000222", "pass1234");
		String first = twelveLikedComments(me, other);
		MessagesCenterActivity center = Robolectric.buildActivity(MessagesCenterActivity.class, new Intent()).setup().get();
		RecyclerView list = recycler(center.getWindow().getDecorView(), R.id.comment_recyclerView);
		CommentNoticeAdapter adapter = (CommentNoticeAdapter) list.getAdapter();
		Stub.await(() -> adapter.getCount() == 10);
		String base = Stub.server.baseUrl();
		// The next load more goes to a failing address and must end with the network-error toast
		// without adding rows.
		System.setProperty("belnevo.server", base + "/down");
		try {
			list.scrollToPosition(10);
			Stub.await(() -> center.getString(R.string.cur_error_network).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("belnevo.server", base);
		}
		comment(other, "102", "新回复", first);
		((CommentMsgFragment) center.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().getFragments().get(0)).onRefresh();
		// The failed load more must not leave the list in paging mode. The pull is a plain
		// refresh, giving the first 10 plus the new reply, 11 in all.
		Stub.await(() -> adapter.getCount() == 11);
		assertEquals("2", adapter.getItem(0).getNoticeType());
		list.scrollToPosition(11);
		Stub.await(() -> adapter.getCount() > 11);
		// Load more then adds only the older two: 11 + 2 = 13. The oldest like is last at index
		// 12, with nothing repeated.
		assertEquals(13, adapter.getCount());
		assertEquals("%E8%AF%84%E8%AE%BA0", adapter.getItem(12).getSelfCommentContent());
	}

	/** J21 clear unread: the toolbar button marks every notice read on the server and in the list. */
	@Test
	public void clearUnreadMarksAllRead() throws Exception {
		Stub.start();
		String other = Stub.logIn("13800000004", "pass1234");
		String me = Stub.logIn("13800000003", "pass1234");
		String commentId = comment(me, "201", "评论", "");
		Stub.post("v1/like/add", "access_token", other, "commentId", commentId);
		comment(other, "201", "回复", commentId);

		MessagesCenterActivity center = Robolectric.buildActivity(MessagesCenterActivity.class, new Intent()).setup().get();
		View decor = center.getWindow().getDecorView();
		Stub.await(() -> Stub.texts(decor).contains("回复了你："));
		int white = center.getResources().getColor(R.color.white);
		// An unread notice's card is not white. After clearing, both cards must turn white.
		assertTrue(white != ((CardView) card(recycler(decor, R.id.comment_recyclerView), 0)).getCardBackgroundColor().getDefaultColor());
		center.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_clean_unread).performClick();
		Stub.await(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("0", "0"), isread(me));
		// The main looper is drained after the toast so the list can rebind its rows before their
		// colours are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		RecyclerView list = recycler(decor, R.id.comment_recyclerView);
		for (int i = 0; i < 2; i++) {
			assertEquals(white, ((CardView) card(list, i)).getCardBackgroundColor().getDefaultColor());
		}
	}

	/** J21 logged out, network failure: the error layout; its retry button loads the list once the server answers. */
	@Test
	public void loggedOutFailureShowsRetry() {
		Stub.start();
		String base = Stub.server.baseUrl();
		System.setProperty("belnevo.server", base + "/down");
		Activity center;
		try {
			center = Robolectric.buildActivity(MessagesCenterActivity.class, new Intent()).setup().get();
			Stub.await(() -> center.findViewById(R.id.ra_empty).getVisibility() == View.VISIBLE);
			// the screen asks twice on opening (its own call and the spinner's): both must have failed
			ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) ReflectionHelpers.getField(center, "httpClient")).getThreadPool();
			// The property stays on the failing address until the pool has no active requests.
			// This keeps a late request from reaching the restored server and filling the list
			// early.
			Stub.await(() -> pool.getActiveCount() == 0);
		} finally {
			System.setProperty("belnevo.server", base);
		}
		center.findViewById(R.id.btnEmpty).performClick();
		List<String> warnings = Stub.titles("3");
		Stub.await(() -> Stub.texts(center.getWindow().getDecorView()).containsAll(warnings));
		assertEquals(View.GONE, center.findViewById(R.id.ra_empty).getVisibility());
	}

	/** J21 pushes tab: the user's pushes newest first; a pull adds the newer ones on top, load more the older ones below. */
	@Test
	public void pushTabRefreshesAndLoadsMore() {
		Stub.start();
		String me = Stub.logIn("13800000005", "pass1234");
		// Following corp 1 gives the user the two pushes about that company. The device setting of
		// type 1, status 0 keeps warnings out of the push list for now.
		Stub.post("v1/follow/add", "access_token", me, "corpId", "1", "status", "2");
		Stub.post("index.php?m=android&c=device&a=set", "access_token", me, "type", "1", "status", "0");
		MessagesCenterActivity center = Robolectric.buildActivity(MessagesCenterActivity.class, new Intent()).setup().get();
		View decor = center.getWindow().getDecorView();
		decor.findViewById(R.id.tv_push).performClick();
		String bug1 = "云帆科技某管理后台存在SQL注入漏洞", bug2 = "云帆科技账户设置存在CSRF漏洞";
		List<String> warnings = Stub.titles("3");
		RecyclerView list = recycler(decor, R.id.push_recyclerView);
		Stub.await(() -> titles(list).equals(List.of(bug1, bug2)));
		// warnings on again: one is newer than the list's top, one older than its bottom
		Stub.post("index.php?m=android&c=device&a=set", "access_token", me, "type", "1", "status", "1");
		PushMsgFragment push = (PushMsgFragment) center.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().getFragments().get(1);
		push.onRefresh();
		Stub.await(() -> titles(list).size() == 3);
		// The pull adds only rows newer than the current top, so warning 0 goes above the two
		// company pushes. 2 + 1 = 3 rows.
		assertEquals(List.of(warnings.get(0), bug1, bug2), titles(list));
		list.scrollToPosition(3);
		Stub.await(() -> titles(list).size() == 4);
		// Load more adds only rows older than the bottom row, so warning 2 goes last. 3 + 1 = 4
		// rows.
		assertEquals(List.of(warnings.get(0), bug1, bug2, warnings.get(2)), titles(list));
		card(list, 0).performClick();
		assertEquals(warnings.get(0), shadowOf(center).getNextStartedActivity().getStringExtra("pTitle"));
	}

	/** J21 pushes tab: the first load finds no pushes; a later pull still asks, shows the new ones and stops the spinner. */
	@Test
	public void pushTabEmptyThenRefresh() {
		Stub.start();
		String me = Stub.logIn("13800000221", "pass1234");
		Stub.post("index.php?m=android&c=device&a=set", "access_token", me, "type", "1", "status", "0");
		MessagesCenterActivity center = Robolectric.buildActivity(MessagesCenterActivity.class, new Intent()).setup().get();
		View decor = center.getWindow().getDecorView();
		decor.findViewById(R.id.tv_push).performClick();
		PushMsgFragment push = (PushMsgFragment) center.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().getFragments().get(1);
		// The test waits until the fragment has finished its first load, with warnings still off,
		// before it turns warnings on.
		Stub.await(() -> !(boolean) ReflectionHelpers.getField(push, "isFirstLoad"));
		Stub.post("index.php?m=android&c=device&a=set", "access_token", me, "type", "1", "status", "1");
		// The spinner is the first child of the push_recyclerView container. It is set refreshing
		// by hand so the test can check that the refresh turns it off.
		SwipeRefreshLayout spinner = (SwipeRefreshLayout) ((ViewGroup) decor.findViewById(R.id.push_recyclerView)).getChildAt(0);
		spinner.setRefreshing(true);
		push.onRefresh();
		RecyclerView list = recycler(decor, R.id.push_recyclerView);
		Stub.await(() -> titles(list).equals(Stub.titles("3")));
		assertFalse(spinner.isRefreshing());
	}

	/** Twelve comments of me on item 102, each liked by other (a notice each); returns the first one's id. */
	private static String twelveLikedComments(String me, String other) throws Exception {
		String first = null;
		for (int i = 0; i < 12; i++) {
			String id = comment(me, "102", "评论" + i, "");
			// Only the first comment's id is kept. Later replies attach to it, and its like is the
			// oldest notice.
			first = first == null ? id : first;
			Stub.post("v1/like/add", "access_token", other, "commentId", id);
		}
		return first;
	}

	private static List<String> titles(RecyclerView list) {
		List<String> out = new ArrayList<>();
		// The push tab's adapter is read as a MsgPushAdapter holding PushBean rows, and the titles
		// are kept in list order.
		for (Object bean : ((MsgPushAdapter) list.getAdapter()).getAllData()) {
			out.add(((PushBean) bean).getTitle());
		}
		return out;
	}

	/** Posts a comment (a reply when parent is set) as the app does and returns the new comment's id. */
	private static String comment(String token, String typeId, String text, String parent) throws Exception {
		// A comment with an empty parent is a top-level comment, commentType 1. Otherwise it is a
		// reply to parent, commentType 2. The text is URL-encoded as UTF-8 before it is sent.
		Stub.post("v1/comment/add", "access_token", token, "typeId", typeId, "type", "2", "content", URLEncoder.encode(text, "UTF-8"),
				"commentId", parent, "commentType", parent.isEmpty() ? "1" : "2", "pointName", "");
		JsonArray items = Stub.post("v1/comment/list", "access_token", token, "typeId", typeId, "type", "2")
				.getAsJsonObject("data").getAsJsonArray("items");
		// The new id is taken from item 0 of the comment list for that typeId. This relies on the
		// newest comment being listed first.
		return items.get(0).getAsJsonObject().get("commentId").getAsString();
	}

	/** The server's isread of the user's notices, newest first. */
	private static List<String> isread(String token) {
		List<String> out = new ArrayList<>();
		// Only the first page of 10 notices is read. This covers the two notices in the tests that
		// use this helper.
		for (JsonElement e : Stub.post("v1/notice/list", "access_token", token, "sign", "", "after", "", "limit", "10")
				.getAsJsonObject("data").getAsJsonArray("items")) {
			out.add(((JsonObject) e).get("isread").getAsString());
		}
		return out;
	}

	private static RecyclerView recycler(View root, int easyId) {
		// The id names a container whose first child's first child is the RecyclerView. This
		// helper depends on that layout nesting.
		return (RecyclerView) ((ViewGroup) ((ViewGroup) root.findViewById(easyId)).getChildAt(0)).getChildAt(0);
	}

	/** The clickable card of a list row (the row's root or its first child). */
	private static View card(RecyclerView list, int position) {
		View row = list.findViewHolderForAdapterPosition(position).itemView;
		// A row that is a CardView, or that has no children, is returned as it is. Otherwise its
		// first child is taken as the card.
		return row instanceof CardView || !(row instanceof ViewGroup) ? row : ((ViewGroup) row).getChildAt(0);
	}
}
