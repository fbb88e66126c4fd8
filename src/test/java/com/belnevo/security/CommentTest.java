/*
 * Exercises the comment list, the comment writer and the user search under Robolectric, against
 * the server that Stub.start brings up. Each test logs users in through Stub.logIn to get access
 * tokens and seeds comments through the same POST endpoints the app calls. It then builds the
 * activities and checks both what they show and what the server stores. The helpers split into
 * server readers (comment, comments, notices) and screen drivers (list, row, longPress, mention,
 * del). Because Stub.await polls a condition, tests can wait for network results instead of
 * sleeping.
 */
package com.belnevo.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevo.android.utils.SPUtil;
import com.belnevo.security.activity.comment.CommentListActivity;
import com.belnevo.security.activity.comment.SearchUserActivity;
import com.belnevo.security.activity.comment.WriteCommentActivity;
import com.belnevo.security.activity.login.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/** Posts a comment as the app does (content URL-encoded before the form); returns the item's comments, newest first. */
	private static JsonArray comment(String token, String typeId, String text) throws Exception {
		// An empty commentId with commentType "1" makes a top-level comment rather than a reply.
		// The content is URL-encoded before it goes into the form, so the server keeps the encoded
		// text, which is why replyWithMention decodes the stored content before comparing it.
		Stub.post("v1/comment/add", "access_token", token, "type", "2", "typeId", typeId, "content",
				URLEncoder.encode(text, "UTF-8"), "commentId", "", "commentType", "1", "pointName", "");
		// The list is read fresh after the post. Callers rely on newest-first order, so get(0) is
		// the comment just added.
		return comments(token, typeId);
	}

	private static JsonArray comments(String token, String typeId) {
		// If the response has no data object, this throws instead of returning an empty array, so
		// a failed call fails the test at once.
		return Stub.post("v1/comment/list", "access_token", token, "type", "2", "typeId", typeId)
				.getAsJsonObject("data").getAsJsonArray("items");
	}

	private static JsonArray notices(String token) {
		return Stub.post("v1/notice/list", "access_token", token).getAsJsonObject("data").getAsJsonArray("items");
	}

	private static CommentListActivity list(String typeId) {
		// CommentListActivity reads "type" and "typeId" from these extras. setup() runs create,
		// start and resume, so the first load of the list has begun by the time the activity is
		// returned.
		Intent intent = new Intent().putExtra("type", "2").putExtra("typeId", typeId);
		return Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
	}

	/** The shown row whose content is text. */
	private static View row(CommentListActivity a, String text) {
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.my_recyclerview);
		// Only children already attached to the RecyclerView are searched, so a row that is not
		// laid out yet counts as absent. The null result below is what the await conditions wait
		// on until the load shows the row.
		for (int i = 0; i < rv.getChildCount(); i++)
			if (Stub.texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
		return null;
	}

	private static View longPress(CommentListActivity a, String text, int action) {
		// Throws if the row is not shown, so callers first await the row.
		row(a, text).performLongClick();
		// The action view is taken from the newest dialog, which is the long-press menu just
		// opened. The same id can carry different actions: ra_good_reply replies on another user's
		// row but deletes on one's own row.
		View v = ShadowDialog.getLatestDialog().findViewById(action);
		return v;
	}

	private static String dialogTitle() {
		// Fails with a NullPointerException if no alert dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static void idle() {
		// Runs tasks queued on the main looper, so an activity start that a dialog click queued is
		// recorded before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J19 logged in: the list (first load by autoRefresh), like and unlike, reply, copy, delete own. */
	@Test
	public void listLikeReplyCopyDelete() throws Exception {
		Stub.start();
		String other = Stub.logIn("13988018191", "secret1");
		comment(other, "101", "hello world");
		// The later login is the session the screens run as, because the next test logs out by
		// deleting access_token from SPUtil. Here the list is viewed as the second user, and the
		// first user's row is someone else's.
		String me = Stub.logIn("13988018192", "secret2");
		comment(me, "101", "mine 100%");
		// The count is taken after both posts, so the delete check at the end can expect exactly
		// one fewer.
		int n = comments(me, "101").size();
		CommentListActivity a = list("101");
		Stub.await(() -> row(a, "hello world") != null && row(a, "mine 100%") != null);
		// The author appears as the prefix followed by the last four digits of the phone used to
		// log in, so the phone ending 8191 shows as 用户8191.
		assertTrue(Stub.texts(row(a, "hello world")).contains("用户8191"));

		row(a, "hello world").findViewById(R.id.comment_img_like).performClick();
		Stub.await(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// Index 1 is "hello world" because it was posted before "mine 100%" and the list is newest
		// first.
		assertEquals("1", comments(me, "101").get(1).getAsJsonObject().get("like").getAsString());
		Stub.await(() -> Stub.texts(row(a, "hello world")).contains("1"));
		// The action view is fetched before its label is checked. On a row the user has already
		// liked, the like entry reads as unlike, and clicking it sends the unlike.
		View unlike = longPress(a, "hello world", R.id.ra_good_comment);
		assertEquals("取消赞", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_good_comment)).getText().toString());
		unlike.performClick();
		Stub.await(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
		// An unlike sets likeNum back to 0 on the server. The like check above reads a different
		// field, "like".
		assertEquals("0", comments(me, "101").get(1).getAsJsonObject().get("likeNum").getAsString());

		longPress(a, "hello world", R.id.ra_good_reply).performClick();
		// getNextStartedActivity consumes the intent, so each started screen is read exactly once.
		Intent reply = shadowOf(a).getNextStartedActivity();
		assertEquals(WriteCommentActivity.class.getName(), reply.getComponent().getClassName());
		// The default passed here is true, so a missing extra would fail: a reply must carry
		// commentType false explicitly.
		assertFalse(reply.getBooleanExtra("commentType", true));
		assertEquals("用户8191", reply.getStringExtra("replyMan"));
		// The reply must point at the server id of the "hello world" comment, which is again at
		// index 1.
		assertEquals(comments(me, "101").get(1).getAsJsonObject().get("commentId").getAsString(), reply.getStringExtra("commentId"));

		longPress(a, "mine 100%", R.id.ra_good_copy).performClick();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals("mine 100%", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// On the user's own row, ra_good_reply is labelled and acts as delete.
		View delete = longPress(a, "mine 100%", R.id.ra_good_reply);
		assertEquals("删除评论", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_good_reply)).getText().toString());
		delete.performClick();
		assertEquals("您确定要删除该条评论吗", dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the other row as well makes sure the list has reloaded before the deleted
		// row's absence is checked.
		Stub.await(() -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()) && row(a, "hello world") != null);
		assertEquals(null, row(a, "mine 100%"));
		assertEquals(n - 1, comments(me, "101").size());
	}

	/** J19 logged out: like, reply and the bottom bar ask to log in; an item without comments shows the empty view. */
	@Test
	public void loggedOutAsksToLogIn() throws Exception {
		Stub.start();
		comment(Stub.logIn("13988018193", "secret3"), "102", "first");
		// Removing the stored token logs the app out, while the comment seeded above stays on the
		// server.
		SPUtil.getInstance().delData("access_token");
		CommentListActivity a = list("102");
		Stub.await(() -> row(a, "first") != null);
		row(a, "first").findViewById(R.id.comment_img_like).performClick();
		assertEquals("您尚未登录，无法点赞", dialogTitle());
		// A reply from the long-press menu is refused with its own dialog title, separate from the
		// like refusal.
		longPress(a, "first", R.id.ra_good_reply).performClick();
		assertEquals("您尚未登录，无法回复", dialogTitle());
		a.findViewById(R.id.comment_list_bottom).performClick();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未登录，无法评论", dialogTitle());
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The login screen is only recorded as started after queued work runs.
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Nothing was ever posted for typeId 999, so the list loads empty. The empty view then
		// replaces the swipe-refresh list, which is hidden.
		CommentListActivity empty = list("999");
		Stub.await(() -> empty.findViewById(R.id.ra_comment_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.swipe_refresh_widget).getVisibility());
	}

	private static WriteCommentActivity write(Intent intent) {
		return Robolectric.buildActivity(WriteCommentActivity.class, intent).setup().get();
	}

	/** Plays SearchUserActivity's pick back into the writer, as its result. */
	private static void mention(WriteCommentActivity w, String name) {
		// The quote button starts the search screen. That intent is answered at once with result
		// code 6 and the name under "searcheResult", the same code and extra SearchUserActivity
		// returns, without building the search screen. It throws if no activity was started.
		w.findViewById(R.id.write_comment_quote).performClick();
		shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), 6, new Intent().putExtra("searcheResult", name));
	}

	/** J20: a reply with an @mention picked by user search; the server stores it and tells both users. */
	@Test
	public void replyWithMention() throws Exception {
		Stub.start();
		String author = Stub.logIn("13988018201", "secret1");
		// The first item is the comment just posted, since the list is newest first, and its id
		// becomes the reply's parent.
		String parent = comment(author, "104", "first").get(0).getAsJsonObject().get("commentId").getAsString();
		String mentioned = Stub.logIn("13988018203", "secret3");
		// The replying user logs in last, so the writer posts as this user and the author gets a
		// notice from them.
		String me = Stub.logIn("13988018202", "secret2");
		WriteCommentActivity w = write(new Intent().putExtra("commentType", false).putExtra("type", "2").putExtra("typeId", "104")
				.putExtra("commentId", parent).putExtra("pContent", "first").putExtra("replyMan", "用户8201"));
		// The quote line is built from the replyMan and pContent extras.
		assertEquals("你正在回复 用户8201：first", ((TextView) w.findViewById(R.id.write_comment_quote_content)).getText().toString());
		EditText edit = (EditText) w.findViewById(R.id.write_comment_content);
		edit.setText("hi ");

		w.findViewById(R.id.write_comment_quote).performClick();
		Intent search = shadowOf(w).getNextStartedActivity();
		SearchUserActivity s = Robolectric.buildActivity(SearchUserActivity.class, search).setup().get();
		EditText keyword = (EditText) s.findViewById(R.id.et_search);
		// The keyword is padded with spaces, and the search must still find exactly one user.
		keyword.setText(" 8203 ");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView users = (ListView) s.findViewById(R.id.search_result_listview);
		Stub.await(() -> users.getAdapter().getCount() == 1);
		// ListView children only exist after the shadow populates them, so getChildAt(0) is not
		// null.
		shadowOf(users).populateItems();
		users.getChildAt(0).findViewById(R.id.ra_user).performClick();
		assertEquals(6, shadowOf(s).getResultCode());
		Intent pick = shadowOf(s).getResultIntent();
		assertEquals("用户8203", pick.getStringExtra("searcheResult"));
		// The pick is delivered back to the writer, which appends "@name " after the text already
		// typed, turning "hi " into "hi @用户8203 ".
		shadowOf(w).receiveResult(search, 6, pick);
		assertEquals("hi @用户8203 ", edit.getText().toString());
		// The same name is picked a second time. The writer refuses a repeat mention with a toast.
		mention(w, "用户8203");
		assertEquals("您已经@过了", ShadowToast.getTextOfLatestToast());

		w.findViewById(R.id.toolbar_submit).performClick();
		Stub.await(() -> w.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Result code 5 is what HtmlConeActivity reacts to by refetching its comment count in
		// DetailTest.
		assertEquals(5, shadowOf(w).getResultCode());
		JsonObject stored = comments(me, "104").get(0).getAsJsonObject();
		assertEquals("hi @用户8203 ", java.net.URLDecoder.decode(stored.get("content").getAsString(), "UTF-8"));
		JsonObject toAuthor = notices(author).get(0).getAsJsonObject();
		// The author receives a notice of type 2 for the reply, while the mentioned user receives
		// type 3.
		assertEquals("2", toAuthor.get("noticeType").getAsString());
		assertEquals("用户8202", toAuthor.get("sendName").getAsString());
		assertEquals("3", notices(mentioned).get(0).getAsJsonObject().get("noticeType").getAsString());

		// With empty content, submit stops with a toast before any request. Only typeId is passed
		// here.
		WriteCommentActivity blank = write(new Intent().putExtra("commentType", true).putExtra("typeId", "104"));
		blank.findViewById(R.id.toolbar_submit).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	/** J20 rule: a search that finds nobody clears the earlier results. */
	@Test
	public void searchFindingNobodyClears() {
		Stub.start();
		Stub.logIn("13988018211", "secret1");
		Stub.logIn("13988018212", "secret2");
		SearchUserActivity s = Robolectric.buildActivity(SearchUserActivity.class, new Intent()).setup().get();
		EditText keyword = (EditText) s.findViewById(R.id.et_search);
		ListView users = (ListView) s.findViewById(R.id.search_result_listview);
		keyword.setText("8211");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Stub.await(() -> users.getAdapter().getCount() == 1);
		keyword.setText("nobody");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search's progress dialog closing marks the request as finished. Only after that is
		// the emptied adapter checked, so a stale count of 1 cannot pass.
		Stub.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, users.getAdapter().getCount());
	}

	/** J20 rule: after a failed submit, the retry sends only the mentions now in the text. */
	@Test
	public void retrySendsCurrentMentions() throws Exception {
		Stub.start();
		String dropped = Stub.logIn("13988018213", "secret3");
		String kept = Stub.logIn("13988018214", "secret4");
		// The user logged in last is the writer. The two earlier users are the mention targets.
		Stub.logIn("13988018215", "secret5");
		WriteCommentActivity w = write(new Intent().putExtra("commentType", true).putExtra("type", "2").putExtra("typeId", "105"));
		EditText edit = (EditText) w.findViewById(R.id.write_comment_content);
		edit.setText("a ");
		mention(w, "用户8213");
		String base = Stub.server.baseUrl();
		// The app's server address comes from this system property, and the /down path makes the
		// submit fail with a network error. The finally block restores the address even if the
		// await fails, so later requests in this and other tests reach the server.
		System.setProperty("belnevo.server", base + "/down");
		try {
			w.findViewById(R.id.toolbar_submit).performClick();
			Stub.await(() -> w.getString(R.string.cur_error_network).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("belnevo.server", base);
		}
		// One DEL at the end removes the whole "@用户8213 " mention, leaving "a ".
		del(edit);
		mention(w, "用户8214");
		assertEquals("a @用户8214 ", edit.getText().toString());
		w.findViewById(R.id.toolbar_submit).performClick();
		Stub.await(() -> w.isFinishing());
		// The dropped user gets no notice. This shows the retry builds its mention list from the
		// current text, not from the mentions picked before the failure.
		assertEquals(0, notices(dropped).size());
		assertEquals("3", notices(kept).get(0).getAsJsonObject().get("noticeType").getAsString());
	}

	private static void del(EditText edit) {
		// Only the key-down event is dispatched; it alone triggers the deletion the tests check.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
	}

	/** J20 rule: DEL at a mention removes it whole, also when an earlier mention was edited away by hand. */
	@Test
	public void deleteMentionWhole() {
		Stub.start();
		Stub.logIn("13988018204", "secret4");
		WriteCommentActivity w = write(new Intent().putExtra("commentType", true).putExtra("type", "2").putExtra("typeId", "105"));
		EditText edit = (EditText) w.findViewById(R.id.write_comment_content);
		edit.setText("a ");
		mention(w, "longname1");
		mention(w, "cy");
		// Each pick appends "@name " with a trailing space, which the whole-mention delete relies
		// on.
		assertEquals("a @longname1 @cy ", edit.getText().toString());
		del(edit);
		assertEquals("a @longname1 ", edit.getText().toString());
		mention(w, "cy");
		// setText rewrites the first mention to "@lo" by hand and moves the cursor, so the next
		// line puts it back at the end before DEL.
		edit.setText("a @lo @cy ");
		edit.setSelection(edit.length());
		del(edit);
		// Only "@cy " is removed whole, even though the earlier mention no longer matches the name
		// it was picked with.
		assertEquals("a @lo ", edit.getText().toString());
	}
}
